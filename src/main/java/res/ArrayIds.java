package res;

import com.alvalin.instachap.R;

public final class ArrayIds {
    public static final int filterNames = R.array.filterNames;
}
