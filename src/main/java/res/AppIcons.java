/*
 * Re-exports two drawable resource ids of the app's R class as constants.
 */
package res;

import com.alvalin.instachap.R;

public final class AppIcons {
    public static final int notification = R.drawable.ic_notification;
    public static final int ic_added = R.drawable.ic_added;
}
