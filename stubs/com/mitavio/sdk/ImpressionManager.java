// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: takes the revenue of the bids the adapters report; nothing here reads it.
package com.mitavio.sdk;

public class ImpressionManager {
    public static void onSaveKKBidIns(double revenue) {
    }
}
