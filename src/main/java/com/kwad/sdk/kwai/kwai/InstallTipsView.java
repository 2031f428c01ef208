package com.kwad.sdk.kwai.kwai;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

/**
 * The install or open tip for a downloaded ad app: a card at the top or a bar at the bottom with the
 * app's name and one action. InstallTipsManager places it at its hidden offset before show().
 * A tap opens the install dialog (install tip) or starts the app (open tip), then dismisses the tip.
 */
public class InstallTipsView {
    private static final long ANIMATION_DURATION = 300L;

    public final Context context;
    public final AdTemplate adTemplate;
    public final boolean installTips;
    public final boolean bottomStyle;
    public final View rootView;
    /** How far right (bottom bar) or up (top card) the view sits while hidden. */
    public int hiddenOffsetX;
    public int hiddenOffsetY;

    public InstallTipsView(Context context, AdTemplate adTemplate, boolean installTips, boolean bottomStyle) {
        this.context = context;
        this.adTemplate = adTemplate;
        this.installTips = installTips;
        this.bottomStyle = bottomStyle;
        int layoutId = installTips && bottomStyle ? R.layout.ksad_install_tips_bottom : R.layout.ksad_install_tips_card;
        this.rootView = LayoutInflater.from(context).inflate(layoutId, null);
        AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        ((TextView) rootView.findViewById(R.id.ksad_install_tips_name)).setText(AdInfoHelper.getAppName(adInfo));
        ((TextView) rootView.findViewById(R.id.ksad_install_tips_desc))
                .setText(installTips ? R.string.ksad_install_tips_install_desc : R.string.ksad_install_tips_open_desc);
        ((TextView) rootView.findViewById(R.id.ksad_install_tips_action))
                .setText(installTips ? R.string.ksad_install_tips_install : R.string.ksad_install_tips_open);
        rootView.setOnClickListener(v -> {
            if (installTips) {
                InstallTipsManager.showInstallDialog(InstallTipsManager.getInstance(), adTemplate);
            } else {
                String packageName = AdInfoHelper.getPackageName(adInfo);
                Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            dismiss();
        });
    }

    /** Slides the view in from its hidden offset. */
    public void show() {
        rootView.animate().translationX(0).translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    /** Slides the view back out, then removes it and lets the manager show another tip. */
    void dismiss() {
        rootView.animate().translationX(hiddenOffsetX).translationY(-hiddenOffsetY).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) rootView.getParent();
                    if (parent != null) {
                        parent.removeView(rootView);
                    }
                    InstallTipsManager.getInstance().clearTipsView();
                }).start();
    }
}
