/*
 * Holds one parsed banner as final strings that the constructor sets once: a normal image address,
 * a large one, and the package it names for each of four stores. Nothing here checks for null or
 * empty values.
 */
package app.ads.banner;

/**
 * One banner of the config: its images and the package it advertises in each store.
 */
public class BannerItem
{
    public final String imageUrl;
    public final String largeImageUrl;
    public final String googlePackage;
    public final String amazonPackage;
    public final String samsungPackage;
    public final String huaweiPackage;

    public BannerItem(String imageUrl, String largeImageUrl, String googlePackage, String amazonPackage, String samsungPackage, String huaweiPackage)
    {
        this.imageUrl = imageUrl;
        this.largeImageUrl = largeImageUrl;
        this.googlePackage = googlePackage;
        this.amazonPackage = amazonPackage;
        this.samsungPackage = samsungPackage;
        this.huaweiPackage = huaweiPackage;
    }
}
