package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int icSearch = R.drawable.ic_search;
    public static final int icClose = R.drawable.ic_close;
    public static final int introFirst = R.drawable.intro_first;
    public static final int introSecond = R.drawable.intro_second;
}
