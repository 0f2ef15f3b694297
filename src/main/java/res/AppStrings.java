package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int calendarOnePageTitle = R.string.calendarOnePageTitle;
    public static final int invalidImagesWarning = R.string.invalidImagesWarning;
    public static final int upload_error = R.string.upload_error;
    public static final int NORMAL_CANCEL = R.string.NORMAL_CANCEL;
    public static final int upload_images = R.string.upload_images;
    public static final int uploaded_images_count = R.string.uploaded_images_count;
    public static final int image_uploaded = R.string.image_uploaded;
    public static final int image_uploading = R.string.image_uploading;
    public static final int upload_images_title = R.string.upload_images_title;
    public static final int return_confirm_message = R.string.return_confirm_message;
    public static final int please_wait_upload = R.string.please_wait_upload;
}
