/*
 * Keeps one smart-size banner view loaded and stores it in the application's cache under the
 * banner unit id, where other code can pick it up. Callers get the shared instance, may register a
 * VisibilityListener, and call refresh. loadBannerAd builds a new AdView for each request. Its
 * listener clears the shared loading flag, stores the view on success and calls onShow or onHide.
 * Leaving the app through a banner destroys that view, removes it from the cache and starts
 * another load.
 */
package com.obtetro.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obtetro.PolygonApplication;
import com.obtetro.listener.VisibilityListener;
import com.obtetro.util.LogUtils;

public class BannerAd {
    private static final String EDIT_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    private static BannerAd instance;
    private VisibilityListener listener;
    /**
     * Filled from PolygonApplication by getInstance and used to build every AdView, so each banner
     * is created from the application object rather than an activity.
     */
    private static Context appContext;
    /**
     * Set while a request is pending. Only onAdLoaded and onAdFailedToLoad clear it.
     */
    private static boolean loading;

    /**
     * Besides creating the instance, this sets appContext, which loadBannerAd needs. Reach the
     * banner through this method rather than holding an instance made elsewhere.
     */
    public static BannerAd getInstance(){
        if (instance == null){
            instance = new BannerAd();}
        if (appContext == null) {
            appContext = PolygonApplication.getInstance();
        }
        return instance;
    }

    /**
     * With force true a request is always attempted, still subject to the loading guard. With
     * false it loads only when the cache exists and has no entry under the banner id. If
     * getCache() returns null, nothing is loaded.
     */
    public void refresh(boolean force){
        LogUtils.logError("ad==refresh", "initBannerAd==" + force);
        if (force) {
            loadBannerAd();
        } else {
            // only load when no banner is cached yet
            if (PolygonApplication.getInstance().getCache() != null) {
                if (PolygonApplication.getInstance().getCache().get(EDIT_BANNER_ID) == null) {
                    loadBannerAd();
                }
            }
        }
    }

    private void loadBannerAd(){
        // A call made while a request is pending is dropped, not queued.
        if (loading){
            return;
        }
        LogUtils.logError("ad==edit_banner", "loadBannerAd");
        loading = true;
        // Each load makes a fresh AdView. A previously cached view stays cached until this one is
        // put under the same key in onAdLoaded.
        final AdView adView = new AdView(appContext);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(EDIT_BANNER_ID);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdImpression() {
                LogUtils.logError("cjy==banner", "impre");
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtils.logError("ad==edit_banner", "onAdFailedToLoad==" + errorCode);
                // Clearing the flag lets a later refresh retry. onHide tells the listener there is
                // no banner to show.
                loading = false;
                if (listener != null) {
                    listener.onHide();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.logError("ad==edit_banner", "onAdLoaded");
                loading = false;
                // Caching under the unit id is what makes refresh(false) skip further loads.
                PolygonApplication.getInstance().getCache().put(EDIT_BANNER_ID, adView);
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // the clicked banner is discarded and a fresh one is requested
                if (adView != null) {
                    // values().remove drops an entry whose value equals this view, so
                    // refresh(false) sees no banner until the replacement load succeeds.
                    adView.destroyDrawingCache();
                    adView.destroy();
                    PolygonApplication.getInstance().getCache().values().remove(adView);
                }
                // loading was already cleared when this view loaded, so the new request is not
                // blocked by the guard.
                loadBannerAd();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtils.logError("ad==edit_banner", "onAdClosed");
            }
        });

        adView.loadAd(adRequest);
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }
}
