package com.obtetro.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.media.SoundPool;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.service.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-host side of the app's sounds: what the device's media framework and service manager give.
 */
public final class HostMedia {

    private HostMedia() {
    }

    /**
     * Call before the first activity starts. The one MediaPlayer source (assets/bgm.mp3) prepares as a
     * 3-minute track; binding AudioService creates it on first connection; unbinding releases its
     * music, as the service's onDestroy does on a device.
     */
    public static void install(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                controller.get().new LocalBinder() {
                    private boolean created;

                    @Override
                    public AudioService getService() {
                        if (!created) {
                            created = true;
                            controller.create();
                        }
                        return controller.get();
                    }
                });
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(true);
    }

    /** The device finishing MainActivity's load of raw/tap (click sound on). */
    public static void tapLoaded(Activity mainActivity) {
        SoundPool pool = ReflectionHelpers.getField(mainActivity, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.tap, true);
    }
}
