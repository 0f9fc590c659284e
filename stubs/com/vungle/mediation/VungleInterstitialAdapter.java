// Stand-in for Vungle mediation (not rebuilt here): the adapter class that keys the extras of an ad request.
package com.vungle.mediation;

public class VungleInterstitialAdapter {
}
