/*
 * Mutable pair that ties an element's id to its GhostItem; ElementsAdapter draws
 * ghost.drawableRes, and the tests match rows to elements by id.
 */
package app.ghost.editor.adapter;

import app.ghost.GhostItem;

/**
 * One entry of the elements list: the id of the element on the photo and the ghost it shows.
 */
public class ElementListItem {
	public int id;
	public GhostItem ghost;

	public ElementListItem(int id, GhostItem ghost) {
		this.id = id;
		this.ghost = ghost;
	}
}
