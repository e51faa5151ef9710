/*
 * Binds a ChatItem to the row's views. setObject uses the fields that prepareItemViews caches, so
 * it must be called after it. The photo gets the item's placeholder before its URL, so a reused
 * row first shows the right placeholder. The direction of the voice icon is chosen by whether the
 * item is a ChatOutItem.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;
import com.taldeza.item.ChatItem;
import com.taldeza.item.ChatOutItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of a chat or blog message (layouts im_mod_message_from and im_mod_message_to): photo,
 * sender name, relative time, the message and the state icon. A voice message (userComment
 * holds the voice) shows the record_sound text with a voice icon; tapping the row plays it
 * (MChatAct's list click).
 */
public class ChatItemView extends LinearLayout implements ItemView {

	private AsyncImageView mPhotoView;
	private TextView mNameView;
	private TextView mContentView;
	private TextView mTimeView;
	private ImageView mStatView;

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void prepareItemViews() {
		mPhotoView = (AsyncImageView) findViewById(R.id.chatting_avatar_iv);
		mNameView = (TextView) findViewById(R.id.chatting_user_tv);
		mContentView = (TextView) findViewById(R.id.chatting_content_itv);
		mTimeView = (TextView) findViewById(R.id.chatting_time_tv);
		mStatView = (ImageView) findViewById(R.id.chatting_state_iv);
	}

	public void setObject(Item object) {
		ChatItem item = (ChatItem) object;
		mPhotoView.setDefaultImageResource(item.drawableId);
		mPhotoView.setUrl(item.drawableURL);
		mNameView.setText(item.subtitle);
		mTimeView.setText(item.dateline);
		// An empty userComment counts as text, not voice.
		boolean voice = item.userComment != null && item.userComment.length() > 0;
		if (voice) {
			int icon = (item instanceof ChatOutItem) ? R.drawable.voice_to : R.drawable.voice_from;
			mContentView.setText(R.string.record_sound);
			mContentView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		} else {
			mContentView.setText(item.text);
			// Clears the left drawable because rows are reused; without this, a voice icon would
			// stay on a text message.
			mContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// A statImgId of 0 hides the state icon.
		PeopleItemView.showIcon(mStatView, item.statImgId);
	}
}
