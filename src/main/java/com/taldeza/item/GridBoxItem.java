/*
 * Grid cell with a header, optional main text and a tag image, inflated from v_gridbox_view. The
 * label passed in goes both to TextItem and to headerText.
 */
package com.taldeza.item;

import android.content.Context;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

public class GridBoxItem extends TextItem {

    public String headerText;
    public int tagImg;
    /**
     * Declared here and filled from mainText; the constructor argument named text goes to super
     * and headerText, not to this field.
     */
    public String text;
    
    /**
     * No main text (empty string) and tag image 0.
     */
    public GridBoxItem(String text) {
        super(text);
        this.headerText = text;
        this.text = "";
        this.tagImg = 0;
    }

    /**
     * Main text stays an empty string.
     */
    public GridBoxItem(String text, int tagImg) {
        super(text);
        this.headerText = text;
        this.text = "";
        this.tagImg = tagImg;
    }

    public GridBoxItem(String text, String mainText, int tagImg) {
        super(text);
        this.headerText = text;
        this.text = mainText;
        this.tagImg = tagImg;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.v_gridbox_view, parent);
    }
}
