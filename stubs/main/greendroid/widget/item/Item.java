/*
 * Stand-in for GreenDroid's Item: a small working replacement with only the members this app calls.
 * One row of an ItemAdapter.
 */
package greendroid.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taldeza.hi.R;

import greendroid.widget.itemview.ItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Item {
	/** A disabled row can't be clicked. */
	public boolean enabled = true;
	private Object mTag;

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/** Builds a view for this kind of item. */
	public abstract ItemView newView(Context context, ViewGroup parent);

	/** Inflates layoutId (its root implements ItemView) and prepares it. */
	public static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
		ItemView view = (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.prepareItemViews();
		return view;
	}

	/** Reads the item's attributes from an XML element. */
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		TypedArray a = r.obtainAttributes(attrs, R.styleable.Item);
		enabled = a.getBoolean(R.styleable.Item_enabled, enabled);
		a.recycle();
	}
}
