package app.photo.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeating touch listener (implemented with a runnable, not with
 * GestureDetector)
 */
public class RepeatingTouchListener implements View.OnTouchListener {
	/**
	 * One handler per listener, so a repeat runs on the thread that created the listener.
	 */
	public Handler mHandler = new Handler();
	public final View.OnClickListener mClickListener;
	public int mIntervalInitial;
	public final int mIntervalRepeat;
	public View mTouchView;

	public Runnable mRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposting before the click keeps the repeat going every mIntervalRepeat ms until up
			// or cancel removes it.
			mHandler.postDelayed(this, mIntervalRepeat);
			mClickListener.onClick(mTouchView);
		}
	};

	/**
	 * @param intervalInitial
	 *            Interval between initial down and repeating click, inclusive
	 *            it; in milliseconds
	 * @param intervalRepeat
	 *            Interval between repeating clicks: between last and current
	 *            one; in milliseconds
	 * @param clickListener
	 *            Click listener being added
	 */
	public RepeatingTouchListener(int intervalInitial, int intervalRepeat,
			final View.OnClickListener clickListener) {
		// Zero is allowed and makes the repeat post with no delay.
		if (intervalInitial < 0 || intervalRepeat < 0)
			throw new IllegalArgumentException("negative interval value");
		mIntervalInitial = intervalInitial;
		mIntervalRepeat = intervalRepeat;
		mClickListener = clickListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Dropping any pending repeat first means a second down never starts two chains at
			// once.
			mHandler.removeCallbacks(mRepeatRunnable);
			mHandler.postDelayed(mRepeatRunnable, mIntervalInitial);
			mTouchView = v;
			mClickListener.onClick(v);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mRepeatRunnable);
			mTouchView = null;
			break;
		default:
			// Other actions, such as moves, are consumed without touching the repeat.
			return true;
		}

		/* false for down and up, necessary to trigger normal onClick */
		return false;
	}
}
