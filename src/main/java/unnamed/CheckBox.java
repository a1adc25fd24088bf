/*
 * Draws a two-state check box: a shared pair of images shows the unchecked or checked look, and
 * the label is written beside it with Farm.fontD. When focused, a two-tone box with cut corners
 * frames both. The frame index must match the checked flag, so state should change only through
 * toggle or setChecked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBox
{
  private String label;
  public boolean checked = false;
  /**
   * Shared by all instances and loaded once from /ch0.png and /ch1.png. Index 0 is drawn while
   * unchecked and index 1 while checked.
   */
  private static Image[] checkImages;
  private int frame = 0;
  private int posX;
  private int posY;
  private int labelWidth;
  public int height;
  public boolean focused = false;
  private int pad = 0;
  /**
   * Only row 0 is read, through colorOf: entry 0 fills the upper half of the focus box, entry 1
   * the lower half, and entry 2 the outline.
   */
  private int[][] colors = new int[][] { { 10542066 , 5618661 , 3057109 } , { 10857471 , 6055423 , 3555561 } , { 15183348 , 13855977 , 12073939 } , { 16769186 , 16765835 , 16762482 } , { 10547916 , 5629347 , 2603638 } };

static
{
  try
  {
    if (checkImages == null)
    {
      checkImages = new Image[2];
      for (int i = 0; i < checkImages.length; ++i)
        checkImages[i] = Image.createImage("/ch" + i + ".png");
    }
  }
  catch (Exception e)
  {
    System.out.println("error load checkBoxImage");
  }
}

public CheckBox()
{
}

public CheckBox(String label, int posX, int posY, int width, boolean paintBox)
{
  this.label = label;
  this.posX = posX;
  this.posY = posY;
  this.focused = false;
  this.checked = false;
  this.labelWidth = (20 + Farm.fontD.stringWidth(label));
  if (0 < checkImages[0].getHeight())
  	this.height = checkImages[0].getHeight();
  else {
	this.height = 0;
  }
}

public final void paint(Graphics g)
{
  // With an image 15 pixels high, height 21 is passed here, and drawBorderBox makes both the fill
  // and the outline 22 pixels high.
  if (this.focused)
    drawBorderBox(g, this.posX - 4, this.posY - 4, this.labelWidth + 6, this.height + 4 + 2, 1);
  g.drawImage(checkImages[this.frame], this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
  // The label starts 3 pixels right of the image and is centred on it vertically: with font height
  // 12 and image height 16, y is posY - 6 + 8 = posY + 2.
  Farm.fontD.drawString(g,label,this.posX + checkImages[this.frame].getWidth() + 3, this.posY - (Farm.fontD.getHeight() >> 1) + (this.height >> 1), 0);
}

/**
 * The action argument is not read and false is returned every time. (frame + 1) % 2 keeps frame
 * equal to 1 exactly when checked, as long as both started in step.
 */
public final boolean toggle(int action)
{
  this.checked = !this.checked;
  this.frame = ((this.frame + 1) % 2);
  return false;
}

public final void setChecked(boolean checked)
{
  this.checked = checked;
  this.frame = checked ? 1 : 0;
}

private int colorOf(int n)
{
  return this.colors[0][n];
}

private void drawBorderBox(Graphics g, int x, int y, int width, int height, int step)
{
  // the outline is one pixel larger than the box and uses the height before it is made even
  int borderWidth = width + 1;
  int borderHeight = height + 1;
  g.setColor(colorOf(0));
  // An odd height is rounded up so the two halves are equal: 21 becomes 22 and k is 11, so with
  // step 1 the halves fill rows y+1..y+10 and y+11..y+20.
  if (height % 2 != 0)
    height++;
  int k = height >> 1;
  for (int i = 0; i < step; i++)
  g.drawLine(x + step, y, x + width - 1 - step, y );
  g.fillRect(x, y + step, width, k - step);
  g.setColor(colorOf(1));
  for (int i = 0; i < step; i++)
  g.drawLine(x + step, y - step + height, x + width - step - step, y - step + height);
  g.fillRect(x, y + k, width, k - step);


  // outline with cut corners
  g.setColor(colorOf(2));
  g.fillRect(x + 2, y, borderWidth - 4, 1);
  g.fillRect(x + 2, y + borderHeight - 1, borderWidth - 4, 1);
  g.fillRect(x, y + 2, 1, borderHeight - 4);
  g.fillRect(x + borderWidth - 1, y + 2, 1, borderHeight - 4);

  g.fillRect(x + 1, y + 1, 1, 1);
  g.fillRect(x + 1, y + borderHeight - 2, 1, 1);
  g.fillRect(x + borderWidth - 2, y + 1, 1, 1);
  g.fillRect(x + borderWidth - 2, y + borderHeight - 2, 1, 1);
}
}
