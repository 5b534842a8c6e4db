/*
 * Animation listener that makes the editor activity's elements list visible as soon as the
 * animation starts, so the list can be seen from the animation's first frame. End and repeat
 * events do nothing.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * Callback class to show the elements list when the animation starts.
 */
public class ShowViewAnimationListener implements Animation.AnimationListener {

	public final PhotoEditorActivity activity;

	public ShowViewAnimationListener(PhotoEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.activity.elementsList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
