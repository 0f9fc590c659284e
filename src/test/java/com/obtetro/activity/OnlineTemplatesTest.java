/*
 * Exercises the template library screen's online catalogue fetch and template downloads under
 * Robolectric, with TemplateServer started before each test and stopped after it, so its recorded
 * request lines can be counted per test. Each test builds TemplateActivity and uses idleUntil to
 * wait until background work has landed in the DBFlow tables PageBean and PolyArtInfo. Private
 * fields and methods are reached through ReflectionHelpers. Teardown also turns MobileAds fill off
 * and clears RewardedVideo's static state, so an ad state set up by one test does not reach the
 * next.
 */
package com.obtetro.activity;

import static com.obtetro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.MobileAds;
import com.obtetro.PolygonApplication;
import com.obtetro.TestSupport;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PageBean_Table;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.stub.server.TemplateServer;
import com.obtetro.util.AppUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The catalogue fetch and template downloads against the template servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTemplatesTest {

    @Before
    public void startServer() throws Exception {
        TemplateServer.start();
        // Clearing the log right after start makes every request count in a test begin at zero,
        // whatever earlier tests or the start itself recorded.
        TemplateServer.requests().clear();
    }

    @After
    public void stopServer() throws Exception {
        TemplateServer.stop();
        MobileAds.setFill(false);
        // Static fields outlive the activity, so a loaded ad, a fetch-in-progress flag or a
        // listener left by one test would otherwise still be set when the next test builds its
        // screen.
        ReflectionHelpers.setStaticField(RewardedVideo.class, "rewardedVideoAd", null);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "fetching", false);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "listener", null);
    }

    /**
     * Request lines have the form "METHOD path", so the prefix match counts catalogue fetches
     * whatever query string follows. The log is copied into an ArrayList first, so the stream
     * works on a snapshot and is not disturbed by lines added while it counts.
     */
    private static long catalogueRequests() throws Exception {
        return new ArrayList<>(TemplateServer.requests()).stream()
                .filter(r -> r.startsWith("GET /services/polyart/items")).count();
    }

    /**
     * The row with pageBeanId 1004 is written from the catalogue response. Waiting for it means
     * the online entries are stored before the caller looks at the library.
     */
    private static TemplateActivity libraryWithOnlineTemplates() throws Exception {
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idleUntil(() -> SQLite.select().from(PageBean.class).where(PageBean_Table.pageBeanId.eq(1004)).querySingle() != null);
        return library;
    }

    /**
     * The tap handler is invoked by name with a position of 0 for every page. The page object
     * alone decides what happens.
     */
    private static void tap(TemplateActivity library, PageBean page) {
        ReflectionHelpers.callInstanceMethod(library, "onPictureTapped",
                ClassParameter.from(PageBean.class, page), ClassParameter.from(int.class, 0));
    }

    /**
     * After the first fetch the grid holds 9 entries with cottage first. The settings row records
     * today's date and a reward total of 5, and exactly one catalogue request was sent. A second
     * pull on the same day must not add another request.
     */
    @Test
    public void refreshListsNewTemplatesFirstAndAsksOncePerDay() throws Exception {
        TemplateActivity library = libraryWithOnlineTemplates();
        List<PageBean> pages = ReflectionHelpers.getField(library, "pages");
        idleUntil(() -> pages.size() == 9);
        assertEquals("cottage", pages.get(0).getName());
        assertEquals(1, pages.get(1).getSaleType()); // tulip's saleType 2 folded into 1
        RecyclerView grid = library.findViewById(R.id.template_list_view);
        assertEquals(9, grid.getAdapter().getItemCount());
        PolyArtInfo settings = SQLite.select().from(PolyArtInfo.class).querySingle();
        assertEquals(AppUtils.formatDate(System.currentTimeMillis()), settings.getStartTime());
        assertEquals(5, settings.getRewardCountTotal());
        assertEquals(1, catalogueRequests());

        // A pull later the same day, even in a new process, asks nothing and only hides the spinner.
        PolygonApplication.getInstance().setOnlineTemplatesRequested(false);
        SwipeRefreshLayout swipe = library.findViewById(R.id.template_swipe_fresh);
        // Calling the SwipeRefreshLayout's stored listener runs the same code a pull gesture
        // would, without simulating touch events.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waiting on a condition that never holds lets queued work run for the whole wait. Any
        // request the refresh might send has therefore reached the server before the count is
        // checked.
        idleUntil(() -> false);
        assertEquals(1, catalogueRequests());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * The stored settings carry a past start day with 5 rewards already used today, and house is
     * stored with saleType 1. Launching on a later day must move the start day to today and list
     * only the two saved rows.
     */
    @Test
    public void aFetchOnALaterDayBringsBackTodaysRewardsAndListsNoEntryTwice() throws Exception {
        // the last fetch was on cottage's active day, cottage was unlocked and that day's rewards used up
        TestSupport.page(1004, "cottage", false).save();
        PageBean house = TestSupport.page(2, "house", true);
        house.setSaleType(1);
        house.save();
        PolyArtInfo settings = SQLite.select().from(PolyArtInfo.class).querySingle();
        settings.setStartTime("2020-6-30");
        settings.setRewardCountToday(5);
        settings.save();

        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        String today = AppUtils.formatDate(System.currentTimeMillis());
        // The start time changing to today is the visible sign that the fetch has finished, so the
        // wait keys on it rather than on the list.
        idleUntil(() -> today.equals(SQLite.select().from(PolyArtInfo.class).querySingle().getStartTime()));
        List<PageBean> pages = ReflectionHelpers.getField(library, "pages");
        assertEquals(2, pages.size());
        // The stored cottage row must now have saleType 0.
        assertEquals(0, SQLite.select().from(PageBean.class).where(PageBean_Table.name.eq("cottage")).querySingle().getSaleType());

        // With fill on, a rewarded video can load. Tapping house (saleType 1) opens rewardPopup,
        // and its bottom button must then lead to the editor for house. That only happens if the
        // day's used-up count of 5 no longer blocks the reward.
        MobileAds.setFill(true);
        tap(library, pages.get(1));
        ReflectionHelpers.<PopupWindow>getField(library, "rewardPopup").getContentView().findViewById(R.id.template_reward_bottom_rl).performClick();
        idleUntil(() -> shadowOf(library).peekNextStartedActivity() != null);
        assertEquals("house", shadowOf(library).getNextStartedActivity().getStringExtra("template_name"));
    }

    @Test
    public void failedRefreshOnlyHidesTheSpinner() throws Exception {
        // Stopping the server before the activity exists makes its first fetch fail.
        TemplateServer.stop();
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        SwipeRefreshLayout swipe = library.findViewById(R.id.template_swipe_fresh);
        // Waiting first for the spinner to go away, then idling further, checks that nothing turns
        // it back on. The page table keeps its 5 rows and the start time stays null, because no
        // fetch succeeded.
        idleUntil(() -> !swipe.isRefreshing());
        idleUntil(() -> false);
        assertFalse(swipe.isRefreshing());
        assertEquals(5, SQLite.select().from(PageBean.class).queryList().size());
        assertNull(SQLite.select().from(PolyArtInfo.class).querySingle().getStartTime());
    }

    @Test
    public void onlineTemplateDownloadsAndOpensAsPuzzle() throws Exception {
        TemplateActivity library = libraryWithOnlineTemplates();
        PageBean kite = SQLite.select().from(PageBean.class).where(PageBean_Table.pageBeanId.eq(1001)).querySingle();
        // Kite (1001) has saleType 0, so a tap goes straight to download without the reward popup.
        assertEquals(0, kite.getSaleType());
        tap(library, kite);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // the intent it returns, so it has to be captured the moment it is taken.
        idleUntil(() -> (next[0] = shadowOf(library).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("kite.svg", next[0].getStringExtra("svg_file_name"));
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(next[0].getBooleanExtra("file_is_offline", true));
        assertTrue(new File(library.getFilesDir(), "kite.svg").isFile());

        // The editor is built from the intent that was just captured. Once its piece list fills,
        // it must hold one row per polygon in PolygonLayout.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView pieces = editor.findViewById(R.id.polygon_list_view);
        idleUntil(() -> pieces.getAdapter().getItemCount() > 0);
        assertEquals(PolygonLayout.getInstance().getPolygons().size(), pieces.getAdapter().getItemCount());
    }

    @Test
    public void missingTemplateShowsNetworkError() throws Exception {
        TemplateActivity library = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        PageBean missing = new PageBean();
        missing.setName("nothere");
        // The page is never saved, and the server has no file at this path. The request line the
        // server logs holds only the path, without the host.
        missing.setContentUrl("http://media.example/polyart2d/nothere.svg");
        tap(library, missing);
        String error = library.getString(R.string.network_error);
        // Seeing the request logged proves the download was attempted. The further idle lets the
        // failure reach the screen as the network_error snackbar, with no editor started.
        idleUntil(() -> TemplateServer.requests().contains("GET /polyart2d/nothere.svg"));
        idleUntil(() -> false);
        assertEquals(error, TestSupport.snackbarText(library));
        assertNull(shadowOf(library).getNextStartedActivity());
    }
}
