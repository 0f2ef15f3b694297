/*
 * Prepares a product's images off the UI thread behind a non-cancelable progress dialog.
 * onPreExecute shows the dialog sized to the Instagram count; the background pass downloads each
 * Instagram URL into the external cache, appends the local images, then decodes each at reduced
 * size, marks landscape ones as rotated, crops them to the product ratio and saves the result to
 * the cache. handleResult dismisses the dialog, finishes the activity on an empty result,
 * otherwise swaps in earlier edits that match by name and size, refills the caller's destination
 * list and runs onFinished. Progress indexes travel through publishProgress to updateProgress.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alvalin.instachap.controller.edit.CropActivity;
import com.alvalin.instachap.model.ImageObject;
import com.alvalin.instachap.model.Product;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.jvm.internal.Intrinsics;

import media.LocalImage;

import org.jetbrains.annotations.NotNull;

import res.IntegerRes;
import res.AppStrings;

/**
 * Background task that loads all selected images (gallery + Instagram), crops them,
 * and merges the result with the previously edited images.
 *
 * @param localImages selected local images
 * @param instagramImageObjects Instagram image references as ImageObject list
 * @param editedImageObjects previously edited images
 * @param finalImageObjects destination list that will be filled after task
 * @param context host activity
 * @param product target product config
 * @param onFinished callback executed after the destination list is updated
 */
public class ImagePreparationTask extends AsyncTask {

    private final List localImages;
    /**
     * Modified in place: each successfully downloaded entry is replaced by an ImageObject pointing
     * at its cached file, so the caller sees local paths afterwards.
     */
    private final List instagramImageObjects;
    private final ArrayList<ImageObject> editedImageObjects;
    /**
     * Owned by the caller; it is cleared and refilled rather than replaced, so existing references
     * to it see the result.
     */
    private final ArrayList<ImageObject> finalImageObjects;
    private final Activity context;
    private final Product product;
    private final Runnable onFinished;
    /**
     * Created in onPreExecute; the background and result methods assume it exists, so the task
     * must be started through execute.
     */
    private MaterialDialog materialDialog;

    private ArrayList prepareImages() {
        // Sized for the download phase only; updateDialogTotal resets the maximum once local
        // images are added.
        materialDialog.setMaxProgress(instagramImageObjects.size());

        for (int i = 0; i < instagramImageObjects.size(); i++) {
            try {
                // A failed download is caught and logged; the entry keeps its URL as path,
                // decodeFile later finds no file, and the entry is returned uncropped.
                String downloadedPath = downloadImage(this, i, ((ImageObject) instagramImageObjects.get(i)).getOriginalImagePath());
                // If the activity is closing, an empty list is returned, which makes handleResult
                // finish the activity without further work.
                if (context.isFinishing()) {
                    return new ArrayList();
                }
                instagramImageObjects.set(i, new ImageObject(downloadedPath));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Instagram entries come first: with 2 Instagram and 3 local images, indexes 0-1 are
        // downloads and 2-4 are local files.
        ArrayList imageObjects = new ArrayList(instagramImageObjects);
        for (int i = 0; i < localImages.size(); i++) {
            String path = ((LocalImage) localImages.get(i)).getPath();
            imageObjects.add(new ImageObject(path));
        }

        // Dialog changes must happen on the UI thread, so this is posted there instead of being
        // called from the worker.
        context.runOnUiThread(() -> updateDialogTotal(this, imageObjects));

        for (int index = 0; index < imageObjects.size(); index++) {
            publishProgress(new Integer[]{index});

            ImageObject imageObject = (ImageObject) imageObjects.get(index);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side, e.g. 4000x3000 becomes 500x375, about 1/64 of
            // the pixels, enough to pick orientation and crop.
            options.inSampleSize = 8;

            Bitmap bitmap = BitmapFactory.decodeFile(imageObject.getOriginalImagePath(), options);
            if (bitmap == null) {
                // A file that cannot be decoded is returned uncropped, with its original path;
                // the later entries are still prepared.
                continue;
            }
            // Only strictly wider images are marked; a square one keeps the default frame. The
            // 500x375 example is marked 1.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                imageObject.setCropFrameRotated(1);
            }

            // Both branches pass the same arguments except the target size, which comes from the
            // poster resource when the main category code is "poster".
            Bitmap cropped = Intrinsics.areEqual(product.getMainCategoryCode(), "poster")
                ? CropActivity.CropHelper.cropToProduct(
                    context,
                    bitmap,
                    product.getCropRatio(),
                    imageObject.getCropFrameRotated() == 1,
                    context.getResources().getInteger(IntegerRes.posterImageSize),
                    product)
                : CropActivity.CropHelper.cropToProduct(
                    context,
                    bitmap,
                    product.getCropRatio(),
                    imageObject.getCropFrameRotated() == 1,
                    context.getResources().getInteger(IntegerRes.defaultImageSize),
                    product);

            // The cropped copy replaces the path while the fill flag is carried over unchanged.
            String resultPath = CropActivity.CropHelper.saveBitmapToCache(context, cropped);
            imageObject.setPath(resultPath, false, imageObject.isFill());
        }
        return imageObjects;
    }

    private static final void updateDialogTotal(ImagePreparationTask task, ArrayList imageList) {
        task.materialDialog.setMaxProgress(imageList.size());
        task.materialDialog.setContent(AppStrings.preparingImagesMessage);
    }

    private static final String downloadImage(ImagePreparationTask task, int index, String url) throws IOException {
        task.publishProgress(new Integer[]{index});
        java.net.URL imageUrl = new java.net.URL(url);
        java.io.InputStream input = imageUrl.openStream();
        UUID uuid = UUID.randomUUID();

        StringBuilder stringBuilder = new StringBuilder();
        java.io.File cacheDir = task.context.getExternalCacheDir();
        // Names join the cache directory, a random UUID and the index, e.g. index 0 gives
        // "<cache>/<uuid>0.jpg", so repeated runs do not overwrite earlier files.
        String path = stringBuilder.append(cacheDir != null ? cacheDir.toString() : null).append(java.io.File.separator).append(uuid).append(index).append(".jpg").toString();

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, ending the loop; each pass writes exactly the
            // bytes just read.
            int count = input.read(buffer, 0, buffer.length);
            while (count >= 0) {
                output.write(buffer, 0, count);
                count = input.read(buffer, 0, buffer.length);
            }
        } finally {
            // Both streams are closed whether the copy finished or failed.
            if (output != null) output.close();
            input.close();
        }
        return path;
    }

