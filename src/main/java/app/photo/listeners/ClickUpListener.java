/*
 * Click listener that forwards every click on its view to the activity's onClick_Up, passing the
 * clicked view through unchanged.
 */
package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ClickUpListener implements View.OnClickListener {
	public final PhotoEditorActivity activity;

	public ClickUpListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onClick_Up(view);
	}
}
