/*
 * Opens a SQLite database with one table of image records, each holding a row id, a thumbnail
 * path, a file path and an integer date. On first open the table is created. When the stored
 * version differs, up or down, the table is dropped and recreated, so every stored row is lost.
 * The tasks open this helper, write or delete, then close it.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the table of last images (thumbnail path, file path and date).
 */
public class LastImageDbHelper extends SQLiteOpenHelper {

    /**
     * Raising or lowering this number makes the next open run onUpgrade or onDowngrade, which
     * clears the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LastImage.db";
    private static final String TABLE_NAME = "last_images";

    public LastImageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sCreateTable = "CREATE TABLE "
                + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY,paththb TEXT,pathfile TEXT,date INT )";

        db.execSQL(sCreateTable);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the CREATE below succeed, because CREATE TABLE fails when the table
        // already exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        String sCreateTable = "CREATE TABLE "
                + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY,paththb TEXT,pathfile TEXT,date INT )";

        db.execSQL(sCreateTable);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        String sCreateTable = "CREATE TABLE "
                + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY,paththb TEXT,pathfile TEXT,date INT )";

        db.execSQL(sCreateTable);
    }
}
