/*
 * Stand-in for GreenDroid's ActionBarItem: a small working replacement with only the members this
 * app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ActionBarItem {

	/** Predefined items for ActionBar.addItem(Type, int). */
	public enum Type {
		Refresh
	}

	Context mContext;
	int mItemId;
	protected Drawable mDrawable;
	private View mItemView;

	public int getItemId() {
		return mItemId;
	}

	public View getItemView() {
		if (mItemView == null) {
			mItemView = createItemView(mContext);
		}
		return mItemView;
	}

	public ActionBarItem setDrawable(Drawable drawable) {
		mDrawable = drawable;
		return this;
	}

	/** Builds the view shown in the bar. */
	protected abstract View createItemView(Context context);
}
