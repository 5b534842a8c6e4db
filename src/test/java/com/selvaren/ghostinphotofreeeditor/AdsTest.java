package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ads.banner.BannerAdView;

import com.selvaren.ads.interstitial.InterstitialActivity;
import com.selvaren.ghostinphotofreeeditor.activities.BitmapReadyActivity;
import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * Jobs 23 and 24: the in-house ads, behind the IronSource stand-in's no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    static SharedPreferences ads() {
        return Support.context().getSharedPreferences("Ads.sharedName", 0);
    }

    /** An ad image on disk, as its server would hand it out. */
    static String image(String name, int width, int height) throws Exception {
        return Uri.fromFile(Support.photo(Support.context().getCacheDir(), name, width, height, Color.RED)).toString();
    }

    /** A config cached under the given key, as the app stores one it downloaded. */
    static void cache(String key, String json) {
        ads().edit().putString(key + ".json", json).putLong(key + ".jsonTime", System.currentTimeMillis()).commit();
    }

    /** One banner of a config; the app reads its image under the empty key. */
    static String banner(String image, String googlePackage) {
        return "{\"\":\"" + image + "\",\"gppackage\":\"" + googlePackage + "\",\"ampackage\":\"\",\"sspackage\":\"\",\"hspackage\":\"\"}";
    }

    /** Job 23. */
    @Test
    public void theEditorsBannerAreaShowsTheCachedBannerAndATapOpensTheStore() throws Exception {
        Support.guidesSeen();
        PhotoEditorActivity hidden = Support.openEditor(Support.photo("banner.jpg", 400, 300).getPath());
        Support.waitFor("the empty banner area to hide", () -> hidden.bannerContainer.getVisibility() == View.GONE);

        Support.reset();
        cache("AdsBanner", "{\"version\":1,\"banners\":[" + banner(image("banner.png", 320, 64), "com.example.game") + "]}");
        PhotoEditorActivity editor = Support.openEditor(Support.photo("banner.jpg", 400, 300).getPath());
        BannerAdView banners = editor.bannerController;
        Support.waitFor("the banner", () -> banners.state == 4);

        assertEquals(View.VISIBLE, editor.bannerContainer.getVisibility());
        assertSame(banners.bannerView, editor.bannerContainer.getChildAt(0));
        assertEquals(320, banners.bannerView.getDrawable().getIntrinsicWidth());
        assertEquals(320 * 64 / 320, editor.bannerContainer.getLayoutParams().height);

        banners.bannerView.performClick();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(banners.clicked);
    }

    /** Job 24. */
    @Test
    public void startOverShowsTheInHouseInterstitialAndItsResultLeadsToTheMainMenu() throws Exception {
        cache("AdsInterstitial", "{\"version\":1,\"interstitial\":[" + banner(image("interstitial.png", 160, 240), "com.example.game") + "]}");
        File photo = Support.photo(Support.context().getExternalFilesDir(null), "Ghost_20261216_101010.jpg", 120, 90, 0);
        BitmapReadyActivity ready = Robolectric.buildActivity(BitmapReadyActivity.class,
                new Intent(Support.context(), BitmapReadyActivity.class).putExtra("IMG_PATH", photo.getPath())).setup().get();
        Support.waitFor("the interstitial's image", () -> ready.adManager.hasCurrentBanner());

        Support.click(ready, R.string.button_start_over);

        ShadowActivity.IntentForResult shown = shadowOf(ready).getNextStartedActivityForResult();
        assertEquals(InterstitialActivity.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals(48484, shown.requestCode);
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, shown.intent).setup().get();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ad.isFinishing());

        shadowOf(ready).receiveResult(shown.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());

        assertEquals(1, ads().getInt("AdsInterstitial.shownCount", 0));
        Intent menu = shadowOf(ready).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(ready.isFinishing());
    }
}
