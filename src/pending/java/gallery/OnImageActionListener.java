package gallery;

import com.alvalin.instachap.model.ImageObject;

/**
 * Receives an image action plus start and stop notifications.
 */
public interface OnImageActionListener {
    void onImageAction(ImageObject imageObject, int position);

    void onStopped();

    void onStarted();
}
