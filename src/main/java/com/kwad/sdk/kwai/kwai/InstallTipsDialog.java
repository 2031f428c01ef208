package com.kwad.sdk.kwai.kwai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.kwad.sdk.R;
import com.kwad.sdk.core.download.DownloadHelper;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.io.File;

/**
 * Asks whether to install a downloaded ad app; at most one is up at a time.
 */
public class InstallTipsDialog {
    private static Dialog dialog;

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the prompt over the activity; Install starts the package installer for the APK. The
     * listeners are not used. Returns whether the prompt is up.
     */
    public static boolean show(Activity activity, AdTemplate adTemplate, DialogInterface.OnClickListener installListener,
                               DialogInterface.OnDismissListener dismissListener) {
        if (activity.isFinishing()) {
            return false;
        }
        String appName = AdInfoHelper.getAppName(AdTemplateHelper.getAdInfo(adTemplate));
        AlertDialog newDialog = new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(R.string.ksad_install_dialog_message)
                .setPositiveButton(R.string.ksad_install_tips_install, (d, which) -> startInstall(activity, adTemplate))
                .setNegativeButton(R.string.ksad_install_dialog_cancel, null)
                .create();
        newDialog.setOnDismissListener(d -> {
            if (dialog == d) {
                dialog = null;
            }
        });
        dialog = newDialog;
        newDialog.show();
        return true;
    }

    /** Hands the downloaded APK to the system package installer. */
    static void startInstall(Context context, AdTemplate adTemplate) {
        File apkFile = new File(DownloadHelper.getDownloadFilePath(AdTemplateHelper.getAdInfo(adTemplate)));
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The app's FileProvider shares external storage, where the SDK saves its downloads.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
