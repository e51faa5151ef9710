/*
 * Fills a text row from a HeadedTextItem after prepareItemViews has found its views. The header
 * and description go through PeopleItemView.showText, so each line collapses when empty.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.HeadedTextItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a HeadedTextItem (layout hi_text_item_view): optional header, the text and its
 * description.
 */
public class HeadedTextItemView extends LinearLayout implements ItemView {

	private TextView mHeaderView;
	private TextView mTextView;
	private TextView mDescView;

	public HeadedTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mHeaderView = (TextView) findViewById(R.id.ht_text_title);
		mTextView = (TextView) findViewById(R.id.ht_text);
		mDescView = (TextView) findViewById(R.id.gd_text_desc);
	}

	public void setObject(Item object) {
		HeadedTextItem item = (HeadedTextItem) object;
		PeopleItemView.showText(mHeaderView, item.headerText);
		// Unlike the header and description, the main text view stays visible even when the text
		// is empty.
		mTextView.setText(item.text);
		PeopleItemView.showText(mDescView, item.desc);
	}
}
