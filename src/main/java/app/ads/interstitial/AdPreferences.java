/*
 * Wraps the private preferences file that InterstitialAds reads and writes; one instance is shared
 * through the static field.
 */
package app.ads.interstitial;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    public static AdPreferences instance;
    public final SharedPreferences prefs;

    public AdPreferences(Context activity) {
        this.prefs = activity.getSharedPreferences("Ads.sharedName",Context.MODE_PRIVATE);
    }

}
