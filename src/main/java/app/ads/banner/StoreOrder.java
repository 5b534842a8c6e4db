package app.ads.banner;

public class StoreOrder
{
    /* stores tried, in this order, when a banner is clicked */
    public static final int []  order = {};
}
