package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * Forwards every click, with its view, to onClick_ZoomOut on the activity.
 */
public class ZoomOutListener implements View.OnClickListener {
	public final PhotoEditorActivity activity;

	public ZoomOutListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onClick(View view) {
		activity.onClick_ZoomOut(view);
	}
}
