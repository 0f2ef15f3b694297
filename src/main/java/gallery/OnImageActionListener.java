package gallery;

import com.alvalin.instachap.model.ImageObject;

/**
 * Receives an image action, a failed cart-item submit and the stop notification.
 */
public interface OnImageActionListener {
    void onImageAction(ImageObject imageObject, int position);

    void onStopped();

    void onSubmitFailed();
}
