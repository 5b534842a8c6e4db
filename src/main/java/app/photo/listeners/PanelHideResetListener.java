/*
 * Animation listener for closing the effects panel: at the end it makes effectsPanel INVISIBLE and
 * clears the activity's effectsOpen flag.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class PanelHideResetListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public PanelHideResetListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.effectsPanel.setVisibility(View.INVISIBLE);
		// The flag turns false only after the animation has finished, so while the panel slides
		// out it still counts as open.
		activity.effectsOpen = false;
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
