// Stand-in for the ad service's SDK (not rebuilt): no ad ever loads, so every screen takes its no-ad path.
// The banner is a view that shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Does nothing, so the listener is never called back, whereas the SDK's loadAd reports
     * onAdLoaded or onError.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
