/*
 * Stand-in for GreenDroid's GDActivity: a small working replacement with only the members this app
 * calls. An Activity whose content sits below a greendroid.widget.ActionBar.
 */
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {
	private ActionBarLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureLayout();
	}

	/** Builds the bar and the content frame once; later calls do nothing. */
	public void ensureLayout() {
		if (mLayout == null) {
			mLayout = new ActionBarLayout(this, 0, null);
			setContentView(mLayout.root);
		}
	}

	/** Inflates layoutId into the content frame below the action bar, replacing what was there. */
	public void setActionBarContentView(int layoutId) {
		ensureLayout();
		mLayout.setContent(layoutId);
	}

	public ActionBar getActionBar_2() {
		ensureLayout();
		return mLayout.bar;
	}

	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getActionBar_2().addItem(item, itemId);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mLayout != null) {
			mLayout.bar.setTitle(title);
		}
	}
}
