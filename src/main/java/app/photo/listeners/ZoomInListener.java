package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * Forwards every click, with its view, to onClick_ZoomIn on the activity.
 */
public class ZoomInListener implements View.OnClickListener {
	public final PhotoEditorActivity activity;

	public ZoomInListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onClick_ZoomIn(view);
	}
}
