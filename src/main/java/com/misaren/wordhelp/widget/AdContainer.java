/*
 * Shows one centered banner at a time, choosing between an AdMob view and an Amazon view. start()
 * builds both views and starts a timer; every 41 seconds the timer posts refreshAd to the handler.
 * refreshAd asks RemoteConfig which network to try first, and each network's failure listener
 * falls back to the other network while failureCount stays at 4 or below. A successful load swaps
 * the winning view in and the other out. pause and resume cancel and restart the timer, and stop
 * and destroy set destroyed so later refreshes do nothing. start must run before resume or
 * refreshAd, because the listeners and loaders use the views it creates.
 */
package com.misaren.wordhelp.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.misaren.wordhelp.RemoteConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdContainer extends ViewGroup {
    private static final String TAG = "AdContainer";

    /**
     * fetchState records which network the current load was started on. A failure triggers
     * fallback only if it belongs to that network. After a success it is null, so later failures
     * from either network start no further loads.
     */
    private enum FetchType {
        AMAZON_FETCH,
        ADMOB_FETCH
    }

    private AdView adView;
    private AdLayout amazonAdLayout;

    /**
     * Pixel width used to limit the Amazon child: 320 dp times screen density, so a density of 2.0
     * gives 640 px.
     */
    private int adWidth;

    private FetchType fetchState;
    /**
     * Failures since the last refreshAd or success, counted across both networks. A cycle starting
     * on AdMob tries AdMob, Amazon, AdMob, Amazon, AdMob; the fifth failure makes the count 5 and
     * stops the chain, so a cycle makes at most five load attempts.
     */
    private int failureCount;
    private boolean adExpanded = false;
    /**
     * Remembers a refresh that arrived while the Amazon ad was expanded; onAdCollapsed runs it
     * then.
     */
    private boolean refreshPending = false;
    private boolean destroyed = false;

    private Timer refreshTimer;

    private final AdListener admobListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
            Log.e(TAG, "admob ad failed to load at " + (System.currentTimeMillis() / 1000));
            failureCount++;
            if (failureCount <= 4 && fetchState == FetchType.ADMOB_FETCH) {
                loadAmazonAd();
            }
        }

        @Override
        public void onAdLoaded() {
            Log.i(TAG, "admob ad loaded at " + (System.currentTimeMillis() / 1000));
            failureCount = 0;
            fetchState = null;
            // The parent checks keep each view attached at most once, because adding a view that
            // already has a parent throws; repeated successes therefore only swap the views.
            if (amazonAdLayout.getParent() != null) {
                removeView(amazonAdLayout);
            }
            if (adView.getParent() == null) {
                addView(adView);
            }
        }
    };

    private final com.amazon.device.ads.AdListener amazonListener = new com.amazon.device.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            Log.i(TAG, "amazon ad loaded at " + (System.currentTimeMillis() / 1000));
            failureCount = 0;
            fetchState = null;
            if (adView.getParent() != null) {
                removeView(adView);
            }
            if (amazonAdLayout.getParent() == null) {
                addView(amazonAdLayout);
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            Log.e(TAG, "amazon ad failed to load at " + (System.currentTimeMillis() / 1000));
            failureCount ++;
            if (failureCount <= 4 && fetchState == FetchType.AMAZON_FETCH) {
                loadAdMobAd();
            }
        }

        @Override
        public void onAdExpanded(Ad ad) {
            adExpanded = true;
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            adExpanded = false;
            if (refreshPending) {
                refreshPending = false;
                refreshAd();
            }
        }

        @Override
        public void onAdDismissed(Ad ad) {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view; Timer
     * tasks run on the timer's own thread and post through it, so refreshAd and all view changes
     * happen on that looper thread.
     */
    final Handler handler = new Handler();

    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void start(Activity activity) {
        adView = new AdView(activity);
        // A tag of "IAB_Banner" on this view selects the IAB size; any other tag, or none, gives
        // the standard banner.
        if ("IAB_Banner".equals(getTag())) {
            adView.setAdSize(AdSize.IAB_BANNER);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adView.setAdListener(admobListener);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(params);

        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(false);
        // An exception from setting the app key is only printed, so the rest of start still builds
        // the Amazon view and schedules refreshes.
        try {
            AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        amazonAdLayout = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_320x50);
        amazonAdLayout.setListener(amazonListener);
        amazonAdLayout.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
        // The Amazon load timeout of 41000 ms matches the refresh period, so a load times out no
        // later than the next scheduled refresh.
        amazonAdLayout.setTimeout(41000);

        float density = getResources().getDisplayMetrics().density;
        // Computed once at start, so a later density change is not picked up.
        adWidth = (int) (320 * density);

        scheduleRefresh();
    }

    public void pause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        // Does nothing before start, because adView is still null, and nothing after stop or
        // destroy, so a stopped container never restarts its timer.
        if (!destroyed && adView != null) {
            adView.resume();
            scheduleRefresh();
        }
    }

    public void scheduleRefresh() {
        // Cancels any earlier timer so repeated calls leave exactly one timer running instead of
        // stacking refreshes.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAd();
                    }
                });
            }
        }, 0, 41000);
    }

    /**
     * Only stops future refreshes; unlike destroy, it leaves both ad views alive.
     */
    public void stop() {
        destroyed = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int exactWidth = getMeasuredWidth();
        // Each child is limited to at most the container's measured height; the Amazon child's
        // width is capped at adWidth and any other child at the container's width.
        int exactHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == amazonAdLayout) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.AT_MOST), exactHeight);
            } else {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(exactWidth, MeasureSpec.AT_MOST), exactHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int parentWidth = this.getMeasuredWidth();
        int parentHeight = this.getMeasuredHeight();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Centers each child in the container; for example, a 1080x150 container and a 640x100
            // child give a left edge of 220 and a top edge of 25.
            int emptySpaceWidth = parentWidth - width;
            int emptySpaceHeight = parentHeight - height;
            int startW = emptySpaceWidth / 2;
            int startH = emptySpaceHeight / 2;
            child.layout(startW, startH, startW + width, startH + height);
        }
    }



    public void refreshAd() {
        // Resetting the count here gives each refresh cycle its own fallback budget, even if the
        // previous cycle ran out.
        failureCount = 0;
        if (!destroyed) {
            if (!adExpanded) {
                if (RemoteConfig.pickAdNetwork() == RemoteConfig.AdNetwork.ADMOB) {
                    loadAdMobAd();
                } else {
                    loadAmazonAd();
                }
            } else {
                // An expanded Amazon ad is not replaced; the refresh is deferred until
                // onAdCollapsed.
                refreshPending = true;
            }
        }
    }

    void loadAdMobAd() {
        Log.i(TAG, "loadAdMobAd called at " + (System.currentTimeMillis() / 1000));
        fetchState = FetchType.ADMOB_FETCH;
        // A new request is built for every load, with the same test device and keyword list each
        // time.
        AdRequest firstAdRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").
                        addKeyword("game").addKeyword("games").addKeyword("gaming").addKeyword("scrabble").addKeyword("words").addKeyword("friends").addKeyword("social").addKeyword("puzzle").addKeyword("words with friends").
                        build();
        adView.loadAd(firstAdRequest);
    }

    void loadAmazonAd() {
        Log.i(TAG, "loadAmazonAd called at " + (System.currentTimeMillis() / 1000));
        fetchState = FetchType.AMAZON_FETCH;
        // The Amazon view is made visible before loading, although it appears on screen only once
        // its success listener attaches it.
        amazonAdLayout.setVisibility(View.VISIBLE);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        amazonAdLayout.loadAd(adOptions);
    }

    public void destroy() {
        // Set first so that a timer task already posted to the handler finds destroyed set and
        // loads nothing into the destroyed views.
        destroyed = true;
        if (adView != null) {
            adView.destroy();
        }
        if (amazonAdLayout != null) {
            amazonAdLayout.destroy();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
