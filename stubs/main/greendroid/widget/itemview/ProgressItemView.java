/*
 * Stand-in for GreenDroid's ProgressItemView: a small working replacement with only the members this
 * app calls. The view of a ProgressItem, built in code: a spinner shown while in progress, and the
 * text.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldeza.hi.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.ProgressItem;

public class ProgressItemView extends LinearLayout implements ItemView {
	private ProgressBar mProgressBar;
	private TextView mTextView;

	public ProgressItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setMinimumHeight(pad * 5);
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		bar.setId(R.id.gd_progress_bar);
		bar.setIndeterminate(true);
		addView(bar);
		TextView text = new TextView(context);
		text.setId(R.id.gd_text);
		text.setTextColor(Color.BLACK);
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}

	public void prepareItemViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.gd_progress_bar);
		mTextView = (TextView) findViewById(R.id.gd_text);
	}

	public void setObject(Item item) {
		ProgressItem i = (ProgressItem) item;
		mProgressBar.setVisibility(i.isInProgress ? View.VISIBLE : View.GONE);
		mTextView.setText(i.text);
	}
}
