/*
 * Background task that deletes every image record whose file path equals its first argument. It
 * opens the helper's writable database, runs the delete, then closes the database and the helper.
 * SQL errors are caught and ignored, so a failed delete gives the caller no signal, and
 * onPostExecute does nothing.
 */
package app.tasks;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.db.LastImageDbHelper;

/**
 * Task to delete the stored entry of an image
 */
public class DeleteLastImageTask extends AsyncTask<String, Void, Void> {

    public Context context;

    public DeleteLastImageTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(String... params) {
        LastImageDbHelper mDbHelper = new LastImageDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The path is passed as a bound argument
        String sSQL = "DELETE FROM last_images where pathfile = ?";

        try {
            // If no row has this path, nothing is removed and no error is raised.
            db.execSQL(sSQL, new Object[] { params[0] });
        } catch (SQLException e) {
        }

        db.close();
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
