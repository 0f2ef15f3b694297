/*
 * Runs a single-photo editing screen: it reads an image description from the launching intent,
 * shows a scaled preview, and lets the user try preset filters or the brightness, saturation and
 * contrast sliders on it. Two bitmaps carry the state. editedDoneBitmapImage holds everything
 * committed so far, and each preview is built on a fresh copy of it into filteredBitmapImage.
 * Apply commits the preview and records its Filter in appliedFilters, while Reset reloads the file
 * and clears that list. Saving replays the recorded filters in order on full-size decodes in the
 * background, writes two JPEG files, and returns their paths to the caller as JSON.
 */
package com.alvalin.instachap.controller.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FilterAdapter;
import adapter.ThumbnailManager;
import app.util.AppUtils;
import app.util.FilterPresets;
import app.util.SeekBarProgressListener;

import com.google.gson.Gson;
import com.alvalin.instachap.model.ImageObject;
import com.alvalin.instachap.model.ThumbnailFilter;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import base.BaseActivity;

import kotlin.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;


import kotlin.jvm.internal.Intrinsics;

import res.ArrayIds;
import res.AppStrings;
import res.LayoutIds;
import res.ViewIds;

/**
 * Views are reached through findViewCached, and click handlers for the tools are wired in
 * setupListeners after the image is loaded.
 */
public final class EditorActivity extends BaseActivity {

    // region Properties
    private String position;
    /**
     * Decoded from the "image" extra; after a successful save its paths are rewritten to the new
     * files and it is sent back.
     */
    private ImageObject imageObject;
    /**
     * The cropped path when the object says it is cropped, otherwise the original; Reset and the
     * cropped export both read it.
     */
    private String imagePath;
    /**
     * Decode options for the full-size exports; onCreate makes them mutable.
     */
    private BitmapFactory.Options options;
    /**
     * Scaled bitmap shown first; its size is read into previewWidth and previewHeight.
     */
    private Bitmap previewBitmapImage;
    /**
     * Latest preview result, built from a copy of editedDoneBitmapImage; Apply copies it into the
     * committed base.
     */
    Bitmap filteredBitmapImage;
    /**
     * Committed result of every Apply since load or Reset; slider and preset previews copy it
     * before processing, and thumbnails are given it as is.
     */
    Bitmap editedDoneBitmapImage;
    private int previewWidth;
    private int previewHeight;

    /**
     * The slider position last applied for each adjustment; -1 means "never applied".
     */
    private int brightnessProgress = -1;
    private int contrastProgress = -1;
    private int saturationProgress = -1;
    /**
     * Set true only by Apply; any new preview or Reset sets it false. Back reads it to decide
     * whether to restore the committed image and whether to ask about saving.
     */
    boolean edited;

    /**
     * Filters committed by Apply, kept in order; exportImage replays them on the full-size image.
     */
    private ArrayList<Filter> appliedFilters = new ArrayList<>();
    /**
     * Filter shown in the preview. Apply appends this exact instance to appliedFilters; Apply and
     * Reset then start a new, empty one.
     */
    Filter currentFilter = new Filter();


    // endregion

    static {
        // Loads the native image processing library the photofilters filters run on, once when the
        // class is initialized and before any filter can be processed.
        System.loadLibrary("NativeImageProcessor");
    }

    // region Overrides
    @Override
    public void onBackPressed() {
        // Back steps out of the open panel before leaving, through the same path as the on-screen
        // back arrow.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityEditor);

        options = new BitmapFactory.Options();
        // Mutable so the bitmap decoded in exportImage can have filter results written into it.
        options.inMutable = true;

        // Must run before setupListeners, which puts previewBitmapImage into the preview view.
        loadImageFromIntent();

        setupListeners();
    }
    // endregion

