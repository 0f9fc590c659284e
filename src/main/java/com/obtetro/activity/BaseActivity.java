/*
 * Shared base for the app's activities. onCreate loads the single stored settings row, picks light
 * or dark background resources from it and may bind the background-music service, then calls the
 * subclass hooks setContentLayout and initViews in that order. Subclasses also get a template
 * download, which writes an SVG into app-private storage and reports to a PageSelectListener. They
 * also get an exit flow that either shows a full-screen native ad popup or finishes. The lifecycle
 * overrides keep rewarded video, music and a foreground flag in step, so returning from the
 * background shows one interstitial and a finishing activity does not pause the music.
 */
package com.obtetro.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.obtetro.ads.NativeAdManager;
import com.obtetro.ads.RewardedVideo;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.listener.PageSelectListener;
import com.obtetro.retrofit.RetrofitManager;
import com.obtetro.retrofit.SvgDownLoadService;
import com.obtetro.service.AudioService;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.InterstitialAdHelper;
import com.obtetro.windowdisplaycutout.WindowCutoutUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Non-null from startBackgroundSound until stopBackgroundSound. Both methods use it as the
     * marker of a live bind, so repeated starts bind only once.
     */
    public ServiceConnection serviceConnection;
    /**
     * Holds the most recently shown exit ad popup; each show replaces it. dismissExitAd, onDestroy
     * and subclass back handling close it through this field.
     */
    public PopupWindow popupWindow;
    /**
     * Set when the service connects. Until then onResume and onPause skip their music calls.
     */
    public AudioService.LocalBinder audioBinder;
    /**
     * The single settings row read in onCreate; null when no row exists.
     */
    public PolyArtInfo polyArtInfo;
    /**
     * Theme values chosen in onCreate from the dark-style flag. With no settings row,
     * windowBgColor and nativeAdBgRes keep the int default 0, while the two drawables use the
     * light set.
     */
    public int windowBgColor, adapterBgRes, dialogBgRes, nativeAdBgRes;
    /**
     * Cleared by onStop once the app's process has left the foreground, and set back in onResume,
     * where that change triggers one interstitial.
     */
    private boolean inForeground = true;

    /**
     * Set by finish so the onPause that follows does not pause the shared music.
     */
    private boolean finishing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a rewarded-video fetch and sets its listener to null, so no listener is attached
        // until a subclass sets one.
        RewardedVideo.fetch(this);
        RewardedVideo.setListener(null);
        finishing = false;
        // querySingle yields one row or null; the settings are kept as a single row.
        polyArtInfo = SQLite.select().from(PolyArtInfo.class).querySingle();
        if (polyArtInfo != null) {
            if (polyArtInfo.isOpenBackgroundSound()) {
                startBackgroundSound();
            }
            // Dark style picks the night window colour and dark drawables. The light branch reuses
            // the light adapter drawable for native ads.
            if (polyArtInfo.isOpenBlackStyle()) {
                windowBgColor = getResources().getColor(R.color.night_window_bg);
                adapterBgRes = R.drawable.dark_adapter_bg;
                dialogBgRes = R.drawable.dark__14;
                nativeAdBgRes = R.drawable.dark_native_bg;
            } else {
                windowBgColor = getResources().getColor(R.color.morning_window_bg);
                adapterBgRes = R.drawable.light_adapter_bg;
                dialogBgRes = R.drawable.light__29;
                nativeAdBgRes = R.drawable.light_adapter_bg;
            }
        } else {
            adapterBgRes = R.drawable.light_adapter_bg;
            dialogBgRes = R.drawable.light__29;
        }
        // Full screen mode is applied before the subclass sets its content view.
        WindowCutoutUtils.openFullScreenMode(BaseActivity.this);
        // setContentLayout must run before initViews because subclasses look up views from the
        // layout it sets. Both run after the theme fields are filled, so initViews can use them.
        setContentLayout();
        initViews();
    }

    abstract void setContentLayout();

    abstract void initViews();

    public Call<ResponseBody> svgDownloadCall;

    /**
     * Downloads the SVG named after pageBean's name plus ".svg" and saves it under getFilesDir,
     * using the last path segment of the page's content URL as the file name. For example, a
     * content URL ending in /abc.svg gives filesDir/abc.svg. On success the listener gets
     * onPageSelected with startWithReward passed through. An unsuccessful response, any exception
     * while reading or writing, and a network failure all end in onSelectionCleared. A null
     * listener is skipped.
     */
    protected void downloadTemplate(final PageBean pageBean, final boolean startWithReward, final PageSelectListener pageSelectListener) {
        RetrofitManager manager = RetrofitManager.getInstance();
        Retrofit retrofit = manager.getRetrofit("http://media.example/");
        SvgDownLoadService service = retrofit.create(SvgDownLoadService.class);
        // Each call replaces svgDownloadCall, so only the most recent request is reachable through
        // the field.
        svgDownloadCall = service.downloadSvg(pageBean.getName() + ".svg");
        svgDownloadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                FileOutputStream outputStream = null;
                try {
                    if (response != null && response.isSuccessful()) {
                        // The whole body is read into a String before the file is opened, so a
                        // failed read creates no file.
                        String content = response.body().string();
                        // FileOutputStream truncates an existing file with the same name.
                        outputStream = new FileOutputStream(new File(getFilesDir().getAbsolutePath() + "/" + Uri.parse(pageBean.getContentUrl()).getLastPathSegment()));
                        outputStream.write(content.getBytes());
                        outputStream.flush();
                        if (pageSelectListener != null) {
                            // Called only after the write and flush succeed, so the listener can
                            // read the saved file.
                            pageSelectListener.onPageSelected(pageBean, startWithReward);
                        }
                    } else {
                        if (pageSelectListener != null) {
                            pageSelectListener.onSelectionCleared();
                        }
                    }
                } catch (Exception e) {
                    if (pageSelectListener != null) {
                        pageSelectListener.onSelectionCleared();
                    }
                } finally {
                    // Closed in finally so the stream is released on both the success and error
                    // paths.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (pageSelectListener != null) {
                    pageSelectListener.onSelectionCleared();
                }
            }
        });
    }

    /**
     * When NativeAdManager has an ad, this logs ad_native_back, calls reset, then takes the ad and
     * shows it in a popup over rootView. The activity stays open until the user taps the dismiss
     * label. Without an ad the activity finishes at once. If takeAd returns null or an ad of
     * neither type, nothing is shown and the activity does not finish.
     */
    public void showExitAd(View rootView) {
        if (NativeAdManager.getInstance().hasAd()) {
            AnalyticsLogger.logEvent(this,"ad_native_back");
            NativeAdManager.getInstance().reset();
            Object object = NativeAdManager.getInstance().takeAd();
            if (object != null) {
                if (object instanceof NativeContentAd) {
                    showContentAd((NativeContentAd) object, rootView);
                } else if (object instanceof NativeAppInstallAd) {
                    showAppInstallAd((NativeAppInstallAd) object, rootView);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the exit popup for an app-install ad. Video ads go to the MediaView. Otherwise,
     * including when there is no VideoController, the cover ImageView is registered and filled
     * with the first ad image through Glide with disk and memory caching off. Texts are set only
     * when the ad supplies them, so missing ones keep the layout's text. Price is hidden when
     * absent, and rating when absent or exactly 0.0; a rating of 4.5 shows "4.5★".
     */
    private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd, View rootView) {
        // Inflated without a parent because the layout becomes the content of a PopupWindow, not
        // part of the activity's view hierarchy.
        @SuppressLint("InflateParams") RelativeLayout appInstallAdRl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.exit_admob_appinstall_ad, null);
        RelativeLayout appLayout = appInstallAdRl.findViewById(R.id.exit_appinstall_rl);
        // The outer area uses the adapter background and the card uses the dialog background, both
        // chosen by the theme in onCreate.
        appLayout.setBackgroundResource(adapterBgRes);
        NativeAppInstallAdView appInstallAdView = appInstallAdRl.findViewById(R.id.admob_native_app_install_view);
        appInstallAdView.setBackgroundResource(dialogBgRes);
        MediaView mediaView = appInstallAdView.findViewById(R.id.admob_exit_native_appinstall_media);
        ImageView mediaBgIv = appInstallAdView.findViewById(R.id.exit_ad_cover_iv);
        VideoController videoController = nativeAppInstallAd.getVideoController();
        if (videoController != null) {
            if (videoController.hasVideoContent()) {
                mediaBgIv.setVisibility(View.GONE);
                mediaView.setVisibility(View.VISIBLE);
                appInstallAdView.setMediaView(mediaView);
            } else {
                mediaBgIv.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                appInstallAdView.setImageView(mediaBgIv);
                if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0) {
                    Uri imageUri = nativeAppInstallAd.getImages().get(0).getUri();
                    if (imageUri != null) {
                        Glide.with(BaseActivity.this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mediaBgIv);
                    }
                }
            }
        } else {
            mediaBgIv.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
            appInstallAdView.setImageView(mediaBgIv);
            if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0) {
                Uri imageUri = nativeAppInstallAd.getImages().get(0).getUri();
                if (imageUri != null) {
                    Glide.with(BaseActivity.this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mediaBgIv);
                }
            }
        }
        TextView messageTv = appInstallAdView.findViewById(R.id.exit_ad_msg_tv);
        if (nativeAppInstallAd.getBody() != null) {
            messageTv.setText(nativeAppInstallAd.getBody().toString());
        }
        TextView installTv = appInstallAdView.findViewById(R.id.exit_ad_install_tv);
        if (nativeAppInstallAd.getCallToAction() != null) {
            installTv.setText(nativeAppInstallAd.getCallToAction().toString());
        }
        TextView priceTv = appInstallAdView.findViewById(R.id.appinstall_price_tv);
        if (nativeAppInstallAd.getPrice() != null) {
            priceTv.setVisibility(View.VISIBLE);
            priceTv.setText(nativeAppInstallAd.getPrice().toString());
        } else {
            priceTv.setVisibility(View.GONE);
        }
        TextView ratingTv = appInstallAdView.findViewById(R.id.appinstall_rating_tv);
        if (nativeAppInstallAd.getStarRating() != null && 0.0 != nativeAppInstallAd.getStarRating().doubleValue()) {
            ratingTv.setVisibility(View.VISIBLE);
            ratingTv.setText(nativeAppInstallAd.getStarRating().toString() + "★");
        } else {
            ratingTv.setVisibility(View.GONE);
        }
        TextView titleTv = appInstallAdView.findViewById(R.id.exit_ad_title_tv);
        if (nativeAppInstallAd.getHeadline() != null) {
            titleTv.setText(nativeAppInstallAd.getHeadline());
        }
        ImageView iconIv = appInstallAdView.findViewById(R.id.exit_ad_icon_iv);
        if (nativeAppInstallAd.getIcon() != null && nativeAppInstallAd.getIcon().getDrawable() != null) {
            iconIv.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
            // The icon view is registered only when the ad has an icon drawable.
            appInstallAdView.setIconView(iconIv);
        }
        appInstallAdView.setBodyView(messageTv);
        appInstallAdView.setCallToActionView(installTv);
        appInstallAdView.setHeadlineView(titleTv);
        // The views are registered on the ad view before setNativeAd binds the ad to them.
        appInstallAdView.setNativeAd(nativeAppInstallAd);
        TextView nopeTv = appInstallAdView.findViewById(R.id.exit_ad_nope_tv);
        nopeTv.setOnClickListener(this::onAppInstallNopeClick);
        // Each call makes a new full-window popup centred on rootView and overwrites the field, so
        // dismissExitAd only reaches the latest one.
        popupWindow = new PopupWindow(appInstallAdRl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popupWindow);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }


    /**
     * The dismiss label closes the popup and then finishes, completing the exit that showExitAd
     * held back.
     */
    private void onAppInstallNopeClick(View v) {
        dismissExitAd();
        finish();
    }

    /**
     * Same flow as showAppInstallAd for a content ad, without price or rating.
     */
    public void showContentAd(NativeContentAd nativeContentAd, View rootView) {
        @SuppressLint("InflateParams") RelativeLayout contentAdRl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.exit_admob_appcontent_ad, null);
        RelativeLayout contentLayout = contentAdRl.findViewById(R.id.exit_content_rl);
        contentLayout.setBackgroundResource(adapterBgRes);
        NativeContentAdView appContentAdView = contentAdRl.findViewById(R.id.admob_native_content_view);
        appContentAdView.setBackgroundResource(dialogBgRes);
        MediaView mediaView = appContentAdView.findViewById(R.id.admob_exit_native_content_media);
        ImageView mediaBgIv = appContentAdView.findViewById(R.id.exit_ad_cover_iv);
        VideoController videoController = nativeContentAd.getVideoController();
        if (videoController != null) {
            if (videoController.hasVideoContent()) {
                mediaBgIv.setVisibility(View.GONE);
                mediaView.setVisibility(View.VISIBLE);
                appContentAdView.setMediaView(mediaView);
            } else {
                mediaBgIv.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                appContentAdView.setImageView(mediaBgIv);
                if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                    Uri imageUri = nativeContentAd.getImages().get(0).getUri();
                    Glide.with(BaseActivity.this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mediaBgIv);
                }
            }
        } else {
            mediaBgIv.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
            appContentAdView.setImageView(mediaBgIv);
            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                Uri imageUri = nativeContentAd.getImages().get(0).getUri();
                Glide.with(BaseActivity.this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mediaBgIv);
            }
        }
        TextView messageTv = appContentAdView.findViewById(R.id.exit_ad_msg_tv);
        if (nativeContentAd.getBody() != null) {
            messageTv.setText(nativeContentAd.getBody().toString());
        }
        TextView installTv = appContentAdView.findViewById(R.id.exit_ad_install_tv);
        if (nativeContentAd.getCallToAction() != null) {
            installTv.setText(nativeContentAd.getCallToAction().toString());
        }
        ImageView iconIv = appContentAdView.findViewById(R.id.exit_ad_icon_iv);
        // The icon slot shows the logo and registers it as the logo view. Without a logo it shows
        // the first image's drawable but registers no view for it.
        if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null) {
            iconIv.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            appContentAdView.setLogoView(iconIv);
        } else if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
            iconIv.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        TextView titleTv = appContentAdView.findViewById(R.id.exit_ad_title_tv);
        if (nativeContentAd.getHeadline() != null) {
            titleTv.setText(nativeContentAd.getHeadline());
        }
        appContentAdView.setBodyView(messageTv);
        appContentAdView.setCallToActionView(installTv);
        appContentAdView.setHeadlineView(titleTv);
        appContentAdView.setNativeAd(nativeContentAd);
        TextView nopeTv = appContentAdView.findViewById(R.id.exit_ad_nope_tv);
        nopeTv.setOnClickListener(this::onContentNopeClick);
        popupWindow = new PopupWindow(contentAdRl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.anim_popupWindow);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void onContentNopeClick(View v) {
        dismissExitAd();
        finish();
    }

    /**
     * Does nothing when no popup was created or it is already hidden, so it can be called from
     * onDestroy and from click handlers alike.
     */
    public void dismissExitAd() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Unbinds and clears the connection; a second call does nothing because the field is then
     * null.
     */
    void stopBackgroundSound() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Binds AudioService with BIND_AUTO_CREATE, which creates it if needed, and starts playback
     * once the binder arrives in onServiceConnected. Does nothing while a connection is already
     * held.
     */
    void startBackgroundSound() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    audioBinder = (AudioService.LocalBinder) iBinder;
                    audioBinder.getService().playMusic();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // The platform calls this when the service's process goes away unexpectedly,
                    // not on unbindService. The stored binder is used to release the music.
                    audioBinder.getService().releaseMusic();
                }
            };
            Intent intent = new Intent(BaseActivity.this, AudioService.class);
            bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns true only when a running process whose name equals the package name reports
     * IMPORTANCE_FOREGROUND. A missing ActivityManager or process list yields false.
     */
    public boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After Home, for example, the process is no longer foreground, so the flag is cleared and
        // the next onResume of this activity shows an interstitial.
        if (!isAppForeground()) {
            inForeground = false;
        }
    }

    @Override
    protected void onResume() {
        // Restarts music if the service was bound earlier in this activity.
        if (audioBinder != null) {
            audioBinder.getService().restartMusic();
        }
        // The flag is reset before showing, so the interstitial appears once per return from the
        // background.
        if (!inForeground) {
            inForeground = true;
            InterstitialAdHelper.showInterstitialBack(this);
        }
        RewardedVideo.resume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        RewardedVideo.pause(this);
        if (audioBinder != null) {
            // Skipped once finish has been called, so closing this activity does not pause the
            // music.
            if (!finishing) {
                audioBinder.getService().pauseMusic();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed and the service unbound before super.onDestroy, so both are
        // released with the activity.
        dismissExitAd();
        stopBackgroundSound();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The flag is set before the later onPause reads it. overridePendingTransition is called
        // right after finish, as the platform requires, so the fade animations replace the default
        // exit transition.
        super.finish();
        finishing = true;
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
