/*
 * Fills a grid-box row from a GridBoxItem after prepareItemViews has found its three views.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.GridBoxItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a GridBoxItem (layout v_gridbox_view): the header text, the main text when there is
 * one and the tag image (e.g. the delete mark of a university row) when tagImg is set.
 */
public class GridBoxItemView extends LinearLayout implements ItemView {

	private TextView mHeaderView;
	private TextView mTextView;
	private ImageView mTagView;

	public GridBoxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mHeaderView = (TextView) findViewById(R.id.ht_text_title);
		mTextView = (TextView) findViewById(R.id.ht_text);
		mTagView = (ImageView) findViewById(R.id.ht_img);
	}

	public void setObject(Item object) {
		GridBoxItem item = (GridBoxItem) object;
		// The header is always shown; null text leaves it blank.
		mHeaderView.setText(item.headerText);
		// Empty or null text hides the line, and a later item with text shows it again, which
		// matters for reused rows.
		PeopleItemView.showText(mTextView, item.text);
		// tagImg is a drawable resource id; 0 hides the tag image.
		PeopleItemView.showIcon(mTagView, item.tagImg);
	}
}
