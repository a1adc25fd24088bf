/*
 * Singleton controller for a farm panel. It owns a ChoiceMenu list, an ItemGridMenu of farm items,
 * a numeric TextInput and a status message, and turns key codes into PacketSender requests. Server
 * data comes in through setMenuItems, setItemList and setFarmItems, which build the menu or the
 * grid; handleKey, handleAction and handleInput then react to keys, with 18 acting on the current
 * entry, 20 hiding or dropping it, and other codes forwarded to the active widget. The static
 * fields publish the current selection to other code, and release tears everything down so the
 * next getInstance builds a fresh instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Config {
	private static Config instance = null;
	private ChoiceMenu menu;
	private boolean listVisible;
	private ItemGridMenu farm;
	private int selectedType;
	/**
	 * Set by requestData from the grid item's gold price and used to choose between opening a sub-menu
	 * and sending at once.
	 */
	private static int ownedCount;
	/**
	 * True once setFarmItems has built the grid; cleared when handleAction drops the grid or finds
	 * none.
	 */
	private boolean ready;
	/**
	 * Set when a type-15 item is confirmed; the next clearInput removes the selected grid item
	 * once.
	 */
	private boolean needsRefresh;
	private String message;
	/**
	 * In the list, true when the menu's selected index is 1; in the grid, true when the item icon
	 * is 15 or 16. handleKey uses it to choose which packet to send.
	 */
	private boolean selectionMode;
	private TextInput inputBox;
	/**
	 * Quantity sent by sendRequest: 1 for type-15 items, otherwise the number typed in.
	 */
	private int inputAmount;
	/**
	 * Set when the quantity box is opened from the grid; a valid amount or key 19 clears it.
	 * hasError exposes it.
	 */
	private boolean inputError;
	/**
	 * sendRequest sets it. handleAction's key-18 path clears it, except on the branch that has
	 * just issued a request.
	 */
	private boolean busy;
	/**
	 * Top of the quantity panel, 20 pixels above the vertical centre; computed once when the class
	 * loads.
	 */
	private static int panelY = ((GameData.screenHeight >> 1)) - 20;
	private ImageCache title;
	/**
	 * While true, key 18 in handleKey does nothing. setMenuItems clears it; a sent name-value pair
	 * or key 20 sets it again.
	 */
	public static boolean menuOpen = true;
	public static String selectedName = null;
	public static int selectedId = -1;
	public static boolean hasSelection = false;
	/**
	 * True while the farm shown is the player's own; the farm snapshot sets it.
	 */
	public static boolean enabled = true;

	public static synchronized Config getInstance() {
		if (Config.instance == null) {
			Config.instance = new Config();
		}
		return Config.instance;
	}

	private Config() {
		this.menu = null;
		this.farm = null;
		this.message = null;
		this.title = ImageCache.getInstance("Farm");
		this.busy = false;
		this.listVisible = false;
		this.selectionMode = false;
		this.needsRefresh = false;
		this.ready = false;
		this.inputBox = new TextInput("", 20, 1);
		// Places the box 10 pixels inside and 30 below the top of the 180-pixel panel that
		// paintInput centres horizontally.
		this.inputBox.setBounds(
				((GameData.screenWidth - 180) >> 1) + 10, Config.panelY
						+ 30, 125, 25, 11154176, GameData.screenWidth,
				GameData.screenHeight);
		this.inputAmount = 0;
	}

	public final void updatePanel() {
		this.inputBox.tick();
	}

	/**
	 * Builds the list from two parallel groups: ids with names, then ids with names and counts,
	 * shown as name (count), so a name A with count 3 shows as A (3). When both id arrays are
	 * null, only a message is set and the list is hidden.
	 */
	public final void setMenuItems(final int[] array, final String[] array2,
			final int[] array3, final String[] array4, final int[] array5) {
		if (this.menu != null) {
			this.menu.reset();
		}
		if (array == null && array3 == null) {
			this.message = StringTable.getString(110);
			this.listVisible = false;
			return;
		}
		Config.menuOpen = false;
		this.selectionMode = false;
		this.listVisible = true;
		this.menu = new ChoiceMenu();
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				this.menu.addOption(0, StringTable.getString(95), array2[i],
						array[i]);
			}
		}
		if (array3 != null) {
			for (int i = 0; i < array3.length; ++i) {
				this.menu.addOption(0, StringTable.getString(95), array4[i]
						+ " (" + array5[i] + ")", array3[i]);
			}
		}
	}

	public final void handleKey(final int n) {
		if (n == 18) {
			if (Config.menuOpen) {
				return;
			}
			// In selection mode, sends the current text plus a fixed suffix with its id and locks
			// the menu again. Otherwise publishes the choice through the static fields, cutting
			// names longer than seven characters to their first seven plus "...", and sends a slot
			// select.
			if (this.selectionMode) {
				PacketSender.getInstance().sendPrivateMessage(
						this.menu.getCurrentText()
								+ StringTable.getString(97),
						this.menu.getCurrentId());
				Config.menuOpen = true;
			} else {
				Config.selectedName = this.menu.getCurrentText();
				if (Config.selectedName.length() > 7) {
					Config.selectedName = Config.selectedName.substring(0, 7)
							+ "...";
				}
				Config.selectedId = this.menu.getCurrentId();
				PacketSender.getInstance().sendSlotSelect(Config.selectedId);
			}
			Config.hasSelection = true;
		} else if (n == 20) {
			this.listVisible = false;
			Config.menuOpen = true;
		} else {
			// Any other key goes to the menu; afterwards, selected index 1 turns on selection
			// mode.
			this.menu.onKey(n);
			if (this.menu.getSelectedIndex() == 1) {
				this.selectionMode = true;
			} else {
				this.selectionMode = false;
			}
		}
	}

	public final void paintMenu(final Graphics graphics) {
		try {
			if (this.menu != null) {
				this.menu.paint(graphics);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final String getSelectedName() {
		return this.menu.getCurrentText();
	}

	public final int getSelectedId() {
		return this.menu.getCurrentId();
	}

	/**
	 * Does nothing until setFarmItems has built the grid; each listed type is passed to
	 * refreshItemsOfType.
	 */
	public final void removeFarms(int[] myfarmtype) {
		if (this.farm != null) {
			for (int i = 0; i < myfarmtype.length; i++) {
				this.farm.refreshItemsOfType(myfarmtype[i]);
			}
		}
	}

	/**
	 * Merges shop entries (the farm arrays) and owned entries (the myfarm arrays) into one grid,
	 * shop entries first. When the title cache's filterMissing returns ids, they are first
	 * requested in one bulk packet with itemMode 3. Both arrays null only sets a message.
	 */
	public final void setFarmItems(int[] farmtype, String[] farmname,
			int[] farmlevel, int[] farmcoin, int[] farmgold, int[] farmamount,
			int myfarmtype, int[] myfarmtype1, String[] myfarmname,
			int[] myfarmicon, int[] myfarmpoint, int[] myfarmdur,
			int[] myfarmcoin, int[] myfarmgold, int[] myfarmamount,
			int[] myfarmsel, int[] myfarmlife, String[] myfarmdes) {
		if (farmtype == null && myfarmtype1 == null) {
			this.message = StringTable.getString(109);
			return;
		}
		final int n = (farmtype == null) ? 0 : farmtype.length;
		final int n2 = (myfarmtype1 == null) ? 0 : myfarmtype1.length;

		final int[] array = new int[n + n2];
		if (farmtype != null) {
			System.arraycopy(farmtype, 0, array, 0, n);
		}
		if (myfarmtype1 != null) {
			System.arraycopy(myfarmtype1, 0, array, n, n2);
		}
		final int[] filterMissing = this.title.filterMissing(array);

		if (filterMissing != null) {
			PacketSender.itemMode = 3;
			PacketSender.getInstance().sendBulkIds(filterMissing);
		}
		final ShopItem[] Item = new ShopItem[n + n2];
		int i = 0;
		for (int j = 0; j < n; j++) {
			Item[i++] = new ShopItem(farmtype[j], farmname[j], 18,
					farmlevel[j], farmgold[j], farmcoin[j], farmamount[j], -1,
					null, null, -1, -1, -1, -1, -1, "Farm", true);
		}
		for (int j = 0; j < n2; j++) {
			// The first myfarmtype owned entries get 19 as the third argument and the rest get 17,
			// while shop entries use 18; for example, myfarmtype 2 with four owned entries gives
			// 19, 19, 17, 17. The argument order for coin, gold and amount differs between the two
			// constructors.
			Item[i++] = new ShopItem(myfarmtype1[j], myfarmname[j],
					(j < myfarmtype) ? 19 : 17, myfarmcoin[j], myfarmamount[j],
					myfarmgold[j], myfarmsel[j], -1, null, myfarmdes[j], -1,
					-1, myfarmlife[j], -1, myfarmdur[j], myfarmicon[j],
					myfarmpoint[j], "Farm");
		}
		this.farm = new ItemGridMenu(0, Item, true);
		this.selectionMode = false;
		this.ready = true;
	}

	/**
	 * Resets the amount and sets message 122; after a pending type-15 confirmation it also removes
	 * the selected grid item.
	 */
	public final void clearInput() {
		this.inputAmount = 0;
		this.message = StringTable.getString(122);
		if (this.needsRefresh) {
			this.farm.removeSelected();
			this.needsRefresh = false;
		}
	}

	/**
	 * Joins two strings with "|", then appends string 374 when n is 0 and 373 otherwise.
	 */
	public final void showPrompt(final int n) {
		this.inputAmount = 0;
		this.message = StringTable.getString(128);
		this.message = this.message + "|" + StringTable.getString(129);
		this.message += ((n == 0) ? (" " + StringTable.getString(374))
				: (" " + StringTable.getString(373)));
	}

	public final void paintFarm(final Graphics graphics) {
		try {
			if (this.farm != null) {
				this.farm.paint(graphics);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void handleAction(final int n) {
		if (this.farm == null) {
			this.ready = false;
			return;
		}
		// The selected type and selection mode are re-read from the grid on every key, before the
		// key is acted on.
		this.selectedType = this.farm.getItemId();
		if (this.farm.getItemIcon() == 16 || this.farm.getItemIcon() == 15) {
			this.selectionMode = true;
		} else {
			this.selectionMode = false;
		}
		if (n == 14 || n == 15 || n == 12 || n == 13) {
			this.farm.handleKey(n);
			return;
		}
		// A type-15 item is requested directly with quantity 1; any other type opens the quantity
		// box, and handleInput continues from there.
		if (n == 18) {
			if (this.selectedType == 15) {
				this.inputAmount = 1;
				this.needsRefresh = true;
				// When busy, the request is skipped and busy is cleared below, so the next key 18
				// can send.
				if (!this.busy) {
					this.requestData(26);
					return;
				}
			} else {
				this.inputError = true;
				this.inputBox.setText("");
				this.inputBox.focus();
			}
			this.busy = false;
			return;
		}
		// Drops the grid, so later calls take the null branch at the top.
		if (n == 20) {
			this.ready = false;
			this.farm.reset();
			this.farm = null;
		}
	}

	/**
	 * With a positive gold price and a positive gem price, opens sub-menu n. Otherwise sends at once
	 * with flag 1 if the gold price is positive, else 0; for example, gold 5 and gem 0 sends flag 1.
	 */
	private void requestData(final int n) {
		Config.ownedCount = this.farm.getItemGoldPrice();
		final int itemPrice = this.farm.getItemGemPrice();
		if (Config.ownedCount > 0 && itemPrice > 0) {
			GameScreen.instance.openConfirmMenu(n);
		} else {
			this.sendRequest((Config.ownedCount > 0) ? 1 : 0);
		}
	}

	public final void sendRequest(final int n) {
		PacketSender.getInstance().sendSlotMove(this.selectedType,
				this.inputAmount, n);
		this.busy = true;
	}

	/**
	 * The names array sets the length, so the id and amount arrays must be at least as long. An
	 * empty list shows a two-second prompt instead. The menu is 180 wide and centred on
	 * GameData.centerX, with a 50-pixel top margin in portrait and 3 in landscape.
	 */
	public final void setItemList(final int[] array, final String[] array2,
			final long[] array3) {
		final int length;
		if ((length = array2.length) == 0) {
			if (GameScreen.instance != null) {
				GameScreen.instance.showTimedMessage("Chưa có đại gia", 2000,
						false, true);
			}
			return;
		}
		if (GameData.screenWidth < GameData.screenHeight) {
			this.menu = new ChoiceMenu(GameData.centerX - 90, 50, 180,
					GameData.screenHeight - 100);
		} else {
			this.menu = new ChoiceMenu(GameData.centerX - 90, 3, 180,
					GameData.screenHeight - 18);
		}
		final String string = StringTable.getString(137);
		final String string2 = StringTable.getString(140);
		final String[] buttons = { string, string2 };
		this.menu.setFooter(buttons);
		for (int i = 0; i < array2.length; ++i) {
			final String value = array2[i];
			// Each row pairs a name with its amount, formatted by ShopItem.formatNumber, in the second
			// column.
			final String amount = ShopItem.formatNumber(array3[i]);
			this.menu.addOptionWithSub(0, StringTable.getString(135), value,
					amount, array[i]);
		}
		this.menu.showSecondaryColumn(true);
		this.listVisible = true;
	}

	public final void setInputText(final String text) {
		if (this.inputBox != null) {
			this.inputBox.setText(text);
		}
	}

	public final void handleInput(final int n) {
		// Key 18 validates the typed quantity. Empty or non-numeric text ends in the catch, which
		// clears the box; values of 0 or less, or above 1000, set a message and stop. Example: 250
		// passes every check and calls requestData(27) unless busy.
		if (n == 18) {
			if ("".equals(this.inputBox.getText())) {
				this.message = StringTable.getString(118);
			}
			try {
				this.inputAmount = Integer.parseInt(this.inputBox.getText());
			} catch (NumberFormatException e) {
				this.message = StringTable.getString(120) + 1000
						+ "|và lớn hơn 0";
				this.inputBox.setText("");
				this.inputAmount = 0;
				return;
			}
			if (this.inputAmount <= 0) {
				this.message = StringTable.getString(119) + 0;
				return;
			}
			if (this.inputAmount > 1000) {
				this.message = StringTable.getString(120) + 1000;
				return;
			}
			this.inputError = false;
			if (this.inputAmount > 0 && this.inputAmount <= 1000
					&& !this.busy) {
				this.requestData(27);
			}
		} else if (n == 19) {
			this.inputError = false;
		} else {
			// Other keys edit the box with the character KeyMapper last typed.
			this.inputBox.handleKey(n, KeyMapper.lastChar);
		}
	}

	public final void paintInput(final Graphics graphics) {
		final int n = (GameData.screenWidth - 180) >> 1;
		// Draws a 184 by 84 border and a 180 by 80 panel at panelY, centred horizontally, then the
		// title and the input box. The clip stays set to the panel afterwards.
		graphics.setClip(n - 2, Config.panelY - 2, 184, 84);
		graphics.setColor(11162880);
		graphics.fillRoundRect(n - 2, Config.panelY - 2, 184, 84, 15, 15);
		graphics.setColor(9631231);
		graphics.fillRoundRect(n, Config.panelY, 180, 80, 15, 15);
		Farm.fontD.drawString(graphics, StringTable.getString(105),
				((GameData.screenWidth - 180) >> 1) + 10,
				Config.panelY + 5, 0);
		this.inputBox.paint(graphics);
	}

	public final String getMessage() {
		return this.message;
	}

	/**
	 * The argument is ignored; the message is always cleared.
	 */
	public final void clearMessage(final String text) {
		this.message = null;
	}

	public final boolean hasError() {
		return this.inputError;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public final boolean isListVisible() {
		return this.listVisible;
	}

	/**
	 * The argument is ignored; the list is always hidden.
	 */
	public final void hideList(final boolean listVisible) {
		this.listVisible = false;
	}

	public final boolean isSelectionMode() {
		return this.selectionMode;
	}

	/**
	 * Resets and drops the menu, grid, message and input box, then nulls the singleton so
	 * getInstance builds a new Config. The static selection fields keep their values.
	 */
	public final void release() {
		if (Config.instance == null) {
			return;
		}
		if (this.menu != null) {
			this.menu.reset();
		}
		this.menu = null;
		if (this.farm != null) {
			this.farm.reset();
		}
		this.farm = null;
		this.message = null;
		this.inputBox = null;
		Config.instance = null;
	}
}
