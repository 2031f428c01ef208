// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: why a load or show failed (a code and a description).
package com.anythink.core.api;

public class AdError {
    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getFullErrorInfo() {
        return "code[ " + mCode + " ],desc[ " + mDesc + " ]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
