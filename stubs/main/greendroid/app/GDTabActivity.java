/*
 * Stand-in for GreenDroid's GDTabActivity: a small working replacement with only the members this
 * app calls. A TabActivity whose TabHost sits below a greendroid.widget.ActionBar. It keeps its tabs
 * itself: each indicator goes into the TabWidget and the selected tab's activity (run by the
 * LocalActivityManager) into the FrameLayout @android:id/tabcontent.
 */
package greendroid.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class GDTabActivity extends TabActivity {
	private ActionBarLayout mLayout;
	private final List<String> mTabTags = new ArrayList<String>();
	private final List<Intent> mTabIntents = new ArrayList<Intent>();
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new ActionBarLayout(this, createLayout(), null);
		// item clicks (not home, which the bar handles) go to onHandleActionBarItemClick
		mLayout.bar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			public void onActionBarItemClicked(int position) {
				onHandleActionBarItemClick(mLayout.bar.getItem(position), position);
			}
		});
		// TabActivity.onContentChanged finds @android:id/tabhost in it and sets it up
		setContentView(mLayout.root);
	}

	/** An app layout holding the TabHost @android:id/tabhost. */
	public abstract int createLayout();

	/** Adds a tab whose content is the activity the intent starts; the first tab is selected. */
	public void addTab(String tag, CharSequence label, Intent intent) {
		TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
		View indicator = createTabIndicator(tag, label, tabs);
		tabs.addView(indicator);
		final int index = mTabTags.size();
		mTabTags.add(tag);
		mTabIntents.add(intent);
		indicator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(index);
			}
		});
		if (mCurrentTab < 0) {
			selectTab(0);
		}
	}

	private void selectTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		Window window = getLocalActivityManager().startActivity(mTabTags.get(index), mTabIntents.get(index));
		FrameLayout tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
		tabContent.removeAllViews();
		if (window != null) {
			View view = window.getDecorView();
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			tabContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Only the TabWidget is told the new index; the TabHost's own current tab is left alone,
		// unlike GreenDroid, whose tabs go through TabHost.addTab and so keep it in step.
		mCurrentTab = index;
		((TabWidget) findViewById(android.R.id.tabs)).setCurrentTab(index);
	}

	/** The view shown for a tab in the TabWidget; a plain centred label by default. */
	protected View createTabIndicator(String tag, CharSequence label, ViewGroup parent) {
		TextView indicator = new TextView(this);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		indicator.setPadding(pad, pad, pad, pad);
		indicator.setGravity(Gravity.CENTER);
		indicator.setText(label);
		return indicator;
	}

	public ActionBar getActionBar_2() {
		return mLayout.bar;
	}

	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getActionBar_2().addItem(item, itemId);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return getActionBar_2().addItem(type, itemId);
	}

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mLayout != null) {
			mLayout.bar.setTitle(title);
		}
	}
}
