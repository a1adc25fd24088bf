/*
 * Pairs an index with an empty child Vector; the menu and string arguments are not stored.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup {
	public Vector items;
	public int typeId;

	public ItemGroup(final ItemGridMenu menu, final int typeId, final String name) {
		this.typeId = typeId;
		this.items = new Vector();
	}
}
