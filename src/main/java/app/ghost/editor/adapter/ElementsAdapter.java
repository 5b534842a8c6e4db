/*
 * Binds ElementListItem entries to image rows. The list starts empty because the super constructor
 * receives no items, and each row shows its item's ghost drawable.
 */
package app.ghost.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Adapter of the elements list; each row shows the drawable of its ghost.
 */
public class ElementsAdapter extends ArrayAdapter<ElementListItem> {
	/**
	 * Layout inflated for new rows; getView casts its root to ImageView, so the layout's root must
	 * be an ImageView.
	 */
	public final int resource;

	public ElementsAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is a single ImageView, reused when a row is handed back.
		ImageView row = (ImageView) convertView;
		if (row == null)
			row = (ImageView) LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// A reused row always gets its image set again, so no drawable from an earlier position
		// stays on it.
		row.setImageResource(getItem(position).ghost.drawableRes);
		return row;
	}
}
