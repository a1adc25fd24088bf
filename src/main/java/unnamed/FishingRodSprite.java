/*
 * Animates a fishing rod drawn pixel by pixel from frame data, plus an overlay image; both are
 * loaded once into static fields that every instance shares. setState picks a phase from 0 to 3
 * and its first frame. Every third call to update advances that phase: 0 runs frames 0-12 and then
 * loops 10-12, 1 loops the bob frames, 2 loops the reel frames and times a hint, 3 runs to frame
 * 25 and stops. draw plots the current frame, mirrors it when facing is 2, records the tip pixel,
 * then draws text and the overlay for the phase. release drops the shared data, and the next
 * constructor reloads it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingRodSprite {
   /**
    * Set from outside; in state 2 the hint text shows until hintTimer passes 20.
    */
   public boolean showHint = false;
   /**
    * Raises the hint text one pixel per count, since text is drawn at anchorY - 20 - hintTimer.
    */
   public int hintTimer = 0;
   /**
    * Index into spriteData; -1 means draw plots no pixels.
    */
   private int frameIndex = -1;
   /**
    * Stays -1 until setState, so update does nothing before then.
    */
   private byte state = -1;
   private byte subState;
   private int bobCounter = 0;
   private boolean finished;
   /**
    * State 1 steps through these via seqIndex; its start frame 9 is not in the list, so the first
    * advance jumps into the cycle.
    */
   private static final byte[] bobFrames = new byte[]{(byte)10, (byte)11, (byte)12, (byte)11};
   private static final byte[] reelFrames = new byte[]{(byte)13, (byte)14, (byte)15, (byte)16, (byte)15, (byte)14};
   /**
    * Shared by states 1 and 2 and never reset, so a loop resumes from the old position: seqIndex 5
    * from reeling, then bobbing gives (5+1)%4 = 2, frame 12.
    */
   private int seqIndex;
   private static Image spriteSheet = null;
   private static int sheetWidth;
   private static int sheetHeight;
   /**
    * Sprite bytes index this table, so each colour byte must be 0 to 4.
    */
   private static final int[] palette = new int[]{34774, 4264448, 16777215, 14361673, 10199203};
   private static byte[][][] spriteData = null;
   private int tickCount;
   /**
    * draw consumes it once in state 3 with subState 1 or 2, then clears it.
    */
   public boolean needsSplash;
   /**
    * drawX to tipY are fields reused on each draw; tipX/tipY keep the last tip found even when a
    * frame has none.
    */
   private int drawX;
   private int drawY;
   private int partIndex;
   private int tipX;
   private int tipY;


   /**
    * An IOException is only printed; spriteSheet stays null and draw skips the overlay.
    */
   public FishingRodSprite() {
      if(spriteData == null) {
         spriteData = loadSprites("/res_cauca/fishing_rod.bin");
      }

      try {
         if(spriteSheet == null) {
            spriteSheet = Image.createImage("/res_cauca/ca.png");
            sheetWidth = spriteSheet.getWidth();
            sheetHeight = spriteSheet.getHeight();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   // each frame is a list of pixels stored as (palette index, x offset, y offset)
   private static byte[][][] loadSprites(String path) {
      try {
         InputStream in = "".getClass().getResourceAsStream(path);
         DataInputStream dis = new DataInputStream(in);
         // Frame count is a single signed byte, so a file can hold at most 127 frames.
         byte[][][] buf = new byte[dis.readByte()][][];

         for(int i = 0; i < buf.length; ++i) {
            // Each frame then lists count triples of signed bytes, so offsets range from -128 to
            // 127.
            short count = dis.readShort();
            buf[i] = new byte[count][3];
            for(int j = 0; j < count; j++) {
               buf[i][j][0] = dis.readByte();
               buf[i][j][1] = dis.readByte();
               buf[i][j][2] = dis.readByte();
            }
         }

         in.close();
         return buf;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public final void update() {
      if(this.state == (byte)0) {
         if(this.tick(2)) {
            ++this.frameIndex;
         }
         // Frame 13 is out of range here, so the phase falls back to 10 and from then on loops
         // 10-12 with finished set.
         if(this.frameIndex > 12) {
            this.frameIndex = 10;
            this.finished = true;
         }
      } else if(this.state == (byte)1) {
         if(this.tick(2)) {
            this.seqIndex = (this.seqIndex + 1) % bobFrames.length;
            this.frameIndex = bobFrames[this.seqIndex];
         }
      } else if(this.state == (byte)2) {
         if(this.tick(2)) {
            this.seqIndex = (this.seqIndex + 1) % reelFrames.length;
            this.frameIndex = reelFrames[this.seqIndex];
         }
         // The post-increment hides the hint on the call that reads 21, which is the 22nd call
         // after a reset to 0.
         if(this.showHint && this.hintTimer++ > 20) {
            this.hintTimer = 0;
            this.showHint = false;
         }
      } else if(this.state == (byte)3) {
         // Counts on every call, not only on ticks, so the text in this phase rises steadily.
         ++this.hintTimer;
         if(this.tick(2)) {
            ++this.frameIndex;
            ++this.bobCounter;
         }

         if(this.bobCounter > 8) {
            this.bobCounter = 0;
         }

         // setState(3) starts at frame 17 at the earliest, so this phase plays 17-25 and then
         // holds 25.
         if(this.frameIndex > 25) {
            this.frameIndex = 25;
            this.finished = true;
            this.hintTimer = 0;
         }
      }

   }

   public final void draw(Graphics g, int anchorX, int anchorY, int facing) {
      if(this.frameIndex != -1) {
         for(this.partIndex = 0; this.partIndex < spriteData[this.frameIndex].length; ++this.partIndex) {
            g.setColor(palette[spriteData[this.frameIndex][this.partIndex][0]]);
            if(facing == 2) {
               this.drawX = anchorX - spriteData[this.frameIndex][this.partIndex][1];
            } else {
               this.drawX = anchorX + spriteData[this.frameIndex][this.partIndex][1];
            }

            this.drawY = anchorY + spriteData[this.frameIndex][this.partIndex][2];
            // the pixel in this colour marks the rod tip
            if(palette[spriteData[this.frameIndex][this.partIndex][0]] == 10199203) {
               this.tipX = this.drawX;
               this.tipY = this.drawY;
            }

            // A rectangle of width and height 0 plots a single pixel.
            g.drawRect(this.drawX, this.drawY, 0, 0);
         }
      }

      if(this.showHint && this.state == (byte)2) {
         Farm.fontA.drawString(g, StringTable.getString(62), anchorX - 5, anchorY - 20 - this.hintTimer, 0);
      } else if(this.state == (byte)3 && this.subState == (byte)0) {
         Farm.fontA.drawString(g, StringTable.getString(64), anchorX - 5, anchorY - 20 - this.hintTimer, 0);
      }

      if(this.state == (byte)3 && (this.subState == (byte)1 || this.subState == (byte)2)) {
         if(this.needsSplash) {
            GameScreen.instance.showFloatingText(anchorX + 10, anchorY - 20 - 3);
            this.needsSplash = false;
         }

         Farm.fontA.drawString(g, StringTable.getString(63), anchorX - 5, anchorY - 20 - this.hintTimer, 0);
         if(spriteSheet != null) {
            // Anchor 20 is TOP|LEFT, and facing is also passed as the region transform.
            g.drawRegion(spriteSheet, 0, 0, sheetWidth, sheetHeight, facing, this.tipX, this.tipY, 20);
         }
      }

   }

   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Every call clears finished. States other than 0-3 set frame -1, which hides the sprite.
    */
   public final void setState(byte newState) {
      this.state = newState;
      this.finished = false;
      if(this.state == (byte)0) {
         this.frameIndex = 0;
      } else if(this.state == (byte)1) {
         this.frameIndex = 9;
      } else if(this.state == (byte)2) {
         this.frameIndex = 13;
      } else if(this.state == (byte)3) {
         // Re-entering state 3 keeps later progress: frame 20 stays 20, while frame 13 becomes 17.
         if(this.frameIndex < 17) {
            this.frameIndex = 17;
         }
         return;
      } else {
         this.frameIndex = -1;
      }
   }

   public final boolean isState(byte checkState) {
      return this.state == checkState;
   }

   /**
    * draw reads this only in state 3: 0 shows string 64, and 1 or 2 shows string 63 with the
    * overlay.
    */
   public final void setSubState(byte s) {
      this.subState = s;
   }

   public final byte getSubState() {
      return this.subState;
   }

   // returns true on every third call; the interval argument is not used
   private boolean tick(int interval) {
      ++this.tickCount;
      if(this.tickCount > 2) {
         this.tickCount = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * After this, a new instance reloads both shared resources because the fields are null.
    */
   public static void release() {
      if(spriteSheet != null) {
         spriteSheet = null;
      }

      if(spriteData != null) {
         spriteData = null;
      }

   }
}
