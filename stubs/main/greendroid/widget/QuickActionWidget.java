/*
 * Stand-in for GreenDroid's QuickActionWidget: a small working replacement with only the members
 * this app calls. A PopupWindow listing its quick actions; a click on one tells the listener its
 * position and dismisses the popup.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context mCtx;
	private final List<QuickAction> mActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mCtx = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xf0f4f4f4));
	}

	public void addQuickAction(QuickAction action) {
		mActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/** Shows the actions in a popup below the anchor. */
	public void show(View anchor) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mActions.size(); i++) {
			views.add(createActionView(i));
		}
		setContentView(createContent(mCtx, views));
		// This always drops the popup below the anchor; GreenDroid's widget shows it above or
		// below depending on the room on screen.
		showAsDropDown(anchor);
	}

	/** Lays out the action views. */
	protected abstract View createContent(Context context, List<View> actionViews);

	private View createActionView(final int position) {
		QuickAction action = mActions.get(position);
		TextView view = new TextView(mCtx);
		int pad = (int) (8 * mCtx.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setText(action.mTitle);
		view.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onQuickActionClicked(QuickActionWidget.this, position);
				}
				dismiss();
			}
		});
		return view;
	}
}
