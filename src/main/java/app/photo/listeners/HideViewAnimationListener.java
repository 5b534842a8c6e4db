/*
 * Animation listener that makes the editor activity's elements button invisible only after the
 * animation ends, so the button stays on screen while it animates out. Start and repeat events are
 * ignored.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * Callback class to hide the elements button after the animation execution.
 */
public class HideViewAnimationListener implements Animation.AnimationListener {

	public final PhotoEditorActivity activity;

	public HideViewAnimationListener(PhotoEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the button's layout space, so the views around it do not shift.
		this.activity.elementsButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
