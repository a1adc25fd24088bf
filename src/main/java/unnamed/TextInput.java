/*
 * A single-line text field for keypad phones that combines multi-tap letter entry on keys 0–9,
 * direct character entry from full keyboards, cursor movement, deletion and optional password
 * masking. handleKey changes text and cursor, then updateMasked and updateScroll recompute the
 * starred copy and the horizontal scroll, so that paint can draw the visible slice with a cursor
 * underline. The owner must call tick once per frame. tick counts down keyTimer, which closes a
 * multi-tap sequence and re-hides the last typed password character, and idleTimer, which keeps
 * the cursor steady after a move. Mode key 10 cycles lowercase, uppercase and digits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;


public final class TextInput
{
    /**
     * Multi-tap table indexed by digit key; each string lists the characters that repeated presses
     * cycle through and ends with the digit itself. It stays null for numeric fields until the
     * mode key selects a letter mode.
     */
    private String[] keyTable = null;
    private String[] lowerKeys = {" 0", ".,?!\"1-()@/:*+<=>;_$%&", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private String[] upperKeys = {" 0", ".,?!\"1-()@/:*+<=>;_$%&", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    /**
     * Labels drawn at the right edge while focused. modeIndex points into this array and also
     * selects lowercase (0), uppercase (1) or digits (2).
     */
    private String[] modeNames = {"abc", "ABC", "123"};
    private int modeIndex = 0;
    
    private String text = "";
    private boolean masked = false;
    private String maskedText = "";
    private String displayText = "";
    private int cursor = 0;
    private int frameCounter = 0;
    private int maxLength = 255;
    private int scrollOffset = 0;
    /**
     * Holds the key whose multi-tap sequence is still open. The negative sentinels used in this
     * class (-1983, -43, -1984) never equal a digit key or 45, so the next press always starts a
     * fresh character.
     */
    private int lastKey = -1983;
    /**
     * Counts frames and is set to 14 on each entry. While it is above zero, the same key keeps
     * cycling and a masked field shows its last character.
     */
    private int keyTimer = 0;
    private int repeatIndex = 0;
    /**
     * Number of frames during which the cursor underline is drawn without blinking.
     */
    private int idleTimer = 10;
    private int inputMode = ALPHANUM;
    private static final int ALPHANUM = 0;
    private static final int NUMERIC = 1;
    private static final int PASSWORD = 2;
    public int height = 0;
    public int width = 0;
    public int x = 0;
    public int y = 0;
    public boolean focused = false;
    /**
     * Static, so once any field receives a gameAction from 65 to 122, every field takes printable
     * gameActions directly instead of using multi-tap.
     */
    private static boolean fullKeyboardSeen = false;
    private int clipWidth = 0;
    private int clipHeight = 0;
    public boolean showModeLabel = true;
    private int drawOffset = 0;
    /**
     * Indexes: 0 focused fill, 1 unfocused fill, 2 focused border, 3 unfocused border, 4 mode
     * label background.
     */
    private int[] colors = {16377037, 16777215, 11141130, 328965, 16421120};

    /**
     * Height is fixed at 25 and the two unused int arguments are ignored. clipWidth and clipHeight
     * become the clip restored after each paint.
     */
    public final void setBounds(int x, int y, int width, int unused1, int unused2, int clipWidth, int clipHeight)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        height = 25;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    public final void focus()
    {
        focused = true;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    /**
     * Mode to return to when the mode key leaves digit mode.
     */
    private int savedInputMode = ALPHANUM;

    public TextInput(String text, int maxLength, int inputMode)
    {
        if (inputMode != NUMERIC)
        {
            keyTable = lowerKeys;
        }
        this.text = text;
        this.maxLength = maxLength;
        
        this.inputMode = inputMode;
        savedInputMode = inputMode;
        if (inputMode == NUMERIC)
        {
            modeIndex = 2;
        }
        // Password fields are stored as ALPHANUM with masked set. updateMasked runs while cursor
        // is still 0, so every character starts as '*'.
        if (inputMode == PASSWORD )
        {
            this.inputMode = savedInputMode = ALPHANUM;
            masked = true;
            updateMasked();
            displayText = maskedText;
            System.out.println("setpass "+text+" >> "+displayText +">>"+maskedText);
        }
        cursor = text.length();
        

    }

    
    private void deleteChar()
    {
        if (cursor > 0 && text.length() > 0)
        {
            // Removes the character before the cursor, and does nothing at cursor 0. The masked
            // copy is trimmed at the same index so both strings keep the same length.
            text = text.substring(0, cursor - 1) + text.substring(cursor, text.length());
            if (masked==true)
            {
            	maskedText = maskedText.substring(0,cursor-1)+maskedText.substring(cursor,maskedText.length());
            }
            cursor--;
            updateScroll();
        }
    }

    public final void clear()
    {
        text = "";
        cursor = 0;
        // Closes any open multi-tap sequence, so the next digit key inserts a new character.
        lastKey = -43;
        updateMasked();
        updateScroll();
    }

    private void updateScroll()
    {
        if (masked==true)
        {
        	displayText = maskedText;
        }
        else
        {
        	displayText = text;
        }
        // Visible text width: the field width minus 7 pixels of padding on each side and the width
        // of the mode label.
        int visibleWidth = width - 7 - Farm.fontD.stringWidth(modeNames[modeIndex])-7;
        int textWidth = Farm.fontD.stringWidth(displayText);
        int cursorX = Farm.fontD.stringWidth(displayText.substring(0, cursor));
        // scrollOffset is zero or negative and shifts the text left. First it pulls back if
        // shortened text would leave a gap on the right, then it brings the cursor into view.
        // Example: visibleWidth 100, text 150 wide, cursor at the end: 0 + 150 >= 100 gives an
        // offset of -50. Moving the cursor to 0 then gives -50 + 0 <= 0, so the offset becomes 0.
        if (scrollOffset < 0 && textWidth + scrollOffset < visibleWidth)
        {
            scrollOffset = visibleWidth - textWidth;
        }
        if (scrollOffset + cursorX <= 0)
        {
            scrollOffset = -cursorX;
        }
        else if (scrollOffset + cursorX >= visibleWidth)
        {
            scrollOffset = visibleWidth - cursorX;
        }
        if (scrollOffset > 0)
        {
            scrollOffset = 0;
        }
    }

    private void insertChar(int charCode)
    {
        try
        {
            // Input is ignored once the text is maxLength long; any exception during insertion is
            // swallowed.
            if (text.length() < maxLength)
            {
                String before = "";
                before = text.substring(0, cursor) + (char) charCode;
                String str2 = before;
                if (cursor < text.length())
                {
                    str2 = str2 + text.substring(cursor, text.length());
                }
                text = str2;
                cursor++;
                updateMasked();
                updateScroll();
            }
        }
        catch (Exception excep)
        {
        }
    }

    /**
     * Returns true for the mode key, key 11, key 18, deletions, unhandled keys and cursor moves
     * blocked at either end. Returns false after text entry, after key 19 and after cursor moves
     * that succeed.
     */
    public final boolean handleKey(int keyCode, int gameAction)
    {
        // cycle through the input modes
        if (keyCode == 10)
        {
        	System.out.println("Mode="+modeNames[modeIndex]);
            modeIndex++;
            if (modeIndex >= modeNames.length)
            {
                modeIndex = 0;
            }
            // Entering digit mode saves the current mode; the letter modes restore it and select
            // the lowercase or uppercase table.
            switch (modeIndex) {
            case 0:
            	inputMode = savedInputMode;
                keyTable = lowerKeys;
                break;
            case 1:
            	inputMode = savedInputMode;
                keyTable = upperKeys;
                break;
            case 2:
            	if (inputMode==ALPHANUM || masked)
            	{
            		savedInputMode = inputMode;
            		inputMode = NUMERIC;
            	}
            	break;
            }
            return true;
        }
        if (keyCode == 11)
        {	
            return true;
        }
        // Full-keyboard path: gameAction carries the character code itself.
        if (gameAction >= 65 && gameAction <= 122) fullKeyboardSeen = true; 
        if (fullKeyboardSeen)
        {
            if (gameAction == 45 && inputMode != NUMERIC)
            {
                // A second 45 right after the first, while keyTimer is under 14, replaces the '-'
                // before the cursor with '_'. It then sets a sentinel so that a third press starts
                // over.
                if (gameAction == lastKey && keyTimer < 14)
                {
                    text = text.substring(0, cursor - 1) + '_' + text.substring(cursor);
                    displayText = text;
                    updateMasked();
                    updateScroll(); 
                    lastKey=-1984;
                    return false;
                }
                lastKey=45;
            }
            else
            {
                // any other key (or a '-' that digit mode drops) closes the '-' sequence
                lastKey=-43;
            }
            if (gameAction >= 32)
            { 
                if (masked==true)
                {
                	keyTimer=14; //it should be different than 0, variable is used as flag too
                }
                
                // Digit mode accepts only codes 48 to 57; other printable codes are dropped but
                // still return false.
                if (inputMode == NUMERIC)
                {
                    if (gameAction >= 48 && gameAction <= 57)
                    {
                        insertChar( gameAction);
                    }
                    return false;
                }
                else
                {
                	// Letter case follows the mode: index 0 lowercases, index 1 uppercases.
                	if (modeIndex == 0)
                	{
                		gameAction = (""+(char)gameAction).toLowerCase().charAt(0);
                	}
                	else if (modeIndex == 1)
                	{
                		gameAction = (""+(char)gameAction).toUpperCase().charAt(0);
                	}
                    insertChar( gameAction);
                } 
                return false;
            }
        }
        // The keypad handling below applies only to a focused field.
        if (focused == false)
            return false;
        if (keyCode >= 0 && keyCode <= 9)
        { 
            if (inputMode == ALPHANUM)
            {
            	int gameAction2 = keyCode;
            	if (this.cursor == 0 && this.text.length() == maxLength){
            		this.lastKey = -43;
            	}
            	else
            	{
	                // Same key again: repeatIndex advances around the key's string and replaces
	                // the character before the cursor. Example on key 2 in lowercase: presses give
	                // 'a', 'b', 'c', '2', then wrap back to 'a'.
	                if (gameAction2 == this.lastKey)
	                {
	                    this.repeatIndex++;
                        this.repeatIndex = this.repeatIndex % keyTable[gameAction2].length();
	                    String childBefore = this.text.substring(0, this.cursor - 1) + keyTable[gameAction2].charAt(this.repeatIndex);
	                    String c = childBefore;
	                    if (this.cursor < this.text.length())
	                    {
	                        c = c + this.text.substring(this.cursor, this.text.length());
	                    }
	                    this.text = c;
	                    this.keyTimer = 14;
	                    this.updateMasked();
	                }
	                else if (this.text.length() <= maxLength)
	                {
	                    this.repeatIndex = 0;
	                    // When the text is already maxLength long, the new character replaces the
	                    // one before the cursor instead of growing the text.
	                    String before = this.text.substring(0, this.cursor - (this.text.length() == maxLength ? 1 : 0)) + keyTable[gameAction2].charAt(this.repeatIndex);
	                    String str2 = before;
	                    if (this.cursor < this.text.length())
	                    {
	                        str2 = str2 + this.text.substring(this.cursor, this.text.length());
	                    }
	                    this.text = str2;
	                    this.keyTimer = 14;
	                    // Moves the cursor past an inserted character; a full field's replaced one
	                    // keeps it. Example with maxLength 5: text "abcde" at cursor 5 becomes
	                    // "abcda" with the cursor still at 5, while text "abcd" at cursor 4 becomes
	                    // "abcdX" with the cursor at 5.
	                    if (before.length() > this.cursor)
	                    {
	                        this.cursor++;
	                    }
	                    this.updateMasked();
	                    this.updateScroll();
	                }
            	}
                this.lastKey = gameAction2;
            }
            else if (inputMode == NUMERIC)
            {
            	int gameAction2 = keyCode;
            	if (this.text.length() <= maxLength && (this.cursor > 0 || this.text.length() < maxLength))
                {
                    // Digit mode on the keypad follows the same insert-or-overwrite rule as the
                    // letter branch (a full field takes nothing at cursor 0), using the key number
                    // as the character and no multi-tap.
                    String before = this.text.substring(0, this.cursor - (this.text.length() == maxLength ? 1 : 0)) + String.valueOf(gameAction2);
                    String str2 = before;
                    if (this.cursor < this.text.length())
                    {
                        str2 = str2 + this.text.substring(this.cursor, this.text.length());
                    }
                    this.text = str2;
                    this.keyTimer = 14;
                    if (before.length() > this.cursor)
                    {
                        this.cursor++;
                    }
                    this.updateMasked();
                    this.updateScroll();
                }
            }
        }
        else
        {
        	int gameAction2 = keyCode;
            if (gameAction2 == 18) return true;
            // Any non-digit key except 18 closes the multi-tap sequence.
            this.repeatIndex = 0;
            this.lastKey = -43;
            // keys 16 and 20 delete the character before the cursor
            if (gameAction2 == 16)
            {
                deleteChar();
                return true;
            }
            if (gameAction2 == 20)
            {
                deleteChar();
                return true;
            }
            else if (gameAction2 == 19)
            {
                return false;
            }
            
            	
	            // keys 14 and 15 move the cursor left and right
	            if (gameAction2 == 14)
	            {
	                if (this.cursor > 0)
	                {
	                    this.cursor = this.cursor - 1;
	                    this.updateScroll();
	                    this.idleTimer = 10;
	                }
	                else
	                {
	                    return true;
	                }
	            }
	            else if (gameAction2 == 15)
	            {
	                if (this.cursor < this.text.length())
	                {
	                    this.cursor = this.cursor + 1;
	                    this.updateScroll();
	                    this.idleTimer = 10;
	                }
	                else
	                {
	                    return true;
	                }
	            }
	            else
	            {
	                // Unrecognised keys are recorded in lastKey and reported as true.
	                this.lastKey = gameAction2;
	                return true;
	            }
        }
        return false;
    }

    public final void paint(Graphics g)
    {
        if (masked==true)
        {
        	displayText = maskedText;
        }
        else
        {
        	displayText = text;
        }
        
        Graphics graph = g;
        TextInput self = this;
        if (self.focused)
        {
            graph.setColor(self.colors[0]);
        }
        else
        {
            graph.setColor(self.colors[1]);
        } 
        graph.fillRoundRect(self.x, self.y, self.width, self.height, 10, 10);
        
        if(self.focused && showModeLabel)
        {
        	graph.setColor(self.colors[4]);
        	graph.fillRect(self.x+self.width-5-Farm.fontD.stringWidth(self.modeNames[self.modeIndex]),
        			self.y, 
        			Farm.fontD.stringWidth(self.modeNames[self.modeIndex])+3, 
        			self.height);
        	Farm.fontD.drawString(graph, self.modeNames[self.modeIndex],
        			self.x+self.width-5-Farm.fontD.stringWidth(self.modeNames[self.modeIndex]),
        			self.y+(self.height-Farm.fontD.getHeight())/2,0);
        }
        

        if (self.focused)
        {
            graph.setColor(self.colors[2]);
        }
        else
        {
            graph.setColor(self.colors[3]);
        } 
        graph.drawRoundRect(self.x, self.y, self.width, self.height, 10, 10);
        
        // The clip excludes the mode label on the right. An unfocused field ignores scrolling and
        // shows the start of its text across the full inner width.
        g.setClip(this.x + 7, this.y + 2, this.width - 15-Farm.fontD.stringWidth(modeNames[modeIndex]) , this.height - 2);
        drawOffset = scrollOffset;
        if (!focused)
        {
        	if (drawOffset<0)
        		drawOffset= 0;
        	g.setClip(x + 7,
        			  y + 2,
        			  width - 15,
                      height - 2);
        }
        Farm.fontD.drawString(g, displayText, this.x + 7 + drawOffset, this.y + (this.height - Farm.fontD.getHeight()) / 2, 0);
        // The underline stays solid while keyTimer or idleTimer runs; otherwise it blinks, on for
        // 5 frames and off for 5.
        if (this.focused && (this.keyTimer > 0 || this.idleTimer > 0 || this.frameCounter / 5 % 2 == 0))
        {
            g.setColor(255);
            g.fillRect(7 + this.scrollOffset + this.x
                       + Farm.fontD.stringWidth(this.displayText.substring(0, this.cursor)),
                       this.y + (this.height + Farm.fontD.getHeight()) / 2, 6, 2);
        }
        // Restores the clip to the size given in setBounds.
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }

    private void updateMasked()
    {
        if (masked)
        {
        	if (text.equals("")){
        		maskedText = "";
        		return;
        	}
        	// Builds one '*' per character, then reveals the character just before the cursor
        	// while keyTimer is running.
        	maskedText = "";
        	for (int i=0; i<text.length();i++)
        	{
        		maskedText = maskedText+"*";
        	}
        	//display last pressed key
        	if (keyTimer>0 && cursor>0)
        	{
        		maskedText = maskedText.substring(0,cursor-1)+text.charAt(cursor-1)+maskedText.substring(cursor,maskedText.length());
        	}
        }
    }

    public final void tick()
    {
        frameCounter++;
        if (keyTimer > 0)
        {
            keyTimer--;
            // When the timer reaches zero, the multi-tap sequence closes and the character that
            // was shown is masked again.
            if (keyTimer == 0)
            {
                repeatIndex = 0;
                lastKey = -43;
                updateMasked();
            }
        }
        if (this.idleTimer > 0)
        {
            this.idleTimer--;
        }
    }

    public final String getText()
    {
        return text;
    }

    public final void setText(String text)
    {
        this.text = text;
        // The cursor moves to the end of the new text.
        cursor = text.length();
        if (masked==true)
        {
        	updateMasked();
        	displayText = maskedText;
        }
    }
}
