/*
 * Holds the data for one chat message row. Text and name go to SubtitleItem, and the other values
 * are public fields read by the row views. The posting time is stored already converted against
 * the current time, not as the raw string.
 */
package com.taldeza.item;

import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.VeDate;

import greendroid.widget.item.SubtitleItem;

/**
 * @ClassName: ChatItem
 * @Description: 对话截面信息
 */
public class ChatItem extends SubtitleItem {
	public int stat; // 发送接收状态
	public int drawableId;
	public String drawableURL;
	public String dateline; // 发表日期
	public int statImgId; // 状态图标
	public String userComment;

	/**
	 * Leaves every field at its default of 0 or null.
	 */
	public ChatItem() {
	}

	/**
	 * Shorter form without an image URL; it delegates with drawableURL set to null.
	 */
	public ChatItem(int stat, String text, String name, String dateline,
			int drawableId, int statImgId, String userComment) {
		this(stat, text, name, dateline, drawableId, null, statImgId,
				userComment);
	}

	public ChatItem(int stat, String text, String name, String dateline,
			int drawableId, String drawableURL, int statImgId, String userComment) {
		super(text, name);
		this.stat = stat;
		this.drawableId = drawableId;
		this.drawableURL = drawableURL;
		// Replaces the given dateline with DateTimeHelper.getDiff applied to it and the current
		// date string from VeDate.
		this.dateline = DateTimeHelper.getDiff(dateline,
				VeDate.getStringDate());
		this.statImgId = statImgId;
		this.userComment = userComment;
	}

}
