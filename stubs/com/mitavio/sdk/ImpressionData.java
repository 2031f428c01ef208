// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: one ad impression, whose toString() is its JSON form.
package com.mitavio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String mAdNetworkName;
    private final String mPlacementAdType;
    private final String mAdNetworkUnitId;
    private final String mPlacementId;
    private final double mRevenue;
    private final double mLifetimeValue;
    private final String mInstanceName;

    public ImpressionData(String adNetworkName, String placementAdType, String adNetworkUnitId,
                          String placementId, double revenue, double lifetimeValue, String instanceName) {
        mAdNetworkName = adNetworkName;
        mPlacementAdType = placementAdType;
        mAdNetworkUnitId = adNetworkUnitId;
        mPlacementId = placementId;
        mRevenue = revenue;
        mLifetimeValue = lifetimeValue;
        mInstanceName = instanceName;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Values the SDK does not know are written as "" rather than left out.
            object.put("ad_network_name", mAdNetworkName == null ? "" : mAdNetworkName);
            object.put("placement_ad_type", mPlacementAdType);
            object.put("ad_network_unit_id", mAdNetworkUnitId == null ? "" : mAdNetworkUnitId);
            object.put("placement_id", mPlacementId);
            object.put("revenue", mRevenue);
            object.put("lifetime_value", mLifetimeValue);
            object.put("instance_name", mInstanceName == null ? "" : mInstanceName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
