/*
 * Outgoing chat message row that hands every value unchanged to ChatItem and, when the list needs
 * a view, inflates the message-to layout.
 */
package com.taldeza.item;

import android.content.Context;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.itemview.ItemView;

public class ChatOutItem extends ChatItem {
	/**
	 * Same argument order as the eight-argument ChatItem constructor, so the dateline conversion
	 * happens there.
	 */
	public ChatOutItem(int stat, String text, String name, String dateline,
			int drawableId, String drawableURL, int statImgId, String userComment) {
		super(stat, text, name, dateline, drawableId, drawableURL, statImgId,
				userComment);
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.im_mod_message_to, parent);
	}
}
