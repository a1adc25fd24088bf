/*
 * Drives a room's waiting screen. Static parallel arrays hold each player's data, and rebuildPages
 * turns them into NameTag seats for modes 33, 37 and 39 or an ItemList of CardFan entries for mode
 * 333, starting from the local player. updateItems and paint animate and draw those seats plus a
 * Countdown label. The constructor records the object in instance; its menuState machine is moved
 * by handleKey through option lists, text boxes and the quickChat grid, sending requests through
 * PacketSender, while updateLabels sets the three soft key texts. updateState and startTimer start
 * or stop the countdown from playerCount and GameConfig.ready.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class PageMenu {
	/**
	 * Input state read by handleKey and updateLabels: 0 idle, 1 main option list, 2 text input, 3
	 * numeric input, 4 and 6 lists of the other players, 5 text input for sendEncodedPair, 7
	 * quickChat grid, 8 option list over the text input.
	 */
	private byte menuState;

	// Parallel per-player arrays, indexed by player position
	public static String[] pageNames;
	/**
	 * Each array needs at least playerCount entries; removePage shifts all seventeen together and
	 * rebuildPages reads them by one shared index, so a new per-player array belongs in both
	 * places.
	 */
	public static long[] pageSizes;
	public static int[] pageTypes;
	public static int[] pageFlags;
	/**
	 * rebuildPages hands NameTag.configure the test pageStates[n] == 2, but gives CardFan the raw
	 * value.
	 */
	public static int[] pageStates;
	/**
	 * In menu state 4 a locked player gets message 215 instead of a sendKeyValue request.
	 */
	public static boolean[] pageLocked;
	public static int[] pageScores;
	public static byte[] pageTags;
	public static byte[] pageMarks;
	public static int[] pageCosts;
	public static int[] pageGroups;
	public static int[] pageRows;
	public static int[] pageColumns;
	public static int[] pageOrders;
	public static int[] pageTiles;
	public static int[] pageCounters;
	public static int[] pageLimits;
	/**
	 * Shown on soft key 1 in state 0 with two or more players; while it is empty, key 18 in state
	 * 0 does nothing.
	 */
	public static String statusText;
	/**
	 * Four slots at most, made on the first rebuild in modes 33, 37 and 39; loops index it up to
	 * playerCount, so those modes need playerCount of 4 or less.
	 */
	public static NameTag[] pageSlots;
	public static ItemList pageList;
	/**
	 * Created only in the constructor, so updateItems, paint and cancel need a PageMenu built
	 * first.
	 */
	public static Countdown countdownView;
	public static boolean countdownActive;
	/**
	 * Value handed to Countdown.start, copied from GameConfig.roundTimestamp by each constructor
	 * call.
	 */
	public static long delayTicks;
	public static PageMenu instance;
	// the pending refresh of the labels: cancelling it stops that refresh
	public static TimerTask refreshTimer;
	// one timer for the lobby's refreshes, made with the class (the table grid uses it first): under
	// the host (MicroEmulator), a task scheduled just as a new timer's thread starts can be lost,
	// and then the ready key never shows
	private static final Timer timer = new Timer();

	static {
		instance = null;
		countdownActive = false;
		PageMenu.delayTicks = 0L;
	}

	public PageMenu() {
		this.menuState = 0;
		instance = this;
		NameTag.hased = false;
		PageMenu.delayTicks = GameConfig.roundTimestamp;
		// Starts horizontally centred, 110 pixels above the bottom; updateState moves it before
		// starting.
		PageMenu.countdownView = new Countdown(GameData.screenWidth / 2, GameData.screenHeight - 110);
	}

	// -------------------------------------------------------------------------
	// Resets the menu state, rebuilds the seat layout, updates the player
	// count and starts the countdown when at least two players are present.
	// -------------------------------------------------------------------------
	public final void updateState() {
		this.menuState = 0;

		// mode 333 takes the player count from the page list instead
		if (GameConfig.mode != 333) {
			rebuildPages();
		}

		if (GameConfig.mode == 333) {
			// If pageList has not been built yet, playerCount keeps its previous value.
			if (PageMenu.pageList != null) {
				GameConfig.playerCount = PageMenu.pageList.size();
			}
		}

		// Ready and the message list are reset on every call, so the checks below depend only on
		// playerCount.
		GameConfig.ready = false;
		GameConfig.messages.removeAllElements();

		if (GameConfig.playerCount == 1) {
			// only player -- hide the countdown
			if (PageMenu.countdownView != null) {
				PageMenu.countdownView.running = false;
			}
			PageMenu.statusText = "";
		} else {
			PageMenu.statusText = StringTable.getString(171);
		}

		// With ready just set false, this and the next test reduce to playerCount >= 2: two or
		// more players mark the countdown active and restart it from delayTicks on every call.
		if (!PageMenu.countdownActive && !GameConfig.ready && GameConfig.playerCount >= 2) {
			PageMenu.countdownActive = true;
		}

		if (PageMenu.countdownActive && !GameConfig.ready && GameConfig.playerCount >= 2) {
			// An exception while positioning is swallowed and start still runs, keeping the
			// previous left and top.
			try {
				// center the countdown view
				PageMenu.countdownView.left = GameData.screenWidth / 2 - Farm.fontD.stringWidth("(" + PageMenu.countdownView.remainingSeconds + ")") / 2;
				PageMenu.countdownView.top = GameData.screenHeight / 2 - Farm.fontD.getHeight() / 2;
				if (GameData.screenWidth <= 176) {
					PageMenu.countdownView.top -= 15;
				}
			} catch (Exception countdownView2) {
			}
			PageMenu.countdownView.start(PageMenu.delayTicks);
		}
	}

	// -------------------------------------------------------------------------
	// Advances the countdown view and the seat views of the current mode.
	// -------------------------------------------------------------------------
	public static void updateItems() {
		PageMenu.countdownView.tick();

		if (GameConfig.mode == 33 || GameConfig.mode == 37 || GameConfig.mode == 39) {
			// pageSlots must already exist from rebuildPages in these modes; only the first
			// playerCount slots are advanced.
			for (int i = 0; i < GameConfig.playerCount; ++i) {
				if (PageMenu.pageSlots[i] != null) {
					PageMenu.pageSlots[i].animate();
				}
			}
		}

		if (GameConfig.mode == 333) {
			if (PageMenu.pageList != null) {
				PageMenu.pageList.update();
			}
		}
	}

	// -------------------------------------------------------------------------
	// Rebuilds the player seat layout based on the current mode.
	// For modes 33/37/39: fills the NameTag slots, starting with the local
	//   player and continuing in list order.
	// For mode 333: rebuilds the PageList, starting with the local player.
	// -------------------------------------------------------------------------
	public static void rebuildPages() {
		if (GameConfig.mode == 33 || GameConfig.mode == 37 || GameConfig.mode == 39) {
			if (PageMenu.pageSlots == null) {
				// Created once and reused; later rebuilds only fill missing slots and clear
				// selection, which setPageFlags sets again by name.
				PageMenu.pageSlots = new NameTag[4];
			}

			for (int i = 0; i < GameConfig.playerCount; ++i) {
				if (PageMenu.pageSlots[i] == null) {
					PageMenu.pageSlots[i] = new NameTag();
				}
				PageMenu.pageSlots[i].setSelected(false);
			}

			// rotation array: the local player goes to seat 0
			final int[] array = new int[GameConfig.playerCount];
			int i = 0;
			// GameScreen.playerName must be non-null here; if it matches no name, i stays 0 and
			// list order is kept.
			for (int j = 0; j < GameConfig.playerCount; ++j) {
				if (GameScreen.playerName.equals(PageMenu.pageNames[j])) {
					i = j;
					break;
				}
			}

			// Counts up from the local index and wraps to 0: with 4 players and the local player
			// at 2, array becomes {2, 3, 0, 1}.
			for (int k = 0; k < GameConfig.playerCount; ++k) {
				array[k] = i;
				if (i == GameConfig.playerCount - 1) {
					i = 0;
				} else {
					++i;
				}
			}

			for (int m = 0; m < GameConfig.playerCount; ++m) {
				final int n = array[m];

				// A null name skips configure, so that slot keeps what an earlier rebuild gave it.
				if (PageMenu.pageNames[n] != null) {
					// m is the on-screen seat and n the data index.
					PageMenu.pageSlots[m].configure(PageMenu.pageNames[n], PageMenu.pageSizes[n], PageMenu.pageTypes[n], PageMenu.pageFlags[n], PageMenu.pageStates[n] == 2, m, PageMenu.pageScores[n], PageMenu.pageCosts[n], PageMenu.pageGroups[n],
							PageMenu.pageRows[n], PageMenu.pageColumns[n], PageMenu.pageOrders[n], PageMenu.pageTiles[n], PageMenu.pageCounters[n], PageMenu.pageLimits[n], PageMenu.pageTags[n], PageMenu.pageMarks[n]);
					GameScreen.playerName.equals(PageMenu.pageSlots[m].label);
				}
			}
		} else if (GameConfig.mode == 333) {
			// A fresh list on every rebuild; labels refers to the pageNames array itself, not a
			// copy.
			PageMenu.pageList = new ItemList();
			PageMenu.pageList.labels = PageMenu.pageNames;
			PageMenu.pageList.setInfo(null, GameConfig.roomTitle);

			// find the local player index
			int m = 0;
			// Unlike the branch above, null names are skipped; the local index stays 0 when no
			// name matches.
			for (int j = 0; j < GameConfig.playerCount; ++j) {
				if (PageMenu.pageNames[j] != null && PageMenu.pageNames[j].equals(GameScreen.playerName)) {
					m = j;
					break;
				}
			}

			// add the seats, local player first
			for (int j = 0; j < GameConfig.playerCount; ++j) {
				if (PageMenu.pageNames[m] != null) {
					PageMenu.pageList.add(new CardFan(PageMenu.pageNames[m], PageMenu.pageSizes[m], PageMenu.pageTypes[m], PageMenu.pageFlags[m], PageMenu.pageLocked[m], PageMenu.pageStates[m], j, PageMenu.pageScores[m], PageMenu.pageCosts[m],
							PageMenu.pageGroups[m], PageMenu.pageRows[m], PageMenu.pageColumns[m], PageMenu.pageOrders[m], PageMenu.pageTiles[m], PageMenu.pageCounters[m], PageMenu.pageLimits[m], PageMenu.pageTags[m], PageMenu.pageMarks[m]));
				}
				// With playerCount 0 the loop never runs, so this modulo is never taken by zero.
				m = (m + 1) % GameConfig.playerCount;
			}

			PageMenu.pageList.add(null, GameConfig.playerCountInRoom);
		}
	}

	// -------------------------------------------------------------------------
	// Renders the player seats and the countdown text.
	// -------------------------------------------------------------------------
	public static void paint(final Graphics graphics) {
		// only paint when the room code has 8 characters
		if (GameConfig.currentRequest == null || GameConfig.currentRequest.length() != 8) {
			// When currentRequest is null or not exactly 8 characters long nothing is drawn, the
			// countdown included.
			return;
		}

		if (GameConfig.mode == 33 || GameConfig.mode == 37 || GameConfig.mode == 39) {
			for (int i = 0; i < GameConfig.playerCount; ++i) {
				if (PageMenu.pageSlots[i] != null) {
					PageMenu.pageSlots[i].paint(graphics);
				}
			}
		} else if (GameConfig.mode == 333) {
			// Unlike updateItems there is no null check, so pageList must exist in mode 333.
			PageMenu.pageList.paint(graphics);
		}

		// countdown text, two digits in parentheses
		final Countdown timer2 = PageMenu.countdownView;
		{
			final Graphics g = graphics;
			final Countdown t = timer2;
			// Values under 10 get a leading zero, e.g. 7 becomes (07) and 12 stays (12).
			if (t.running) {
				String label;
				if (t.remainingSeconds < 10) {
					label = "(0" + t.remainingSeconds + ")";
				} else {
					label = "(" + t.remainingSeconds + ")";
				}
				// A negative count would read like (0-3) with the format above, so it is not
				// drawn.
				if (t.remainingSeconds >= 0) {
					// Adding back the half width subtracted in updateState puts x at about the
					// screen's horizontal middle; 1 is the anchor passed to fontD.
					Farm.fontD.drawString(g, label, t.left + Farm.fontD.stringWidth(label) / 2, t.top, 1);
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Processes a key press for the current menu state.
	// Keys 18 and 19 confirm, 20 goes back; in the idle state any other
	// key opens the text input.
	// -------------------------------------------------------------------------
	public final void handleKey(final int keyCode) {
		// Each key first goes to the list; on 18 or 19 the selected text is compared with string
		// table entries, so the action matches one of the entries added by key 19 in state 0.
		if (this.menuState == 1) {
			// option list is open
			GameConfig.screen.menu.handleKey(keyCode);

			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(192))) {
					final IconGrid inventoryBox = GameConfig.screen.quickChat;
					final boolean visible = true;
					IconGrid inventoryBox2 = inventoryBox;
					inventoryBox2.visible = visible;
					this.menuState = 7;
				}

				// Entry 193 starts text input, reusing an existing TextBox along with its text.
				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(193))) {
					GameConfig.screen.inputActive = true;
					KeyMapper.resetKeys();
					if (GameConfig.screen.itemMenu == null) {
						GameConfig.screen.itemMenu = new TextBox("", 0, true);
					}
					this.menuState = 2;
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(197))) {
					// numeric input
					GameConfig.screen.inputActive = true;
					KeyMapper.resetKeys();
					if (GameConfig.screen.itemMenu == null) {
						// The preset 1000 is used only when no TextBox exists; an existing one
						// keeps its text.
						GameConfig.screen.itemMenu = new TextBox("1000", 1);
					}
					this.menuState = 3;
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(198))) {
					PacketSender.getInstance();
					PacketSender.sendTimedCode(0, 0, GameConfig.mode);
					this.menuState = 0;
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(271))) {
					// list of the other players
					final String[] items = new String[GameConfig.playerCount - 1];
					int i = 0;
					for (int j = 0; j < GameConfig.playerCount; ++j) {
						if (PageMenu.pageNames[j] != null && !PageMenu.pageNames[j].equals(GameScreen.playerName)) {
							items[i] = PageMenu.pageNames[j];
							++i;
						}
					}

					GameConfig.screen.menu.setItems(items);
					GameConfig.screen.menu.setVisible(true);
					this.menuState = 6;
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(196))) {
					// list of the other players
					final String[] items = new String[GameConfig.playerCount - 1];
					int i = 0;
					for (int j = 0; j < GameConfig.playerCount; ++j) {
						if (PageMenu.pageNames[j] != null && !PageMenu.pageNames[j].equals(GameScreen.playerName)) {
							items[i] = PageMenu.pageNames[j];
							++i;
						}
					}

					GameConfig.screen.menu.setItems(items);
					GameConfig.screen.menu.setVisible(true);
					this.menuState = 4;
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(199))) {
					// Only a room owner gets the text input for entry 199; anyone else sees
					// message 219.
					if (GameConfig.ownsRoom) {
						GameConfig.screen.inputActive = true;
						KeyMapper.resetKeys();
						if (GameConfig.screen.itemMenu == null) {
							GameConfig.screen.itemMenu = new TextBox("", 0);
						}
						this.menuState = 5;
					} else {
						GameConfig.screen.showMessage(StringTable.getString(219), false);
						this.menuState = 0;
					}
				}

				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(200))) {
					PacketSender.getInstance();
					// Sends the same request as state 5, with null in place of typed text.
					PacketSender.sendEncodedPair(GameConfig.currentRequest, null, GameConfig.mode);
					this.menuState = 0;
				}
			}

			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.menuState = 0;
			}
		} else if (this.menuState == 7) {
			// inventory box is open
			GameConfig.screen.quickChat.handleKey(keyCode);

			// A confirm hides the grid and copies its selected item into the text box, creating
			// one if needed, then edits it in state 2.
			if (keyCode == 19 || keyCode == 18) {
				final IconGrid inventoryBox3 = GameConfig.screen.quickChat;
				final boolean visible2 = false;
				IconGrid inventoryBox4 = inventoryBox3;
				inventoryBox4.visible = visible2;

				GameConfig.screen.inputActive = true;
				KeyMapper.resetKeys();

				// put the selected item into the text input
				if (GameConfig.screen.itemMenu == null) {
					GameConfig.screen.itemMenu = new TextBox(GameConfig.screen.quickChat.getSelectedItem(), 0, true);
				} else {
					GameConfig.screen.itemMenu.setText(GameConfig.screen.quickChat.getSelectedItem());
				}
				this.menuState = 2;
			}

			// Back returns to the text input only if a TextBox still exists, otherwise to idle.
			if (keyCode == 20) {
				final IconGrid inventoryBox5 = GameConfig.screen.quickChat;
				final boolean visible3 = false;
				IconGrid inventoryBox6 = inventoryBox5;
				inventoryBox6.visible = visible3;

				if (GameConfig.screen.itemMenu == null) {
					this.menuState = 0;
					return;
				}
				this.menuState = 2;
			}
		}
		else if (this.menuState == 5) {
			// Other keys go to the TextBox with the last typed character; 18 sends non-empty text
			// and 19 cancels, and both discard the box.
			GameConfig.screen.itemMenu.handleKey(keyCode, KeyMapper.lastChar);

			if (keyCode == 18) {
				final String text = GameConfig.screen.itemMenu.getText();
				if (text.length() > 0) {
					PacketSender.getInstance();
					PacketSender.sendEncodedPair(GameConfig.currentRequest, text, GameConfig.mode);
				}

				GameConfig.screen.inputActive = false;
				GameConfig.screen.itemMenu = null;
				this.menuState = 0;
			}

			if (keyCode == 19) {
				GameConfig.screen.inputActive = false;
				this.menuState = 0;
				GameConfig.screen.itemMenu = null;
			}
		}
		else if (this.menuState == 4) {
			GameConfig.screen.menu.handleKey(keyCode);

			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				// The first player whose name equals the selected text is used; the first
				// playerCount names must be non-null here.
				for (int i = 0; i < GameConfig.playerCount; ++i) {
					if (PageMenu.pageNames[i].equals(GameConfig.screen.menu.getSelectedText())) {
						if (!PageMenu.pageLocked[i]) {
							PacketSender.getInstance();
							PacketSender.sendKeyValue(GameConfig.currentRequest, PageMenu.pageNames[i], GameConfig.mode);
						} else {
							GameConfig.screen.showMessage(StringTable.getString(215), false);
						}
						this.menuState = 0;
						break;
					}
				}
			}

			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.menuState = 0;
			}
		}
		else if (this.menuState == 6) {
			GameConfig.screen.menu.handleKey(keyCode);

			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				PacketSender.getInstance();
				PacketSender.sendSearch(GameConfig.screen.menu.getSelectedText());
				this.menuState = 0;
			}

			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.menuState = 0;
			}
		}
		else if (this.menuState == 2) {
			// text input
			GameConfig.screen.itemMenu.handleKey(keyCode, KeyMapper.lastChar);

			// 18 sends the text with the local player's name; empty text sends nothing, and either
			// way the box is discarded.
			if (keyCode == 18) {
				final String text = GameConfig.screen.itemMenu.getText();
				if (text.length() > 0) {
					PacketSender.getInstance();
					PacketSender.sendTripleText(GameConfig.currentRequest, GameScreen.playerName, text, GameConfig.mode);
				}

				GameConfig.screen.inputActive = false;
				this.menuState = 0;
				GameConfig.screen.itemMenu = null;
			}

			// open the option list for the input
			if (keyCode == 19) {
				// 19 keeps the TextBox and opens a two-entry list handled in state 8.
				GameConfig.screen.menu.setItems(new String[]{StringTable.getString(192), StringTable.getString(224)});
				GameConfig.screen.menu.setVisible(true);
				this.menuState = 8;
			}
		}
		else if (this.menuState == 8) {
			GameConfig.screen.menu.handleKey(keyCode);

			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				// Entry 0 opens the grid with the TextBox kept, so a pick there replaces the same
				// box's text.
				if (GameConfig.screen.menu.getSelectedIndex() == 0) {
					// index 0 -- open the inventory box
					final IconGrid inventoryBox7 = GameConfig.screen.quickChat;
					final boolean visible4 = true;
					IconGrid inventoryBox8 = inventoryBox7;
					inventoryBox8.visible = visible4;
					this.menuState = 7;
				}

				if (GameConfig.screen.menu.getSelectedIndex() == 1) {
					// index 1 -- close the input
					GameConfig.screen.inputActive = false;
					this.menuState = 0;
					GameConfig.screen.itemMenu = null;
				}
			}

			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.menuState = 2;
			}
		}
		else if (this.menuState == 3) {
			// numeric input
			GameConfig.screen.itemMenu.handleKey(keyCode, KeyMapper.lastChar);

			if (keyCode == 18) {
				final String text2 = GameConfig.screen.itemMenu.getText();
				if (text2.length() > 0) {
					// Text that Long.parseLong cannot read throws NumberFormatException, which
					// this method does not catch.
					final long long1 = Long.parseLong(text2);
					if (long1 >= 0L) {
						// Only a non-negative value different from GameConfig.lastValue is sent:
						// with lastValue 1000, entering 1000 just closes the box.
						if (long1 != GameConfig.lastValue) {
							PacketSender.getInstance();
							PacketSender.sendLongValue(GameConfig.sessionId, GameConfig.currentRequest, long1, GameConfig.mode);
						}
					}
				}

				GameConfig.screen.inputActive = false;
				this.menuState = 0;
				GameConfig.screen.itemMenu = null;
			}

			if (keyCode == 19) {
				GameConfig.screen.inputActive = false;
				this.menuState = 0;
				GameConfig.screen.itemMenu = null;
			}
		}
		else if (this.menuState == 0) {
			// default is written first, but as in any Java switch it runs only for key codes with
			// no case.
			switch (keyCode) {
				default: {
					// any other key opens the text input
					GameConfig.screen.inputActive = true;
					KeyMapper.resetKeys();
					if (GameConfig.screen.itemMenu == null) {
						GameConfig.screen.itemMenu = new TextBox("", 0, true);
					}
					this.menuState = 2;
					break;
				}

				case 12:
				case 13:
				case 14:
				case 15: {
					return;
				}

				// toggle the ready state
				case 18: {
					// updateLabels leaves soft key 1 empty with fewer than two players or an empty
					// statusText, and then this key does nothing.
					if (GameConfig.screen.softKeys[1].equals("")) {
						break;
					}
					PacketSender.getInstance();
					// ready ^ true sends the opposite of the current flag; GameConfig.ready itself
					// is not changed here, and the countdown stops at once.
					PacketSender.sendBoolFlag(GameConfig.sessionId, GameConfig.currentRequest, GameConfig.ready ^ true, GameConfig.mode);
					PageMenu.countdownView.running = false;
					PageMenu.countdownActive = false;
					return;
				}

				// open the option list
				case 19: {
					// 192 and 193 always appear, and 271 with two or more players; the player at
					// index 0 also gets 196 with two or more players, 197, 198 below four players,
					// and 199 or 200 outside mode 37. E.g. the index-0 player of 2 in mode 33
					// without a password sees 192, 193, 196, 271, 197, 198, 199.
					GameConfig.screen.menu.setItems(new String[]{StringTable.getString(192), StringTable.getString(193)});

					// options for the first player in the list
					if (GameScreen.playerName != null && GameScreen.playerName.equals(PageMenu.pageNames[0])) {
						if (GameConfig.playerCount > 1) {
							GameConfig.screen.menu.addItem(StringTable.getString(196));
						}
					}

					if (GameConfig.playerCount > 1) {
						GameConfig.screen.menu.addItem(StringTable.getString(271));
					}

					if (GameScreen.playerName != null && PageMenu.pageNames != null && GameScreen.playerName.equals(PageMenu.pageNames[0])) {
						GameConfig.screen.menu.addItem(StringTable.getString(197));
						if (GameConfig.playerCount < 4) {
							GameConfig.screen.menu.addItem(StringTable.getString(198));
						}

						if (GameConfig.mode != 37) {
							if (GameConfig.hasPassword) {
								GameConfig.screen.menu.addItem(StringTable.getString(200));
							} else {
								GameConfig.screen.menu.addItem(StringTable.getString(199));
							}
						}
					}

					GameConfig.screen.menu.setVisible(true);
					this.menuState = 1;
					return;
				}

				// leave
				case 20: {
					// Message 1 is shown first; with canExit the screen returns to the map without
					// a request, otherwise ready and the countdown are reset when two or more
					// players are present and the same request as cancel is sent.
					GameConfig.screen.showMessage(StringTable.getString(1), true);

					if (GameConfig.canExit) {
						GameConfig.screen.backToMap();
					} else {
						if (GameConfig.playerCount >= 2) {
							GameConfig.ready = false;
							PageMenu.countdownActive = false;
							PageMenu.countdownView.running = false;
						}
						PacketSender.getInstance();
						PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
					}
					return;
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Stops the countdown and sends the leave request.
	// -------------------------------------------------------------------------
	public static void cancel() {
		// Same request as key 20 in the idle state, but with no canExit check, an unconditional
		// countdown stop, and needsRefresh set first.
		GameConfig.needsRefresh = true;

		PageMenu.countdownActive = false;
		PageMenu.countdownView.running = false;

		PacketSender.getInstance();
		PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
	}

	// -------------------------------------------------------------------------
	// Removes a player from all parallel arrays by shifting elements left.
	// -------------------------------------------------------------------------
	public static void removePage(final String s) {
		if (s == null) {
			return;
		}

		// Only the first match moves: each later entry shifts down one index, e.g. removing index
		// 1 of 4 copies 2 to 1 and 3 to 2. playerCount is not changed here, and the last used
		// index keeps its old values.
		int i = 0;
		while (i < GameConfig.playerCount) {
			if (s.equals(PageMenu.pageNames[i])) {
				for (int j = i; j < GameConfig.playerCount - 1; ++j) {
					PageMenu.pageNames[j] = PageMenu.pageNames[j + 1];
					PageMenu.pageSizes[j] = PageMenu.pageSizes[j + 1];
					PageMenu.pageTypes[j] = PageMenu.pageTypes[j + 1];
					PageMenu.pageFlags[j] = PageMenu.pageFlags[j + 1];
					PageMenu.pageStates[j] = PageMenu.pageStates[j + 1];
					PageMenu.pageLocked[j] = PageMenu.pageLocked[j + 1];
					PageMenu.pageScores[j] = PageMenu.pageScores[j + 1];
					PageMenu.pageTags[j] = PageMenu.pageTags[j + 1];
					PageMenu.pageMarks[j] = PageMenu.pageMarks[j + 1];
					PageMenu.pageCosts[j] = PageMenu.pageCosts[j + 1];
					PageMenu.pageGroups[j] = PageMenu.pageGroups[j + 1];
					PageMenu.pageOrders[j] = PageMenu.pageOrders[j + 1];
					PageMenu.pageColumns[j] = PageMenu.pageColumns[j + 1];
					PageMenu.pageRows[j] = PageMenu.pageRows[j + 1];
					PageMenu.pageTiles[j] = PageMenu.pageTiles[j + 1];
					PageMenu.pageCounters[j] = PageMenu.pageCounters[j + 1];
					PageMenu.pageLimits[j] = PageMenu.pageLimits[j + 1];
				}
				return;
			}
			++i;
		}
	}

	// -------------------------------------------------------------------------
	// For each player in pageNames[], finds the NameTag with the same label
	// and calls its setSelected() with that player's flag.
	// -------------------------------------------------------------------------
	public static void setPageFlags(final boolean[] flags) {
		// flags is indexed like pageNames; each name is looked up among the first playerCount
		// slots by label, so the rotated seat order from rebuildPages does not matter. Names and
		// slots up to playerCount must be non-null, and a name with no slot gets no flag.
		for (int i = 0; i < GameConfig.playerCount; ++i) {
			for (int j = 0; j < GameConfig.playerCount; ++j) {
				if (PageMenu.pageNames[i].equals(PageMenu.pageSlots[j].label)) {
					PageMenu.pageSlots[j].setSelected(flags[i]);
					break;
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Releases the NameTag array and the PageList.
	// -------------------------------------------------------------------------
	static void release() {
		// The slots are only dropped, so the next rebuild in modes 33, 37 and 39 makes four new
		// NameTags; the list is cleared before being dropped.
		if (PageMenu.pageSlots != null) {
			PageMenu.pageSlots = null;
		}
		if (PageMenu.pageList != null) {
			PageMenu.pageList.clear();
			PageMenu.pageList = null;
		}
	}

	// -------------------------------------------------------------------------
	// Sets the softkey label texts based on the current menu state.
	// -------------------------------------------------------------------------
	final void updateLabels() {
		// Every menuState from 0 to 8 has a case; the lists and the grid share one set of labels
		// with an empty middle key.
		switch (this.menuState) {
			case 0: {
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				if (GameConfig.playerCount >= 2) {
					GameConfig.screen.softKeys[1] = PageMenu.statusText;
				} else {
					GameConfig.screen.softKeys[1] = "";
				}
				GameConfig.screen.softKeys[2] = StringTable.getString(14);
				break;
			}
			case 2: {
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				GameConfig.screen.softKeys[1] = StringTable.getString(201);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				break;
			}
			case 3: {
				GameConfig.screen.softKeys[0] = StringTable.getString(14);
				GameConfig.screen.softKeys[1] = StringTable.getString(197);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				break;
			}
			case 5: {
				GameConfig.screen.softKeys[0] = StringTable.getString(14);
				GameConfig.screen.softKeys[1] = StringTable.getString(2);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				break;
			}
			case 1:
			case 7:
			case 8:
			case 4:
			case 6: {
				GameConfig.screen.softKeys[0] = StringTable.getString(15);
				GameConfig.screen.softKeys[1] = "";
				GameConfig.screen.softKeys[2] = StringTable.getString(14);
				break;
			}
		}
	}

	// -------------------------------------------------------------------------
	// Starts or stops the countdown and schedules the refresh task.
	// -------------------------------------------------------------------------
	public final void startTimer() {
		// Cleared first, so soft key 1 in state 0 stays empty until statusText is set again.
		PageMenu.statusText = "";

		// Ready stops an active countdown; not ready restarts it from delayTicks on every call.
		if (GameConfig.ready) {
			if (PageMenu.countdownActive) {
				PageMenu.countdownView.running = false;
				PageMenu.countdownActive = false;
			}
		} else {
			PageMenu.countdownActive = true;
			PageMenu.countdownView.start(PageMenu.delayTicks);
		}

		this.updateLabels();
		// Each call stores a new RefreshTask bound to this instance in refreshTimer; the shared
		// Timer runs it on its own background thread.
		PageMenu.refreshTimer = new RefreshTask(this);

		// run the refresh task once after 5 seconds
		PageMenu.timer.schedule(PageMenu.refreshTimer, 5000L);
	}

	// -------------------------------------------------------------------------
	// Updates the code values of PlayerSeat entries, matched by name.
	// -------------------------------------------------------------------------
	public static void updateValues(final int n, final String[] names, final long[] balances) {
		// Does nothing until pageList exists, which only a mode 333 rebuild creates.
		if (PageMenu.pageList == null) {
			return;
		}
		// Every list entry is compared with the first n names, and each match gets setTime with
		// the balance at the same index.
		for (int i = 0; i < PageMenu.pageList.size(); ++i) {
			for (int j = 0; j < n; ++j) {
				// Any exception, such as n exceeding the length of names or balances, is swallowed
				// and that pair is skipped.
				try {
					if (PageMenu.pageList.get(i).name != null && PageMenu.pageList.get(i).name.equals(names[j])) {
						PageMenu.pageList.get(i).setTime(balances[j]);
					}
				} catch (Exception ex) {
				}
			}
		}
	}
}
