package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Loads the frames of a decoder one at a time into {@link android.graphics.Bitmap}s.
 */
class GifFrameLoader {
  /**
   * Called with the number of each frame as it becomes current.
   */
  private final FrameCallback callback;
  private final GifDecoder gifDecoder;
  private final Handler handler;
  private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;
  private DelayTarget current;
  private boolean isRunning = false;
  private boolean isLoadPending = false;
  private boolean isCleared;

  GifFrameLoader(
      FrameCallback frameCallback,
      GifDecoder decoder,
      Handler handler,
      GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
    // Without a handler, frame messages go to the main looper, so the callback and onFrameReady
    // run on the main thread.
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
    }
    this.callback = frameCallback;
    this.gifDecoder = decoder;
    this.handler = handler;
    this.requestBuilder = requestBuilder;
  }

  public GifFrameLoader(
      Context context, FrameCallback frameCallback, GifDecoder gifDecoder, int width, int height) {
    this(
        frameCallback,
        gifDecoder,
        null,
        getRequestBuilder(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
  }

  public interface FrameCallback {
    void onFrameReady(int index);
  }

  public void setFrameTransformation(Transformation<Bitmap> transformation) {
    if (transformation == null) {
      throw new NullPointerException("Transformation must not be null");
    }
    requestBuilder = requestBuilder.transform(transformation);
  }

  /**
   * Repeat calls while running do nothing. Resetting isCleared lets a cleared loader start again.
   */
  public void start() {
    if (isRunning) {
      return;
    }
    isRunning = true;
    isCleared = false;
    loadNextFrame();
  }

  public void stop() {
    isRunning = false;
  }

  /**
   * A load already in flight still finishes. Because isCleared is set, that frame is freed when it
   * arrives instead of being shown.
   */
  public void clear() {
    stop();
    if (current != null) {
      Glide.clear(current);
      current = null;
    }
    isCleared = true;
  }

  public Bitmap getCurrentFrame() {
    return current != null ? current.getResource() : null;
  }

  /**
   * The isLoadPending flag keeps at most one frame load in flight. The next load is requested only
   * from onFrameReady, after the previous frame arrives.
   */
  private void loadNextFrame() {
    if (!isRunning || isLoadPending) {
      return;
    }
    isLoadPending = true;
    gifDecoder.advance();

    // Uptime is the clock that Handler.sendMessageAtTime uses. For example, uptime 5000 plus a
    // gifDecoder.getNextDelay() of 100 posts the frame for 5100.
    long targetTime = SystemClock.uptimeMillis() + gifDecoder.getNextDelay();
    DelayTarget next = new DelayTarget(handler, gifDecoder.getCurrentFrameIndex(), targetTime);
    // A new FrameSignature key is made for every request, so no two frame requests ever have equal
    // keys.
    requestBuilder.signature(new FrameSignature()).into(next);
  }

  /**
   * Runs on the handler thread. current changes before the callback, so getCurrentFrame() already
   * returns the new frame inside it. The old frame is freed later by a posted message, not here.
   */
  void onFrameReady(DelayTarget frame) {
    if (isCleared) {
      handler.obtainMessage(2, frame).sendToTarget();
      isLoadPending = false;
      return;
    }

    DelayTarget previous = current;
    current = frame;

    callback.onFrameReady(frame.index);

    if (previous != null) {
      handler.obtainMessage(2, previous).sendToTarget();
    }
    isLoadPending = false;
    loadNextFrame();
  }

  private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> getRequestBuilder(
      Context context,
      GifDecoder gifDecoder,
      int width,
      int height,
      BitmapPool bitmapPool) {
    Encoder<GifDecoder> sourceEncoder = NullEncoder.get();
    GifFrameResourceDecoder bitmapDecoder = new GifFrameResourceDecoder(bitmapPool);
    GifFrameModelLoader streamDecoder = new GifFrameModelLoader();
    return Glide.with(context).using(streamDecoder, GifDecoder.class).load(gifDecoder)
                .as(Bitmap.class).sourceEncoder(sourceEncoder).decoder(bitmapDecoder).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
  }

  /**
   * Two instances are equal only when their UUIDs are equal.
   */
  static class FrameSignature implements Key {
    private final UUID uuid;

    public FrameSignature() {
      this(UUID.randomUUID());
    }

    FrameSignature(UUID uuid) {
      this.uuid = uuid;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof FrameSignature) {
        FrameSignature other = (FrameSignature) o;
        return other.uuid.equals(uuid);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return uuid.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  static class DelayTarget extends SimpleTarget<Bitmap> {
    private final Handler handler;
    private final int index;

    private final long targetTime;
    private Bitmap resource;

    public DelayTarget(Handler handler,
        int frameIndex, long targetTime) {
      this.handler = handler;
      this.index = frameIndex;
      this.targetTime = targetTime;
    }

    public Bitmap getResource() {
      return resource;
    }

    /**
     * A frame that is ready early waits until its target time. A frame that is ready late is
     * delivered as soon as the looper gets to it.
     */
    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
      this.resource = resource;
      Message msg = handler.obtainMessage(1, this);
      handler.sendMessageAtTime(msg, targetTime);
    }
  }

  // Message 1: a frame is ready; message 2: a frame can be freed.
  private class FrameLoaderCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 1) {
        DelayTarget frame = (DelayTarget) message.obj;
        onFrameReady(frame);
        return true;
      } else if (message.what == 2) {
        Glide.clear((DelayTarget) message.obj);
      }
      return false;
    }
  }
}
