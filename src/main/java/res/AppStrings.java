package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int tuningTitle = R.string.tuningTitle;
    public static final int editorTitle = R.string.editorTitle;
    public static final int saveChangesMessage = R.string.saveChangesMessage;
}
