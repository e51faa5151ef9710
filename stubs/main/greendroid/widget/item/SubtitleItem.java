/*
 * Stand-in for GreenDroid's SubtitleItem: a small working replacement with only the members this
 * app calls. A row with a text and a smaller subtitle below it.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.SubtitleItemView;

public class SubtitleItem extends TextItem {
	public String subtitle;

	public SubtitleItem() {
	}

	public SubtitleItem(String text, String subtitle) {
		super(text);
		this.subtitle = subtitle;
	}

	/**
	 * Ignores parent, building in code; GreenDroid inflates a layout.
	 */
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return new SubtitleItemView(context);
	}
}
