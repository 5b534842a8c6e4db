/*
 * Helpers the tests share, all working on Robolectric's single application and its paused main
 * looper. reset restores the device storage and clears the static state that would otherwise carry
 * from one test to the next, so tests call it first. The photo helpers write real image files, and
 * click and find reach views by their visible text, as a user would. editorOn and addGhost go
 * through the menu's and the editor's own intents, so the editor starts as the app starts it.
 * insertRow and rows read and write the last_images table straight through LastImageDbHelper.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import app.ads.interstitial.AdPreferences;
import app.ads.interstitial.StoreInfo;
import app.common.util.state.prefs.ActivityStateChecker;
import app.db.LastImageDbHelper;

import com.ironsource.mediationsdk.IronSource;
import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * What the tests share: a clean start, photos on disk, the looper, and the app's own way of
 * opening the editor.
 */
public class Support {

    /**
     * A fresh process on a device whose storage is mounted, with the public Pictures folder under
     * the storage root. The app and FileProvider keep the statics below across activities.
     */
    public static void reset() throws ReflectiveOperationException {
        // Storage must report mounted, and its root is set to the parent of public Pictures so
        // that folder lies under the storage root the app sees.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // These statics outlive an activity within the test process; clearing them stops one
        // test's singletons, listener and counter from reaching the next.
        AdPreferences.instance = null;
        StoreInfo.instance = null;
        IronSource.interstitialListener = null;
        PhotoEditorView.elementCounter = 0;
        // FileProvider keeps the folders it read, and each test has folders of its own
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A JPEG of one colour. */
    public static File photo(File dir, String name, int width, int height, int color) throws IOException {
        // The result of mkdirs is ignored; a folder that cannot be made shows up as an IOException
        // from the stream.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // Only a name ending in .png gives a lossless PNG; every other name gets a JPEG at quality
        // 95, so its stored colours may differ slightly from the one asked for.
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    public static File photo(String name, int width, int height) throws IOException {
        // Puts the file in the app's external "photos" folder with a fixed default colour.
        return photo(context().getExternalFilesDir("photos"), name, width, height, 0xff336699);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due on
     * the way; 0 runs only the tasks due now.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the background work the app started has come through. */
    public static void waitFor(String what, BooleanSupplier done) {
        // Waits at most 10 seconds of real time. Each round runs the looper tasks due now, then
        // sleeps 5 ms so background threads can move on; fail ends the test with an AssertionError
        // when time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** One frame of the window, as the screen would draw it. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; createBitmap throws IllegalArgumentException
        // on a zero width or height, so the window must have been laid out first.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        return frame;
    }

    /** Clicks the button that shows the given word. */
    public static void click(Activity activity, int textRes) {
        // The label is compared with the activity's string for the resource, so the match follows
        // the current locale.
        View button = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        if (button == null)
            fail("no button " + activity.getString(textRes));
        button.performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text equals the
     * string exactly; contentEquals also matches styled text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The editor on the photo, opened by the main menu and drawn once. */
    public static PhotoEditorActivity openEditor(String path) {
        return editorOn(path).get();
    }

    public static ActivityController<PhotoEditorActivity> editorOn(String path) {
        // The menu's openEditor builds the intent. The started intent is taken from the menu's
        // shadow and then used to build the editor.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.openEditor(path);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<PhotoEditorActivity> editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        // A second of looper time and one draw pass let delayed and draw-time work finish before a
        // test touches the editor.
        idle(1000);
        draw(editor.get());
        return editor;
    }

    /** A user who has seen every guide step. */
    public static void guidesSeen() {
        // Marks steps 0 through 7, eight in all.
        for (int step = 0; step <= 7; step++)
            ActivityStateChecker.markGuideShown(context(), step);
    }

    /** A ghost picked in AddElementActivity, as its result reaches the editor. */
    public static PhotoEditorView.Element addGhost(PhotoEditorActivity editor, int ghostIndex) {
        editor.findViewById(R.id.button_add).performClick();
        // Drains the plain started-activity queue so a later getNextStartedActivity in a test does
        // not return this launch.
        shadowOf(editor).getNextStartedActivity();
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the chosen GHOST_ID as the answer to the intent the editor
        // started for a result; after the looper runs, the new ghost is the selected element.
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("GHOST_ID", ghostIndex));
        idle(1000);
        return editor.photoView.selectedElement;
    }

    /** One finger: down at the first point, a move to each further point, then up. */
    public static void touch(View view, float... points) {
        // Points are x, y pairs and every event shares one timestamp. touch(v, 10, 20, 30, 40)
        // sends down at (10, 20), move to (30, 40) and up at (30, 40). An odd count or fewer than
        // two values throws ArrayIndexOutOfBoundsException.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
    }

    public static void insertRow(String thumbnail, String file, long date) {
        // Each call opens and closes its own connection, so a row is written before the call
        // returns.
        SQLiteDatabase db = new LastImageDbHelper(context()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paththb", thumbnail);
        values.put("pathfile", file);
        values.put("date", date);
        db.insert("last_images", null, values);
        db.close();
    }

    /** The thumbnail path stored for each file, in the table's order. */
    public static String rows() {
        SQLiteDatabase db = new LastImageDbHelper(context()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pathfile, paththb FROM last_images ORDER BY _id", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext())
            rows.append(new File(cursor.getString(0)).getName()).append('=').append(cursor.getString(1) == null ? null : new File(cursor.getString(1)).getName()).append(';');
        cursor.close();
        db.close();
        return rows.toString();
    }
}
