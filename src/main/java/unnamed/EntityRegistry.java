/*
 * Holds the map content for one level: two fixed tile layers and a list of widgets kept sorted by
 * bottom edge (y + height), so drawing that list in order lets objects lower on the screen cover
 * those above them. load fills the layers and the list from the static GameState tables. It must
 * run before any insert, remove or draw call, because it allocates the arrays; clear drops them
 * again. Callers mark moved widgets with flag 1 or 2 and call sortObjects to restore the order
 * before drawObjects paints them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EntityRegistry {
	/**
	 * Sorted ascending by bottom edge. Only the first entityCount slots are live; removeObject
	 * nulls the slot it frees at the end.
	 */
	private Widget[] entities;
	/**
	 * load never grows these arrays, so each tile layer built from the map tables must fit in 30
	 * entries.
	 */
	private Tile[] lowerTiles;
	private Tile[] upperTiles;
	private short entityCount;
	private short upperCount;
	private short lowerCount;
	Image bgImage0 = null;
	Image bgImage1 = null;
	Image bgImage2 = null;
	/**
	 * Created lazily by getInstance and kept afterwards; clear empties it but does not discard it.
	 */
	private static EntityRegistry instance;

	private EntityRegistry() {
		this.entityCount = 0;
		this.upperCount = 0;
		this.lowerCount = 0;
	}

	public static EntityRegistry getInstance() {
		if (instance == null)
			instance = new EntityRegistry();
		return instance;
	}

	public final void load() {
		this.entities = new Widget[30];

		this.lowerTiles = new Tile[30];

		this.upperTiles = new Tile[30];
		try {
			// Only the first three paths are used, and a path shorter than two characters means no
			// image for that slot. An IOException on any image skips all later images silently.
			for (int i = 0; i < GameState.imagePaths.length; i++) {
				if (GameState.imagePaths[i].length() > 1) {
					if (i == 0)
						this.bgImage0 = Image
								.createImage(GameState.imagePaths[0]);
					if (i == 1)
						this.bgImage1 = Image
								.createImage(GameState.imagePaths[1]);
					if (i == 2)
						this.bgImage2 = Image
								.createImage(GameState.imagePaths[2]);
				}
			}
		} catch (IOException ex) {
		}
		// mapRects, mapTiles and mapTileTypes are parallel arrays indexed by k. Each point pair in
		// mapTiles[k] becomes one tile that shares the rect and type of entry k; entries with a
		// null rect are skipped.
		if (GameState.mapRects != null)
			for (int k = 0; k < GameState.mapRects.length; k++) {
				if (GameState.mapRects[k] == null) {
					continue;
				}
				Rect rect = GameState.mapRects[k];
				int[][] points = GameState.mapTiles[k];
				int type = GameState.mapTileTypes[k];
				for (int i = 0; i < points.length; i++) {
					lowerTiles[lowerCount++] = new Tile(this, rect,
							points[i][0], points[i][1], type);
				}

			}

		// Same scheme as above, but these tiles go into upperTiles, which drawFront paints.
		if (GameState.behindRects != null)
			for (int k = 0; k < GameState.behindRects.length; k++) {
				if (GameState.behindRects[k] == null) {
					continue;
				}
				Rect rect = GameState.behindRects[k];
				int[][] points = GameState.behindTiles[k];
				int type = GameState.behindTypes[k];
				for (int i = 0; i < points.length; i++) {
					upperTiles[upperCount++] = new Tile(this, rect,
							points[i][0], points[i][1], type);
				}

			}

		Debug.logStep("MAPLAYER", "BEHIND OBJ");

		// Front objects are not a fixed layer: each one is inserted into the sorted widget list,
		// so it is depth-ordered against the other widgets. A null point list skips the whole
		// entry; a null rect skips each of its points.
		if (GameState.frontRects != null)
			for (int k = 0; k < GameState.frontRects.length; k++) {
				if ((GameState.frontPoints[k] != null)) {
					for (int j = 0; j < GameState.frontPoints[k].length; j++) {
						if (GameState.frontRects[k] != null)
							insertObject(new Tile(this, GameState.frontRects[k],
									GameState.frontPoints[k][j][0],
									GameState.frontPoints[k][j][1],
									GameState.frontTypes[k]));
					}
				}
			}

		// Each label string is inserted once for every point listed for it in labelPoints[k], also
		// into the sorted list.
		if (GameState.labels != null)
			for (int k = 0; k < GameState.labels.length; k++) {
				if (GameState.labelPoints[k] != null) {
					for (int j = 0; j < GameState.labelPoints[k].length; j++) {
						if (GameState.labels[k] != null)
							insertObject(new TextLabel(GameState.labels[k],
									GameState.labelPoints[k][j][0],
									GameState.labelPoints[k][j][1], 1, 40));
					}

				}
			}

		GameState.refreshLayers();
	}

	public final void clear() {
		this.bgImage0 = null;
		this.bgImage1 = null;
		this.bgImage2 = null;
		this.lowerTiles = null;
		this.upperTiles = null;
		this.entities = null;

		this.lowerCount = 0;
		this.upperCount = 0;
		this.entityCount = 0;
	}

	// keeps the list ordered by the bottom edge of each entry
	public final void insertObject(Widget widget) {
		if (widget == null) {
			return;
		}
		if (this.entityCount == 0) {
			this.entities[0] = widget;
			this.entityCount = ((short) (this.entityCount + 1));
			return;
		}
		// Grows by ten slots when full, so the shift below always has a free slot at index
		// entityCount.
		if (this.entityCount == this.entities.length) {
			Widget[] grown = new Widget[this.entityCount + 10];
			System.arraycopy(this.entities, 0, grown, 0, this.entities.length);
			this.entities = grown;
		}

		int i;
		// Inserts before the first entry whose bottom edge is at or below the new one's, so among
		// equal bottoms the newest goes first. Example: bottoms 10, 20, 30 and a new bottom of 20
		// lands at index 1, and the old 20 and 30 each move up one slot.
		for (i = 0; i < this.entityCount; i++) {
			if (widget.y + widget.height <= this.entities[i].y
					+ this.entities[i].height) {
				for (int j = this.entityCount - 1; j >= i; j--)
					this.entities[(j + 1)] = this.entities[j];
				this.entities[i] = widget;
				this.entityCount = ((short) (this.entityCount + 1));
				return;
			}
		}
		// Reached only when the new bottom edge is below every entry, so the widget is appended.
		this.entities[i] = widget;
		this.entityCount = ((short) (this.entityCount + 1));
	}

	public final void removeObject(Widget widget) {
		// Matches with equals and removes only the first match; later entries shift down one slot.
		// Nothing changes if the widget is not present.
		for (int j = 0; j < this.entityCount; j++) {
			if (widget.equals(this.entities[j])) {
				for (int k = j; k < this.entityCount - 1; k++)
					this.entities[k] = this.entities[(k + 1)];
				this.entities[(--this.entityCount)] = null;
				break;
			}
		}
	}

	public final Widget getObject(int x, int y) {

		// Linear search for an exact top-left match; returns the first such entry, or null.
		for (int i = 0; i < this.entityCount; i++) {
			if ((this.entities[i].x == x) && (this.entities[i].y == y))
				return this.entities[i];
		}
		return null;
	}

	// flag 1 moves an entry up, flag 2 moves it down; after a downward move
	// the same slot is checked again
	public final void sortObjects() {
		int j = 0;
		while (j < this.entityCount) {
			if (this.entities[j].flags == 1) {
				int pos = j;
				// Compares with every earlier slot, not only the neighbour, and swaps whenever the
				// moving entry's bottom is strictly above the other's; pos follows the entry.
				// Example: bottoms 10, 30, 20 with the 20 flagged at index 2: it swaps with 30 to
				// reach index 1, then stays after 10, giving 10, 20, 30.
				for (int other = pos - 1; other >= 0; other--) {
					if (this.entities[pos].y + this.entities[pos].height < this.entities[other].y
							+ this.entities[other].height) {
						Widget swapped = this.entities[pos];
						this.entities[pos] = this.entities[other];
						this.entities[other] = swapped;
						pos = (short) other;
					}

				}

				// Clearing the flag marks the entry as placed, so it is not moved again until it
				// is flagged anew.
				this.entities[pos].flags = 0;
				j++;
			} else if (this.entities[j].flags == 2) {
				int pos = j;
				// Swaps past every later entry whose bottom is strictly above the moving one's;
				// entries with an equal bottom stay ahead of it.
				for (int other = pos + 1; other < this.entityCount; other++) {
					if (this.entities[pos].y + this.entities[pos].height <= this.entities[other].y
							+ this.entities[other].height) {
						continue;
					}
					Widget swapped = this.entities[pos];
					this.entities[pos] = this.entities[other];
					this.entities[other] = swapped;
					pos = (short) other;
				}

				// The moved entry's flag is cleared here, so when slot j is revisited it holds
				// another entry, not this one.
				this.entities[pos].flags = 0;
			} else {
				j++;
			}

		}

	}

	/**
	 * Every tile gets the same x, y offset; whatever is painted after this layer covers it.
	 */
	public final void drawBehind(Graphics g, int x, int y) {
		for (int i = 0; i < this.lowerCount; i++)
			this.lowerTiles[i].paint(g, x, y);
	}

	/**
	 * Paints upperTiles, which load fills from the behind tables.
	 */
	public final void drawFront(Graphics g, int x, int y) {
		for (int i = 0; i < this.upperCount; i++)
			this.upperTiles[i].paint(g, x, y);
	}

	/**
	 * Paints in list order: entries with smaller bottom edges come first and are covered by
	 * entries lower on the screen.
	 */
	public final void drawObjects(Graphics g, int x, int y) {
		for (int i = 0; i < this.entityCount; i++)
			this.entities[i].paint(g, x, y);
	}

}
