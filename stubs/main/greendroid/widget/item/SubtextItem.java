/*
 * Stand-in for GreenDroid's SubtextItem: a small working replacement with only the members this app
 * calls. A row with a text and a longer subtext below it.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.SubtextItemView;

public class SubtextItem extends TextItem {
	public String subtext;

	public SubtextItem(String text) {
		super(text);
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		SubtextItemView view = new SubtextItemView(context);
		view.prepareItemViews();
		return view;
	}
}
