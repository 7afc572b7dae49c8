// Stand-in for the ad service's SDK (not rebuilt): no ad ever loads, so every screen takes its no-ad path.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
