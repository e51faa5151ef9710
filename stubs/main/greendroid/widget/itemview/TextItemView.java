/*
 * Stand-in for GreenDroid's TextItemView: a small working replacement with only the members this app
 * calls. The view of a TextItem, built in code.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.taldeza.hi.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class TextItemView extends TextView implements ItemView {

	public TextItemView(Context context) {
		super(context);
		setId(R.id.gd_text);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setMinHeight(pad * 5);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(Color.BLACK);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	public void prepareItemViews() {
	}

	public void setObject(Item item) {
		setText(((TextItem) item).text);
	}
}
