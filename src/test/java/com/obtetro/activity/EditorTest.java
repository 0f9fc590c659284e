/*
 * Drives the picture editor, MainActivity, on offline templates, using synthetic touch events and
 * reflection into private fields. touch builds multi-pointer MotionEvents that share one down
 * time. lift finds a piece in the bottom RecyclerView and picks it up. drop releases the lifted
 * piece on its own spot or just to its right. The tests cover pinch and pan of the picture matrix,
 * snapping and returning pieces, hints, finishing, the share replay and its draw thread, sharing,
 * the Next button, and saving an unfinished work. PolygonLayout's static instance is cleared
 * before each test; afterwards the editor is destroyed and the ad statics are reset.
 */
package com.obtetro.activity;

import static com.obtetro.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.MobileAds;
import com.obtetro.TestSupport;
import com.obtetro.adapter.AdapterPolygon;
import com.obtetro.ads.NormalInterstitial;
import com.obtetro.ads.RestInterstitial;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.dbflow.UserWorkModel_Table;
import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.service.JobSchedulerService;
import com.obtetro.stub.HostMedia;
import com.obtetro.stub.ShadowVideoEncoderCodec;
import com.obtetro.util.AppUtils;
import com.obtetro.util.MatrixUtils;
import com.obtetro.view.PPView;
import com.obtetro.view.PolygonDragView;
import com.obtetro.view.PolygonSurfaceView;
import com.obtetro.view.PolygonView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowVideoEncoderCodec.class)
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The time of the last ACTION_DOWN. Every later event of the same gesture reuses it, because
     * MotionEvent carries its gesture's down time.
     */
    private long downTime;

    @Before
    public void freshLayout() {
        // PolygonLayout keeps the parsed template in a static; clearing it makes the first open()
        // parse the template anew.
        ReflectionHelpers.setStaticField(PolygonLayout.class, "instance", null);
    }

    @After
    public void tearDown() {
        MobileAds.setFill(false);
        // The editor is destroyed before the ad statics are cleared, so no live activity is left
        // holding them.
        close();
        ReflectionHelpers.setStaticField(RewardedVideo.class, "rewardedVideoAd", null);
        ReflectionHelpers.setStaticField(RewardedVideo.class, "fetching", false);
        // an interstitial loaded with fill would show its rest popup over a later test's drags
        for (Class<?> type : new Class<?>[]{NormalInterstitial.class, RestInterstitial.class}) {
            ReflectionHelpers.setStaticField(type, "interstitialAd", null);
            ReflectionHelpers.setStaticField(type, "loading", false);
        }
    }

    @Test
    public void editorShowsTheParsedPictureAndGesturesMoveIt() throws Exception {
        open("pinwheel");
        PolygonLayout layout = PolygonLayout.getInstance();
        // "pinwheel" parses to 500 columns and 8 polygons, and the drawing view holds one path per
        // polygon.
        assertEquals(500, layout.getColumns());
        assertEquals(8, layout.getPolygons().size());
        assertEquals(8, ppView().getPathWrapperArrayList().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view).getVisibility());
        // No piece starts placed, and the orders are all distinct: 8 pieces give 8 values in the
        // set.
        Set<Integer> orders = new HashSet<>();
        for (PolygonItem item : pieces().getItems()) {
            assertFalse(item.isClicked());
            orders.add(item.getOrder());
        }
        assertEquals(8, orders.size());
        assertEquals(8, list().getChildCount());

        Matrix matrix = ppView().getPathMatrix();
        float base = MatrixUtils.getScaleX(matrix);
        // Pinch: the two pointers start 100 px apart (100 and 200) and spread to 200 px apart (50
        // and 250). Doubling the distance doubles the scale, and idling 400 ms lets any settling
        // finish.
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
        touch(MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 250, 150);
        touch(MotionEvent.ACTION_UP, 50, 150);
        idle(400);
        assertEquals(2 * base, MatrixUtils.getScaleX(matrix), 0.01f);
        float x = MatrixUtils.getTranslateX(matrix);
        // Pan: six moves of 10 px to the left carry the finger from 160 to 100, so the translation
        // drops by exactly 60.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        for (int step = 1; step <= 6; step++) {
            touch(MotionEvent.ACTION_MOVE, 160 - 10 * step, 200); // a slow pan: 10 px between events
        }
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(x - 60, MatrixUtils.getTranslateX(matrix), 0.01f);
    }

    @Test
    public void aTouchDuringTheSnapBackPansFromWhereItWentDown() throws Exception {
        open("pinwheel");
        Matrix matrix = ppView().getPathMatrix();
        // The pointers go from 40 px apart to 80 px apart. The new DOWN comes while the picture is
        // still snapping back, and idling afterwards lets that finish. The two moves then total
        // -30 in x and 0 in y, and the translation must follow exactly, measured from where this
        // touch went down.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 50, 200, 130, 200); // the left edge comes into view, so it snaps back
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 130, 200);
        touch(MotionEvent.ACTION_UP, 50, 200);
        touch(MotionEvent.ACTION_DOWN, 200, 250);
        idle(400);
        float x = MatrixUtils.getTranslateX(matrix);
        float y = MatrixUtils.getTranslateY(matrix);
        touch(MotionEvent.ACTION_MOVE, 190, 250);
        touch(MotionEvent.ACTION_MOVE, 170, 250);
        assertEquals(x - 30, MatrixUtils.getTranslateX(matrix), 0.01f);
        assertEquals(y, MatrixUtils.getTranslateY(matrix), 0.01f);
    }

    @Test
    public void pieceSnapsOnItsOwnSpotAndGoesBackFromElsewhere() throws Exception {
        // PolyArtInfo holds one settings row; turning the click sound on lets the test check that
        // the tap sound plays only on a match.
        PolyArtInfo info = SQLite.select().from(PolyArtInfo.class).querySingle();
        info.setOpenClickSound(true);
        info.save();
        open("pinwheel");
        HostMedia.tapLoaded(activity);
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        Handler timers = ReflectionHelpers.getField(activity, "messageHandler");

        // A piece dropped beside its spot queues no rest message (111). After 700 ms it is back in
        // the list, which still holds 8 pieces, and no tap sound has played.
        int missed = drop(null, false);
        assertFalse(timers.hasMessages(111));
        idle(700);
        assertEquals(8, pieces().getItemCount());
        assertTrue(listOrders().contains(missed));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.tap));

        // A matched piece queues message 111 and stays queued past 700 ms. It leaves the list (7
        // remain), its path is marked clicked, and the tap sound plays.
        int placed = drop(null, true);
        assertTrue(timers.hasMessages(111));
        idle(700);
        assertTrue(timers.hasMessages(111)); // the rest popup waits the restInterstitialTime setting
        assertEquals(7, pieces().getItemCount());
        assertFalse(listOrders().contains(placed));
        assertTrue(ppView().getPathWrapperHashMap().get(placed).isClicked());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.tap));
    }

    @Test
    public void afterTheBottomRightPieceASwipeMovesThePictureAndTheNextSpotIsInView() throws Exception {
        open("pinwheel");
        // The piece with the largest farDown score, the one nearest the bottom-right corner of the
        // picture.
        PolygonItem corner = Collections.max(pieces().getItems(), Comparator.comparingDouble(EditorTest::farDown));
        drop(corner, true);
        idle(700);
        assertTrue(corner.isClicked());
        Matrix matrix = ppView().getPathMatrix();
        float x = MatrixUtils.getTranslateX(matrix);
        float y = MatrixUtils.getTranslateY(matrix);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 160);
        touch(MotionEvent.ACTION_UP, 160, 160);
        idle(400);
        // After the corner piece is placed, a diagonal swipe must move the picture in x or y.
        assertTrue(x != MatrixUtils.getTranslateX(matrix) || y != MatrixUtils.getTranslateY(matrix));
        PolygonItem next = pieces().getItems().stream().filter(item -> !item.isClicked()).findFirst().get();
        RectF bounds = new RectF();
        next.getPath().computeBounds(bounds, true);
        // The arguments are evaluated left to right, so the message holds the bounds before
        // intersect shrinks them. The next unplaced piece's path must overlap the view's own
        // rectangle.
        assertTrue(bounds.toString(), bounds.intersect(0, 0, ppView().getWidth(), ppView().getHeight()));
        drop(next, true);
        idle(700);
        assertTrue(next.isClicked());
    }

    @Test
    public void onlyAHeldTouchLiftsAtOnceAndEachLiftedPieceIsBroughtIntoView() throws Exception {
        open("pinwheel");
        View piece = list().getChildAt(0).findViewById(R.id.polygon_view);
        int[] at = new int[2];
        piece.getLocationOnScreen(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        // Holding still for 200 ms before a 2 px move lifts the piece, so dragView is set.
        idle(200);
        touch(MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 12); // held still: the piece lifts
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "dragHelper"), "dragView"));
        // Releasing far below the picture, at y 2000, matches no spot, and the piece goes back.
        touch(MotionEvent.ACTION_UP, at[0] + 10, 2000);
        idle(700);
        touch(MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        // A quick 6 px sideways move with no hold leaves dragView null.
        touch(MotionEvent.ACTION_MOVE, at[0] + 16, at[1] + 10);
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "dragHelper"), "dragView"));

        // The top-left piece is dropped beside its spot first. Lifting the bottom-right piece must
        // then move the picture's translation to bring that piece's spot into view.
        drop(Collections.min(pieces().getItems(), Comparator.comparingDouble(EditorTest::farDown)), false);
        idle(700);
        Matrix matrix = ppView().getPathMatrix();
        float x = MatrixUtils.getTranslateX(matrix);
        lift(Collections.max(pieces().getItems(), Comparator.comparingDouble(EditorTest::farDown)));
        assertTrue(x != MatrixUtils.getTranslateX(matrix));
    }

    /** How far right and down a piece lies in the picture. */
    private static float farDown(PolygonItem item) {
        RectF bounds = new RectF();
        item.getFillPath().computeBounds(bounds, true);
        // Scores a piece by the centre of its fill path: a centre at (300, 400) scores 700 and
        // ranks further down-right than one at (500, 100), which scores 600.
        return bounds.centerX() + bounds.centerY();
    }

    @Test
    public void hintToolAfterRewardedVideoHighlightsNeighbours() throws Exception {
        open("house");
        // The hint tool needs a rewarded video. With fill on, tapping the popup's bottom area
        // closes the popup.
        activity.findViewById(R.id.hint_tool_iv).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "hintToolPopup");
        MobileAds.setFill(true);
        popup.getContentView().findViewById(R.id.hint_tool_bottom_rl).performClick();
        idle(100);
        assertFalse(popup.isShowing());

        // Neighbours are the polygons that share at least one vertex with the dragged one, the
        // dragged one included. PointF compares by x and y, so disjoint works on the vertex sets.
        PolygonItem dragged = lift(null).getPathWrapper();
        Set<Integer> neighbours = new HashSet<>();
        for (PolygonItem item : PolygonLayout.getInstance().getPolygons()) {
            if (!Collections.disjoint(vertices(item), vertices(dragged))) {
                neighbours.add(item.getOrder());
            }
        }
        assertTrue(neighbours.contains(dragged.getOrder()) && neighbours.size() < 10);
        ArrayList<Integer> lit = ReflectionHelpers.getField(ppView(), "dragPolygonIds");
        // The view must light exactly those orders, and matching sizes shows the list has no
        // duplicates.
        assertEquals(neighbours, new HashSet<>(lit));
        assertEquals(neighbours.size(), lit.size());
    }

    @Test
    public void lastPieceFinishesTheWork() throws Exception {
        open("pinwheel");
        List<Integer> placed = new ArrayList<>();
        // All 8 pieces are placed. The 3000 ms idle lets the finish play out, after which the
        // picture is back at the layout's base scale.
        for (int i = 0; i < 8; i++) {
            placed.add(drag(true));
        }
        idle(3000);
        assertEquals(PolygonLayout.getInstance().getScale(), MatrixUtils.getScaleX(ppView().getPathMatrix()), 0.01f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.konfetti_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_total_rl).getVisibility());
        List<Path> replay = new ArrayList<>();
        // drawRange(canvas, 0, 8) is called on the replay view with a canvas that only records. It
        // must draw the very Path objects of the placed pieces, in the order they were placed.
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.polygon_share_view), "drawRange",
                ClassParameter.from(Canvas.class, TestSupport.recorder(replay)), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 8));
        for (int i = 0; i < 8; i++) {
            assertSame(ppView().getPathWrapperHashMap().get(placed.get(i)).getPath(), replay.get(i));
        }
        // The finish count rises to 1. The saved work is finished, has 8 comma-separated click
        // entries, and its thumbnail file is not empty.
        assertEquals(1, SQLite.select().from(PolyArtInfo.class).querySingle().getTemplateFinishCount());
        UserWorkModel work = SQLite.select().from(UserWorkModel.class).querySingle();
        assertEquals("pinwheel", work.getName());
        assertTrue(work.isFinish());
        assertEquals(8, work.getClickJson().split(",").length);
        assertTrue(new File(app.getFilesDir(), work.getFileUri()).length() > 0);
    }

    @Test
    public void theReplayDrawsAtFullScaleAgainAndItsThreadEndsWithTheSurface() throws Exception {
        // A saved finished work makes the editor open on the share view with its replay.
        TestSupport.saveFinishedWork("pinwheel", 8);
        open("pinwheel");
        PolygonSurfaceView replay = activity.findViewById(R.id.polygon_share_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(replay).getFakeSurfaceHolder();
        int width = AppUtils.getScreenWidth(activity);
        // The surface first reports half the screen width, then the full width. The scale must end
        // at 1, so the second size replaces the first.
        replay.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width / 2, width / 2); // split screen
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, width);
        assertEquals(1f, (float) ReflectionHelpers.getField(replay, "scale"), 0);
        // Finds the replay's draw thread among all live threads by the class-name suffix
        // $DrawThread.
        Thread draw = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getName().endsWith("$DrawThread")).findFirst().get();
        long end = System.currentTimeMillis() + 5000;
        // Busy loops bounded by a shared 5 s deadline. The first waits out any sleep already under
        // way, so the second catches the thread as it enters a new one.
        while (draw.getState() == Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
        }
        while (draw.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) { // then asleep mid-frame, the canvas locked
        }
        // The thread must already be dead when surfaceDestroyed returns, since isAlive is checked
        // immediately.
        replay.surfaceDestroyed(holder);
        assertFalse(draw.isAlive());
    }

    @Test
    public void shareGoesToInstagramOrAnyApp() throws Exception {
        // Storage permissions are granted because the shared video is written under a "Poly Art"
        // folder, as the URI below shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.saveFinishedWork("pinwheel", 8);
        open("pinwheel");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the share view has already copied the tag. Clearing the clipboard and tapping
        // the tag copies it again.
        assertEquals("#Polyart", clipboard.getText().toString());
        clipboard.setText("");
        activity.findViewById(R.id.polyart_tag_tv).performClick();
        assertEquals("#Polyart", clipboard.getText().toString());

        // With no app able to take the video, the no_target_app snackbar shows. waitFor polls in
        // real time for up to 60 seconds.
        activity.onComplete(activity.findViewById(R.id.share_ins_rv));
        waitFor(() -> app.getString(R.string.no_target_app).equals(TestSupport.snackbarText(activity)), 60);

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.Handler");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        activity.onComplete(activity.findViewById(R.id.share_ins_rv));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(instagram, sent.getComponent());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Poly%20Art/pinwheel.mp4"));

        activity.onComplete(activity.findViewById(R.id.share_more_rv));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void nextTemplateFromTheShareView() throws Exception {
        // Four offline templates with ids 1 to 4; only "gem" has sale type 1.
        template(1, "gem", 1);
        template(2, "mountain", 0);
        template(3, "boat", 0);
        template(4, "house", 0);

        // Traced here: Next goes from "house" (id 4) to "boat" (id 3), from "mountain" (id 2) to
        // "gem" (id 1), and from "gem", with no lower id, back to TemplateActivity.
        TestSupport.saveFinishedWork("house", 10);
        open("house");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_total_rl).getVisibility());
        activity.findViewById(R.id.share_next_ll).performClick();
        // Waits until boat's 6 pieces fill the list; the share view is then hidden.
        TestSupport.idleUntil(() -> pieces().getItemCount() == 6);
        assertEquals("boat", ReflectionHelpers.getField(activity, "templateName"));
        assertEquals(6, PolygonLayout.getInstance().getPolygons().size());
        assertEquals(View.GONE, activity.findViewById(R.id.share_total_rl).getVisibility());
        drag(true); // a piece placed after Next is saved unfinished on leaving, with the reminder
        activity.findViewById(R.id.edit_back_rl).performClick();
        // Boat is saved unfinished and reminder job 3 is pending. Reopening boat shows 5 pieces,
        // one fewer than its 6.
        assertFalse(SQLite.select().from(UserWorkModel.class).where(UserWorkModel_Table.name.eq("boat")).querySingle().isFinish());
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3));
        open("boat");
        assertEquals(5, pieces().getItemCount());

        TestSupport.saveFinishedWork("mountain", 6);
        open("mountain");
        activity.findViewById(R.id.share_next_ll).performClick();
        // "gem" has sale type 1, so Next opens the reward popup and keeps gem as the pending
        // template instead of opening it.
        assertTrue(((PopupWindow) ReflectionHelpers.getField(activity, "rewardPopup")).isShowing());
        assertEquals("gem", ((PageBean) ReflectionHelpers.getField(activity, "pendingSaleTemplate")).getName());

        TestSupport.saveFinishedWork("gem", 8);
        open("gem");
        activity.findViewById(R.id.share_next_ll).performClick();
        assertEquals(TemplateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingUnfinishedSavesProgressAndSchedulesReminder() throws Exception {
        open("pinwheel");
        drag(true);
        drag(true);
        // A copy of the placed ids, taken before the editor is left.
        ArrayList<Integer> placed = new ArrayList<>(ppView().getClickSquareList());
        activity.findViewById(R.id.edit_back_rl).performClick();

        // The back button returns to TemplateActivity with start_with_edit set.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("start_with_edit", false));
        UserWorkModel work = SQLite.select().from(UserWorkModel.class).querySingle();
        assertFalse(work.isFinish());
        // The click JSON is the list's toString without spaces: [3, 5] is saved as "[3,5]".
        assertEquals(placed.toString().replace(" ", ""), work.getClickJson());
        // Job 3 runs JobSchedulerService no sooner than 4 hours and no later than 24 hours.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(4 * 3600 * 1000L, job.getMinLatencyMillis());
        assertEquals(24 * 3600 * 1000L, job.getMaxExecutionDelayMillis());

        // Reopening restores the work: 6 pieces stay in the list, and a polygon is clicked exactly
        // when its index was saved.
        open("pinwheel");
        assertEquals(6, pieces().getItemCount());
        for (PolygonItem item : PolygonLayout.getInstance().getPolygons()) {
            assertEquals(placed.contains(item.getIndex()), item.isClicked());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.share_total_rl).getVisibility());
    }

    private void open(String name) throws Exception {
        close();
        controller = TestSupport.openEditor(name);
        activity = controller.get();
    }

    /** The previous editor goes away as on a device, where onDestroy follows finish or leaving it. */
    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Lifts the given piece, or the first wholly in the list, with a vertical move, as a finger does. */
    private PolygonDragView lift(PolygonItem item) {
        // Scrolls the target into the list and idles so the scroll is laid out before the children
        // are searched.
        if (item != null) {
            list().scrollToPosition(pieces().getItems().indexOf(item));
            idle(100);
        }
        View piece = null;
        // Takes the first child whose left edge is on screen and whose piece is visible and, when
        // a piece was given, holds that piece.
        for (int i = 0; piece == null; i++) {
            PolygonView child = list().getChildAt(i).findViewById(R.id.polygon_view);
            if (list().getChildAt(i).getLeft() >= 0 && child.getVisibility() == View.VISIBLE
                    && (item == null || child.getPathWrapper() == item)) {
                piece = child;
            }
        }
        int[] at = new int[2];
        piece.getLocationOnScreen(at);
        float x = at[0] + piece.getWidth() / 2f;
        float y = at[1] + piece.getHeight() / 2f;
        // Presses the piece's centre and at once moves 15 px up, a vertical move that lifts
        // without a hold. Idling 400 ms lets the lift settle before dragView is read.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - 15);
        idle(400);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "dragHelper"), "dragView");
    }

    private int drag(boolean onSpot) {
        int order = drop(null, onSpot);
        idle(700);
        return order;
    }

    /** Drags the piece (the first if null) and lets it go with its centre on its own spot or beside it; returns its order. */
    private int drop(PolygonItem item, boolean onSpot) {
        PolygonDragView dragged = lift(item);
        int order = dragged.getPathWrapper().getOrder();
        RectF spot = new RectF();
        // The spot's bounds come from the drawing view's path for the same order.
        ppView().getPathWrapperHashMap().get(order).getPath().computeBounds(spot, true);
        // On the spot the target x is the spot's centre; otherwise it is one piece width past the
        // spot's right edge, off the spot.
        float x = onSpot ? spot.centerX() : spot.right + dragged.getRectWidth();
        // The finger sits below the spot's centre by half the piece's height plus 50 dp, the
        // offset at which the dragged piece's centre lands on the spot.
        float y = spot.centerY() + dragged.getRectHeight() / 2 + AppUtils.dpToPx(50);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return order;
    }

    private void touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer, and each pointer's id is its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN starts a new gesture time; every later event, pointer ones included,
        // reuses it.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Apart from the pointers, the event has no meta or button state, precision 1, device 0,
        // and no edge flags, source or flags.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void template(int id, String name, int saleType) {
        // An offline template row with the given sale type.
        PageBean page = TestSupport.page(id, name, true);
        page.setSaleType(saleType);
        page.save();
    }

    private static Set<PointF> vertices(PolygonItem item) {
        Set<PointF> points = new HashSet<>();
        // getPoints is a flat array of x,y pairs; each pair becomes one PointF in the set.
        for (int i = 0; i < item.getPoints().length; i += 2) {
            points.add(new PointF(item.getPoints()[i], item.getPoints()[i + 1]));
        }
        return points;
    }

    private PPView ppView() {
        return activity.findViewById(R.id.polygon_surface_view);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.polygon_list_view);
    }

    private AdapterPolygon pieces() {
        return (AdapterPolygon) list().getAdapter();
    }

    /**
     * The orders of the pieces still in the list, that is, not yet placed.
     */
    private Set<Integer> listOrders() {
        Set<Integer> orders = new HashSet<>();
        for (PolygonItem item : pieces().getItems()) {
            orders.add(item.getOrder());
        }
        return orders;
    }

    private static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
        // The deadline is wall-clock time. Each round sleeps 20 ms and advances the looper by 20
        // ms, and the test fails once the deadline passes without the condition holding.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }
}
