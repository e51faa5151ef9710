/*
 * Stand-in for GreenDroid's SubtitleItem: a small working replacement with only the members this
 * app calls. A row with a text and a smaller subtitle below it.
 */
package greendroid.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.taldeza.hi.R;

import greendroid.widget.itemview.ItemView;
import greendroid.widget.itemview.SubtitleItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubtitleItem extends TextItem {
	public String subtitle;

	public SubtitleItem() {
	}

	public SubtitleItem(String text, String subtitle) {
		super(text);
		this.subtitle = subtitle;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		SubtitleItemView view = new SubtitleItemView(context);
		view.prepareItemViews();
		return view;
	}

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		super.inflate(r, parser, attrs);
		TypedArray a = r.obtainAttributes(attrs, R.styleable.SubtitleItem);
		subtitle = a.getString(R.styleable.SubtitleItem_subtitle);
		a.recycle();
	}
}
