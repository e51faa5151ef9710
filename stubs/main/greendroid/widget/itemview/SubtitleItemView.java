/*
 * Stand-in for GreenDroid's SubtitleItemView: a small working replacement with only the members this
 * app calls. The view of a SubtitleItem, built in code: the text over a smaller subtitle.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.SubtitleItem;

public class SubtitleItemView extends LinearLayout implements ItemView {
	private final TextView mTextView;
	private final TextView mSubtitleView;

	public SubtitleItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		setMinimumHeight(pad * 5);
		mTextView = line(context, Color.BLACK, 16);
		mSubtitleView = line(context, Color.DKGRAY, 13);
	}

	private TextView line(Context context, int color, int sp) {
		TextView view = new TextView(context);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setSingleLine(true);
		addView(view);
		return view;
	}

	/**
	 * Empty, since the constructor already built both lines; GreenDroid's version looks them up in
	 * the inflated layout.
	 */
	public void prepareItemViews() {
	}

	public void setObject(Item item) {
		SubtitleItem i = (SubtitleItem) item;
		mTextView.setText(i.text);
		mSubtitleView.setText(i.subtitle);
	}
}
