// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the size, as fractions of the screen, a native ad is asked for.
package com.mitavio.sdk.nativead;

public class NativeAdHelper {
    private static final NativeAdHelper INSTANCE = new NativeAdHelper();
    private float mWidthRatio;
    private float mHeightRatio;

    public static NativeAdHelper instance() {
        return INSTANCE;
    }

    public float getWidthRatio() {
        return mWidthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        mWidthRatio = widthRatio;
    }

    public float getHeightRatio() {
        return mHeightRatio;
    }

    public void setHeightRatio(float heightRatio) {
        mHeightRatio = heightRatio;
    }
}
