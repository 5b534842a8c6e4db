/*
 * Static helpers for bitmap decoding scaled to a requested size, JPEG saving into app storage,
 * thumbnail creation on top of that saving, file copying, screen size caching, adapter item
 * measuring, and small numeric and UI helpers. saveThumbnail scales a bitmap and then hands it to
 * saveBitmapFile. decodeScaledBitmap reads the image bounds before it decodes pixels.
 * screenMinSide and screenMaxSide hold real values only after cacheScreenSize has run.
 */
package app.photo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.ghost.editor.adapter.ElementsAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
	/**
	 * Limits number to the range from -limitVal to limitVal; for example, clamp(7, 5) gives 5 and
	 * clamp(-7, 5) gives -5. A negative limitVal makes the result equal limitVal for any input.
	 */
	public static float clamp(float number, float limitVal) {
		return Math.min(limitVal, Math.max(-limitVal, number));
	}

	/**
	 * Multiplies by densityDpi / 160; at 320 dpi a value of 10 gives 20.
	 */
	public static float dpToPx(float valueDp, Context context) {
        return valueDp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
	
	/**
	 * Copies the whole of src into dst with FileChannel.transferTo, and dst is truncated when it
	 * is opened. Returns false when opening or transferring throws, but an IOException from close
	 * in the finally block still propagates.
	 */
	public static boolean copyFile(File src, File dst) throws IOException {
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try {
			srcChannel = new FileInputStream(src).getChannel();
			dstChannel = new FileOutputStream(dst).getChannel();
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (srcChannel != null)
				srcChannel.close();
			if (dstChannel != null)
				dstChannel.close();
		}
	}
	
	public static double[] contrastTable = new double[] { 
		    0.0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.10, 0.11, 0.12, 0.14, 0.15, 0.16, 0.17, 
		    0.18, 0.20, 0.21, 0.22, 0.24, 0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38, 0.40, 0.42, 0.44, 0.46, 0.48, 
		    0.50, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68, 0.71, 0.74, 0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95, 
		    0.98, 1.00, 1.06, 1.12, 1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54, 1.60, 1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 
		    2.0, 2.12, 2.25, 2.37, 2.50, 2.62, 2.75, 2.87, 3.00, 3.20, 3.40, 3.60, 3.80, 4.00, 4.30, 4.70, 
		    4.90, 5.00, 5.50, 6.00, 6.50, 6.80, 7.00, 7.30, 7.50, 7.80, 8.00, 8.40, 8.70, 
		    9.00, 9.40, 9.60, 9.80, 10.0 };
	
	/**
	 * The toast is shown before finish(), so the message stays on screen while the activity
	 * closes.
	 */
	public static void showToastAndFinish(Activity activity, int resId) {
		Toast.makeText(activity, activity.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
		activity.finish();
	}
	
	/**
	 * Formats the current local time as year, month, day, an underscore, then 24-hour hour, minute
	 * and second; two calls within the same second return equal strings.
	 */
	public static String currentTimestamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}
	
	/**
	 * Returns the widest item view of the adapter, measured with unspecified size constraints
	 * inside a throwaway FrameLayout; an empty adapter gives 0. The adapter is cast to
	 * ElementsAdapter, so any other Adapter type throws ClassCastException.
	 */
	public static int maxItemWidth(Context context, Adapter adapter) {
		int maxWidth = 0;
		FrameLayout fakeParent = new FrameLayout(context);
		View adapterView = null;
		int num = adapter.getCount();
		for (int i = 0; i < num; ++i) {
			// Each returned view is passed back as convertView, so the adapter may reuse one view
			// for every item.
			adapterView = ((ElementsAdapter) adapter).getView(i, adapterView,
					fakeParent);
			adapterView.measure(0, 0);
			int measuredWidth = adapterView.getMeasuredWidth();
			if (measuredWidth > maxWidth)
				maxWidth = measuredWidth;
		}

		return maxWidth;
	}
	
	/**
	 * screenMinSide stays Integer.MIN_VALUE and screenMaxSide stays 0 until cacheScreenSize runs.
	 */
	public static int screenMinSide = Integer.MIN_VALUE;
	public static int screenMaxSide;

	/**
	 * Stores the longer side of the default display in screenMaxSide and the shorter side in
	 * screenMinSide, so the values do not depend on orientation; for example, 1080x1920 gives a
	 * max of 1920 and a min of 1080. Display.getSize needs API 13, which the TargetApi annotation
	 * marks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void cacheScreenSize(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		int width = screenSize.x;
		int height = screenSize.y;
		if (height > width) {
			screenMaxSide = height;
			screenMinSide = width;
		} else {
			screenMaxSide = width;
			screenMinSide = height;
		}
	}

	// Used in order not to waste too much memory
	public static Bitmap decodeScaledBitmap(Context context, String fileName,
			int resId, int requestedWidth, int requestedHeight,
			boolean saveMemory) {
		// Decodes from fileName, or from resource resId when fileName is null, in two passes: the
		// first pass reads only the bounds, and the second decodes pixels with the computed
		// inSampleSize.
		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode fills outWidth and outHeight but returns no
		// pixels.
		options.inJustDecodeBounds = true;

		if (fileName == null)
			BitmapFactory.decodeResource(context.getResources(), resId, options);
		else
			BitmapFactory.decodeFile(fileName, options);

		// A side of -1 is derived from the other one and the image's aspect ratio
		if (requestedWidth == -1)
			requestedWidth = (int) ((float) requestedHeight / options.outHeight * options.outWidth);
		// For example, requestedWidth 300 with requestedHeight -1 on a 1200x800 image gives 300 /
		// 1200 * 800 = 200.
		if (requestedHeight == -1)
			requestedHeight = (int) ((float) requestedWidth / options.outWidth * options.outHeight);

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Calculate the largest inSampleSize value that is a power of 2 and
		// keeps both
		// height and width larger than the requested height and width
		if (height > requestedHeight || width > requestedWidth) {
			// For example, a 4000x3000 image requested at 500x500 gives halves of 2000x1500; the
			// loop goes 1 to 2 to 4 and stops because 1500/4 = 375 is not above 500, so the image
			// decodes at 1000x750.
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > requestedHeight
					&& (halfWidth / inSampleSize) > requestedWidth) {
				inSampleSize *= 2;
			}
		}

		// Decode bitmap with calculated inSampleSize param
		options.inSampleSize = inSampleSize;
		// This flag must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;

		if (saveMemory) {
			// Keep doubling inSampleSize until the result is at most twice
			// the requested size
			int newWidth = options.outWidth / options.inSampleSize;
			int newHeight = options.outHeight / options.inSampleSize;
			// This loop uses OR, unlike the AND of the first loop, so it can push one side below
			// its request; for example, 4000x3000 requested at 2000x100 goes from 1 to 16 and
			// gives 250x187.
			while ((newWidth > requestedWidth * 2)
					|| (newHeight > requestedHeight * 2)) {
				options.inSampleSize *= 2;
				newWidth = options.outWidth / options.inSampleSize;
				newHeight = options.outHeight / options.inSampleSize;
			}
		}

		// A failed decode leaves scaledBitmap null, which is returned. Only Exception is caught,
		// so an OutOfMemoryError still propagates.
		try {
			if (fileName == null)
				scaledBitmap = BitmapFactory.decodeResource(
						context.getResources(), resId, options);
			else
				scaledBitmap = BitmapFactory.decodeFile(fileName, options);
		} catch (Exception e) {
		}

		return scaledBitmap;
	}

	public static String saveBitmapFile(Context context, Bitmap b,
			String saveFileName, int quality) {
		// Writes the bitmap as JPEG at the given quality into the app's external files dir when
		// storage is mounted, or else into the internal files dir, and returns the absolute path.
		String filePath = null;

		File file = null;
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			file = context.getExternalFilesDir(null);
		// getExternalFilesDir can return null even when storage reports mounted, so the internal
		// dir also covers that case.
		if (file == null)
			file = context.getFilesDir();

		file.mkdirs();
		// A .nomedia file tells the media scanner to skip this folder; if the file already exists
		// or cannot be created, saving still continues.
		try {
			(new File(file, ".nomedia")).createNewFile();
		} catch (IOException e) {
		}
		file = new File(file, saveFileName);

		// An existing file of that name is kept and its path returned; a failed write removes
		// what was written and returns null.
		if (!file.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				boolean written = b.compress(Bitmap.CompressFormat.JPEG, quality, out);
				// The stream is closed before the compress result is checked, so a false result
				// deletes a file that is no longer open.
				out.close();
				if (!written)
					throw new IOException("JPEG not written");
			} catch (Exception e) {
				file.delete();
				return null;
			}
		}

		filePath = file.getAbsolutePath();
		return filePath;
	}

	public static String saveThumbnail(Context context, String fileName, Bitmap b, int pixels) {
	    // Scales the bitmap to pixels high, keeping its aspect ratio, and saves it as THB_ plus
	    // the source file's name via saveBitmapFile at quality 95; returns the path, or null.
	    String saveFileName ="";

	    // reset to default if not positive
	    if (pixels <= 0) {
	        pixels = 480;
	    }

	    try {
	        // Only the last path segment is kept, so dir/sub/b.jpg becomes THB_b.jpg. A null
	        // fileName makes the File constructor throw; that is caught, fileName stays null, and
	        // the timestamp name is used.
	        File file = new File(fileName);
	        fileName = file.getName();
	    }
	    catch (Exception e) {
	    }

	    if (null == fileName || fileName.length() == 0)  {
	        saveFileName = "THB_" + currentTimestamp() + ".jpg";
	    } else {
	        saveFileName = "THB_" + fileName;
	    }
	    
	    // For example, a 1000x2000 bitmap at 480 pixels gives a ratio of 0.24 and a width of 240.
	    float ratio = (float) pixels / b.getHeight();
	    int width = (int)(b.getWidth() * ratio);        

	    String filePath = null;
	    // pixels is positive here after the reset, but width can truncate to 0; a 1x1000 bitmap
	    // gives 0.48, which becomes 0, and then null is returned.
	    if (pixels > 0 && width > 0) {
	         // false turns off bilinear filtering for the scale.
	         b = Bitmap.createScaledBitmap(b, width, pixels, false);
	         // If a thumbnail with the same name already exists, saveBitmapFile keeps that file
	         // and returns its path without writing this bitmap.
	         filePath = saveBitmapFile(context, b, saveFileName, 95);
	    }
	    return filePath;
	}
}
