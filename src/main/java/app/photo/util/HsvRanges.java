/*
 * Shared three-int arrays: the hue array spans -180 to 180, while the saturation, value and tint
 * arrays span -100 to 100, each with 0 as the third element.
 */
package app.photo.util;

public class HsvRanges {
	public static final int defaultRange[] = new int[] { 25, 255, 255 };
	public static final int hueRange[] = new int[] { -180, 180, 0 };
	public static final int saturationRange[] = new int[] { -100, 100, 0 };
	public static final int valueRange[] = new int[] { -100, 100, 0 };
	public static final int tintRange[] = new int[] { -100, 100, 0 };
}
