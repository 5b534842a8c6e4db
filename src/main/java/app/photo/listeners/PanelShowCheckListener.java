/*
 * Animation listener for showing mainBottomPanel: it makes the panel VISIBLE as the animation
 * starts, so the animation is seen. When the animation ends, it shows guide step 1 unless
 * ActivityStateChecker reports that step as already shown for this activity.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import app.common.util.state.prefs.ActivityStateChecker;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class PanelShowCheckListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public PanelShowCheckListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		if (!ActivityStateChecker.isGuideShown(activity, 1))
			activity.showGuideStep(1);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.mainBottomPanel.setVisibility(View.VISIBLE);
	}
}
