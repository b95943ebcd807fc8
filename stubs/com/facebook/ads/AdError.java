// Stand-in for Facebook Audience Network's AdError: the code and message of a failed load.
package com.facebook.ads;

public class AdError {
    /**
     * The only error the stand-in ads report, since none of them ever fills.
     */
    static final int NO_FILL_ERROR_CODE = 1001;
    static final String NO_FILL_MESSAGE = "No fill";

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
