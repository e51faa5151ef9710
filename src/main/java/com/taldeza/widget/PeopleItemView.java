/*
 * Fills a people row from a PeopleItem after prepareItemViews has cached its views. It also owns
 * the two static helpers that the other row views share. showText and showIcon set both content
 * and visibility, so a line hidden for one item is shown again for the next item in a reused row.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.PeopleItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a PeopleItem (layout v_people_item_view): photo, name, encounter and school lines,
 * common friends text and the level icon.
 */
public class PeopleItemView extends LinearLayout implements ItemView {

	private AsyncImageView mPhotoView;
	private TextView mTextView;
	private TextView mSubtitleView;
	private TextView mDescView;
	private ImageView mStatView;

	public PeopleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mPhotoView = (AsyncImageView) findViewById(R.id.gd_thumbnail);
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtitleView = (TextView) findViewById(R.id.gd_subtitle);
		mDescView = (TextView) findViewById(R.id.gd_desc);
		mStatView = (ImageView) findViewById(R.id.gd_stat_img);
	}

	public void setObject(Item object) {
		PeopleItem item = (PeopleItem) object;
		// The placeholder is set first, so setUrl's reset shows this item's default rather than
		// the previous one's.
		mPhotoView.setDefaultImageResource(item.drawableId);
		mPhotoView.setUrl(item.drawableURL);
		mTextView.setText(item.text);
		// The subtitle and description lines collapse when empty, while the name line is always
		// set.
		showText(mSubtitleView, item.subtitle);
		showText(mDescView, item.desc);
		showIcon(mStatView, item.statImgId);
	}

	/** Shows text in view, or hides view when text is empty. */
	static void showText(TextView view, String text) {
		// The text is not trimmed, so " " still shows.
		if (text == null || text.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the image resId in view, or hides view when resId is 0. */
	static void showIcon(ImageView view, int resId) {
		if (resId != 0) {
			view.setImageResource(resId);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
