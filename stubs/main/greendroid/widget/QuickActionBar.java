/*
 * Stand-in for GreenDroid's QuickActionBar: a small working replacement with only the members this
 * app calls. Its actions sit in one scrollable row.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}

	@Override
	protected View createContent(Context context, List<View> actionViews) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (View v : actionViews) {
			row.addView(v);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(row);
		return scroll;
	}
}