    @NotNull
    protected ArrayList runPreparation(@NotNull String... strings) {
        return prepareImages();
    }

    protected void handleResult(@NotNull ArrayList images) {
        super.onPostExecute(images);

        materialDialog.dismiss();

        // Empty when the activity was closing during downloads or when both source lists were
        // empty.
        if (images.size() == 0) {
            context.finish();
            return;
        }

        // An earlier edit whose name and size match replaces the fresh entry, keeping the user's
        // previous crop; set swaps an element without changing the list's size.
        for (ImageObject image : (ArrayList<ImageObject>) images) {
            for (ImageObject editedImage : editedImageObjects) {
                if (Intrinsics.areEqual(editedImage.getName(), image.getName()) && editedImage.getSize() == image.getSize()) {
                    images.set(images.indexOf(image), editedImage);
                }
            }
        }
        // clear then addAll keeps the caller's list object and only changes its contents before
        // onFinished reads it.
        finalImageObjects.clear();
        finalImageObjects.addAll(images);
        onFinished.run();
    }

    protected void updateProgress(@NotNull Integer... progress) {
        super.onProgressUpdate(Arrays.copyOf(progress, progress.length));
        materialDialog.setProgress(progress[0]);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return runPreparation();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((ArrayList) result);
    }

    /**
     * Runs on the UI thread before the background work starts; the dialog cannot be dismissed by
     * back or outside taps.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String font = AppUtils.INSTANCE.getDefaultFont();
        materialDialog = new MaterialDialog.Builder(context)
                .title(context.getString(AppStrings.preparingImagesTitle))
                .content(context.getString(AppStrings.preparingImagesMessage))
                .typeface(font, font)
                .cancelable(false)
                .progress(false, instagramImageObjects.size())
                .show();
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        updateProgress((Integer[]) progress);
    }

    public ImagePreparationTask(
        @NotNull List localImages, 
        @NotNull List instagramImageObjects, 
        @NotNull ArrayList editedImageObjects, 
        @NotNull ArrayList finalImageObjects, 
        @NotNull Activity context, 
        @NotNull Product product, 
        @NotNull Runnable onFinished
    ) {
        this.localImages = localImages;
        this.instagramImageObjects = instagramImageObjects;
        this.editedImageObjects = editedImageObjects;
        this.finalImageObjects = finalImageObjects;
        this.context = context;
        this.product = product;
        this.onFinished = onFinished;
    }
}
