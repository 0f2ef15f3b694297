package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import res.ViewIds;
import res.LayoutIds;
import res.AppStrings;

/**
 * Utility helpers for Android runtime permissions.
 *
 * <p>The permission dialog can only be closed through its two buttons. When the user clicks
 * the primary button the optional {@link Runnable} is executed and the host {@link Activity}
 * is finished; the other button only finishes the host {@link Activity}. Back / outside
 * click are ignored.</p>
 */
public final class PermissionHelper {

    /**
     * Stateless shared instance; the constructor is private, so this is the only one.
     */
    public static final PermissionHelper INSTANCE = new PermissionHelper();


    private static final String[] notificationPermission = {Manifest.permission.POST_NOTIFICATIONS};


    /**
     * Show the rationale dialog for a missing/denied permission.
     */
    public void showPermissionDialog(
            final Activity context,
            int messageResId,
            Runnable onAccepted) {

        final Dialog dialog = new Dialog(context);

        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, only the layout's own background is drawn, not
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.permissionDialog);
        // Back and outside touches no longer close the dialog, so only the two buttons below can
        // end it.
        dialog.setCancelable(false);

        ((TextView)dialog.findViewById(ViewIds.confirmButton))
                .setText(context.getString(AppStrings.permissionConfirm));
        ((TextView)dialog.findViewById(ViewIds.cancelButton))
                .setText(context.getString(AppStrings.permissionCancel));
        ((TextView)dialog.findViewById(ViewIds.messageText))
                .setText(context.getString(messageResId));

        // Accept
        ((TextView)dialog.findViewById(ViewIds.confirmButton))
                .setOnClickListener(view -> {

                    // onAccepted runs before finish() so it can still use the activity, for
                    // example to start another screen.
                    if (onAccepted != null) {
                        onAccepted.run();
                    }

                    dialog.dismiss();
                    context.finish();
                });

        // Cancel
        ((TextView)dialog.findViewById(ViewIds.cancelButton))
                .setOnClickListener(view -> {

                    dialog.dismiss();
                    context.finish();
                });

        dialog.show();
    }


    /**
     * Request the POST_NOTIFICATIONS permission on API 33+ when it is missing.
     */
    public void requestNotificationPermission(Activity activity) {
        // The SDK check runs first, so on API levels below 33 the grant state is never queried and
        // no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isAnyPermissionMissing(notificationPermission)) {
            // The result arrives in the activity's onRequestPermissionsResult under this request
            // code.
            ActivityCompat.requestPermissions(activity, notificationPermission, 123321);
        }
    }

    /**
     * @return the storage permission(s) needed for reading local images on the current API level.
     */
    public String[] getStoragePermissions() {
        // API 33+ asks only for READ_MEDIA_IMAGES; the branch below is reached only below 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * @return true when at least one of the given permissions is not granted yet.
     */
    public boolean isAnyPermissionMissing(String[] permissions) {
        boolean result = false;
        // Stops at the first permission that is not granted. An empty array returns false.
        for (String permission : permissions) {
            if (AppUtils.INSTANCE.getContext().checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Open the system application-details settings page where the user can re-enable a
     * previously revoked permission.
     */
    public void openAppSettings(final Context context) {
        // A "package" URI holding this app's package name opens the details page for this app.
        context.startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.getPackageName(), null)));
    }

    private PermissionHelper() {
    }

}
