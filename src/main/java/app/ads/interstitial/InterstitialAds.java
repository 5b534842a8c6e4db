/*
 * Chooses and shows full-screen promotional banners from a JSON list that is fetched at most once
 * every 24 hours. The constructor restores the saved index and counters and measures the screen.
 * It then either parses the cached JSON or starts JsonDownloadTask, whose result is saved and
 * passed to parseJson. parseJson fills banners and, if a show was asked for earlier, calls
 * loadBanner. loadBanner preloads the image for the current orientation with Glide and, on
 * success, records currentBanner and posts an ADREQUEST through InterstitialRequestTask.
 * showInterstitial then opens InterstitialActivity for that banner.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.util.ActivityStateChecker;

import com.selvaren.ads.interstitial.InterstitialActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAds implements InterstitialRequestTask.Listener
{
    /**
     * Progress marker: 0 at start, 1 once a list parses, 2 while an image loads, 4 when it is
     * ready, 5 after the interstitial activity starts.
     */
    public int state                          =  0;

    public ArrayList<BannerItem> banners;

    public boolean isTablet;
    /**
     * Set when loadBanner runs before any list exists; parseJson clears it and calls loadBanner
     * once a list arrives.
     */
    public boolean pendingShow;

    /**
     * Display width and height in dp; the smaller of the two decides isTablet.
     */
    public final int screenWidthDp;
    public final int screenWidthDpAlt;
    /**
     * Position in banners of the banner to load next, persisted as AdsInterstitial.listIndex.
     */
    public int listIndex;
    public int shownCount;
    public boolean activityReady;
    public final Activity activity;
    public final AdPreferences storage;
    public JsonDownloadTask jsonTask;
    public String currentImageUrl;
    public BannerItem currentBanner;
    public AdListener host;
    public final String placementName;
    public boolean showPending;


    public InterstitialAds(Activity activity, String placement)
    {
        this.activity = activity;
        // One AdPreferences is created on first use and shared by every instance.
        if (AdPreferences.instance == null)
            AdPreferences.instance = new AdPreferences(activity);
        storage = AdPreferences.instance;

        // Only the last argument reaches StoreInfo, as its tag, and only on the first call.
        StoreInfo.getInstance(
                activity,
                "",
                ActivityStateChecker.resolveAdString("",""),
                ActivityStateChecker.resolveAdString("",""));

        placementName = placement;

        listIndex = storage.prefs.getInt("AdsInterstitial.listIndex",0);
        shownCount = storage.prefs.getInt("AdsInterstitial.shownCount",0);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        float scaleFactor = activity.getResources().getDisplayMetrics().density;

        // Example: 1080 x 1920 px at density 3.0 gives 360 x 640 dp; the smaller side, 360, is not
        // over 600, so isTablet is false.
        screenWidthDp     = (int) (displaymetrics.widthPixels / scaleFactor);
        screenWidthDpAlt  = (int) (displaymetrics.heightPixels / scaleFactor);
        isTablet          = Math.min(screenWidthDp,screenWidthDpAlt) > 600;

        long jsonTime =  storage.prefs.getLong("AdsInterstitial.jsonTime",0);
        long elapsedTimeMillis =  System.currentTimeMillis() - jsonTime;
        // The cache counts as fresh only if a download time was saved and at most 86,400,000 ms
        // (24 h) have passed since; parse failures reset that time to 0, which forces a new
        // download.
        boolean uptodate = (jsonTime !=0) && elapsedTimeMillis <= 24*60*60*1000;

        if(!uptodate){

            // afegir http request by task

            // request the list only in case there is no pending task already
            if(jsonTask==null) {
                jsonTask = new JsonDownloadTask();
                jsonTask.execute(ActivityStateChecker.resolveAdString("",
                        ""));
            }
        }
        else
        {
            // With a fresh cache the saved JSON is parsed directly, with no network request.
            String sJSon = storage.prefs.getString("AdsInterstitial.json", "");
            parseJson( sJSon );
        }
    }

    /**
     * Drops any outstanding show request after a download or parse failure, so a list that arrives
     * later does not call loadBanner by itself.
     */
    public void resumePending(String why)
    {
        if(pendingShow) {
            pendingShow = false;
        }
    }

    /**
     * Updates the field and commits it synchronously so the count survives restarts.
     */
    public void setShownCount(int count) {
        shownCount = count;
        SharedPreferences.Editor e = storage.prefs.edit();
        e.putInt( "AdsInterstitial.shownCount", count );
        e.commit();
    }

    public boolean hasCurrentBanner() {
        return currentBanner!=null;
    }

    public void loadBanner()
    {
        // With no list yet, the request is kept in pendingShow instead.
        if( banners != null && !banners.isEmpty() )
        {
            state = 2;
            // Cleared first so that showInterstitial does nothing until the new image has loaded.
            currentBanner = null;
            currentImageUrl = null;

            // Guards against a stored index that is past the end of a shorter list.
            if( listIndex < 0 || listIndex >= banners.size() )
                listIndex = 0;

            final BannerItem currentOption = banners.get(listIndex);

            String auxUrl = currentOption.url;

            final int orientation  = activity.getResources().getConfiguration().orientation;
            final boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Portrait uses the tablet portrait URL on tablets when one exists, else the base url;
            // landscape prefers the tablet landscape URL on tablets, then landscapeUrl, then the
            // base url.
            if(!landscape) {
                if(isTablet&&currentOption.tabletPortraitUrl!=null)
                    auxUrl = currentOption.tabletPortraitUrl;
            }
            else {
                if(isTablet&&currentOption.tabletLandscapeUrl!=null)
                    auxUrl = currentOption.tabletLandscapeUrl;
                else
                if(currentOption.landscapeUrl!=null)
                    auxUrl = currentOption.landscapeUrl;
            }

            if(activity!=null&&!activity.isDestroyed()&&!activity.isFinishing()) {

                final String finalUrl = auxUrl;


                // submit() loads the image without binding it to a view; only the listener
                // callbacks act on the outcome.
                Glide.with(activity)
                        .load(auxUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // Only here does the banner count as ready; the request reports
                                // this app's package, the promoted package, the placement name and
                                // placement 2.
                                state = 4;
                                currentBanner     = currentOption;
                                currentImageUrl   = finalUrl;

                                new InterstitialRequestTask(activity, InterstitialAds.this).execute(
                                        buildAdRequest(
                                                "ADREQUEST",
                                                activity.getPackageName(),
                                                currentOption.gpPackage,
                                                placementName,
                                                2) );
                                // Returning false lets Glide continue its normal handling of the
                                // result.
                                return false;
                            }
                        })
                        // loads the image in its original size
                        .submit();
            }
        }
        else
            pendingShow = true;
    }

    /**
     * Fetches the banner list with a GET; the network work runs off the main thread and the saving
     * happens in onPostExecute on it.
     */
    public class JsonDownloadTask extends AsyncTask<String, Object, String> {

        public URL url = null;
        public HttpURLConnection connection;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params)
        {
            BufferedReader      reader = null;
            InputStream         stream = null;

            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                // 10 s to connect and 15 s per read; a timeout raises IOException, and the task
                // then returns null.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                // Only HTTP 200 is read; any other status falls through to return null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without their line breaks.
                        sb.append(line);
                    }

                    return sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {

            // A null or empty result counts as a failed download.
            if(result!=null&&result.length()>0) {
                // save time
                SharedPreferences.Editor timeEditor = storage.prefs.edit();
                // Time and JSON are committed separately; parseJson resets the time to 0 if the
                // content turns out unusable.
                timeEditor.putLong( "AdsInterstitial.jsonTime", System.currentTimeMillis() );
                timeEditor.commit();

                // save json
                SharedPreferences.Editor jsonEditor = storage.prefs.edit();
                jsonEditor.putString( "AdsInterstitial.json", result );
                jsonEditor.commit();

                // parse json
                parseJson(result);
            }
            else {
                // Cleared so that a new download task may be started.
                jsonTask = null;
                resumePending( "error while downloading from server =|" + result + "|");
            }
        }
    }


    /**
     * Turns the JSON text into banners after checking, in order, that it parses, that version is
     * above 0 and that an interstitial array yields at least one usable item. Each failure clears
     * pendingShow and resets the saved download time to 0, so the next construction downloads
     * again.
     */
    public final void parseJson(String jResult)
    {
        JSONObject json = null;

        try {
            json = new JSONObject( jResult );
        } catch (JSONException e) {
            resumePending( "json new JSONObject error" );
            SharedPreferences.Editor editor = storage.prefs.edit();
            editor.putLong( "AdsInterstitial.jsonTime", 0 );
            editor.commit();
        }

        if( json != null )
        {
            int version = -1;
            try {
                // A missing or non-integer version leaves -1, which is rejected below.
                version = json.getInt("version");
            } catch (JSONException e) {
            }

            if( version > 0 )
            {
                JSONArray listBanners = null;
                try
                {
                    listBanners = json.getJSONArray("interstitial");
                } catch (JSONException e) {
                    Log.i("J4FBanner", "json.getJSONArra error");
                    listBanners = null;
                }

                ArrayList<BannerItem> list = null;
                if( listBanners != null ) {
                    list = new ArrayList<BannerItem>();
                    // An item missing the URL key or any of the four package keys throws and is
                    // skipped, so the list can be shorter than the array.
                    for( int i = 0; i < listBanners.length(); i++ ) {
                        try {
                            JSONObject item = listBanners.getJSONObject(i);
                            String url = item.getString("");
                            String S    = ActivityStateChecker.getOptionalString("", item);
                            String M    = ActivityStateChecker.getOptionalString("interLandS", item);
                            String XL   = ActivityStateChecker.getOptionalString("interLandL", item);
                            String gp   = item.getString("gppackage");
                            String am   = item.getString("ampackage");
                            String ss   = item.getString("sspackage");
                            String hs   = item.getString("hspackage");
                            String bColor = ActivityStateChecker.getOptionalString("", item);
                            // Black stays when no color is given or when Color.parseColor rejects
                            // the text.
                            int color = Color.BLACK;

                            if (bColor != null){
                                try {
                                    color = Color.parseColor( bColor );
                                }catch (Exception ignored){}
                            }

                            list.add( new BannerItem(url, S, M, XL, color, gp , am , ss , hs) );
                        } catch (JSONException e) {
                        }
                    }
                }

                // Assigned even when null or empty, which discards any earlier list.
                banners = list;
                if(list==null||list.size()==0){

                    if(banners == null)
                        resumePending("banners list returns null");
                    else
                        resumePending("banners to display size is "+ banners.size());

                    SharedPreferences.Editor editor = storage.prefs.edit();
                    editor.putLong( "AdsInterstitial.jsonTime", 0 );
                    editor.commit();
                    return;
                }
                else {
                    // esborrar l'historic de posicions mostrades a la versió anterior
                    int lastVersion = storage.prefs.getInt("AdsInterstitial.lastVersion",-1);
                    // A version newer than the last one seen restarts selection at the first
                    // banner that does not promote this app; for the very first list (lastVersion
                    // -1) the stored index is kept.
                    if( version > lastVersion )
                    {
                        // al moment es mostra el 0
                        if( lastVersion != -1 )
                            selectValidIndex(0);

                        SharedPreferences.Editor e = storage.prefs.edit();
                        e.putInt( "AdsInterstitial.lastVersion", version );
                        e.commit();
                    }

                    state = 1;

                    // A show asked for before the list arrived is served now.
                    if( pendingShow ) {
                        pendingShow = false;
                        loadBanner();
                    }
                }
            }
            else
            {
                resumePending( "Banner list version is " + version );

                SharedPreferences.Editor editor = storage.prefs.edit();
                editor.putLong( "AdsInterstitial.jsonTime", 0 );
                editor.commit();
            }
        }
        else
        {
            resumePending("json new JSONObject returns null");

            SharedPreferences.Editor editor = storage.prefs.edit();
            editor.putLong( "AdsInterstitial.jsonTime", 0 );
            editor.commit();
        }
        jsonTask = null;
    }


    /**
     * Serializes an ad event to JSON with VERSION fixed at 1 and returns null if a put fails.
     * Example: ("ADREQUEST", own package, promoted package, placement name, 2) gives an object
     * with keys VERSION, ACTION, PACKAGE_NAME, PACKAGE_NAME_AD, AD_NAME and AD_PLACEMENT.
     */
    public String buildAdRequest(String ACTION,
                                 String PACKAGE_NAME,
                                 String PACKAGE_NAME_AD,
                                 String AD_NAME,
                                 int AD_PLACEMENT)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("VERSION", 1);
            json.put("ACTION",  ACTION);

            json.put("PACKAGE_NAME", PACKAGE_NAME);
            json.put("PACKAGE_NAME_AD", PACKAGE_NAME_AD);

            json.put("AD_NAME", AD_NAME);
            json.put("AD_PLACEMENT", AD_PLACEMENT);

        }
        catch(JSONException ex){
            return null;
        }

        return json.toString();
    }


    /**
     * Starting at pos, finds the first banner whose gp, ss and am packages all differ from this
     * app's package, wrapping to 0 past the end, and saves it as listIndex. Example with 3 banners
     * where only banner 0 promotes this app: pos 0 fails, pos becomes 1 and checked 1, banner 1
     * passes and is saved. If every banner fails, the loop stops after 3 checks back at the
     * starting pos. banners must be non-empty, and hsPackage is not compared.
     */
    public final void selectValidIndex(int pos){

        if(pos<0||pos>banners.size()-1)
            pos = 0;

        BannerItem item = banners.get(pos);
        boolean isValid = true;
        int checked = 0;

        do {
            isValid = true;

            if( item.gpPackage != null && item.gpPackage.compareTo( activity.getPackageName() ) == 0)
                isValid = false;
            else
            if( item.ssPackage != null && item.ssPackage.compareTo( activity.getPackageName() ) == 0)
                isValid = false;
            else
            if( item.amPackage != null && item.amPackage.compareTo( activity.getPackageName() ) == 0)
                isValid = false;

            if( !isValid )
            {
                pos++;

                if(pos>banners.size()-1)
                    pos = 0;

                item = banners.get(pos);
            }
        }
        while( !isValid && ++checked < banners.size() );

        SharedPreferences.Editor e = storage.prefs.edit();
        e.putInt( "AdsInterstitial.listIndex", pos );
        e.commit();

        listIndex = pos;
    }

    /**
     * Opens InterstitialActivity only when a banner image is ready and the activity is not
     * finishing; if activityReady is false it only sets showPending. The extras carry the image
     * URL, the package names and the background color, and 48484 is the request code for the
     * result.
     */
    public void showInterstitial()
    {
        if( hasCurrentBanner() && !activity.isFinishing() ) {

            if( activityReady ) {
                Intent intent = new Intent(activity, InterstitialActivity.class);

                intent.putExtra( "",        currentImageUrl);

                intent.putExtra( "extra_gpPackage", currentBanner.gpPackage);
                intent.putExtra( "extra_amPackage", currentBanner.amPackage);
                intent.putExtra( "extra_ssPackage", currentBanner.ssPackage);
                intent.putExtra( "",        currentBanner.hsPackage );
                intent.putExtra( "extra_bckColor",  currentBanner.backgroundColor );

                activity.startActivityForResult(intent, 48484);
                state = 5;
            }
            else
              showPending = true;
        }
    }
}
