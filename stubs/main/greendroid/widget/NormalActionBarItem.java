/*
 * Stand-in for GreenDroid's NormalActionBarItem: a small working replacement with only the members
 * this app calls. Its view is an ImageButton showing the drawable.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.taldeza.hi.R;

public class NormalActionBarItem extends ActionBarItem {
	private ImageButton mButton;

	@Override
	protected View createItemView(Context context) {
		mButton = new ImageButton(context);
		mButton.setId(R.id.gd_action_bar_item);
		mButton.setBackgroundColor(Color.TRANSPARENT);
		mButton.setImageDrawable(mDrawable);
		return mButton;
	}

	@Override
	protected void onDrawableChanged() {
		mButton.setImageDrawable(mDrawable);
	}
}
