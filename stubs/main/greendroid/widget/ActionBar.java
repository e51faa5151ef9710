/*
 * Stand-in for GreenDroid's ActionBar: a small working replacement with only the members this app
 * calls. A horizontal bar built in code: the home item (when the activity is not the home
 * activity), the title, then the items on the right.
 */
package greendroid.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.app.GDApplication;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

	/** Told the position of a clicked item (the home item is handled by the bar itself). */
	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final TextView mTitleView;
	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	public ActionBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xff2c2c2c);
		setMinimumHeight(dp(48));

		final Class<?> home = homeActivityClass(context);
		if (home != null && home != context.getClass()) {
			ImageButton homeItem = new ImageButton(context);
			homeItem.setImageResource(android.R.drawable.ic_menu_myplaces);
			homeItem.setBackgroundColor(Color.TRANSPARENT);
			homeItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), home);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
				}
			});
			addView(homeItem, new LayoutParams(dp(48), dp(48)));
		}

		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setPadding(dp(10), 0, dp(10), 0);
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	private static Class<?> homeActivityClass(Context context) {
		if (context instanceof Activity
				&& ((Activity) context).getApplication() instanceof GDApplication) {
			return ((GDApplication) ((Activity) context).getApplication()).getHomeActivityClass();
		}
		return null;
	}

	int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	/** A new item of the given class, tied to this bar; add it with addItem. */
	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.newInstance();
			item.mContext = getContext();
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + klass.getName(), e);
		}
	}

	/** Adds an item of a predefined type: Refresh gives a LoaderActionBarItem. */
	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		// The type is ignored: every call gives a loader item with the sync icon, whereas
		// GreenDroid picks the drawable and item class per type.
		return addItem(newActionBarItem(LoaderActionBarItem.class)
				.setDrawable(getResources().getDrawable(android.R.drawable.ic_popup_sync)), itemId);
	}

	/** Adds the item's view at the right end of the bar; its clicks go to the listener. */
	public ActionBarItem addItem(ActionBarItem item, int itemId) {
		item.mItemId = itemId;
		final int position = mItems.size();
		mItems.add(item);
		View view = item.getItemView();
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionBarItemClicked(position);
				}
			}
		});
		addView(view, new LayoutParams(dp(48), dp(48)));
		return item;
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}
}
