/*
 * Records which of a fixed set of store packages are installed, computed once in the constructor
 * and kept in a single static instance.
 */
package app.ads.interstitial;

import android.content.Context;
import android.content.pm.PackageManager;

public class StoreInfo {

    public final boolean vendingInstalled;
    public final boolean unknownStoreInstalled;
    public final boolean samsungInstalled;
    public final boolean amazonInstalled;

    public final String tag;

    /**
     * Each flag is one PackageManager lookup; samsungInstalled is true if either of its two
     * packages is found.
     */
    public StoreInfo(Context context, String tag) {
        vendingInstalled =
              isPackageInstalled("com.android.vending",context);

        amazonInstalled =
                isPackageInstalled("com.amazon.mShop.android",context);

        samsungInstalled =
                isPackageInstalled("com.sec.android.app.sns3",context)
                        ||
                isPackageInstalled("com.sec.android.app.samsungapps",context);

        unknownStoreInstalled =
                isPackageInstalled("",context);

        this.tag = tag;
    }



    //==============================================================================================
    //
    //  Static
    //
    //==============================================================================================
    public static StoreInfo instance;

    /**
     * Builds the instance on the first call only, with samsungGalaxyStore as its tag; later calls
     * return it unchanged whatever they pass, and the first two arguments are not used.
     */
    public static StoreInfo getInstance(Context context, String googlePlay, String amazonMarket, String samsungGalaxyStore) {

        if( instance == null )
            instance = new StoreInfo( context, samsungGalaxyStore );

        return instance;
    }

    /**
     * Names of three characters or fewer return false without a lookup; otherwise
     * NameNotFoundException means not installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        if(packagename.length()<=3)return false;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
