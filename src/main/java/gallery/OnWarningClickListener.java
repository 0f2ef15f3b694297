/*
 * Callback for a tapped upload-failure warning, given the image and its position.
 */
package gallery;

import com.alvalin.instachap.model.ImageObject;

public interface OnWarningClickListener {
    void onWarningClick(ImageObject imageObject, int position);
}
