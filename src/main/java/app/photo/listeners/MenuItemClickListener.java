/*
 * Click listener bound to one menu item name; each click asks the holder's activity to open the
 * editor for that name through openEditorWithPermission.
 */
package app.photo.listeners;

import android.view.View;

import com.selvaren.ghostinphotofreeeditor.activities.MainMenuActivity;

public class MenuItemClickListener implements View.OnClickListener {
	public final MainMenuActivity.MenuAdapterHolder holder;
	public final String itemName;

	public MenuItemClickListener(MainMenuActivity.MenuAdapterHolder holder, String itemName) {
		this.holder = holder;
		this.itemName = itemName;
	}

	@Override
	public void onClick(View view) {
		holder.activity.openEditorWithPermission(itemName);
	}
}
