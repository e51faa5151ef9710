/*
 * Search-panel row inflated from v_search_item_view. The intro text goes to SubtextItem and title
 * defaults to an empty string. The text constructors disable the item, and the no-argument one
 * enables it again.
 */
package com.taldeza.item;

import android.content.Context;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.item.SubtextItem;
import greendroid.widget.itemview.ItemView;

/**
 * 
 * @ClassName: SearchItem
 * @Description: 搜索面板要显示的内容
 */
public class SearchItem extends SubtextItem {

	public String title = "";

	public SearchItem(String text) {
		super(text);
		this.enabled = false;
	}

	public SearchItem(String intro, String title) {
		super(intro);
		this.title = title;
		this.enabled = false;
	}

	public SearchItem() {
		// Order matters: the delegated constructor sets enabled to false, and the next line turns
		// it back to true.
		this(null);
		this.enabled = true;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.v_search_item_view, parent);
	}

}
