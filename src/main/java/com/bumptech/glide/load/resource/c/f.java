package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
  private final com.bumptech.glide.b.a b;
  private final Handler c;
  private c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> f_3;
  private a g;
  private boolean d = false;
  private boolean e = false;
  private boolean h;

  f(
      b frameCallback,
      com.bumptech.glide.b.a decoder,
      Handler handler,
      c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> requestBuilder) {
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
      Context context, b frameCallback, com.bumptech.glide.b.a gifDecoder, int width, int height) {
    this(
        frameCallback,
        gifDecoder,
        null,
        a(context, gifDecoder, width, height, e_2.a(context).a()));
  }

  public interface b {
    void b(int index);
  }

  public void a(com.bumptech.glide.load.f<Bitmap> transformation) {
    if (transformation == null) {
      throw new NullPointerException("Transformation must not be null");
    }
    f_3 = f_3.b(transformation);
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
      e_2.a(g);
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
    b.a();

    // Uptime is the clock that Handler.sendMessageAtTime uses. For example, uptime 5000 plus a
    // b.b() of 100 posts the frame for 5100.
    long targetTime = SystemClock.uptimeMillis() + b.b();
    a next = new a(c, b.d(), targetTime);
    // A new d key is made for every request, so no two frame requests ever have equal keys.
    f_3.b(new d()).a(next);
  }

  /**
   * Runs on the handler thread. g changes before the callback, so d() already returns the new
   * frame inside it. The old frame is freed later by a posted message, not here.
   */
  void a(a frame) {
    if (h) {
      c.obtainMessage(2, frame).sendToTarget();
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

  private static c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> a(
      Context context,
      com.bumptech.glide.b.a gifDecoder,
      int width,
      int height,
      com.bumptech.glide.load.engine.a.c bitmapPool) {
    a_2 sourceEncoder = com.bumptech.glide.load.resource.a_2.b();
    h bitmapDecoder = new h(bitmapPool);
    g streamDecoder = new g();
    return e_2.b(context).a(streamDecoder, com.bumptech.glide.b.a.class).a(gifDecoder)
                .a(Bitmap.class).b(sourceEncoder).b(bitmapDecoder).b(true)
                .b(DiskCacheStrategy.NONE).b(width, height);
  }

  /**
   * Two instances are equal only when their UUIDs are equal.
   */
  static class d implements b_2 {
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
    public void a(MessageDigest messageDigest) {
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  static class a extends com.bumptech.glide.request.b.g<Bitmap> {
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
    public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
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
        e_2.a((a) message.obj);
      }
      return false;
    }
  }
}
