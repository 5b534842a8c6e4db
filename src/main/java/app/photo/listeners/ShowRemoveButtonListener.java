/*
 * Animation listener that makes the activity's removeButton VISIBLE as the animation starts, so a
 * show animation plays on a visible view; the end and repeat callbacks do nothing.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ShowRemoveButtonListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public ShowRemoveButtonListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.removeButton.setVisibility(View.VISIBLE);
	}

}
