/*
 * Animation listener that makes the activity's transformationButton VISIBLE as the animation
 * starts, so a show animation plays on a visible view; the end and repeat callbacks do nothing.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ShowTransformationButtonListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public ShowTransformationButtonListener(PhotoEditorActivity parentActivity) {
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
		activity.transformationButton.setVisibility(View.VISIBLE);
	}

}
