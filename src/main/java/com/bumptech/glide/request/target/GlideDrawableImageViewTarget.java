package com.bumptech.glide.request.target;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * A target that displays an animatable drawable in an {@link ImageView} and starts and stops
 * its animation.
 */
public class GlideDrawableImageViewTarget extends ImageViewTarget<GlideDrawable> {
  private GlideDrawable resource;
  private int maxLoopCount;

  public GlideDrawableImageViewTarget(ImageView view) {
    this(view, -1);
  }

  /**
   * @param view the view to display the drawable in.
   * @param loopCount the loop count passed to the drawable
   */
  public GlideDrawableImageViewTarget(ImageView view, int loopCount) {
    super(view);
    this.maxLoopCount = loopCount;
  }

  @Override
  public void onResourceReady(
      GlideDrawable resource,
      GlideAnimation<? super GlideDrawable> animation) {
    // A nearly square drawable shown in a nearly square view is wrapped with the view's width.
    GlideDrawable maybeWrappedResource = resource;
    if (!resource.isAnimated()) {
      // A zero height gives an infinite or NaN ratio, which fails the check below, so the drawable
      // is not wrapped.
      float viewRatio = view.getWidth() / (float) view.getHeight();
      float drawableRatio = resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
      // Both ratios must be within 0.05 of 1. A 100x98 view (1.02) passes; a 100x90 view (1.11)
      // does not.
      if (Math.abs(viewRatio - 1) <= 0.05F
          && Math.abs(drawableRatio - 1) <= 0.05F) {
        maybeWrappedResource = new SquaringDrawable(resource, view.getWidth());
      }
    }
    super.onResourceReady(maybeWrappedResource, animation);
    // resource holds the drawable that was actually set, wrapped or not, so onStart() and onStop()
    // start and stop that one.
    this.resource = maybeWrappedResource;
    maybeWrappedResource.setLoopCount(maxLoopCount);
    maybeWrappedResource.start();
  }

  @Override
  protected void setResource(GlideDrawable resource) {
    view.setImageDrawable(resource);
  }

  @Override
  public void onStart() {
    if (resource != null) {
      resource.start();
    }
  }

  @Override
  public void onStop() {
    if (resource != null) {
      resource.stop();
    }
  }
}
