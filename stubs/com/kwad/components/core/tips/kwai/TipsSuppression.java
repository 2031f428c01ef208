// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: whether the SDK currently holds back install/open tips.
package com.kwad.components.core.tips.kwai;

public class TipsSuppression {
    private static volatile boolean sSuppressed;

    public static boolean isSuppressed() {
        return sSuppressed;
    }

    /** Turns tip suppression on or off, as the SDK does while its own screens are up. */
    public static void setSuppressed(boolean suppressed) {
        sSuppressed = suppressed;
    }
}
