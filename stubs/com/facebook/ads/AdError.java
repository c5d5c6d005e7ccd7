// Stand-in for the Facebook Audience Network SDK (not served): no network, no content.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * errorCode is dropped; the SDK keeps it for getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
