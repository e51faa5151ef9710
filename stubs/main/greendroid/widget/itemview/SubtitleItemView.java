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

import com.taldeza.hi.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.SubtitleItem;

public class SubtitleItemView extends LinearLayout implements ItemView {
	private TextView mTextView;
	private TextView mSubtitleView;

	public SubtitleItemView(Context context) {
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
		text.setSingleLine(true);
		addView(text);
		TextView subtitle = new TextView(context);
		subtitle.setId(R.id.gd_subtitle);
		subtitle.setTextColor(Color.DKGRAY);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		subtitle.setSingleLine(true);
		addView(subtitle);
	}

	public void prepareItemViews() {
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtitleView = (TextView) findViewById(R.id.gd_subtitle);
	}

	public void setObject(Item item) {
		SubtitleItem i = (SubtitleItem) item;
		mTextView.setText(i.text);
		mSubtitleView.setText(i.subtitle);
	}
}
