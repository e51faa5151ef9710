/*
 * Stand-in for GreenDroid's SeparatorItem: a small working replacement with only the members this
 * app calls. A disabled header row between groups of rows.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.SeparatorItemView;

public class SeparatorItem extends TextItem {

	public SeparatorItem(String text) {
		super(text);
		enabled = false;
	}

	/**
	 * Ignores parent, building in code; GreenDroid inflates a layout.
	 */
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return new SeparatorItemView(context);
	}
}
