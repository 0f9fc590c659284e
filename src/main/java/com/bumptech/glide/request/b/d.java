package com.bumptech.glide.request.b;

import android.widget.ImageView;

/**
 * A target that displays an animatable drawable in an {@link ImageView} and starts and stops
 * its animation.
 */
public class d extends e<com.bumptech.glide.load.resource.a.b> {
  private com.bumptech.glide.load.resource.a.b c;
  private int b;

  public d(ImageView view) {
    this(view, -1);
  }

  /**
   * @param view the view to display the drawable in.
   * @param loopCount the loop count passed to the drawable
   */
  public d(ImageView view, int loopCount) {
    super(view);
    this.b = loopCount;
  }

  @Override
  public void a(
      com.bumptech.glide.load.resource.a.b resource,
      com.bumptech.glide.request.a.c<? super com.bumptech.glide.load.resource.a.b> animation) {
    // A nearly square drawable shown in a nearly square view is wrapped with the view's width.
    com.bumptech.glide.load.resource.a.b maybeWrappedResource = resource;
    if (!resource.a()) {
      // A zero height gives an infinite or NaN ratio, which fails the check below, so the drawable
      // is not wrapped.
      float viewRatio = a_4.getWidth() / (float) a_4.getHeight();
      float drawableRatio = resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
      // Both ratios must be within 0.05 of 1. A 100x98 view (1.02) passes; a 100x90 view (1.11)
      // does not.
      if (Math.abs(viewRatio - 1) <= 0.05F
          && Math.abs(drawableRatio - 1) <= 0.05F) {
        maybeWrappedResource = new i(resource, a_4.getWidth());
      }
    }
    super.a(maybeWrappedResource, animation);
    // c holds the drawable that was actually set, wrapped or not, so d() and e() start and stop
    // that one.
    c = maybeWrappedResource;
    maybeWrappedResource.a(b);
    maybeWrappedResource.start();
  }

  @Override
  protected void a(com.bumptech.glide.load.resource.a.b resource) {
    a_4.setImageDrawable(resource);
  }

  @Override
  public void d() {
    if (c != null) {
      c.start();
    }
  }

  @Override
  public void e() {
    if (c != null) {
      c.stop();
    }
  }
}
