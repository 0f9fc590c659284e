/*
 * Drives the settings screen. Each toggle is written to PolyArtInfo at once, and background music
 * follows its toggle as well as the activity's pause and resume. The first test opens the screen
 * with start_width_user, so its back button goes to ArtWorkActivity, which then shows the night
 * background. The second opens it without that extra, so the back key returns to TemplateActivity.
 * It also checks that the privacy web view, the feedback mail chooser and the social link each
 * open as expected.
 */
package com.obtetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.stub.HostMedia;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static PolyArtInfo stored() {
        // The single PolyArtInfo row is read again on every call, so each assertion sees what the
        // click actually saved.
        return SQLite.select().from(PolyArtInfo.class).querySingle();
    }

    private static MediaPlayer music(SettingActivity activity) {
        // Reads the player from the service bound through audioBinder. The field is null once
        // music has been switched off.
        return ReflectionHelpers.getField(activity.audioBinder.getService(), "player");
    }

    private static void click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after the click lets posted work, such as saves and service
        // calls, finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesSavedAtOnceAndNightModeThemesNextScreen() {
        HostMedia.install(app);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("start_width_user", true)).setup();
        SettingActivity activity = controller.get();

        click(activity, R.id.night_mode_rl);
        assertTrue(stored().isOpenBlackStyle());
        click(activity, R.id.sound_rl);
        assertTrue(stored().isOpenClickSound());
        click(activity, R.id.music_rl);
        assertTrue(stored().isOpenBackgroundSound());
        assertTrue(music(activity).isPlaying());
        // Pausing the controller stops playback, and resuming starts it again.
        controller.pause();
        assertFalse(music(activity).isPlaying());
        controller.resume();
        assertTrue(music(activity).isPlaying());
        click(activity, R.id.music_rl);
        assertFalse(stored().isOpenBackgroundSound());
        // Turning music off releases the player rather than only pausing it.
        assertNull(music(activity));

        click(activity, R.id.setting_back_rl);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtWorkActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ArtWorkActivity next = Robolectric.buildActivity(ArtWorkActivity.class, back).setup().get();
        // Night mode was switched on earlier, so the next screen's background must be the
        // night_window_bg color.
        assertEquals(app.getResources().getColor(R.color.night_window_bg),
                ((ColorDrawable) next.findViewById(R.id.art_work_rl).getBackground()).getColor());
    }

    @Test
    public void privacyFeedbackSocialAndBackToLibrary() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        click(activity, R.id.copyrigth_rl);
        WebView page = activity.findViewById(R.id.setting_web_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("http://media.example/app2d/privacypolicy.html", shadowOf(page).getLastLoadedUrl());
        // With the web view open, the back key hides it instead of finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(activity.isFinishing());

        click(activity, R.id.feed_back_rl);
        // Feedback wraps an ACTION_SEND intent in a chooser, with the address and subject taken
        // from string resources.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.supportemail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.supportemail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(activity, R.id.polyart_rl);
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://social.example/artapp/", social.getDataString());

        // Once the web view is hidden, back finishes the screen and starts TemplateActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
