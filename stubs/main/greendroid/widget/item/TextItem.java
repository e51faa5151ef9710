/*
 * Stand-in for GreenDroid's TextItem: a small working replacement with only the members this app
 * calls. A row with one line of text.
 */
package greendroid.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.taldeza.hi.R;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.TextItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextItem extends Item {
	public String text;

	public TextItem() {
	}

	public TextItem(String text) {
		this.text = text;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		TextItemView view = new TextItemView(context);
		view.prepareItemViews();
		return view;
	}

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		super.inflate(r, parser, attrs);
		TypedArray a = r.obtainAttributes(attrs, R.styleable.TextItem);
		text = a.getString(R.styleable.TextItem_text);
		a.recycle();
	}
}
