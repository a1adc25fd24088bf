/*
 * The seats of a three-card table (PageMenu.pageList). get casts each element to CardFan, so it
 * throws for any other element type or an index out of range.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemList {
	public String[] labels;
	protected Vector items = new Vector();
	public static int counter = 0;
	private boolean dirty = false;
	// names of the seats that left, dropped by resetAll at the next round
	public Vector leftPlayers = new Vector();
	private String hostName;

	public final int size() {
		return this.items.size();
	}

	public final CardFan get(final int n) {
		return (CardFan) this.items.elementAt(n);
	}

	public final void add(ScrollPanel seat) {
		this.items.addElement(seat);
	}

	// a null seat is not kept (PageMenu adds one after the seats)
	public final void add(ScrollPanel seat, int slotCount) {
		if (seat != null) {
			this.add(seat);
		}
	}

	public final void removeAt(int index) {
		this.items.removeElementAt(index);
	}

	public final void clear() {
		this.items.removeAllElements();
	}

	public final void update() {
		for (int i = 0; i < this.items.size(); i++) {
			this.get(i).update();
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.items.size(); i++) {
			this.get(i).drawLabel(g);
		}
	}

	// sets the host (dealer) name; a text is shown as a line of the table
	public final void setInfo(String text, String name) {
		this.hostName = name;
		if (text != null) {
			GameConfig.screen.showMessage(text, false);
		}
	}

	public final String getHostName() {
		return this.hostName;
	}

	public final void resetAll() {
		for (int i = this.items.size() - 1; i >= 0; i--) {
			if (this.leftPlayers.contains(this.get(i).name)) {
				this.items.removeElementAt(i);
			}
		}
		this.leftPlayers.removeAllElements();
	}
}
