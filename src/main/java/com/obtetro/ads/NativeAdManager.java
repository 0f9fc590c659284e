/*
 * Holds a stack of loaded native ads, in app-install and content formats, fetched through one
 * reusable AdLoader, and hands them out one at a time. load starts a batch asking for maxCount
 * ads. Each loaded ad or non-fatal failure raises loadedCount, and the batch ends when the count
 * reaches maxCount or on error code 2. takeAd pops ads but leaves the last one in place for reuse,
 * and starts a new batch when one or none remain. Closing an ad calls the RefreshListener only
 * while enabled is true. reset clears both enabled and the listener.
 */
package com.obtetro.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obtetro.PolygonApplication;
import com.obtetro.listener.RefreshListener;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.LogUtils;

import java.util.Stack;

public class NativeAdManager {
    private static final String NATIVE_ID = "YOUR_NATIVE_AD_UNIT_ID";
    private static NativeAdManager instance = new NativeAdManager();
    private AdLoader loader;
    private AdRequest adRequest;
    /**
     * Created by the first load call. Until then hasAd reports false and takeAd returns null.
     */
    private Stack<Object> ads;
    private RefreshListener listener;
    private boolean enabled;
    /**
     * Number of ads requested per loadAds call, and also the callback count that ends a batch.
     */
    private int maxCount = 5;
    /**
     * Counts callbacks in the current batch, both loaded ads and non-fatal failures. load resets
     * it to 0.
     */
    private int loadedCount;
    private boolean loading;

    private NativeAdManager() {

    }

    public static NativeAdManager getInstance() {
        return instance;
    }

    /**
     * Detaches refresh notifications only. Ads already on the stack are kept.
     */
    public void reset() {
        enabled = false;
        listener = null;
    }

    public boolean hasAd() {
        return ads != null && ads.size() > 0;
    }

    public void load() {
        if (loading) {
            return;
        }
        if (ads == null) {
            ads = new Stack<>();
        }
        // With two or more ads on hand, no batch starts. For example, size 2 returns here and size
        // 1 goes on to request.
        if (ads.size() > 1) return;
        LogUtils.logError("ad==manager", "loadNativeAd");
        loadedCount = 0;
        loading = true;
        requestAds();
    }

    private void requestAds() {
        // The loader is built once and reused for every batch. If the application instance is not
        // available yet, no loader is built and the loadAds call below is skipped.
        if (loader == null && PolygonApplication.getInstance() != null) {
            loader = new AdLoader.Builder(PolygonApplication.getInstance(), NATIVE_ID)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            LogUtils.logError("ad==manager", "onAppInstallAdLoaded");
                            loadedCount++;
                            // The == test clears the flag exactly when the callback that makes the
                            // count equal maxCount arrives, for example the fifth when maxCount is
                            // 5.
                            if (loadedCount == maxCount) {
                                loading = false;
                            }
                            // Stack order means the most recently loaded ad is handed out first.
                            ads.add(ad);
                        }

                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            LogUtils.logError("ad==manager", "onContentAdLoaded");
                            loadedCount++;
                            if (loadedCount == maxCount) {
                                loading = false;
                            }
                            ads.add(ad);
                        }

                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            LogUtils.logError("cjy==nativead", "impre");
                            AnalyticsLogger.trackAdjustEvent("uqws1t");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            LogUtils.logError("ad==manager", "onAdFailedToLoad==" + errorCode);
                            // error code 2 ends the whole batch, other errors count as one finished request
                            if (errorCode == 2) {
                                loading = false;
                            } else {
                                loadedCount++;
                                if (loadedCount == maxCount) {
                                    loading = false;
                                }
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            LogUtils.logError("ad==manager", ads.size());
                            // Notifies only when enabled is true and a listener is set.
                            if (enabled) {
                                if (listener != null) {
                                    LogUtils.logError("ad==manager", "mISaveNativeAdListener");
                                    listener.onRefresh();
                                }
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                    })
                    .build();
        }
        if (adRequest == null) {
            // Built once and reused by every later batch.
            adRequest = new AdRequest.Builder().build();
        }
        if (loader != null) {
            // One call asks for maxCount ads. The per-ad callbacks above then advance loadedCount.
            loader.loadAds(adRequest, maxCount);
        }
    }



    /**
     * Returns null when no stack exists or it is empty. With three ads it pops one and leaves two,
     * with no reload. With two it pops one, leaving one, and a batch starts. With one it returns
     * that ad without removing it, so the same ad can be returned again.
     */
    public Object takeAd() {
        Object ad = null;
        if (ads != null) {
            LogUtils.logError("ad==manager", ads.size());
            // the last remaining ad is reused rather than removed
            if (ads.size() > 0) {
                if (ads.size() == 1) {
                    ad = ads.peek();
                } else {
                    ad = ads.pop();
                }
            }
            if (needsLoad()) {
                load();
            }

        }
        return ad;
    }

    /**
     * True when at most one ad remains, which matches the threshold load itself accepts.
     */
    private boolean needsLoad() {
        return ads != null && (ads.size() == 1 || ads.size() == 0);
    }


}
