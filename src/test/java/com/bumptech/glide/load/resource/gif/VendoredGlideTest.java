/*
 * Robolectric tests of the frame loader and the drawable target. The first drives a GifFrameLoader
 * over a generated three-frame GIF and checks frame order, repeated start, clearing and
 * restarting. The second loads a GIF and a still PNG through Glide into
 * GlideDrawableImageViewTarget and checks the loop count, lifecycle start and stop, and square
 * wrapping. Both rely on pump to let background loads finish and delayed main-looper messages run.
 */
package com.bumptech.glide.load.resource.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VendoredGlideTest {

    /** A 1x1 GIF of the given number of frames, 100 ms each. */
    private static byte[] gif(int frames) {
        // The header is written once, then the same frame block once per frame, then one closing
        // byte, so only the frame count varies.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] head = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0xFF, 0xFF, 0, 0, 0};
        int[] frame = {0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0};
        for (int b : head) {
            out.write(b);
        }
        for (int i = 0; i < frames; i++) {
            for (int b : frame) {
                out.write(b);
            }
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * Each round sleeps 10 ms of real time so background loads can finish, then advances the
     * paused main looper by 20 ms, which delivers frame messages posted for a later uptime. It
     * stops early once done is true; when the rounds run out it just returns and the caller's
     * assertion decides.
     */
    private static void pump(int rounds, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** An image view of that size on the screen. */
    private static ImageView view(LinearLayout screen, int width, int height) {
        ImageView view = new ImageView(screen.getContext());
        screen.addView(view, new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private static File file(Context context, String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void frameLoaderLoadsFramesOneAtATimeUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider allocates a fresh bitmap on each obtain and does nothing on release.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        byte[] data = gif(3);
        decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        List<Integer> frames = new ArrayList<>();
        List<Bitmap> shown = new ArrayList<>();
        // A one-element array lets the callback lambda reach the loader, which is assigned only
        // after the lambda is built.
        GifFrameLoader[] loader = new GifFrameLoader[1];
        loader[0] = new GifFrameLoader(context, index -> {
            frames.add(index);
            shown.add(loader[0].getCurrentFrame());
        }, decoder, 1, 1);
        loader[0].start();
        // The second start does nothing while running, so only one load chain runs and frames are
        // not doubled.
        loader[0].start();
        pump(500, () -> frames.size() >= 4);
        // Index 0 after 2 shows the loader keeps advancing past the last frame.
        assertEquals(List.of(0, 1, 2, 0), frames.subList(0, 4));
        // Non-null because onFrameReady sets current before calling the callback.
        assertNotNull(shown.get(0));

        loader[0].clear();
        assertNull(loader[0].getCurrentFrame());
        int seen = frames.size();
        // Thirty rounds with no stop condition give any in-flight load time to arrive; it is
        // freed, not shown, so the count stays.
        pump(30, () -> false);
        assertEquals(seen, frames.size());
        // start resets isCleared, so the cleared loader runs again.
        loader[0].start();
        pump(500, () -> frames.size() > seen);
        assertTrue(frames.size() > seen);
    }

    @Test
    public void targetStartsAndStopsAnimationWithTheScreen() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(content);
        // The window manager of a device reports a shown app window visible; the host's does not.
        ReflectionHelpers.callInstanceMethod(content.getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ImageView animated = view(content, 100, 100);
        ImageView square = view(content, 100, 98);
        ImageView wide = view(content, 100, 90);
        // The loop count 3 is passed on to the animated drawable and read back below from its
        // field.
        Glide.with(activity).load(file(activity, "a.gif", gif(3))).into(new GlideDrawableImageViewTarget(animated, 3));
        pump(500, () -> animated.getDrawable() != null);
        GlideDrawable drawable = (GlideDrawable) animated.getDrawable();
        assertTrue(drawable.isAnimated());
        assertTrue(drawable.isRunning());
        assertEquals(3, (int) ReflectionHelpers.getField(drawable, "maxLoopCount"));
        // Glide.with(activity) ties the request to the activity's lifecycle, so stopping the
        // activity reaches the target's onStop and starting it reaches onStart.
        screen.pause().stop();
        assertFalse(drawable.isRunning());
        screen.start();
        assertTrue(drawable.isRunning());

        // A 50x51 still has a ratio of about 0.98, within 0.05 of 1, so the view decides wrapping:
        // 100x98 gives 1.02 and is wrapped, 100x90 gives 1.11 and is not.
        Bitmap still = Bitmap.createBitmap(50, 51, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        still.compress(Bitmap.CompressFormat.PNG, 100, png);
        File stillFile = file(activity, "s.png", png.toByteArray());
        Glide.with(activity).load(stillFile).into(new GlideDrawableImageViewTarget(square));
        Glide.with(activity).load(stillFile).into(new GlideDrawableImageViewTarget(wide));
        pump(500, () -> square.getDrawable() != null && wide.getDrawable() != null);
        assertTrue(square.getDrawable() instanceof SquaringDrawable);
        assertFalse(wide.getDrawable() instanceof SquaringDrawable);
    }
}
