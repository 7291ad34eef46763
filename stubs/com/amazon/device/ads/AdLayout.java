// Stand-in for the Amazon ads SDK (not served, an ad service): loads no ads.
// Every load reports a failure to its listener on the main thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity, AdSize size) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here; the SDK limits each load by it.
     */
    public void setTimeout(int millis) {
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdLayout.this, new AdError());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
