/*
 * Stand-in for GreenDroid's ProgressItem: a small working replacement with only the members this app
 * calls. A row with a spinner (while in progress) and a text.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.ProgressItemView;

public class ProgressItem extends TextItem {
	public boolean isInProgress;

	public ProgressItem(String text, boolean isInProgress) {
		super(text);
		this.isInProgress = isInProgress;
	}

	/**
	 * Ignores parent, building in code; GreenDroid inflates a layout.
	 */
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return new ProgressItemView(context);
	}
}
