/*
 * Stand-in for GreenDroid's QuickAction: a small working replacement with only the members this app
 * calls. One entry of a QuickActionWidget: an icon and a title.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {
	final Drawable mDrawable;
	final CharSequence mTitle;

	public QuickAction(Context ctx, Drawable drawable, int titleId) {
		mDrawable = drawable;
		mTitle = ctx.getResources().getString(titleId);
	}
}
