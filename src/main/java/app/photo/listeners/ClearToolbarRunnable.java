/*
 * Runnable that empties the activity's bannerContainer of all child views and then sets it GONE,
 * so the empty container no longer takes any layout space.
 */
package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ClearToolbarRunnable implements Runnable {
	public final PhotoEditorActivity activity;

	public ClearToolbarRunnable(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void run() {
		activity.bannerContainer.removeAllViews();
		activity.bannerContainer.setVisibility(View.GONE);
	}
}
