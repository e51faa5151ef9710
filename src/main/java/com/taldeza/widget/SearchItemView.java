package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.SearchItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a SearchItem (layout v_search_item_view): its title, the intro text and the subtext.
 */
public class SearchItemView extends LinearLayout implements ItemView {

	private TextView mTitleView;
	private TextView mTextView;
	private TextView mSubtextView;

	public SearchItemView(Context context) {
		super(context);
	}

	public SearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mTitleView = (TextView) findViewById(R.id.title);
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtextView = (TextView) findViewById(R.id.gd_subtext);
	}

	public void setObject(Item object) {
		SearchItem item = (SearchItem) object;
		showText(mTitleView, item.titleId);
		showText(mTextView, item.text);
		showText(mSubtextView, item.subtext);
	}

	private static void showText(TextView view, String text) {
		if (text == null || text.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
