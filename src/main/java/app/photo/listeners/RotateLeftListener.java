/*
 * Click listener that forwards every click on its view to the activity's onClick_RotateLeft,
 * passing the clicked view through unchanged.
 */
package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class RotateLeftListener implements View.OnClickListener {
	public final PhotoEditorActivity activity;

	public RotateLeftListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onClick_RotateLeft(view);
	}
}