    // region Listeners/Actions
    public final void filterClicked(View view) {
        // The view is the tapped TextView; its text becomes the screen title.
        Intrinsics.checkNotNullParameter(view, "view");

        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.GONE);
        ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.VISIBLE);

        // Swaps the main tool row for the thumbnail strip; Save is hidden and Apply shown while a
        // choice is pending.
        AppUtils.INSTANCE.crossFade((LinearLayout)this.findViewCached(ViewIds.editorToolsLayout), (RecyclerView)this.findViewCached(ViewIds.thumbnailFilterRecyclerView));
        ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(((TextView)view).getText());

        // The thumbnails are rebuilt on every opening, so they start from the current committed
        // image.
        setupFilterList();
    }

    public final void tuningClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.GONE);
        ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.VISIBLE);

        // Opens the panel of tuning items; nothing is previewed until one of them is picked.
        AppUtils.INSTANCE.crossFade((LinearLayout)this.findViewCached(ViewIds.editorToolsLayout), (LinearLayout)this.findViewCached(ViewIds.tuningLayout));
        ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(((TextView)view).getText());
    }



    /**
     * The tapped TextView's id is stored as the slider's tag; onProgress and onApplyClicked
     * compare it with the brightness and saturation ids to tell which adjustment is active, and
     * any other id means contrast.
     */
    public final void tuningItemsClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.GONE);
        ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.VISIBLE);

        ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(((TextView)view).getText());
        ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setTag(((TextView)view).getId());

        // Brightness uses 0..160 and starts at 80, the value that maps to no change. Saturation
        // and contrast use 0..20 and start at 10, which maps to 1.0. They start there on every
        // opening, since the photo they change already holds what was applied before.
        if (Intrinsics.areEqual(
                ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getTag(),
                ((TextView)this.findViewCached(ViewIds.brightnessTextView)).getId()
        )) {
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setMax(160);
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setProgress(
                    ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getMax() / 2
            );
        } else if (Intrinsics.areEqual(
                ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getTag(),
                ((TextView)this.findViewCached(ViewIds.saturationTextView)).getId()
        )) {
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setMax(20);
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setProgress(
                    ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getMax() / 2
            );
        } else {
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setMax(20);
            ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setProgress(
                    ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getMax() / 2
            );
        }
        // The slider fades in over the tuning panel only after its range and start position are
        // set.
        AppUtils.INSTANCE.crossFade((LinearLayout)this.findViewCached(ViewIds.tuningLayout), (SeekBar)this.findViewCached(ViewIds.editorSeekBar));
    }
    // endregion

    // region Helpers


    private void loadImageFromIntent() {
        // Without extras nothing is loaded and the bitmaps stay null.
        if (getIntent().getExtras() != null) {
            position = getIntent().getStringExtra("position");
            String imageString = getIntent().getStringExtra("image");
            // Gson builds the object from the JSON string sent by the caller.
            imageObject = new Gson().fromJson(imageString, ImageObject.class);

            Boolean cropped = imageObject != null ? imageObject.isCropped() : null;
            // The cropped flag must be present; checkNotNull throws when the JSON gave no object.
            Intrinsics.checkNotNull(cropped);
            if (cropped) {
                imagePath = imageObject != null ? imageObject.getCroppedImagePath() : null;
            } else {
                imagePath = imageObject != null ? imageObject.getOriginalImagePath() : null;
            }

            // When the chosen variant has no path, the screen closes with no result.
            if (imagePath == null) {
                finish();
                return;
            }

            // Three separate decodes of the same file, so the preview, the latest result and the
            // committed base start as distinct bitmaps and changing one leaves the others as they
            // are.
            previewBitmapImage = AppUtils.INSTANCE.loadScaledBitmap(imagePath);
            Intrinsics.checkNotNull(previewBitmapImage);
            previewWidth = previewBitmapImage.getWidth();
            previewHeight = previewBitmapImage.getHeight();

            filteredBitmapImage = AppUtils.INSTANCE.loadScaledBitmap(imagePath);
            Intrinsics.checkNotNull(filteredBitmapImage);

            editedDoneBitmapImage = AppUtils.INSTANCE.loadScaledBitmap(imagePath);
            Intrinsics.checkNotNull(editedDoneBitmapImage);
        }
    }


    /**
     * Shows the loaded preview, then wires Back, Reset, Apply, Save and the slider.
     */
    private void setupListeners() {
        // preview Image
        ((ImageView)this.findViewCached(ViewIds.previewImageView)).setImageBitmap(previewBitmapImage);

        // back click
        ((ImageView)this.findViewCached(ViewIds.backImageView)).setOnClickListener((view) -> {
            onBackClicked(this, view);
        });

        // reset click
        ((TextView)this.findViewCached(ViewIds.resetTextView)).setOnClickListener((view) -> {
            onResetClicked(this, view);
        });

        // apply click
        ((ImageView)this.findViewCached(ViewIds.applyImageView)).setOnClickListener((view) -> {
            onApplyClicked(this, view);
        });

        // save click
        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setOnClickListener((view) -> {
            onSaveClicked(this, view);
        });


        ((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).setOnSeekBarChangeListener(
                new SeekBarProgressListener() {
                    // Runs on each slider change and rebuilds the preview from the committed
                    // image.
                    @Override
                    public void onProgress(int progress) {
                        float saturationFilterValue;
                        int brightnessFilterValue;

                        // Brightness maps the slider 0..160 to -80..80, so progress 100 gives 20;
                        // the other two map 0..20 to 0.0..2.0, so progress 15 gives 1.5. Contrast
                        // reuses saturationFilterValue.
                        if (Intrinsics.areEqual(
                                ((SeekBar)EditorActivity.this.findViewCached(ViewIds.editorSeekBar)).getTag() , ((TextView)EditorActivity.this.findViewCached(ViewIds.brightnessTextView)).getId()
                        )) {
                            saturationFilterValue = 0.0f;
                            brightnessFilterValue = progress - 80;
                        } else {
                            saturationFilterValue = ((float)progress) / 10F;
                            brightnessFilterValue = 0;
                        }

                        // A new Filter on each change holds only the current value, so moving the
                        // slider replaces the last adjustment instead of stacking on it.
                        EditorActivity.this.currentFilter = new Filter();

                        if (Intrinsics.areEqual(
                                ((SeekBar)EditorActivity.this.findViewCached(ViewIds.editorSeekBar)).getTag() , ((TextView)EditorActivity.this.findViewCached(ViewIds.brightnessTextView)).getId()
                        )) {
                            EditorActivity.this.currentFilter.addSubFilter(new BrightnessSubFilter(brightnessFilterValue));
                        } else if(Intrinsics.areEqual(
                                ((SeekBar)EditorActivity.this.findViewCached(ViewIds.editorSeekBar)).getTag() , ((TextView)EditorActivity.this.findViewCached(ViewIds.saturationTextView)).getId()
                        )) {
                            EditorActivity.this.currentFilter.addSubFilter(new SaturationSubFilter(saturationFilterValue));
                        } else {
                            EditorActivity.this.currentFilter.addSubFilter(new ContrastSubFilter(saturationFilterValue));
                        }

                        // The preview now differs from the committed image until Apply.
                        EditorActivity.this.edited = false;

                        // The committed base is copied and the copy processed, so every slider
                        // value is measured from the same committed image.
                        Bitmap notSavedBitmap = EditorActivity.this.editedDoneBitmapImage.copy(EditorActivity.this.editedDoneBitmapImage.getConfig(), true);

                        EditorActivity.this.filteredBitmapImage = EditorActivity.this.currentFilter.processFilter(notSavedBitmap);

                        ((ImageView)EditorActivity.this.findViewCached(ViewIds.previewImageView)).setImageBitmap(EditorActivity.this.filteredBitmapImage);
                    }
                }

        );
    }


    // region Custom Methods/Functions

    private static final void onBackClicked(EditorActivity editor, View view) {
        editor.handleBack();
    }

    /**
     * Drops all applied work and reloads the image from imagePath. The stored slider positions are
     * cleared.
     */
    private static final void onResetClicked(EditorActivity editor, View view) {

        editor.edited = false;

        editor.brightnessProgress = -1;
        editor.contrastProgress = -1;
        editor.saturationProgress = -1;

        // With the list empty, an export after Reset writes the file's own pixels.
        editor.appliedFilters.clear();

        // load the Original Image
        Bitmap bitmap = AppUtils.INSTANCE.loadScaledBitmap(editor.imagePath);
        Intrinsics.checkNotNull(bitmap);
        editor.editedDoneBitmapImage = bitmap;
        // Nothing is picked after a reset: Apply keeps the reloaded image and records nothing.
        editor.currentFilter = new Filter();
        // Preview and base share one bitmap here; later previews still copy it before processing.
        editor.filteredBitmapImage = bitmap;

        // set the preview Image
        ((ImageView)editor.findViewCached(ViewIds.previewImageView)).setImageBitmap(editor.editedDoneBitmapImage);

        // go back to the tool layouts
        editor.refreshToolLayout();
    }

    /**
     * Applying commits the previewed result. The filter is recorded for export, the preview
     * becomes the new base, and the slider position is kept. A new, empty filter follows, so a
     * second Apply records nothing twice.
     */
    private static final void onApplyClicked(EditorActivity editor, View view) {

        // The exact instance that was previewed is stored, so export replays the same settings at
        // full size.
        editor.appliedFilters.add(editor.currentFilter);
        editor.currentFilter = new Filter();

        // A copy, so the committed base and the next preview do not share pixels.
        Bitmap bitmap = editor.filteredBitmapImage.copy(editor.filteredBitmapImage.getConfig(), true);
        editor.editedDoneBitmapImage = bitmap;
        ((ImageView)editor.findViewCached(ViewIds.previewImageView)).setImageBitmap(editor.editedDoneBitmapImage);

        editor.edited = true;


        // Apply from the filter strip also reaches this step; the tag then holds the last tuning
        // item picked, and when none was picked it is null and the contrast branch runs.
        Object tag = ((SeekBar)editor.findViewCached(ViewIds.editorSeekBar)).getTag();

        //Brightness Tag
        if (Intrinsics.areEqual(tag, ((TextView)editor.findViewCached(ViewIds.brightnessTextView)).getId())) {
            editor.brightnessProgress = ((SeekBar)editor.findViewCached(ViewIds.editorSeekBar)).getProgress();
        } else if (Intrinsics.areEqual(tag, ((TextView)editor.findViewCached(ViewIds.saturationTextView)).getId())) {
            //Saturation Tag
            editor.saturationProgress = ((SeekBar)editor.findViewCached(ViewIds.editorSeekBar)).getProgress();
        } else {
            //Contrast Tag
            editor.contrastProgress = ((SeekBar)editor.findViewCached(ViewIds.editorSeekBar)).getProgress();
        }

        // Returns to the tuning panel or the main row and shows Save again.
        editor.refreshToolLayout();
    }

    private static final void onSaveClicked(EditorActivity editor, View view) {
        editor.saveImage();
    }

    private final void refreshToolLayout() {
        // From the slider this returns to the tuning panel; otherwise every panel fades back to
        // the main tool row.
        if (((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getVisibility() == View.VISIBLE) {
            AppUtils.INSTANCE.crossFade((SeekBar)this.findViewCached(ViewIds.editorSeekBar), (LinearLayout)this.findViewCached(ViewIds.tuningLayout));
            ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(this.getString(AppStrings.tuningTitle));
        } else {
            ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(this.getString(AppStrings.editorTitle));
            AppUtils.INSTANCE.crossFade(this.findViewCached(ViewIds.thumbnailFilterRecyclerView), (LinearLayout)this.findViewCached(ViewIds.editorToolsLayout));
            AppUtils.INSTANCE.crossFade((SeekBar)this.findViewCached(ViewIds.editorSeekBar), (LinearLayout)this.findViewCached(ViewIds.editorToolsLayout));
            AppUtils.INSTANCE.crossFade((LinearLayout)this.findViewCached(ViewIds.tuningLayout), (LinearLayout)this.findViewCached(ViewIds.editorToolsLayout));
        }

        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.VISIBLE);
        ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.GONE);
    }

    private final void setupFilterList() {
        // setting the layout of filter list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The thumbnails scroll as one horizontal strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        ((RecyclerView)this.findViewCached(ViewIds.thumbnailFilterRecyclerView)).setLayoutManager(layoutManager);
        // creating the filter thumbnails for the list
        Handler handler = new Handler();

        // The thumbnails are built in a later message on this thread, after the fade has started,
        // not inside the click itself.
        handler.post(() -> {
            buildFilterThumbnails(this);
        });
    }
    
    
    private static final void buildFilterThumbnails(EditorActivity editor) {

        // The first entry is an empty Filter with no sub-filters, leaving the image as it is.
        List<Filter> filters = CollectionsKt.listOf(
                new Filter(),
                FilterPresets.INSTANCE.createDesaturatedFilter(),
                FilterPresets.INSTANCE.createBlueCurveFilter(),
                FilterPresets.INSTANCE.createMutedFilter(),
                FilterPresets.INSTANCE.createMasterCurveFilter(),
                FilterPresets.INSTANCE.createBrightCurveFilter(),
                FilterPresets.INSTANCE.createMultiCurveFilter(),
                FilterPresets.INSTANCE.createFadeCurveFilter(),
                FilterPresets.INSTANCE.createContrastBrightnessFilter()
        );

        // Cleared first so repeated openings do not add a second set.
        ThumbnailManager.INSTANCE.clearThumbnails();
        Iterator<Filter> filterIterator = filters.iterator();

        while (filterIterator.hasNext()) {
            Filter filterItem = filterIterator.next();
            // indexOf finds each filter's place in this list and picks the name at the same index;
            // the names array needs at least as many entries as there are filters here, nine.
            String thumbnailName = editor.getResources().getStringArray(ArrayIds.filterNames)[filters.indexOf(filterItem)];

            editor.createThumbnail(filterItem, thumbnailName);
        }

        // The adapter gets the manager's list as just built.
        FilterAdapter filterAdapter = new FilterAdapter(ThumbnailManager.INSTANCE.getThumbnails());

        // Tapping a thumbnail previews its filter through FilterSelectListener.
        filterAdapter.setOnFilterSelectListener(new FilterSelectListener(editor));

        ((RecyclerView)editor.findViewCached(ViewIds.thumbnailFilterRecyclerView)).setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
    }

    // util method
    private final ThumbnailFilter createThumbnail(Filter filter, String name) {
        // Each thumbnail gets its Filter and the committed bitmap itself; no filter is run here.
        ThumbnailFilter thumbnailFilter = new ThumbnailFilter();

        thumbnailFilter.setFilter(filter);

        Bitmap bitmap = this.editedDoneBitmapImage;
        if (bitmap == null) {
            // Throws when the committed image was never loaded.
            Intrinsics.throwUninitializedPropertyAccessException("editedDoneBitmapImage");
        }

        thumbnailFilter.setImage(bitmap);
        thumbnailFilter.setName(name);

        ThumbnailManager.INSTANCE.addThumbnail(thumbnailFilter);
        return thumbnailFilter;
    }

    /**
     * Writes a full-resolution JPEG with every applied filter replayed in order. With true it
     * reads imagePath (cropped or original, as chosen at load); with false it reads the original
     * path. Null when the file could not be written.
     */
    private final File exportImage(boolean isCropped) {
        String path;
        if (isCropped) {
            path = this.imagePath;
        } else {
            ImageObject currentImage = this.imageObject;
            path = currentImage != null ? currentImage.getOriginalImagePath() : null;
        }

        // A full-size decode with the mutable options, not the scaled preview.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(path, this.options);
        Iterator<Filter> appliedFilterIterator = this.appliedFilters.iterator();

        // Each filter runs on the result of the one before, so the order of Applies is kept; with
        // no applied filters the decoded file is written as it is.
        while (appliedFilterIterator.hasNext()) {
            Filter filterItem = appliedFilterIterator.next();

            sourceBitmap = filterItem.processFilter(sourceBitmap);
        }

        // App-specific Pictures directory; mkdirs creates it when it is missing.
        String dirPath = String.valueOf(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        File dir = new File(dirPath);
        dir.mkdirs();

        // Locale.US keeps the timestamp digits ASCII whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date today = new Date();

        String dateStr = formatter.format(today);

        // The name is the prefix, a second-resolution timestamp and the original file's extension;
        // an original named photo.jpg gives edited_<yyyyMMdd_HHmmss>.jpg, and the cropped export
        // uses cropped_ in the same way.
        String fileName = (isCropped ? "cropped_" : "edited_") + dateStr + '.' + FilesKt.getExtension(new File(this.imageObject != null ? this.imageObject.getOriginalImagePath() : null));
        File imageFile = new File(dir, fileName);

        // Check if file exists, if it does, delete it
        if (imageFile.exists()) {
            // Two exports with the same prefix within one second share a name, and the earlier
            // file is removed.
            imageFile.delete();
        }

        OutputStream outputStream;
        File returnImageFile;

        try {
            outputStream = new FileOutputStream(imageFile);

            // Quality 100; compress returns false when encoding fails, and that becomes a null
            // result.
            boolean written = sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();
            outputStream.close();

            returnImageFile = written ? imageFile : null;
        } catch (Exception e) {
            // An I/O error also ends as null, which saveInBackground treats as a failed save.
            e.printStackTrace();
            returnImageFile = null;
        }

        return returnImageFile;

    }


    /**
     * On Back Click
     */
    private final void handleBack() {
        // if not applied - show the last applied image again
        if (!this.edited) {
            ((ImageView)this.findViewCached(ViewIds.previewImageView)).setImageBitmap(this.editedDoneBitmapImage);
        }

        // Checks run from the innermost panel outward: filter strip, then slider, then the tuning
        // panel while the main row is hidden. Only on the main row does Back leave the screen.
        if (((RecyclerView)this.findViewCached(ViewIds.thumbnailFilterRecyclerView)).getVisibility() == View.VISIBLE) {
            AppUtils.INSTANCE.crossFade((RecyclerView)this.findViewCached(ViewIds.thumbnailFilterRecyclerView), (LinearLayout)this.findViewCached(ViewIds.editorToolsLayout));
            ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(this.getString(AppStrings.editorTitle));

            ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.VISIBLE);
            ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.GONE);
        } else if (((SeekBar)this.findViewCached(ViewIds.editorSeekBar)).getVisibility() == View.VISIBLE) {
            // From the slider, Back returns to the tuning panel; Apply stays visible there.
            AppUtils.INSTANCE.crossFade((SeekBar)this.findViewCached(ViewIds.editorSeekBar), (LinearLayout)this.findViewCached(ViewIds.tuningLayout));
            ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(this.getString(AppStrings.tuningTitle));
        } else if (((LinearLayout)this.findViewCached(ViewIds.editorToolsLayout)).getVisibility() == View.GONE) {
            AppUtils.INSTANCE.crossFade((LinearLayout)this.findViewCached(ViewIds.tuningLayout), (LinearLayout)this.findViewCached(ViewIds.editorToolsLayout));
            ((TextView)this.findViewCached(ViewIds.editorTitleTextView)).setText(this.getString(AppStrings.editorTitle));

            ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.VISIBLE);
            ((ImageView)this.findViewCached(ViewIds.applyImageView)).setVisibility(View.GONE);
        } else {
            // Prompts only when the last action was an Apply. The first callback discards the
            // changes and the second saves them.
            if (this.edited) {
                AppUtils.INSTANCE.showTwoButtonDialog(
                        this,
                        AppStrings.saveChangesMessage,
                        true,
                        false,
                        () -> {
                            finish();
                            return Unit.INSTANCE;
                        },
                        () -> {
                            saveImage();
                            return Unit.INSTANCE;
                        }
                );
                // The dialog callbacks decide what happens next, so Back does not finish here.
                return;
            }

            // The screen closes with no result set, and any preview not applied is dropped.
            this.finish();
        }

    }


    /**
     * Save All  Images and passing them back
     */
    private final void saveImage() {
        ((ProgressBar)this.findViewCached(ViewIds.saveProgressBar)).setVisibility(View.VISIBLE);
        ((ImageView)this.findViewCached(ViewIds.saveImageView)).setVisibility(View.GONE);

        // Decoding, filtering and compressing two full-size images run off the main thread, while
        // the progress bar replaces Save so it cannot be tapped twice.
        AsyncTask.execute(() -> {
            saveInBackground(this);
        });
    }


    private static final void saveInBackground(EditorActivity editor) {

        // The original path goes first, then the path chosen at load; both get the same filter
        // list.
        File imageFile = editor.exportImage(false);
        File croppedImageFile = editor.exportImage(true);
        // A file that could not be written is no result: the editor stays open to try again.
        if (imageFile == null || croppedImageFile == null) {
            // This code runs on a background thread, so the Save button and the error message are
            // handled back on the main thread.
            editor.runOnUiThread(() -> {
                ((ProgressBar)editor.findViewCached(ViewIds.saveProgressBar)).setVisibility(View.GONE);
                ((ImageView)editor.findViewCached(ViewIds.saveImageView)).setVisibility(View.VISIBLE);
                AppUtils.INSTANCE.showToast(AppStrings.errorMessage);
            });
            return;
        }

        // The object now points at the two new files and is flagged as edited.
        if (editor.imageObject != null) {
            editor.imageObject.setEdited(true);
        }

        if (editor.imageObject != null) {
            editor.imageObject.setOriginalImagePath(imageFile.getPath());
        }

        if (editor.imageObject != null) {
            editor.imageObject.setCroppedImagePath(croppedImageFile.getPath());
        }

        // "position" is read back as an int from the launching extras, and the updated object goes
        // back as JSON under "image".
        Intent intent = new Intent();
        Bundle extras = editor.getIntent().getExtras();
        Intrinsics.checkNotNull(extras);
        
        editor.setResult(Activity.RESULT_OK, intent.putExtra("position", extras.getInt("position")).putExtra("image", new Gson().toJson(editor.imageObject)));
        editor.finish();
    }


    // endregion


    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    
    /**
     * Caches each view it finds by id, so repeated lookups skip findViewById; a missing view is
     * not cached and is looked up again next time.
     */
    public View findViewCached(int id) {
       
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            }
        }

        return view;
    }

    // endregion
}
