/*
 * Stand-in for GreenDroid's GDListActivity: a small working replacement with only the members this
 * app calls. A ListActivity whose list sits below a greendroid.widget.ActionBar.
 */
package greendroid.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

public class GDListActivity extends ListActivity {
	private ActionBarLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = null;
		int layoutId = createLayout();
		if (layoutId == 0) {
			list = new ListView(this);
			list.setId(android.R.id.list);
		}
		mLayout = new ActionBarLayout(this, layoutId, list);
		// ListActivity.onContentChanged finds @android:id/list in it
		setContentView(mLayout.root);
	}

	/** An app layout holding a ListView @android:id/list, or 0 for a plain list. */
	public int createLayout() {
		// This returns 0, so onCreate builds a bare ListView in code; GreenDroid's own
		// GDListActivity returns a bundled list layout resource instead.
		return 0;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mLayout != null) {
			mLayout.bar.setTitle(title);
		}
	}
}
