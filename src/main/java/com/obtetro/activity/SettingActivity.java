/*
 * Settings screen that shows on/off labels for dark style, background music and click sound, taken
 * from the stored settings row. Each tap flips one of them and saves the row. The labels
 * themselves hold the current state: each toggle compares its text with the on string. The screen
 * also offers the privacy page in an in-screen WebView, a feedback share, an external page, and a
 * back path that opens ArtWorkActivity or TemplateActivity depending on an intent flag.
 */
package com.obtetro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.util.ShareUtil;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "start_width_user" extra and false when absent; chooses which screen
     * returnToStart opens.
     */
    private boolean startWithUser;
    private RelativeLayout nightModeLayout, musicLayout, soundLayout, copyrightLayout, feedbackLayout, polyArtLayout, settingBackLayout, settingLayout;
    private TextView nightModeControlText, musicControlText, soundControlText;
    private WebView webView;
    /**
     * Background colours applied to the settings layout when dark style is toggled.
     */
    private int morningColor, nightColor;

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_setting);
        if (getIntent() != null) {
            startWithUser = getIntent().getBooleanExtra("start_width_user", false);
        }
    }

    @Override
    void initViews() {
        morningColor = Color.WHITE;
        nightColor = getResources().getColor(R.color.night_window_bg);
        morningColor = getResources().getColor(R.color.morning_window_bg);
        nightModeLayout = findViewById(R.id.night_mode_rl);
        nightModeControlText = findViewById(R.id.night_mode_control_tv);
        musicLayout = findViewById(R.id.music_rl);
        musicControlText = findViewById(R.id.music_control_tv);
        soundLayout = findViewById(R.id.sound_rl);
        soundControlText = findViewById(R.id.sound_control_tv);
        polyArtLayout = findViewById(R.id.polyart_rl);
        copyrightLayout = findViewById(R.id.copyrigth_rl);
        feedbackLayout = findViewById(R.id.feed_back_rl);
        polyArtLayout.setOnClickListener(this);
        copyrightLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        nightModeLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        // Labels are filled before any click, so the toggles, which read the label text, start
        // from the stored values.
        refreshSwitchTexts();
        settingBackLayout = findViewById(R.id.setting_back_rl);
        settingBackLayout.setOnClickListener(this);
        settingLayout = findViewById(R.id.setting_ll);
        // windowBgColor was chosen by BaseActivity.onCreate from the stored dark-style flag.
        settingLayout.setBackgroundColor(windowBgColor);
    }

    /**
     * Queries the settings row again only if BaseActivity found none. If it is still missing, the
     * labels keep their layout text.
     */
    private void refreshSwitchTexts() {
        if (polyArtInfo == null) {
            polyArtInfo = SQLite.select().from(PolyArtInfo.class).querySingle();
        }
        if (polyArtInfo != null) {
            if (polyArtInfo.isOpenBlackStyle()) {
                nightModeControlText.setText(R.string.on);
            } else {
                nightModeControlText.setText(R.string.off);
            }
            if (polyArtInfo.isOpenBackgroundSound()) {
                musicControlText.setText(R.string.on);
            } else {
                musicControlText.setText(R.string.off);
            }
            if (polyArtInfo.isOpenClickSound()) {
                soundControlText.setText(R.string.on);
            } else {
                soundControlText.setText(R.string.off);
            }
        }
    }

    /**
     * Starts the screen chosen by startWithUser, then finishes this one.
     */
    private void returnToStart() {
        if (startWithUser) {
            Intent intent = new Intent(SettingActivity.this, ArtWorkActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SettingActivity.this, TemplateActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_rl:
                // A label reading on turns the setting off and unbinds the music service. Any
                // other label turns it on and binds the service. The row is saved after either
                // branch.
                if (musicControlText.getText().toString().equalsIgnoreCase(getString(R.string.on))) {
                    polyArtInfo.setOpenBackgroundSound(false);
                    musicControlText.setText(R.string.off);
                    stopBackgroundSound();
                } else {
                    musicControlText.setText(R.string.on);
                    polyArtInfo.setOpenBackgroundSound(true);
                    startBackgroundSound();
                }
                polyArtInfo.save();
                break;
            case R.id.night_mode_rl:
                if (nightModeControlText.getText().toString().equalsIgnoreCase(getString(R.string.on))) {
                    // Only this screen's background changes at once. The other theme resources are
                    // read in BaseActivity.onCreate, so they follow the new value in activities
                    // created afterwards.
                    settingLayout.setBackgroundColor(morningColor);
                    polyArtInfo.setOpenBlackStyle(false);
                    nightModeControlText.setText(R.string.off);
                } else {
                    settingLayout.setBackgroundColor(nightColor);
                    nightModeControlText.setText(R.string.on);
                    polyArtInfo.setOpenBlackStyle(true);
                }
                polyArtInfo.save();
                break;
            case R.id.sound_rl:
                // Click sound has no immediate effect here; only the flag and the label change.
                if (soundControlText.getText().toString().equalsIgnoreCase(getString(R.string.on))) {
                    polyArtInfo.setOpenClickSound(false);
                    soundControlText.setText(R.string.off);
                } else {
                    soundControlText.setText(R.string.on);
                    polyArtInfo.setOpenClickSound(true);
                }
                polyArtInfo.save();
                break;
            case R.id.copyrigth_rl:
                // The WebView is set up on first use and then shown. The page loads on every tap
                // and is scrolled to the top.
                showCopyrightPage();
                webView.loadUrl("http://media.example/app2d/privacypolicy.html");
                webView.scrollTo(0, 0);
                break;
            case R.id.feed_back_rl:
                ShareUtil.shareContent(this, getString(R.string.supportemail_subject), "", getString(R.string.supportemail_address), null);
                break;
            case R.id.polyart_rl:
                try {
                    Uri uri = Uri.parse("https://social.example/artapp/");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // no activity can open the link
                }
                break;
            case R.id.setting_back_rl:
                returnToStart();
                break;
            default:
                break;
        }
    }

    /**
     * Configures the WebView only on the first call. Returning true from shouldOverrideUrlLoading
     * stops link taps inside the page from loading anything.
     */
    private void showCopyrightPage() {
        if (webView == null) {
            webView = findViewById(R.id.setting_web_view);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
        }
        webView.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
                return true;
            } else if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                returnToStart();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
