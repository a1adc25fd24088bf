/*
 * Holds a shop item's id, title, price and owned flag; the RecordStorage argument is never read.
 */
package unnamed;

public final class Item
{
	public int id = 0;
	public String title;

	public int price = 0;
	public boolean owned = false;

	public Item(RecordStorage dataStore, int id, String name, int price, boolean owned)
	{
		this.id = id;
		this.title = name;
		this.price = price;
		this.owned = owned;
	}
}
