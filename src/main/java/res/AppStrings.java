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
    public static final int close = R.string.close;
    public static final int continueWithoutCrop = R.string.continueWithoutCrop;
    public static final int copyFileFailed = R.string.copyFileFailed;
    public static final int cropAndContinue = R.string.cropAndContinue;
    public static final int cropPrice = R.string.cropPrice;
    public static final int cropToolsTutorial = R.string.cropToolsTutorial;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloadingImage = R.string.downloadingImage;
    public static final int errorMessage = R.string.errorMessage;
    public static final int lowImageQuality = R.string.lowImageQuality;
    public static final int noInternetConnection = R.string.noInternetConnection;
    public static final int no_available_space_error = R.string.no_available_space_error;
    public static final int outOfMemory = R.string.outOfMemory;
    public static final int out_of_memory_error = R.string.out_of_memory_error;
    public static final int permissionCancel = R.string.permissionCancel;
    public static final int permissionConfirm = R.string.permissionConfirm;
    public static final int photosNeedCrop = R.string.photosNeedCrop;
    public static final int pleaseWait = R.string.pleaseWait;
    public static final int previewTutorial = R.string.previewTutorial;
    public static final int resetChangesQuestion = R.string.resetChangesQuestion;
    public static final int rotateTutorial = R.string.rotateTutorial;
    public static final int saveTutorial = R.string.saveTutorial;
    public static final int selectAtLeast = R.string.selectAtLeast;
    public static final int selectBetween = R.string.selectBetween;
    public static final int selectExactly = R.string.selectExactly;
    public static final int unexpected_error = R.string.unexpected_error;
    public static final int webViewError = R.string.webViewError;
}
