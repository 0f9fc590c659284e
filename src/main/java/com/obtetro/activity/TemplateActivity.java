/*
 * Shows the grid of colouring templates, gates locked templates behind a rewarded video, and opens
 * the chosen one in MainActivity. On start the list is filled from the local database, or, if that
 * is empty, from a JSON asset that is then saved. Either path posts message 100 to the handler,
 * which inserts native ads, restores the saved scroll and then starts a once-per-process online
 * fetch. That fetch prepends new templates and saves them. A tap opens the template directly, from
 * a downloaded file, after a download, or through the reward popup when it is locked.
 * RewardedVideo calls back into the EditorActionListener methods, which use rewardPending and
 * rewardEarnedFlag to unlock the selected page.
 */
package com.obtetro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.color.by.number.poly.art.puzzle.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.obtetro.PolygonApplication;
import com.obtetro.ads.NativeAdManager;
import com.obtetro.ads.NormalInterstitial;
import com.obtetro.ads.OguryInterstitial;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.adapter.AdapterTemplate;
import com.obtetro.dbflow.DBFlowDataBase;
import com.obtetro.dbflow.DBFlowUtils;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PageBean_Table;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.dbflow.TemplateOnline;
import com.obtetro.listener.EditorActionListener;
import com.obtetro.listener.PageSelectListener;
import com.obtetro.retrofit.OnLineJsonService;
import com.obtetro.retrofit.RetrofitManager;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.AppUtils;
import com.obtetro.util.FileChecker;
import com.obtetro.util.LogUtils;
import com.obtetro.util.SnackbarHelper;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class TemplateActivity extends BaseActivity implements View.OnClickListener, EditorActionListener {

    /**
     * Posts UI work back to the activity through a weak reference so that pending messages don't
     * keep a destroyed activity alive. The what codes are 100 for insert ads, 107 for the network
     * error, 104 for refresh and 105 for hide refreshing.
     */
    static class TemplateHandler extends Handler {

        private WeakReference<TemplateActivity> activityRef;

        private TemplateHandler(WeakReference<TemplateActivity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Called from onDestroy: clearing the reference makes any message still being handled a
         * no-op, and the null token removes every queued callback and message.
         */
        private void release() {
            activityRef.clear();
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (activityRef.get() != null) {
                        activityRef.get().insertAds();
                    }
                    break;
                case 107:
                    if (activityRef.get() != null) {
                        activityRef.get().showNetworkError();
                    }
                    break;
                case 104:
                    if (activityRef.get() != null) {
                        activityRef.get().refreshAdapter();
                    }
                    break;
                case 105:
                    if (activityRef.get() != null) {
                        activityRef.get().hideRefreshing();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built at field initialisation with the no-argument Handler constructor, so it binds to the
     * looper of the thread that constructs the activity.
     */
    private TemplateHandler handler = new TemplateHandler(new WeakReference<>(this));

    private ImageView footTemplateIcon, footArtworkIcon;
    private ProgressBar downloadProgressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView templateList;

    /**
     * True from a tap on the reward button until the popup is closed or a reward is consumed.
     * onEditStart only shows the video while it is set.
     */
    private boolean rewardPending;
    private RelativeLayout rootLayout;
    private GridLayoutManager gridLayoutManager;
    private PopupWindow rateUsPopup;

    /**
     * Kept so cancelRequests and the back key can cancel an in-flight online fetch.
     */
    private Call<ResponseBody> onlineTemplatesCall;

    private AdapterTemplate templateAdapter;
    /**
     * Backing list shared with the adapter, which receives this same reference. Templates, and
     * native ad entries inserted by insertNativeAds, live here side by side.
     */
    private ArrayList<PageBean> pages;

    /**
     * The template last tapped. The reward popup thumbnail and the unlock in onRedo both act on
     * it.
     */
    private PageBean selectedPage;

    /**
     * Spacing of native ad slots. insertAds picks every index divisible by this value, except
     * index 0 and the last index.
     */
    private int adInterval = 8;
    /**
     * Holds the template objects that an ad should precede, not their indices, because each
     * insertion shifts the indices of later items.
     */
    private ArrayList<PageBean> adPositions = new ArrayList<>();

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_template);
    }

    /**
     * Runs again from onNewIntent, so every step must tolerate repeats: footer views are looked up
     * lazily, while the page list, ad slots and adapter are rebuilt from scratch.
     */
    @Override
    void initViews() {

        if (getIntent() != null && getIntent().getBooleanExtra("start_with_notification", false)) {
            AnalyticsLogger.logEvent(this, "notif_back");
        }

        // Loaded synchronously only when not already set. applyThemeColors and bindFooterViews
        // below read it, so this lookup has to come first.
        if (polyArtInfo == null) {
            polyArtInfo = SQLite.select().from(PolyArtInfo.class).querySingle();
        }
        bindFooterViews();
        // Sets windowBgColor and placeholderImage, which the next lines and the adapter
        // constructor use, so it must run before them.
        applyThemeColors();

        rootLayout = findViewById(R.id.template_rl);
        rootLayout.setBackgroundColor(windowBgColor);

        downloadProgressBar = findViewById(R.id.down_load_svg_pb);
        swipeRefresh = findViewById(R.id.template_swipe_fresh);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        // A pull gesture goes straight to fetchOnlineTemplates, which stops at once if this
        // process has already requested online templates.
        swipeRefresh.setOnRefreshListener(this::fetchOnlineTemplates);

        templateList = findViewById(R.id.template_list_view);
        pages = new ArrayList<>();
        // Cleared because insertAds appends to this list, and a repeat initViews would otherwise
        // carry over the slots from the old list.
        adPositions.clear();
        // Two columns with 10 dp of total spacing, using integer division. For example, a 1080 px
        // screen at density 3 gives (1080 - 30) / 2 = 525 px per cell.
        int pageWidth = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(10.0F)) / 2;
        templateAdapter = new AdapterTemplate(pageWidth, pages, this, dialogBgRes, adapterBgRes, placeholderImage);
        ((SimpleItemAnimator) templateList.getItemAnimator()).setSupportsChangeAnimations(false);
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setItemPrefetchEnabled(true);
        gridLayoutManager.setInitialPrefetchItemCount(10);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 2 and 1 take the full row
                if (templateAdapter != null) {
                    if (templateAdapter.getItemViewType(position) == 2) {
                        return 2;
                    } else if (templateAdapter.getItemViewType(position) == 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    // Before the adapter exists, every item is treated as a single cell.
                    return 1;
                }
            }
        });
        templateList.setAdapter(templateAdapter);
        templateList.setLayoutManager(gridLayoutManager);
        templateAdapter.setListener(this::onPictureTapped);

        // load local list on launch
        loadLocalTemplates();

        // Starts loading native ads now, so insertNativeAds can take one when the list arrives;
        // slots with no ad ready are left without one.
        NativeAdManager.getInstance().load();

        AnalyticsLogger.logEvent(this, "usage_view_lib");

        if (AppUtils.isTargetCountry(this)) {
            OguryInterstitial.getInstance().init(this, false, true);
        }

        NormalInterstitial.load(this);
    }


    /**
     * Ignored while the download progress bar is visible, so a second tap cannot start another
     * download or launch.
     */
    private void onPictureTapped(PageBean pageBean, int position) {
        if (isLoading()) {
            return;
        }

        AnalyticsLogger.logEvent(this, "usage_tap_pic");

        // Saves the first visible position and its top offset in pixels; onDestroy stores the same
        // pair.
        if (PolygonApplication.getInstance() != null && gridLayoutManager != null) {
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            int topOffset = 0;
            if (gridLayoutManager.getChildAt(0) != null) {
                topOffset = gridLayoutManager.getChildAt(0).getTop();
            }
            PolygonApplication.getInstance().setTemplateScrollPosition(firstVisibleItem);
            PolygonApplication.getInstance().setTemplateScrollOffset(topOffset);
        }

        selectedPage = pageBean;
        // Locked templates stop here. The editor is reached later through onRedo, after a reward.
        if (selectedPage.getSaleType() == 1) {
            // Lock type
            showRewardPopup();
            return;
        }
        // Three routes to the editor. An offline template passes its content URL as it stands. An
        // online one already on disk passes the file name, which is the last path segment of its
        // URL, such as "abc.svg" from ".../svg/abc.svg". Otherwise it is downloaded first, with
        // the spinner shown.
        if (pageBean.isOffline()) {
            openEditor(true, pageBean.getContentUrl(), pageBean.getName(), pageBean.getThumbnailUrl(), false);
        } else if (FileChecker.fileExists(this, Uri.parse(pageBean.getContentUrl()).getLastPathSegment())) {
            openEditor(false, Uri.parse(pageBean.getContentUrl()).getLastPathSegment(), pageBean.getName(), pageBean.getThumbnailUrl(), false);
        } else {
            if (downloadProgressBar != null) {
                downloadProgressBar.setVisibility(View.VISIBLE);
            }
            // The spinner set just above makes isLoading true, and this blocks further taps until
            // openEditor or showNetworkError hides it again.
            downloadTemplate(pageBean, false, new PageSelectListener() {
                @Override
                public void onPageSelected(PageBean page, boolean startWithReward) {
                    openEditor(false, Uri.parse(page.getContentUrl()).getLastPathSegment(), page.getName(), page.getThumbnailUrl(), startWithReward);
                }

                @Override
                public void onSelectionCleared() {
                    // Goes through the handler so that showNetworkError hides the spinner and
                    // shows the snackbar on the handler's thread.
                    handler.sendEmptyMessage(107);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initViews();
    }

    private RelativeLayout popupRootLayout;
    private RelativeLayout rewardCard;
    private RelativeLayout rewardCloseLayout, rewardBottomLayout;
    private ProgressBar rewardProgressBar;
    private TextView rewardClickText;
    private ImageView rewardImage;
    private PopupWindow rewardPopup;

    /**
     * The popup is built on first use and then reused, so the colours and drawables taken from the
     * theme fields at that point stay fixed for later showings.
     */
    private void showRateUsPopup() {
        if (rateUsPopup == null) {
            View rateUsViewRoot = LayoutInflater.from(this).inflate(R.layout.popupwindow_rate_us, null);
            rateUsPopup = new PopupWindow(rateUsViewRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rateUsPopup.setAnimationStyle(R.style.anim_popupWindow);
            rateUsPopup.setClippingEnabled(false);

            View rateUsBgLayout = rateUsViewRoot.findViewById(R.id.popupwindow_rate_us_rl);
            rateUsBgLayout.setBackgroundResource(dialogBgRes);
            rateUsViewRoot.findViewById(R.id.rate_us_card).setBackgroundColor(cardColor);
            ((ImageView) rateUsViewRoot.findViewById(R.id.rate_us_iv)).setImageResource(starIcon);
            rateUsViewRoot.findViewById(R.id.popupwindow_rate_us_total_rl).setBackgroundColor(windowBgColor);

            View closeLayout = rateUsViewRoot.findViewById(R.id.popupwindow_rateus_close_rl);
            closeLayout.setOnClickListener(this);
            TextView laterText = rateUsViewRoot.findViewById(R.id.rate_us_later_tv);
            TextView okText = rateUsViewRoot.findViewById(R.id.rate_us_ok_tv);
            okText.setBackgroundResource(buttonBackground);
            laterText.setBackgroundResource(buttonBackground);
            okText.setOnClickListener(this);
            laterText.setOnClickListener(this);
        }
        rateUsPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Picks the dark palette only when polyArtInfo exists and enables the black style; a null
     * polyArtInfo falls back to the light palette.
     */
    private void applyThemeColors() {
        if (polyArtInfo != null && polyArtInfo.isOpenBlackStyle()) {
            popupBackgroundColor = Color.parseColor("#171717");
            cardColor = Color.parseColor("#1A1A1A");
            buttonBackground = R.drawable.dark__4;
            windowBgColor = Color.parseColor("#151515");
            placeholderImage = R.drawable.img_9_2;
            starIcon = R.drawable.star;
        } else {
            popupBackgroundColor = Color.parseColor("#DCDCDC");
            cardColor = Color.parseColor("#F5F5F5");
            buttonBackground = R.drawable.light__12;
            windowBgColor = Color.parseColor("#E8E8E8");
            placeholderImage = R.drawable.img_9;
            starIcon = R.drawable.star_dark;
        }
    }

    private int popupBackgroundColor, cardColor, buttonBackground, placeholderImage, starIcon;

    /**
     * The first call inflates the popup and registers this activity as the RewardedVideo listener.
     * Every call resets the button to its text state, hiding any spinner left by showRewardVideo,
     * and loads the selected page's thumbnail.
     */
    private void showRewardPopup() {
        if (rewardPopup == null) {
            View rewardViewRoot = LayoutInflater.from(this).inflate(R.layout.popupwindow_template, null);
            View rewardBgLayout = rewardViewRoot.findViewById(R.id.template_reward_bg_rl);
            rewardBgLayout.setBackgroundResource(dialogBgRes);

            rewardCloseLayout = rewardViewRoot.findViewById(R.id.template_reward_close_rl);
            popupRootLayout = rewardViewRoot.findViewById(R.id.popupwindow_template_rl);
            rewardBottomLayout = rewardViewRoot.findViewById(R.id.template_reward_bottom_rl);
            rewardCard = rewardViewRoot.findViewById(R.id.template_reward_card);
            rewardProgressBar = rewardViewRoot.findViewById(R.id.template_reward_progressbar);
            rewardClickText = rewardViewRoot.findViewById(R.id.template_reward_click_tv);
            rewardImage = rewardViewRoot.findViewById(R.id.template_reward_iv);

            popupRootLayout.setBackgroundColor(popupBackgroundColor);
            rewardCard.setBackgroundColor(cardColor);
            rewardBottomLayout.setBackgroundResource(buttonBackground);
            rewardBottomLayout.setOnClickListener(this);
            rewardCloseLayout.setOnClickListener(this);

            rewardPopup = new PopupWindow(rewardViewRoot,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rewardPopup.setClippingEnabled(false);
            rewardPopup.setAnimationStyle(R.style.anim_popupWindow);
            RewardedVideo.setListener(this);
        }
        // The size is fixed at 200 dp square once, and loadThumbnail uses it as its override size.
        if (thumbWidth == 0) {
            thumbWidth = AppUtils.dpToPx(200.0F);
            thumbHeight = AppUtils.dpToPx(200.0F);
        }
        rewardProgressBar.setVisibility(View.GONE);
        rewardClickText.setVisibility(View.VISIBLE);
        rewardPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        if (selectedPage != null) loadThumbnail(selectedPage, rewardImage);
    }

    private int thumbWidth, thumbHeight;

    /**
     * Both branches skip the memory cache. Offline templates read a PNG from assets named after
     * the template, with no disk cache. Online ones load the thumbnail URL with the transformed
     * result cached on disk.
     */
    private void loadThumbnail(PageBean bean, ImageView imageView) {
        if (bean.isOffline())
            Glide.with(this)
                    .load("file:///android_asset/polygonsvg/" + bean.getName() + ".png")
                    .override(thumbWidth, thumbHeight)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        else
            Glide.with(this)
                    .load(bean.getThumbnailUrl())
                    .override(thumbWidth, thumbHeight)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
    }

    /**
     * Clearing rewardPending here means a video finishing loading after the popup closes will not
     * be shown by onEditStart.
     */
    private void dismissRewardPopup() {
        rewardPending = false;
        if (rewardPopup != null && rewardPopup.isShowing()) {
            rewardPopup.dismiss();
        }
    }

    /**
     * Views are looked up only once, but listeners and icons are set on every call, so a repeat
     * after onNewIntent still follows the current style.
     */
    private void bindFooterViews() {
        if (footTemplateIcon == null) {
            footTemplateIcon = findViewById(R.id.foot_template_iv);
        }

        if (footArtworkIcon == null) {
            footArtworkIcon = findViewById(R.id.foot_artwork_iv);
        }

        if (coverView == null)
            coverView = findViewById(R.id.template_cover_view);

        footTemplateIcon.setOnClickListener(this);
        footArtworkIcon.setOnClickListener(this);

        if (polyArtInfo != null) {
            if (polyArtInfo.isOpenBlackStyle()) {
                footTemplateIcon.setImageResource(R.drawable.dark__7);
                footArtworkIcon.setImageResource(R.drawable.dark__10);
                coverView.setBackgroundResource(R.drawable.gradientbg2);
            } else {
                footTemplateIcon.setImageResource(R.drawable.light__20);
                footArtworkIcon.setImageResource(R.drawable.light__23);
                coverView.setBackgroundResource(R.drawable.gradientbg1);
            }
        } else {
            footTemplateIcon.setImageResource(R.drawable.light__20);
            footArtworkIcon.setImageResource(R.drawable.light__23);
            coverView.setBackgroundResource(R.drawable.gradientbg1);
        }

        findViewById(R.id.head_setting).setOnClickListener(this);
    }

    private View coverView;

    /**
     * The download progress bar doubles as the busy flag for taps.
     */
    private boolean isLoading() {
        return downloadProgressBar != null && downloadProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the download spinner, starts MainActivity with the template's location and names, and
     * finishes this screen. The file name is an asset-relative content URL when isOfflineFile is
     * true, otherwise the downloaded file's name. giveReward is true only on the reward-unlock
     * path in onRedo.
     */
    private void openEditor(boolean isOfflineFile, String templateFileName, String polyArtName, String thumbFileName, boolean giveReward) {
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }

            Intent intent = new Intent(TemplateActivity.this, MainActivity.class);
            intent.putExtra("file_is_offline", isOfflineFile);
            intent.putExtra("svg_file_name", templateFileName);
            intent.putExtra("template_name", polyArtName);
            intent.putExtra("thumbnail_name", thumbFileName);
            intent.putExtra("start_width_user", false);
            intent.putExtra("start_with_reward", giveReward);
            startActivity(intent);
            finish();
    }

    // --------------------------------------------------------- Load Online Templates Logical Part-----------------------------------------------------------
    private void fetchOnlineTemplates() {
        // Skipped entirely without polyArtInfo. The application-wide onlineTemplatesRequested flag
        // is used as a once-per-process guard: the first call sets it, later calls only hide the
        // spinner.
        if (polyArtInfo != null) {

            if (PolygonApplication.getInstance() != null) {
                if (PolygonApplication.getInstance().isOnlineTemplatesRequested()) {
                    hideRefreshing();
                    return;
                } else {
                    PolygonApplication.getInstance().setOnlineTemplatesRequested(true);
                }
            }

            // Start and end bounds sent to the service. An empty start falls back to a fixed date,
            // and an empty end falls back to today.
            String startTime = polyArtInfo.getStartTime();
            if (startTime == null || TextUtils.isEmpty(startTime)) {
                startTime = "2018-9-1";
            }
            String endTime = polyArtInfo.getEndTime();
            if (endTime == null || TextUtils.isEmpty(endTime)) {
                endTime = AppUtils.formatDate(System.currentTimeMillis());
            }
            String currentDate = AppUtils.formatDate(System.currentTimeMillis());

            // A successful fetch stores today's formatted date as the start time, so an equal
            // string means this has already run today. Both sides come from AppUtils.formatDate,
            // and the comparison ignores case.
            if (startTime.equalsIgnoreCase(currentDate)) {
                hideRefreshing();
                return;
            }
            // endCursor is null and clearCache true; the same start and end bounds are passed on
            // to the service.
            requestOnlineTemplates("https://config.appvendor.example/services/polyart/", null, 2000, startTime, endTime, true);
        }
    }

    /**
     * Shows the spinner, keeps the call for cancellation, and enqueues the request. On success it
     * parses the body and merges the result into pages and the database.
     */
    private void requestOnlineTemplates(String baseUrl, String endCursor, int pageSize, String startTime, String endTime, boolean clearCache) {

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        OnLineJsonService onLineJsonService = RetrofitManager.getInstance().getRetrofit(baseUrl).create(OnLineJsonService.class);
        onlineTemplatesCall = onLineJsonService.getOnLineTemplate(endCursor, pageSize, startTime, endTime, clearCache);
        onlineTemplatesCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Read before the status check. Any exception in this block, including a parse
                    // failure, is only logged, and since the spinner was already hidden at that
                    // point the list simply stays as it was.
                    int templateRate = polyArtInfo.getTemplateRate();
                    if (response.isSuccessful()) {
                        hideRefreshing();
                        String content = response.body().string();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        TemplateOnline templateOnline = mapper.readValue(content, TemplateOnline.class);
                        List<PageBean> incomingPageBeanList = templateOnline.getPage();

                        // Sale type 2 from the server is treated the same as 1, the locked state
                        // that onPictureTapped checks.
                        for (int i = 0; i < incomingPageBeanList.size(); i++) {
                            if (incomingPageBeanList.get(i).getSaleType() == 2) {
                                incomingPageBeanList.get(i).setSaleType(1);
                            }
                        }

                        // Ordered by PageBean's own compareTo before markSaleTypes, because the
                        // lock pattern depends on position.
                        Collections.sort(incomingPageBeanList);

                        markSaleTypes(incomingPageBeanList, templateRate);

                        // New templates go in front of the existing ones without any ad slots of
                        // their own, and the list is then redrawn through message 104.
                        pages.addAll(0, incomingPageBeanList);
                        // Runs synchronously on the callback thread before the info row is
                        // updated.
                        saveAll(incomingPageBeanList);

                        // Today's date as start time blocks another fetch today (see
                        // fetchOnlineTemplates); the reward allowance is reset to 5 and today's
                        // count to 0.
                        polyArtInfo.setStartTime(AppUtils.formatDate(System.currentTimeMillis()));
                        polyArtInfo.setRewardCountTotal(5);
                        polyArtInfo.setRewardCountToday(0);
                        polyArtInfo.save();

                        handler.sendEmptyMessage(104); // refresh adapter;
                    } else {
                        handler.sendEmptyMessage(105); // hide refreshing;
                    }
                } catch (Exception e) {
                    LogUtils.logError("log==", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.logError("log==", "onFailure");
                handler.sendEmptyMessage(105); // hide refreshing
            }
        });
    }

    /**
     * Hides the spinner and cancels both the online list call and the template download call if
     * they were ever enqueued; isExecuted is true once enqueue has been called.
     */
    private void cancelRequests() {
        hideRefreshing();
        if (onlineTemplatesCall != null && onlineTemplatesCall.isExecuted()) {
            onlineTemplatesCall.cancel();
        }
        if (svgDownloadCall != null && svgDownloadCall.isExecuted()) {
            svgDownloadCall.cancel();
        }
    }

    /**
     * Reads every stored template, newest pageBeanId first, on a background transaction, then
     * hands the list to onLocalTemplatesLoaded.
     */
    private void loadLocalTemplates() {
        SQLite.select()
                .from(PageBean.class)
                .orderBy(PageBean_Table.pageBeanId, false)
                .async()
                .queryListResultCallback((transaction, tResult) -> onLocalTemplatesLoaded(transaction, tResult))
                .execute();
    }

    /**
     * An empty table means first launch, so the bundled templates are loaded instead. Either path
     * ends in message 100.
     */
    private void onLocalTemplatesLoaded(QueryTransaction<PageBean> transaction, List<PageBean> tResult) {
        if (tResult.size() > 0) {
            pages.addAll(tResult);
            handler.sendEmptyMessage(100);
        } else {
            loadOfflineTemplates();
        }
    }

    /**
     * Parses the bundled JSON array, marks every entry as offline, applies the lock pattern, saves
     * the entries and appends them. On any exception the error is logged and the list stays empty.
     */
    private void loadOfflineTemplates() {
        try {
            int templateRate = polyArtInfo.getTemplateRate();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            ArrayList<PageBean> offlineTemplateArray = mapper.readValue(getAssets().open("templateoffline.json"),
                    TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, PageBean.class));
            for (int i = 0; i < offlineTemplateArray.size(); i++) {
                offlineTemplateArray.get(i).setOffline(true);
            }

            markSaleTypes(offlineTemplateArray, templateRate);
            saveAll(offlineTemplateArray);
            pages.addAll(offlineTemplateArray);
            handler.sendEmptyMessage(100); // insert ads;
        } catch (Exception e) {
            LogUtils.logError("log==", e.getMessage());
        }
    } // load offline templates;

    /**
     * Changes saleType only for templates that DBFlowUtils.hasNoUserWork matches; the rest
     * keep theirs. templateRate picks a pattern by position: 0 is groups of four locked, locked,
     * locked, unlocked; 1 is pairs locked, unlocked; 2 is groups of four locked, unlocked,
     * unlocked, unlocked. E.g. rate 0 with six matching templates: indices 0, 1, 2, 4, 5 locked, 3
     * unlocked. Null or empty lists and other rates leave everything as is.
     */
    private void markSaleTypes(List<PageBean> incomingPageBeanList, int templateRate) {
        if (incomingPageBeanList != null && incomingPageBeanList.size() > 0) {
            if (templateRate == 0) {
                for (int i = 0; i < incomingPageBeanList.size(); i += 4) {
                    PageBean first = incomingPageBeanList.get(i);
                    PageBean second = null;
                    // A final group that is short leaves its missing members null. For example,
                    // with six items the group at i = 4 has no third or fourth.
                    if (i + 1 < incomingPageBeanList.size()) {
                        second = incomingPageBeanList.get(i + 1);
                    }
                    PageBean third = null;
                    if (i + 2 < incomingPageBeanList.size()) {
                        third = incomingPageBeanList.get(i + 2);
                    }
                    PageBean fourth = null;
                    if (i + 3 < incomingPageBeanList.size()) {
                        fourth = incomingPageBeanList.get(i + 3);
                    }

                    if (first != null && DBFlowUtils.hasNoUserWork(first.getName())) { // Only templates the user has no saved work for.
                        first.setSaleType(1); // lock state.
                    }

                    if (second != null && DBFlowUtils.hasNoUserWork(second.getName())) {
                        second.setSaleType(1);
                    }

                    if (third != null && DBFlowUtils.hasNoUserWork(third.getName())) {
                        third.setSaleType(1);
                    }

                    if (fourth != null && DBFlowUtils.hasNoUserWork(fourth.getName())) {
                        fourth.setSaleType(0);
                    }
                }
            } else if (templateRate == 1) {
                for (int i = 0; i < incomingPageBeanList.size(); i += 2) {
                    PageBean first = incomingPageBeanList.get(i);
                    PageBean second = null;
                    if (i + 1 < incomingPageBeanList.size()) {
                        second = incomingPageBeanList.get(i + 1);
                    }

                    if (first != null && DBFlowUtils.hasNoUserWork(first.getName())) {
                        first.setSaleType(1);
                    }

                    if (second != null && DBFlowUtils.hasNoUserWork(second.getName())) {
                        second.setSaleType(0);
                    }
                }
            } else if (templateRate == 2) {
                for (int i = 0; i < incomingPageBeanList.size(); i += 4) {
                    PageBean first = incomingPageBeanList.get(i);
                    PageBean second = null;
                    if (i + 1 < incomingPageBeanList.size()) {
                        second = incomingPageBeanList.get(i + 1);
                    }
                    PageBean third = null;
                    if (i + 2 < incomingPageBeanList.size()) {
                        third = incomingPageBeanList.get(i + 2);
                    }
                    PageBean fourth = null;
                    if (i + 3 < incomingPageBeanList.size()) {
                        fourth = incomingPageBeanList.get(i + 3);
                    }

                    if (first != null && DBFlowUtils.hasNoUserWork(first.getName())) {
                        first.setSaleType(1);
                    }

                    if (second != null && DBFlowUtils.hasNoUserWork(second.getName())) {
                        second.setSaleType(0);
                    }

                    if (third != null && DBFlowUtils.hasNoUserWork(third.getName())) {
                        third.setSaleType(0);
                    }

                    if (fourth != null && DBFlowUtils.hasNoUserWork(fourth.getName())) {
                        fourth.setSaleType(0);
                    }
                }
            }
        }
    }

    /**
     * The transaction is built like an async one, but executeSync runs it on the calling thread,
     * calling save on each model in the list.
     */
    private <T extends BaseModel> void saveAll(List<T> all) {

        FlowManager.getDatabase(DBFlowDataBase.class)
                .beginTransactionAsync(new ProcessModelTransaction.Builder<>(
                        BaseModel::save).addAll(all).build())
                .build()
                .executeSync();
    }

    /**
     * Also disables the layout, so once a fetch has ended or been skipped the list cannot be
     * pulled to refresh again.
     */
    public void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Reached through handler message 107 when a download reports onSelectionCleared. It clears
     * the busy spinner so that taps work again.
     */
    public void showNetworkError() {
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }

        SnackbarHelper.makeSnackbar(
                rootLayout,
                getString(R.string.network_error),
                Snackbar.LENGTH_LONG,
                getString(R.string.ok),
                null).show();
    }

    public void refreshAdapter() {
        if (templateAdapter != null) {
            templateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Slot rule: i is not 0, i % adInterval is 0, and i is not the last index. With 17 pages and
     * an interval of 8, only index 8 qualifies, because 16 is the last index. The ads are then
     * placed, the saved scroll is restored, and the online fetch starts.
     */
    public void insertAds() {
        if (templateAdapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                if (i != 0
                        && (i + 1) % adInterval == 1
                        && i != pages.size() - 1) {
                    adPositions.add(pages.get(i));
                }
            }
            insertNativeAds();
            templateAdapter.notifyDataSetChanged();

            if (getIntent() != null
                    && PolygonApplication.getInstance() != null && gridLayoutManager != null) {
                // Restores the first visible position and pixel offset that onPictureTapped or
                // onDestroy stored in the application object.
                gridLayoutManager.scrollToPositionWithOffset(PolygonApplication.getInstance().getTemplateScrollPosition(), PolygonApplication.getInstance().getTemplateScrollOffset());
            }

            // local templates were loaded, fetch online templates;
            fetchOnlineTemplates();
        }
    }

    /**
     * Each slot is looked up by indexOf against the current list, so earlier insertions are
     * accounted for. For example, slots before pages at 8 and 16: the first ad goes in at 8, the
     * second page moves to 17, and the second ad goes in at 17. A slot is skipped when no ad is
     * available or takeAd returns null.
     */
    private void insertNativeAds() {
        for (int i = 0; i < adPositions.size(); i++) {
            int adjustedAdPosition = pages.indexOf(adPositions.get(i));
            if (NativeAdManager.getInstance().hasAd()) {
                Object ad = NativeAdManager.getInstance().takeAd();
                if (ad == null) {
                    continue;
                }
                PageBean pageBean = new PageBean();
                pageBean.setNativeAdElement(true);
                if (ad instanceof NativeAppInstallAd) {
                    pageBean.setAppInstallAd(true);
                    pageBean.setNativeAppInstallAd((NativeAppInstallAd) ad);
                } else {
                    pageBean.setContentAd(true);
                    pageBean.setNativeContentAd((NativeContentAd) ad);
                }
                pages.add(adjustedAdPosition, pageBean);
            }
        }
    }

    // --------------------------------------------------------- Load Online Templates Logical Part-----------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Stores the same scroll pair as onPictureTapped, so insertAds can restore it the next
        // time this screen is built.
        if (PolygonApplication.getInstance() != null && gridLayoutManager != null) {
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            int topOffset = 0;
            if (gridLayoutManager.getChildAt(0) != null) {
                topOffset = gridLayoutManager.getChildAt(0).getTop();
            }
            PolygonApplication.getInstance().setTemplateScrollPosition(firstVisibleItem);
            PolygonApplication.getInstance().setTemplateScrollOffset(topOffset);
        }

        dismissRateUs();
        dismissRewardPopup();
        // Popups are dismissed and calls cancelled before the handler is released. Any callbacks
        // that still arrive post to a handler whose reference is cleared.
        cancelRequests();
        if (handler != null) {
            handler.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_artwork_iv: // Go to PolyArt
                cancelRequests();
                startActivity(new Intent(TemplateActivity.this, ArtWorkActivity.class));
                finish();
                break;

            case R.id.head_setting:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;

            // A very large clickLateCount means neither branch in onWindowFocusChanged will ever
            // match again, so the prompt never returns.
            case R.id.rate_us_ok_tv:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                startActivity(intent);
                dismissRateUs();
                if (polyArtInfo != null) {
                    polyArtInfo.setClickLateCount(1000);
                    polyArtInfo.save();
                }
                break;
            case R.id.rate_us_later_tv:
                // Each "later" adds one to clickLateCount. If the count is 1 to 3 and finishes are
                // at least 7, finishes drop back to 2. For example, count 1 and finishes 8 become
                // count 2 and finishes 2, so the next prompt waits for five more finished
                // templates.
                dismissRateUs();
                if (polyArtInfo != null) {
                    if (polyArtInfo.getClickLateCount() > 0 && polyArtInfo.getClickLateCount() <= 3 && polyArtInfo.getTemplateFinishCount() >= 7) {
                        polyArtInfo.setTemplateFinishCount(2);
                    }
                    polyArtInfo.setClickLateCount(polyArtInfo.getClickLateCount() + 1);
                    polyArtInfo.save();
                }
                break;
            case R.id.popupwindow_rateus_close_rl:
                dismissRateUs();
                break;
            case R.id.template_reward_close_rl:
                rewardPending = false;
                dismissRewardPopup();
                break;
            case R.id.template_reward_bottom_rl:
                // Set before the call so that onEditStart can show the video once it finishes
                // loading.
                rewardPending = true;
                onRewardButtonClicked();
                break;
        }
    }

    private Snackbar rewardSnackbar;

    /**
     * Ignored while the out-of-reward snackbar is on screen. When today's count has reached the
     * total (for example 5 of 5), the popup closes and the snackbar explains why. Otherwise it
     * starts loading the video, or shows it if it is already loaded.
     */
    private void onRewardButtonClicked() {
        if (rewardSnackbar != null && rewardSnackbar.isShown()) {
            return;
        }

        if (polyArtInfo != null) {
            int rewardTotal = polyArtInfo.getRewardCountTotal();
            int rewardToday = polyArtInfo.getRewardCountToday();
            if (rewardToday >= rewardTotal) {
                dismissRewardPopup();
                rewardSnackbar = SnackbarHelper.makeAndShowSnackbar(
                        rootLayout,
                        getString(R.string.out_of_reward),
                        Snackbar.LENGTH_LONG,
                        getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (rewardSnackbar != null)
                                    rewardSnackbar.dismiss();
                            }
                        });
                return;
            }

            if (RewardedVideo.isNotLoaded()) {
                showRewardVideo();
            } else {
                RewardedVideo.show();
            }
        }
    }

    private void dismissRateUs() {
        if (rateUsPopup != null && rateUsPopup.isShowing()) {
            rateUsPopup.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rateUsPopup != null && rateUsPopup.isShowing()) {
                rateUsPopup.dismiss();
                return true;
            }
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                onlineTemplatesCall.cancel();
                hideRefreshing();
                return true;
            }

            if (rewardPopup != null && rewardPopup.isShowing()) {
                rewardPending = false;
                rewardPopup.dismiss();
                return true;
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }

            showExitAd(rootLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void onEditStart() {
        if (!rewardPending) {
            return;
        }
        if (rewardPopup != null && rewardPopup.isShowing()) {
            dismissRewardPopup();
            RewardedVideo.show();
        }
    }

    @Override
    public void onEditEnd() {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onUndo() {
        rewardEarnedFlag = false;
        AnalyticsLogger.logEvent(this, "ad_reward_pic");
        LogUtils.logError("reward==", "impre");
        AnalyticsLogger.trackAdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
    }

    /**
     * Set by onClear and read by onRedo, so a reward is granted only after onClear has run.
     */
    private boolean rewardEarnedFlag;

    @Override
    public void onRedo() {
        if (rewardEarnedFlag) {
            if (polyArtInfo != null) {
                polyArtInfo.setRewardCountToday(polyArtInfo.getRewardCountToday() + 1);
                polyArtInfo.save();
            }

            rewardPending = false;
            if (selectedPage != null) {
                dismissRewardPopup();
                // Saved with sale type 0, so the page stays unlocked across restarts and
                // markSaleTypes will not touch it once hasNoUserWork no longer matches.
                selectedPage.setSaleType(0);
                selectedPage.save();
                if (selectedPage.isOffline()) {
                    openEditor(true, selectedPage.getContentUrl(), selectedPage.getName(), selectedPage.getThumbnailUrl(), true);
                } else if (FileChecker.fileExists(this, Uri.parse(selectedPage.getContentUrl()).getLastPathSegment())) {
                    openEditor(false, Uri.parse(selectedPage.getContentUrl()).getLastPathSegment(), selectedPage.getName(), selectedPage.getThumbnailUrl(), true);
                } else {
                    if (downloadProgressBar != null) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                    }
                    downloadTemplate(selectedPage, true, new PageSelectListener() {
                        @Override
                        public void onPageSelected(PageBean page, boolean openReward) {
                            openEditor(false, Uri.parse(page.getContentUrl()).getLastPathSegment(), page.getName(), page.getThumbnailUrl(), openReward);
                        }

                        @Override
                        public void onSelectionCleared() {
                            handler.sendEmptyMessage(107);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClear() {
        rewardEarnedFlag = true;
    }

    /**
     * Starts loading the video and, if the reward popup is open, swaps the button text for a
     * spinner until onEditStart shows the video.
     */
    public void showRewardVideo() {
        RewardedVideo.fetch(this);
        if (rewardPopup != null && rewardPopup.isShowing()) {
            if (rewardProgressBar != null)
                rewardProgressBar.setVisibility(View.VISIBLE);
            if (rewardClickText != null)
                rewardClickText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (polyArtInfo.getClickLateCount() == 0 && polyArtInfo.getTemplateFinishCount() >= 2 && !polyArtInfo.isShowRateUsWindow()) {
                    polyArtInfo.setShowRateUsWindow(true);
                    polyArtInfo.save();
                    showRateUsPopup();
                } else if (polyArtInfo.getClickLateCount() > 0 && polyArtInfo.getClickLateCount() < 3 && polyArtInfo.getTemplateFinishCount() >= 7) {
                    showRateUsPopup();
                }
            } catch (Exception e) {
                LogUtils.logError("log==", e.getMessage());
            }
        }
    }
}
