/*
 * Stand-in for GreenDroid's NormalActionBarItem: a small working replacement with only the members
 * this app calls. Its view is an ImageButton showing the drawable.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

public class NormalActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView(Context context) {
		ImageButton button = new ImageButton(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageDrawable(mDrawable);
		return button;
	}
}
