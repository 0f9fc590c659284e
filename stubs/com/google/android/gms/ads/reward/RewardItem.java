// Stand-in for Google Mobile Ads (not rebuilt here): the reward a finished video grants; the code reads none of its details.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
