/*
 * Stand-in for GreenDroid's TextItem: a small working replacement with only the members this app
 * calls. A row with one line of text; its subclasses give the view.
 */
package greendroid.widget.item;

public abstract class TextItem extends Item {
	public String text;

	public TextItem() {
	}

	public TextItem(String text) {
		this.text = text;
	}
}
