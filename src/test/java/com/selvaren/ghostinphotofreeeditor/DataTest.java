/*
 * Tests the last_images table through LastImageDbHelper and the two background tasks, calling
 * doInBackground directly so everything runs on the test thread. Support.rows() lists the rows as
 * photo name = thumbnail name pairs, which the assertions compare as one string.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.LastImageDbHelper;
import app.tasks.DeleteLastImageTask;
import app.tasks.SaveLastImageTask;

/**
 * The last_images table.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @Test
    public void aFileKeepsOneRowThatAResaveRefreshesAndDeleteRemovesOnlyItsRow() {
        // The third argument feeds the date column; 1 is far older than any real save, as the date
        // check below relies on.
        Support.insertRow("/thumbs/THB_a.jpg", "/photos/a.jpg", 1);
        new SaveLastImageTask(Support.context()).doInBackground("/thumbs/THB_b.jpg", "/photos/b.jpg");
        // Saving a.jpg again replaces its row instead of adding one, and it refreshes the date, so
        // no row stays below 1000.
        new SaveLastImageTask(Support.context()).doInBackground("/thumbs/THB_a2.jpg", "/photos/a.jpg");
        assertEquals("a.jpg=THB_a2.jpg;b.jpg=THB_b.jpg;", Support.rows());
        SQLiteDatabase db = new LastImageDbHelper(Support.context()).getReadableDatabase();
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM last_images WHERE date < ?", new String[] { "1000" }));
        db.close();

        // Deleting by photo path removes only a.jpg's row.
        new DeleteLastImageTask(Support.context()).doInBackground("/photos/a.jpg");

        assertEquals("b.jpg=THB_b.jpg;", Support.rows());
    }

    @Test
    public void anUpgradeRebuildsAnEmptyTable() {
        Support.insertRow("/thumbs/THB_a.jpg", "/photos/a.jpg", 1);
        LastImageDbHelper helper = new LastImageDbHelper(Support.context());
        SQLiteDatabase db = helper.getWritableDatabase();

        // Upgrading from 1 to 2 drops the data and recreates the table, which then accepts new
        // rows as before.
        helper.onUpgrade(db, 1, 2);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "last_images"));
        db.close();
        Support.insertRow("/thumbs/THB_b.jpg", "/photos/b.jpg", 2);
        assertEquals("b.jpg=THB_b.jpg;", Support.rows());
    }
}
