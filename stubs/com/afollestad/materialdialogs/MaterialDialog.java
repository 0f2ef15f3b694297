/*
 * Stand-in for material-dialogs 0.9.x (com.afollestad.material-dialogs:core), class MaterialDialog and
 * its Builder. The served library is built on the old support library (android.support.*), which
 * cannot live beside androidx here without Jetifier, so this file replaces it with only the members
 * the app calls: UploadImagesActivity (upload progress) and ImagePreparationTask (image preparation
 * progress).
 *
 * A real Dialog built in code: an optional title, a content text, a horizontal ProgressBar and a
 * percentage line. typeface(medium, regular) loads assets/fonts/<name> when that asset exists (title
 * in the first font, texts in the second) and keeps the default font otherwise. The setters may be
 * called from any thread (ImagePreparationTask sets the maximum from its worker thread): off the main
 * thread the view changes are posted to the main looper.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MaterialDialog extends Dialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView contentView;
    private final ProgressBar progressBar;
    private final TextView percentView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(context, 280));

        Typeface medium = loadFont(context, builder.mediumFont);
        Typeface regular = loadFont(context, builder.regularFont);

        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(medium != null ? medium : Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(context, 16));
            root.addView(titleView, matchWidth());
        }

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (regular != null) contentView.setTypeface(regular);
        if (builder.content != null) contentView.setText(builder.content);
        root.addView(contentView, matchWidth());

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(builder.indeterminate);
        progressBar.setMax(builder.maxProgress);
        progressBar.setProgress(0);
        LinearLayout.LayoutParams barParams = matchWidth();
        barParams.topMargin = dp(context, 16);
        root.addView(progressBar, barParams);

        percentView = new TextView(context);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (regular != null) percentView.setTypeface(regular);
        percentView.setVisibility(builder.indeterminate ? android.view.View.GONE : android.view.View.VISIBLE);
        root.addView(percentView, matchWidth());
        updatePercent();

        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    /** Sets the bar's maximum (the total the progress counts towards). */
    public final void setMaxProgress(int max) {
        onMain(() -> {
            progressBar.setMax(max);
            updatePercent();
        });
    }

    /** Sets the bar's current value. */
    public final void setProgress(int progress) {
        onMain(() -> {
            progressBar.setProgress(progress);
            updatePercent();
        });
    }

    /** Replaces the content text with a string resource. */
    public final void setContent(int contentRes) {
        onMain(() -> contentView.setText(getContext().getString(contentRes)));
    }

    private void updatePercent() {
        int max = progressBar.getMax();
        int percent = max <= 0 ? 0 : Math.round(100f * progressBar.getProgress() / max);
        percentView.setText(percent + "%");
    }

    private void onMain(Runnable change) {
        if (Looper.myLooper() == Looper.getMainLooper()) change.run();
        else mainHandler.post(change);
    }

    private static Typeface loadFont(Context context, String name) {
        if (name == null) return null;
        String path = "fonts/" + name;
        try (InputStream ignored = context.getAssets().open(path)) {
            // present: load it
        } catch (IOException absent) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        String mediumFont;
        String regularFont;
        boolean cancelable = true;
        boolean indeterminate = true;
        int maxProgress = 100;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Fonts by asset file name under assets/fonts/: medium for the title, regular for the texts. */
        public Builder typeface(String medium, String regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A progress dialog: an indeterminate (running) bar, or a bar counting from 0 up to max. */
        public Builder progress(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.maxProgress = max;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
