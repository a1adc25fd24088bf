/*
 * Shows a six-entry radial action menu that first plays an opening strip, then draws a box above
 * the wheel, the wheel and a ring of 16-pixel item icons, and types the current label out one
 * character per draw. Key input rotates the selection, opens a submenu by swapping the shared item
 * sheet, and returns an encoded choice or -1. Both images are static and shared by every instance,
 * so loadImages must run before draw, and releaseImages drops them until the next load. After a
 * submenu choice the popup resets itself.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class ActionPopup
{

  /**
   * Index 0 to 5 of the highlighted entry, in the main menu or, while inSubMenu, within the open
   * submenu.
   */
  private int selectedIndex = 0;
  /**
   * Main-menu index whose submenu is open; computeValue turns 0 into 7 when encoding.
   */
  private int subIndex = 0;
  private boolean inSubMenu = false;

  private static Image actionImage = null;
  private static Image itemImage = null;

  private String currentText = "@JDOE";
  /**
   * Last value returned from a submenu selection.
   */
  private int value = 0;
  private int posX = 0;
  private int posY = 0;

  /**
   * Size of one frame in the action image strip; frames sit side by side, so frame n starts at x =
   * n * 75.
   */
  private int width = 75;
  private int height = 77;

  /**
   * Number of label characters drawn so far; it grows by one per draw until the whole label shows.
   */
  private int charsShown = 0;
  /**
   * Opening counter: 0 to 2 draw only the strip frame, 3 means the popup is fully open.
   */
  private byte frame = 0;

  public static void loadImages()
  {
    try
    {
      // Each image is loaded only while null, so repeated calls reuse it until releaseImages
      // clears it.
      if (actionImage == null)
      {
        actionImage = Image.createImage("/action.png");
      }
      if (itemImage == null)
      {
        itemImage = Image.createImage("/ac_item.png");
      }
    }
    catch (IOException e)
    {
    }
  }

  public final int handleKey(int keyCode)
  {
    switch (keyCode)
    {
      case 14:
        // next entry
        this.selectedIndex = Math.abs((this.selectedIndex + 1) % 6);

        // reset text animation
        this.charsShown = 0;
        break;
      case 15:
        // previous entry
        if (this.selectedIndex == 0)
        {
          // Wrapping from the first entry: 6 becomes (6 - 1) % 6 = 5, the last entry.
          this.selectedIndex = 6;
        }

        this.selectedIndex = Math.abs((this.selectedIndex - 1) % 6);

        // reset text animation
        this.charsShown = 0;
        break;
      case 18:
        // select
        if (this.inSubMenu)
        {
          Debug.log(
              new StringBuffer().append(" Checking return: SUB =").append(this.inSubMenu).append("  Value=")
                  .append(this.value).append(" SubIndex=").append(this.subIndex).append(" Index=").append(selectedIndex)
                  .toString());
          // The value is computed before reset, because reset clears subIndex and selectedIndex.
          this.value = this.computeValue();
          this.reset();
          return this.value;
        }
        else
        {
          // An icon path longer than two characters means the entry opens a submenu; shorter paths
          // mark a direct choice.
          if (MenuData.iconPaths[this.selectedIndex].length() > 2)
          {
            try
            {
              // The shared item sheet is replaced with the submenu's icons; if loading throws,
              // none of the state below changes.
              itemImage = Image.createImage(MenuData.iconPaths[this.selectedIndex]);

              // mark submenu state and adjust indices for submenu browsing
              this.inSubMenu = true;
              this.subIndex = this.selectedIndex;

              // reset text animation and selection for submenu
              this.charsShown = 0;
              this.selectedIndex = 0;
            }
            catch (Exception e)
            {
              // submenu image could not be loaded; stay in the main menu
            }
          }
          else
          {
            // final selection: compute and return encoded value
            return this.computeValue();
          }
        }
        break;
      default:
        break;
    }

    // Navigation keys, unknown keys and a submenu that failed to open all return -1.
    return -1;
  }

  public final void draw(Graphics g, int screenX, int screenY)
  {
    // While opening, only the strip frame is drawn, centred on the point (anchor 3 is horizontal
    // plus vertical centre).
    if (this.frame != 3)
    {
      g.drawRegion(
          actionImage, this.frame * this.width, 0, this.width, this.height,
          0, screenX, screenY, 3
      );

      this.frame = (byte) (this.frame + 1);
      return;
    }

    // Top-left of the wheel from its centre, e.g. screenX 120 gives posX 120 - 37 = 83.
    this.posX = screenX - (this.width >> 1);
    this.posY = screenY - (this.height >> 1);

    int x1 = this.posX;
    int y1 = this.posY;

    // draw box
    g.setColor(16750099);
    g.fillRoundRect(x1, y1 - 25, this.width, 25, 10, 10);
    g.setColor(10703104);
    g.drawRoundRect(x1, y1 - 25, this.width, 25, 10, 10);
    g.setColor(8377077);
    g.fillRoundRect(x1 + 2, y1 - 25 + 2, this.width - 4, 21, 10, 10);
    g.setColor(10703104);
    g.drawRoundRect(x1 + 2, y1 - 25 + 2, this.width - 4, 21, 10, 10);

    // draw main action wheel
    g.drawRegion(
        actionImage, this.frame * this.width, 0, this.width, this.height,
        0, screenX, screenY, 3
    );

    // draw items surrounding wheel
    for (int i = 0; i < MenuData.positions.length; i++)
    {
      // Icon i is cut from x = i * 16 of the sheet and placed at slot (i + selectedIndex) % 6, so
      // the ring turns one slot per selection step.
      g.drawRegion(
          itemImage, i << 4, 0, 16, 16,
          0, this.posX + MenuData.positions[(i + this.selectedIndex) % 6][0],
          this.posY + MenuData.positions[(i + this.selectedIndex) % 6][1], 3
      );
    }

    // choose current text label
    if (this.inSubMenu)
    {
      // Submenu labels start at column 1; column 0 holds the main-menu label.
      this.currentText = MenuData.labels[this.subIndex][1 + this.selectedIndex];
    }
    else
    {
      this.currentText = MenuData.labels[this.selectedIndex][0];
    }

    // animate text reveal
    if (this.charsShown < this.currentText.length())
    {
      this.charsShown++;
    }

    // draw animated text
    Farm.fontD.drawString(
        g, this.currentText.substring(0, this.charsShown), screenX, this.posY - 20, 1
    );
  }

  /**
   * Restores the default item sheet only if a submenu swapped it, and zeroes frame so the opening
   * animation plays again.
   */
  public final void reset()
  {
    try
    {
      if (this.inSubMenu)
      {
        itemImage = Image.createImage("/ac_item.png");
      }

      this.inSubMenu = false;
      this.subIndex = 0;
      this.charsShown = 0;
      this.selectedIndex = 0;
      this.frame = 0;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Submenu choices encode as subIndex * 10 + selectedIndex, e.g. submenu 2 entry 3 gives 23;
   * submenu 0 is stored as 7 first, so its entry 4 gives 74. Main-menu choices return the index 0
   * to 5 itself.
   */
  private int computeValue()
  {
    if (this.inSubMenu)
    {
      if (this.subIndex == 0)
      {
        this.subIndex = 7;
      }
      return this.subIndex * 10 + this.selectedIndex;
    }
    else
    {
      return this.selectedIndex;
    }
  }

  /**
   * Drops both shared images; loadImages must run again before the next draw.
   */
  public static void releaseImages()
  {
    actionImage = null;
    itemImage = null;
  }
}
