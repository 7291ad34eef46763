// Stand-in for the Amazon ads SDK (not served, an ad service): loads no ads.
package com.amazon.device.ads;

public final class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();
}
