/*
 * Animation listener for closing the transformation panel: at the end it makes transformationPanel
 * INVISIBLE and clears the activity's transformationOpen flag.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class PanelHideFlagListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public PanelHideFlagListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.transformationPanel.setVisibility(View.INVISIBLE);
		// The flag turns false only after the animation has finished, so while the panel slides
		// out it still counts as open.
		activity.transformationOpen = false;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		// nothing
	}

}
