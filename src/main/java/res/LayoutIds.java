package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activityCalendarOnePage = R.layout.activity_calendar_one_page;
    public static final int activity_upload_images = R.layout.activity_upload_images;
    public static final int calendar_ratio4_item_view_holder = R.layout.calendar_ratio4_item_view_holder;
    public static final int multiframe_view_holder = R.layout.multiframe_view_holder;
    public static final int pack_detail_item_view_holder = R.layout.pack_detail_item_view_holder;
    public static final int recycler_product_item_view_holder = R.layout.recycler_product_item_view_holder;
}
