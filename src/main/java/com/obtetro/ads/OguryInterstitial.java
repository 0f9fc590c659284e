/*
 * Manages interstitials from the Presage SDK across an ordered list of ad unit ids, tried in turn
 * until one loads. init stores the activity and flags, then starts the SDK, showing the consent
 * dialog on the first call only, before calling loadNext. loadNext builds one OguryAd per id the
 * first time, then has OguryLoader load the one at currentIndex. OguryLoader falls through to
 * later ids on failure. On success it pushes the interstitial onto loadedAds and moves
 * currentIndex past the unit that worked. loadNext does nothing while the stack holds an ad or a
 * load is running. isReady and showNext both call it, so a new load starts once the stack is
 * empty.
 */
package com.obtetro.ads;

import android.app.Activity;

import com.obtetro.util.LogUtils;

import io.presage.Presage;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;
import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class OguryInterstitial {
    private static OguryInterstitial instance;
    /**
     * Order matters: loading starts at currentIndex and moves forward, and each OguryAd keeps its
     * position in this list as its index.
     */
    private List<String> adIds = Arrays.asList(
            "YOUR_OGURY_AD_UNIT_ID_1",
            "YOUR_OGURY_AD_UNIT_ID_2",
            "YOUR_OGURY_AD_UNIT_ID_3"
    );
    private List<OguryAd> ads;
    private OguryLoader loader;
    /**
     * Interstitials that reported onAdLoaded. showNext pops from here and isReady checks it.
     */
    private Stack<PresageInterstitial> loadedAds = new Stack<>();
    private boolean loading;
    /**
     * The list position the next loadNext starts from. It is set to the unit after the last one
     * that loaded, wrapping to 0 past the end.
     */
    private int currentIndex;
    private Activity activity;
    private boolean autoShow;
    private boolean enabled;
    /**
     * Set by the first init, so later init calls skip the consent dialog and call start directly.
     */
    private boolean consentShown;

    public static OguryInterstitial getInstance() {
        if (instance == null) {
            instance = new OguryInterstitial();
        }
        return instance;
    }

    /**
     * With enabled false, isReady always reports false, which keeps NormalInterstitial and
     * RestInterstitial on AdMob. autoShow is only stored.
     */
    public void init(final Activity activity, boolean autoShow, boolean enabled) {
        this.activity = activity;
        this.autoShow = autoShow;
        this.enabled = enabled;
        // the consent dialog is only shown on the first call
        if (consentShown) {
            Presage.getInstance().start("YOUR_OGURY_ASSET_KEY", activity);
            loadNext();
        } else {
            consentShown = true;
            Presage
                    .getInstance()
                    .showConsentAndStart(
                            activity,
                            "YOUR_OGURY_ASSET_KEY",
                            new ConsentListener() {
                                @Override
                                public void onComplete(ConsentManager.Answer answer) {
                                    LogUtils.logError("interstitial==Ogury",answer.toString());
                                    loadNext();
                                }

                                @Override
                                public void onError(ConsentException e) {
                                    // On a consent error no load starts here. A later isReady or
                                    // showNext call starts one.
                                    LogUtils.logError("interstitial==Ogury",e.getMessage());
                                }
                            }
                    );
        }
    }


    private void loadNext() {
        // Builds the OguryAd objects once, one per id, each given its list position. Each creates
        // its PresageInterstitial from the activity stored at that moment.
        if (ads == null) {
            ads = new ArrayList<>();
        }
        if (ads.size() <= 0) {
             for (int i = 0; i < adIds.size(); i++) {
                 OguryAd ad = new OguryAd(adIds.get(i), i);
                 ads.add(ad);
             }
        }
        // Returns while a load is running, before init has supplied an activity, or while an ad is
        // already waiting.
        if (loading) return;
        if (activity == null) return;
        if (loadedAds != null && loadedAds.size() > 0) {
            return;
        }
        loading = true;
        if (loader == null) {
            loader = new OguryLoader();
        }
        // Only the unit at currentIndex is requested here. OguryLoader moves on to later units by
        // itself.
        loader.loadAd(ads.get(currentIndex));
    }

    public void showNext() {
        if (loadedAds != null) {
            if (loadedAds.size() > 0) {
                // The ad is popped before show, so the same interstitial is not shown twice. An
                // emptied stack then starts the next load.
                PresageInterstitial ad = loadedAds.pop();
                ad.show();
            }
            if (loadedAds.size() <= 0) {
                loadNext();
            }
        }
    }


    /**
     * Has a side effect: when enabled and empty, it starts a load, so a false answer now can turn
     * true later.
     */
    public boolean isReady() {
        if (!enabled) return false;
        if (loadedAds != null && loadedAds.size() > 0) {
            return true;
        }
        loadNext();
        return false;
    }

    /**
     * Wraps one unit's interstitial together with its list index. OguryLoader sets the callback
     * the first time the unit is loaded, and it is reused after that.
     */
    private class OguryAd {
        private PresageInterstitial interstitial;
        private OguryCallback callback;

        private OguryAd(String areaId, final int index) {
            AdConfig adConfig = new AdConfig(areaId);
            interstitial = new PresageInterstitial(activity, adConfig);
            interstitial.setInterstitialCallback(new PresageInterstitialCallback() {

                @Override
                public void onAdAvailable() {
                    LogUtils.logError("interstitial==Ogury", "onAdAvailable==" + index);
                }

                @Override
                public void onAdNotAvailable() {
                    LogUtils.logError("interstitial==Ogury", "onAdNotAvailable==" + index);
                    // onAdNotAvailable, onAdNotLoaded and onAdError all report the same onFailed,
                    // so OguryLoader treats every kind of failure alike.
                    if (callback != null) {
                        callback.onFailed(index);
                    }
                }

                @Override
                public void onAdLoaded() {
                    LogUtils.logError("interstitial==Ogury", "onAdLoaded==" + index);
                    if (callback != null) {
                        callback.onLoaded(index, interstitial);
                    }
                }

                @Override
                public void onAdNotLoaded() {
                    LogUtils.logError("interstitial==Ogury", "onAdNotLoaded==" + index);
                    if (callback != null) {
                        callback.onFailed(index);
                    }
                }

                @Override
                public void onAdDisplayed() {
                    LogUtils.logError("interstitial==Ogury", "onAdDisplayed==" + index);
                }

                @Override
                public void onAdClosed() {
                    LogUtils.logError("interstitial==Ogury", "onAdClosed==" + index);
                }

                @Override
                public void onAdError(int code) {
                    LogUtils.logError("interstitial==Ogury", "onAdError==" + index);
                    if (callback != null) {
                        callback.onFailed(index);
                    }
                }
            });
        }

        public PresageInterstitial getInterstitial() {
            return interstitial;
        }

        public OguryCallback getCallback() {
            return callback;
        }

        public void setCallback(OguryCallback callback) {
            this.callback = callback;
        }
    }

    private class OguryLoader {

        // tries the ad units in order, falling through to the next one on failure
        private void loadAd(final OguryAd ad) {
            // The callback is attached only once per OguryAd. Later loads of the same unit reuse
            // it, and its handlers read the outer fields when they run.
            if (ad.getCallback() == null) {
                ad.setCallback(new OguryCallback() {
                    @Override
                    public void onLoaded(int index, PresageInterstitial interstitial) {
                        LogUtils.logError("interstitial==Ogury", index + 1);
                        // With three ids, a load at index 2 wraps currentIndex to 0, and a load at
                        // index 0 sets it to 1.
                        loading = false;
                        loadedAds.add(interstitial);
                        if (index + 1 >= ads.size()) {
                            currentIndex = 0;
                        } else {
                            currentIndex = index + 1;
                        }
                    }

                    @Override
                    public void onFailed(int index) {
                        LogUtils.logError("interstitial==Ogury", index + 1);
                        // loading stays true while falling through. Example: starting at 1, a
                        // failure at 1 tries 2, and a failure at 2 resets currentIndex to 0 and
                        // ends the attempt without trying 0 again.
                        if (index + 1 >= ads.size()) {
                            currentIndex = 0;
                            loading = false;
                        } else {
                            loadAd(ads.get(index + 1));
                        }
                    }
                });
            }
            ad.getInterstitial().load();
        }
    }

    /**
     * Connects each OguryAd's SDK callbacks to OguryLoader's fall-through logic, passing the
     * unit's list index.
     */
    interface OguryCallback {
        void onLoaded(int index, PresageInterstitial interstitial);
        void onFailed(int index);
    }
}
