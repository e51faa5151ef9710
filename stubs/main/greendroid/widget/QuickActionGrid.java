/*
 * Stand-in for GreenDroid's QuickActionGrid: a small working replacement with only the members this
 * app calls. Its actions sit in rows of three.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class QuickActionGrid extends QuickActionWidget {
	private static final int COLUMNS = 3;

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	protected View createContent(Context context, List<View> actionViews) {
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < actionViews.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			row.addView(actionViews.get(i), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		return grid;
	}
}
