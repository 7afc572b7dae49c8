// Stand-in for the ad service's SDK (not rebuilt): no ad ever loads, so every screen takes its no-ad path.
package com.facebook.ads;

public interface Ad {
}
