/*
 * Runs a lucky-draw wheel screen: twelve slots drawn in a circle around a center image, a
 * highlight that steps from slot to slot, and soft-key labels that drive a small state machine.
 * handleKey moves between the ready, payment-confirm, SMS-confirm and info-dialog states, and
 * sends a join request through PacketSender or an SMS through GameScreen. startRound begins
 * spinning and setTarget fixes which prize label the wheel must stop on. update then advances and
 * slows the highlight each frame and, once it stops, shows the pending message a second later.
 * Most spin state is static, so every instance shares it and init resets it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LuckyCycleScreen extends Core.BaseScreen {

   // screen states
   private static final byte STATE_INFO_DISPLAY = 1;
   /**
    * STATE_READY is the resting state that every dialog returns to when it is closed.
    */
   private static final byte STATE_READY = 2;
   private static final byte STATE_PLAY_CONFIRM = 3;
   private static final byte STATE_SMS_CONFIRM = 4;

   // key codes: left soft key, center key, right soft key
   private static final int KEY_OK = 18;
   private static final int KEY_SOFT_LEFT = 19;
   private static final int KEY_SOFT_RIGHT = 20;

   private String title;
   /**
    * Left, center and right soft-key labels. handleKey compares the center label with string-table
    * entries to decide what OK does, and an empty label disables that key.
    */
   private String[] softKeyLabels;
   private MessageBox dialog;
   /**
    * Static, so one state is shared by all instances.
    */
   private static byte state;
   private int cost;
   /**
    * Per instance, so the payment confirmation appears only on the first join press of this screen
    * object.
    */
   private boolean firstJoin = true;
   // spin gameplay state
   private static int selectedIndex = -1;
   // delay in ms between wheel steps; -1 while the wheel is not spinning
   private static int spinSpeed = -1;
   /**
    * Amount added to the step delay on each frame. 0 keeps the speed constant, 3 starts slowing,
    * and update raises it by 6 every accelDelayMs.
    */
   private static int spinAccel = 0;
   /**
    * Step delay in ms at which the wheel is allowed to stop.
    */
   private static int maxSpeed = 1024;
   private static int accelDelayMs = 2000;
   private static int slotCount = 12;
   /**
    * Radius in pixels: 60 on portrait screens narrower than 200, 90 on wider portrait screens, and
    * 75 when the width is at least the height.
    */
   private static int radius = GameData.screenWidth < GameData.screenHeight ? (GameData.screenWidth < 200 ? 60 : 90) : 75;
   /**
    * Time of the last highlight step, also reused as the start of the one-second wait before the
    * result dialog.
    */
   private static long lastStepTime = 0L;
   private static long lastFrameTime = 0L;
   private static long lastAccelTime = 0L;
   private int drawX;
   private int drawY;
   private long countdownStart;
   /**
    * -1 lets the wheel stop on whatever slot it reaches once it is at max delay.
    */
   private int targetIndex = -1;
   private String pendingMessage = "";
   private static boolean resultPending = false;
   public static LuckyCycleScreen instance;
   // number drawn under the center image; -1 hides it
   private static int centerValue = -1;

   // images used by this scene
   private static Image selectedImage;
   private static Image normalImage;
   private static Image centerImage;
   private Image bgImage;
   private Image topImage;
   private Image bottomImage;

   /**
    * Index 0 is the miss label, which is drawn in fontD; the rest name the prizes in order.
    */
   public static final String[] slotLabels = new String[]{"Trượt", "Đặc biệt", "Nhất", "Nhì", "Ba", "Tư", "Khuyến khích"};
   // labels per slot index; values are indexes into slotLabels
   private static int[] slotLabelIndex = new int[]{6 /*Khuyến khích*/, 0 /*Trượt*/, 5 /*Tư*/, 0, 3 /*Nhì*/, 0, 1 /*Đặc biệt*/, 0, 4 /*Ba*/, 0, 2 /*Nhất*/, 0};
   // prize amounts in ngọc: [0]=Đặc biệt, [1]=Nhất, [2]=Nhì, [3]=Ba, [4]=Tư, [5]=Khuyến khích
   private static int[] prizeAmounts = null;

   static {
       int[] unusedValues = {1200, 403, 805, 2201};
   }

   /**
    * The array is stored as given. The prize list on the left soft key reads entries 0 to 5, so it
    * needs at least six values.
    */
   public static void setPrizeAmounts(int[] arr) {
       prizeAmounts = arr;
   }

   public final void startRound() {
       // 3 ms between steps. While spinAccel is 0 the delay stays at 3 until the player or the
       // countdown starts the slowdown.
       spinSpeed = 3;
       // update soft keys now that spin is running
       softKeyLabels[1] = StringTable.getString(316);
       softKeyLabels[0] = "";
       softKeyLabels[2] = "";
       // start countdown
       instance.countdownStart = System.currentTimeMillis();
   }

   public LuckyCycleScreen() {
       instance = this;
   }

   public final void init() {
      try {
         // Static images load only once and outlive an instance until destroy clears them.
         if(selectedImage == null) selectedImage = Image.createImage("/luckyCycle/bi_1.png");
         if(normalImage == null) normalImage = Image.createImage("/luckyCycle/bi_2.png");
         if(centerImage == null) centerImage = selectedImage;
         if(bgImage == null) bgImage = Image.createImage("/luckyCycle/bg.png");
         if(topImage == null) topImage = Image.createImage("/luckyCycle/top.png");
         if(bottomImage == null) bottomImage = Image.createImage("/luckyCycle/bottom.png");
      } catch(IOException ne) {
         // On a failed load the remaining images stay null, and drawWheel then skips the wheel.
         ne.printStackTrace();
      }

      this.title = StringTable.getString(315);
      this.softKeyLabels = new String[3];
      this.dialog = new MessageBox(GameData.screenWidth, GameData.screenHeight);
      // initialize static spin state
      selectedIndex = -1;
      spinSpeed = -1;
      spinAccel = 0;
      resultPending = false;
      state = STATE_READY;
      setLabelsForState(state);
   }

   public final void destroy() {
      // Clearing the static images makes the next init load them again.
      if(selectedImage != null) selectedImage = null;
      if(normalImage != null) normalImage = null;
      if(centerImage != null) centerImage = null;
      if(bgImage != null) bgImage = null;
      if(topImage != null) topImage = null;
      if(bottomImage != null) bottomImage = null;
      if(this.dialog != null) {
         this.dialog.dispose();
      }

   }

   /**
    * Dispatches on the current state. In each dialog state, keys other than the handled ones only
    * refresh the labels and return, so they never reach the ready handling.
    */
   public final void handleKey(int keyCode) {
      
	    if (state == STATE_SMS_CONFIRM) {
	        if (keyCode == KEY_SOFT_LEFT) {
	            // Dismiss SMS dialog
	            if (dialog.isShowing()) dialog.hide();
	            
	            // Create SMS link
	            String destPort = SmsStore.loadSms(3);
	            String keyword = SmsStore.loadSms(4);
	            String message = new StringBuffer()
	                .append(keyword).append(" ")
	                .append(GameScreen.playerName).append(" ")
	                .append(GameScreen.userId)
	                .toString();
	            
	            // Open the SMS link
	            StringBuffer smsLink = new StringBuffer("sms://").append(destPort);
	            GameScreen.sendSms(message, smsLink.toString());
	            
	            // Return to ready state
	            state = STATE_READY;
	        }
	        if (keyCode == KEY_SOFT_RIGHT) {
	            // Cancel dismiss dialog
	            if (dialog.isShowing()) dialog.hide();
	            
	            // Return to ready state
	            state = STATE_READY;
	        }
	        // Runs for every key in this state, so the labels match the state even when the key
	        // was ignored.
	        setLabelsForState(state);
	        return;
	    }
	    
	    if (state == STATE_INFO_DISPLAY) {
	        // Only OK closes the info dialog, and only while that dialog is still showing.
	        if (keyCode == KEY_OK && dialog.isShowing()) {
	            dialog.hide();
	            state = STATE_READY;
	        }
	        setLabelsForState(state);
	        return;
	    }
	    
	    if (state == STATE_PLAY_CONFIRM) {
	        if (keyCode == KEY_SOFT_LEFT) {
	            // Dismiss payment confirmation
	            if (dialog.isShowing()) dialog.hide();
	            
	            // Send join request to server
	            PacketSender.getInstance();
	            // The same join request that a later join press sends without asking.
	            PacketSender.sendResetB();
	            
	            // Return to ready state
	            state = STATE_READY;
	        }
	        if (keyCode == KEY_SOFT_RIGHT) {
	            // Cancel dismiss dialog
	            if (dialog.isShowing()) dialog.hide();
	            
	            // Return to ready state
	            state = STATE_READY;
	        }
	        setLabelsForState(state);
	        return;
	    }
	    
	    if (state == STATE_READY) {
	        if (keyCode == KEY_SOFT_LEFT) {
	            // Show prize list
	            if (softKeyLabels[0].equals("")) return;  // Not available
	            
	            // Needs six prizeAmounts entries. The '|' separators go to the dialog, and showing
	            // the list switches the screen to STATE_INFO_DISPLAY.
	            StringBuffer info = new StringBuffer()
	                .append("Giải đặc biệt ").append(ShopItem.formatNumber(prizeAmounts[0])).append(" ngọc").append("|")
	                .append("Giải nhất ").append(ShopItem.formatNumber(prizeAmounts[1])).append(" ngọc").append("|")
	                .append("Giải nhì ").append(ShopItem.formatNumber(prizeAmounts[2])).append(" ngọc").append("|")
	                .append("Giải ba ").append(ShopItem.formatNumber(prizeAmounts[3])).append(" ngọc").append("|")
	                .append("Giải tư ").append(ShopItem.formatNumber(prizeAmounts[4])).append(" ngọc").append("|")
	                .append("Khuyến khích ").append(ShopItem.formatNumber(prizeAmounts[5])).append(" ngọc");
	            
	            showResultDialog(info.toString(), false);
	            return;
	        }

	        if (keyCode == KEY_OK) {
	            // Join button - determine behavior based on current label
	            if (softKeyLabels[1].equals(StringTable.getString(317))) {
	                if (firstJoin) {
	                    // First time - show payment confirmation
	                    firstJoin = false;
	                    StringBuffer paymentMsg = new StringBuffer()
	                        .append("Tham gia quay số bạn sẽ ")
	                        .append("|bị trừ ").append(ShopItem.formatNumber(cost)).append(" ngọc");
	                    
	                    dialog.show(paymentMsg.toString(), false);
	                    state = STATE_PLAY_CONFIRM;
	                    setLabelsForState(state);
	                } else {
	                    // Already had first attempt - send join directly
	                    PacketSender.getInstance();
	                    PacketSender.sendResetB();
	                }
	                return;
	            }
	            
	            if (softKeyLabels[1].equals(StringTable.getString(316))) {
	                // Start slowing the wheel down
	                spinAccel = 3;
	                softKeyLabels[1] = "";  // Disable button
	            }
	            return;
	        }
	        
	        if (keyCode == KEY_SOFT_RIGHT) {
	            // Exit button, only while the wheel is not spinning
	            if (spinSpeed == -1 && !softKeyLabels[2].equals("")) {
	                GameScreen.instance.prepareMapTransfer(0, 27);
	                GameScreen.enableSpawnPoint();
	                changeScreen((short) 22);
	            }
	            return;
	        }
	    }
	}  
   /**
    * Example: typCode 2 becomes 3, the Nhì label, which appears only at slot 4, so the wheel stops
    * on slot 4.
    */
   public final void setTarget(int typCode, String message) {
       // typCode: 0=đặc biệt,1=nhất,2=nhì,3=ba,4=tư,5=khuyến khích
       instance.targetIndex = typCode + 1;  // map to slotLabelIndex values
       // update shows this one second after the wheel stops.
       this.pendingMessage = message;
   }

   public final void paint(Graphics g) {
       this.drawY = 0;
       // Tiles the background row by row from the top-left. A row ends once drawX passes the
       // screen width, and tiling stops when drawY reaches the screen height.
       for(this.drawX = 0; this.drawY < GameData.screenHeight; ) {
           g.drawImage(this.bgImage, this.drawX, this.drawY, 20);
           this.drawX += this.bgImage.getWidth();
           if(this.drawX > GameData.screenWidth) {
               this.drawX = 0;
               this.drawY += this.bgImage.getHeight();
           }
       }

       // Title centered horizontally in the top 18-pixel band.
       Farm.fontD.drawString(g, this.title, GameData.screenWidth / 2, (18 - Farm.fontD.getHeight()) / 2, 1);

       // center icon with optional number below it
       if(centerImage != null) {
          // Anchor 3 centers the image on the wheel center, half of the screen height minus 18.
          g.drawImage(centerImage, GameData.screenWidth >> 1, (GameData.screenHeight - 18) >> 1, 3);
          if(centerValue != -1) {
              Farm.fontA.drawString(g, centerValue + "", GameData.screenWidth >> 1, (GameData.screenHeight >> 1) + (centerImage.getHeight() >> 1), 17);
          }
       }

       drawWheel(g);

      LuckyCycleScreen screen = this;
      Graphics timerGraphics = g;
      // The countdown runs only while spinning and before the slowdown starts; clearing the center
      // label below ends it.
      if(spinSpeed != -1 && screen.softKeyLabels[1].equals(StringTable.getString(316))) {
          // 30 second countdown before the wheel slows down by itself
          int curTime = (int)(30000L - (System.currentTimeMillis() - screen.countdownStart)) / 1000;
          if(curTime >= 0) {
              String times = curTime < 10 ? "0" + curTime : curTime + "";
              // Drawn 8 pixels above the top of the center image's area.
              Farm.fontA.drawString(timerGraphics, times, GameData.screenWidth >> 1, ((GameData.screenHeight - 18) >> 1) - centerImage.getHeight() - 8, 17);
          } else {
              // time is up: start slowing the wheel down
              spinAccel = 3;
              screen.softKeyLabels[1] = "";
          }
      }

      this.dialog.paint(g);
      drawBottomBar(g);
   }

   private void drawBottomBar(Graphics g) {
      int j;
      // Tiles the bar image across the bottom 20 pixels.
      for(j = 0; j < GameData.screenWidth; j += this.bottomImage.getWidth()) {
         g.drawImage(this.bottomImage, j, GameData.screenHeight - 20, 0);
      }

      Farm.fontA.drawString(g, this.softKeyLabels[0], 5, GameData.screenHeight - 20, 0);
      Farm.fontA.drawString(g, this.softKeyLabels[1], GameData.screenWidth >> 1, GameData.screenHeight - 20, 1);
      Farm.fontA.drawString(g, this.softKeyLabels[2], GameData.screenWidth - 5, GameData.screenHeight - 20, 2);
   }

   /**
    * Called every frame. Timing uses wall-clock ms, so the step rate follows spinSpeed, but at
    * most one step happens per call.
    */
   public final void update() {
       if (spinSpeed != -1) {
           // advance steps
           if (System.currentTimeMillis() - lastStepTime >= spinSpeed) {
               // Wraps from 11 back to 0; from the initial -1, the first step selects slot 0.
               selectedIndex = (selectedIndex + 1) % slotCount;
               lastStepTime = System.currentTimeMillis();
           }
           // lengthen the step delay, capped at maxSpeed
           if (System.currentTimeMillis() - lastFrameTime >= spinAccel) {
               spinSpeed += spinAccel;
               if (spinSpeed > maxSpeed) spinSpeed = maxSpeed;
           }
           // once slowing has started, increase it every accelDelayMs
           if (spinAccel != 0 && System.currentTimeMillis() - lastAccelTime > accelDelayMs) {
               spinAccel += 6;
               lastAccelTime = System.currentTimeMillis();
           }
           lastFrameTime = System.currentTimeMillis();
           // stop at max delay when the label matches the target (or any if no target is set)
           if (spinSpeed >= maxSpeed && (targetIndex == -1 || slotLabelIndex[selectedIndex] == targetIndex)) {
               spinSpeed = -1;
               spinAccel = 0;
               // lastStepTime now marks the stop time for the one-second delay below.
               resultPending = true;
               lastStepTime = System.currentTimeMillis();
           }
       }
       // show message after 1s
       if (resultPending && System.currentTimeMillis() - lastStepTime > 1000L) {
           showResultDialog(pendingMessage, false);
           resultPending = false;
       }
   }

   /**
    * Slot i sits at 90° + 30°·i: slot 0 is below the center, slot 3 to its left, slot 6 above and
    * slot 9 to its right.
    */
   private static void drawWheel(Graphics g) {
       if (selectedImage == null || normalImage == null) return;
       int ay = (GameData.screenHeight - 18) >> 1;
       int ax = GameData.screenWidth >> 1;
       int spacing = slotCount;
       for(int i = 0; i < slotCount; ++i) {
           double angle = Math.PI / 2 + (Math.PI * 2 / spacing) * (double)i;
           int ix = ax + (int)(radius * Math.cos(angle));
           // sin(π/2 − π/6·i) equals cos(π/6·i), which together with the x term keeps every slot
           // on a circle of the given radius.
           int iy = ay + (int)(radius * Math.sin((Math.PI/2) - (Math.PI / (spacing >> 1)) * (double)i));
           Image img = selectedIndex == i ? selectedImage : normalImage;
           g.drawImage(img, ix, iy, 3);
           // draw label under icon (bottom)
           if (slotLabelIndex[i] != 0) {
               Farm.fontA.drawString(g, slotLabels[slotLabelIndex[i]], ix, iy + 10, 17);
           } else {
               Farm.fontD.drawString(g, slotLabels[slotLabelIndex[i]], ix, iy + 10, 17);
           }
       }
   }

   /**
    * In STATE_INFO_DISPLAY only OK is labelled; it closes the dialog and returns to ready.
    */
   public final void showResultDialog(String message, boolean playSound) {
       dialog.show(message, false);
       state = STATE_INFO_DISPLAY;
       setLabelsForState(state);
   }

   /**
    * State 0 clears all three labels, and unknown values leave them unchanged.
    */
   private void setLabelsForState(byte state) {
       switch(state) {

	         case 0:
	             softKeyLabels[0] = "";
	             softKeyLabels[1] = "";
	             softKeyLabels[2] = "";
	             return;

	         case STATE_INFO_DISPLAY:
	             softKeyLabels[0] = "";
	             softKeyLabels[1] = StringTable.getString(14);
	             softKeyLabels[2] = "";
	             return;

	         // Restores the side labels that startRound cleared.
	         case STATE_READY:
	             softKeyLabels[1] = StringTable.getString(317);
	             softKeyLabels[2] = StringTable.getString(9);
	             softKeyLabels[0] = StringTable.getString(318);
	             break;

	         case STATE_PLAY_CONFIRM:
	         // Both confirm dialogs use the left key to proceed and the right key to cancel,
	         // matching handleKey.
	         case STATE_SMS_CONFIRM:
	             softKeyLabels[0] = StringTable.getString(221);
	             softKeyLabels[1] = "";
	             softKeyLabels[2] = StringTable.getString(222);
	             return;

	         default:
	             break;
      }

   }

   /**
    * Amount shown in the payment confirmation on the first join press.
    */
   public final void setCost(int cost) {
	   this.cost = cost;
   }

   /**
    * In STATE_SMS_CONFIRM the left soft key sends the SMS built in handleKey and the right one
    * closes the dialog.
    */
   public final void showSmsDialog(String text, boolean errorFlag) {
      this.dialog.show(text, false);
      state = STATE_SMS_CONFIRM;
      this.setLabelsForState(state);
   }
}
