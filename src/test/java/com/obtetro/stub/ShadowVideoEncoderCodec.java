/*
 * Fakes an AVC encoder: frames drawn on the input Surface are JPEG-compressed and queued as input,
 * and the registered codec copies each input buffer to output unchanged.
 */
package com.obtetro.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the device's H.264 encoder under Robolectric: the input Surface draws into a bitmap
 * and each posted frame becomes one output sample (the frame as JPEG). Register with
 * {@code @Config(shadows = ShadowVideoEncoderCodec.class)}.
 */
@Implements(MediaCodec.class)
public class ShadowVideoEncoderCodec extends ShadowMediaCodec {

    /**
     * 2 << 20 is 2,097,152 bytes, the size of every input and output buffer, so one JPEG frame
     * must fit in it.
     */
    private static final int FRAME_BYTES = 2 << 20;

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        // Registered on each construction, before the base constructor runs.
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        return new Surface() {
            private Bitmap frame;
            private Canvas canvas;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // The bitmap takes its size from the first lock's dirty rect (say 720×1280), and
                // later locks reuse it whatever rect they pass.
                if (frame == null) {
                    frame = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(frame);
                }
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                // A -1 timeout waits for a free input buffer; queuing with time 0 and no flags
                // makes the sample's length the JPEG's byte count.
                int index = native_dequeueInputBuffer(-1);
                getBuffer(true, index).put(jpeg.toByteArray());
                native_queueInputBuffer(index, 0, jpeg.size(), 0, 0);
            }
        };
    }
}
