// Stand-in for Ogury Presage (not rebuilt here): an ad unit configuration no network reads.
package io.presage.common;

public class AdConfig {
    public AdConfig(String adUnitId) {
    }
}
