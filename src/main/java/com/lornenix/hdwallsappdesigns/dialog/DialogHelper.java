package com.lornenix.hdwallsappdesigns.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.ToastUtil;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

/**
 * The screens' message, alert, permission and update dialogs. One dialog is held at a time: each
 * show closes the previous one, and dismiss closes the current one.
 */
public class DialogHelper {

    /**
     * SplashActivity reruns its startup sequence when a screen started with this code returns.
     */
    private static final int REQUEST_NETWORK_SETTINGS = 111;

    private AlertDialog dialog;

    /**
     * A toast, so it stays readable when the screen finishes right after (MainActivity's save).
     */
    public void showMessage(Activity activity, String message) {
        ToastUtil.showToast(activity, message);
    }

    /**
     * OK closes the alert. With openSettings, OK instead opens the network settings for result
     * 111 and a cancel button is added; the home screen uses this when it has no data to show.
     */
    public void showAlert(final Activity activity, String title, String message, final boolean openSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_ok, (d, which) -> {
            d.dismiss();
            if (openSettings) {
                activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_NETWORK_SETTINGS);
            }
        });
        if (openSettings) {
            builder.setNegativeButton(R.string.btn_cancel, (d, which) -> d.dismiss());
        }
        show(activity, builder);
    }

    /**
     * Shown once the system permission request was refused for good: OK opens this app's page in
     * the system settings, where storage can be allowed.
     */
    public void showPermissionDialog(final Activity activity) {
        confirm(activity, "Storage permission is needed to open and save pictures. Please allow it in the app settings.",
                () -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))));
    }

    /**
     * The update prompt (AdFrequency.shouldShowPrompt: the server offers a newer version). OK
     * opens this app's store page.
     */
    public void showPrompt(final Activity activity) {
        confirm(activity, "A new version of " + activity.getString(R.string.app_name) + " is available. Update now?",
                () -> AppLinkUtils.openStore(activity, activity.getPackageName()));
    }

    /**
     * A dialog titled with the app name: OK closes it and runs onOk, cancel only closes it.
     */
    private void confirm(Activity activity, String message, Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_ok, (d, which) -> {
            d.dismiss();
            onOk.run();
        });
        builder.setNegativeButton(R.string.btn_cancel, (d, which) -> d.dismiss());
        show(activity, builder);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Replaces the held dialog and colours its buttons, which exist only after show().
     */
    private void show(Activity activity, AlertDialog.Builder builder) {
        try {
            dismiss();
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.clr_button_positive));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.clr_button_negative));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
