package app.ads.banner;

/**
 * Marks the editor activity that BannerAdView reports its banner size and errors to.
 */
public interface BannerListener2 {
}
