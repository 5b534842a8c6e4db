/*
 * Holds one parsed interstitial as final values that the constructor fixes: up to four image
 * addresses, one per screen shape, a background colour as an int, and a package per store. AdsTest
 * shows that an image missing from the config arrives as null, for example tabletLandscapeUrl.
 */
package app.ads.interstitial;

/**
 * One interstitial of the config: its image for each screen, background colour and the package it
 * advertises in each store.
 */
public class BannerItem {

    public final String url;
    public final String tabletPortraitUrl;
    public final String landscapeUrl;
    public final String tabletLandscapeUrl;
    public final int backgroundColor;
    /**
     * The gp, am, ss and hs prefixes match the config keys gppackage, ampackage, sspackage and
     * hspackage, as the AdsTest configs show.
     */
    public final String gpPackage;
    public final String amPackage;
    public final String ssPackage;
    public final String hsPackage;

    public BannerItem(String url, String tabletPortraitUrl, String landscapeUrl, String tabletLandscapeUrl, int backgroundColor,
                      String gpPackage, String amPackage, String ssPackage, String hsPackage) {
        this.url = url;
        this.tabletPortraitUrl = tabletPortraitUrl;
        this.landscapeUrl = landscapeUrl;
        this.tabletLandscapeUrl = tabletLandscapeUrl;
        this.backgroundColor = backgroundColor;
        this.gpPackage = gpPackage;
        this.amPackage = amPackage;
        this.ssPackage = ssPackage;
        this.hsPackage = hsPackage;
    }

}
