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
}
