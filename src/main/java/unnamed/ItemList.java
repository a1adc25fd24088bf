/*
 * Wraps a Vector of items. getItem casts each element to ScrollPanel, so it throws for any other
 * element type or an index out of range.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
	public String[] labels;
	protected Vector items = new Vector();
	public static int counter = 0;
	private boolean dirty = false;

	public final int size() {
		return this.items.size();
	}

	public final ScrollPanel getItem(final int n) {
		return (ScrollPanel) this.items.elementAt(n);
	}
}
