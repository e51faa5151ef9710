/*
 * Fills a feed row from a FeedItem after prepareItemViews has cached its views. The photo loads
 * through AsyncImageView with the item's placeholder. The state icon goes through
 * PeopleItemView.showIcon, so 0 hides it.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.FeedItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a FeedItem (layout v_feed_item_view): photo, name, content (the styled text when
 * there is one), relative date and the state icon.
 */
public class FeedItemView extends LinearLayout implements ItemView {

	private AsyncImageView mPhotoView;
	private TextView mTextView;
	private TextView mSubtitleView;
	private TextView mDescView;
	private ImageView mStatView;

	public FeedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mPhotoView = (AsyncImageView) findViewById(R.id.feed_user_pic);
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtitleView = (TextView) findViewById(R.id.gd_subtitle);
		mDescView = (TextView) findViewById(R.id.gd_desc);
		mStatView = (ImageView) findViewById(R.id.gd_stat_img);
	}

	public void setObject(Item object) {
		FeedItem item = (FeedItem) object;
		mPhotoView.setDefaultImageResource(item.drawableId);
		mPhotoView.setUrl(item.drawableURL);
		mTextView.setText(item.text);
		// mainContent wins over subtitle whenever it is non-null, even if empty, and the subtitle
		// view is never hidden here.
		if (item.mainContent != null) {
			mSubtitleView.setText(item.mainContent);
		} else {
			mSubtitleView.setText(item.subtitle);
		}
		// Every field is set on each bind, which overwrites the previous item's values when the
		// view is reused.
		mDescView.setText(item.desc);
		PeopleItemView.showIcon(mStatView, item.statImgId);
	}
}
