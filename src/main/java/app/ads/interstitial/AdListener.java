/*
 * Marker interface with no methods; InterstitialAds keeps one in host.
 */
package app.ads.interstitial;

public interface AdListener {
}
