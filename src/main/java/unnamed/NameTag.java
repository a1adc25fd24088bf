/*
 * Shows one seated player at a screen corner: a Pet2 avatar, the player's name, a formatted
 * number, a countdown bar during the local player's turn, and status icons. configure stores the
 * data, builds the pet and places everything through setSide. paint then draws the parts in a
 * fixed order, and animate advances the pet. The side value 0 to 3 selects the corner and, through
 * size, the anchor used for most images and text. Shared lists and images in GameConfig and
 * PageMenu decide which icons appear.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NameTag
{
	public String label;
	/**
	 * Every place that changes code (the constructor, configure and setCode) also rebuilds text
	 * through ShopItem.formatNumber.
	 */
	private long code;
	private String text, drawnLabel;
	int posX, posY;
	/**
	 * size is passed as the anchor to drawImage and drawString: 36 for bottom-left, 40 for
	 * bottom-right, 24 for top-right and 20 for top-left, matching the corner chosen in setSide.
	 * configure sets bottomY only in modes 33, 39 and 37 on screens wider than 230 pixels;
	 * otherwise the field keeps its previous value.
	 */
	private int size, bottomY, color;
	private boolean selected;
	/**
	 * Only activate sets these two fields.
	 */
	public static boolean hased;
	public static int hascode;
	public Pet2 pet;
	private int side;

	static
	{
		new NameTag();
		hased = false;
		hascode = 0;
	}

	public NameTag()
	{
		this.selected = false;
		// The three masks OR together to 16777215, the same colour value paint resets to.
		this.color = 255 | 16711680 | 65280;
		this.text = ShopItem.formatNumber(this.code);
	}

	/**
	 * The parameters named unused and unused2 are never read. The slot values reach Pet2 in a
	 * different order than they arrive here.
	 */
	public final void configure(String player, long code, int unused, int color, boolean unused2, int side, int level, int slot5, int slot2, int slot0, int slot1, int slot3, int slot7, int slot8, int slot6, byte kind, byte emote)
	{
		if (player == null) {
			this.label = "";
		}
		else {
			this.label = player;
		}

		this.code = code;
		this.text = ShopItem.formatNumber(this.code);
		this.color = color;
		this.side = side;
		// In these layouts the bottom corners sit 20 pixels above the screen bottom, and in modes
		// 33 and 39 they also sit above the high-res panel image.
		if ((GameConfig.mode == 33 || GameConfig.mode == 39) && GameData.screenWidth > 230) {
			this.bottomY = GameData.screenHeight - 20 - GameConfig.panelImageHigh.getHeight();
		}

		if (GameConfig.mode == 37 && GameData.screenWidth > 230) {
			this.bottomY = GameData.screenHeight - 20;
		}

		this.pet = new Pet2(player, level, kind, slot0, slot1, slot2, slot5, slot3, emote, slot7, slot8, slot6);
		int[] slots;
		// When ImageCache returns a non-null array for the pet's slot items, that array is sent
		// through PacketSender together with the pet level.
		if ((slots = ImageCache.getInstance("Item").filterMissing(this.pet.getSlotItems())) != null) {
			PacketSender.getInstance();
			PacketSender.sendListPayload(this.pet.level, slots);
		}

		if (this.pet != null) {
			// The pet's own name and bar are switched off; this tag draws the name itself.
			this.pet.nameVisible = 0;
			this.pet.barVisible = 0;
		}

		// This call must come last because setSide moves the pet and reads bottomY, and both are
		// set above.
		setSide(side);
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public final void paint(Graphics g)
	{
		if (this.label != null) {
			g.setColor(16777215);
			g.setFont(Font.getFont(0, 0, 8));
			// The countdown appears only on the local player's own tag, only while a round is
			// running, and only when the tag is not selected.
			if (!this.selected && this.label.equals(GameScreen.playerName) && GameConfig.roundRunning) {
				long now = System.currentTimeMillis();
				int timerLimit = 0;
				if (GameConfig.mode == 33 || GameConfig.mode == 39) {
					// Remaining seconds are the limit minus the whole seconds since the turn
					// started. In modes other than 33, 39 and 37 the value stays 0, so only the
					// empty box is drawn.
					int elapsed = (int) ((now - CardTable.turnStart) / 1000L);
					timerLimit = (int) (CardTable.turnLimit - elapsed);
				}

				int barY;
				int barWidth;
				int barX;
				if (GameConfig.mode == 37) {
					int elapsed = (int) ((now - CaroBoard.turnStartTime) / 1000L);
					timerLimit = (int) (CaroBoard.timeLimit - elapsed);
				}

				// A negative value draws nothing, and side 0 never draws a bar.
				if (timerLimit >= 0) {
					switch (this.side) {
						case 0:
							break;
						case 1:
							g.setColor(5652522);
							int screenHeight = GameData.screenHeight;
							barX = this.posX - 32 - 40 - 6;
							barY = this.posY - 32 - 6;
							// The background box is 42 by 6 pixels and the fill starts one pixel
							// inside it. The fill width is two pixels per second, so 15 seconds
							// left gives 30 pixels.
							g.fillRect(barX, barY, 42, 6);
							g.setColor(65535);
							barX++;
							barY++;
							barWidth = timerLimit << 1;

							try {
								// The loop tiles whole copies of progressBar, then draws a partial
								// copy for the remainder. If drawing throws, a plain rectangle in
								// this side's colour covers the remaining width instead.
								while (barWidth / GameConfig.progressBar.getWidth() > 0) {
									g.drawRegion(GameConfig.progressBar, 0, 0, GameConfig.progressBar.getWidth(), 4, 0, barX, barY, 20);
									barWidth -= GameConfig.progressBar.getWidth();
									barX += GameConfig.progressBar.getWidth();
								}

								g.drawRegion(GameConfig.progressBar, 0, 0, barWidth, 4, 0, barX, barY, 20);
							} catch (Exception e) {
								g.fillRect(barX, barY, barWidth, 4);
							}

							g.setColor(16777215);
							break;
						case 2:
							g.setColor(5652522);
							barX = this.posX - 32 - 40 - 6;
							barY = this.posY + 32 + 3;
							g.fillRect(barX, barY, 42, 6);
							g.setColor(16711680);
							barX++;
							barY++;
							barWidth = timerLimit << 1;

							try {
								while (barWidth / GameConfig.progressBar.getWidth() > 0) {
									g.drawRegion(GameConfig.progressBar, 0, 0, GameConfig.progressBar.getWidth(), 4, 0, barX, barY, 20);
									barWidth -= GameConfig.progressBar.getWidth();
									barX += GameConfig.progressBar.getWidth();
								}

								g.drawRegion(GameConfig.progressBar, 0, 0, barWidth, 4, 0, barX, barY, 20);
							} catch (Exception e) {
								g.fillRect(barX, barY, barWidth, 4);
							}

							g.setColor(16777215);
							break;
						case 3:
							g.setColor(5652522);
							barX = this.posX + 32 + 3;
							barY = this.posY + 32 + 3;
							g.fillRect(barX, barY, 42, 6);
							g.setColor(255);
							barX++;
							barY++;
							barWidth = timerLimit << 1;

							try {
								while (barWidth / GameConfig.progressBar.getWidth() > 0) {
									g.drawRegion(GameConfig.progressBar, 0, 0, GameConfig.progressBar.getWidth(), 4, 0, barX, barY, 20);
									barWidth -= GameConfig.progressBar.getWidth();
									barX += GameConfig.progressBar.getWidth();
								}

								g.drawRegion(GameConfig.progressBar, 0, 0, barWidth, 4, 0, barX, barY, 20);
							} catch (Exception e) {
								g.fillRect(barX, barY, barWidth, 4);
							}

							g.setColor(16777215);
					}
				}
			}

			// The selection marker appears only on other players' tags that are not in
			// pendingNames. Screens 120 pixels wide or narrower skip it, and below 200 pixels the
			// markers for sides 0 and 1 sit at the edge instead of 32 pixels in.
			if (this.selected && GameConfig.pendingNames != null && !GameConfig.pendingNames.contains(this.label) && !this.label.equals(GameScreen.playerName)) {
				switch (this.side) {
					case 0:
						if (GameData.screenWidth > 120) {
							g.drawImage(GameConfig.selectionMarker, this.posX + (GameData.screenWidth < 200 ? 0 : 32) + 3, this.posY - 32, this.size);
						}
						break;
					case 1:
						if (GameData.screenWidth > 120) {
							g.drawImage(GameConfig.selectionMarker, this.posX - (GameData.screenWidth < 200 ? 0 : 32) - 3, this.posY - 32, this.size);
						}
						break;
					case 2:
						if (GameData.screenWidth > 120) {
							g.drawImage(GameConfig.selectionMarker, this.posX - 32 - 3, this.posY + 32, this.size);
						}
						break;
					case 3:
						if (GameData.screenWidth > 120) {
							g.drawImage(GameConfig.selectionMarker, this.posX + 32 + 3, this.posY + 32, this.size);
						}
				}
			}

			byte markerIdx;
			// Position in waitingList picks the image: the first entry gets markerImageA and later
			// entries get markerImageB. A missing name gives -1 and fails the test, and the tag
			// named in pageNames[0] shows the marker only when showOwnMarker is set.
			if ((markerIdx = (byte) GameConfig.waitingList.indexOf(this.label)) >= 0 && (GameConfig.showOwnMarker || !this.label.equals(PageMenu.pageNames[0]))) {
				switch (this.side) {
					case 0:
						g.drawImage(markerIdx == 0 ? GameConfig.markerImageA : GameConfig.markerImageB, this.posX + 32 + 3, this.posY - 32, this.size);
						break;
					case 1:
						g.drawImage(markerIdx == 0 ? GameConfig.markerImageA : GameConfig.markerImageB, this.posX - 32 - 3, this.posY - 32, this.size);
						break;
					case 2:
						g.drawImage(markerIdx == 0 ? GameConfig.markerImageA : GameConfig.markerImageB, this.posX - 32 - 3, this.posY + 32, this.size);
						break;
					case 3:
						g.drawImage(markerIdx == 0 ? GameConfig.markerImageA : GameConfig.markerImageB, this.posX + 32 + 3, this.posY + 32, this.size);
				}
			}

			// Names in pendingNames get friendIcon at the same spot as the waiting marker.
			if (GameConfig.pendingNames != null && GameConfig.pendingNames.contains(this.label)) {
				switch (this.side) {
					case 0:
						g.drawImage(GameConfig.friendIcon, this.posX + 32 + 3, this.posY - 32, this.size);
						break;
					case 1:
						g.drawImage(GameConfig.friendIcon, this.posX - 32 - 3, this.posY - 32, this.size);
						break;
					case 2:
						g.drawImage(GameConfig.friendIcon, this.posX - 32 - 3, this.posY + 32, this.size);
						break;
					case 3:
						g.drawImage(GameConfig.friendIcon, this.posX + 32 + 3, this.posY + 32, this.size);
				}
			}

			// The pet is drawn first, so the name and number paint over it where they overlap.
			this.pet.paint(g, 0, 0);
			this.drawnLabel = this.label;
			g.setColor(this.color);
			switch (this.side) {
				case 0:
					// In mode 37 on compact screens under 320 pixels high, the text for sides 0
					// and 1 moves higher up and closer to the screen edge.
					if (GameConfig.mode == 37 && GameData.screenHeight < 320 && GameConfig.isCompactLayout()) {
						g.setFont(Font.getFont(64, 1, 8));
						g.drawString(this.drawnLabel, this.posX + 3, this.posY - 48, this.size);
						Farm.fontB.drawString(g, this.text, this.posX + 3, this.posY - 6 * Farm.fontB.getHeight(), 0);
					}
					else {
						g.setFont(Font.getFont(64, 1, 8));
						g.drawString(this.drawnLabel, this.posX + 32 + 3, this.posY - 16, this.size);
						Farm.fontB.drawString(g, this.text, this.posX + 32 + 3, this.posY - 2 * Farm.fontB.getHeight(), 0);
					}
					break;
				case 1:
					if (GameConfig.mode == 37 && GameData.screenHeight < 320 && GameConfig.isCompactLayout()) {
						g.setFont(Font.getFont(64, 1, 8));
						g.drawString(this.drawnLabel, this.posX - 3, this.posY - 48, this.size);
						Farm.fontB.drawString(g, this.text, this.posX - 3, this.posY - 6 * Farm.fontB.getHeight(), 2);
					}
					else {
						g.setFont(Font.getFont(64, 1, 8));
						g.drawString(this.drawnLabel, this.posX - 32 - 3, this.posY - 16, this.size);
						Farm.fontB.drawString(g, this.text, this.posX - 32 - 3, this.posY - 2 * Farm.fontB.getHeight(), 2);
					}
					break;
				case 2:
					g.setFont(Font.getFont(64, 1, 8));
					g.drawString(this.drawnLabel, this.posX - 32 - 3, this.posY, this.size);
					Farm.fontB.drawString(g, this.text, this.posX - 32 - 3, this.posY + 16, 2);
					break;
				case 3:
					g.setFont(Font.getFont(64, 1, 8));
					g.drawString(this.drawnLabel, this.posX + 32 + 3, this.posY, this.size);
					Farm.fontB.drawString(g, this.text, this.posX + 32 + 3, this.posY + 16, 0);
			}

			g.setColor(16777215);
			// The room-member and owner icons are drawn only between rounds.
			if (GameConfig.roundRunning) {
				return;
			}

			if (GameConfig.roomMembers != null && GameConfig.roomMembers.contains(this.label)) {
				switch (this.side) {
					case 0:
						// The status icon sits one owner-icon width beyond the owner icon, so the
						// two fit side by side. Below 200 pixels of width it moves 9 pixels down
						// on sides 0 and 1, and 6 pixels up on sides 2 and 3.
						g.drawImage(GameConfig.statusIcon, this.posX + 32 + 6 + GameConfig.ownerIcon.getWidth(), this.posY - 32 + (GameData.screenWidth < 200 ? 9 : 0), this.size);
						break;
					case 1:
						g.drawImage(GameConfig.statusIcon, this.posX - 32 - 6 - GameConfig.ownerIcon.getWidth(), this.posY - 32 + (GameData.screenWidth < 200 ? 9 : 0), this.size);
						break;
					case 2:
						g.drawImage(GameConfig.statusIcon, this.posX - 32 - 6 - GameConfig.ownerIcon.getWidth(), this.posY + 32 + (GameData.screenWidth < 200 ? -6 : 0), this.size);
						break;
					case 3:
						g.drawImage(GameConfig.statusIcon, this.posX + 32 + 6 + GameConfig.ownerIcon.getWidth(), this.posY + 32 + (GameData.screenWidth < 200 ? -6 : 0), this.size);
				}
			}

			if (this.label.equals(PageMenu.pageNames[0])) {
				switch (this.side) {
					case 0:
						g.drawImage(GameConfig.ownerIcon, this.posX + 32 + 3, this.posY - 32, this.size);
						return;
					case 1:
						g.drawImage(GameConfig.ownerIcon, this.posX - 32 - 3, this.posY - 32, this.size);
						return;
					case 2:
						g.drawImage(GameConfig.ownerIcon, this.posX - 32 - 3, this.posY + 32, this.size);
						return;
					case 3:
						g.drawImage(GameConfig.ownerIcon, this.posX + 32 + 3, this.posY + 32, this.size);
				}
			}
		}
	}

	public static void activate(int mode)
	{
		hased = true;
		hascode = mode;
	}

	public final void animate()
	{
		if (this.pet != null) {
			this.pet.update();
		}
	}

	public final void setSide(int side)
	{
		// Sides 0 and 1 use bottomY and raise the pet 35 pixels, while sides 2 and 3 use y 39.
		// Sides 1 and 2 anchor at the screen width with the pet 32 pixels in, facing 2; sides 0
		// and 3 start at x 0 with the pet facing 0.
		this.side = side;
		switch (this.side) {
			case 0:
				this.posX = 0;
				this.posY = this.bottomY;
				this.size = 36;
				this.pet.setPosition(this.posX, this.posY - 35);
				this.pet.setFacing(0);
				return;
			case 1:
				this.posX = GameData.screenWidth;
				this.posY = this.bottomY;
				this.size = 40;
				this.pet.setPosition(this.posX - 32, this.posY - 35);
				this.pet.setFacing(2);
				return;
			case 2:
				this.posX = GameData.screenWidth;
				this.posY = 39;
				this.size = 24;
				this.pet.setPosition(this.posX - 32, this.posY);
				this.pet.setFacing(2);
				return;
			case 3:
				this.posX = 0;
				this.posY = 39;
				this.size = 20;
				this.pet.setPosition(this.posX, this.posY);
				this.pet.setFacing(0);
		}
	}

	public final void setCode(long code)
	{
		this.code = code;
		this.text = ShopItem.formatNumber(code);
	}

	public final long getCode()
	{
		return this.code;
	}
}
