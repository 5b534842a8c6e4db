package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.selvaren.ghostinphotofreeeditor.PhotoEditorView;
import com.selvaren.ghostinphotofreeeditor.R;
import com.selvaren.ghostinphotofreeeditor.activities.BitmapReadyActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

import app.photo.util.ImageUtils;
import app.ghost.editor.callbacks.ActivityCallback;

import java.io.File;

/**
 * Task to save the edited image and finally show it in {@link BitmapReadyActivity}.
 * 
 * 
 */
public class SaveBitmapTask extends AsyncTask<PhotoEditorView, Void, String> {

    public Context context;
    public ActivityCallback activity;

    public SaveBitmapTask(Context context, ActivityCallback activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Only params[0] is read. The file is named "Ghost_" plus a timestamp with a .jpg extension,
     * and the 95 is passed as the save quality.
     */
    @Override
    public String doInBackground(PhotoEditorView... params) {
        PhotoEditorView imgEditCanvas = params[0];
        Bitmap ready = imgEditCanvas.getReadyBitmap();
        return ImageUtils.saveBitmapFile(this.context, ready,
                "Ghost_" + ImageUtils.currentTimestamp() + ".jpg", 95);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(String result) {
    	// The callback passed to the constructor must be a PhotoEditorActivity, or this cast
    	// throws.
    	final PhotoEditorActivity activity = (PhotoEditorActivity) this.activity;
    	// A failed save leaves the editor open with its ghosts, and says so.
    	if (result == null) {
    		activity.loadingPanel.setVisibility(View.GONE);
    		Toast.makeText(activity, R.string.failure_unable_to_save_image, Toast.LENGTH_SHORT).show();
    		return;
    	}
        // Stored on the activity before the next screen starts, so the activity keeps the saved
        // path.
        activity.pendingPath = result;

        // Si salvamos la imagen tmp ya no la necesitamos. Si existe la imagen temporal,
        // la borramos 
        SharedPreferences settings = activity.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE);
        String tmpImage = settings.getString("IMAGE_INVISIBLE_PATH", null);
        if (tmpImage != null) {
        	boolean deleted = false;
        	try {
        		// Only the file name of the stored path is used, and it is looked up under
        		// Pictures/images_tmp.
        		File file = new File (new File (Environment
        				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        					"images_tmp"), new File(tmpImage).getName());
               	if (file.exists() && file.isFile()) {
               		file.delete();
               		deleted = true;
               	}
        	} catch (Exception e) {}
           	
           	// The key is cleared only after a file was found and delete() was called, so a missing
           	// file leaves it set.
           	if (deleted) {
           		settings = activity.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();
        		editor.putString("IMAGE_INVISIBLE_PATH", null);
                editor.commit(); // Apply changes
            }
        }
        
        // The next screen starts whether or not the temporary file was removed.
        Intent intent = new Intent(activity, BitmapReadyActivity.class);
    	intent.putExtra("IMG_PATH", activity.pendingPath);
    	activity.startActivity(intent);
    }

}
