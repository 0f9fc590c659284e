// Stand-in for Google Mobile Ads (not rebuilt here): the banner size constant the code names.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
