/*
 * Background task that records an image, taking a thumbnail path as its first argument and a file
 * path as its second. It first updates any row with that file path, setting the thumbnail and a
 * timestamp in milliseconds. If no row changed, it inserts a new row instead.
 */
package app.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.db.LastImageDbHelper;

import java.util.Calendar;

/**
 * Task to store the new image
 */
public class SaveLastImageTask extends AsyncTask<String, Void, Void> {

    public Context context;

    public SaveLastImageTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(String... params) {
        LastImageDbHelper mDbHelper = new LastImageDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("paththb", params[0]);
        cv.put("date", Calendar.getInstance().getTimeInMillis());
        String whereClause = "pathfile = ?";
        String[] whereArgs = new String[] { params[1] };
        // update returns the number of rows changed, so 0 sends the code to the insert, whose
        // fresh values also carry pathfile.
        if (db.update("last_images", cv, whereClause, whereArgs) <= 0) {
            cv = new ContentValues();
            cv.put("paththb", params[0]);
            cv.put("pathfile", params[1]);
            cv.put("date", Calendar.getInstance().getTimeInMillis());
            db.insert("last_images", null, cv);
        } else {
            db.close();
        }
        mDbHelper.close();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(Void result) {
    }

}
