/*
 * Stand-in for GreenDroid's GDActivity: a small working replacement with only the members this app
 * calls. An Activity whose content sits below a greendroid.widget.ActionBar.
 */
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarLayout.Handler {
	private ActionBarLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureLayout();
	}

	/** Builds the bar and the content frame once; later calls do nothing. */
	public void ensureLayout() {
		if (mLayout == null) {
			mLayout = new ActionBarLayout(this, createLayout(), null);
			mLayout.listen(this);
			setContentView(mLayout.root);
		}
	}

	/** An app layout holding only the content, or 0 for an empty content frame. */
	public int createLayout() {
		return 0;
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

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return getActionBar_2().addItem(type, itemId);
	}

	/** Called when an item (not home) is clicked; true when handled. */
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
