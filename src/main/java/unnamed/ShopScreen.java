/*
 * Builds a shop browser that sorts shop items into tabs by item type, with room for ten tabs, and
 * lets the player slide through one tab's items. The constructor fills the tabs. handleKey
 * switches tab or starts a slide, and updateScroll, called once per frame, animates the slide and
 * then moves the three-slot cursor. renderOverlay draws the current state from that shared tab
 * index, cursor and scroll offset. Whenever the selection changes, showSelectedIcon puts the
 * selected item's image onto a preview Pet2, so the item is shown worn by the pet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class ShopScreen extends PagedTextBox {
	/**
	 * One array of items per tab, in the order the items were given; each array is grown by one
	 * element per added item.
	 */
	private ShopItem[][] groups;
	/**
	 * The itemType held by the tab at the same index, so each distinct type gets exactly one tab.
	 */
	private int[] groupIds;
	private int groupCount;
	/**
	 * Tab currently shown; tabs 0 to groupCount - 1 are the non-empty ones.
	 */
	private int groupIndex = 0;
	private Image icon = null;
	private Image symbolImage = null;
	/**
	 * Pixels the neighbouring icons have slid so far; it rises by 10 per frame while scrolling.
	 */
	private int scrollOffset = 0;
	private boolean scrolling = false;
	/**
	 * 1 slides toward later items, -1 toward earlier ones; it is multiplied into the icon x
	 * offset.
	 */
	private int scrollDirection = 1;
	/**
	 * Copy of the player's pet with name and bar hidden, used to preview the selected item.
	 */
	private Pet2 slotPanel = null;
	/**
	 * Indices of the previous, selected and next items in the current tab. The previous slot may
	 * be -1 and the next slot may equal the tab length, and both are then left undrawn.
	 */
	private int[] cursor;
	/**
	 * When true, the carousel draws only the top-left 16x16 region of each icon.
	 */
	public boolean compactView = false;

	public ShopScreen(ShopItem[] items, Pet2 pet) {
		super(GameData.menuLeft, GameData.menuSubTop, 195, 210);
		this.setItems(new String[] { "Cửa hàng" });
		this.visible = false;
		this.slotPanel = new Pet2(pet);
		this.slotPanel.nameVisible = 0;
		this.slotPanel.barVisible = 0;
		this.slotPanel.setPosition(GameData.menuInnerLeft + 94 - 10, GameData.menuItemTop + 23);
		this.groupCount = 0;
		this.groupIds = new int[10];
		this.groups = new ShopItem[10][0];
		for (int i = 0; i < items.length; i++) {
			boolean found = false;
			int groupIndex;
			// If no tab matches, the loop ends with groupIndex equal to groupCount, which is
			// exactly the index of the tab that is created next.
			for (groupIndex = 0; groupIndex < this.groupCount; groupIndex++) {
				if (this.groupIds[groupIndex] == items[i].itemType) {
					found = true;
					break;
				}
			}
			if (!found) {
				this.groupIds[this.groupCount++] = items[i].itemType;
			}
			ShopItem item = items[i];
			int slot = groupIndex;
			ShopItem item2 = item;
			ShopScreen screen = this;
			// Grows the tab by copying it into an array one longer and putting the item last. For
			// example, a tab of 2 becomes 3 with the new item at index 2.
			ShopItem[] expanded = new ShopItem[screen.groups[slot].length + 1];
			System.arraycopy(screen.groups[slot], 0, expanded, 0, screen.groups[slot].length);
			expanded[expanded.length - 1] = item2;
			screen.groups[slot] = expanded;
		}
		// Moves to the first non-empty tab, wrapping over all ten slots; the groupCount check
		// stops this from spinning forever when there are no items.
		while (this.groupCount > 0 && this.groups[this.groupIndex].length == 0) {
			this.groupIndex = (this.groupIndex + 1) % this.groups.length;
		}
		try {
			// If loading fails, the stack trace is printed and symbolImage stays null.
			if (this.symbolImage == null) {
				this.symbolImage = Image.createImage("/symbol.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts with no previous item, item 0 selected and item 1 next.
		this.cursor = new int[] { -1, 0, 1 };
		this.showSelectedIcon();
	}

	/**
	 * Drops the tab arrays and cursor; the getters, drawing and key handling all index these, so
	 * they need a fresh screen afterwards.
	 */
	public final void reset() {
		if (this.groupIds != null) {
			this.groupIds = null;
		}
		if (this.groups != null) {
			this.groups = null;
		}
		if (this.cursor != null) {
			this.cursor = null;
		}
	}

	/**
	 * Gives the code of the selected item, or -1 when the tab is empty or the slot is null.
	 */
	public final int getSelectedId() {
		int id = -1;
		if (this.groups[this.groupIndex].length > 0 && this.groups[this.groupIndex][this.cursor[1]] != null) {
			id = this.groups[this.groupIndex][this.cursor[1]].code;
		}
		return id;
	}

	/**
	 * Unlike getSelectedId this does not check for an empty tab, so the current tab must hold an
	 * item.
	 */
	public final int getSelectedGemPrice() {
		return this.groups[this.groupIndex][this.cursor[1]].getGemPrice();
	}

	public final int getSelectedGoldPrice() {
		return this.groups[this.groupIndex][this.cursor[1]].getGoldPrice();
	}

	/**
	 * Runs once per frame. From offset 0 it takes six calls to reach 60, and the seventh call sees
	 * 60 > 55, ends the slide and shifts the cursor.
	 */
	public final void updateScroll() {
		if (this.scrolling) {
			if (this.scrollOffset > 55) {
				this.scrolling = false;
				this.scrollOffset = 0;
				// Moving forward shifts every slot up by one, but only while the new next slot
				// stays at or below the tab length. With 3 items, {0,1,2} becomes {1,2,3}, and the
				// following step (4 > 3) is refused, so the last item stays selected.
				if (this.scrollDirection == 1) {
					int first = this.cursor[1];
					int second = this.cursor[2];
					int third = this.cursor[2];
					third++;
					if (third <= this.groups[this.groupIndex].length) {
						this.cursor[0] = first;
						this.cursor[1] = second;
						this.cursor[2] = third;
					}
				} else {
					// Moving back shifts every slot down by one while the previous slot stays at
					// least -1. {0,1,2} becomes {-1,0,1}, and the next step back is refused.
					int first = this.cursor[0];
					int second = this.cursor[0];
					int third = this.cursor[1];
					if (--first >= -1) {
						this.cursor[0] = first;
						this.cursor[1] = second;
						this.cursor[2] = third;
					}
				}
				// The slide animation still plays at either end, but the cursor stays put there.
				this.showSelectedIcon();
				return;
			}
			this.scrollOffset += 10;
		}
	}

	/**
	 * Maps the selected item's type to a preview part index on slotPanel: 2 to 1, 3 to 0, 4 to 5,
	 * 5 to 3, 6 to 2, 12 and 13 to 9, 20 to 8, 21 to 6 and 22 to 7. Any other type leaves the
	 * preview unchanged.
	 */
	private void showSelectedIcon() {
		if (this.cursor[1] < this.groups[this.groupIndex].length
				&& this.groups[this.groupIndex][this.cursor[1]] != null) {
			switch (this.groups[this.groupIndex][this.cursor[1]].itemType) {
			case 2:
				// For types 2 to 6 an icon that is exactly 16x16 is not put on the pet.
				if (this.groups[this.groupIndex][this.cursor[1]].icon.getWidth() == 16
						&& this.groups[this.groupIndex][this.cursor[1]].icon.getHeight() == 16) {
					break;
				}
				this.slotPanel.setPartImage((byte) 1, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 3:
				if (this.groups[this.groupIndex][this.cursor[1]].icon.getWidth() == 16
						&& this.groups[this.groupIndex][this.cursor[1]].icon.getHeight() == 16) {
					break;
				}
				this.slotPanel.setPartImage((byte) 0, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 4:
				if (this.groups[this.groupIndex][this.cursor[1]].icon.getWidth() == 16
						&& this.groups[this.groupIndex][this.cursor[1]].icon.getHeight() == 16) {
					break;
				}
				this.slotPanel.setPartImage((byte) 5, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 5:
				if (this.groups[this.groupIndex][this.cursor[1]].icon.getWidth() == 16
						&& this.groups[this.groupIndex][this.cursor[1]].icon.getHeight() == 16) {
					break;
				}
				this.slotPanel.setPartImage((byte) 3, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 6:
				if (this.groups[this.groupIndex][this.cursor[1]].icon.getWidth() == 16
						&& this.groups[this.groupIndex][this.cursor[1]].icon.getHeight() == 16) {
					break;
				}
				this.slotPanel.setPartImage((byte) 2, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 12:
			case 13:
				this.slotPanel.setPartImage((byte) 9, this.groups[this.groupIndex][this.cursor[1]].icon);
				break;
			case 20:
				this.slotPanel.setPartImage((byte) 8, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 21:
				this.slotPanel.setPartImage((byte) 6, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			case 22:
				this.slotPanel.setPartImage((byte) 7, this.groups[this.groupIndex][this.cursor[1]].icon);
				return;
			default:
				break;
			}
		}
	}

	@Override
	protected final void renderOverlay(Graphics graphics) {
		graphics.setColor(GameData.colorPalette[3]);
		graphics.fillRoundRect(this.x, GameData.menuItemTop + 20, this.width - 2 * this.margin - 2 * this.padding + 2, 40, 5,
				5);
		this.slotPanel.paint(graphics, 0, 0);
		// The same 16x16 glyph from symbol.png is drawn four times with MIDP Sprite transforms:
		// ROT180 above, NONE below, ROT90 on the left and ROT270 on the right of the preview band.
		graphics.drawRegion(this.symbolImage, 80, 0, 16, 16, 3, GameData.menuInnerLeft + 94 - 10, GameData.menuItemTop, 0);
		graphics.drawRegion(this.symbolImage, 80, 0, 16, 16, 0, GameData.menuInnerLeft + 94 - 10, GameData.menuItemTop + 65, 0);
		graphics.drawRegion(this.symbolImage, 80, 0, 16, 16, 5, GameData.menuInnerLeft, GameData.menuItemTop + 30, 0);
		graphics.drawRegion(this.symbolImage, 80, 0, 16, 16, 6, GameData.menuInnerLeft + 189 - 15, GameData.menuItemTop + 30, 0);
		graphics.setColor(GameData.colorPalette[0]);
		if (this.cursor[1] < this.groups[this.groupIndex].length
				&& this.groups[this.groupIndex][this.cursor[1]] != null) {
			ShopItem item = this.groups[this.groupIndex][this.cursor[1]];
			Farm.fontD.drawString(graphics, item.itemName, GameData.centerX, GameData.menuTop + 77, 1);
			Vector lines = new Vector();
			// Quantity and level lines only appear when they exceed 1.
			if (item.type > 1) {
				lines.addElement(new StringBuffer().append("Số lượng: ").append(item.type).toString());
			}
			if (item.level > 1) {
				lines.addElement(new StringBuffer().append("Cấp độ: ").append(item.level).toString());
			}
			int dollarPos = item.descriptionLines[1].indexOf('$');
			int atPos = item.descriptionLines[1].indexOf('@');
			StringBuffer buffer = new StringBuffer();
			if (dollarPos != -1) {
				buffer.append(item.descriptionLines[1].substring(0, dollarPos));
			}
			if (atPos != -1) {
				if (dollarPos != -1) {
					buffer.append("      ")
							.append(item.descriptionLines[1].substring(dollarPos + 1, atPos));
				} else {
					buffer.append(item.descriptionLines[1].substring(0, atPos));
				}
			}
			if (!buffer.toString().equals("")) {
				lines.addElement(buffer.toString());
			}
			buffer.delete(0, buffer.length());
			int dollarPos2 = item.descriptionLines[2].indexOf('$');
			int atPos2 = item.descriptionLines[2].indexOf('@');
			if (dollarPos2 != -1) {
				buffer.append(item.descriptionLines[2].substring(0, dollarPos2));
			}
			if (atPos2 != -1) {
				if (dollarPos2 != -1) {
					buffer.append("       ")
							.append(item.descriptionLines[2].substring(dollarPos2 + 1, atPos2));
				} else {
					buffer.append(item.descriptionLines[2].substring(0, atPos2));
				}
			}
			if (!buffer.toString().equals("")) {
				lines.addElement(buffer.toString());
			}
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				// Each extra line sits one font height below the previous one, starting one line
				// under the name.
				Farm.fontD.drawString(graphics, line, this.x + 15,
						GameData.menuTop + 80 + (i + 1) * Farm.fontD.getHeight(), 0);
				// On the price line, the diamond is drawn after the whole line plus a space. The
				// gold coin is drawn after "Giá: <goldPrice> ", which places it after the gold
				// figure.
				if (line.indexOf("Giá:") != -1) {
					if (item.gemPrice > 0) {
						graphics.drawImage(ShopItem.diamondIcon,
								this.x + 15
										+ Farm.fontD.stringWidth(line + " "),
								GameData.menuTop + 80 + (i + 1) * Farm.fontD.getHeight() + 3, 0);
					}
					if (item.goldPrice > 0) {
						graphics.drawImage(ShopItem.goldIcon,
								this.x + 15
										+ Farm.fontD.stringWidth(new StringBuffer().append("Giá: ")
												.append(item.goldPrice).append(" ")
												.toString()),
								GameData.menuTop + 80 + (i + 1) * Farm.fontD.getHeight() + 3, 0);
					}
				}
				// The VIP line places its icons the same way using the VIP prices; "Giá VIP:" does
				// not contain "Giá:", so each line matches only one of the two checks.
				if (line.indexOf("Giá VIP:") != -1) {
					if (item.vipGemPrice > 0) {
						graphics.drawImage(ShopItem.diamondIcon,
								this.x + 15
										+ Farm.fontD.stringWidth(line + " "),
								GameData.menuTop + 80 + (i + 1) * Farm.fontD.getHeight() + 3, 0);
					}
					if (item.vipGoldPrice > 0) {
						graphics.drawImage(ShopItem.goldIcon,
								this.x + 15
										+ Farm.fontD.stringWidth(new StringBuffer().append("Giá VIP: ")
												.append(item.vipGoldPrice).append(" ")
												.toString()),
								GameData.menuTop + 80 + (i + 1) * Farm.fontD.getHeight() + 3, 0);
					}
				}
			}
		}
		// Clips to the 169x40 carousel band so that sliding icons are cut off at its edges. The
		// selected item itself is shown by the pet preview between the two neighbours.
		graphics.setClip(GameData.menuInnerLeft + 10, GameData.menuItemTop + 20, 169, 40);
		// The previous item sits at the left slot and the next at the right slot 110 pixels
		// further on. Both move left by scrollOffset when sliding forward and right when sliding
		// back.
		if (this.cursor[0] >= 0 && this.groups[this.groupIndex][this.cursor[0]] != null) {
			if (this.compactView) {
				graphics.drawRegion(this.groups[this.groupIndex][this.cursor[0]].icon, 0, 0, 16, 16, 0,
						GameData.menuItemLeft + 20 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
			} else if (this.groups[this.groupIndex][this.cursor[0]].itemType != 4) {
				graphics.drawImage(this.groups[this.groupIndex][this.cursor[0]].icon,
						GameData.menuItemLeft + 20 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
			} else if (this.groups[this.groupIndex][this.cursor[0]].icon.getHeight() == 16
					&& this.groups[this.groupIndex][this.cursor[0]].icon.getWidth() == 16) {
				graphics.drawImage(this.groups[this.groupIndex][this.cursor[0]].icon,
						GameData.menuItemLeft + 20 + 110 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
			} else {
				// Type 4 icons that are not 16x16 are drawn without their first 16 pixel columns.
				graphics.drawRegion(this.groups[this.groupIndex][this.cursor[0]].icon, 16, 0,
						this.groups[this.groupIndex][this.cursor[0]].icon.getWidth() - 16,
						this.groups[this.groupIndex][this.cursor[0]].icon.getHeight(), 0,
						GameData.menuItemLeft + 20 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
			}
		}
		if (this.cursor[2] < this.groups[this.groupIndex].length
				&& this.groups[this.groupIndex][this.cursor[2]] != null) {
			if (this.compactView) {
				graphics.drawRegion(this.groups[this.groupIndex][this.cursor[2]].icon, 0, 0, 16, 16, 0,
						GameData.menuItemLeft + 20 + 110 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
				return;
			}
			if (this.groups[this.groupIndex][this.cursor[2]].itemType != 4) {
				graphics.drawImage(this.groups[this.groupIndex][this.cursor[2]].icon,
						GameData.menuItemLeft + 20 + 110 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
				return;
			}
			if (this.groups[this.groupIndex][this.cursor[2]].icon.getHeight() == 16
					&& this.groups[this.groupIndex][this.cursor[2]].icon.getWidth() == 16) {
				graphics.drawImage(this.groups[this.groupIndex][this.cursor[2]].icon,
						GameData.menuItemLeft + 20 + 110 - this.scrollOffset * this.scrollDirection,
						GameData.menuItemTop + 30, 0);
				return;
			}
			graphics.drawRegion(this.groups[this.groupIndex][this.cursor[2]].icon, 16, 0,
					this.groups[this.groupIndex][this.cursor[2]].icon.getWidth() - 16,
					this.groups[this.groupIndex][this.cursor[2]].icon.getHeight(), 0,
					GameData.menuItemLeft + 20 + 110 - this.scrollOffset * this.scrollDirection,
					GameData.menuItemTop + 30, 0);
		}
	}

	@Override
	public final void handleKey(int key) {
		switch (key) {
		// Key 12 steps to the previous tab and wraps to the last used tab. Because tabs below
		// groupCount are never empty, no skipping is needed here.
		case 12:
			if (--this.groupIndex < 0) {
				this.groupIndex = Math.max(this.groupCount - 1, 0);
			}
			// Changing tab restarts the cursor at the first item and refreshes the preview.
			this.cursor = new int[] { -1, 0, 1 };
			this.showSelectedIcon();
			break;
		case 13:
			// Key 13 wraps over all ten slots and skips empty ones. With three tabs, stepping from
			// tab 2 passes 3 to 9 and lands on 0.
			this.groupIndex = (this.groupIndex + 1) % this.groups.length;
			while (this.groupCount > 0 && this.groups[this.groupIndex].length == 0) {
				this.groupIndex = (this.groupIndex + 1) % this.groups.length;
			}
			this.cursor = new int[] { -1, 0, 1 };
			this.showSelectedIcon();
			return;
		case 14:
			// Keys 14 and 15 only start a slide; updateScroll performs the actual cursor move.
			this.scrolling = true;
			this.scrollDirection = 1;
			return;
		case 15:
			this.scrolling = true;
			this.scrollDirection = -1;
			return;
		default:
			break;
		}
	}

	/**
	 * Calls reloadIcon on every item in every tab whose itemId matches, so several items can be
	 * refreshed at once. It then reapplies the selection so the preview shows the reloaded image.
	 */
	public final void refreshItemById(int id) {
		if (this.groups[0] == null) {
			return;
		}
		for (int group = 0; group < this.groups.length; group++) {
			for (int item = 0; item < this.groups[group].length; item++) {
				if (this.groups[group][item].itemId == id) {
					this.groups[group][item].reloadIcon();
				}
			}
		}
		this.showSelectedIcon();
	}

}
