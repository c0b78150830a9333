// Stand-in for the AppLovin MAX SDK (not served): an error given to the failure callbacks.
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    // No mediation networks are asked, so no waterfall ran.
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }
}
