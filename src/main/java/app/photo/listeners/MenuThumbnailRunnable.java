/*
 * Runnable holding one ImageView and a menu holder; when run, it appends that ImageView as the
 * last child of the holder activity's galleryLayout, so thumbnails appear in run order.
 */
package app.photo.listeners;

import android.widget.ImageView;

import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;

public class MenuThumbnailRunnable implements Runnable {
	public final MainMenuActivity.MenuAdapterHolder holder;
	public final ImageView imageView;

	public MenuThumbnailRunnable(MainMenuActivity.MenuAdapterHolder holder, ImageView imageView) {
		this.holder = holder;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		holder.activity.galleryLayout.addView(imageView);
	}
}
