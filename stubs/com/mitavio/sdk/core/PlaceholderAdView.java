// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the blank view a stand-in ad shows. A tap on it is the
// user clicking the ad; a tap on its child tagged CLOSE_TAG (when the format can be closed) is the user closing it.
package com.mitavio.sdk.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class PlaceholderAdView extends FrameLayout {
    public static final String CLOSE_TAG = "close";

    private final Runnable mOnShown;
    private boolean mShown;

    /**
     * onShown (may be null) runs once, the first time the view is attached to a window; onClose
     * (may be null) adds the close child.
     */
    public PlaceholderAdView(Context context, int color, Runnable onShown, Runnable onClick, Runnable onClose) {
        super(context);
        mOnShown = onShown;
        setBackgroundColor(color);
        setOnClickListener(v -> onClick.run());
        if (onClose != null) {
            View close = new View(context);
            close.setTag(CLOSE_TAG);
            close.setOnClickListener(v -> onClose.run());
            addView(close, new LayoutParams(60, 60, Gravity.TOP | Gravity.END));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOnShown != null && !mShown) {
            mShown = true;
            mOnShown.run();
        }
    }
}
