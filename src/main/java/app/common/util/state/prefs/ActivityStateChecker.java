/*
 * Static helpers over the private "PHOTOS" preferences and the content resolver; they keep no
 * state and open the preferences anew on each call. Guide flags are keyed per step, so
 * markGuideShown(context, 3) writes GUIDE_SHOWN_3 and only isGuideShown(context, 3) reads it back.
 */
package app.common.util.state.prefs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The editor's state kept in the "PHOTOS" preferences, and the file path behind a content URI.
 */
public class ActivityStateChecker {

    /**
     * A guide step counts as shown once markGuideShown stored its flag.
     */
    public static boolean isGuideShown(Context context, int step) {
        return context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).getBoolean("GUIDE_SHOWN_" + step, false);
    }

    public static void markGuideShown(Context context, int step) {
        // commit writes synchronously, so the flag is stored before the call returns.
        context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).edit().putBoolean("GUIDE_SHOWN_" + step, true).commit();
    }

    /**
     * The size the editor decodes its photo to; 0 makes the editor take it from the screen.
     */
    public static void saveBitmapSize(Context context, int width, int height) {
        // Both ints go in one edit and one commit, so width and height are stored together.
        context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).edit()
                .putInt("BITMAP_W", width).putInt("BITMAP_H", height).commit();
    }

    /**
     * The "_data" column of the first row the query answers, or null when there is none.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the _data column is requested; selection and selectionArgs go straight to the
        // resolver, with no sort order.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
        // A null cursor yields null, the same as an empty result.
        if (cursor == null)
            return null;
        try {
            // getColumnIndexOrThrow throws when the provider has no _data column; the finally
            // still closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
