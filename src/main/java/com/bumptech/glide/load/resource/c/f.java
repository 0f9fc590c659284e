package com.bumptech.glide.load.resource.c;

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
class f {
  /**
   * Called with the number of each frame as it becomes current.
   */
  private final b a_3;
  private final GifDecoder b;
  private final Handler c;
  private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> f_3;
  private a g;
  private boolean d = false;
  private boolean e = false;
  private boolean h;

  f(
      b frameCallback,
      GifDecoder decoder,
      Handler handler,
      GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
    // Without a handler, frame messages go to the main looper, so c and a(a) run on the main
    // thread.
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper(), new c());
    }
    this.a_3 = frameCallback;
    this.b = decoder;
    this.c = handler;
    this.f_3 = requestBuilder;
  }

  public f(
      Context context, b frameCallback, GifDecoder gifDecoder, int width, int height) {
    this(
        frameCallback,
        gifDecoder,
        null,
        a(context, gifDecoder, width, height, Glide.get(context).getBitmapPool()));
  }

  public interface b {
    void b(int index);
  }

  public void a(Transformation<Bitmap> transformation) {
    if (transformation == null) {
      throw new NullPointerException("Transformation must not be null");
    }
    f_3 = f_3.transform(transformation);
  }

  /**
   * Repeat calls while running do nothing. Resetting h lets a cleared loader start again.
   */
  public void a() {
    if (d) {
      return;
    }
    d = true;
    h = false;
    e();
  }

  public void b() {
    d = false;
  }

  /**
   * A load already in flight still finishes. Because h is set, that frame is freed when it arrives
   * instead of being shown.
   */
  public void c() {
    b();
    if (g != null) {
      Glide.clear(g);
      g = null;
    }
    h = true;
  }

  public Bitmap d() {
    return g != null ? g.a() : null;
  }

  /**
   * The e flag keeps at most one frame load in flight. The next load is requested only from a(a),
   * after the previous frame arrives.
   */
  private void e() {
    if (!d || e) {
      return;
    }
    e = true;
    b.advance();

    // Uptime is the clock that Handler.sendMessageAtTime uses. For example, uptime 5000 plus a
    // b.getNextDelay() of 100 posts the frame for 5100.
    long targetTime = SystemClock.uptimeMillis() + b.getNextDelay();
    a next = new a(c, b.getCurrentFrameIndex(), targetTime);
    // A new d key is made for every request, so no two frame requests ever have equal keys.
    f_3.signature(new d()).into(next);
  }

  /**
   * Runs on the handler thread. g changes before the callback, so d() already returns the new
   * frame inside it. The old frame is freed later by a posted message, not here.
   */
  void a(a frame) {
    if (h) {
      c.obtainMessage(2, frame).sendToTarget();
      e = false;
      return;
    }

    a previous = g;
    g = frame;

    a_3.b(frame.b);

    if (previous != null) {
      c.obtainMessage(2, previous).sendToTarget();
    }
    e = false;
    e();
  }

  private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> a(
      Context context,
      GifDecoder gifDecoder,
      int width,
      int height,
      BitmapPool bitmapPool) {
    Encoder<GifDecoder> sourceEncoder = NullEncoder.get();
    h bitmapDecoder = new h(bitmapPool);
    g streamDecoder = new g();
    return Glide.with(context).using(streamDecoder, GifDecoder.class).load(gifDecoder)
                .as(Bitmap.class).sourceEncoder(sourceEncoder).decoder(bitmapDecoder).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
  }

  /**
   * Two instances are equal only when their UUIDs are equal.
   */
  static class d implements Key {
    private final UUID a;

    public d() {
      this(UUID.randomUUID());
    }

    d(UUID uuid) {
      this.a = uuid;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof d) {
        d other = (d) o;
        return other.a.equals(a);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return a.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  static class a extends SimpleTarget<Bitmap> {
    private final Handler a;
    private final int b;

    private final long c;
    private Bitmap d;

    public a(Handler handler,
        int frameIndex, long targetTime) {
      this.a = handler;
      this.b = frameIndex;
      this.c = targetTime;
    }

    public Bitmap a() {
      return d;
    }

    /**
     * A frame that is ready early waits until its target time. A frame that is ready late is
     * delivered as soon as the looper gets to it.
     */
    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
      this.d = resource;
      Message msg = a.obtainMessage(1, this);
      a.sendMessageAtTime(msg, c);
    }
  }

  // Message 1: a frame is ready; message 2: a frame can be freed.
  private class c implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
      if (message.what == 1) {
        a frame = (a) message.obj;
        a(frame);
        return true;
      } else if (message.what == 2) {
        Glide.clear((a) message.obj);
      }
      return false;
    }
  }
}
