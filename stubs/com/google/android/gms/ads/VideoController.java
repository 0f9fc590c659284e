// Stand-in for Google Mobile Ads (not rebuilt here): the plain ads here carry no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
