// Stand-in for the Amazon ads SDK (not served, an ad service): loads no ads.
package com.amazon.device.ads;

public final class AdRegistration {
    public static void enableTesting(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void setAppKey(String appKey) {
    }
}
