/*
 * Stand-in for GreenDroid's GDApplication: a small working replacement with only the members this
 * app calls.
 */
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public class GDApplication extends Application {

	/** The activity the action bar's home item goes to; null means the bar shows no home item. */
	public Class<?> getHomeActivityClass() {
		return null;
	}

	/** An intent the application offers as its main one; none by default. */
	public Intent getMainApplicationIntent() {
		return null;
	}
}
