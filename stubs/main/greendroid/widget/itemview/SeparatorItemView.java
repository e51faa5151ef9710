/*
 * Stand-in for GreenDroid's SeparatorItemView: a small working replacement with only the members
 * this app calls. The view of a SeparatorItem, built in code: a small bold header on a grey band.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class SeparatorItemView extends TextView implements ItemView {

	public SeparatorItemView(Context context) {
		super(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 3, pad, pad / 3);
		setBackgroundColor(0xff8c8c8c);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	}

	public void prepareItemViews() {
	}

	public void setObject(Item item) {
		setText(((TextItem) item).text);
	}
}
