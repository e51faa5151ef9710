/*
 * Stand-in for GreenDroid's SubtextItem: a small working replacement with only the members this app
 * calls. A row with a text and a longer subtext below it; its subclasses give the view.
 */
package greendroid.widget.item;

public abstract class SubtextItem extends TextItem {
	public SubtextItem(String text) {
		super(text);
	}
}
