/*
 * Keeps one process-wide manager that shows an install-tips view over the current activity and
 * counts, per ad id, how often each kind was reported. postTipsView moves to the UI thread and
 * reads the ad's tip style. showTipsView then builds an InstallTipsView, attaches it to the
 * activity's content FrameLayout off screen, calls show, schedules dismiss after ten seconds,
 * stores it in tipsView and reports the event. While tipsView is set no new view is built, so
 * clearTipsView must run before another can appear. queueTemplate keeps only templates whose APK
 * file is on disk and whose app is not installed.
 */
package com.kwad.sdk.kwai.kwai;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.components.core.tips.kwai.TipsSuppression;
import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.R;
import com.kwad.sdk.api.loader.Wrapper;
import com.kwad.sdk.core.download.DownloadHelper;
import com.kwad.sdk.core.lifecycle.AppLifecycleHelper;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.service.ServiceProvider;
import com.kwad.sdk.service.kwai.ContextProviderService;
import com.kwad.sdk.utils.PackageUtils;
import com.kwad.sdk.utils.ScreenUtils;
import com.kwad.sdk.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class InstallTipsManager {
    private static InstallTipsManager instance;
    /**
     * The view currently on screen; while non-null showTipsView builds nothing, and only
     * clearTipsView resets it.
     */
    public InstallTipsView tipsView;
    /**
     * Ad id as a string mapped to how many times a tips view with installTips true was reported,
     * including dialogs from showInstallDialog.
     */
    public final Map<String, Integer> showCounts = new HashMap<>();
    /**
     * Same key, counting reports with installTips false.
     */
    public final Map<String, Integer> dismissCounts = new HashMap<>();
    /**
     * Filled by queueTemplate; Stack.add puts each new template on top.
     */
    public final Stack<AdTemplate> pendingTemplates = new Stack<>();

    private InstallTipsManager() {
    }

    /**
     * Lazily builds the single instance; the second null check inside the lock stops two racing
     * first callers from each creating one.
     */
    public static InstallTipsManager getInstance() {
        if (instance == null) {
            synchronized (InstallTipsManager.class) {
                if (instance == null) {
                    instance = new InstallTipsManager();
                }
            }
        }
        return instance;
    }

    private void reportTipsEvent(AdTemplate adTemplate, boolean installTips) {
        // The ad id becomes the map key, so an id of 42 is counted under "42".
        String key = String.valueOf(AdTemplateHelper.getAdId(adTemplate));
        // true counts a show and reports ad event 92; false reports ad action 93 and then counts a
        // dismiss.
        if (installTips) {
            incrementCount(this.showCounts, key);
            AdReportManager.reportAdEvent(adTemplate, 92, null);
            return;
        }
        AdReportManager.reportAdAction(adTemplate, 93, null);
        incrementCount(this.dismissCounts, key);
    }

    static void showInstallDialog(InstallTipsManager manager, AdTemplate adTemplate) {
        // Nothing happens while a dialog is already showing or no activity is current, and the
        // show is counted only when InstallTipsDialog.show returns true.
        if (!InstallTipsDialog.isShowing()) {
            Activity activity = AppLifecycleHelper.getCurrentActivity();
            if (activity != null && InstallTipsDialog.show(activity, adTemplate, null, null)) {
                manager.reportTipsEvent(adTemplate, true);
            }
        }
    }

    /* Shows the tips view from the UI thread, in the ad's tip style. */
    static void postTipsView(InstallTipsManager manager, AdTemplate adTemplate, boolean installTips) {
        // The style comes from the template's ad info at post time; only style 1 with installTips
        // true yields the bottom bar.
        ThreadUtils.runOnUiThread(() -> showTipsView(manager, adTemplate, installTips,
                AdInfoHelper.getInstallTipsStyle(AdTemplateHelper.getAdInfo(adTemplate))));
    }

    static void showTipsView(InstallTipsManager manager, AdTemplate adTemplate, boolean installTips, int styleType) {
        // A request is dropped while a view is stored or tips are suppressed.
        if (manager.tipsView == null && !TipsSuppression.isSuppressed()) {
            boolean bottomStyle = true;
            // Example: installTips true with style 1 gives the bottom bar; installTips false or
            // any other style gives the top card.
            if (!installTips || styleType != 1) {
                bottomStyle = false;
            }
            Activity activity = AppLifecycleHelper.getCurrentActivity();
            if (activity != null) {
                Context context = ServiceProvider.get(ContextProviderService.class).getContext();
                if (context != null) {
                    // The view is built with the service-provided context, wrapped when Wrapper
                    // needs it, not with the activity.
                    Context wrappedContext = Wrapper.wrapContextIfNeed(context);
                    if (wrappedContext != null) {
                        InstallTipsView newTipsView = new InstallTipsView(wrappedContext, adTemplate, installTips, bottomStyle);
                        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        // If the content view is not a FrameLayout nothing is stored or reported,
                        // so a later call can try again.
                        if (contentView instanceof FrameLayout) {
                            FrameLayout layout = (FrameLayout) contentView;
                            // A root view that already has a parent is neither re-added nor shown,
                            // yet it is still stored and reported below.
                            if (newTipsView.rootView.getParent() == null) {
                                if (newTipsView.installTips && newTipsView.bottomStyle) {
                                    // Bottom bar, placed off screen to the right
                                    int screenWidth = ScreenUtils.getScreenWidth(newTipsView.context);
                                    int marginLeft = newTipsView.context.getResources()
                                            .getDimensionPixelSize(R.dimen.ksad_install_tips_bottom_margin_left);
                                    int marginBottom = newTipsView.context.getResources()
                                            .getDimensionPixelSize(R.dimen.ksad_install_tips_bottom_margin_bottom);
                                    int height = newTipsView.context.getResources()
                                            .getDimensionPixelOffset(R.dimen.ksad_install_tips_bottom_height);
                                    // The bar's left edge sits at marginLeft, so shifting it right
                                    // by screenWidth - marginLeft puts it just past the right
                                    // edge; e.g. 1080 - 40 = 1040.
                                    newTipsView.hiddenOffsetX = screenWidth - marginLeft;
                                    ViewGroup.LayoutParams layoutParams = newTipsView.rootView.getLayoutParams();
                                    FrameLayout.LayoutParams params;
                                    // Existing FrameLayout params are reused and only gravity and
                                    // margins are overwritten.
                                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                                        params = (FrameLayout.LayoutParams) layoutParams;
                                    } else {
                                        // The bar spans the width left after the left margin.
                                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                    }
                                    params.gravity = Gravity.BOTTOM;
                                    params.leftMargin = marginLeft;
                                    params.rightMargin = 0;
                                    params.bottomMargin = marginBottom;
                                    newTipsView.rootView.setTranslationX(newTipsView.hiddenOffsetX);
                                    layout.addView(newTipsView.rootView, params);
                                } else {
                                    // Top card, placed above the top edge
                                    int cardHeight = newTipsView.context.getResources()
                                            .getDimensionPixelSize(R.dimen.ksad_install_tips_card_height);
                                    int cardMargin = newTipsView.context.getResources()
                                            .getDimensionPixelSize(R.dimen.ksad_install_tips_card_margin);
                                    // The card sits cardMargin below the top, so moving it up by
                                    // cardHeight + cardMargin hides it fully; e.g. 200 + 24 = 224.
                                    newTipsView.hiddenOffsetY = cardHeight + cardMargin;
                                    ViewGroup.LayoutParams layoutParams = newTipsView.rootView.getLayoutParams();
                                    FrameLayout.LayoutParams params;
                                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                                        params = (FrameLayout.LayoutParams) layoutParams;
                                    } else {
                                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
                                    }
                                    params.gravity = Gravity.TOP;
                                    params.leftMargin = cardMargin;
                                    params.rightMargin = cardMargin;
                                    params.topMargin = cardMargin;
                                    newTipsView.rootView.setTranslationY(-newTipsView.hiddenOffsetY);
                                    layout.addView(newTipsView.rootView, params);
                                }
                                // show runs only after the view is attached with its hidden offset
                                // applied.
                                newTipsView.show();
                                // dismiss is queued on the view itself, so it fires ten seconds
                                // later on the UI thread.
                                newTipsView.rootView.postDelayed(newTipsView::dismiss, 10000L);
                            }
                            manager.tipsView = newTipsView;
                            manager.reportTipsEvent(adTemplate, installTips);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one to the key's count, starting at 1 for a new key.
     */
    private static void incrementCount(Map<String, Integer> map, String key) {
        int count;
        if (map.containsKey(key)) {
            count = map.get(key) + 1;
        } else {
            count = 1;
        }
        map.put(key, count);
    }

    /* True when the APK file exists and the app is not installed yet. */
    static boolean isApkDownloaded(AdTemplate adTemplate) {
        if (adTemplate == null) {
            return false;
        }
        AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
        Context context = KsAdSDKImpl.get().getContext();
        if (context == null) {
            return false;
        }
        // An installed app gives false even when the downloaded file still exists.
        if (PackageUtils.isAppInstalled(context, AdInfoHelper.getPackageName(adInfo))) {
            return false;
        }
        String filePath = DownloadHelper.getDownloadFilePath(adInfo);
        // A null or empty path gives false without touching the file system.
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath).exists();
        }
        return false;
    }

    /**
     * Lets showTipsView build the next view; without this call every later request is dropped.
     */
    public final void clearTipsView() {
        this.tipsView = null;
    }

    public final void queueTemplate(AdTemplate adTemplate) {
        // Templates for installed apps or with no APK file on disk are not queued.
        if (isApkDownloaded(adTemplate)) {
            this.pendingTemplates.add(adTemplate);
        }
    }
}
