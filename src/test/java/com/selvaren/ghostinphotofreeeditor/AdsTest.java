/*
 * Robolectric tests of the banner and interstitial ads, run through the editor and result screens
 * and directly through BannerAdView, InterstitialAds and the two request tasks. Configs are
 * planted in the "Ads.sharedName" preferences under key.json, with a key.jsonTime stamp that makes
 * them count as fresh, so the ad code uses them instead of downloading. Images are real files
 * handed out as file URIs. The first tests drive whole screens and poll with Support.waitFor for
 * asynchronous loads. The later ones call the parse, index and request methods directly to pin
 * down cache expiry, broken configs, skipping this app's own package, and offline answers.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.ads.banner.BannerAdView;
import app.ads.banner.RequestTask;
import app.ads.interstitial.BannerItem;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.InterstitialRequestTask;

import com.selvaren.ads.interstitial.InterstitialActivity;
import com.selvaren.ghostinphotofreeeditor.activities.BitmapReadyActivity;
import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * The in-house ads, behind the IronSource stand-in's no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts here; the editor banner test calls reset again midway so its second
        // half starts over.
        Support.reset();
    }

    static SharedPreferences ads() {
        // Mode 0 is MODE_PRIVATE. The name must match the one the ad code reads, or the planted
        // configs go unseen.
        return Support.context().getSharedPreferences("Ads.sharedName", 0);
    }

    /** An ad image on disk, as its server would hand it out. */
    static String image(String name, int width, int height) throws Exception {
        // The image is written to the cache directory in red at the given size, then turned into a
        // file URI, the form a config carries.
        return Uri.fromFile(Support.photo(Support.context().getCacheDir(), name, width, height, Color.RED)).toString();
    }

    /** A config cached under the given key, as the app stores one it downloaded. */
    static void cache(String key, String json) {
        // A stamp of now makes the config fresh. The expiry test shows that a 23-hour-old stamp is
        // still used and a 25-hour-old one is not.
        ads().edit().putString(key + ".json", json).putLong(key + ".jsonTime", System.currentTimeMillis()).commit();
    }

    /** One banner of a config; the app reads its image under the empty key. */
    static String banner(String image, String googlePackage) {
        // Every other store package is an empty string, so only gppackage differs between tests.
        return "{\"\":\"" + image + "\",\"gppackage\":\"" + googlePackage + "\",\"ampackage\":\"\",\"sspackage\":\"\",\"hspackage\":\"\"}";
    }

    /** The result screen once the cached interstitial's image has loaded. */
    static BitmapReadyActivity readyWithAnInterstitial() throws Exception {
        // A version 1 config with a single interstitial whose image is 160 x 240, advertising
        // another package.
        cache("AdsInterstitial", "{\"version\":1,\"interstitial\":[" + banner(image("interstitial.png", 160, 240), "com.example.game") + "]}");
        // A small 120 x 90 photo, passed to the result screen through IMG_PATH.
        File photo = Support.photo(Support.context().getExternalFilesDir(null), "Ghost_20261216_101010.jpg", 120, 90, 0);
        BitmapReadyActivity ready = Robolectric.buildActivity(BitmapReadyActivity.class,
                new Intent(Support.context(), BitmapReadyActivity.class).putExtra("IMG_PATH", photo.getPath())).setup().get();
        // The image loads asynchronously, so the helper polls until the ad manager has one before
        // handing the screen back; callers can then click at once.
        Support.waitFor("the interstitial's image", () -> ready.adManager.hasCurrentBanner());
        return ready;
    }

    @Test
    public void theEditorsBannerAreaShowsTheCachedBannerAndATapOpensTheStore() throws Exception {
        Support.guidesSeen();
        PhotoEditorActivity hidden = Support.openEditor(Support.photo("banner.jpg", 400, 300).getPath());
        // First half: with nothing cached, the banner area must collapse to GONE rather than stay
        // empty.
        Support.waitFor("the empty banner area to hide", () -> hidden.bannerContainer.getVisibility() == View.GONE);

        Support.reset();
        // Second half: one cached 320 x 64 banner for another package.
        cache("AdsBanner", "{\"version\":1,\"banners\":[" + banner(image("banner.png", 320, 64), "com.example.game") + "]}");
        PhotoEditorActivity editor = Support.openEditor(Support.photo("banner.jpg", 400, 300).getPath());
        BannerAdView banners = editor.bannerController;
        Support.waitFor("the banner", () -> banners.state == 4);

        assertEquals(View.VISIBLE, editor.bannerContainer.getVisibility());
        assertSame(banners.bannerView, editor.bannerContainer.getChildAt(0));
        assertEquals(320, banners.bannerView.getDrawable().getIntrinsicWidth());
        // The area takes the image's aspect ratio across the 320-pixel width: 320 * 64 / 320 = 64
        // pixels high.
        assertEquals(320 * 64 / 320, editor.bannerContainer.getLayoutParams().height);

        banners.bannerView.performClick();
        Intent store = shadowOf(editor).getNextStartedActivity();
        // Only the action of the store intent is checked, not its target.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(banners.clicked);
    }

    @Test
    public void startOverShowsTheInHouseInterstitialAndItsResultLeadsToTheMainMenu() throws Exception {
        BitmapReadyActivity ready = readyWithAnInterstitial();

        Support.click(ready, R.string.button_start_over);

        // The ad is started for a result with request code 48484, which the result screen's
        // onActivityResult later receives.
        ShadowActivity.IntentForResult shown = shadowOf(ready).getNextStartedActivityForResult();
        assertEquals(InterstitialActivity.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals(48484, shown.requestCode);
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, shown.intent).setup().get();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ad.isFinishing());

        // The ad's own result is fed back by hand, as the system would do, so the result screen
        // can count the show and move on.
        shadowOf(ready).receiveResult(shown.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());

        // One completed show stores 1 under AdsInterstitial.shownCount.
        assertEquals(1, ads().getInt("AdsInterstitial.shownCount", 0));
        Intent menu = shadowOf(ready).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(ready.isFinishing());
    }

    // The rules the ads rest on

    private static Activity host() {
        // A bare activity hosts the ad objects when no app screen is needed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static long jsonTime(String key) {
        // -1 means no stamp at all, which keeps it apart from the 0 that a broken config leaves.
        return ads().getLong(key + ".jsonTime", -1);
    }

    @Test
    public void aBannerConfigIsUsedForADayAndABrokenOneIsDroppedFromTheCache() throws Exception {
        // refresh is given in seconds: 5 becomes 5000 in AdsBanner.refreshTime.
        String valid = "{\"version\":1,\"refresh\":5,\"banners\":[" + banner("file:///a.png", "com.example.a") + "]}";
        cache("AdsBanner", valid);
        // 23 hours old is still within the lifetime, so the cached list is parsed and no
        // downloader is created.
        ads().edit().putLong("AdsBanner.jsonTime", System.currentTimeMillis() - 23 * 3600 * 1000L).commit();
        BannerAdView banners = new BannerAdView(host(), new FrameLayout(host()), "BannerTop");
        assertEquals(1, banners.banners.size());
        assertEquals("com.example.a", banners.banners.get(0).googlePackage);
        assertEquals(5000, ads().getInt("AdsBanner.refreshTime", 0));
        assertNull(banners.downloader);

        // 25 hours old has expired, so nothing is parsed and a downloader is created instead.
        ads().edit().putLong("AdsBanner.jsonTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        BannerAdView expired = new BannerAdView(host(), new FrameLayout(host()), "BannerTop");
        assertNull(expired.banners);
        assertNotNull(expired.downloader);

        // The broken cases are unparsable text, a list with no version, version 0 with no list,
        // and version 2 with an empty list. Each must reset the stamp to 0, which makes the cache
        // stale.
        for (String broken : new String[] { "not json", "{\"banners\":[]}", "{\"version\":0}", "{\"version\":2,\"banners\":[]}" }) {
            // The valid config is planted again before each case, so a 0 can only come from that
            // case.
            cache("AdsBanner", valid);
            banners.parseConfig(broken);
            assertEquals(broken, 0, jsonTime("AdsBanner"));
        }
    }

    @Test
    public void theBannerTurnsOnTheRefreshTimeSkippingThisAppKeepsTheAreaWhenTheNextFailsAndRestsWhilePaused() throws Exception {
        Support.guidesSeen();
        // Four banners: a at 320 x 64, this app's own, b at 320 x 32, and one whose image file
        // does not exist.
        cache("AdsBanner", "{\"version\":1,\"refresh\":5,\"banners\":[" + banner(image("a.png", 320, 64), "com.example.a") + ","
                + banner(image("own.png", 320, 64), Support.context().getPackageName()) + ","
                + banner(image("b.png", 320, 32), "com.example.b") + "," + banner("file:///missing.png", "com.example.c") + "]}");
        ActivityController<PhotoEditorActivity> controller = Support.editorOn(Support.photo("turns.jpg", 400, 300).getPath());
        PhotoEditorActivity editor = controller.get();
        BannerAdView banners = editor.bannerController;
        Support.waitFor("the first banner", () -> banners.state == 4);

        // After one 5-second refresh, the own-package banner at index 1 is skipped and index 2 is
        // shown.
        Support.idle(5000);
        Support.waitFor("the third banner", () -> banners.state == 4);
        assertEquals(2, banners.bannerIndex);
        assertEquals(2, ads().getInt("AdsBanner.listIndex", 0));
        // b is 320 x 32, so the area shrinks to 320 * 32 / 320 = 32 pixels.
        assertEquals(320 * 32 / 320, editor.bannerContainer.getLayoutParams().height);

        Support.idle(5000);
        // The missing image still moves the index to 3, and the area stays VISIBLE rather than
        // collapsing.
        Support.waitFor("the failed fourth banner", () -> banners.state == 4);
        assertEquals(3, banners.bannerIndex);
        assertEquals(View.VISIBLE, editor.bannerContainer.getVisibility());

        // paused with the editor
        controller.pause();
        // Two refresh periods pass while paused, and the index must not move.
        Support.idle(10000);
        assertEquals(3, banners.bannerIndex);
    }

    @Test
    public void anInterstitialConfigIsParsedAndABrokenOneDroppedFromTheCache() throws Exception {
        // One item with a portrait image and only the small landscape one; both tablet images are
        // absent.
        cache("AdsInterstitial", "{\"version\":1,\"interstitial\":[{\"\":\"file:///p.png\",\"interLandS\":\"file:///ls.png\","
                + "\"gppackage\":\"com.example.a\",\"ampackage\":\"a\",\"sspackage\":\"s\",\"hspackage\":\"h\"}]}");
        InterstitialAds ads = new InterstitialAds(host(), "MainInterstitial");
        // A fresh cached config leaves the ads in state 1 straight after construction.
        assertEquals(1, ads.state);
        BannerItem item = ads.banners.get(0);
        assertEquals("file:///p.png", item.url);
        assertEquals("file:///ls.png", item.landscapeUrl);
        assertNull(item.tabletLandscapeUrl);
        assertEquals("h", item.hsPackage);

        // Broken cases are unparsable text, no version, and version 1 with an empty list; each
        // must zero AdsInterstitial.jsonTime.
        for (String broken : new String[] { "not json", "{\"interstitial\":[]}", "{\"version\":1,\"interstitial\":[]}" }) {
            // Planting {} first gives each case a non-zero stamp that the parse must reset.
            cache("AdsInterstitial", "{}");
            ads.parseJson(broken);
            assertEquals(broken, 0, jsonTime("AdsInterstitial"));
        }
        // an empty list waits for the next one
        ads.loadBanner();
        assertTrue(ads.pendingShow);
    }

    @Test
    public void listsOfOnlyThisAppsOwnAdsAreGoneThroughOnce() throws Exception {
        // Both entries advertise this app's own package, so none is eligible.
        String own = banner("file:///own.png", Support.context().getPackageName());
        cache("AdsBanner", "{\"version\":1,\"banners\":[" + own + "," + own + "]}");
        BannerAdView banners = new BannerAdView(host(), new FrameLayout(host()), "BannerTop");
        // Starting from 1, the search goes round the list once and returns. The index ends where
        // it started instead of looping forever.
        banners.findInstalledBanner(1);
        assertEquals(1, banners.bannerIndex);

        cache("AdsInterstitial", "{\"version\":1,\"interstitial\":[" + own + "," + own + "]}");
        InterstitialAds ads = new InterstitialAds(host(), "MainInterstitial");
        // The interstitial search follows the same rule and leaves listIndex at 1.
        ads.selectValidIndex(1);
        assertEquals(1, ads.listIndex);
    }

    @Test
    public void theInterstitialImageSuitsTheScreen() throws Exception {
        // Three sizes keep the files apart: 10 x 20 portrait, 20 x 10 landscape, 40 x 20 tablet
        // landscape.
        String portrait = image("p.png", 10, 20), landscape = image("ls.png", 20, 10), tabletLandscape = image("ll.png", 40, 20);
        cache("AdsInterstitial", "{\"version\":1,\"interstitial\":[{\"\":\"" + portrait + "\",\"interLandS\":\"" + landscape
                + "\",\"interLandL\":\"" + tabletLandscape + "\",\"gppackage\":\"g\",\"ampackage\":\"a\",\"sspackage\":\"s\",\"hspackage\":\"h\"}]}");

        // The qualifiers set the screen to portrait, landscape, and a 1280 x 800 dp landscape
        // screen that must pick the tablet image.
        for (String[] screen : new String[][] { { "port", portrait }, { "land", landscape }, { "w1280dp-h800dp-land", tabletLandscape } }) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            // A new instance per screen, so no choice from the previous screen carries over.
            InterstitialAds ads = new InterstitialAds(host(), "MainInterstitial");
            ads.loadBanner();
            Support.waitFor(screen[0], () -> ads.hasCurrentBanner());
            assertEquals(screen[0], screen[1], ads.currentImageUrl);
        }
    }

    @Test
    public void onlyABackOrATapOnTheInterstitialCountsAndLeads() throws Exception {
        BitmapReadyActivity ready = readyWithAnInterstitial();

        // Neither a null result nor extra_backResult 3 counts: state returns from 5 to 4, nothing
        // is counted and the screen stays open.
        for (Intent other : new Intent[] { null, new Intent().putExtra("extra_backResult", 3) }) {
            ready.adManager.state = 5;
            ready.onActivityResult(48484, Activity.RESULT_OK, other);
            assertEquals(4, ready.adManager.state);
        }
        assertEquals(0, ready.adManager.shownCount);
        assertFalse(ready.isFinishing());

        // Only extra_backResult 1 counts the show and finishes the result screen.
        ready.onActivityResult(48484, Activity.RESULT_OK, new Intent().putExtra("extra_backResult", 1));
        assertEquals(1, ready.adManager.shownCount);
        assertTrue(ready.isFinishing());
    }

    @Test
    public void theEventRequestsAnswerMinusFourWithoutAMessageAndMinusOneOffline() {
        // The permission lets the tasks query connectivity, and a null active network makes the
        // device look offline.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) Support.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // A null message gives -4 even offline, so it is checked before the network; a message
        // while offline gives -1. Both tasks use the same codes.
        assertEquals(-4, new RequestTask(Support.context(), null).doInBackground((String) null).code);
        assertEquals(-1, new RequestTask(Support.context(), null).doInBackground("{}").code);
        assertEquals(-4, new InterstitialRequestTask(Support.context(), null).doInBackground((String) null).code);
        assertEquals(-1, new InterstitialRequestTask(Support.context(), null).doInBackground("{}").code);
    }
}
