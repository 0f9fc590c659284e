// Stand-in for Google Mobile Ads (not rebuilt here): the frame a layout wraps an app-install ad in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
    }

    public void setPriceView(View view) {
    }

    public void setStarRatingView(View view) {
    }
}
