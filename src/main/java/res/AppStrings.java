package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int tuningTitle = R.string.tuningTitle;
    public static final int editorTitle = R.string.editorTitle;
    public static final int saveChangesMessage = R.string.saveChangesMessage;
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
