/*
 * Stand-in for GreenDroid's ItemAdapter: a small working replacement with only the members this app
 * calls. A list adapter over greendroid items; each item class is one view type and each row's view
 * comes from the item's newView and is filled by ItemView.setObject.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends BaseAdapter {
	private static final int MAX_VIEW_TYPES = 20;

	private final Context mContext;
	private final List<Item> mItems;
	private final Map<Class<?>, Integer> mTypes = new HashMap<Class<?>, Integer>();
	private final Map<Class<?>, Class<?>> mViewClasses = new HashMap<Class<?>, Class<?>>();

	public ItemAdapter(Context context, List<Item> items) {
		mContext = context;
		mItems = items;
	}

	public void add(Item item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void insert(Item item, int index) {
		mItems.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(Item item) {
		if (mItems.remove(item)) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return mItems.size();
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> klass = getItem(position).getClass();
		Integer type = mTypes.get(klass);
		if (type == null) {
			if (mTypes.size() >= MAX_VIEW_TYPES) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			type = mTypes.size();
			mTypes.put(klass, type);
		}
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).enabled;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View view = convertView;
		if (view == null || view.getClass() != mViewClasses.get(item.getClass())) {
			view = (View) item.newView(mContext, parent);
			mViewClasses.put(item.getClass(), view.getClass());
		}
		((ItemView) view).setObject(item);
		return view;
	}
}
