/*
 * Stand-in for GreenDroid's ItemView: a small working replacement with only the members this app
 * calls. Implemented by the view of each item row.
 */
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {
	/** Called once after the view is built, to look up its child views. */
	void prepareItemViews();

	/** Shows the item's fields. */
	void setObject(Item item);
}
