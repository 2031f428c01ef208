package com.kwad.sdk.kwai.kwai;

/**
 * Posted on the tip's view 10 seconds after it is shown: slides the tip out, removes it from its
 * parent and clears the manager's tipsView.
 */
final class InstallTipsView$1 implements Runnable {
    final InstallTipsView tipsView;

    InstallTipsView$1(InstallTipsView installTipsView) {
        this.tipsView = installTipsView;
    }

    @Override
    public final void run() {
        tipsView.dismiss();
    }
}
