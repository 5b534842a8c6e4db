/*
 * Animation listener that makes elementsButton VISIBLE as the animation starts; when the animation
 * ends, it shows guide step 2 unless ActivityStateChecker reports that step as already shown for
 * this activity.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import app.common.util.state.prefs.ActivityStateChecker;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ShowPanelCheckListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public ShowPanelCheckListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		if (!ActivityStateChecker.isGuideShown(activity, 2))
			activity.showGuideStep(2);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		activity.elementsButton.setVisibility(View.VISIBLE);
	}

}
