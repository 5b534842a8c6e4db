/*
 * Animation listener for opening the transformation panel: transformationPanel becomes VISIBLE
 * when the animation starts, and transformationOpen is set true only at the end, so the flag stays
 * false while the panel slides in.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class PanelShowFlagListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public PanelShowFlagListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		activity.transformationOpen = true;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.transformationPanel.setVisibility(View.VISIBLE);
	}
}
