// Stand-in for the crash reporting service's SDK (not rebuilt): reports nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
