/*
 * Checks whether the ad's app package has a data folder under external storage at
 * /Android/data/<package> and, when it is not found, asks InstallTipsManager to post its
 * non-install tips view for the template.
 */
package com.kwad.sdk.kwai.kwai;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.utils.StorageUtils;

import java.io.File;

public final class AppDirCheckTask implements Runnable {
    final InstallTipsManager manager;
    final AdInfo info;
    final AdTemplate template;

    public AppDirCheckTask(InstallTipsManager installTipsManager, AdInfo adInfo, AdTemplate adTemplate) {
        this.manager = installTipsManager;
        this.info = adInfo;
        this.template = adTemplate;
    }

    @Override
    public final void run() {
        boolean checked;
        boolean dirExists;
        Context context = KsAdSDK.getContext();
        String packageName = AdInfoHelper.getPackageName(this.info);
        int dirState = -1;
        // The folder is only looked at when there is a context, a package name, storage that is
        // not restricted and granted READ_EXTERNAL_STORAGE; otherwise checked stays false and
        // dirState stays -1.
        if (context == null || packageName == null || StorageUtils.isStorageRestricted(context) || ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            checked = false;
        } else {
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(absolutePath + "/Android/data/" + packageName);
            if (file.exists() && file.isDirectory()) {
                dirState = 1;
                checked = true;
            } else {
                checked = true;
            }
        }
        // dirExists is true only when the folder was found, so a skipped check also counts as
        // missing and leads to the tips view.
        if (dirState != 1) {
            dirExists = false;
        } else {
            dirExists = checked;
        }
        if (!dirExists) {
            // Passing false gives the top-card style and, in reportTipsEvent, action 93 plus one
            // more in dismissCounts.
            InstallTipsManager.postTipsView(this.manager, this.template, false);
        }
    }
}
