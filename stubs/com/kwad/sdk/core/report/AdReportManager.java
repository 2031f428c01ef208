// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: ad event reporting, kept in
// memory and logged instead of sent.
package com.kwad.sdk.core.report;

import android.util.Log;

import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdReportManager {
    private static final String TAG = "KsAdReport";

    /** One report as the SDK would send it. */
    public static class Report {
        /** "event" or "action". */
        public final String kind;
        public final AdTemplate adTemplate;
        public final long adId;
        public final int type;
        public final JSONObject extra;

        Report(String kind, AdTemplate adTemplate, int type, JSONObject extra) {
            this.kind = kind;
            this.adTemplate = adTemplate;
            this.adId = AdTemplateHelper.getAdId(adTemplate);
            this.type = type;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return kind + " " + type + " ad=" + adId + (extra == null ? "" : " " + extra);
        }
    }

    /** Every report so far, oldest first. */
    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    public static void reportAdEvent(AdTemplate adTemplate, int eventType, JSONObject extra) {
        add(new Report("event", adTemplate, eventType, extra));
    }

    public static void reportAdAction(AdTemplate adTemplate, int actionType, JSONObject extra) {
        add(new Report("action", adTemplate, actionType, extra));
    }

    private static void add(Report report) {
        reports.add(report);
        Log.i(TAG, report.toString());
    }
}
