/*
 * Exercises the template library screen under Robolectric: how templates are seeded, ordered and
 * locked, where native ad rows go in the grid, which taps open the editor or the reward popup,
 * when the rate-us and exit-ad popups show, and how the ad managers retry and queue. Ad
 * singletons, Glide and the default locale outlive a test, so resetAds clears them before and
 * after each one. Tests start through launch(), which waits for the adapter and lays out the grid
 * so tap() and badge() can find view holders. Saved state is read back from the database with
 * info() and SQLite queries.
 */
package com.obtetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.MobileAds;
import com.obtetro.PolygonApplication;
import com.obtetro.TestSupport;
import com.obtetro.adapter.AdapterTemplate;
import com.obtetro.ads.NativeAdManager;
import com.obtetro.ads.NormalInterstitial;
import com.obtetro.ads.OguryInterstitial;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PageBean_Table;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.listener.EditorActionListener;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import io.presage.interstitial.PresageInterstitial;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TemplateLibraryTest {

    /**
     * Captured once at class load so resetAds can put back the default locale after the Ogury test
     * switches it.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /** The ad singletons outlive a test; each test starts with no fill and nothing loaded. */
    @Before
    @After
    public void resetAds() {
        // With fill off, ad loads come back empty until a test turns fill on, so no test sees an
        // ad it did not ask for.
        MobileAds.setFill(false);
        PresageInterstitial.setFill(false);
        // Empties the native ad queue and its loading flag; without this an ad loaded in one test
        // could appear as a grid row in the next.
        ReflectionHelpers.setField(NativeAdManager.getInstance(), "ads", null);
        ReflectionHelpers.setField(NativeAdManager.getInstance(), "loading", false);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "rewardedVideoAd", null);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "fetching", false);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "listener", null);
        ReflectionHelpers.setStaticField(NormalInterstitial.class, "interstitialAd", null);
        ReflectionHelpers.setStaticField(NormalInterstitial.class, "loading", false);
        // Dropping the instance makes the next getInstance() build a fresh interstitial, so
        // readiness from an earlier launch does not carry over.
        ReflectionHelpers.setStaticField(OguryInterstitial.class, "instance", null);
        Locale.setDefault(LOCALE);
        // Glide outlives a test too, with loads whose callbacks the test's looper never ran
        ReflectionHelpers.setStaticField(com.bumptech.glide.Glide.class, "glide", null);
    }

    @Test
    public void firstLaunchSeedsTheOfflineTemplatesAndLaterLaunchesReadThemNewestFirst() throws Exception {
        TemplateActivity first = launch();
        List<PageBean> rows = SQLite.select().from(PageBean.class).queryList();
        // Five rows is the seeded offline set; the later launch shows them as pinwheel, mountain,
        // boat, house, gem.
        assertEquals(5, rows.size());
        for (PageBean row : rows) {
            assertTrue(row.isOffline());
        }
        RecyclerView grid = first.findViewById(R.id.template_list_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The reward badge follows the lock: position 0 is pinwheel with sale type 1, so the badge
        // shows, and position 3 is house with sale type 0, so it is gone.
        assertEquals(View.VISIBLE, badge(grid, 0));
        assertEquals(View.GONE, badge(grid, 3));
        ImageView thumbnail = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.template_iv);
        // Thumbnails arrive through Glide callbacks on the looper, so the test idles until the
        // drawable is set.
        TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());

        first.finish();
        // Id 9 is above every seeded id, and the list sorts by descending id, so this row comes
        // first on the next launch.
        TestSupport.page(9, "newer", false).save();
        List<PageBean> later = adapter(launch()).getPages();
        assertEquals(Arrays.asList("newer", "pinwheel", "mountain", "boat", "house", "gem"), names(later));
        // Marking keeps the new row at 0 and the seeded rows at the sale types they already had.
        assertEquals(Arrays.asList(0, 1, 1, 1, 0, 1), saleTypes(later));
    }

    @Test
    public void nativeAdRowsGoInEveryEightEntriesWhenAdsFill() throws Exception {
        for (int id = 1; id <= 18; id++) {
            TestSupport.page(id, "t" + id, true).save();
        }
        MobileAds.setFill(true);
        TemplateActivity library = launch();
        AdapterTemplate adapter = adapter(library);
        List<Integer> adRows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != 0) {
                adRows.add(i);
            }
        }
        // Eighteen template rows with an ad row after each eight entries: templates at 0 to 7, an
        // ad at 8, templates at 9 to 16, an ad at 17, then 18 and 19, which makes 20 items.
        assertEquals(20, adapter.getItemCount());
        assertEquals(Arrays.asList(8, 17), adRows);

        // a new intent rebuilds the list, which takes its own ad rows
        library.onNewIntent(new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class));
        // The rebuilt list fills through the looper, so the check waits for items before counting
        // them.
        TestSupport.idleUntil(() -> adapter(library).getItemCount() > 0);
        assertEquals(20, adapter(library).getItemCount());
        assertTrue(adapter(library).getItemViewType(8) != 0);
    }

    @Test
    public void aTemplateOpensTheEditorFromItsAssetOrAFileDownloadedBefore() throws Exception {
        TemplateActivity library = launch();
        // Position 3 is house, which is unlocked, so the tap opens the editor at once from its
        // bundled asset and the library finishes.
        tap(library, 3);
        Intent editor = shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("file_is_offline", false));
        assertEquals("house.svg", editor.getStringExtra("svg_file_name"));
        assertEquals("house", editor.getStringExtra("template_name"));
        assertEquals("house.png", editor.getStringExtra("thumbnail_name"));
        assertFalse(editor.getBooleanExtra("start_width_user", true));
        assertFalse(editor.getBooleanExtra("start_with_reward", true));
        assertTrue(library.isFinishing());

        TestSupport.page(1001, "kite", false).save();
        // Putting kite.svg in the files directory makes the tap open the editor from that file,
        // without a download, and the thumbnail name becomes the remote image URL.
        assertTrue(new File(library.getFilesDir(), "kite.svg").createNewFile());
        library = launch();
        // Id 1001 sorts first, so position 0 is kite.
        tap(library, 0);
        editor = shadowOf(library).getNextStartedActivity();
        assertFalse(editor.getBooleanExtra("file_is_offline", true));
        assertEquals("kite.svg", editor.getStringExtra("svg_file_name"));
        assertEquals("http://media.example/polyart2d/kite.png", editor.getStringExtra("thumbnail_name"));
    }

    @Test
    public void aRewardedVideoUnlocksALockedTemplateForGoodAndOpensIt() throws Exception {
        PolyArtInfo info = info();
        // Four rewards today is one below the limit the next test reaches at five, so this reward
        // is allowed and brings the count to 5.
        info.setRewardCountToday(4);
        info.save();
        MobileAds.setFill(true);
        TemplateActivity library = launch();
        // Position 0 is pinwheel, which is locked, so the tap shows the reward popup instead of
        // opening the editor.
        tap(library, 0);
        PopupWindow popup = ReflectionHelpers.getField(library, "rewardPopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.template_reward_bottom_rl).performClick();
        // Running the looper delivers the rewarded video callbacks that unlock the template and
        // start the editor.
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(library).getNextStartedActivity();
        assertEquals("pinwheel", editor.getStringExtra("template_name"));
        assertTrue(editor.getBooleanExtra("start_with_reward", false));
        // Sale type 0 in the stored row keeps the unlock for later launches.
        assertEquals(0, SQLite.select().from(PageBean.class).where(PageBean_Table.name.eq("pinwheel")).querySingle().getSaleType());
        assertEquals(5, info().getRewardCountToday());
    }

    @Test
    public void closingTheRewardPopupCancelsAndTheDailyLimitShowsOutOfReward() throws Exception {
        PolyArtInfo info = info();
        info.setRewardCountToday(5);
        info.save();
        MobileAds.setFill(true);
        TemplateActivity library = launch();
        tap(library, 0);
        PopupWindow popup = ReflectionHelpers.getField(library, "rewardPopup");
        // The close button only hides the popup; the same PopupWindow object is shown again by the
        // next tap.
        popup.getContentView().findViewById(R.id.template_reward_close_rl).performClick();
        assertFalse(popup.isShowing());

        tap(library, 0);
        // With five rewards already used today, asking for the video shows the out-of-reward
        // snackbar, starts nothing and leaves pinwheel at sale type 1.
        popup.getContentView().findViewById(R.id.template_reward_bottom_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(library.getString(R.string.out_of_reward), TestSupport.snackbarText(library));
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(1, SQLite.select().from(PageBean.class).where(PageBean_Table.name.eq("pinwheel")).querySingle().getSaleType());
    }

    @Test
    public void rateUsShowsAfterTwoFinishedThenAfterPostponingWithSevenUntilOk() throws Exception {
        PolyArtInfo info = info();
        info.setTemplateFinishCount(2);
        info.save();
        TemplateActivity library = launch();
        // Two finished templates with no postponement is enough for the prompt, and showing it
        // sets the stored shown flag.
        library.onWindowFocusChanged(true);
        PopupWindow rateUs = ReflectionHelpers.getField(library, "rateUsPopup");
        assertTrue(rateUs.isShowing());
        assertTrue(info().isShowRateUsWindow());
        rateUs.getContentView().findViewById(R.id.rate_us_later_tv).performClick();
        assertFalse(rateUs.isShowing());
        assertEquals(1, info().getClickLateCount());
        // Still two finished but postponed once, so focus brings no prompt.
        library.onWindowFocusChanged(true);
        assertFalse(rateUs.isShowing());

        // The in-memory copy is changed rather than the database row, because the activity checks
        // its own polyArtInfo field.
        library.polyArtInfo.setTemplateFinishCount(7);
        library.onWindowFocusChanged(true);
        // Seven finished after one postponement brings the prompt back; a second "later" raises
        // the stored postpone count to 2.
        assertTrue(rateUs.isShowing());
        rateUs.getContentView().findViewById(R.id.rate_us_later_tv).performClick();
        assertEquals(2, info().getClickLateCount());
        assertEquals(2, info().getTemplateFinishCount());

        library.polyArtInfo.setTemplateFinishCount(7);
        library.onWindowFocusChanged(true);
        rateUs.getContentView().findViewById(R.id.rate_us_ok_tv).performClick();
        // OK opens the store page for this package through the Play Store app, and after that
        // focus never shows the prompt again.
        Intent store = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + library.getPackageName(), store.getDataString());
        library.onWindowFocusChanged(true);
        assertFalse(rateUs.isShowing());
    }

    @Test
    public void backFromTheLibraryShowsTheExitAdWhenOneFillsElseFinishes() throws Exception {
        TemplateActivity library = launch();
        // Without ad fill there is no exit ad, so back finishes the library at once.
        back(library);
        assertTrue(library.isFinishing());

        MobileAds.setFill(true);
        library = launch();
        back(library);
        assertFalse(library.isFinishing());
        // With fill, back keeps the activity open behind the exit-ad popup, and the "nope" button
        // then finishes it.
        assertTrue(library.popupWindow.isShowing());
        library.popupWindow.getContentView().findViewById(R.id.exit_ad_nope_tv).performClick();
        assertTrue(library.isFinishing());
    }

    @Test
    public void theLibraryPreloadsOguryOnlyInItsTargetCountries() throws Exception {
        PresageInterstitial.setFill(true);
        Locale.setDefault(Locale.US);
        launch();
        // With fill on, a US default locale leaves the interstitial unloaded, while a French one
        // preloads it on the next launch.
        assertFalse(OguryInterstitial.getInstance().isReady());
        Locale.setDefault(Locale.FRANCE);
        launch();
        assertTrue(OguryInterstitial.getInstance().isReady());
    }

    @Test
    public void markSaleTypesLocksByTheRatePatternOnlyTemplatesWithoutSavedWork() {
        UserWorkModel work = new UserWorkModel();
        work.setSvgFileName("t5.svg");
        work.setName("t5");
        work.save();
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).get();
        // The six rows are t0 to t5, all preset to 2. Rate 0 locks positions 0, 1, 2 and 4, rate 1
        // also unlocks position 1, and rate 2 unlocks positions 1 and 2. Position 5 has saved work
        // and stays at 2 each time. Rate 3 touches nothing.
        assertEquals(Arrays.asList(1, 1, 1, 0, 1, 2), marked(library, 0));
        assertEquals(Arrays.asList(1, 0, 1, 0, 1, 2), marked(library, 1));
        assertEquals(Arrays.asList(1, 0, 0, 0, 1, 2), marked(library, 2));
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2), marked(library, 3));
    }

    /** The catalogue's sort before the lock pattern; 32 entries or more take TimSort's merge path. */
    @Test
    public void sortingPutsTheNewestIdFirst() {
        List<PageBean> pages = new ArrayList<>();
        for (int id = 1; id <= 40; id++) {
            pages.add(TestSupport.page(id, "t" + id, false));
        }
        // A fixed seed gives the same shuffled order on every run.
        Collections.shuffle(pages, new Random(7));
        Collections.sort(pages);
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(40 - i, pages.get(i).getPageBeanId());
        }
    }

    @Test
    public void rateUsThresholds() throws Exception {
        TemplateActivity library = launch();
        PolyArtInfo info = library.polyArtInfo;
        // too few finished, postponed too often, shown once already: no prompt
        int[][] lateFinishShownBefore = {{0, 1, 0}, {3, 9, 0}, {0, 2, 1}};
        for (int[] c : lateFinishShownBefore) {
            info.setClickLateCount(c[0]);
            info.setTemplateFinishCount(c[1]);
            info.setShowRateUsWindow(c[2] == 1);
            library.onWindowFocusChanged(true);
            PopupWindow rateUs = ReflectionHelpers.getField(library, "rateUsPopup");
            assertFalse(c[1] + " finished, " + c[0] + " postponed", rateUs != null && rateUs.isShowing());
        }
    }

    @Test
    public void aRewardedVideoFetchGivesUpAfterThreeFailedLoads() {
        int[] failures = {0};
        // The listener is a dynamic proxy that counts onPageChanged calls as failed loads and
        // returns null for every method.
        RewardedVideo.setListener((EditorActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EditorActionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPageChanged")) {
                        failures[0]++;
                    }
                    return null;
                }));
        RewardedVideo.fetch(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // With no fill, one fetch tries three times and then stops; a second fetch starts over and
        // adds three more, for six.
        assertEquals(3, failures[0]);
        RewardedVideo.fetch(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, failures[0]);
    }

    @Test
    public void nativeAdsComeNewestFirstAndTheLastOneIsKeptWhileARefillLoads() {
        MobileAds.setFill(true);
        NativeAdManager manager = NativeAdManager.getInstance();
        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        Set<Object> taken = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // The first four takes must each return a different ad.
            assertTrue(taken.add(manager.takeAd()));
        }
        Object last = manager.takeAd();
        // The last ad is handed back again while the refill loads, and after the looper runs the
        // refill replaces it.
        assertSame(last, manager.takeAd());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(last, manager.takeAd());
    }

    /**
     * Builds six pages t0 to t5 in that order, preset to sale type 2 so untouched pages show as 2.
     * It then runs markSaleTypes with the given rate and returns the resulting types in list
     * order.
     */
    private static List<Integer> marked(TemplateActivity library, int rate) {
        List<PageBean> pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            PageBean page = TestSupport.page(i, "t" + i, false);
            page.setSaleType(2);
            pages.add(page);
        }
        ReflectionHelpers.callInstanceMethod(library, "markSaleTypes",
                ClassParameter.from(List.class, pages), ClassParameter.from(int.class, rate));
        return saleTypes(pages);
    }

    private static TemplateActivity launch() throws Exception {
        // the catalogue fetch already ran in this process, so the library lists only what it has
        PolygonApplication.getInstance().setOnlineTemplatesRequested(true);
        // setup() takes the activity through create, start and resume with an explicit intent for
        // the library.
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)).setup().get();
        // The adapter fills through the looper, so the test waits until it has items.
        TestSupport.idleUntil(() -> adapter(library).getItemCount() > 0);
        RecyclerView grid = library.findViewById(R.id.template_list_view);
        // Without an exact measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition in tap() and badge() would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return library;
    }

    private static AdapterTemplate adapter(TemplateActivity library) {
        return (AdapterTemplate) ((RecyclerView) library.findViewById(R.id.template_list_view)).getAdapter();
    }

    private static void tap(TemplateActivity library, int position) {
        RecyclerView grid = library.findViewById(R.id.template_list_view);
        // The click goes to the template_cv view inside the row, not to the row itself.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.template_cv).performClick();
    }

    private static int badge(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.reward_iv).getVisibility();
    }

    private static void back(TemplateActivity library) {
        // Only a down event is sent; the tests expect the library to react to it with no matching
        // up event.
        library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static PolyArtInfo info() {
        // Reads the single settings row fresh from the database, unlike the activity's own
        // polyArtInfo copy, so assertions here see only what was saved.
        return SQLite.select().from(PolyArtInfo.class).querySingle();
    }

    private static List<String> names(List<PageBean> pages) {
        List<String> names = new ArrayList<>();
        for (PageBean page : pages) {
            names.add(page.getName());
        }
        return names;
    }

    private static List<Integer> saleTypes(List<PageBean> pages) {
        List<Integer> types = new ArrayList<>();
        for (PageBean page : pages) {
            types.add(page.getSaleType());
        }
        return types;
    }
}
