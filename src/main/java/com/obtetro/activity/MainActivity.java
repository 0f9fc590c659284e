/*
 * Runs the polygon puzzle editor, where the player drags pieces from a horizontal strip onto
 * matching outlines on a canvas, and then switches to a share screen once every piece is placed.
 * The SVG is parsed on a pool thread, and message 101 brings control back to showEditView on the
 * main thread. Drops go from DragHelper's listener to animateDrag, then to DragEndListener, which
 * records the placement. Completion runs startCompletionAnimation, then message 110 for confetti,
 * then 109 for the share screen, where ripples lead through a permission check to the save dialog
 * or saveOrShare. MessageHandler also times banner refreshes and the rest popup. A single
 * RewardedVideo listener serves both the sale popup and the hint popup, and rewardMode chooses
 * between them.
 */
package com.obtetro.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.obtetro.PolygonApplication;
import com.obtetro.ads.BannerAd;
import com.obtetro.ads.NativeAdManager;
import com.obtetro.ads.NormalInterstitial;
import com.obtetro.ads.RestInterstitial;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.adapter.AdapterPolygon;
import com.obtetro.component.ThreadPoolManager;
import com.obtetro.dbflow.DBFlowUtils;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.drag.DragHelper;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.listener.AnimationListener;
import com.obtetro.listener.EditorActionListener;
import com.obtetro.listener.PageSelectListener;
import com.obtetro.listener.VisibilityListener;
import com.obtetro.listener.ViewGestureListener;
import com.obtetro.svg.PolygonSvgLoader;
import com.obtetro.service.JobSchedulerService;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.AppUtils;
import com.obtetro.util.FileChecker;
import com.obtetro.util.InterstitialAdHelper;
import com.obtetro.util.LogUtils;
import com.obtetro.util.ShareHelper;
import com.obtetro.util.ShareTarget;
import com.obtetro.util.ShareUtil;
import com.obtetro.util.SnackbarHelper;
import com.obtetro.util.StorageHelper;
import com.obtetro.util.TouchUtils;
import com.obtetro.util.MediaScanHelper;
import com.obtetro.view.PPTextView;
import com.obtetro.view.PPView;
import com.obtetro.view.PolygonDragView;
import com.obtetro.view.PolygonSurfaceView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.jetbrains.annotations.NotNull;

