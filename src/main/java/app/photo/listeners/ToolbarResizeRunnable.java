/*
 * Runnable that shows bannerContainer and sets its height from the current orientation: landscape
 * uses the activity's fiftyDpPx, and portrait uses numerator/denominator of the screen width in
 * pixels. Layout params are reapplied only when the height actually changes, which avoids needless
 * relayouts.
 */
package app.photo.listeners;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

public class ToolbarResizeRunnable implements Runnable {
	public final PhotoEditorActivity activity;
	public final int numerator;
	public final int denominator;

	public ToolbarResizeRunnable(PhotoEditorActivity parentActivity, int numerator, int denominator) {
		activity = parentActivity;
		this.numerator = numerator;
		this.denominator = denominator;
	}

	@Override
	public void run() {
		activity.bannerContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.bannerContainer.getLayoutParams();
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (params.height != activity.fiftyDpPx) {
					params.height = activity.fiftyDpPx;
					activity.bannerContainer.setLayoutParams(params);
				}
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The float cast avoids integer division, so 1/8 is not truncated to 0; for example,
			// 1/8 on a 1080-pixel-wide screen gives 135 pixels. Any other orientation leaves the
			// height untouched.
			float k = (float)numerator / denominator;
			int height = (int)(k * activity.displayMetrics.widthPixels);
			if (params.height != height) {
				params.height = height;
				activity.bannerContainer.setLayoutParams(params);
			}
		}
	}
}
