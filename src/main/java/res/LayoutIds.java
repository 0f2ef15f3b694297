/*
 * Re-exports the app's layout resource ids from R as int constants, under field names that mix
 * camelCase and the resources' own snake_case. Each value is an id to pass to setContentView or a
 * LayoutInflater, not a view. Screens, dialogs, list rows and the toolbar are all looked up
 * through this one table.
 */
package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activityAddressList = R.layout.activity_address_list;
    public static final int activityAfterPay = R.layout.activity_after_pay;
    public static final int activity_post_type = R.layout.activity_post_type;
    public static final int dialogCartDescription = R.layout.dialog_cart_description;
    public static final int activity_main = R.layout.activity_main;
    /**
     * A second main-screen layout kept apart from activity_main. Nothing in this class picks
     * between the two; that choice is made by whatever code inflates the main screen.
     */
    public static final int activity_main_en = R.layout.activity_main_en;
    public static final int toolbar_layout = R.layout.toolbar_layout;
    public static final int activityShowPush = R.layout.activity_show_push;
    public static final int activityProduct = R.layout.activity_product;
    public static final int fragmentInstagram = R.layout.fragment_instagram;
    public static final int activityEditor = R.layout.activity_editor;
    public static final int activityCalendarOnePage = R.layout.activity_calendar_one_page;
    public static final int activity_upload_images = R.layout.activity_upload_images;
    public static final int calendar_ratio4_item_view_holder = R.layout.calendar_ratio4_item_view_holder;
    public static final int multiframe_view_holder = R.layout.multiframe_view_holder;
    public static final int pack_detail_item_view_holder = R.layout.pack_detail_item_view_holder;
    public static final int recycler_product_item_view_holder = R.layout.recycler_product_item_view_holder;
    public static final int activity_login = R.layout.activity_login;
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int activityCrop = R.layout.activity_crop;
    public static final int activity_on_error = R.layout.activity_on_error;
    public static final int dialogConfirm = R.layout.dialog_confirm;
    public static final int dialogCropConfirm = R.layout.dialog_crop_confirm;
    public static final int dialogError = R.layout.dialog_error;
    public static final int dialogProgress = R.layout.dialog_progress;
    public static final int dialogTwoButton = R.layout.dialog_two_button;
    public static final int dialogWebView = R.layout.dialog_web_view;
    public static final int item_suggestion = R.layout.item_suggestion;
    public static final int permissionDialog = R.layout.permission_dialog;
}
