/*
 * Stand-in helper for GreenDroid's activities (GDActivity, GDListActivity, GDTabActivity): a small
 * working replacement with only the members this app calls. It builds the action bar above the
 * content in a vertical LinearLayout.
 */
package greendroid.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;

final class ActionBarLayout {
	static final String GD_ACTION_BAR_VISIBILITY = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY";

	final LinearLayout root;
	final ActionBar bar;
	final FrameLayout content;

	/**
	 * layoutId is the app layout from createLayout(); when 0, defaultContent (may be null) goes
	 * into the content frame instead.
	 */
	ActionBarLayout(final Activity activity, int layoutId, View defaultContent) {
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);

		bar = new ActionBar(activity);
		bar.setTitle(activity.getTitle());
		int visibility = View.VISIBLE;
		if (activity.getIntent() != null) {
			visibility = activity.getIntent().getIntExtra(GD_ACTION_BAR_VISIBILITY, View.VISIBLE);
		}
		bar.setVisibility(visibility);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		content = new FrameLayout(activity);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		if (layoutId != 0) {
			LayoutInflater.from(activity).inflate(layoutId, content, true);
		} else if (defaultContent != null) {
			content.addView(defaultContent, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Replaces the content frame's children with the inflated layout. */
	void setContent(int layoutId) {
		content.removeAllViews();
		LayoutInflater.from(content.getContext()).inflate(layoutId, content, true);
	}
}
