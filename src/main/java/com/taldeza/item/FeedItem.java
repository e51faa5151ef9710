/*
 * Data for one feed entry. Title and subtitle go to SubtitleItem, while the description, image id
 * or URL, status icon, user comment and styled main content are public fields. newView inflates
 * whatever layout tplId holds, and every constructor sets it to v_feed_item_view.
 */
package com.taldeza.item;

import android.content.Context;
import android.text.SpannableString;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.item.SubtitleItem;
import greendroid.widget.itemview.ItemView;

/**
 * 
 * @ClassName: FeedItem
 * @Description: 个人信息
 */
public class FeedItem extends SubtitleItem {

	public int drawableId;
	public String drawableURL;
	public String desc;

	// 动态模版ID
	int tplId;

	public int statImgId; // 状态图标
	public String userComment;

	public SpannableString mainContent;

	/**
	 * Leaves the content fields null but still sets tplId, so newView has a layout to inflate.
	 */
	public FeedItem() {
		this.tplId = R.layout.v_feed_item_view;
	}

	/**
	 * Delegates with drawableURL and mainContent both null.
	 */
	public FeedItem(String text, String subtitle, String desc, int drawableId,
			int statImgId, String userComment) {
		this(text, subtitle, desc, drawableId, null, statImgId, userComment,
				null);
	}

	public FeedItem(String text, String subtitle, String desc, int drawableId,
			String drawableURL, int statImgId, String userComment,
			SpannableString mainContent) {
		super(text, subtitle);
		this.drawableId = drawableId;
		this.drawableURL = drawableURL;
		this.desc = desc;
		this.statImgId = statImgId;
		this.userComment = userComment;
		this.mainContent = mainContent;
		// newView inflates whatever layout tplId holds; both constructors choose v_feed_item_view.
		this.tplId = R.layout.v_feed_item_view;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, tplId, parent);
	}
}
