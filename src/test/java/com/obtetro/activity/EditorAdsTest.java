/*
 * Checks where the editor shows ads, with MobileAds.setFill deciding whether ad loads are filled.
 * Each test opens MainActivity through TestSupport.openEditor, and resetAds runs before and after
 * every test. It destroys the open editor and clears the static ad state held by PolygonLayout,
 * BannerAd, NativeAdManager and both interstitial classes, because that state outlives a single
 * activity. Shown interstitials are counted from the "analytics" log tag. Going to the background
 * and coming back is simulated by changing the process importance that ActivityManager reports
 * around the lifecycle calls.
 */
package com.obtetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.obtetro.PolygonApplication;
import com.obtetro.TestSupport;
import com.obtetro.ads.BannerAd;
import com.obtetro.ads.NativeAdManager;
import com.obtetro.ads.NormalInterstitial;
import com.obtetro.ads.RestInterstitial;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.stub.ShadowVideoEncoderCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Ads in the editor: banner, interstitials on entry, on return and after the rest popup, the share view's native ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowVideoEncoderCodec.class)
public class EditorAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Running this both before and after each test means a test starts without ad state from an
     * earlier one and leaves none behind for the next.
     */
    @Before
    @After
    public void resetAds() {
        if (controller != null) {
            // The editor is taken down first so that no live activity keeps using the ad objects
            // cleared below.
            controller.pause().stop().destroy();
        }
        MobileAds.setFill(false);
        // PolygonLayout is reached through a cached static; nulling "instance" makes the next
        // editor build a fresh one.
        ReflectionHelpers.setStaticField(PolygonLayout.class, "instance", null);
        ReflectionHelpers.setStaticField(BannerAd.class, "loading", false);
        ReflectionHelpers.setField(NativeAdManager.getInstance(), "ads", null);
        ReflectionHelpers.setField(NativeAdManager.getInstance(), "loading", false);
        for (Class<?> type : new Class<?>[]{NormalInterstitial.class, RestInterstitial.class}) {
            ReflectionHelpers.setStaticField(type, "interstitialAd", null);
            ReflectionHelpers.setStaticField(type, "loading", false);
        }
    }

    @Test
    public void bannerAndEntryInterstitialThenOneOnReturnOnlyAfterSixtySeconds() throws Exception {
        MobileAds.setFill(true);
        // The first editor opened shows no interstitial. Only the second one, "pinwheel", raises
        // the count to 1.
        open("house", false);
        assertEquals(0, interstitialsShown());
        open("pinwheel", false);
        ViewGroup holder = activity.findViewById(R.id.adView_holder_rl);
        // The banner is kept in the application's cache under its ad unit id, and the holder must
        // show that same cached view as its first child.
        Object banner = PolygonApplication.getInstance().getCache().get("ca-app-pub-0000000000000000/0000000000");
        assertTrue(banner instanceof AdView);
        assertSame(banner, holder.getChildAt(0));
        assertEquals(1, interstitialsShown());
        // Closing the entry interstitial stamped the application's last-interstitial time.
        long closed = PolygonApplication.getInstance().getLastInterstitialTime();
        assertTrue(closed > 0);

        // Coming back right away, within sixty seconds of that close, shows no new interstitial.
        backgroundAndBack();
        assertEquals(1, interstitialsShown());
        // the app reads the wall clock, which the looper's clock does not move: the last close was a minute ago
        PolygonApplication.getInstance().setLastInterstitialTime(closed - 60_000);
        // Once the stamp is moved back a minute, coming back shows a second interstitial and
        // stamps the time again.
        backgroundAndBack();
        assertEquals(2, interstitialsShown());
        assertTrue(PolygonApplication.getInstance().getLastInterstitialTime() >= closed);
    }

    @Test
    public void aBannerClickedAwayIsNotShownByTheNextEditor() throws Exception {
        MobileAds.setFill(true);
        open("pinwheel", false);
        Object clicked = PolygonApplication.getInstance().getCache().get("ca-app-pub-0000000000000000/0000000000");
        // Fill is off while the listener hears that the user left through the banner, so any
        // reload started by that callback gets nothing. Fill is then turned back on, and the next
        // editor must show a newly loaded AdView rather than the clicked one.
        MobileAds.setFill(false);
        ReflectionHelpers.<AdListener>getField(clicked, "listener").onAdLeftApplication();
        TestSupport.idle(100);
        MobileAds.setFill(true);
        // the next editor starts before this one is destroyed
        ViewGroup holder = TestSupport.openEditor("house").get().findViewById(R.id.adView_holder_rl);
        assertTrue(holder.getChildAt(0) instanceof AdView);
        assertNotSame(clicked, holder.getChildAt(0));
    }

    @Test
    public void restPopupAfterTheFirstMatchShowsTheRestInterstitial() throws Exception {
        MobileAds.setFill(true);
        open("pinwheel", false);
        assertEquals(0, interstitialsShown());
        ((Handler) ReflectionHelpers.getField(activity, "messageHandler")).sendEmptyMessage(111);
        TestSupport.idle(100);
        PopupWindow rest = ReflectionHelpers.getField(activity, "restPopup");
        assertTrue(rest.isShowing());
        // Tapping the popup's bottom area closes the popup and shows the rest interstitial.
        rest.getContentView().findViewById(R.id.rest_bottom_rl).performClick();
        assertFalse(rest.isShowing());
        TestSupport.idle(100);
        assertEquals(1, interstitialsShown());
        // The rest interstitial leaves the last-interstitial time at 0, unlike the entry
        // interstitial.
        assertEquals(0, PolygonApplication.getInstance().getLastInterstitialTime());
    }

    @Test
    public void aFinishedWorkOpensOnTheShareViewWithANativeAd() throws Exception {
        MobileAds.setFill(true);
        // Native ads are loaded before the editor opens, so the share view has one ready to bind.
        NativeAdManager.getInstance().load();
        open("pinwheel", true);
        ViewGroup container = activity.findViewById(R.id.share_native_ad_container);
        assertTrue(container.getChildAt(0) instanceof NativeAppInstallAdView);
        assertTrue(container.getChildAt(0).isShown());
    }

    /** Opens the editor with TemplateActivity's extras for an offline template, optionally finished before. */
    private void open(String name, boolean finished) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // A finished work of 8 pieces saved beforehand makes the editor open on its share view.
        if (finished) {
            TestSupport.saveFinishedWork(name, 8);
        }
        controller = TestSupport.openEditor(name);
        activity = controller.get();
    }

    /** The app goes to the background (its process no longer foreground) and the user comes back. */
    private void backgroundAndBack() {
        // Each importance is set before its lifecycle step, so anything the activity checks during
        // pause/stop or restart/resume already sees the new state.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().resume();
        TestSupport.idle(100);
    }

    private void process(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        // setProcesses replaces the running-process list with this single entry for the app's own
        // package.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Each interstitial shown is tracked by the app with this event. */
    private static long interstitialsShown() {
        // Counts every log line under the analytics tag whose message is this event, from the
        // start of the test.
        return ShadowLog.getLogsForTag("analytics").stream().filter(log -> log.msg.equals("adjust:ovsu4h")).count();
    }
}
