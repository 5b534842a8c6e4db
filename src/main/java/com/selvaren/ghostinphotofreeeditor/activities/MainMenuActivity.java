/*
 * Builds the app's main menu: on every resume a background task reads up to ten of the newest rows
 * of the last_images table, loads or rebuilds each thumbnail, posts one clickable image view per
 * row to the UI thread, and then deletes rows whose files can no longer be decoded. The gallery
 * and camera buttons first check write-external-storage permission on Android M and later, using
 * request codes 1002 and 1003. Their results are turned into a file path; openEditor then resets
 * the editor's keys in the PHOTOS preferences and starts PhotoEditorActivity with that path. For
 * the camera, the path is stored in PHOTOS/IMG_PATH before launch and read back on return. When a
 * permission is refused, a dialog can request it again with the same code, so a later grant
 * resumes the original action.
 */
package com.selvaren.ghostinphotofreeeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.common.util.state.prefs.ActivityStateChecker;
import app.photo.util.ImageUtils;
import app.db.LastImageDbHelper;
import app.photo.listeners.MenuItemClickListener;
import app.photo.listeners.MenuThumbnailRunnable;
import app.tasks.SaveLastImageTask;

import com.selvaren.ghostinphotofreeeditor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainMenuActivity extends Activity {

    public static final int DEFAULT_REQUEST = 0;
    /**
     * Ids for showDialog and onCreateDialog. The three permission ids share one dialog and differ
     * only in the request code its retry button sends.
     */
    private static final int DIALOG_ABOUT_ID = 1;
    private static final int DIALOG_ASK_PERMISSION_GALLERY = 3;
    private static final int DIALOG_ASK_PERMISSION_CAMERA = 4;
    private static final int DIALOG_ALTERNATIVE_ASK_PERMISSION = 6;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    private static final int REQUEST_IMG_GALLERY = 1;
    private static final int REQUEST_IMG_CAMERA = 2;

    /**
     * Set to this activity in onCreate; the loader and openEditor use it, so it is null before
     * onCreate runs.
     */
    public Context appContext;
    public Resources resources;
    public LinearLayout galleryLayout;
    /**
     * Pixel size taken from a dimension resource, used as the left and right margin of every
     * thumbnail.
     */
    public int panelPadding;
    /**
     * Kept so the permission result for code 1004 can retry openEditorWithPermission with the same
     * path after the user grants access.
     */
    public String imagePath;

    /**
     * Hands the activity to the carousel's click listeners and thumbnail runnables.
     */
    public abstract class MenuAdapterHolder extends AsyncTask<Void, Void, Void> {
        /**
         * Bound to the enclosing instance when a task is constructed, so each task refers to the
         * activity that created it.
         */
        public final MainMenuActivity activity = MainMenuActivity.this;
    }

    /**
     * Builds the recent-images carousel off the UI thread: image decoding, view creation and
     * database cleanup all happen in doInBackground.
     */
    public class LastImagesLoader extends MenuAdapterHolder {
        @Override
        public Void doInBackground(Void... params) {
            Bitmap thumbnail;
            boolean isThumbLoaded;
            String fileThumbPath;
            String filePath;
            LinearLayout.LayoutParams panelParams;
            ImageView thumbView;
			
            // One helper per run; it is closed at the end, after both the read and the optional
            // delete.
            LastImageDbHelper dbHelper = new LastImageDbHelper(appContext);
            SQLiteDatabase dbConnection = dbHelper.getReadableDatabase();
            //read from db and generate previews
            String[] tableFields = { "_id", "paththb", "pathfile" };
            // Newest rows first by date, at most ten. The column order 0 = _id, 1 = paththb, 2 =
            // pathfile must match the getLong and getString indices below.
            Cursor cur = dbConnection.query("last_images", tableFields , null, null, null, null, "date DESC", "10");
            //save bad state ids
            ArrayList<Long> badStateList = new ArrayList<Long>();
            //read each one of db rows and make a preview
            while (cur.moveToNext()) {
			    //get file path and check for thumb existence
			    fileThumbPath = cur.getString(1);
			    // Reset for every row; it becomes false only when both the stored thumbnail and
			    // the source file fail to decode.
			    isThumbLoaded = true;
			    filePath = cur.getString(2);
			    //open file
                thumbnail = BitmapFactory.decodeFile(fileThumbPath);
            	// decodeFile returns null when the thumbnail file is missing or can't be decoded,
            	// so the source image itself is tried next.
            	if (thumbnail == null) {
            		//check if file still exists and reopen at minimal size
                    ImageUtils.cacheScreenSize(appContext);
            		// Target side is a fifth of ImageUtils.screenMaxSide, read after
            		// cacheScreenSize; a screenMaxSide of 1920 gives 384.
            		thumbnail = ImageUtils.decodeScaledBitmap(appContext, filePath, 0, -1, ImageUtils.screenMaxSide / 5, false);
            		// Both decodes failed: the row is not shown, and its id is kept so it can be
            		// deleted once the cursor is closed.
            		if (thumbnail == null) {
            		   isThumbLoaded = false;
            	       //file not found or not valid format, save id for deletion
            		   badStateList.add(cur.getLong(0));
            		} else {
            		    //file found, may write as a thumbnail
            			//get and calculate new consistent name 
                        ImageUtils.cacheScreenSize(appContext);
                        // A new thumbnail is written from the decoded source; on success its path
                        // and the file path are passed to SaveLastImageTask, and a null result
                        // skips that step.
                        String newThumbnail = ImageUtils.saveThumbnail(appContext, filePath, thumbnail, ImageUtils.screenMaxSide / 5);
	            	    if (newThumbnail != null) new SaveLastImageTask(appContext).execute(new String[] { newThumbnail, filePath });
            		}
            	}
            	//if thumb loaded or recreated successfully, add to carousel
               if (isThumbLoaded) {
            	   //create imageview in panel
            	   thumbView = new ImageView(appContext);
            	   // Wrap width with full panel height; together with adjustViewBounds the width
            	   // follows the bitmap's aspect ratio, and CENTER_CROP fills the bounds.
            	   panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            	   panelParams.setMargins(panelPadding, 0, panelPadding, 0);
            	   thumbView.setLayoutParams(panelParams);
            	   //generate image thumb image
            	   thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                   thumbView.setAdjustViewBounds(true);
                   thumbView.setImageBitmap(thumbnail);
				   //make it clickable
        		   thumbView.setClickable(true);
	               // The listener gets this task, and through it the activity, plus the source
	               // path, not the thumbnail path.
	               thumbView.setOnClickListener(new MenuItemClickListener(this, filePath));
	               // The view is built on the worker thread but handed to a runnable that runs on
	               // the UI thread, where view hierarchy changes must happen.
	               runOnUiThread(new MenuThumbnailRunnable(this, thumbView));
	           }
            }
			// The cursor and the read connection are closed before a writable connection is opened
			// for the delete.
			cur.close();
			dbConnection.close();
		   // Skipped when every row decoded, so the IN list below is never empty.
		   if (badStateList.size() > 0) {
	       	   //delete invalid or missing files
	   	       dbConnection = dbHelper.getWritableDatabase();
	   	       //prepare sql query with ids
	   	       String sqlIn = "";
	   	       long selectedKey;
	   	       // Joins the ids with commas and no trailing one: ids 3, 7 and 9 give "3,7,9",
	   	       // because the last element appends an empty string.
	   	       for (int i = 0; i < badStateList.size(); i++) {
	   	      	  selectedKey = badStateList.get(i);
	   	      	  sqlIn += selectedKey + ((i == badStateList.size() - 1) ? "" : ",");
	   	       }
	   	       // The list holds only long values, so the statement contains only digits and commas
	   	       // inside the IN clause.
	   	       String sql = "DELETE FROM last_images where _id IN (" + sqlIn + ")";
	   	       // A failed delete is ignored; the rows stay and are collected again on the next
	   	       // resume.
	   	       try {
                   dbConnection.execSQL(sql);
               } catch (SQLException sqle) {
               }
	   		   //cleanup
	   		   dbConnection.close();
	      }
		  // Closes the helper opened at the start of this run.
		  dbHelper.close();
		
          return null;
        }
		
        /**
         * Nothing is left to do here, because every view was already posted from doInBackground.
         */
        @Override
        public void onPostExecute(Void res) {
        	
        }
    }

    /**
     * Names the file from the current time to the second, so two captures in the same second get
     * the same name. The path is committed synchronously to PHOTOS/IMG_PATH because the camera
     * result reads it from there, which still works if this activity instance was recreated
     * meanwhile.
     */
    public final File createImageFile() {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File imageFile = new File(dir, imageFileName);
        String imageSavePath = imageFile.getAbsolutePath();
        SharedPreferences.Editor photosEditor = getSharedPreferences("PHOTOS",
                Activity.MODE_PRIVATE).edit();
        photosEditor.putString("IMG_PATH", imageSavePath);
        photosEditor.commit();
        return imageFile;
    }

    /**
     * A toast is shown when no app can handle ACTION_IMAGE_CAPTURE. Otherwise the camera writes
     * into a new file in the public Pictures directory.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(this, "com.selvaren.ghostinphotofreeeditor.fileprovider", photoFile);
                } else {
                    fileUri = Uri.fromFile(photoFile);
                }
                // With EXTRA_OUTPUT the camera writes the full image to that URI, so the result
                // intent carries no path and the stored preference is used instead.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_IMG_CAMERA);
            } else {
                Toast.makeText(this, resources.getString(R.string.failure_no_camera), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.failure_no_camera), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Open default gallery app to pick some already existing image
	 */
	public final void openGallery() {
        //select image from gallery
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            startActivityForResult(intent, REQUEST_IMG_GALLERY);
	    } catch(ActivityNotFoundException ax) {
            //start as a fallback
            Intent intentGalery = new Intent();
            intentGalery.setType("image/*");
            intentGalery.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intentGalery, "Select Picture"), REQUEST_IMG_GALLERY);
	    }
    }

    //open editor with permission check
    public final void openEditorWithPermission(String path) {
    	// Stored before the permission check so the 1004 callback can retry with this path.
    	imagePath = path;
        // Below Android M, permissions are granted at install time, so the editor opens directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                openEditor(path);
            }  else {
                // Code 1004 makes onRequestPermissionsResult call this method again with
                // imagePath, or show the alternative dialog when the request is refused.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
            }
        } else {
            openEditor(path);
        }
    }

    //open editor with permissions granted
    public final void openEditor(String path) {
    	imagePath = path;
        //reset stored editor state
        SharedPreferences.Editor photosEditorCnt = appContext.getSharedPreferences("PHOTOS", Activity.MODE_PRIVATE).edit();
        // Each key is reset and committed synchronously before startActivity, so the editor starts
        // from zero elements, setup pending and no rotation.
        photosEditorCnt.putInt("ELEMENTS_COUNT", 0);
        photosEditorCnt.commit();
        
        SharedPreferences.Editor photosEditorSetup = appContext.getSharedPreferences("PHOTOS", Activity.MODE_PRIVATE).edit();
        photosEditorSetup.putBoolean("BITMAP_SETUP", true);
        photosEditorSetup.commit();

        SharedPreferences.Editor photosEditorRotation = appContext.getSharedPreferences("PHOTOS", Activity.MODE_PRIVATE).edit();
        photosEditorRotation.putInt("BITMAP_ROTATION", 0);
        photosEditorRotation.commit();

        // Stored bitmap size is reset to 0 by 0 along with the preference keys above.
        ActivityStateChecker.saveBitmapSize(appContext, 0, 0);
        //call editor activity
        Intent editingScreenIntent = new Intent(this, PhotoEditorActivity.class);
        // The path also travels as an intent extra under the same IMG_PATH key that the camera
        // flow uses in preferences.
        editingScreenIntent.putExtra("IMG_PATH", imagePath);
        startActivity(editingScreenIntent);
    }

    /**
     * this method is invoked when activity returns from the gallery image picker or the camera
     */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_IMG_GALLERY:
                // Any other result, such as a cancel, leaves the screen unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    //Get the selected image from gallery and open it
                    String path = null;
                    boolean isPathLoaded = false;
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Document URIs are resolved per provider authority; an authority not
                        // listed below leaves isPathLoaded false and ends in the toast.
                        if (DocumentsContract.isDocumentUri(this, uri)) {
                            // A document from this app's own provider uses its document id
                            // directly as the path.
                            if (getPackageName().equals(uri.getAuthority())) {
                                path = DocumentsContract.getDocumentId(uri);
                                isPathLoaded = true;
                            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                                String documentId = DocumentsContract.getDocumentId(uri);
                                if (documentId != null) {
                                    //handle document id
                                    String [] parts = documentId.split(":");
                                    if (parts.length > 1) {
                                        final String type = parts[0];
                                        if ("primary".equalsIgnoreCase(type)) {
                                            path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                                            isPathLoaded = true;
                                        }
                                    }
                                }
                            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                String documentId = DocumentsContract.getDocumentId(uri);
                                // Only a numeric id is looked up in the downloads; any other
                                // form leaves path null and ends in the toast.
                                if (documentId != null && TextUtils.isDigitsOnly(documentId)) {
                                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                                    if (contentUri != null) {
                                        path = ActivityStateChecker.queryDataColumn(this, contentUri, null, null);
                                        isPathLoaded = true;
                                    }
                                }
                            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                String documentId = DocumentsContract.getDocumentId(uri);
                                if (documentId != null) {
                                    //handle document ids
                                    String [] parts = documentId.split(":");
                                    if (parts.length > 1) {
                                        final String type = parts[0];
                                        Uri contentUri = null;
                                        if ("image".equals(type)) {
                                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        } else if ("video".equals(type)) {
                                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                        } else if ("audio".equals(type)) {
                                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                        }
                                        if (contentUri != null) {
                                            path = ActivityStateChecker.queryDataColumn(this, contentUri, "_id=?", new String[] { parts[1] });
                                            isPathLoaded = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            if ("content".equalsIgnoreCase(uri.getScheme())) {
                                //external gallery request
                                String authorityName = uri.getAuthority();
                                // For gallery3d authorities the bitmap is copied to a new JPEG at
                                // quality 95, and the editor gets the copy's path. A failed copy
                                // leaves path null and ends in the toast.
                                boolean handleAsInputStream = (authorityName != null) &&
                                        authorityName.contains("android") && authorityName.contains("gallery3d");
                                if (handleAsInputStream) {
                                    try {
                                        Bitmap tmpBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                        if (tmpBitmap != null) {
                                             //calculate mock filename with timestamp
                                             String baseFilename = "piccassa_" + ImageUtils.currentTimestamp() + ".jpg";
                                             path = ImageUtils.saveBitmapFile(MainMenuActivity.this, tmpBitmap, baseFilename, 95);
                                        }
                                    } catch (Throwable e) {
                                        //handle with first approach
                                    }
                                } else {
                                    path = ActivityStateChecker.queryDataColumn(this, uri, null, null);
                                }
                                // Set even when path stayed null, so the final check also tests
                                // path itself.
                                isPathLoaded = true;
                            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                                // A file URI already holds the filesystem path.
                                path = uri.getPath();
                                isPathLoaded = true;
                            }
                        }
                    }

                    // The editor opens only when a branch ran and produced a non-null path.
                    if (isPathLoaded && (path != null)) {
                        openEditor(path);
                    } else {
                        Toast.makeText(this, "Unable to load image...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // returning from the camera
            case REQUEST_IMG_CAMERA: {
                if (resultCode == RESULT_OK) {
                    //Get the captured image path and open it
                    SharedPreferences imgPrefs = getSharedPreferences("PHOTOS", Activity.MODE_PRIVATE);
                    // Reads back the path that createImageFile committed before the camera
                    // started.
                    String path = imgPrefs.getString("IMG_PATH", null);
                    openEditor(path);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A RuntimeException while inflating the layout finishes the activity.
        try {
            setContentView(R.layout.activity_main_menu);
        } catch(RuntimeException rex) {
            finish();
        }
        //draw system bar backgrounds and color the navbar
        Window w = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and setNavigationBarColor exist only from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppMain));
        }
        // Set here because the loader started in onResume and every later handler read these
        // fields.
        galleryLayout = findViewById(R.id.gallery_last_images);
        appContext = this;
        resources = getResources();
        // getDimension returns a float in pixels; the cast truncates, so 12.75 becomes 12.
        panelPadding = (int)resources.getDimension(R.dimen.main_menu_bottom_panel_padding);
    }
	

	@Override
	public Dialog onCreateDialog(int id) {
		// showDialog calls this once per id and then reuses the created dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		    case DIALOG_ABOUT_ID:
			    builder.setTitle(R.string.app_name);
			    builder.setIcon(R.mipmap.ic_launcher_round);
			    builder.setMessage(R.string.info_dialog_msg);
	            builder.setPositiveButton(R.string.ok, null);
	            return builder.create();
            case DIALOG_ASK_PERMISSION_CAMERA:
		    case DIALOG_ASK_PERMISSION_GALLERY:
			case DIALOG_ALTERNATIVE_ASK_PERMISSION:
				builder.setTitle(R.string.ghost_permission_title);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setMessage(R.string.ghost_permission_msg);
			    builder.setPositiveButton(R.string.ghost_permission_again, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton){
					    //ask for storage permission again
						ActivityCompat.requestPermissions(MainMenuActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, (id == DIALOG_ASK_PERMISSION_GALLERY) ? 1002 : (id == DIALOG_ASK_PERMISSION_CAMERA) ? 1003 : 1004);
					}
			    });
			    // Cancel just dismisses the dialog without asking again.
			    builder.setNegativeButton(R.string.ghost_permission_cancel, null);
			    return builder.create();
	    }
        // Unknown ids produce no dialog.
        return null;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
            case 1003:
            case 1004: {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 1002 reopens the gallery, 1004 retries the editor with the stored path, and
                    // 1003 launches the camera.
                    if (requestCode == 1002)
                        openGallery();
                    else if (requestCode == 1004)
                        openEditorWithPermission(imagePath);
                    else
                        launchCamera();
                } else {
                    // Inverse of the dialog's mapping: 1002 picks the gallery dialog, 1003 the
                    // camera dialog and 1004 the alternative one.
                    showDialog((requestCode == 1002) ? DIALOG_ASK_PERMISSION_GALLERY : (requestCode == 1003) ?
							        DIALOG_ASK_PERMISSION_CAMERA : DIALOG_ALTERNATIVE_ASK_PERMISSION);
                }
                return;
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        // Clearing first keeps repeated resumes from stacking duplicates; the new loader rereads
        // the table, so images opened since the last resume appear.
        galleryLayout.removeAllViews();
        (new LastImagesLoader()).execute();
	}
	
	/**
	 * Same permission gate as the camera button, with request code 1002 and openGallery as the
	 * action.
	 */
	public void onClickGallery(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }  else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            }
        } else {
            openGallery();
        }
	}

    /**
     * Request code 1003 brings the camera launch back through onRequestPermissionsResult once
     * permission is granted.
     */
    public void onClickCaptureCamera(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }  else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
            }
        } else {
            launchCamera();
        }
    }
	
	/**
	 * Shows the about dialog built for DIALOG_ABOUT_ID, which has only an OK button.
	 */
	public void onClickInfo(View view) {
		showDialog(DIALOG_ABOUT_ID);
	}
}
