package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int backButton = R.id.backButton;
    public static final int back_button = R.id.back_button;
    public static final int blackFrameIcon = R.id.blackFrameIcon;
    public static final int calendarCanvas = R.id.calendarCanvas;
    public static final int canvas = R.id.canvas;
    public static final int confirmButton = R.id.confirmButton;
    public static final int cropImageProduct = R.id.cropImageProduct;
    public static final int deleteImageProduct = R.id.deleteImageProduct;
    public static final int frameIc = R.id.frameIc;
    public static final int imagesRecyclerView = R.id.imagesRecyclerView;
    public static final int photo = R.id.photo;
    public static final int plugItemTv = R.id.plugItemTv;
    public static final int portrait_upload_button = R.id.portrait_upload_button;
    public static final int return_button = R.id.return_button;
    public static final int tipsImageView = R.id.tipsImageView;
    public static final int titleText = R.id.titleText;
    public static final int titleTv = R.id.titleTv;
    public static final int title_text = R.id.title_text;
    public static final int upload_recycler_view = R.id.upload_recycler_view;
}
