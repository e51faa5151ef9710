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

import greendroid.widget.item.Item;
import greendroid.widget.item.ProgressItem;

public class ProgressItemView extends LinearLayout implements ItemView {
	private final ProgressBar mProgressBar;
	private final TextView mTextView;

	public ProgressItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setMinimumHeight(pad * 5);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setIndeterminate(true);
		addView(mProgressBar);
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.BLACK);
		mTextView.setPadding(pad, 0, 0, 0);
		addView(mTextView);
	}

	/**
	 * Empty, since the constructor already built the children; GreenDroid's version looks them up
	 * in the inflated layout.
	 */
	public void prepareItemViews() {
	}

	public void setObject(Item item) {
		ProgressItem i = (ProgressItem) item;
		mProgressBar.setVisibility(i.isInProgress ? View.VISIBLE : View.GONE);
		mTextView.setText(i.text);
	}
}
