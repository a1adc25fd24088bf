/*
 * Shows a timed rounded speech bubble with a tail above a point. The bubble is sized from
 * '|'-separated lines and filled with '#'-separated parts, which are either text or, when icons
 * are enabled, 18-pixel icons cut from GameData.backgroundImage. setText measures and splits the
 * text, and setVisible shows the bubble and records the time. update hides it after timeoutMs, and
 * paint draws it at the given point.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble
{
	private Image iconSheet;
	private Vector parts;
	private String text;
	/**
	 * segStart and segEnd are scratch bounds for setText's parsing and are reset to 0 afterwards.
	 * A timeoutMs of -1 means update never hides the bubble.
	 */
	private int bubbleX, bubbleY, bubbleH, segStart, segEnd, textX; private short timeoutMs;
	private boolean visible;
	private long shownAt;
	public int bubbleW;
	private boolean useIcons = false;

	public SpeechBubble()
	{
		this.segStart = 0;
		this.segEnd = 0;
		this.textX = 0;
		this.timeoutMs = 2000;
		try {
			this.iconSheet = GameData.backgroundImage;
		} catch (Exception e) {
			Debug.log(e.toString());
		}
		this.text = "";
		this.bubbleH = 0;
		this.bubbleW = 0;
		this.bubbleY = 0;
		this.bubbleX = 0;
	}

	public SpeechBubble(boolean useIcons)
	{
		this.segStart = 0;
		this.segEnd = 0;
		this.textX = 0;
		this.timeoutMs = 2000;
		this.useIcons = useIcons;
		try {
			this.iconSheet = GameData.backgroundImage;
		} catch (Exception e) {
			Debug.log(e.toString());
		}
		this.text = "";
		this.bubbleH = 0;
		this.bubbleW = 0;
		this.bubbleY = 0;
		this.bubbleX = 0;
	}

	public final void update()
	{
		// Hides the bubble once more than timeoutMs (2000 by default) has passed since the last
		// setVisible call.
		if (this.timeoutMs != -1 && this.visible && System.currentTimeMillis() - this.shownAt > this.timeoutMs) {
			this.visible = false;
		}
	}

	public final void disableTimeout(short timeout)
	{
		// Stores -1, so update stops hiding the bubble, and only setVisible(false) hides it from
		// then on.
		this.timeoutMs = -1;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
		this.shownAt = System.currentTimeMillis();
	}

	public final void setText(String text)
	{
		byte lineCount = 1;
		int maxLineWidth = 0;
		int lastSplitPos = 0;

		int splitPos;
		// Each '|' starts a new line, and the measured piece runs up to and including that '|'. A
		// '|' as the last character adds no line; for example, "ab|cd" measures "ab|" and "cd" and
		// counts 2 lines.
		while ((splitPos = text.indexOf('|', lastSplitPos)) != -1) {
			splitPos++;
			if (splitPos >= text.length()) {
				break;
			}
			int lineWidth = Farm.fontD.stringWidth(text.substring(lastSplitPos, splitPos));
			if (maxLineWidth < lineWidth) {
				maxLineWidth = lineWidth;
			}
			lastSplitPos = splitPos;
			lineCount++;
		}

		short lineWidth = (short) Farm.fontD.stringWidth(text.substring(lastSplitPos, text.length()));
		if (maxLineWidth < lineWidth) {
			maxLineWidth = lineWidth;
		}

		this.text = text;
		// The size adds 10 pixels of padding, 5 on each side, matching the 5-pixel text inset in
		// paint.
		this.bubbleH = Farm.fontD.getHeight() * lineCount + 10;
		this.bubbleW = maxLineWidth + 10;
		String textToParse = this.text;
		SpeechBubble bubble = this;
		// Split the text into '#'-delimited parts (icon tags or plain text)
		bubble.parts = new Vector();
		for (int charIndex = 0; charIndex < textToParse.length(); charIndex++) {
			// Each '#' after index 0 closes the part that began at the previous boundary, and a
			// part starting with '#' loses that character. For example, "hi #x# yo" yields "hi ",
			// "x" and " yo".
			if (textToParse.charAt(charIndex) == '#' && charIndex != 0) {
				bubble.segStart = bubble.segEnd;
				bubble.segEnd = charIndex;
				if (bubble.segEnd - bubble.segStart > 0) {
					String segment;
					if ((segment = textToParse.substring(bubble.segStart, bubble.segEnd)).charAt(0) == '#') {
						String stripped;
						if ((stripped = segment.substring(1)).length() > 0) {
							bubble.parts.addElement(stripped);
						}
					}
					else if (segment.length() > 0) {
						bubble.parts.addElement(segment);
					}
				}
			}
			else if (charIndex == textToParse.length() - 1) {
				String segment;
				if ((segment = textToParse.substring(bubble.segEnd)).charAt(0) == '#') {
					String stripped;
					if ((stripped = segment.substring(1)).length() > 0) {
						bubble.parts.addElement(stripped);
					}
				}
				else if (segment.length() > 0) {
					bubble.parts.addElement(segment);
				}
			}
		}

		bubble.segStart = 0;
		bubble.segEnd = 0;
	}

	private static int findIconIndex(String tag)
	{
		int index = GameData.codeTags.length;
		for (int i = 0; i < GameData.codeTags.length; i++) {
			// Each tag is compared without its first and last characters, ignoring case. The last
			// match wins, and a result of codeTags.length means nothing matched.
			if (tag.equalsIgnoreCase(GameData.codeTags[i].substring(1, GameData.codeTags[i].length() - 1))) {
				index = i;
			}
		}
		return index;
	}

	public final void paint(Graphics g, int x, int y)
	{
		if (!this.visible) {
			return;
		}
		// The bubble is centred on x+10 with its bottom 10 pixels above y, and the tail points
		// down to (x+10, y-5).
		this.bubbleX = x + 10 - (this.bubbleW >> 1);
		this.bubbleY = y - this.bubbleH - 10;
		g.setColor(16777215);
		g.fillRoundRect(this.bubbleX, this.bubbleY, this.bubbleW, this.bubbleH, 10, 10);
		g.setColor(0);
		g.drawRoundRect(this.bubbleX, this.bubbleY, this.bubbleW, this.bubbleH, 10, 10);
		g.setColor(16777215);
		g.fillTriangle(x + 5, y - 11, x + 15, y - 11, x + 10, y - 5);
		g.setColor(0);
		g.drawLine(x + 5, y - 10, x + 10, y - 5);
		g.drawLine(x + 15, y - 10, x + 10, y - 5);
		g.setColor(0);
		this.textX = this.bubbleX + 5;
		int i;
		if (this.useIcons) {
			for (i = 0; i < this.parts.size(); i++) {
				// A part that names a known tag draws that tag's 18 by 18 cell, taken at column
				// index times 18 from iconSheet, and any other part is drawn as text. All parts
				// are drawn on a single row.
				if (findIconIndex((String) this.parts.elementAt(i)) >= GameData.codeTags.length) {
					Farm.fontD.drawString(g, (String) this.parts.elementAt(i), this.textX, this.bubbleY + 5, 0);
					this.textX += Farm.fontD.stringWidth((String) this.parts.elementAt(i));
				}
				else {
					g.drawRegion(this.iconSheet, 18 * findIconIndex((String) this.parts.elementAt(i)), 0, 18, 18, 0, this.textX, this.bubbleY + 5, 0);
					this.textX += 18;
				}
			}
			return;
		}
		for (i = 0; i < this.parts.size(); i++) {
			Farm.fontD.drawString(g, (String) this.parts.elementAt(i), this.textX, this.bubbleY + 5, 0);
			this.textX += Farm.fontD.stringWidth((String) this.parts.elementAt(i));
		}
	}
}
