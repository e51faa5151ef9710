/*
 * Stand-in for GreenDroid's LoaderActionBarItem: a small working replacement with only the members
 * this app calls. Shows its drawable, or a spinning ProgressBar in its place while loading.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.taldeza.hi.R;

public class LoaderActionBarItem extends ActionBarItem {
	private ImageButton mButton;
	private ProgressBar mProgressBar;
	private boolean mLoading;

	@Override
	protected View createItemView(Context context) {
		FrameLayout frame = new FrameLayout(context);
		frame.setClickable(true);
		mButton = new ImageButton(context);
		mButton.setBackgroundColor(Color.TRANSPARENT);
		mButton.setImageDrawable(mDrawable);
		// clicks go to the frame, which the bar listens to
		mButton.setClickable(false);
		mButton.setFocusable(false);
		mButton.setDuplicateParentStateEnabled(true);
		frame.addView(mButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setId(R.id.gd_action_bar_item_progress_bar);
		mProgressBar.setIndeterminate(true);
		frame.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		showLoading();
		return frame;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
		if (mButton != null) {
			showLoading();
		}
	}

	private void showLoading() {
		mButton.setVisibility(mLoading ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
	}
}
