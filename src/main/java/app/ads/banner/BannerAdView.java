/*
 * Shows a rotating image banner inside a host FrameLayout, using a JSON list of banners that is
 * cached in shared preferences for up to a day and otherwise fetched again by RemoteConfigFetcher.
 * The constructor either parses the cached JSON or starts the download, and parseConfig fills the
 * banners list and, if showBanner was called too early, runs it once the list is ready. showBanner
 * places an ImageView and loadImage loads the selected banner with Glide. Each successful load
 * records an impression and schedules refreshTask, which calls nextBanner to move the persisted
 * index forward. A click opens a store page for the banner and records a click event.
 */
package app.ads.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.photo.listeners.ClearToolbarRunnable;
import app.photo.listeners.ToolbarResizeRunnable;
import app.ads.interstitial.AdPreferences;
import app.ads.interstitial.StoreInfo;
import app.util.ActivityStateChecker;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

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

public class BannerAdView implements RequestTask.Listener
{
    /**
     * Lifetime of the cached JSON in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, so a list
     * saved 3 hours ago is reused and one saved 25 hours ago is fetched again.
     */
    private static final int DOWNLOAD_EXPIRATION = (1000 * 60 * 60 * 24);

    /* flags used when opening a store app or store web page */
    private static final int STORE_INTENT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

    // Possibles states
    private static final int NON_INITIALIZED = 0;
    /**
     * Set once parseConfig has a usable list, and again after a failed first load, so that
     * showBanner may be called.
     */
    private static final int WAITTING = 1;
    /**
     * Set by showBanner while Glide loads the first image into a new view.
     */
    private static final int DOWNLOADING = 2;
    /**
     * Set when an image has loaded; clicks are handled and nextBanner rotates only in this state.
     */
    private static final int SHOWING = 4;
    /**
     * Set by nextBanner while the following image loads; if that load fails, the state goes back
     * to SHOWING so the old image stays clickable.
     */
    private static final int WAITTING_NEXT = 5;

    /**
     * Sent as AD_NAME in the impression and click events.
     */
    public final String placement;

    /**
     * Moves from NON_INITIALIZED to WAITTING after parsing, then to DOWNLOADING in showBanner,
     * SHOWING when loaded, and WAITTING_NEXT during rotation.
     */
    public int state = NON_INITIALIZED;

    public final Activity activity;
    public final FrameLayout container;
    public ImageView bannerView;

    /**
     * When set, it is cast to PhotoEditorActivity by reportError and onResourceReady, so the
     * toolbar can be resized or cleared on the UI thread.
     */
    public BannerListener2 listener;
    /**
     * Read by refreshTask: rotation happens only while this is true.
     */
    public boolean visible;

    /* banners configuration loaded from json */
    public ArrayList<BannerItem> banners; /* the list of possible banners */

    /**
     * Restored from and saved to the "AdsBanner.listIndex" preference, so the rotation carries on
     * across new instances.
     */
    public int bannerIndex = 0; /* index (or banners) with priority to be download/installed. It rotates */
    /**
     * Set after a click has been handled and its event sent.
     */
    public boolean clicked;

    /**
     * Non-null only while a download is in flight; parseConfig and a failed download both clear
     * it.
     */
    public RemoteConfigFetcher downloader;

    public final AdPreferences prefs;

    public final StoreInfo store;
    /**
     * Created by scheduleRefresh and cleared by nextBanner; holds the one pending refreshTask
     * callback.
     */
    public Handler refreshHandler;

    /**
     * Screen width in density-independent pixels, compared against 720 in loadImage to choose the
     * large image.
     */
    public int screenWidthDp;

    /**
     * Set when showBanner runs before any list exists; parseConfig then calls showBanner, and
     * reportError clears it and tells the listener to clear the toolbar.
     */
    public boolean pendingShow;

    /**
     * The banner whose image last loaded; clicks use it rather than the one at bannerIndex, which
     * may already point at the next item.
     */
    public BannerItem currentBanner;

