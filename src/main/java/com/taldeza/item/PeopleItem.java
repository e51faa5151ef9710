/*
 * Data for one person row. Name and subtitle go to SubtitleItem, with description, thumbnail
 * resource or URL, status icon and comment as public fields. Items can be built in code or filled
 * from XML, where inflate reads the thumbnail attributes after SubtitleItem handles its own.
 * newView uses v_people_item_view.
 */
package com.taldeza.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.R;

import greendroid.widget.item.SubtitleItem;
import greendroid.widget.itemview.ItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @ClassName: PeopleItem
 */
public class PeopleItem extends SubtitleItem {

    public int drawableId;
    public String drawableURL;
    public String desc;
    public int statImgId; // 状态图标
    public String userComment;

    /**
     * Leaves every field at its default; inflate can fill them afterwards.
     */
    public PeopleItem() {

    }

    /**
     * Delegates with drawableURL set to null.
     */
    public PeopleItem(String text, String subtitle, String desc, int drawableId, int statImgId, String userComment) {
        this(text, subtitle, desc, drawableId, null, statImgId, userComment);
    }

    public PeopleItem(String text, String subtitle, String desc, int drawableId,
            String drawableURL, int statImgId, String userComment) {
        super(text, subtitle);
        this.drawableId = drawableId;
        this.drawableURL = drawableURL;
        this.desc = desc;
        this.statImgId = statImgId;
        this.userComment = userComment;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.v_people_item_view, parent);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet atts) throws XmlPullParserException,
            IOException {
        // Runs first so the base item reads its own attributes before the thumbnail ones are read.
        super.inflate(r, parser, atts);

        TypedArray a = r.obtainAttributes(atts, com.taldeza.hi.R.styleable.ThumbnailItem);
        // When the thumbnail attribute is absent, the current drawableId is the fallback, so a
        // value that is already set survives.
        drawableId = a.getResourceId(com.taldeza.hi.R.styleable.ThumbnailItem_thumbnail, drawableId);
        // getString yields null when thumbnailURL is missing, so drawableURL is then overwritten
        // with null.
        drawableURL = a.getString(com.taldeza.hi.R.styleable.ThumbnailItem_thumbnailURL);
        // Returns the TypedArray to Android once both values are read; it must not be used after
        // this.
        a.recycle();
    }

}
