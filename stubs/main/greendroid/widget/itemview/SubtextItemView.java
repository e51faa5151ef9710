/*
 * Stand-in for GreenDroid's SubtextItemView: a small working replacement with only the members this
 * app calls. The view of a SubtextItem, built in code: the text over a smaller, wrapping subtext.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.hi.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.SubtextItem;

public class SubtextItemView extends LinearLayout implements ItemView {
	private TextView mTextView;
	private TextView mSubtextView;

	public SubtextItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		setMinimumHeight(pad * 5);
		TextView text = new TextView(context);
		text.setId(R.id.gd_text);
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(text);
		TextView subtext = new TextView(context);
		subtext.setId(R.id.gd_subtext);
		subtext.setTextColor(Color.DKGRAY);
		subtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		addView(subtext);
	}

	public void prepareItemViews() {
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtextView = (TextView) findViewById(R.id.gd_subtext);
	}

	public void setObject(Item item) {
		SubtextItem i = (SubtextItem) item;
		mTextView.setText(i.text);
		mSubtextView.setText(i.subtext);
	}
}
