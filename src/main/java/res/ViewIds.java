package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int applyImageView = R.id.applyImageView;
    public static final int backImageView = R.id.backImageView;
    public static final int editorTitleTextView = R.id.editorTitleTextView;
    public static final int editorToolsLayout = R.id.editorToolsLayout;
    public static final int thumbnailFilterRecyclerView = R.id.thumbnailFilterRecyclerView;
    public static final int tuningLayout = R.id.tuningLayout;
    public static final int brightnessTextView = R.id.brightnessTextView;
    public static final int saturationTextView = R.id.saturationTextView;
    public static final int editorSeekBar = R.id.editorSeekBar;
    public static final int saveProgressBar = R.id.saveProgressBar;
    public static final int btnErrorOk = R.id.btnErrorOk;
    public static final int btnLeft = R.id.btnLeft;
    public static final int btnPrimary = R.id.btnPrimary;
    public static final int btnRetry = R.id.btnRetry;
    public static final int btnRight = R.id.btnRight;
    public static final int btnSecondary = R.id.btnSecondary;
    public static final int cancelButton = R.id.cancelButton;
    public static final int chkOption = R.id.chkOption;
    public static final int chkSaveCrop = R.id.chkSaveCrop;
    public static final int confirmButton = R.id.confirmButton;
    public static final int cropImageView = R.id.cropImageView;
    public static final int cropToolsView = R.id.cropToolsView;
    public static final int error_image = R.id.error_image;
    public static final int error_title = R.id.error_title;
    public static final int helpImageView = R.id.helpImageView;
    public static final int imgClose = R.id.imgClose;
    public static final int messageText = R.id.messageText;
    public static final int previewImageView = R.id.previewImageView;
    public static final int previewToggleImageView = R.id.previewToggleImageView;
    public static final int ratioLockImageView = R.id.ratioLockImageView;
    public static final int resetTextView = R.id.resetTextView;
    public static final int restart_button = R.id.restart_button;
    public static final int rotateImageView = R.id.rotateImageView;
    public static final int saveImageView = R.id.saveImageView;
    public static final int suggestion_content = R.id.suggestion_content;
    public static final int suggestion_image = R.id.suggestion_image;
    public static final int suggestion_name = R.id.suggestion_name;
    public static final int suggestion_price = R.id.suggestion_price;
    public static final int txtMessage = R.id.txtMessage;
    public static final int txtProgressMessage = R.id.txtProgressMessage;
    public static final int webView = R.id.webView;
}
