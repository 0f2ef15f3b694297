// Stand-in for MaterialIntroView (com.github.iammert:MaterialIntroView, not served): only the
// Builder members the app calls. A plain overlay over the activity that frames the target view and
// shows the info text under it; a tap anywhere dismisses it, clicks the target when performClick
// is set, and calls the listener with the usage id.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;

public class MaterialIntroView extends FrameLayout {
    private final Activity activity;
    private View target;
    private CharSequence infoText = "";
    private String usageId = "";
    private boolean performClick;
    private MaterialIntroListener listener;
    private final TextView infoView;

    public MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xB3000000);
        setClickable(true);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.BLACK);
        infoView.setBackgroundColor(Color.WHITE);
        infoView.setPadding(24, 16, 24, 16);
        setOnClickListener(v -> dismiss());
    }

    private void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] rootAt = new int[2];
        int[] targetAt = new int[2];
        root.getLocationInWindow(rootAt);
        target.getLocationInWindow(targetAt);
        int left = targetAt[0] - rootAt[0];
        int top = targetAt[1] - rootAt[1];

        View frame = new View(activity);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(6, Color.WHITE);
        frame.setBackground(border);
        LayoutParams frameParams = new LayoutParams(Math.max(target.getWidth(), 1), Math.max(target.getHeight(), 1));
        frameParams.leftMargin = left;
        frameParams.topMargin = top;
        addView(frame, frameParams);

        infoView.setText(infoText);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textParams.topMargin = top + target.getHeight() + 24;
        addView(infoView, textParams);

        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (performClick && target != null) target.performClick();
        if (listener != null) listener.onUserClicked(usageId);
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        /**
         * Ignored here, as is enableIcon. In MaterialIntroView these turn on the animated dot over
         * the target and the info icon beside the text.
         */
        public Builder enableDotAnimation(boolean enabled) {
            return this;
        }

        public Builder enableIcon(boolean enabled) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoText = text;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /**
         * In this stub the id is only handed to the listener. MaterialIntroView also records the
         * id as shown and does not show an intro with that id again.
         */
        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
