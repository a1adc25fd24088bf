/*
 * Runs a networked five-in-a-row game on a 20x20 board of 9-pixel cells, kept as one shared
 * instance. init resets the board and starts a 40-frame countdown. update then grows the board
 * panel in, starts a 20-second turn clock and, when the local player's clock hits zero, sends a
 * random free cell. handleKey drives a state machine for cursor movement, menus, quick chat and
 * text entry, and sends moves and chat through PacketSender. applyMove records each reported stone
 * and passes the turn on, while applyResults marks the winning line, applies scores, rebuilds the
 * player list and reopens the lobby.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CaroBoard
{
	/**
	 * Row-major board with index row * 20 + column. -1 marks an empty cell, 0 a stone of the local
	 * player and 1 an opponent's stone; the stone values also index stoneImages.
	 */
	public byte[] cells;
	/**
	 * Seconds allowed per turn; update subtracts the whole seconds elapsed since turnStartTime to
	 * get secondsLeft.
	 */
	public static long timeLimit;
	/**
	 * Text shown above the board during the countdown; paint parses it with Integer.parseInt, so
	 * it must hold only an integer when set.
	 */
	public static String message = null;
	public static boolean enabled = false;
	/**
	 * Wall-clock milliseconds at which the current turn's clock began; set when the panel finishes
	 * growing and again by applyMove.
	 */
	public static 	long turnStartTime;
	/**
	 * Shared board, created lazily by getInstance and dropped by clearInstance.
	 */
	public static CaroBoard instance;
	// size of the board while it grows in
	private int panelSize;
	
	// Holds 2 images
	private static Image[] stoneImages;
	
	// point indexs
	private int lastMove, 
			cursor, 
			lineStart, 
			lineEnd;
	
	// simple bools
	static boolean moveMade;
	/**
	 * animating is true while the panel grows from 0 to 180 pixels; winnerShown makes paint add
	 * the message points only once after each init.
	 */
	private static boolean animating,
						   winnerShown = false;
	// state
	private byte state;
	
	// time
	private static int secondsLeft;
	
	/**
	 * Frames left before the panel starts growing; update lowers it by one per call, and paint
	 * shows message only while it is above zero.
	 */
	private static int countdown;
	
	/**
	 * The board returned here has no cells until init is called on it.
	 */
	public static CaroBoard getInstance()
	{
		if(instance == null)
		{
			instance = new CaroBoard();
		}
		return instance;
	}
	/**
	 * After this, the next getInstance returns a fresh board that needs init before update or
	 * paint.
	 */
	static void clearInstance()
	{
		if(stoneImages != null)
		{
			stoneImages = null;
		}
		// clear instance
		if(instance != null)
		{
			instance = null;
		}
	}
	
	public final void init()
	{
		// set stuff
		lineEnd   = -1;
		lineStart = -1;
		lastMove  = -1;
		// 200 is row 10, column 0 (200 / 20 and 200 % 20).
		cursor    = 200;
		// set board
		cells = new byte[400];
		for (int i = 0; i < 400; i++)
		{
			cells[i] = -1;
		}
		stoneImages = new Image[2];
		// A failed image load is ignored, leaving that entry null.
		try
		{
			
			stoneImages[0] = Image.createImage("/caro/cr0.png");
			stoneImages[1] = Image.createImage("/caro/cr1.png");
		}
		catch(Exception e)
		{
			
		}
		// finish
		this.state = 9;
		// State 9 blanks the soft keys and is ignored by handleKey, so no input is taken until
		// update finishes the grow-in.
		setSoftKeyLabels();
		// frames before the board animation starts
		countdown   = 40;
		// points not applied yet
		winnerShown = false;
	// no message
		message     = null;
	}

	/**
	 * Per frame, animates the player slots, then runs the countdown, then the grow-in; the turn
	 * clock runs only after both are done.
	 */
	final void update()
	{
		for (int i = 0; i < GameConfig.playerCount; i++)
		{
			PageMenu.pageSlots[i].animate();
		}
		if(countdown > 0)
		{
			countdown--;
			// When the countdown reaches zero the panel starts growing from nothing.
			if(countdown <= 0)
			{
				animating = true;
				this.panelSize = 0;
			}
		}
		if(animating)
		{
			// Grows 10 pixels per frame; the 19th frame pushes it to 190, which is clamped to 180,
			// and then the 20-second clock starts and state 0 lets the board take keys.
			this.panelSize += 10;
			if(this.panelSize > 180)
			{
				this.panelSize = 180;
				animating      = false;
				turnStartTime  = System.currentTimeMillis();
				timeLimit      = 20;
				this.state     = 0;
				this.setSoftKeyLabels();
			}
			// No turn clock runs while the panel grows.
			return;
		}
		
		long nowMs   = System.currentTimeMillis();
		long elapsed = nowMs - turnStartTime;
		// Whole seconds elapsed, e.g. 7400 ms gives 7, so with timeLimit 20 secondsLeft is 13; it
		// goes negative once the limit has passed.
		int elapsedSeconds = (int) (elapsed / 1000);
		secondsLeft = (int)(timeLimit - elapsedSeconds);
		// time is up on our turn: play a random free cell
		if(GameScreen.playerName.equals(CardTable.currentPlayerName))
		{
			// Fires only on a frame where exactly zero seconds remain and no move has been sent
			// yet.
			if(secondsLeft == 0 && !moveMade)
			{
				Random rand = new Random();
				int position = 0;
				// Draws cells until an empty one is found, sends it and clears currentPlayerName
				// so the turn check above fails on later frames; the loop needs at least one empty
				// cell to end.
				do
				{
					position = rand.nextInt(400);
					// check with board
					if(this.cells[position] == -1)
					{
						this.cursor = position;
						CardTable.currentPlayerName = "";
						
						PacketSender.getInstance();
						PacketSender.sendDataRequest(GameConfig.currentRequest, GameConfig.sessionId, cursor);
					}
				} while((this.cells[position] != -1));
			}
		}
	}

	/**
	 * Draws the player slots, then one phase: the countdown message, the growing panel, or the
	 * full board with stones, cursor and the local player's time bar. The countdown and grow-in
	 * phases apply only while a round is running; otherwise the full board is drawn directly.
	 */
	public final void paint(Graphics g)
	{
		for (int i = 0; i < GameConfig.playerCount; i++)
		{
			PageMenu.pageSlots[i].paint(g);
		}
		if(!GameConfig.roundRunning)
		{
			// nop
		}
		else
		{
			// countdonw number
			if(countdown > 0)
			{
				int x = GameData.screenWidth >> 1;
				// The message rises as the countdown falls, moving up one pixel every two frames.
				int y = PageMenu.pageSlots[0].posY - 40 + (countdown / 2);
				g.setColor(0xFFF000);
				if (message != null)
				{
					if (!winnerShown) // Chưa tính điểm
					{
						winnerShown = true; // Đánh dấu là đã tính điểm
						// The same parsed amount is added to every slot's code.
						int pointEarned = Integer.parseInt(message);
						for (int i = 0; i < GameConfig.playerCount; i++)
						{
							long currentPoint = PageMenu.pageSlots[i].getCode();
							PageMenu.pageSlots[i].setCode(currentPoint + pointEarned);
						}
					}
					g.drawString(message, x, y, Graphics.HCENTER | Graphics.BOTTOM);
				}
				return;
			}
			if(animating)
			{
				// Centres the 180-pixel board horizontally and sets it 18 pixels down plus half
				// the spare height, reserving 20 pixels and 32 more on screens at least 320 high;
				// a 240x320 screen gives an offset of (30, 53).
				if (GameData.screenHeight >= 320)
				{
					g.translate((GameData.screenWidth - 180) >> 1, 18 + ((GameData.screenHeight - 18 - 180 - 32 - 20) >> 1));
				}
				else
				{
					g.translate((GameData.screenWidth - 180) >> 1, 18 + ((GameData.screenHeight - 18 - 180 - 20) >> 1));
				}
				g.setColor(0xFFFFFF);
				g.fillRect(-2, -2, this.panelSize + 4, this.panelSize + 4);
				g.setColor(0xBFDAE4);
				g.drawRect(-2, -2, this.panelSize + 4, this.panelSize + 4);
				// Horizontal lines every 3 pixels, every third one darker to mark the 9-pixel
				// cells; panelSize 90 gives 90 / 9 * 3 + 1 = 31 lines.
				for (int y = 0; y < (this.panelSize / 9 * 3 + 1); y++)
				{
					g.setColor(y % 3 == 0 ? 0xA7C7D4 : 0xEEF8FC);
					g.fillRect(0, y * 3, this.panelSize, 1);
				}
				g.setColor(0xA7C7D4);
				for (int x = 0; x < (this.panelSize / 9 + 1); x++)
				{
					g.fillRect(x * 9, 0, 1, this.panelSize);
				}
				// Subtracting the current offset returns the origin to 0, 0.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				return;
			}
		}
		if (GameData.screenHeight >= 320)
		{
			g.translate((GameData.screenWidth - 180) >> 1, 18 + ((GameData.screenHeight - 18 - 180 - 32 - 20) >> 1));
		}
		else
		{
			g.translate((GameData.screenWidth - 180) >> 1, 18 + ((GameData.screenHeight - 18 - 180 - 20) >> 1));
		}
		g.setColor(0xFFFFFF);
		g.fillRect(-2, -2, 184, 184);
		g.setColor(0xBFDAE4);
		g.drawRect(-2, -2, 184, 184);
		// 61 horizontal lines cover 0 to 180 and 21 vertical lines at 9-pixel steps bound the 20
		// columns.
		for (int y = 0; y < 61; y++)
		{
			g.setColor(y % 3 == 0 ? 0xA7C7D4 : 0xEEF8FC);
			g.fillRect(0, y*3, 180, 1);
		}
		g.setColor(0xA7C7D4);
		for (int x = 0; x < 21; x++)
		{
			g.fillRect(x*9, 0, 1, 180);
		}
		if (this.lastMove != -1)
		{
			g.setColor(0xFFD482);
			// Column is index % 20 and row is index / 20, so index 45 is highlighted at pixel (46,
			// 19).
			g.fillRect(1 + (this.lastMove % 20) * 9, 1 + (this.lastMove / 20) * 9, 8, 8);
		}
		if (this.lineStart != -1)
		{
			g.setColor(0xC22622);
			// Joins the centres of the winning line's end cells found by applyResults.
			g.drawLine(5 + (this.lineStart % 20) * 9, 5 + (this.lineStart / 20) * 9, 5 + (this.lineEnd % 20) * 9, 5 + (this.lineEnd / 20) * 9);
		}
		for (int i = 0; i < 400; i++)
		{
			if (cells[i] != -1)
			{
				// Each stone is centred in its cell at 5 + 9 * column and 5 + 9 * row, the cell
				// value choosing the image.
				g.drawImage(stoneImages[cells[i]], 5 + (i % 20) * 9, 5 + (i / 20) * 9, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (CardTable.currentPlayerName != null)
		{
			// The cursor frame is red on the local player's turn and green otherwise, and is not
			// drawn while currentPlayerName is null.
			g.setColor(CardTable.currentPlayerName.equals(GameScreen.playerName) ? 0xFF0000 : 0x00AA00);
			g.drawRect(cursor % 20 * 9, cursor / 20 * 9, 9, 9);
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// NOW PAINT TIME
		if(!GameConfig.roundRunning)
		{
			// nop
		}
		else
		{
			// The time bar appears only on the local player's turn in a running round with
			// secondsLeft not negative.
			if(CardTable.currentPlayerName == null)
			{
				return;
			}
			else
			{
				if(!GameScreen.playerName.equals(CardTable.currentPlayerName))
				{
					return;
				}
			}
			g.setColor(0xFFFFFF);
			int x = 0, y = 0, w = 0, h = 0;
			if(secondsLeft < 0)
			{
				return;
			}
			try
			{
				if (GameData.screenHeight < 320)
				{
					x = PageMenu.pageSlots[0].posX + 3;
				}
				else
				{
					x = PageMenu.pageSlots[0].posX + 32 + 3;
				}
				y = PageMenu.pageSlots[0].posY - 32 - 6;
				w = 42;
				h = 6;
				g.setColor(0x56402A);
				g.fillRect(x, y, 42, 6);
				g.setColor(0x008800);
				x++;
				y++;
				// Two pixels per second, so a full 20-second turn fills 40 pixels inside the
				// 42-pixel frame's one-pixel border.
				w = secondsLeft << 1;
				h = 4;
			}
			catch(Exception ex)
			{
			}
			try
			{
				// Tiles the bar image over w pixels, whole tiles first and then the remainder;
				// anchor 20 is TOP | LEFT. If drawing throws, for example because progressBar is
				// null, a plain rectangle fills the remaining width.
				while(w / GameConfig.progressBar.getWidth() > 0)
				{
					g.drawRegion(GameConfig.progressBar, 0, 0, GameConfig.progressBar.getWidth(), h, 0, x, y, 20);
					w -= GameConfig.progressBar.getWidth();
					x += GameConfig.progressBar.getWidth();
				}
				g.drawRegion(GameConfig.progressBar, 0, 0, w, h, 0, x, y, 20);
			}
			catch (Exception ex)
			{
				g.fillRect(x, y, w, h);
			}
			g.setColor(0xFFFFFF);
		}
	}
	/**
	 * Sets the three soft-key labels for the current state; state 9 blanks all three and any
	 * unlisted state leaves them unchanged.
	 */
	final void setSoftKeyLabels()
	{
		switch (this.state)
		{
			case 0:
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				GameConfig.screen.softKeys[1] = StringTable.getString(183);
				GameConfig.screen.softKeys[2] = StringTable.getString(195);
				return;
			case 1:
			case 4:
			case 6:
			case 7:
			case 8:
				GameConfig.screen.softKeys[0] = StringTable.getString(15);
				GameConfig.screen.softKeys[1] = "";
				GameConfig.screen.softKeys[2] = StringTable.getString(14);
				return;
			case 2:
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				GameConfig.screen.softKeys[1] = StringTable.getString(201);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				return;
			case 3:
				GameConfig.screen.softKeys[0] = StringTable.getString(14);
				GameConfig.screen.softKeys[1] = StringTable.getString(197);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				return;
			case 5:
				GameConfig.screen.softKeys[0] = StringTable.getString(14);
				GameConfig.screen.softKeys[1] = StringTable.getString(2);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				return;
			default:
				if(this.state != 9)
				{
					break;
				}
				GameConfig.screen.softKeys[0] = "";
				GameConfig.screen.softKeys[1] = "";
				GameConfig.screen.softKeys[2] = "";
				break;
		}
	}
	
	/**
	 * Routes a key by state: 0 moves the cursor or acts on the board, 1 and 8 are menus, 6 picks a
	 * player, 7 is quick chat and 2 is text entry. Any other state, including 9, ignores keys, and
	 * each branch sets the next state itself.
	 */
	final void handleKey(int key)
	{
		switch(this.state)
		{
			case 0:
				switch(key)
				{
					// left
					case 14:
						// Left wraps within the row: from column 0 of row r, cursor-- lands on
						// column 19 of row r - 1 and +20 moves it back, e.g. 40 to 39 to 59. Cell
						// 0 needs the separate check because -1 % 20 is -1 in Java.
						this.cursor--;
						
						if (this.cursor < 0)
						{
							this.cursor = 19;
							return;
						}
						if (this.cursor % 20 == 19)
						{
							this.cursor += 20;
							return;
						}
						return;
					// right
					case 15:
						// Right wraps to column 0 of the same row, e.g. 59 to 60 to 40.
						this.cursor++;
						if (this.cursor % 20 == 0)
						{
							this.cursor -= 20;
						}
						return;
					// up
					case 12:
						// Up and down wrap between the top and bottom rows, e.g. 5 to -15 to 385.
						this.cursor -= 20;
						if (this.cursor < 0)
						{
							this.cursor += 400;
							return;
						}
						return;
					// down
					case 13:
						this.cursor += 20;
						if (this.cursor > 399)
						{
							this.cursor -= 400;
							return;
						}
						return;
					// fire: place a stone
					case 18:
						// Acts only on the local player's turn and an empty cell; the cell is
						// filled later by applyMove. Clearing currentPlayerName blocks further
						// moves and the timeout move until applyMove names the next player.
						if(GameScreen.playerName.equals(CardTable.currentPlayerName))
						{
							if(cells[cursor] != -1)
							{
								break;
							}
							moveMade = true;
							CardTable.currentPlayerName = "";
							
							PacketSender.getInstance();
							PacketSender.sendDataRequest(GameConfig.currentRequest, GameConfig.sessionId, cursor);
						}
						break;
					// left soft key: menu
					case 19:
						GameConfig.screen.menu.setItems(new String[] { StringTable.getString(192), StringTable.getString(193) });
						// The third item is offered only when another player is present.
						if (GameConfig.playerCount > 1)
						{
							GameConfig.screen.menu.addItem(StringTable.getString(271));
						}
						GameConfig.screen.menu.setVisible(true);
						this.state = 1;
						return;
					// right soft key
					case 20:
						// Exits to the map when canExit allows it; otherwise sends the player's
						// name and mode to the server.
						GameConfig.screen.showMessage(StringTable.getString(1), true);
						if(GameConfig.canExit)
						{
							GameConfig.screen.backToMap();
						}
						else
						{
							PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
						}
						break;
					default:
						// Any other key opens text entry, reusing an existing text box.
						GameConfig.screen.inputActive = true;
 						KeyMapper.resetKeys();
						if(GameConfig.screen.itemMenu == null)
						{
							GameConfig.screen.itemMenu = new TextBox("", 0, true);
						}
						this.state = 2;
						break;
				}
				return;
			case 1:
				GameConfig.screen.menu.handleKey(key);
				// Confirm (18) or the left soft key (19) closes the menu and acts on the chosen
				// item's text; the right soft key (20) closes it and returns to the board.
				if (key == 19 || key == 18)
				{
					GameConfig.screen.menu.setVisible(false);
					if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(192)))
					{
						GameConfig.screen.quickChat.visible = true;
						state = 7;
					}
					if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(193)))
					{
						GameConfig.screen.inputActive = true;
	 					KeyMapper.resetKeys();
						if(GameConfig.screen.itemMenu == null)
						{
							GameConfig.screen.itemMenu = new TextBox("", 0, true);
						}
						this.state = 2;
					}
					if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(271)))
					{
						int n = 0;
						// Lists every other named player; the array has playerCount - 1 slots,
						// which relies on the local player's name being one of pageNames.
						String[] items = new String[GameConfig.playerCount - 1];
						for (int i = 0; i < GameConfig.playerCount; i++)
						{
							if (PageMenu.pageNames[i] != null)
							{
								if (!PageMenu.pageNames[i].equals(GameScreen.playerName))
								{
									items[n] = PageMenu.pageNames[i];
									n++;
								}
							}
						}
						GameConfig.screen.menu.setItems(items);
						GameConfig.screen.menu.setVisible(true);
						state = 6;
					}
				}
				if (key == 20)
				{
					GameConfig.screen.menu.setVisible(false);
					state = 0;
				}
				return;
			// Confirming copies the chosen phrase into the text box and opens text entry;
			// cancelling returns to text entry if a box exists, else to the board.
			case 7:
				GameConfig.screen.quickChat.handleKey(key);
				if (key == 19 || key == 18)
				{
					GameConfig.screen.quickChat.visible = false;
					GameConfig.screen.inputActive = true;
 					KeyMapper.resetKeys();
					if(GameConfig.screen.itemMenu == null)
					{
						GameConfig.screen.itemMenu = new TextBox(GameConfig.screen.quickChat.getSelectedItem(), 0, true);
					}
					else
					{
						GameConfig.screen.itemMenu.setText(GameConfig.screen.quickChat.getSelectedItem());
					}
					this.state = 2;
				}
				if (key == 20)
				{
					GameConfig.screen.quickChat.visible = false;
					if(GameConfig.screen.itemMenu == null)
					{
						this.state = 0;
						return;
					}
					this.state = 2;
				}
				return;
			case 6:
				GameConfig.screen.menu.handleKey(key);
				if (key == 19 || key == 18)
				{
					GameConfig.screen.menu.setVisible(false);
					
					PacketSender.getInstance();
					// Sends the chosen player's name and returns to the board.
					PacketSender.sendSearch(GameConfig.screen.menu.getSelectedText());
					this.state = 0;
				}
				if (key == 20)
				{
					GameConfig.screen.menu.setVisible(false);
					this.state = 0;
				}
				return;
			// Confirm sends non-empty text and discards the box; the left soft key opens a menu to
			// choose quick chat or discard.
			case 2:
				GameConfig.screen.itemMenu.handleKey(key,KeyMapper.lastChar);
				if (key == 18)
				{
					// send message
					String str = GameConfig.screen.itemMenu.getText();
					if(str.length() > 0)
					{
						PacketSender.getInstance();
						PacketSender.sendTripleText(GameConfig.currentRequest, GameScreen.playerName, str, GameConfig.mode);
					}
					GameConfig.screen.inputActive = false;
					this.state = 0;
					GameConfig.screen.itemMenu = null;
				}
				if (key == 19)
				{
					GameConfig.screen.menu.setItems(new String[] { StringTable.getString(192), StringTable.getString(224) });
					GameConfig.screen.menu.setVisible(true);
					this.state = 8;
				}
				return;
			case 8:
				GameConfig.screen.menu.handleKey(key);
				if (key == 19 || key == 18)
				{
					GameConfig.screen.menu.setVisible(false);
					// Item 0 opens quick chat, item 1 discards the typed text, and cancel returns
					// to editing.
					if (GameConfig.screen.menu.getSelectedIndex() == 0)
					{
						GameConfig.screen.quickChat.visible = true;
						this.state = 7;
					}
					if (GameConfig.screen.menu.getSelectedIndex() == 1)
					{
						GameConfig.screen.inputActive = false;
						this.state = 0;
						GameConfig.screen.itemMenu = null;
					}
				}
				if (key == 20)
				{
					GameConfig.screen.menu.setVisible(false);
					this.state = 2;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Ignores indices outside 0..399, restarts the 20-second clock for nextTurn, and stores 0 for
	 * the local player's stone or 1 for anyone else's.
	 */
	public final void applyMove(String playerName, int moveIndex, String nextTurn)
	{
		if (moveIndex < 0 || moveIndex >= this.cells.length)
		{
			return;
		}
		// Clearing moveMade lets the next turn's timeout move fire.
		moveMade               = false;
		CardTable.currentPlayerName = nextTurn;
		timeLimit              = 20;
		turnStartTime          = System.currentTimeMillis();
		this.lastMove          = moveIndex;
		if (GameScreen.playerName.equals(playerName))
		{
			this.cells[moveIndex] = 0;
			return;
		}
		this.cells[moveIndex] = 1;
	}

	private static void sendMessage(String key, String value)
	{
		// Joins key and value with '|' and passes the result to showMessage with false.
		String packedMessage = new StringBuffer().append(key).append("|").append(value).toString();
		GameConfig.screen.showMessage(packedMessage, false);
	}
	
	/**
	 * Blocks input with state 9, marks the winning line through lastMove and applies final scores.
	 * It shows the local result after about three seconds, rebuilds the player arrays from
	 * newNames after about five more, and opens the lobby. Both waits spin on the calling thread.
	 */
	public final void applyResults(int length, String[] names, long[] scoreChanges, long[] scores, int numPlayers, String[] newNames)
	{
		int i;
		this.state = 9;
		setSoftKeyLabels();
		// find the winning line through the last move
		if (this.lastMove >= 0)
		{
			int index    = this.lastMove;
			byte type    = this.cells[index];
			int column   = index % 20;
			int row      = index / 20;
			int left     = column;
			int right    = column;
			while (left >= 0 && this.cells[left + (row * 20)] == type)
			{
				left--;
			}
			while (right <= 19 && this.cells[right + (row * 20)] == type)
			{
				right++;
			}
			if (right - left >= 6)
			{
				this.lineStart = (left + 1) + (row * 20);
				this.lineEnd   = (right - 1) + (row * 20);
			}
			else
			{
				int top = row;
				int bottom = row;
				while (top >= 0 && this.cells[column + (top * 20)] == type)
				{
					top--;
				}
				while (bottom <= 19 && this.cells[column + (bottom * 20)] == type)
				{
					bottom++;
				}
				if (bottom - top >= 6)
				{
					this.lineStart = column + ((top + 1) * 20);
					this.lineEnd = column + ((bottom - 1) * 20);
				}
				else
				{
					int diagLeft = column;
					int diagRight = column;
					int upSteps = 0;
					int downSteps = 0;
					// Walks up-left and down-right; both loops visit lastMove itself, so five in a
					// row through its middle gives 3 steps each way and a difference of 6.
					while (diagLeft >= 0 && row - upSteps >= 0 && this.cells[diagLeft + ((row - upSteps) * 20)] == type)
					{
						diagLeft--;
						upSteps++;
					}
					while (diagRight <= 19 && row + downSteps <= 19 && this.cells[diagRight + ((row + downSteps) * 20)] == type)
					{
						downSteps++;
						diagRight++;
					}
					if (diagRight - diagLeft >= 6)
					{
						this.lineStart = (diagLeft + 1) + ((row - (upSteps - 1)) * 20);
						this.lineEnd = (diagRight - 1) + ((row + (downSteps - 1)) * 20);
					}
					else
					{
						// Walks down-left and up-right, counted the same way.
						int antiLeft = column;
						int antiRight = column;
						int antiDownSteps = 0;
						int antiUpSteps = 0;
						while (antiLeft >= 0 && row + antiDownSteps <= 19 && this.cells[antiLeft + ((row + antiDownSteps) * 20)] == type)
						{
							antiLeft--;
							antiDownSteps++;
						}
						while (antiRight <= 19 && row - antiUpSteps >= 0 && this.cells[antiRight + ((row - antiUpSteps) * 20)] == type)
						{
							antiUpSteps++;
							antiRight++;
						}
						if (antiRight - antiLeft >= 6)
						{
							this.lineStart = (antiLeft + 1) + ((row + (antiDownSteps - 1)) * 20);
							this.lineEnd = (antiRight - 1) + ((row - (antiUpSteps - 1)) * 20);
						}
					}
				}
			}
		}
		// Copies each reported score to the slot and the pageSizes entry with the same name, and
		// unselects matching slots.
		for (i = 0; i < GameConfig.playerCount; i++)
		{
			for (int j = 0; j < length; j++)
			{
				if (PageMenu.pageSlots[i] != null && PageMenu.pageSlots[i].label.equals(names[j]))
				{
					PageMenu.pageSlots[i].setCode(scores[j]);
					PageMenu.pageSlots[i].setSelected(false);
				}
				if (PageMenu.pageNames[i] != null && PageMenu.pageNames[i].equals(names[j]))
				{
					PageMenu.pageSizes[i] = scores[j];
				}
			}
		}
		int index = -1;
		for (i = 0; i < length; i++)
		{
			if (GameScreen.playerName.equals(names[i]))
			{
				index = i;
				break;
			}
		}
		// String 209 when the local change is zero or more or the player is absent, 210 when it is
		// negative.
		String text = (index == -1 || scoreChanges[index] >= 0 ? StringTable.getString(209) : StringTable.getString(210));
		long startTime = System.currentTimeMillis();
		long currentTime;
		int duration;
		boolean tellUserPoint = index != -1;
		// Spins until more than two whole seconds pass, then shows string 243 for position 0 in
		// names or 244 for any other; nothing is shown if the local player is not in names.
		while (tellUserPoint)
		{
			currentTime = System.currentTimeMillis();
			duration    = (int) (currentTime - startTime) / 1000;
			if (duration > 2)
			{
				switch(index)
				{
				case 0:
					CaroBoard.getInstance();
					sendMessage(new StringBuffer().append(names[index]).append(" ").append(StringTable.getString(243)).toString(), new StringBuffer().append(text).append(scoreChanges[index]).toString());
					tellUserPoint = false;
					break;
				default:
					CaroBoard.getInstance();
					sendMessage(new StringBuffer().append(names[index]).append(" ").append(StringTable.getString(244)).toString(), new StringBuffer().append(text).append(scoreChanges[index]).toString());
					tellUserPoint = false;
					break;
				}
			}
		}
		// New arrays follow the order of newNames and copy each entry from the old slot with the
		// same name; names not found keep 0 and false.
		long[] sizes    = new long[numPlayers];
		int[] types     = new int[numPlayers];
		int[] flags     = new int[numPlayers];
		int[] levels    = new int[numPlayers];
		boolean[] iKeys = new boolean[numPlayers];
		
		// Old players missing from newNames stay marked and are removed afterwards, walking from
		// the last index down.
		boolean[] isOld = new boolean[GameConfig.playerCount];
		GridSize.fill(isOld, true);
		for (i = 0; i < numPlayers; i++)
		{
			for (int j = 0; j < GameConfig.playerCount; j++)
			{
				if (PageMenu.pageNames[j].equals(newNames[i]))
				{
					isOld[j] = false;
					sizes[i] = PageMenu.pageSizes[j];
					types[i] = PageMenu.pageTypes[j];
					flags[i] = PageMenu.pageFlags[j];
					levels[i] = PageMenu.pageStates[j];
					iKeys[i] = PageMenu.pageLocked[j];
					break;
				}
			}
		}
		for (i = GameConfig.playerCount - 1; i >= 0; i--)
		{
			if (isOld[i])
			{
				PageMenu.removePage(PageMenu.pageNames[i]);
			}
		}
		startTime     = System.currentTimeMillis();
		boolean sleep = true;
		// Spins until more than four whole seconds have passed before switching to the new player
		// list.
		while (sleep)
		{
			currentTime = System.currentTimeMillis();
			duration    = (int) (currentTime - startTime) / 1000;
			if (duration > 4)
			{
				sleep = false;
			}
		}
		// Replaces the shared count and all player arrays together so they stay the same length.
		GameConfig.playerCount = numPlayers;
		PageMenu.pageNames     = newNames;
		PageMenu.pageSizes     = sizes;
		PageMenu.pageTypes     = types;
		PageMenu.pageFlags     = flags;
		PageMenu.pageStates    = levels;
		PageMenu.pageLocked    = iKeys;
		NameTag.hased      = false;
		GameConfig.screen.openLobby();
		this.state = 0;
	}
}
