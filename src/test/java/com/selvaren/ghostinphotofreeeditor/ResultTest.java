/*
 * Drives the screen that shows a finished image, opened on a one-colour JPEG written in setUp, and
 * clicks its buttons by their label text. Each test checks the dialogs, toasts, started intents
 * and stored preferences that follow. Every activity is built with setup(), so create and resume
 * have run before the first click. The save tests swap in a media scanner that answers at once, so
 * the whole save, message and rate sequence ends inside the click and the looper runs after it.
 * Several tests write the "PHOTOS" preferences before building the screen, because the activity
 * reads them when it starts and when it resumes.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.selvaren.ghostinphotofreeeditor.activities.BitmapReadyActivity;
import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;

/**
 * The result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /** The device's media scanner, which answers once it has taken the file in. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Holds the first path handed to the scanner. It is static because the shadow's methods
         * are static, and the test reads it after the click.
         */
        public static String scanned;

        /**
         * Replaces MediaScannerConnection.scanFile for tests that name this shadow: only the first
         * path is kept. The callback runs on the calling thread before scanFile returns, so the
         * app's completion work is done by the time the click returns.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            scanned = paths[0];
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /**
     * The image the screen shows, rewritten for every test; the save test deletes it to make a
     * copy fail.
     */
    private File result;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so storage is mounted and the singletons are cleared before the app's
        // files folder is asked for.
        Support.reset();
        // Written as a 120 by 90 JPEG, so a shown width of 120 proves this file was decoded.
        result = Support.photo(Support.context().getExternalFilesDir(null), "Ghost_20261216_101010.jpg", 120, 90, 0xff884422);
    }

    private BitmapReadyActivity ready() {
        // The path travels in the IMG_PATH extra; the tests further down show what happens without
        // it.
        Intent intent = new Intent(Support.context(), BitmapReadyActivity.class).putExtra("IMG_PATH", result.getPath());
        return Robolectric.buildActivity(BitmapReadyActivity.class, intent).setup().get();
    }

    /**
     * Closes the latest dialog with its positive button, then runs looper work due now, so work
     * posted by the click's handler has finished before the next assertion.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle(0);
    }

    @Test
    public void theSavedImageShowsAndItsPathIsKept() {
        BitmapReadyActivity ready = ready();

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) ready.findViewById(R.id.iv_readybitmap)).getDrawable();
        assertEquals(120, shown.getBitmap().getWidth());
        // Opening the screen stores the shown path in the "PHOTOS" preferences under PATH_TO_IMG.
        assertEquals(result.getPath(), ready.getSharedPreferences("PHOTOS", 0).getString("PATH_TO_IMG", null));
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void saveCopiesTheImageIntoPicturesThenOffersToRateOnce() {
        BitmapReadyActivity ready = ready();

        Support.click(ready, R.string.button_save);

        // The copy is expected in a folder named after the app inside public Pictures, with the
        // source's file name; equal lengths show the whole file was copied.
        File copy = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ready.getString(R.string.app_name)), result.getName());
        assertEquals(result.length(), copy.length());
        assertEquals(copy.getPath(), AnsweringScanner.scanned);
        // The loading overlay is gone again once the scanner has answered.
        assertEquals(View.GONE, ready.loadingLayout.getVisibility());
        assertEquals(ready.getString(R.string.ready_ghost_image_saved), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // The first positive click closes the saved message. The rate dialog comes next, with its
        // text filled in with the store name; the second positive click opens the store and sets
        // APP_RATED.
        clickPositive();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ready.getString(R.string.rate_dialog_msg, "Google Play"),
                ((TextView) shadowOf(rate).getView().findViewById(R.id.rate_txt)).getText().toString());
        clickPositive();

        Intent store = shadowOf(ready).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + ready.getPackageName(), store.getDataString());
        assertTrue(ready.getSharedPreferences("PHOTOS", 0).getBoolean("APP_RATED", false));

        // a copy that fails takes the overlay away and says so
        assertTrue(result.delete());
        Support.click(ready, R.string.button_save);
        assertEquals(View.GONE, ready.loadingLayout.getVisibility());
        assertEquals(ready.getString(R.string.failure_unable_to_save_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImageWithASubjectAndTheStoreLink() {
        // Registers the jpg extension so the app's type lookup gives image/jpeg in this test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        BitmapReadyActivity ready = ready();

        Support.click(ready, R.string.button_share);

        Intent chooser = shadowOf(ready).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out through the app's FileProvider authority, so the receiving app reads
        // it through a content URI.
        assertEquals("com.selvaren.ghostinphotofreeeditor.fileprovider", image.getAuthority());
        assertTrue(image.getPath().endsWith("/" + result.getName()));
        assertEquals(ready.getString(R.string.ready_ghost_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // In a left-to-right locale the footer comes first, then a space and the store link.
        assertEquals(ready.getString(R.string.ready_ghost_email_footer) + " http://play.google.com/store/apps/details?id="
                + ready.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensThePublishersStorePage() {
        BitmapReadyActivity ready = ready();

        Support.click(ready, R.string.button_more);
        assertEquals(ready.getString(R.string.dialog_more_apps_msg), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        clickPositive();

        Intent store = shadowOf(ready).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A positive answer in the more-apps dialog opens the publisher's store page.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample Studio", store.getDataString());
    }

    @Test
    public void startOverWithNoAdReadyGoesBackToAFreshMainMenu() {
        BitmapReadyActivity ready = ready();

        Support.click(ready, R.string.button_start_over);

        Intent menu = shadowOf(ready).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // Masking leaves only the two flags under test, so the assertion holds whatever other
        // flags the app adds; both must be set. No interstitial is ever ready in these tests,
        // which is the case this test covers.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                menu.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(ready.isFinishing());
    }

    // The rules the result screen rests on

    private static BitmapReadyActivity ready(Intent intent) {
        // Builds the screen on whatever intent a test passes, so the intent may lack IMG_PATH.
        return Robolectric.buildActivity(BitmapReadyActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAPathTheStoredOneShowsAndWithoutEitherTheScreenCloses() {
        // commit() writes synchronously, so the stored path is in place before the activity starts
        // and reads it.
        Support.context().getSharedPreferences("PHOTOS", 0).edit().putString("PATH_TO_IMG", result.getPath()).commit();
        Intent plain = new Intent(Support.context(), BitmapReadyActivity.class);

        // Two intents without IMG_PATH, one with no extras and one with an unrelated extra: both
        // fall back to the stored path and show the 120-pixel image.
        for (Intent intent : new Intent[] { plain, new Intent(plain).putExtra("OTHER", 1) }) {
            BitmapReadyActivity ready = ready(intent);
            assertEquals(120, ((BitmapDrawable) ((ImageView) ready.findViewById(R.id.iv_readybitmap)).getDrawable()).getBitmap().getWidth());
        }

        // With neither an extra nor a stored path, the screen shows the read-failure toast and
        // finishes itself.
        Support.context().getSharedPreferences("PHOTOS", 0).edit().clear().commit();
        BitmapReadyActivity none = ready(plain);
        assertEquals(none.getString(R.string.failure_unable_to_read_image), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void hideLoadingOnResumeHidesTheOverlayOnce() {
        ActivityController<BitmapReadyActivity> controller = Robolectric.buildActivity(BitmapReadyActivity.class,
                new Intent(Support.context(), BitmapReadyActivity.class).putExtra("IMG_PATH", result.getPath())).setup();
        BitmapReadyActivity ready = controller.get();
        // The overlay is forced visible so the resume is what hides it.
        ready.loadingLayout.setVisibility(View.VISIBLE);
        ready.getSharedPreferences("PHOTOS", 0).edit().putBoolean("HIDE_LOADING_ON_RESUME", true).commit();

        // The first resume with HIDE_LOADING_ON_RESUME set hides the overlay. After the second
        // resume it is still visible, so the flag is used up the first time.
        controller.pause().resume();
        assertEquals(View.GONE, ready.loadingLayout.getVisibility());

        ready.loadingLayout.setVisibility(View.VISIBLE);
        controller.pause().resume();
        assertEquals(View.VISIBLE, ready.loadingLayout.getVisibility());
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void theRateDialogShowsOnceAndNeverOnceRated() {
        BitmapReadyActivity ready = ready();
        Support.click(ready, R.string.button_save);
        clickPositive();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Declining the rate dialog must also keep it from coming back.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.idle(0);

        Support.click(ready, R.string.button_save);
        // Had a rate dialog opened, it would now be the latest dialog. The latest is still the
        // saved message, so after one refusal no second rate dialog was shown.
        clickPositive();
        assertEquals(ready.getString(R.string.ready_ghost_image_saved), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // With APP_RATED stored before a fresh screen opens, its first save shows only the saved
        // message.
        ready.getSharedPreferences("PHOTOS", 0).edit().putBoolean("APP_RATED", true).commit();
        BitmapReadyActivity rated = ready();
        Support.click(rated, R.string.button_save);
        clickPositive();
        assertEquals(rated.getString(R.string.ready_ghost_image_saved), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void inArabicTheStoreLinkComesBeforeTheFooter() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for the whole test process, so finally puts the old one
        // back for the tests that run after.
        Locale.setDefault(new Locale("ar"));
        try {
            BitmapReadyActivity ready = ready();
            Support.click(ready, R.string.button_share);

            Intent send = shadowOf(ready).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // In Arabic the order flips: the store link, a space, then the footer.
            assertEquals("http://play.google.com/store/apps/details?id=" + ready.getPackageName() + " "
                    + ready.getString(R.string.ready_ghost_email_footer), send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
