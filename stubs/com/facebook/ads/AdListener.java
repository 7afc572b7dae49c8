// Stand-in for the ad service's SDK (not rebuilt): no ad ever loads, so every screen takes its no-ad path.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
