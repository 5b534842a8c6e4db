/*
 * Robolectric tests for MainMenuActivity. Four paths are checked: the carousel built from stored
 * rows, the gallery, the camera and a tapped thumbnail. Each ends in a PhotoEditorActivity start
 * carrying IMG_PATH, which editorPath reads back and consumes. Other tests cover the permission
 * request and its re-ask dialog, and the about dialog. The last test registers the Files provider
 * and documents providers under the authorities the menu queries. It then feeds each form a picked
 * image's URI can take through onActivityResult and checks the path the editor receives.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.photo.listeners.MenuItemClickListener;

import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * The main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    /**
     * With the permission granted, the buttons go straight to their intents. Without it, the
     * gallery button makes a permission request, as the test at 389 shows.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The item name on the listener of a carousel child is the image path that tapping it opens.
     */
    private static String itemName(MainMenuActivity menu, int index) {
        return ((MenuItemClickListener) shadowOf(menu.galleryLayout.getChildAt(index)).getOnClickListener()).itemName;
    }

    /**
     * Each call takes the next started activity off the queue, so two calls in a row check two
     * separate starts.
     */
    private static String editorPath(MainMenuActivity menu) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("IMG_PATH");
    }

    @Test
    public void startFillsTheCarouselNewestFirstAndDropsARowWhoseFileIsGone() throws Exception {
        // Eleven rows are inserted. Nine old photos share one thumbnail and have times 100 to 108.
        // The kept photo, at time 200, has a missing thumbnail. The row at time 150 has a missing
        // image.
        File thumbnail = Support.photo("thumbnail.jpg", 64, 48);
        File kept = Support.photo("kept.jpg", 400, 300);
        for (int i = 0; i < 9; i++)
            Support.insertRow(thumbnail.getPath(), "/old/photo" + i + ".jpg", 100 + i);
        Support.insertRow("/gone/THB_kept.jpg", kept.getPath(), 200);
        Support.insertRow("/gone/THB_photo.jpg", "/gone/photo.jpg", 150);
        RuntimeEnvironment.setQualifiers("xhdpi");

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // The state is checked through Support.waitFor rather than right after setup. The kept row
        // must have been rewritten to a new thumbnail name, and the row whose image is gone must
        // have been removed.
        Support.waitFor("the carousel", () -> menu.galleryLayout.getChildCount() == 9
                && Support.rows().contains("kept.jpg=THB_kept.jpg;") && !Support.rows().contains("photo.jpg="));
        assertEquals(kept.getPath(), itemName(menu, 0));
        // By newest first, ten rows are read: 200, 150 and 108 down to 101. The row at 150 is
        // dropped, which leaves nine children: kept, then photo8 down to photo1.
        assertEquals("/old/photo8.jpg", itemName(menu, 1));
        // ten rows are read: the oldest is left out
        assertEquals("/old/photo1.jpg", itemName(menu, 8));
        // The missing thumbnail of the kept row is made again in the external files directory.
        assertTrue(new File(Support.context().getExternalFilesDir(null), "THB_kept.jpg").isFile());
        // 8dp on each side, at twice the density
        assertEquals(16, ((ViewGroup.MarginLayoutParams) menu.galleryLayout.getChildAt(0).getLayoutParams()).leftMargin);
    }

    @Test
    public void galleryOpensThePickedImageInTheEditor() throws Exception {
        grantStorage();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        Support.click(menu, R.string.button_gallery);

        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = Support.photo("picked.jpg", 40, 30);
        // A file URI answer opens the editor on that file's path.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), editorPath(menu));

        // A URI of a scheme that cannot be resolved gives the failure toast and no editor start.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("ftp://host/picked.jpg")));
        assertEquals("Unable to load image...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraOpensTheCapturedImageInTheEditor() {
        grantStorage();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        Support.click(menu, R.string.button_camera);
        // Nothing resolves ACTION_IMAGE_CAPTURE yet, so the click only shows the failure_no_camera
        // toast.
        assertEquals(menu.getString(R.string.failure_no_camera), ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Once a capture activity resolves, the next click starts it.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Support.click(menu, R.string.button_camera);

        ShadowActivity.IntentForResult capture = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture path is stored in the PHOTOS preferences before launch. It is a .jpg in a
        // Pictures directory and is passed to the camera as a FileProvider content URI.
        String path = menu.getSharedPreferences("PHOTOS", 0).getString("IMG_PATH", null);
        assertTrue(path, new File(path).getParent().endsWith("/Pictures") && path.endsWith(".jpg"));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.selvaren.ghostinphotofreeeditor.fileprovider/pictures/" + new File(path).getName(), output.toString());

        // The capture answer carries no data, so the editor opens the path kept in the
        // preferences.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(path, editorPath(menu));
    }

    @Test
    public void aTappedThumbnailOpensItsImageInTheEditor() throws Exception {
        grantStorage();
        File photo = Support.photo("tapped.jpg", 40, 30);
        // The row's thumbnail and image are the same file, so the carousel shows it without making
        // a new thumbnail.
        Support.insertRow(photo.getPath(), photo.getPath(), 1);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Support.waitFor("the thumbnail", () -> menu.galleryLayout.getChildCount() == 1);

        menu.galleryLayout.getChildAt(0).performClick();

        assertEquals(photo.getPath(), editorPath(menu));
    }

    @Test
    public void aRefusedPermissionShowsTheDialogWhoseButtonAsksAgainWithTheSameCode() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Support.click(menu, R.string.button_gallery);
        // The gallery button, used without the permission, requests it with code 1002. Codes 1003
        // and 1004 are only delivered straight to onRequestPermissionsResult below.
        assertEquals(1002, shadowOf(menu).getLastRequestedPermission().requestCode);

        for (int code : new int[] { 1002, 1003, 1004 }) {
            ShadowActivity.PermissionsRequest refused = shadowOf(menu).getLastRequestedPermission();
            // Each denial shows the ghost_permission_msg dialog. Its positive button must make a
            // new request with the same code that was denied.
            menu.onRequestPermissionsResult(code, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    new int[] { PackageManager.PERMISSION_DENIED });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(menu.getString(R.string.ghost_permission_msg), shadowOf(dialog).getMessage());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Support.idle(0);

            // A different request object shows the button asked again rather than leaving the
            // earlier request in place.
            assertNotSame(refused, shadowOf(menu).getLastRequestedPermission());
            assertEquals(code, shadowOf(menu).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void infoShowsTheAboutDialog() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        Support.click(menu, R.string.button_info);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The about dialog uses app_name as its title and info_dialog_msg as its message.
        assertEquals(menu.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(menu.getString(R.string.info_dialog_msg), shadowOf(dialog).getMessage());
    }

    // The forms of picked image that the gallery's answer may take

    /** A device's content provider: the file behind what was asked, or no row. */
    public static class Files extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has the asked columns but only one value per row, so a query must ask for
            // exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().endsWith("/unknown"))
                cursor.addRow(new Object[] { "/provided" + uri.getPath() + (selectionArgs == null ? "" : "?" + selection + selectionArgs[0]) });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // true lets the provider be used. The other operations answer null or 0 and are not
            // called by these tests.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A documents provider of the device, as DocumentsContract finds it. */
    private static void documents(String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = authority;
        provider.name = authority + ".Documents";
        shadowOf(Support.context().getPackageManager()).addOrUpdateProvider(provider);
        // The intent filter for PROVIDER_INTERFACE is what makes DocumentsContract treat URIs of
        // this authority as document URIs.
        shadowOf(Support.context().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void thePickedImageIsFoundForEachFormOfAnswer() {
        // Plain content URIs resolve through these two authorities. Media and download documents
        // are in turn looked up through them.
        Robolectric.setupContentProvider(Files.class, "media");
        Robolectric.setupContentProvider(Files.class, "downloads");
        String own = Support.context().getPackageName();
        for (String authority : new String[] { own, "com.android.externalstorage.documents",
                "com.android.providers.downloads.documents", "com.android.providers.media.documents" })
            documents(authority);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        String storage = Environment.getExternalStorageDirectory().getPath();
        // Each pair is an answer and the path expected. A media URI is queried directly. The app's
        // own document id is already a path. "primary:" maps onto external storage. A download id
        // is queried as public_downloads/5 under "downloads". "image:12" is queried on
        // external/images/media with selection "_id=?" and argument 12.
        String[][] answers = {
                { "content://media/external/images/media/7", "/provided/external/images/media/7" },
                { DocumentsContract.buildDocumentUri(own, "/own/photo.jpg").toString(), "/own/photo.jpg" },
                { DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg").toString(), storage + "/DCIM/a.jpg" },
                { DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "5").toString(), "/provided/public_downloads/5" },
                { DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:12").toString(), "/provided/external/images/media?_id=?12" } };

        for (String[] answer : answers) {
            // Every answer comes in with request code 1 and is checked against the started
            // editor's IMG_PATH.
            menu.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(answer[0])));
            assertEquals(answer[0], answer[1], editorPath(menu));
        }

        // Three answers must fail: a media row that is not found, a volume other than primary, and
        // a download id that is not a plain number. Each gives the failure toast.
        for (String unresolved : new String[] { "content://media/external/images/media/unknown",
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:DCIM/a.jpg").toString(),
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:5").toString() }) {
            // Resetting before each answer ensures the toast checked belongs to that answer alone.
            ShadowToast.reset();
            menu.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(unresolved)));
            assertEquals(unresolved, "Unable to load image...", ShadowToast.getTextOfLatestToast());
        }

        // a picture of the old gallery is copied, and the copy opens
        menu.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/picasa/item/5")));
        // The copy lands in the external files directory under a timestamped name beginning
        // "piccassa_", and it decodes as an image.
        File copy = new File(editorPath(menu));
        assertEquals(Support.context().getExternalFilesDir(null), copy.getParentFile());
        assertTrue(copy.getName(), copy.getName().matches("piccassa_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(copy.getPath()));
    }
}
