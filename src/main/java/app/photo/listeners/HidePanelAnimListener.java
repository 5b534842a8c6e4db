/*
 * Animation listener that makes the activity's elementsList INVISIBLE once the animation ends; the
 * start and repeat callbacks do nothing.
 */
package app.photo.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class HidePanelAnimListener implements Animation.AnimationListener {
	public final PhotoEditorActivity activity;

	public HidePanelAnimListener(PhotoEditorActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Hiding only at the end lets the animation play on a visible list, and INVISIBLE keeps
		// its layout space, unlike GONE.
		activity.elementsList.setVisibility(View.INVISIBLE);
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
