package app.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Downloads the urls one after another in the background. A failed url sets hasError and the loop
 * moves on to the next one.
 */
public final class ImageDownloadTask extends AsyncTask {
    private final ArrayList urls;
    private final HashMap downloadedPaths;
    private boolean hasError;
    private final Activity activity;
    private final boolean useDownloadsDir;
    private final ImageDownloadTask.OnFinishListener onFinish;

    /**
     * The varargs are ignored; the urls given to the constructor are used.
     */
    protected HashMap downloadImages(String... strings) {
        return this.downloadAll(this.urls);
    }

    // Saves each image and maps its index in the list to the saved file path
    private final HashMap downloadAll(List urls) {
        Iterator iterator = urls.iterator();
        int position = -1;

        while(iterator.hasNext()) {
            String url = (String)iterator.next();
            ++position;

            try {
                File dir = new File(this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/instachap/downloaded");
                // The directory is created only when files go to it.
                if(this.useDownloadsDir) {
                    dir.mkdirs();
                }

                // Random names keep repeated downloads from overwriting each other.
                File file = new File(dir, UUID.randomUUID() + ".jpg");
                StringBuilder pathBuilder = new StringBuilder();
                File externalCacheDir = this.activity.getExternalCacheDir();
                String cacheFile = pathBuilder.append(externalCacheDir != null ? externalCacheDir.toString() : null).append(File.separator).append(UUID.randomUUID()).append(".jpg").toString();
                URL imageUrl = new URL(url);
                InputStream input = imageUrl.openStream();
                OutputStream output = null;
                try {
                    if(this.useDownloadsDir) {
                        output = new FileOutputStream(file);
                    } else {
                        output = new FileOutputStream(cacheFile);
                    }

                    // Copies in 1024-byte chunks until read returns -1.
                    byte[] data = new byte[1024];
                    int count = input.read(data, 0, 1024);

                    while(count >= 0) {
                        output.write(data, 0, count);
                        count = input.read(data, 0, 1024);
                    }
                } finally {
                    // Both streams are closed whether the copy finished or failed.
                    if(output != null) {
                        output.close();
                    }
                    input.close();
                }
                HashMap paths = this.downloadedPaths;
                // The url's own position in the list, so a duplicated url keeps both entries.
                int index = position;
                String savedPath;
                if(this.useDownloadsDir) {
                    savedPath = file.getPath();
                } else {
                    savedPath = cacheFile;
                }

                // Writes into the caller's map, which the caller reads for the results.
                paths.put(index, savedPath);
            } catch (Exception exception) {
                exception.printStackTrace();
                this.hasError = true;
            }
        }

        return this.downloadedPaths;
    }

    /**
     * Runs on the main thread and reports only whether any url failed.
     */
    protected void notifyFinished(HashMap result) {
        super.onPostExecute(result);
        this.onFinish.onFinished(this.hasError);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return this.downloadImages();
    }

    @Override
    public void onPostExecute(Object result) {
        this.notifyFinished((HashMap)result);
    }

    public ImageDownloadTask(ArrayList urls, HashMap downloadedPaths, Activity activity, boolean useDownloadsDir, ImageDownloadTask.OnFinishListener onFinish) {
        super();
        this.urls = urls;
        this.downloadedPaths = downloadedPaths;
        this.activity = activity;
        this.useDownloadsDir = useDownloadsDir;
        this.onFinish = onFinish;
    }

    public interface OnFinishListener {
        void onFinished(boolean hasError);
    }
}