/**
 * onClick's id switch handles every popup, share and toolbar control, onComplete handles the three
 * share ripples, and the VisibilityListener methods let BannerAd report when the banner shows or
 * hides.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener, VisibilityListener {
    private PPView polygonView;
    private PPTextView polygonTextView;
    private RecyclerView polygonList;
    private String svgFileName, thumbnailName;
    private boolean fileIsOffline;
    /**
     * It is created while the activity is constructed, so it binds to the main looper. Every timed
     * step is posted here: 101 shows the editor, 102 saves or shares, 106 and 107 reset, 108
     * refreshes the banner, 109 shows the share screen, 110 starts confetti and 111 shows the rest
     * popup. release() in onDestroy drops them all.
     */
    private MessageHandler messageHandler = new MessageHandler(new WeakReference<>(this));
    private AdapterPolygon polygonAdapter;
    private PolygonSurfaceView sharePolygonView;
    private RelativeLayout mainLayout, saveCloseLayout, editBackLayout, rewardCard, rewardPopupRoot, rewardBottomLayout, rewardCloseLayout;
    private LinearLayout hintToolLayout;
    private ImageView shareAlbumView, saveIconView, rewardImage, hintToolView;
    private TextView saveTextView, polyartTagView;
    private RippleView saveAlbumRipple, shareInsRipple, shareMoreRipple, selectedRipple;
    private View saveDialogView, shareRootView, surfaceHolder, polygonListLine;
    //music
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIdMap;
    private boolean soundsLoaded;
    private int soundLoadCount;
    //util
    private ShareHelper shareHelper;
    private ShareTarget instagramTarget;
    private MediaScanHelper mediaScanHelper;
    private BottomSheetDialog saveDialog;
    /**
     * These are parallel lists. prepareShareImage and prepareShareVideo each add one path and one
     * MIME type, so index i of one matches index i of the other. Both lists are handed to
     * MediaScanHelper when it is first created.
     */
    private ArrayList<String> sharePaths = new ArrayList<>(), shareMimeTypes = new ArrayList<>();
    /**
     * It names the JPEG and MP4 files in the Poly Art folder and is the key passed to
     * DBFlowUtils.findNextTemplate. initViews overwrites this initial value with the intent extra
     * whenever getIntent() is non-null.
     */
    private String templateName = "pixeArt";
    /**
     * shareFinished turns true when the share screen's surface fade-out ends and the work is
     * saved. dragged turns true on the first matched drop. dragging is true from pick-up until
     * drop. navigateBack saves and schedules a job only when dragged is true and shareFinished is
     * false.
     */
    private boolean shareFinished, dragged, dragging;
    //drag
    private DragHelper dragHelper;
    private RectF touchRect, targetBounds;
    private Path targetPath;
    /**
     * This list is reused on every pick-up and holds the polygon orders that share a vertex with
     * the dragged piece. It is filled only while hintEnabled is true.
     */
    private ArrayList<Integer> dragPolygonIds;
    private PopupWindow rewardPopup, hintToolPopup;
    /**
     * It picks the popup a rewarded video belongs to: true means the template sale popup and false
     * means the hint popup. onClick sets it before calling handleRewardClick, and the
     * RewardedVideo listener reads it.
     */
    private boolean rewardMode;
    /**
     * Holds the next template when its sale type is 1, while the sale popup is open. When the
     * reward is granted, its sale type is set to 0, it is saved and it is loaded.
     */
    private PageBean pendingSaleTemplate;
    /**
     * Thumbnail size for the sale popup, computed once as 200 dp. A width of 0 means it has not
     * been computed yet.
     */
    private int thumbWidth, thumbHeight;
    private KonfettiView konfettiView;
    //theme
    private int shareAlbumIcon, shareMoreIcon, shareInsIcon, dialogBgColor, cardBgColor, restIcon, buttonBgDrawable, restBgDrawable, listBgColor;
    /**
     * Read from the "start_width_user" extra. When it is true, navigateBack returns to
     * ArtWorkActivity; otherwise it returns to TemplateActivity.
     */
    private boolean startFromUser;
    /**
     * The first matched drop sets it, and nothing here clears it, so the rest timer starts only
     * once per activity instance.
     */
    private boolean restTimerStarted;
    private ValueAnimator dragAnimator;
    private PositionEvaluator positionEvaluator;
    private DragEndListener dragEndListener;
    //rest
    private boolean restPending;
    private PopupWindow restPopup;
    private RelativeLayout restRootLayout;
    //video
    private boolean videoShared;
    private TextView rewardClickText;
    private ProgressBar rewardProgress;
    //hint
    private boolean hintEnabled;
    private ProgressBar hintToolProgress;
    //reward
    private boolean startWithReward;
    //svg download
    private ProgressBar templateLoadProgress;
    //interstitial
    private int restInterstitialSeconds;

    @Override
    void setContentLayout() {
        // The layout must be inflated before initKonfetti can find the confetti view and hide it.
        setContentView(R.layout.activity_main);
        initKonfetti();
    }

    @Override
    void initViews() {
        //check if can show interstitial ad
        if (!NormalInterstitial.isReady(this)) {
            NormalInterstitial.load(this);
        }
        if (!RestInterstitial.isReady(this)) {
            RestInterstitial.load(this);
        }
        // Falls back to the single stored PolyArtInfo row. The next line reads it with no null
        // check, so a stored row must exist by this point.
        if (polyArtInfo == null) {
            polyArtInfo = SQLite.select().from(PolyArtInfo.class).querySingle();
        }
        restInterstitialSeconds = polyArtInfo.getRestInterstitialTime();
        // The theme fields must be set before the list background, the popups and the share views
        // read them.
        applyTheme();
        adHolderLayout = findViewById(R.id.adView_holder_rl);
        mainLayout = findViewById(R.id.main_rl);
        mainLayout.setBackgroundColor(windowBgColor);
        editBackLayout = findViewById(R.id.edit_back_rl);
        editBackLayout.setOnClickListener(this);
        initSound();
        // Each extra overwrites its field. A missing string extra gives null, and a missing
        // boolean gives false.
        if (getIntent() != null) {
            svgFileName = getIntent().getStringExtra("svg_file_name");
            fileIsOffline = getIntent().getBooleanExtra("file_is_offline", false);
            templateName = getIntent().getStringExtra("template_name");
            thumbnailName = getIntent().getStringExtra("thumbnail_name");
            startFromUser = getIntent().getBooleanExtra("start_width_user", false);
            startWithReward = getIntent().getBooleanExtra("start_with_reward", false);
        }
        polygonListLine = findViewById(R.id.polygon_list_line_view);
        polygonList = findViewById(R.id.polygon_list_view);
        polygonList.setBackgroundColor(listBgColor);
        polygonAdapter = new AdapterPolygon();
        // A list item's listener starts a drag through DragHelper, passing the canvas's current
        // path matrix.
        polygonAdapter.setListener(holder -> startPieceDrag(holder));
        polygonList.setAdapter(polygonAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        polygonList.setLayoutManager(manager);
        // DragHelper owns the floating piece. Its listener receives the drop in onViewScroll and
        // the pick-up in onViewSelected.
        dragHelper = new DragHelper(polygonList, polygonAdapter, manager);
        dragHelper.setListener(new ViewGestureListener() {
            @Override
            public void onViewScroll(int position, float x, float y, View view) {
                // The drop ends the drag, so a rest popup that was deferred during it can now be
                // posted.
                dragging = false;
                if (restPending) {
                    restPending = false;
                    messageHandler.sendEmptyMessage(111);
                }
                if (targetBounds == null) {
                    targetBounds = new RectF();
                }
                if (touchRect == null) {
                    touchRect = new RectF();
                }
                // Clears the hint highlighting left over from the pick-up before the drop is
                // judged.
                polygonView.setDragPolygonIdList(null);
                // Finds the canvas path with the same order as the dropped piece and measures its
                // bounds. The drop rectangle is the piece's size placed at the drop point. For
                // example, x 100, y 200, width 80 and height 60 give (100, 200, 180, 260).
                targetPath = polygonView.getPathWrapperHashMap().get(((PolygonDragView) view).getPathWrapper().getOrder()).getPath();
                targetPath.computeBounds(targetBounds, true);
                touchRect.set(x, y, x + ((PolygonDragView) view).getRectWidth(), y + ((PolygonDragView) view).getRectHeight());
                // On a match the piece slides into place. On a miss it goes to DragHelper's
                // drop-back animation.
                if (TouchUtils.isTouchInRect(touchRect, targetBounds)) {
                    dragged = true;
                    animateDrag(touchRect, targetBounds, (PolygonDragView) view);
                    // The rest break is timed from the first successful match, not from when the
                    // screen opened.
                    if (!restTimerStarted) {
                        restTimerStarted = true;
                        messageHandler.sendEmptyMessageDelayed(111, restInterstitialSeconds * 1000);
                    }
                    AnalyticsLogger.logEvent(MainActivity.this, "usage_match");
                } else {
                    dragHelper.animateDropBack(position, x, y, view);
                }
            }

            @Override
            public void onViewSelected(View view) {
                // Marks a drag in progress, so showRestPopup defers instead of covering the screen
                // while the player is dragging.
                dragging = true;
                PolygonDragView dragView = (PolygonDragView) view;
                // With the hint unlocked, this collects, without duplicates, every polygon order
                // that uses any of the piece's vertices, and highlights them on the canvas. The
                // lookup relies on PointF equality, so a vertex must equal a layout key exactly.
                if (hintEnabled) {
                    float[] points = dragView.getPathWrapper().getPoints();
                    if (dragPolygonIds == null) {
                        dragPolygonIds = new ArrayList<>();
                    }
                    dragPolygonIds.clear();
                    // Maps each vertex to the orders of every polygon that uses it.
                    HashMap<PointF, ArrayList<Integer>> map = PolygonLayout.getInstance().getPointToOrders();
                    // The points are a flat x,y array, so the point count is half its length. For
                    // example, 6 floats give 3 vertices: (points[0], points[1]), (points[2],
                    // points[3]) and (points[4], points[5]).
                    for (int i = 0; i < points.length / 2; i++) {
                        PointF point = new PointF(points[2 * i], points[2 * i + 1]);
                        if (map.get(point) != null) {
                            for (int j = 0; j < map.get(point).size(); j++) {
                                if (!dragPolygonIds.contains(map.get(point).get(j))) {
                                    dragPolygonIds.add(map.get(point).get(j));
                                }
                            }
                        }
                    }
                    polygonView.setDragPolygonIdList(dragPolygonIds);
                }
                // The canvas focuses on the target polygon whether or not the hint is on.
                polygonView.focusPolygon(dragView.getPathWrapper().getOrder());
            }
        });
        //below is what polygon want to show
        ThreadPoolManager.getInstance().getExecutor().execute(() -> loadSvgFile());
        // The entry interstitial is skipped when the screen was opened after a rewarded video.
        if (!startWithReward) {
            InterstitialAdHelper.showInterstitialInOut(this);
        }
        initAds();
        initRewardedVideoListener();
        hintToolView = findViewById(R.id.hint_tool_iv);
        hintToolView.setOnClickListener(this);
    }

    private void startPieceDrag(AdapterPolygon.PolygonHolder holder) {
        dragHelper.startDrag(holder, polygonView.getPathMatrix());
    }

    /**
     * Registers one listener for all rewarded videos, and only onEditStart and onEditEnd do any
     * work. onEditStart shows the video only while the popup picked by rewardMode is open with its
     * spinner visible, which means the player asked for a video and is still waiting.
     */
    private void initRewardedVideoListener() {
        EditorActionListener listener = new EditorActionListener() {
            @Override
            public void onUndo() {
            }

            @Override
            public void onRedo() {
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onSave() {
            }

            @Override
            public void onExit() {
            }

            @Override
            public void onEditStart() {
                if (rewardMode) {
                    //reward
                    if (rewardPopup != null && rewardPopup.isShowing() && rewardProgress != null && rewardProgress.getVisibility() == View.VISIBLE) {
                        RewardedVideo.show();
                    }
                } else {
                    //hint
                    if (isHintLoading()) {
                        RewardedVideo.show();
                    }
                }
            }

            @Override
            public void onEditEnd() {
                // rewardMode decides what the reward unlocks. For the sale popup, the pending
                // template is saved with sale type 0 and loaded. For the hint popup, the hint
                // turns on and its icon changes.
                if (rewardMode) {
                    //reward
                    dismissRewardPopup();
                    if (pendingSaleTemplate != null) {
                        pendingSaleTemplate.setSaleType(0);
                        pendingSaleTemplate.save();
                        loadTemplate(pendingSaleTemplate);
                    }
                } else {
                    //hint
                    dismissHintToolWindow();
                    hintEnabled = true;
                    hintToolView.setImageResource(R.drawable.img_1026_7);
                }
            }

            @Override
            public void onPageChanged(int newIndex) {

            }
        };
        RewardedVideo.setListener(listener);
    }

    /**
     * True while the hint popup is open with its spinner showing, which means a hint video was
     * requested and has not been shown yet.
     */
    private boolean isHintLoading() {
        return hintToolPopup != null && hintToolPopup.isShowing() && hintToolProgress != null && hintToolProgress.getVisibility() == View.VISIBLE;
    }

    private void initKonfetti() {
        konfettiView = findViewById(R.id.konfetti_view);
        konfettiView.setVisibility(View.GONE);
    }

    public void startCompletionAnimation() {
        // Fades out the piece strip and its divider over 200 ms, then posts 110 after 550 ms.
        // launchConfetti in turn posts 109 after 1500 ms, so the share screen starts about 2050 ms
        // after this call.
        fadeOutView(polygonList, 200);
        fadeOutView(polygonListLine, 200);
        messageHandler.sendEmptyMessageDelayed(110, 550);
    }

    public void launchConfetti() {
        Resources resources = getResources();
        final int yellowColor = resources.getColor(R.color.particle_1);
        final int blueColor = resources.getColor(R.color.particle_2);
        final int pinkColor = resources.getColor(R.color.particle_3);
        final int redColor = resources.getColor(R.color.particle_4);
        konfettiView.setVisibility(View.VISIBLE);
        ParticleSystem particleSystem = konfettiView.build();
        // Particles come from a band across the middle half of the screen width. Vertically the
        // band runs from a quarter to a half of the height left after the banner holder and the
        // strip. For example, width 1080 gives x 270 to 810, and 1920 minus 150 minus 250 leaves
        // 1520, giving y 380 to 760.
        particleSystem
                .addColors(new int[]{yellowColor, blueColor, pinkColor, redColor})
                .setDirection(0.0d, 359.0d)
                .setSpeed(2f, 8f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(AppUtils.getScreenWidth(this) / 4f, AppUtils.getScreenWidth(this) / 4f * 3f, (float) (AppUtils.getScreenHeight(this) - adHolderLayout.getHeight() - polygonList.getHeight()) / 4, (float) (AppUtils.getScreenHeight(this) - adHolderLayout.getHeight() - polygonList.getHeight()) / 2)
                .streamFor(200, 5000L);
        // The share screen follows after 1500 ms, the same as the particle lifetime, while the
        // stream keeps emitting 200 particles a second for 5000 ms.
        messageHandler.sendEmptyMessageDelayed(109, 1500);
        particleSystem.burst(50);
        AnalyticsLogger.logEvent(this, "usage_complete");
        // The persisted finish count goes up by one for each completed picture.
        if (polyArtInfo != null) {
            polyArtInfo.setTemplateFinishCount(polyArtInfo.getTemplateFinishCount() + 1);
            polyArtInfo.save();
        }
    }

    /**
     * Slides the floating piece from the drop rectangle's top-left corner to the target's top-left
     * corner over 100 ms. The animator, evaluator and end listener are each created once and
     * reused. The listener is attached only when the animator is created, and each call just
     * retargets the view and the bounds.
     */
    private void animateDrag(RectF start, RectF end, PolygonDragView view) {
        if (dragEndListener == null) {
            dragEndListener = new DragEndListener();
        }
        dragEndListener.setDragView(view);
        if (positionEvaluator == null) {
            positionEvaluator = new PositionEvaluator(start.left, start.top, end.left, end.top);
        } else {
            positionEvaluator.setBounds(start.left, start.top, end.left, end.top);
        }
        if (dragAnimator == null) {
            dragAnimator = new ValueAnimator();
            dragAnimator.addListener(dragEndListener);
        }
        // Both object values are the view itself. The evaluator does not interpolate them; it
        // moves the window as a side effect and returns the view.
        dragAnimator.setObjectValues(view, view);
        dragAnimator.setEvaluator(positionEvaluator);
        dragAnimator.setDuration(100);
        dragAnimator.start();
    }

    /**
     * Finishes a matched drop when the slide ends. It plays the tap sound, marks the first polygon
     * whose order equals the piece's as clicked, adds that polygon's index to the placed list,
     * removes the floating view, realigns the text and starts the canvas fade.
     */
    class DragEndListener implements Animator.AnimatorListener {
        PolygonDragView dragView;

        public void setDragView(@NotNull PolygonDragView dragView) {
            this.dragView = dragView;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            //play sound
            playClickSound(0);
            // The loop stops at the first matching order, so each drop places exactly one polygon.
            for (int i = 0; i < polygonView.getPathWrapperArrayList().size(); i++) {
                int orderIndex = polygonView.getPathWrapperArrayList().get(i).getOrder();
                if (orderIndex == dragView.getPathWrapper().getOrder()) {
                    polygonView.getClickSquareList().add(polygonView.getPathWrapperArrayList().get(i).getIndex());
                    polygonView.getPathWrapperArrayList().get(i).setClicked(true);
                    polygonView.setAnimationPath(dragView.getPathWrapper().getPath());
                    break;
                }
            }
            dragHelper.removeDragView();
            refreshTextView();
            polygonView.startFadeAnimation();
            //all polygons are placed
            if (polygonView.getClickSquareList().size() == polygonView.getPathWrapperArrayList().size()) {
                polygonView.setSave(true);
                cancelJobs();
                polygonView.fitToScreen();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }

    /**
     * Moves the window's top-left corner from the drop point to the target's top-left corner.
     */
    class PositionEvaluator implements TypeEvaluator {
        float startX, startY, endX, endY;

        public void setBounds(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public PositionEvaluator(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PolygonDragView dragView = (PolygonDragView) startValue;
            // The drag view's params are window params, so x and y move the floating window.
            // updateLayout applies them on every frame.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
            // This is linear interpolation of the window position. For example, startX 100 and endX
            // 300 at fraction 0.25 give x = 150.
            layoutParams.x = Math.round(startX + (endX - startX) * fraction);
            layoutParams.y = Math.round(startY + fraction * (endY - startY));
            dragHelper.updateLayout(dragView, layoutParams);
            return dragView;
        }
    }

    /**
     * Spins the view one full turn every 1200 ms, linearly and with no end, until clearAnimation
     * is called, as saveOrShare does for the save icon. A null view is ignored.
     */
    private void startRotateAnimation(View view) {
        if (view == null) {
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, view.getPivotX(), view.getPivotY());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }

    /**
     * Shrinks the view to 80% and back, 1000 ms each way with accelerating easing, repeating until
     * the animation is cleared.
     */
    private void startPulseAnimation(View view) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, view.getPivotX(), view.getPivotY());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Picks the dark or light icons, colours and backgrounds from the stored setting, and a null
     * PolyArtInfo gets the light set. Popups read these fields only when first built, so a popup
     * keeps the colours it was built with.
     */
    private void applyTheme() {
        if (polyArtInfo != null && polyArtInfo.isOpenBlackStyle()) {
            restIcon = R.drawable.rest_dark;
            shareAlbumIcon = R.drawable.dark__13;
            shareInsIcon = R.drawable.dark__11;
            shareMoreIcon = R.drawable.dark__12;
            dialogBgColor = Color.parseColor("#171717");
            cardBgColor = Color.parseColor("#1A1A1A");
            buttonBgDrawable = R.drawable.dark__4;
            restBgDrawable = R.drawable.dark__14;
            listBgColor = Color.parseColor("#252525");
        } else {
            restIcon = R.drawable.rest;
            shareAlbumIcon = R.drawable.light__26;
            shareInsIcon = R.drawable.light__24;
            shareMoreIcon = R.drawable.light__25;
            dialogBgColor = Color.parseColor("#DCDCDC");
            cardBgColor = Color.parseColor("#F5F5F5");
            buttonBgDrawable = R.drawable.light__12;
            restBgDrawable = R.drawable.light__29;
            listBgColor = Color.WHITE;
        }
    }

    /***************banner ad*******************/
    @Override
    public void onShow() {
        // BannerAd calls this when a banner is available, and it is attached at once.
        showBannerAd();
    }

    @Override
    public void onHide() {
        // When the banner hides, a refresh is requested 10 seconds later through message 108.
        messageHandler.sendEmptyMessageDelayed(108, 10 * 1000);
    }

    /**
     * Adopts the AdView the application cached under the unit key if one is present; otherwise it
     * keeps the view from an earlier call. Any non-null result marks that key as loaded, which is
     * what later lets destroyBannerAd destroy it.
     */
    private View getCachedBannerView(HashMap<String, Object> cache) {
        if (cache.get("ca-app-pub-0000000000000000/0000000000") != null) {
            bannerAdView = (AdView) cache.get("ca-app-pub-0000000000000000/0000000000");
        }
        if (bannerAdView != null) {
            bannerAdLoaded.put("ca-app-pub-0000000000000000/0000000000", true);
            return bannerAdView;
        }
        return null;
    }

    private void destroyBannerAd() {
        // Only a banner this screen has shown is destroyed. The cache entry is then cleared so no
        // later screen reuses the destroyed view.
        if (bannerAdLoaded.get("ca-app-pub-0000000000000000/0000000000") != null && bannerAdLoaded.get("ca-app-pub-0000000000000000/0000000000")) {
            bannerAdView.destroy();
            PolygonApplication.getInstance().getCache().put("ca-app-pub-0000000000000000/0000000000", null);
        }
    }

    private void refreshBannerAd() {
        BannerAd.getInstance().refresh(true);
    }

    private AdView bannerAdView;
    private FrameLayout adHolderLayout;
    private HashMap<String, Boolean> bannerAdLoaded;

    private void showBannerAd() {
        View bannerView = getCachedBannerView(PolygonApplication.getInstance().getCache());
        // The AdView may still sit in another parent, so that parent is emptied first and the
        // holder's old content is replaced. Each successful show restarts a 15 second refresh
        // through message 108. With no cached view, a refresh is requested instead.
        if (bannerView != null) {
            ViewGroup parentView = (ViewGroup) bannerView.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            if (adHolderLayout == null) {
                adHolderLayout = findViewById(R.id.adView_holder_rl);
            }
            if (adHolderLayout.getChildCount() > 0) {
                adHolderLayout.removeAllViews();
            }
            adHolderLayout.addView(bannerView);
            messageHandler.removeMessages(108);
            messageHandler.sendEmptyMessageDelayed(108, 15 * 1000);
            AnalyticsLogger.logEvent(this, "ad_banner");
            AnalyticsLogger.trackAdjustEvent("ps3zxz");
        } else {
            BannerAd.getInstance().refresh(true);
        }
    }

    private void initAds() {
        // From here on the map is non-null, and onDestroy uses that to tell whether banner cleanup
        // is needed. The banner and the listener are set up only when the application and its
        // cache both exist.
        bannerAdLoaded = new HashMap<>(1);
        bannerAdLoaded.put("ca-app-pub-0000000000000000/0000000000", false);
        if (PolygonApplication.getInstance() != null && PolygonApplication.getInstance().getCache() != null) {
            showBannerAd();
            BannerAd.getInstance().setListener(this);
        }
    }

    /**********************sound effect*********************/
    private void initSound() {
        // Nothing is built when click sound is off, so soundPool stays null and playClickSound
        // returns early.
        if (!isClickSoundEnabled()) {
            return;
        }
        // Key 0 starts as the raw resource id. onSoundLoaded replaces it with the id the pool
        // returns.
        soundIdMap = new HashMap<>(1);
        soundIdMap.put(0, R.raw.tap);
        soundPool = null;
        // Lollipop and later use the builder with music-stream attributes, and older versions use
        // the legacy constructor. Either way the pool allows as many streams as there are sounds,
        // one here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(soundIdMap.size());
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(soundIdMap.size(), AudioManager.STREAM_MUSIC, 5);
        }
        soundLoadCount = 0;
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> onSoundLoaded(pool, soundId, status));
        for (int i = 0; i < soundIdMap.size(); i++) {
            soundPool.load(this, soundIdMap.get(i), 1);
        }
    }

    /**
     * Load callbacks are numbered in arrival order, so the first completed load becomes key 0,
     * whatever its status. Once the count reaches the map size, one here, playback is allowed.
     */
    private void onSoundLoaded(SoundPool pool, int soundId, int status) {
        soundIdMap.put(soundLoadCount, soundId);
        soundLoadCount++;
        if (soundLoadCount == soundIdMap.size()) {
            soundsLoaded = true;
        }
    }

    private void playClickSound(int index) {
        if (!isClickSoundEnabled()) {
            return;
        }
        if (!soundsLoaded) {
            return;
        }
        if (soundPool == null) {
            return;
        }
        // Plays at full volume on both channels with priority 0, no loop and normal rate. It does
        // nothing when the setting is off, before loading finishes or without a pool.
        soundPool.play(soundIdMap.get(index), 1, 1, 0, 0, 1.0f);
    }

    private boolean isClickSoundEnabled() {
        return polyArtInfo != null && polyArtInfo.isOpenClickSound();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: stop the spinner and the download, close every popup and
        // dialog, reset native ads, release the banner only if initAds ran, release sound and
        // views, and release the handler last so no delayed message reaches the finished activity.
        if (templateLoadProgress != null) {
            templateLoadProgress.setVisibility(View.GONE);
        }
        // The download is cancelled only if its call has been executed.
        if (svgDownloadCall != null && svgDownloadCall.isExecuted()) {
            svgDownloadCall.cancel();
        }
        dismissRewardPopup();
        dismissHintToolWindow();
        NativeAdManager.getInstance().reset();
        dismissRestPopup();
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if (bannerAdLoaded != null) {
            destroyBannerAd();
            BannerAd.getInstance().setListener(null);
            BannerAd.getInstance().refresh(false);
        }
        if (soundPool != null) {
            soundPool.release();
        }
        if (polygonView != null) {
            polygonView.releaseResources();
        }
        if (polygonTextView != null) {
            polygonTextView.clear();
        }
        if (messageHandler != null) {
            messageHandler.release();
        }
        super.onDestroy();
    }

    private void dismissRewardPopup() {
        if (rewardPopup != null && rewardPopup.isShowing()) {
            rewardPopup.dismiss();
        }
    }

    /*******************share related************************/
    private void prepareShareImage() {
        // Writes the finished picture as a JPEG named after the template. The path recorded for
        // the media scan is built here in the Poly Art folder on external storage, not returned by
        // the save call.
        ShareUtil.saveBitmapAsJpg(polygonView.getAlbumBitmap(), templateName);
        File sharePath = new File(Environment.getExternalStorageDirectory() + "/Poly Art/", templateName + ".jpg");
        sharePaths.add(sharePath.getAbsolutePath());
        shareMimeTypes.add("image/jpeg");
    }

    /**
     * Records the MP4 path named after the template for the media scan, then posts 102 so
     * saveOrShare runs on the main thread. The message is posted even if recording the path
     * throws.
     */
    public void prepareShareVideo() {
        try {
            File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Poly Art/", templateName + ".mp4");
            sharePaths.add(videoFile.getAbsolutePath());
            shareMimeTypes.add("video/mp4");
        } catch (Exception e) {
            LogUtils.logError("main==", e.getMessage());
        }
        messageHandler.sendEmptyMessage(102);
    }

    private void copyPolyartTag() {
        // showShareView calls this on every completion, and tapping the tag view calls it again
        // and confirms with a snackbar.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText("#Polyart");
    }

    /*********************video related*********************/
    private Snackbar rewardSnackbar;

    /**
     * Taps are ignored while the limit snackbar is showing. Once today's reward count reaches the
     * total, the out-of-rewards snackbar appears. Otherwise a loaded video is shown at once, or a
     * fetch starts. Nothing happens when PolyArtInfo is null.
     */
    private void handleRewardClick() {
        if (rewardSnackbar != null && rewardSnackbar.isShown()) {
            return;
        }
        if (polyArtInfo != null) {
            int rewardCountTotal = polyArtInfo.getRewardCountTotal();
            if (polyArtInfo.getRewardCountToday() >= rewardCountTotal) {
                rewardSnackbar = SnackbarHelper.makeAndShowSnackbar(mainLayout, getString(R.string.out_of_reward), Snackbar.LENGTH_LONG, getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rewardSnackbar != null) {
                            rewardSnackbar.dismiss();
                        }
                    }
                });
            } else {
                if (RewardedVideo.isNotLoaded()) {
                    showRewardAd();
                } else {
                    RewardedVideo.show();
                }
            }
        }
    }

    /**
     * Starts a fetch and swaps the open popup's button for a spinner. The listener's onEditStart
     * later sees that spinner and shows the video.
     */
    public void showRewardAd() {
        RewardedVideo.fetch(this);
        if (rewardMode) {
            if (rewardPopup != null && rewardPopup.isShowing()) {
                if (rewardProgress != null) {
                    rewardProgress.setVisibility(View.VISIBLE);
                }
                if (rewardClickText != null) {
                    rewardClickText.setVisibility(View.GONE);
                }
            }
        } else {
            if (hintToolPopup != null && hintToolPopup.isShowing()) {
                if (hintToolProgress != null) {
                    hintToolProgress.setVisibility(View.VISIBLE);
                }
                if (hintToolLayout != null) {
                    hintToolLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the editor to another template after locking the hint again. Bundled templates use
     * the content URL directly as the file name. Online templates use the URL's last path segment
     * and are downloaded first if that file is not stored. The spinner then blocks taps until the
     * callback reloads the editor or reports an error.
     */
    private void loadTemplate(PageBean pageBean) {
        hintEnabled = false;
        if (hintToolView != null) {
            hintToolView.setImageResource(R.drawable.img_1026_6);
        }
        if (pageBean.isOffline()) {
            fileIsOffline = true;
            svgFileName = pageBean.getContentUrl();
            templateName = pageBean.getName();
            thumbnailName = pageBean.getThumbnailUrl();
            startWithReward = false;
            resetEditor(true);
        } else {
            fileIsOffline = false;
            // For example, a content URL ending in /svg/cat.svg gives the file name cat.svg.
            if (FileChecker.fileExists(this, Uri.parse(pageBean.getContentUrl()).getLastPathSegment())) {
                svgFileName = Uri.parse(pageBean.getContentUrl()).getLastPathSegment();
                templateName = pageBean.getName();
                thumbnailName = pageBean.getThumbnailUrl();
                startWithReward = false;
                resetEditor(true);
            } else {
                if (templateLoadProgress != null) {
                    templateLoadProgress.setVisibility(View.VISIBLE);
                }
                downloadTemplate(pageBean, false, new PageSelectListener() {
                    @Override
                    public void onPageSelected(PageBean pageBean, boolean isDownloadedPage) {
                        svgFileName = Uri.parse(pageBean.getContentUrl()).getLastPathSegment();
                        templateName = pageBean.getName();
                        thumbnailName = pageBean.getThumbnailUrl();
                        startWithReward = false;
                        resetEditor(true);
                    }

                    @Override
                    public void onSelectionCleared() {
                        resetEditor(false);
                    }
                });
            }
        }
    }

    /**
     * The popup is inflated once and reused. MATCH_PARENT for both sizes makes it fill the screen.
     */
    private void showSaleDialog() {
        if (rewardPopup == null) {
            View root = LayoutInflater.from(this).inflate(R.layout.popupwindow_template, null);
            root.findViewById(R.id.template_reward_bg_rl).setBackgroundResource(dialogBgRes);
            rewardCloseLayout = root.findViewById(R.id.template_reward_close_rl);
            rewardPopupRoot = root.findViewById(R.id.popupwindow_template_rl);
            rewardBottomLayout = root.findViewById(R.id.template_reward_bottom_rl);
            rewardCard = root.findViewById(R.id.template_reward_card);
            rewardProgress = root.findViewById(R.id.template_reward_progressbar);
            rewardClickText = root.findViewById(R.id.template_reward_click_tv);
            rewardImage = root.findViewById(R.id.template_reward_iv);
            rewardPopupRoot.setBackgroundColor(dialogBgColor);
            rewardCard.setBackgroundColor(cardBgColor);
            rewardBottomLayout.setBackgroundResource(buttonBgDrawable);
            rewardBottomLayout.setOnClickListener(this);
            rewardCloseLayout.setOnClickListener(this);
            rewardPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rewardPopup.setClippingEnabled(false);
            rewardPopup.setAnimationStyle(R.style.anim_popupWindow);
        }
        // The size is computed once and reused for every thumbnail.
        if (thumbWidth == 0) {
            thumbWidth = AppUtils.dpToPx(200);
            thumbHeight = AppUtils.dpToPx(200);
        }
        // Each show resets the popup to its button state, in case an earlier request left the
        // spinner visible.
        rewardProgress.setVisibility(View.GONE);
        rewardClickText.setVisibility(View.VISIBLE);
        rewardPopup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
        if (pendingSaleTemplate != null) {
            loadTemplateThumbnail(pendingSaleTemplate, rewardImage);
        }
    }

    /**
     * Bundled templates load a PNG from the app assets named after the template, with no caching.
     * Online templates load the thumbnail URL and keep the resized result in the disk cache. Both
     * are centre-cropped to the computed size.
     */
    private void loadTemplateThumbnail(PageBean pageBean, ImageView thumbView) {
        if (pageBean.isOffline()) {
            Glide.with(MainActivity.this).load("file:///android_asset/polygonsvg/" + pageBean.getName() + ".png").override(thumbWidth, thumbHeight).skipMemoryCache(true).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbView);
        } else {
            Glide.with(MainActivity.this).load(pageBean.getThumbnailUrl()).override(thumbWidth, thumbHeight).skipMemoryCache(true).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(thumbView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is ignored while a template download spinner is visible.
        if (templateLoadProgress != null && templateLoadProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.edit_back_rl:
                navigateBack();
                break;
            case R.id.template_reward_bottom_rl:
                rewardMode = true;
                handleRewardClick();
                break;
            case R.id.template_reward_close_rl:
                if (rewardPopup != null && rewardPopup.isShowing()) {
                    rewardPopup.dismiss();
                }
                break;
            case R.id.share_next_ll:
                // Finds the template after the current one. A sale template, type 1, opens the
                // reward popup; any other type loads directly; if there is none, the screen
                // closes.
                PageBean nextBean = DBFlowUtils.findNextTemplate(templateName);
                if (nextBean != null) {
                    if (nextBean.getSaleType() == 1) {
                        pendingSaleTemplate = nextBean;
                        showSaleDialog();
                    } else {
                        loadTemplate(nextBean);
                    }
                } else {
                    navigateBack();
                }
                break;
            case R.id.voxel_iv:
                // The intent is tried with the store package first. If starting it throws, the
                // same link opens with any handler.
                try {
                    Uri uri = Uri.parse("https://app.adjust.com/xxxxxxx");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                    Uri uri = Uri.parse("https://app.adjust.com/xxxxxxx");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.polyart_tag_tv:
                copyPolyartTag();
                SnackbarHelper.makeAndShowSnackbar(mainLayout, getString(R.string.copy_success), Snackbar.LENGTH_SHORT, getString(R.string.ok), null);
                break;
            //hint related
            case R.id.hint_tool_iv:
                // Once the hint is unlocked, the hint icon does nothing.
                if (!hintEnabled) {
                    showHintToolWindow();
                }
                break;
            case R.id.hint_tool_bottom_rl:
                rewardMode = false;
                handleRewardClick();
                break;
            case R.id.hint_tool_window_cancel_rl:
                dismissHintToolWindow();
                break;
            case R.id.rest_bottom_rl:
                dismissRestPopup();
                // Closing the rest popup shows the rest interstitial if it has loaded; otherwise
                // the break simply ends.
                if (RestInterstitial.isReady(this)) {
                    RestInterstitial.show(false,this);
                }
                break;
            case R.id.save_close_rl:
                if (saveDialog != null) {
                    saveDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the full-screen hint popup once and wires its buttons to onClick. Every show resets
     * it to the button state.
     */
    private void showHintToolWindow() {
        if (hintToolPopup == null) {
            View root = LayoutInflater.from(this).inflate(R.layout.popupwindow_hint_tool, null);
            hintToolPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            hintToolLayout = root.findViewById(R.id.hint_tool_ll);
            hintToolProgress = root.findViewById(R.id.hint_tool_progressbar);
            root.findViewById(R.id.hint_tool_bottom_rl).setOnClickListener(this);
            root.findViewById(R.id.hint_tool_window_cancel_rl).setOnClickListener(this);
            hintToolPopup.setAnimationStyle(R.style.anim_popupWindow);
            hintToolPopup.setClippingEnabled(false);
        }
        hintToolLayout.setVisibility(View.VISIBLE);
        hintToolProgress.setVisibility(View.GONE);
        hintToolPopup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void dismissHintToolWindow() {
        if (hintToolPopup != null && hintToolPopup.isShowing()) {
            hintToolPopup.dismiss();
        }
    }

    /*********************save related*************************/
    private RelativeLayout shareAdContainer;
    private boolean nativeSaveAdShown, saveDialogPending;

    /**
     * Creates the bottom sheet and its content once. Back and outside taps cannot dismiss it, so
     * it closes through its close button, which saveOrShare makes visible.
     */
    private void initSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new BottomSheetDialog(this);
            saveDialog.setOnShowListener(di -> onSaveDialogShown(di));
        }
        if (saveDialogView == null) {
            saveDialogView = LayoutInflater.from(this).inflate(R.layout.bottom_save_dialog, null);
            saveDialogView.findViewById(R.id.main_save_bottom_ll).setBackgroundResource(nativeAdBgRes);
            saveCloseLayout = saveDialogView.findViewById(R.id.save_close_rl);
            saveCloseLayout.setOnClickListener(this);
            saveIconView = saveDialogView.findViewById(R.id.save_iv);
            saveTextView = saveDialogView.findViewById(R.id.save_tv);
        }
        saveDialog.setContentView(saveDialogView);
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Logs the native save ad when one was shown. The save icon spins only before the first share
     * action has set videoShared.
     */
    private void onSaveDialogShown(DialogInterface dialogInterface) {
        if (nativeSaveAdShown) {
            AnalyticsLogger.logEvent(this, "ad_native_save");
        } else {
            saveDialogPending = true;
        }
        if (saveIconView != null && !videoShared) {
            startRotateAnimation(saveIconView);
        }
    }

    /**
     * Fills the app-install layout from the ad. Video ads use the media view; otherwise the first
     * image is loaded into the cover view without caching. Price and star rating are hidden when
     * absent, and a rating of 0 counts as absent. setNativeAd comes after every asset view is
     * registered, and the view then goes into the share container.
     */
    public void populateAppInstallAd(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(this).inflate(R.layout.save_native_ad_admob_appinstall, null);
        final MediaView mediaView = adView.findViewById(R.id.save_native_appinstall_mediaView);
        final ImageView coverImage = adView.findViewById(R.id.cover_iv);
        VideoController videoController = ad.getVideoController();
        if (videoController != null) {
            if (videoController.hasVideoContent()) {
                mediaView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                adView.setMediaView(mediaView);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                adView.setImageView(coverImage);
                if (ad.getImages() != null && ad.getImages().size() > 0) {
                    Uri coverUri = ad.getImages().get(0).getUri();
                    if (coverUri != null) {
                        Glide.with(this).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverImage);
                    }
                }
            }
        } else {
            coverImage.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
            adView.setImageView(coverImage);
            if (ad.getImages() != null && ad.getImages().size() > 0) {
                Uri coverUri = ad.getImages().get(0).getUri();
                if (coverUri != null) {
                    Glide.with(this).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverImage);
                }
            }
        }
        TextView bodyView = adView.findViewById(R.id.body);
        if (ad.getBody() != null) {
            bodyView.setText(ad.getBody().toString());
        }

        TextView ctaView = adView.findViewById(R.id.appintall_call_to_action_tv);
        if (ad.getCallToAction() != null) {
            ctaView.setText(ad.getCallToAction().toString());
        }
        TextView priceView = adView.findViewById(R.id.price);
        if (ad.getPrice() != null) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(ad.getPrice().toString());
            adView.setPriceView(priceView);
        } else {
            priceView.setVisibility(View.GONE);
        }
        TextView ratingView = adView.findViewById(R.id.star_rating);
        if (ad.getStarRating() != null && 0 != ad.getStarRating()) {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setText(ad.getStarRating().toString() + "\u2605");
            adView.setStarRatingView(ratingView);
        } else {
            ratingView.setVisibility(View.GONE);
        }
        ImageView iconView = adView.findViewById(R.id.icon);
        if (ad.getIcon() != null && ad.getIcon().getDrawable() != null) {
            iconView.setImageDrawable(ad.getIcon().getDrawable());
        }
        adView.setIconView(iconView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaView);
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);
        addNativeAdView(adView);
    }

    private void addNativeAdView(View view) {
        // A view still inside another parent is detached by emptying that parent. It is added only
        // once the share container has been looked up.
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            if (shareAdContainer != null) {
                shareAdContainer.addView(view);
            }
        }
    }

    /**
     * Follows the same steps as populateAppInstallAd, but for content ads, with advertiser text in
     * place of price and rating. With no logo, the first image fills the logo view, but only a
     * real logo is registered through setLogoView.
     */
    public void populateContentAd(NativeContentAd ad) {
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(this).inflate(R.layout.save_native_ad_admob_appcontent, null);
        final MediaView mediaView = adView.findViewById(R.id.save_native_appcontent_mediaView);
        final ImageView coverImage = adView.findViewById(R.id.cover_iv);
        VideoController videoController = ad.getVideoController();
        if (videoController != null) {
            if (videoController.hasVideoContent()) {
                mediaView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                adView.setMediaView(mediaView);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                adView.setImageView(coverImage);
                if (ad.getImages() != null && ad.getImages().size() > 0) {
                    Uri coverUri = ad.getImages().get(0).getUri();
                    if (coverUri != null) {
                        Glide.with(this).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverImage);
                    }
                }
            }
        } else {
            coverImage.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
            adView.setImageView(coverImage);
            if (ad.getImages() != null && ad.getImages().size() > 0) {
                Uri coverUri = ad.getImages().get(0).getUri();
                if (coverUri != null) {
                    Glide.with(this).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(coverImage);
                }
            }
        }
        TextView advertiserView = adView.findViewById(R.id.native_ad_social_context);
        if (ad.getAdvertiser() != null) {
            advertiserView.setText(ad.getAdvertiser().toString());
        }
        TextView bodyView = adView.findViewById(R.id.native_ad_body);
        if (ad.getBody() != null) {
            bodyView.setText(ad.getBody().toString());
        }
        TextView ctaView = adView.findViewById(R.id.appcontent_call_to_action_tv);
        if (ad.getCallToAction() != null) {
            ctaView.setText(ad.getCallToAction().toString());
        }
        ImageView logoIcon = adView.findViewById(R.id.native_ad_icon);
        if (ad.getLogo() != null && ad.getLogo().getDrawable() != null) {
            logoIcon.setImageDrawable(ad.getLogo().getDrawable());
            adView.setLogoView(logoIcon);
        } else {
            if (ad.getImages() != null && ad.getImages().size() > 0) {
                logoIcon.setImageDrawable(ad.getImages().get(0).getDrawable());
            }
        }
        adView.setAdvertiserView(advertiserView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaView);
        adView.setNativeAd(ad);
        addNativeAdView(adView);
    }

    /*******************sort the final share its pic save*******************/
    private void showShareView(long duration) {
        // Switches from the editor to the share screen over the given duration. The banner and
        // rest timers stop first, so neither fires over the share screen. The share canvas
        // receives the placed list and background, the three ripples report to onComplete, the
        // editor fades out and the share root fades in.
        findViewById(R.id.share_next_ll).setOnClickListener(this);
        if (messageHandler != null) {
            BannerAd.getInstance().setListener(null);
            messageHandler.removeMessages(108);
            messageHandler.removeMessages(111);
        }
        // The first completion is recorded only once.
        if (polyArtInfo != null && !polyArtInfo.isFirstCompleteTemplate()) {
            polyArtInfo.setFirstCompleteTemplate(true);
            polyArtInfo.save();
        }
        copyPolyartTag();
        findViewById(R.id.voxel_iv).setOnClickListener(this);
        shareRootView = findViewById(R.id.share_total_rl);
        shareRootView.setOnClickListener(this);
        sharePolygonView = shareRootView.findViewById(R.id.polygon_share_view);
        sharePolygonView.setFillOrderArrayList(polygonView.getClickSquareList());
        sharePolygonView.setBgColor(windowBgColor);
        surfaceHolder = shareRootView.findViewById(R.id.surface_holder);
        polyartTagView = shareRootView.findViewById(R.id.polyart_tag_tv);
        polyartTagView.setOnClickListener(this);
        surfaceHolder.setBackgroundColor(windowBgColor);
        shareInsRipple = shareRootView.findViewById(R.id.share_ins_rv);
        saveAlbumRipple = shareRootView.findViewById(R.id.save_in_album_rv);
        shareMoreRipple = shareRootView.findViewById(R.id.share_more_rv);
        shareAlbumView = shareRootView.findViewById(R.id.share_album_iv);
        shareAlbumView.setImageResource(shareAlbumIcon);
        ImageView shareInsView = shareRootView.findViewById(R.id.share_ins_iv);
        shareInsView.setImageResource(shareInsIcon);
        ImageView shareMoreView = shareRootView.findViewById(R.id.share_more_iv);
        shareMoreView.setImageResource(shareMoreIcon);
        shareInsRipple.setOnRippleCompleteListener(this);
        saveAlbumRipple.setOnRippleCompleteListener(this);
        shareMoreRipple.setOnRippleCompleteListener(this);
        polygonTextView.setVisibility(View.GONE);
        fadeOutView(polygonList, duration);
        fadeOutView(polygonView, duration);
        fadeOutView(surfaceHolder, duration);
        fadeInView(shareRootView, duration);
        // The spinner and the ad container live in the share layout, so they can be found only
        // from here on.
        templateLoadProgress = findViewById(R.id.share_download_svg_pb);
        shareAdContainer = findViewById(R.id.share_native_ad_container);
        insertNativeAds();
    }

    private void insertNativeAds() {
        // Takes at most one cached native ad and renders it according to its type. Any other type
        // is not shown.
        if (NativeAdManager.getInstance().hasAd()) {
            Object ad = NativeAdManager.getInstance().takeAd();
            if (ad instanceof NativeAppInstallAd) {
                populateAppInstallAd((NativeAppInstallAd) ad);
            } else if (ad instanceof NativeContentAd) {
                populateContentAd((NativeContentAd) ad);
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Remembers which ripple finished, so saveOrShare can branch on its id.
        selectedRipple = rippleView;
        showSaveDialogOrShare();
    }

    private void showSaveDialogOrShare() {
        // While the permission snackbar is showing, new attempts are blocked. With write
        // permission, the first tap opens the save dialog and starts the export, and later taps go
        // straight to saveOrShare. Below Android M no check is made. Without permission, both
        // storage permissions are requested with code 100.
        if (permissionSnackbar != null && permissionSnackbar.isShown()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (videoShared) {
                    saveOrShare();
                } else {
                    showSaveDialog();
                }
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else if (videoShared) {
            // storage permission is granted at install time before Android M
            saveOrShare();
        } else {
            showSaveDialog();
        }
    }

    private void showSaveDialog() {
        // Makes sure the app folder exists before the export starts, then shows the dialog,
        // building it on first use.
        StorageHelper.createAppFolder(this);
        polygonView.startVideoExport();
        if (saveDialog == null) {
            initSaveDialog();
        }
        saveDialog.show();
    }

    /**
     * Puts the save dialog into its finished state, then acts on the last ripple tapped. Save
     * writes the JPEG and scans the files. The second ripple shares the MP4 to an app found by
     * package fragment and video type. The third opens a general video share. Every branch sets
     * videoShared.
     */
    private void saveOrShare() {
        if (saveIconView != null) {
            saveIconView.clearAnimation();
        }
        if (saveTextView != null) {
            saveTextView.setText(R.string.save_success);
        }
        if (saveCloseLayout != null) {
            saveCloseLayout.setVisibility(View.VISIBLE);
        }
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }
        if (selectedRipple != null) {
            switch (selectedRipple.getId()) {
                case R.id.save_in_album_rv:
                    if (shareAlbumView != null) {
                        shareAlbumView.clearAnimation();
                    }
                    videoShared = true;
                    prepareShareImage();
                    // The scan helper is created and connected only once. Later saves still add
                    // entries to the shared lists.
                    if (mediaScanHelper == null) {
                        mediaScanHelper = new MediaScanHelper(this, sharePaths, shareMimeTypes);
                        mediaScanHelper.connectScanner();
                    }
                    if (saveTextView != null) {
                        saveTextView.setText(R.string.video_picture_save);
                    }
                    if (saveDialog != null) {
                        if (!saveDialog.isShowing()) {
                            saveDialog.show();
                        }
                    }
                    break;
                case R.id.share_ins_rv:
                    videoShared = true;
                    instagramTarget = shareHelper.findShareTarget(getApplicationContext(), "instagram.android", "video/*");
                    // If no matching app is installed, a snackbar says so.
                    if (instagramTarget == null) {
                        SnackbarHelper.makeAndShowSnackbar(mainLayout, getString(R.string.no_target_app), Snackbar.LENGTH_LONG, getString(R.string.ok), null);
                    } else {
                        File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Poly Art//" + templateName + ".mp4");
                        videoFile.setExecutable(true, false);
                        // The share goes ahead only if the exported MP4 already exists.
                        if (videoFile.exists()) {
                            shareHelper.shareMedia(getApplicationContext(), instagramTarget, videoFile.getAbsolutePath(), "video");
                        }
                    }
                    break;
                case R.id.share_more_rv:
                    videoShared = true;
                    File videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Poly Art//" + templateName + ".mp4");
                    if (videoFile.exists()) {
                        shareHelper.shareVideo(getApplicationContext(), getString(R.string.tell_friend_text), getString(R.string.tell_friend_text), videoFile.getAbsolutePath());
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (videoShared) {
                            saveOrShare();
                        } else {
                            showSaveDialog();
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (!showRationale) {
                                if (permissionSnackbar == null) {
                                    permissionSnackbar = Snackbar.make(mainLayout, R.string.save_permission, Snackbar.LENGTH_LONG);
                                    permissionSnackbar.setAction(R.string.setting, view -> openAppSettings(view));
                                }
                                permissionSnackbar.show();
                            }
                        }

                    }
                }
            }
        }
    }

    private Snackbar permissionSnackbar;

    /**
     * Opens this app's details page in system settings as a new task.
     */
    private void openAppSettings(View view) {
        Intent settings = new Intent();
        settings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", getPackageName(), null));
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settings);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DragHelper sees every touch first. When it consumes one, normal dispatch to the views is
        // skipped.
        return dragHelper.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on a pool thread. It loads the SVG, then posts 101 so that showEditView, which reads
     * PolygonLayout, runs on the main thread.
     */
    private void loadSvgFile() {
        PolygonSvgLoader.loadSvg(this, svgFileName, fileIsOffline);
        messageHandler.sendEmptyMessage(101);
    }

    /**
     * Binds the loaded polygons and the already placed indices to the canvas and the text overlay.
     * If the placed count equals the polygon count, the share screen opens at once with a 400 ms
     * fade; otherwise the pieces fill the strip.
     */
    private void showEditView() {
        if (templateLoadProgress != null && templateLoadProgress.getVisibility() == View.VISIBLE) {
            templateLoadProgress.setVisibility(View.GONE);
        }
        AnalyticsLogger.logEvent(this, "usage_view_edit");
        if (polygonView == null) {
            polygonView = findViewById(R.id.polygon_surface_view);
        }
        polygonView.setPathWrapperArrayList(PolygonLayout.getInstance().getPolygons());
        polygonView.setClickSquareList(PolygonLayout.getInstance().getClickedIndices());
        polygonView.setVideoName(templateName);
        polygonView.setThumbnailName(thumbnailName);
        polygonView.setSvgFileName(svgFileName);
        polygonView.setOffline(fileIsOffline);
        if (polygonTextView == null) {
            polygonTextView = findViewById(R.id.text_view);
        }
        polygonTextView.setPathWrapperArrayList(PolygonLayout.getInstance().getPolygons());
        polygonTextView.setPathMatrix(polygonView.getPathMatrix());
        refreshTextView();
        if (PolygonLayout.getInstance().getClickedIndices() != null
                && PolygonLayout.getInstance().getPolygons().size() == PolygonLayout.getInstance().getClickedIndices().size()) {
            //all squares are filled
            showShareView(400);
            polygonView.setFinish(true);
        } else {
            polygonAdapter.setItems(PolygonLayout.getInstance().getPolygons());
            polygonAdapter.notifyDataSetChanged();
        }
    }

    public void refreshTextView() {
        if (polygonTextView != null && polygonView != null) {
            // Copies the canvas's current path matrix, so the text overlay stays aligned after
            // placements and zooms.
            polygonTextView.updateMatrix(polygonView.getPathMatrix());
        }
    }

    /**
     * A duration of 0 means the default of 1000 ms. When the share root finishes fading in, the
     * save-to-album icon starts pulsing.
     */
    private void fadeInView(View view, long duration) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F);
        if (0 != duration) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(1000);
        }
        animator.start();
        if (view.getId() == R.id.share_total_rl) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (shareAlbumView != null) {
                        startPulseAnimation(shareAlbumView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    private void fadeOutView(View view, long duration) {
        // Uses the same default duration. Only the surface holder's fade-out does extra work when
        // it ends: if the share canvas exists, it receives the polygons, the work is saved,
        // shareFinished is set, and an interstitial and an analytics event follow.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);
        if (0 != duration) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(1000);
        }
        animator.start();
        if (view.getId() == R.id.surface_holder) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (sharePolygonView != null) {
                        sharePolygonView.setPathWrapperArrayList(PolygonLayout.getInstance().getPolygons());
                        polygonView.saveWork();
                        shareFinished = true;
                        //trigger the interstitial ad
                        InterstitialAdHelper.showInterstitialInOut(MainActivity.this);
                        AnalyticsLogger.logEvent(MainActivity.this, "usage_view_share");
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without reaching the superclass while the rest popup or the save
        // dialog is up. It closes the hint popup if that is open. Otherwise it stops the share
        // canvas drawing and leaves through navigateBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (restPopup != null && restPopup.isShowing()) {
                return false;
            }
            if (saveDialog != null && saveDialog.isShowing()) {
                return false;
            }
            if (hintToolPopup != null && hintToolPopup.isShowing()) {
                hintToolPopup.dismiss();
                return true;
            }
            if (sharePolygonView != null) {
                sharePolygonView.setDrawPolygon(false);
            }
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void navigateBack() {
        // Leaving a started but unshared picture saves it and schedules the job. The target screen
        // opens with start_with_edit, and this activity finishes.
        if (!shareFinished && dragged) {
            scheduleJob();
            polygonView.saveWork();
        }
        Intent intent;
        if (startFromUser) {
            intent = new Intent(this, ArtWorkActivity.class);
        } else {
            intent = new Intent(this, TemplateActivity.class);
        }
        intent.putExtra("start_with_edit", true);
        startActivity(intent);
        finish();
    }

    private void resetEditor(boolean reload) {
        // The share screen is hidden first, whether the editor reloads or reports an error.
        if (shareRootView != null && shareRootView.getVisibility() == View.VISIBLE) {
            shareRootView.setVisibility(View.GONE);
        }
        // A reload clears placed pieces and the shared, finished and dragged flags, fades the
        // editor back in over the default 1000 ms, and parses the new file off the main thread.
        if (reload) {
            videoShared = false;
            shareFinished = false;
            dragged = false;
            polygonView.setFinish(false);
            polygonView.setSave(false);
            polygonView.getClickSquareList().clear();
            fadeInView(polygonList, 0);
            fadeInView(polygonTextView, 0);
            fadeInView(polygonView, 0);
            fadeInView(surfaceHolder, 0);
            ThreadPoolManager.getInstance().getExecutor().execute(() -> loadSvgFile());
        } else {
            SnackbarHelper.makeAndShowSnackbar(mainLayout, "Some thing error,please try again later", Snackbar.LENGTH_LONG, "", null);
        }
    }

    private void dismissRestPopup() {
        if (restPopup != null && restPopup.isShowing()) {
            restPopup.dismiss();
        }
    }

    private void showRestPopup() {
        // Defers while a piece is being dragged. Otherwise the popup shows only when the rest
        // interstitial is ready, and it is built once with the theme colours. If the interstitial
        // is not ready, a one-shot listener calls this method again on onAnimationStart, and
        // onAnimationEnd loads the next interstitial.
        if (dragging) {
            //someone is dragging we should not pause here
            restPending = true;
            return;
        }
        if (RestInterstitial.isReady(this)) {
            if (restPopup == null) {
                View root = LayoutInflater.from(this).inflate(R.layout.popupwindow_rest, null);
                restPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                restRootLayout = root.findViewById(R.id.popupwindow_rest_total_rl);
                restPopup.setAnimationStyle(R.style.anim_popupWindow);
                restPopup.setClippingEnabled(false);
                restRootLayout.setBackgroundColor(dialogBgColor);
                root.findViewById(R.id.rest_card).setBackgroundColor(cardBgColor);
                root.findViewById(R.id.rest_bottom_rl).setOnClickListener(MainActivity.this);
                root.findViewById(R.id.popupwindow_rest_rl).setBackgroundResource(restBgDrawable);
                root.findViewById(R.id.rest_bottom_rl).setBackgroundResource(buttonBgDrawable);
                ImageView restView = root.findViewById(R.id.rest_iv);
                restView.setImageResource(restIcon);
            }
            restPopup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
        } else {
            RestInterstitial.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart() {
                    showRestPopup();
                    RestInterstitial.setListener(null);
                }

                @Override
                public void onAnimationEnd() {
                    RestInterstitial.load(MainActivity.this);
                }
            });
        }
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep the activity reachable.
     * Each case checks the reference before calling back.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        private MessageHandler(WeakReference<MainActivity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Clears the interstitial listeners, drops the activity reference and removes every
         * pending message, so nothing runs after onDestroy.
         */
        private void release() {
            RestInterstitial.setListener(null);
            NormalInterstitial.setListener(null);
            activityRef.clear();
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    if (activityRef.get() != null) {
                        activityRef.get().showEditView();
                    }
                    break;
                case 102:
                    if (activityRef.get() != null) {
                        activityRef.get().saveOrShare();
                    }
                    break;
                case 106:
                    if (activityRef.get() != null) {
                        activityRef.get().resetEditor(true);
                    }
                    break;
                case 107:
                    if (activityRef.get() != null) {
                        activityRef.get().resetEditor(false);
                    }
                    break;
                case 108:
                    if (activityRef.get() != null) {
                        activityRef.get().refreshBannerAd();
                    }
                    break;
                case 109:
                    if (activityRef.get() != null) {
                        activityRef.get().showShareView(700);
                    }
                    break;
                case 110:
                    if (activityRef.get() != null) {
                        activityRef.get().launchConfetti();
                    }
                    break;
                case 111:
                    if (activityRef.get() != null) {
                        activityRef.get().showRestPopup();
                    }
                    break;
            }
        }
    }

    /**
     * On Lollipop and later, cancels every job this app has scheduled, including any queued by
     * scheduleJob.
     */
    private void cancelJobs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancelAll();
            }
        }
    }

    /**
     * Replaces any scheduled job with job 3, which is persisted across reboots and runs no sooner
     * than 4 hours and no later than 24 hours. 4 * 60 * 60 * 1000 is 14,400,000 ms, and 24 hours
     * is 86,400,000 ms.
     */
    private void scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancelAll();
            }
            int jobId = 3;
            long hours4 = 4 * 60 * 60 * 1000;
            long hours24 = 24 * 60 * 60 * 1000;
            JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(this, JobSchedulerService.class))
                    .setPersisted(true)
                    .setMinimumLatency(hours4)
                    .setOverrideDeadline(hours24)
                    .build();
            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    public void noOpCallback() {
    }
}
