// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: adds up the revenue of the bids the adapters report.
package com.mitavio.sdk;

public class ImpressionManager {
    private static double sBidRevenue;

    public static synchronized void onSaveKKBidIns(double revenue) {
        sBidRevenue += revenue;
    }
}
