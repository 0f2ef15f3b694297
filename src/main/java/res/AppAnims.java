/*
 * Re-exposes two animation resource ids from R under other names.
 */
package res;

import com.alvalin.instachap.R;

public final class AppAnims {
    public static final int fabAnimation = R.anim.fab_animation;
    public static final int searchBarAnimation = R.anim.search_bar_animation;
}
