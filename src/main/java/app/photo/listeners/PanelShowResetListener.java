/*
 * Animation listener for opening the effects panel: effectsPanel becomes VISIBLE when the
 * animation starts. At the end effectsOpen turns true, then guide step 3 is shown unless
 * ActivityStateChecker reports it as already shown.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import app.common.util.state.prefs.ActivityStateChecker;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class PanelShowResetListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public PanelShowResetListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The flag is set before the guide check, so it is already true when showGuideStep runs.
		activity.effectsOpen = true;
		if (!ActivityStateChecker.isGuideShown(activity, 3))
			activity.showGuideStep(3);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.effectsPanel.setVisibility(View.VISIBLE);
	}
}
