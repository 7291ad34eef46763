// Stand-in for the Amazon ads SDK (not served, an ad service): loads no ads.
package com.amazon.device.ads;

public interface Ad {
}
