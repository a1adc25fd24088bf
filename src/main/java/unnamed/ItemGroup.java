/*
 * Pairs an index with an empty child Vector; the menu and string arguments are not stored.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup {
	public Vector children;
	public int index;

	public ItemGroup(final ItemGridMenu menu, final int n, final String s) {
		this.index = n;
		this.children = new Vector();
	}
}
