// Stand-in for the ad service's SDK (not rebuilt): no ad ever loads, so every screen takes its no-ad path.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
