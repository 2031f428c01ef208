// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: why a load or show did not succeed.
package com.mitavio.sdk.utils.error;

public class Error {
    public static final int CODE_EMPTY_PLACEMENT = 1;
    public static final int CODE_NOT_READY = 2;

    private final int mErrorCode;
    private final String mErrorMessage;

    public Error(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "Error{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
    }
}
