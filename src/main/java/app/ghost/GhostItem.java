/*
 * Holds a list index, a drawable resource id and an alpha value; the two-argument constructor sets
 * alpha to 155.
 */
package app.ghost;

public class GhostItem {
	public int index;
	public int drawableRes;
	public int alpha;
	
	public GhostItem(int index, int drawableRes) {
		this.index = index;
		this.drawableRes = drawableRes;
		this.alpha = 155;
	}

	public GhostItem(int index, int drawableRes, int alpha) {
		this.index = index;
		this.drawableRes = drawableRes;
		this.alpha = alpha;
	}
}
