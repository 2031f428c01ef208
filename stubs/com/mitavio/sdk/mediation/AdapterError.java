// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: an error an adapter reports (stage, ad type, adapter name and the message).
package com.mitavio.sdk.mediation;

public class AdapterError {
    private final String mStage;
    private final String mAdType;
    private final String mAdapterName;
    private final String mMessage;

    AdapterError(String stage, String adType, String adapterName, String message) {
        mStage = stage;
        mAdType = adType;
        mAdapterName = adapterName;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mAdType + " " + mStage + " error, adapter " + mAdapterName + ": " + mMessage;
    }
}
