/*
 * Text row with a description, inflated from hi_text_item_view. The text goes to TextItem and desc
 * is kept here.
 */
package com.taldeza.item;

import android.content.Context;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

public class HeadedTextItem extends TextItem{

    /**
     * Not assigned by the constructor, so it stays null unless a caller sets it.
     */
    public String headerText;
    public String desc;

    public HeadedTextItem(String text, String desc) {
        super(text);
        this.desc = desc;
    }
	
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.hi_text_item_view, parent);
	}

}
