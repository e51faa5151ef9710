/*
 * Fills a search row from a SearchItem after prepareItemViews has found the title and text views.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.SearchItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a SearchItem (layout v_search_item_view): its title and the intro text.
 */
public class SearchItemView extends LinearLayout implements ItemView {

	private TextView mTitleView;
	private TextView mTextView;

	public SearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mTitleView = (TextView) findViewById(R.id.title);
		mTextView = (TextView) findViewById(R.id.gd_text);
	}

	public void setObject(Item object) {
		SearchItem item = (SearchItem) object;
		// Both lines go through showText, so a result with no title or no intro hides that line
		// rather than leaving a blank gap.
		PeopleItemView.showText(mTitleView, item.title);
		PeopleItemView.showText(mTextView, item.text);
	}
}
