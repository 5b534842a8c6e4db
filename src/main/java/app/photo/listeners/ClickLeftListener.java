/*
 * Click listener that forwards every click on its view to the activity's onClick_Left, passing the
 * clicked view through unchanged.
 */
package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ClickLeftListener implements View.OnClickListener {
	public final PhotoEditorActivity activity;

	public ClickLeftListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onClick_Left(view);
	}
}
