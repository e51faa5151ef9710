/*
 * Stand-in for GreenDroid's ActionBarDrawable: a small working replacement with only the members
 * this app calls. It wraps the drawable resource given.
 */
package greendroid.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.DrawableWrapper;

public class ActionBarDrawable extends DrawableWrapper {

	public ActionBarDrawable(Context context, int resId) {
		// No state colour filter is applied, so the icon draws as the resource is; GreenDroid's
		// ActionBarDrawable tints it for the normal and pressed states.
		super(context.getResources().getDrawable(resId).mutate());
	}
}
