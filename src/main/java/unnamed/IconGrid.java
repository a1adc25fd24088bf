/*
 * Shows a selectable grid of icons, five per row and at most six rows, one per entry of
 * GameData.codeTags. handleKey moves the selection and getSelectedItem returns the tag under it,
 * with icons cut in order from one horizontal sprite strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconGrid
{
	private int row;
	private int column;
	private int rowCount;
	private int[] palette;
	private Image sprites;
	public boolean visible;
	
	public IconGrid()
	{
		row     = 0;
		column  = 0;
		visible = false;
		try
		{
			sprites = GameData.backgroundImage;
			palette = GameData.colorPalette;
		}
		catch (Exception e)
		{
			Debug.log(e.toString());
		}		
		// Rows needed for all tags, rounded up: 12 tags give 3 rows.
		this.rowCount = GameData.codeTags.length / 5;
		if (GameData.codeTags.length % 5 > 0)
		{
			this.rowCount++;
		}
	}
	
	// item under the cursor
	public final String getSelectedItem()
	{
		// The index is column + 5 * row, kept inside codeTags by handleKey.
		return GameData.codeTags[column + (5 * row)];
	}
	
	public final void release()
	{
		palette = null;
		sprites = null;
	}
	
	public final void paint(Graphics g)
	{
		if (!visible)
		{
			return;
		}
		// outer panel
		g.setColor(palette[3]);
		g.fillRoundRect(0, GameData.bottomBase - 3, 116, 147, 20, 20);
		// border
		g.setColor(palette[0]);
		g.drawRoundRect(0, GameData.bottomBase - 3, 116, 147, 20, 20);
		// inner panel
		g.setColor(palette[2]);
		g.fillRoundRect(GameData.gridSpacing, GameData.bottomBase, 110, 141, 15, 15);
		// inner border
		g.setColor(palette[0]);
		g.drawRoundRect(GameData.gridSpacing, GameData.bottomBase, 110, 141, 15, 15);
		
		// Keeps the highlight inside the six drawn rows.
		if(this.row >= 5)
		{
			this.row = 5;
		}
		// highlight the selected cell
		g.setColor(palette[3]);
		g.fillRoundRect(GameData.gridColumns + (column * 22), GameData.bottomInnerTop + row * 22, 18, 18, 0, 0);
		g.setColor(palette[0]);
		for(int r = 0; r < 6; r++)
		{
			for(int c = 0; c < 5; c++)
			{
				// Icon i = c + 5 * r is the 18-pixel region starting at x = 18 * i in the strip.
				if(c + r * 5 < GameData.codeTags.length)
				{
					// draw
					g.drawRegion(sprites, c * 18 + r * 5 * 18, 0, 18, 18, 0, GameData.gridColumns + c * 22, GameData.bottomInnerTop + r * 22, 0);
				}
			}
		}
	}
	
	public final void handleKey(int key)
	{
		switch(key)
		{
			// up
			case 12:
				row--;
				if(row < 0)
				{
					row = 0;
				}
				break;
			// down
			case 13:
				// Down wraps to the first row after the last one and never goes past row 5.
				row = (row + 1) % rowCount;
				if(row > 5)
				{
					row--;
				}
				break;
			// left
			case 14:
				if(column > 0)
				{
					column--;
				}
				break;
			// right
			case 15:
				column = (column + 1) % 5;
				break;
			default:
				break;
		}
		// A position past the last tag resets to the first icon; with 12 tags, row 2 column 2 is
		// index 12 and resets.
		if(column + (5 * row) >= GameData.codeTags.length)
		{
			column = 0;
			row    = 0;
		}
	}
}