    public Runnable refreshTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Skips the rotation once the activity is finishing or the banner is hidden; no new
            // refresh is scheduled in that case, so the rotation stops until an image loads again.
            if (activity.isFinishing() == false && visible)
                nextBanner();
        }
    };

    /**
     * Sets up the shared preference and store singletons, works out the screen width in dp, and
     * then either parses a cached list that is still fresh or starts a download. The list
     * therefore arrives later, and showBanner may run before it does.
     */
    @SuppressLint("CommitPrefEdits")
    public BannerAdView(Activity activity, FrameLayout container, String placement)
    {
        this.activity = activity;
        this.container = container;

        // AdPreferences and StoreInfo are shared through static instances, so only the first
        // banner builds them and later banners reuse them.
        if (AdPreferences.instance == null)
            AdPreferences.instance = new AdPreferences(activity);
        this.prefs = AdPreferences.instance;
        {
            ActivityStateChecker.resolveAdString("", "");
            String baseJson = ActivityStateChecker.resolveAdString("", "");
            if (StoreInfo.instance == null)
                StoreInfo.instance = new StoreInfo(activity, baseJson);
            this.store = StoreInfo.instance;
        }

        this.placement = placement;
        // Picks up the rotation where an earlier instance stopped; showBanner clamps it if the new
        // list is shorter.
        this.bannerIndex = prefs.prefs.getInt("AdsBanner.listIndex", 0);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaleFactor = activity.getResources().getDisplayMetrics().density;
        // Example: 1080 pixels at density 3.0 gives 360 dp, which stays below the 720 dp limit for
        // large images.
        float widthDp = metrics.widthPixels / scaleFactor;
        this.screenWidthDp = (int)widthDp;

         long now = System.currentTimeMillis();
        long jsonTime = prefs.prefs.getLong("AdsBanner.jsonTime", 0);

         boolean valid = false;
        // A saved time of 0 means no valid cache; parseConfig writes 0 whenever the cached JSON
        // turns out to be unusable.
        if (jsonTime != 0 && (now - jsonTime) <= DOWNLOAD_EXPIRATION)
            valid = true;

        /* si no hay json y no acutalizado se descarga */
        if (valid == false)
        {
            /* must download the new json config from server*/
            if (this.downloader == null)
            {
                this.downloader = new RemoteConfigFetcher();
                String baseServerUrl = ActivityStateChecker.resolveAdString("", "");
                // The result arrives in onPostExecute on the UI thread, which saves the body and
                // time and then calls parseConfig.
                this.downloader.execute(new String[]{baseServerUrl});
            }
        }
        else
        {
            /* must parse the json config */
            String json = prefs.prefs.getString("AdsBanner.json", "");
            // A cached string that fails to parse resets the saved time to 0, so the next instance
            // downloads the list again.
            parseConfig(json);
        }
    }

    /**
     * Acts only while a show is pending: it drops the pending request and asks the listener
     * activity to clear its toolbar on the UI thread. When nothing is pending the call has no
     * visible effect.
     */
    public final void reportError(String message)
    {
        if (this.pendingShow)
        {
            this.pendingShow = false;
            if (this.listener != null)
            {
                PhotoEditorActivity a = (PhotoEditorActivity) this.listener;
                a.runOnUiThread(new ClearToolbarRunnable(a));
            }
        }
    }

    /**
     * Needs a parsed list. Without one it only sets pendingShow, and parseConfig calls it again
     * once banners are ready. With a list, it replaces the container content with a new ImageView,
     * attaches the click handler, and starts loadImage for the item at bannerIndex.
     */
    public void showBanner()
    {
        if (this.banners != null && !this.banners.isEmpty())
        {
            this.state = DOWNLOADING;

            // The saved index can be out of range after a shorter list arrives; for example, index
            // 4 with 3 banners restarts at 0.
            if (this.bannerIndex < 0 || this.bannerIndex >= this.banners.size())
                this.bannerIndex = 0;

            bannerView = new ImageView(this.activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            bannerView.setAdjustViewBounds(true);
            bannerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    /* click/view event */
                    if (state == SHOWING)
                    {
                        BannerItem banner = currentBanner;
                        if (banner != null)
                        {
                            Context context = activity;
                            boolean installed = false;

                            /* try the stores in the configured order until one of them opens */
                            for (int storeId : StoreOrder.order)
                            {
                                if (storeId == 0 && store.vendingInstalled)
                                {
                                    String googlePackage = banner.googlePackage;
                                    if (googlePackage != null && googlePackage.length() >= 3)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + googlePackage));
                                        // Pins the market intent to the store app's own activity,
                                        // so that no chooser or other handler of the scheme is
                                        // used.
                                        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0))
                                        {
                                            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
                                            {
                                                ActivityInfo activityInfo = info.activityInfo;
                                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                                intent.addFlags(STORE_INTENT_FLAGS);
                                                intent.setComponent(name);
                                                context.startActivity(intent);
                                                installed = true;
                                                break;
                                            }
                                        }
                                        // If the store app does not handle the scheme, the store's
                                        // web page is tried instead; a missing browser is caught
                                        // and the next store id is tried.
                                        if (installed == false)
                                        {
                                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + googlePackage));
                                            web.addFlags(STORE_INTENT_FLAGS);
                                            try
                                            {
                                                context.startActivity(web);
                                                installed = true;
                                            }
                                            catch (ActivityNotFoundException e)
                                            {

                                            }
                                        }
                                    }
                                }
                                else if (storeId == 1 && store.samsungInstalled)
                                {
                                    String samsungPackage = banner.samsungPackage;
                                    if (samsungPackage != null && samsungPackage.length() >= 3)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + samsungPackage));
                                        // Only activities from the two listed vendor store
                                        // packages are accepted for this scheme.
                                        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0))
                                        {
                                            if (info.activityInfo.applicationInfo.packageName.equals("com.sec.android.app.sns3")
                                                    || info.activityInfo.applicationInfo.packageName.equals("com.sec.android.app.samsungapps"))
                                            {
                                                ActivityInfo activityInfo = info.activityInfo;
                                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                                intent.addFlags(STORE_INTENT_FLAGS);
                                                intent.setComponent(name);
                                                context.startActivity(intent);
                                                installed = true;
                                                break;
                                            }
                                        }
                                        if (installed == false)
                                        {
                                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=" + samsungPackage));
                                            web.addFlags(STORE_INTENT_FLAGS);
                                            try
                                            {
                                                context.startActivity(web);
                                                installed = true;
                                            }
                                            catch (ActivityNotFoundException e)
                                            {

                                            }
                                        }
                                    }
                                }
                                else if (storeId == 2 && store.amazonInstalled)
                                {
                                    String amazonPackage = banner.amazonPackage;
                                    if (amazonPackage != null && amazonPackage.length() >= 3)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + amazonPackage));
                                        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0))
                                        {
                                            if (info.activityInfo.applicationInfo.packageName.equals("com.amazon.mShop.android"))
                                            {
                                                ActivityInfo activityInfo = info.activityInfo;
                                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                                intent.addFlags(STORE_INTENT_FLAGS);
                                                intent.setComponent(name);
                                                context.startActivity(intent);
                                                installed = true;
                                                break;
                                            }
                                        }
                                        if (installed == false)
                                        {
                                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("" + amazonPackage));
                                            web.addFlags(STORE_INTENT_FLAGS);
                                            try
                                            {
                                                context.startActivity(web);
                                                installed = true;
                                            }
                                            catch (ActivityNotFoundException e)
                                            {

                                            }
                                        }
                                    }
                                }
                                else if (storeId == 3 && store.unknownStoreInstalled)
                                {
                                    String amazonPackage = banner.amazonPackage;
                                    String huaweiPackage = banner.huaweiPackage;
                                    // Because && binds tighter than ||, this branch runs when
                                    // huaweiPackage is non-null, or when amazonPackage is non-null
                                    // and at least 3 characters long.
                                    if (huaweiPackage != null || amazonPackage != null && amazonPackage.length() >= 3)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + amazonPackage));
                                        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0))
                                        {
                                            if (info.activityInfo.applicationInfo.packageName.equals(""))
                                            {
                                                ActivityInfo activityInfo = info.activityInfo;
                                                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                                intent.addFlags(STORE_INTENT_FLAGS);
                                                intent.setComponent(name);
                                                context.startActivity(intent);
                                                installed = true;
                                                break;
                                            }
                                        }
                                        if (installed == false)
                                        {
                                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/" + huaweiPackage));
                                            web.addFlags(STORE_INTENT_FLAGS);
                                            try
                                            {
                                                context.startActivity(web);
                                                installed = true;
                                            }
                                            catch (ActivityNotFoundException e)
                                            {

                                            }
                                        }
                                    }
                                }

                                if (installed)
                                    break;
                            }

                            // Used only when every store id in the loop failed or was skipped; it
                            // opens the URL held in store.tag.
                            if (installed == false)
                            {
                                /* fall-back to install via browser, if not already installed */
                                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( store.tag ) );
                                browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try
                                {
                                    context.startActivity( browse );
                                }
                                catch (ActivityNotFoundException e)
                                {

                                }
                            }

                            // The click event names the host app and the clicked banner's
                            // googlePackage; the impression event in loadImage uses the same
                            // format.
                            RequestTask requestTask = new RequestTask(activity, BannerAdView.this);
                            String targetApp = activity.getPackageName();
                            String packageNameAd = currentBanner.googlePackage;
                            String json = buildEventJson("ADCLICKED", targetApp, packageNameAd, placement, 1);
                            requestTask.execute(json);
                            clicked = true;
                        }
                    }
                }
            });

            // Each call removes any earlier banner view, so only one ImageView sits in the
            // container at a time.
            this.container.removeAllViews();
            this.container.addView(bannerView, params);

            loadImage(bannerView);
        }
        else
            pendingShow = true;
    }

    /**
     * Loads the item at bannerIndex into the given view. On success it records the item as
     * currentBanner, resizes the listener's toolbar to the image size, sends an impression and
     * schedules the next rotation; on failure it reports the error and sets the state back.
     * Nothing happens if the activity is destroyed or finishing, and the state then stays as the
     * caller set it.
     */
    public final void loadImage(final ImageView view)
    {
        final BannerItem item = this.banners.get(bannerIndex);
        String imageUrl = item.imageUrl;

        // Example: 1200 pixels at density 1.5 is 800 dp, which is above 720, so largeImageUrl is
        // used when the banner has one.
        if (this.screenWidthDp > 720 && item.largeImageUrl != null)
            imageUrl = item.largeImageUrl;

        // Glide refuses to start a load for a destroyed activity, so the check comes before
        // Glide.with.
        if (this.activity != null && this.activity.isDestroyed() == false && this.activity.isFinishing() == false)
        {
            // Caches the decoded resource on disk, so rotating back to a banner need not fetch it
            // again.
            Glide.with(this.activity).load(imageUrl).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    /* extract width and height */
                    currentBanner = item;

                    // The intrinsic pixel size is passed as (height, width) to
                    // ToolbarResizeRunnable, so the toolbar can match the image's proportions.
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();

                    if (listener != null)
                    {
                        PhotoEditorActivity a = (PhotoEditorActivity) listener;
                        a.runOnUiThread(new ToolbarResizeRunnable(a, height, width));
                    }

                    /*recreate a new request */
                    state = SHOWING;

                    RequestTask requestTask = new RequestTask(activity, BannerAdView.this);
                    String targetApp = activity.getPackageName();
                    String packageNameAd = currentBanner.googlePackage;
                    String json = buildEventJson("ADIMPRESSION", targetApp, packageNameAd, placement, 1);
                    requestTask.execute(json);

                    // Each successful load arms the next rotation; a failed load schedules none,
                    // so the rotation stops until showBanner runs again.
                    scheduleRefresh();
                    // Returning false lets Glide still put the drawable into the ImageView.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    reportError("glide loading error: " + exception.getMessage());
                    // A failed rotation keeps the previous image in place, so the state returns to
                    // SHOWING; a failed first load falls back to WAITTING.
                    if (state == WAITTING_NEXT)
                        state = SHOWING;
                    else
                        state = WAITTING;
                    return false;
                }
            }).into(view);
        }
    }

    /* do json parsing. If non ok, means that json is corrupt so we must start a new download */
    public final void parseConfig(String json)
    {
        /* we have json string data, so we must parse it */
        final String JSON_VERSION = "version";
        // Parses the list JSON. It needs a positive "version" and a "banners" array with at least
        // one complete entry. Any failure reports an error and sets the saved time to 0, so the
        // next construction downloads the list again. On success it saves "refresh" in
        // milliseconds, resets the rotation when the version is newer than the last one seen, and
        // runs a pending showBanner.
        final String JSON_BANNERS = "banners";
        final String JSON_REFRESH = "refresh";

        JSONObject object = null;
        try
        {
           object = new JSONObject(json);
        }
        catch (JSONException e)
        {
            reportError("json new JSONObject error");
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putLong("AdsBanner.jsonTime", 0);
            editor.commit();
        }

        if (object != null)
        {
            // A missing or non-integer version stays -1, which leads to the error branch below.
            int versionJs = -1;
            try
            {
                versionJs = object.getInt(JSON_VERSION);
            }
            catch (JSONException e)
            {

            }
            if (versionJs > 0)
            {
                int refreshTime = -1;
                try
                {
                    refreshTime = object.getInt(JSON_REFRESH);
                }
                catch (JSONException e)
                {

                }
                if (refreshTime > 0)
                {
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    // Seconds in the JSON are stored as milliseconds: "refresh": 45 becomes 45000,
                    // which scheduleRefresh reads. Without a positive value, the stored or default
                    // 30 seconds is kept.
                    editor.putInt("AdsBanner.refreshTime", refreshTime * 1000);
                    editor.commit();
                }

                JSONArray bannerList = null;
                try
                {
                    bannerList = object.getJSONArray(JSON_BANNERS);
                }
                catch (JSONException e)
                {
                    Log.i("J4FBanner", "json.getJSONArra error");
                }

                ArrayList<BannerItem> items = null;
                if (bannerList != null)
                {
                    items = new ArrayList<BannerItem>();
                    for (int i = 0; i < bannerList.length(); i++)
                    {
                        // An entry that lacks any required key throws and is skipped, so only the
                        // complete entries are kept; if none are, the list is empty and counts as
                        // an error.
                        try
                        {
                            JSONObject bannerJS = bannerList.getJSONObject(i);
                            final String bannerUrlJS = bannerJS.getString("");
                            String bannerBigUrlJS = null;
                            if (!bannerJS.isNull(""))
                                bannerBigUrlJS = bannerJS.getString("");

                            final String googlePackageJS = bannerJS.getString("gppackage");
                            final String amazonPackageJS = bannerJS.getString("ampackage");
                            final String samsungPackageJS = bannerJS.getString("sspackage");
                            final String huaweiPackageJS = bannerJS.getString("hspackage");

                            BannerItem item = new BannerItem(bannerUrlJS, bannerBigUrlJS, googlePackageJS, amazonPackageJS, samsungPackageJS, huaweiPackageJS);
                            items.add(item);

                        } catch (JSONException e)
                        {
                            // not valid. Try next one
                        }
                    }

                }

                this.banners = items;

                // An empty or missing list is never kept as usable, which keeps showBanner,
                // loadImage and findInstalledBanner from indexing into an empty list.
                if (this.banners == null || this.banners.size() == 0)
                {
                    if (this.banners == null)
                        reportError("banners list returns null");
                    else
                        reportError("banners to display size is " + this.banners.size());

                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putLong("AdsBanner.jsonTime", 0);
                    editor.commit();
                    return;
                }
                else
                {
                    final int lastJsonVersion = prefs.prefs.getInt("AdsBanner.lastVersion", -1);
                    // Example: version 7 after a stored 6 resets the index to 0 and stores 7. On
                    // the first parse ever (stored -1) the saved index is kept and only the
                    // version is stored.
                    if (versionJs > lastJsonVersion)
                    {
                        /* a newer list starts again from its first banner */
                        if (lastJsonVersion != -1)
                            findInstalledBanner(0);
                        SharedPreferences.Editor editor = prefs.prefs.edit();
                        editor.putInt("AdsBanner.lastVersion", versionJs);
                        editor.commit();
                    }

                    // Marks the list as usable before a pending show runs, so showBanner sees a
                    // list that is ready.
                    this.state = WAITTING;

                    if (this.pendingShow)
                    {
                        this.pendingShow = false;
                        showBanner();
                    }
                }
            }
            else
            {
                reportError("Banner list version is " + versionJs);
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putLong("AdsBanner.jsonTime", 0);
                editor.commit();
            }
        }
        else
        {
            reportError("json new JSONObject returns null");

            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putLong("AdsBanner.jsonTime", 0);
            editor.commit();
        }
        // Cleared on every path, so a later download can start afresh.
        this.downloader = null;
    }

    /**
     * Builds the event body sent by RequestTask, with a fixed VERSION of 1. Both callers pass 1 as
     * adPlacement and the banner's placement string as adName. Returns null if a put throws.
     */
    public String buildEventJson(String action, String packageName, String packageNameAd, String adName, int adPlacement)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("VERSION", 1);
            object.put("ACTION", action);
            object.put("PACKAGE_NAME", packageName);
            object.put("PACKAGE_NAME_AD", packageNameAd);
            object.put("AD_NAME", adName);
            object.put("AD_PLACEMENT", adPlacement);
        } catch (JSONException e)
        {
            return null;
        }
        return object.toString();
    }

    /**
     * Cancels any pending refresh first, so only one rotation is in flight. It moves only from
     * SHOWING: it advances past the current index, and findInstalledBanner wraps it to 0 at the
     * end and skips this app's own banners, before loading into the existing view.
     */
    public final void nextBanner()
    {
        /* shows the next banner */
        if (this.refreshHandler != null)
            this.refreshHandler.removeCallbacks(this.refreshTask);
        this.refreshHandler = null;
        if (this.state == SHOWING)
        {
            this.state = WAITTING_NEXT;
            findInstalledBanner(this.bannerIndex + 1);
            loadImage(bannerView);
        }

    }

    /* find next banner to show, from index position */
    public final void findInstalledBanner(int bannerIndex)
    {
        // Starts from the given index, wrapped to 0 when out of range; it needs a non-empty list.
        // It compares the googlePackage, samsungPackage and amazonPackage fields with this app's
        // package, and the result is saved to preferences and to the field.
        if (bannerIndex < 0 || bannerIndex > this.banners.size() - 1)
            bannerIndex = 0;
        BannerItem banner = this.banners.get(bannerIndex);
        boolean inst = false;
        int checked = 0;
        do
        {
            inst = banner.googlePackage != null && banner.googlePackage.compareTo(this.activity.getPackageName()) == 0;
            if (inst == false)
            {
                inst = banner.samsungPackage != null && banner.samsungPackage.compareTo(this.activity.getPackageName()) == 0;
                if (inst == false)
                {
                    inst = banner.amazonPackage != null && banner.amazonPackage.compareTo(this.activity.getPackageName()) == 0;
                }
            }

            /* skip banners that advertise this same app, for one round of the list at most */
            if (inst)
            {
                bannerIndex++;
                if (bannerIndex > this.banners.size() - 1)
                    bannerIndex = 0;

                // Example with 3 banners and banner 1 for this app: a start at 1 moves to 2. The
                // checked counter ends the loop after at most banners.size() rounds, even if every
                // banner matches.
                banner = this.banners.get(bannerIndex);
            }

        } while (inst && ++checked < this.banners.size());

        /* save the position of the next banner to show */
        SharedPreferences.Editor editor = prefs.prefs.edit();
        editor.putInt("AdsBanner.listIndex", bannerIndex);
        editor.commit();

        this.bannerIndex = bannerIndex;
    }

    /* refresh banner */
    public final void scheduleRefresh()
    {
        if (this.refreshHandler != null)
            this.refreshHandler.removeCallbacks(this.refreshTask);

        // Uses the interval saved by parseConfig, or 30,000 ms if none was saved.
        int refreshTime = this.prefs.prefs.getInt("AdsBanner.refreshTime", 30 * 1000);
        // new Handler() binds to the calling thread's looper; here that is the thread that runs
        // Glide's success callback.
        this.refreshHandler = new Handler();
        this.refreshHandler.postDelayed(this.refreshTask, refreshTime);
    }

    /**
     * Downloads the list JSON given as the first parameter and returns the body as a string, or
     * null on a bad URL, an I/O error or a response other than HTTP 200. onPostExecute then saves
     * and parses it on the UI thread.
     */
    public class RemoteConfigFetcher extends AsyncTask
    {
        public HttpURLConnection connection;
        public URL url = null;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // execute is always given a String[], so the Object[] parameter can be cast back to
            // it.
            String urlString = ((String[]) params)[0];
            try
            {
                this.url = new URL(urlString);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return null;
            }
            try
            {
                this.connection = (HttpURLConnection) this.url.openConnection();
                // Waits at most 10 seconds for the connection and 15 seconds between reads, so a
                // slow server makes the download fail rather than hang.
                this.connection.setReadTimeout(15 * 1000);
                this.connection.setConnectTimeout(10 * 1000);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            int response = 0;

            try
            {
                response = this.connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK)
                {
                    InputStream httpStream = this.connection.getInputStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(httpStream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((line = r.readLine()) != null)
                    {
                        total.append(line);
                    }
                    return total.toString();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs after the body is read or a failure occurs; an early return for HTTP 200
                // still disconnects first.
                this.connection.disconnect();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            String s = (String) result;
            // Only a non-empty body is cached with the current time; the time and body are written
            // before parsing, and parseConfig resets the time to 0 if the body proves unusable.
            if (s != null && s.length() > 0)
            {
                /* do json parsing. If non ok, means that json is corrupt so we must start a new download */
                long now = System.currentTimeMillis();
                {
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putLong("AdsBanner.jsonTime", now);
                    editor.commit();
                }

                {
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putString("AdsBanner.json", s);
                    editor.commit();
                }

                parseConfig(s);
            }
            else
            {
                // Clearing the downloader lets a later construction start a new fetch; the report
                // only shows when a banner is waiting to be shown.
                downloader = null;
                reportError("error while downloading from server =|" + s + "|");
            }
        }
    }


}
