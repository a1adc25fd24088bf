/*
 * Decodes every server packet that reaches this handler and applies it to the game's shared static
 * state. handle reads the opcode and stores the packet's service id in gameType, then either
 * handles the case inline or passes it to a private helper. Each helper pulls fields with the
 * ItemListModel read helpers in the exact order the server wrote them, then pushes the values into
 * GameScreen, GameConfig, PageMenu, AlertManager, CardTable, CaroBoard, GameController or
 * PetManager, or into a PacketSender call. gameType picks the branch the room handlers take: 33
 * and 39 drive CardTable, 37 drives CaroBoard and 333 drives GameController. Any exception raised
 * while a packet is decoded is caught and logged in handle, so one malformed packet does not stop
 * the handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Singleton packet handler. Every helper except handleRoomLeave is static, so nearly all the state
 * it changes lives in static fields of other classes rather than in this object.
 */
public final class ClientHandler extends BaseHandler {
   /**
    * Created lazily on the first getInstance call and then reused for the life of the program.
    */
   private static ClientHandler instance = null;
   /**
    * Sender registered through setHandler. The handlers below reach PacketSender through its
    * static methods and getInstance instead of this field.
    */
   private static PacketSender handler;
   /**
    * Overwritten with the current packet's service id at the start of every handle call, so it
    * always reflects the packet being processed. The room helpers branch on it: 33 and 39 use
    * CardTable, 37 uses CaroBoard and 333 uses GameController.
    */
   public static int gameType;
   /**
    * Set only by opcode -121 with result 2, just before the value is formatted into an invitation
    * prompt with ShopItem.formatThousands.
    */
   public static String targetName;

   /**
    * Returns the shared handler and builds it on the first call. Later calls return the same
    * object.
    */
   public static ClientHandler getInstance() {
      if(instance == null) {
         instance = new ClientHandler();
      }

      return instance;
   }

   /**
    * Lifecycle hook that passes a pause straight to PacketSender.handleLogout. It keeps no state
    * of its own.
    */
   public final void pause() {
      PacketSender.handleLogout();
   }

   /**
    * Lifecycle hook that passes a resume to PacketSender.returnToLobby.
    */
   public final void resume() {
      PacketSender.returnToLobby();
   }

   /**
    * Stores the sender in the static field, so the last call wins for every caller.
    */
   public static void setHandler(PacketSender sender) {
      handler = sender;
   }

   /**
    * Central dispatch. Fields are read sequentially from the packet, so each case must consume
    * them in exactly the server's layout; reading one field too few or too many shifts every later
    * value. Cases that need no reply data return without reading anything. Opcodes with no case
    * reach the default branch and are ignored.
    */
   protected final void handle(Packet packet) {
      int code = packet.getOpcode();
      // Stored before the switch so that helpers such as handleRoomUpdate, which read the static
      // field rather than the packet, see this packet's service id.
      gameType = packet.getServiceId();

      try {
         switch(code) {
         // First byte is a status code. 0 and 1 show fixed literal messages. 2 carries an int
         // amount and a sender string, which are joined into one message. Any other status returns
         // without reading further.
         case -2000:
         {
            switch(ItemListModel.readByte(packet)) {
            case 0:
               GameScreen.instance.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 th\u1ef1c hi\u1ec7n", false);
               break;
            case 1:
               GameScreen.instance.showMessage("Chuy\u1ec3n ti\u1ec1n th\u00e0nh c\u00f4ng", false);
               break;
            case 2:
            {
               // The amount is read before the sender name. That order matches the packet layout
               // and must not be swapped.
               int amount = ItemListModel.readInt(packet);
               String sender = ItemListModel.readString(packet);
               GameScreen.instance.showMessage(new StringBuffer().append("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c ").append(amount).append(" t\u1eeb ").append(sender).toString(), false);
               return;
            }
            default:
               return;
            }
            return;
         }
         // A single int result code selects one of the fixed gift messages in handleGiftResult.
         case -491:
            handleGiftResult(packet);
            return;
         // The result byte splits into two branches that cannot both run: a value of zero or less
         // shows a 3000 ms failure message, and a positive value carries a map id, a user id and a
         // state.
         case -489:
         {
            byte result = ItemListModel.readByte(packet);
            if(result <= 0) {
               GameScreen.instance.showTimedMessage("\u1ea8n,hi\u1ec7n th\u00fa nu\u00f4i |kh\u00f4ng th\u00e0nh c\u00f4ng", 3000, false, false);
            }
            if(result > 0) {
               int mapId = ItemListModel.readInt(packet);
               // exitEventId holds the map id set by handleJoinMap, so visibility updates for any
               // other map are dropped before their user id and state are read.
               if(GameScreen.exitEventId == mapId) {
                  int userId = ItemListModel.readInt(packet);
                  int state = ItemListModel.readInt(packet);
                  // PetManager is updated only while the local player object exists, which means
                  // the client is inside a map.
                  if(GameScreen.player != null) {
                     PetManager.getInstance().setPetVisibility(userId, state);
                  }
               }
            }
            return;
         }
         // Raises the flag that handleRewardList lowers again once the rewards have been shown.
         case -487:
            GameScreen.hopActive = true;
            return;
         case -486:
            handleRewardList(packet);
            return;
         // Records the server's remaining time in milliseconds together with the local moment it
         // arrived. Later code can then measure elapsed local time from startTime against
         // countdownMillis.
         case -481:
         {
            long remaining = ItemListModel.readLong(packet);
            GameScreen.startTime = System.currentTimeMillis();
            GameScreen.countdownMillis = remaining;
            return;
         }
         case -461:
            // The new balance arrives as a long and goes straight to AlertManager.
            AlertManager.getInstance().updateBalance(ItemListModel.readLong(packet));
            return;
         case -459:
            handleResults(packet);
            return;
         case -458:
            handleRankingList(packet);
            return;
         // A false flag means the request was refused: the server's message is shown as alert 216
         // and the manager moves to phase 2. A true flag carries no more fields.
         case -453:
         {
            if(!ItemListModel.readBoolean(packet)) {
               String message = ItemListModel.readString(packet);
               AlertManager.getInstance().showAlert(216, message, false);
               // The getInstance result is discarded. The next call is static, and this pattern
               // repeats throughout the AlertManager cases.
               AlertManager.getInstance();
               AlertManager.startPhase(2);
            }
            // Turns the stored request timestamp into elapsed milliseconds before logging it. For
            // example, a request sent at 10,000 ms and answered at 10,350 ms logs 350. The same
            // three steps close most AlertManager replies.
            AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
            AlertManager.getInstance();
            AlertManager.logElapsed(AlertManager.requestTime);
            return;
         }
         case -451:
         {
            // One string is passed on unchanged as an AlertManager notice.
            String notice = ItemListModel.readString(packet);
            AlertManager.getInstance().showNotice(notice);
            return;
         }
         case -449:
         {
            // The amount is sent as an int and widened to long for setAmount, so values above the
            // int range cannot arrive through this opcode.
            long amount = ItemListModel.readInt(packet);
            AlertManager.getInstance().setAmount(amount);
            return;
         }
         case -448:
         {
            // A true flag is a reply to the local player's own request. A false flag reports
            // another member's readiness with a name and a ready boolean.
            if(ItemListModel.readBoolean(packet)) {
               int result;
               if((result = ItemListModel.readInt(packet)) == 1) {
                  // Result 1 restores the amount that opcode -447 saved in
                  // AlertManager.lastAmount.
                  AlertManager.getInstance().setAmount(AlertManager.lastAmount);
               }
               if(result == 2) {
                  // Result 2 names a player who blocks the action. Their name is built into the
                  // alert, and the manager is put into the waiting state.
                  String playerName = ItemListModel.readString(packet);
                  String message = new StringBuffer().append("Ng\u01b0\u1eddi ch\u01a1i ").append(playerName)
                        .append(" ch\u01b0a s\u1eb5ng s\u00e0ng|Ho\u1eb7c kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n ch\u01a1i").toString();
                  AlertManager.getInstance().showAlert(-1, message, false);
                  AlertManager.getInstance();
                  AlertManager.setWaiting(true);
               }
            } else {
               String playerName = ItemListModel.readString(packet);
               boolean ready;
               // The assignment inside the condition keeps ready for setMemberReady below, which
               // runs whether the player became ready or not.
               if(ready = ItemListModel.readBoolean(packet)) {
                  AlertManager.getInstance();
                  AlertManager.showStatusMessage(-1, new StringBuffer().append(playerName).append(" \u0111\u00e3 s\u1eb5ng s\u00e0ng").toString(), false, true);
               }
               AlertManager.getInstance();
               AlertManager.setMemberReady(playerName, ready);
            }
            AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
            AlertManager.getInstance();
            AlertManager.logElapsed(AlertManager.requestTime);
            return;
         }
         case -447:
         {
            // A true flag carries an int code: 1 shows alert 212, 3 shows alert 346, and other
            // codes show nothing. A false flag carries an amount instead.
            if(ItemListModel.readBoolean(packet)) {
               switch(ItemListModel.readInt(packet)) {
               case 1:
                  AlertManager.getInstance().showAlert(212, false);
                  break;
               case 3:
                  AlertManager.getInstance().showAlert(346, false);
                  break;
               default:
                  break;
               }
            } else {
               long amount = ItemListModel.readLong(packet);
               // Appending the long to an empty string converts it to its decimal text for the
               // alert.
               AlertManager.getInstance().showAlert(347, new StringBuffer().append("").append(amount).toString(), false);
               // Saved so that a later -448 reply with result 1 can restore this same amount.
               AlertManager.lastAmount = amount;
            }
            AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
            AlertManager.getInstance();
            AlertManager.logElapsed(AlertManager.requestTime);
            return;
         }
         case -446:
         {
            AlertManager.getInstance();
            // The manager is reset before the reply is read, so an exception during decoding still
            // leaves it reset.
            AlertManager.reset();
            if(ItemListModel.readBoolean(packet)) {
               int result;
               // In the true branch, result 1 starts phase 2 and result 2 shows alert 343. Any
               // other value only closes the timing.
               if((result = ItemListModel.readInt(packet)) == 1) {
                  AlertManager.getInstance();
                  AlertManager.startPhase(2);
               }
               if(result == 2) {
                  AlertManager.getInstance().showAlert(343, false);
               }
            } else {
               // In the false branch, the named player is removed from the group and a status
               // message about them is shown.
               String playerName = ItemListModel.readString(packet);
               AlertManager.getInstance();
               AlertManager.removeMember(playerName);
               AlertManager.getInstance();
               AlertManager.showStatusMessage(-1, new StringBuffer().append(playerName).append(" \u0111\u00e3 r\u1eddi kh\u1ecfi nh\u00f3m").toString(), false, true);
            }
            AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
            AlertManager.getInstance();
            AlertManager.logElapsed(AlertManager.requestTime);
            return;
         }
         // Opcodes -445 through -441 each go to a helper that starts by resetting AlertManager.
         case -445:
            handleGroupUpdate(packet);
            return;
         case -444:
            handleMemberList(packet);
            return;
         case -443:
            handleRankings(packet);
            return;
         case -442:
            handleRoomIds(packet);
            return;
         case -441:
            handleMemberIds(packet);
            return;
         case -440:
         {
            AlertManager.getInstance();
            // Reset comes first so that both outcomes start from a clean AlertManager state.
            AlertManager.reset();
            int slot;
            // -1 means no slot was granted and alert 326 is shown. Any other value is cast to byte
            // before it is stored, so values outside -128..127 wrap (200 becomes -56), and the
            // manager enters phase 8.
            if((slot = ItemListModel.readInt(packet)) != -1) {
               AlertManager.slot = (byte)slot;
               AlertManager.getInstance();
               AlertManager.startPhase(8);
               return;
            }
            AlertManager.getInstance().showAlert(326, false);
            return;
         }
         // Both opcodes are accepted and produce no action, and no fields are read from them.
         case -439:
         case -8:
            return;
         case -438:
            handleWheel(packet);
            return;
         case -437:
         {
            // The first byte is an outcome. -1 ends the spin with no prize, 0 covers the case
            // where the player cannot pay, and any other value is followed by a separate prize
            // byte and an int amount.
            switch(ItemListModel.readByte(packet)) {
            case -1:
               LuckyCycleScreen.instance.setTarget(-1, "Ch\u00fac b\u1ea1n may m\u1eafn l\u1ea7n sau");
               LuckyCycleScreen.instance.startRound();
               break;
            case 0:
            {
               String syntax;
               // With no SMS syntax stored at index 4, only a plain dialog is shown. Otherwise an
               // SMS dialog with string 334 is shown; the loaded syntax itself is not passed to
               // it.
               if((syntax = SmsStore.loadSms(4)) == null) {
                  LuckyCycleScreen.instance.showResultDialog("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ng\u1ecdc \u0111\u1ec3 tham gia", false);
                  break;
               }
               LuckyCycleScreen.instance.showSmsDialog(StringTable.getString(334), false);
               break;
            }
            default:
            {
               // The label table is offset by one: prize 2 selects slotLabels[3], and a prize of
               // -1 would select index 0. The amount is formatted by ShopItem.formatNumber.
               byte prize = ItemListModel.readByte(packet);
               int amount = ItemListModel.readInt(packet);
               LuckyCycleScreen.instance.setTarget(prize, new StringBuffer()
                     .append("Ch\u00fac m\u1eebng b\u1ea1n tr\u00fang|Gi\u1ea3i ")
                     .append(LuckyCycleScreen.slotLabels[prize + 1]).append("|B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c ")
                     .append(ShopItem.formatNumber(amount)).append(" ng\u1ecdc").toString());
               LuckyCycleScreen.instance.startRound();
               return;
            }
            }
            return;
         }
         case -436:
            // A single int is passed to the reward message. Opcode -435 does the same for the
            // result message.
            GameScreen.instance.showRewardMessage(ItemListModel.readInt(packet));
            return;
         case -435:
            GameScreen.instance.showResultMessage(ItemListModel.readInt(packet));
            return;
         case -434:
            handleIdArray(packet);
            return;
         case -432:
         {
            // A nonzero byte shows string 299 for 3000 ms. Zero shows string 279, the same string
            // that many failure branches in this class use.
            if(ItemListModel.readByte(packet) != 0) {
               GameScreen.instance.showTimedMessage(StringTable.getString(299), 3000, false);
               return;
            }
            GameScreen.instance.showMessage(StringTable.getString(279), false);
            return;
         }
         case -431:
         {
            // Layout: a field selector, its value, then level, experience and max health, followed
            // by one more int that is read only to move past it.
            int field = ItemListModel.readInt(packet);
            int value = ItemListModel.readInt(packet);
            int level = ItemListModel.readInt(packet);
            int experience = ItemListModel.readInt(packet);
            GameScreen.maxHealth = ItemListModel.readInt(packet);
            ItemListModel.readInt(packet);
            if(GameScreen.player != null) {
               // Max health is pushed into the player before the selected field is applied, so
               // case 4 below can set hp against the new maximum.
               GameScreen.player.setMaxHp(GameScreen.maxHealth);
            }
            // Stored progress is overwritten only when either value rises. For example, stored
            // level 5 with 900 experience and an incoming level 5 with 950 experience updates the
            // experience with no hit text, while an incoming level 6 also shows hit text 6. A
            // packet where both values fall changes nothing.
            if(level > GameScreen.playerLevel || experience > GameScreen.playerExperience) {
               if(level > GameScreen.playerLevel) {
                  Debug.log("level up to " + level);
                  GameScreen.instance.showHitText(level);
               }
               GameScreen.playerLevel = level;
               GameScreen.playerExperience = experience;
               GameScreen.instance.setDebugText(level, experience);
            }
            // The selector chooses the single attribute that value updates: 0 hair colour, 1
            // stamina percent, 2 clothes colour, 3 shirt colour, 4 health. The colour fields keep
            // only the low byte of value.
            switch(field) {
            case 0:
               GameScreen.hairColor = (byte)value;
               break;
            case 1:
               GameScreen.staminaPercent = value;
               break;
            case 2:
               GameScreen.clothesColor = (byte)value;
               return;
            case 3:
               GameScreen.shirtColor = (byte)value;
               break;
            case 4:
               GameScreen.health = value;
               if(GameScreen.player != null) {
                  GameScreen.player.setHp(GameScreen.health);
               }
               break;
            default:
               return;
            }
            return;
         }
         case -430:
            handleIdList(packet);
            return;
         case -429:
         {
            // Fields are userId, result, itemId, category and equipped. Packets about other users
            // only update that user's visible slots, while packets about the local player also
            // move inventory items and update GameScreen.
            int userId = ItemListModel.readInt(packet);
            int result = ItemListModel.readInt(packet);
            int itemId = ItemListModel.readInt(packet);
            int category = ItemListModel.readInt(packet);
            int equipped = ItemListModel.readInt(packet);
            if(userId != GameScreen.playerId) {
               Pet2 other;
               if((other = PetManager.getInstance().findById(userId)) != null) {
                  // For another user, a positive equipped value puts itemId into the slot chosen
                  // by category and any other value clears it to 0. Categories 7 and 20 share slot
                  // 8, and unknown categories or unknown users change nothing.
                  switch(category) {
                  case 2:
                     other.setSlot1(equipped > 0 ? itemId : 0);
                     return;
                  case 3:
                     other.setSlot2(equipped > 0 ? itemId : 0);
                     return;
                  case 4:
                     other.setSlot5(equipped > 0 ? itemId : 0);
                     return;
                  case 7:
                  case 20:
                     other.setSlot8(equipped > 0 ? itemId : 0);
                     return;
                  case 12:
                     other.startFeeding(equipped > 0 ? itemId : 0);
                     break;
                  case 13:
                     other.startTraining(equipped > 0 ? itemId : 0);
                     return;
                  case 21:
                     other.setSlot6(equipped > 0 ? itemId : 0);
                     return;
                  case 22:
                     other.setSlot7(equipped > 0 ? itemId : 0);
                     return;
                  default:
                     break;
                  }
               }
               return;
            }
            // The result code applies to the local player: 0 is a failure message, 1 is a
            // successful equip or unequip, and 2 is message 300.
            switch(result) {
            case 0:
               GameScreen.instance.showMessage(StringTable.getString(279), false);
               break;
            case 1:
            {
               int selected;
               // -1 means no inventory item is selected, so the item lists stay as they are and
               // only the equipment fields change.
               if((selected = GameScreen.instance.getSelectedItemId()) != -1) {
                  int menuType;
                  // On tab 4 the selected item moves from the bag list into the quest list. On tab
                  // 5 it moves back into the bag only when category is nonzero; otherwise it is
                  // only removed.
                  if((menuType = GameScreen.instance.getInventoryScreen().getTab()) == 4) {
                     ShopItem item = GameScreen.instance.getInventoryScreen().removeBagItem(selected);
                     GameScreen.instance.getInventoryScreen().addQuestItem(item);
                  } else if(menuType == 5) {
                     ShopItem item = GameScreen.instance.getInventoryScreen().removeQuestItem(selected);
                     if(category != 0) {
                        GameScreen.instance.getInventoryScreen().addBagItem(item);
                     }
                  }
               }
               // Only an equipped value of exactly 1 equips. Any other value falls through to the
               // clearing switch below, unlike the other-user branch, which tests for a positive
               // value.
               if(equipped == 1) {
                  switch(category) {
                  case 2:
                     GameScreen.weaponId = itemId;
                     GameScreen.player.setSlot1(itemId);
                     break;
                  case 3:
                     GameScreen.hairStyle = itemId;
                     GameScreen.player.setSlot2(itemId);
                     break;
                  case 4:
                     GameScreen.playerFace = itemId;
                     GameScreen.player.setSlot5(itemId);
                     break;
                  case 7:
                  case 20:
                     GameScreen.player.setSlot8(itemId);
                     GameScreen.glovesId = itemId;
                     break;
                  case 12:
                     GameScreen.petLevel = itemId;
                     GameScreen.player.startFeeding(itemId);
                     break;
                  case 13:
                     GameScreen.countLeft = itemId;
                     GameScreen.player.startTraining(itemId);
                     break;
                  case 21:
                     GameScreen.player.setSlot6(itemId);
                     GameScreen.shieldId = itemId;
                     break;
                  case 22:
                     GameScreen.player.setSlot7(itemId);
                     GameScreen.helmetId = itemId;
                     break;
                  default:
                     break;
                  }
                  GameScreen.instance.messageBox.show(StringTable.getString(298), 50, false, false);
                  break;
               }
               // Clearing covers categories 7/20, 12, 13, 21 and 22. Categories 2, 3 and 4 have no
               // clear case here, so their slots keep their item.
               switch(category) {
               case 7:
               case 20:
                  GameScreen.player.setSlot8(0);
                  GameScreen.glovesId = 0;
                  break;
               case 12:
                  GameScreen.player.startFeeding(0);
                  GameScreen.petLevel = 0;
                  break;
               case 13:
                  GameScreen.player.startTraining(0);
                  GameScreen.countLeft = 0;
                  break;
               case 21:
                  GameScreen.player.setSlot6(0);
                  GameScreen.shieldId = 0;
                  break;
               case 22:
                  GameScreen.player.setSlot7(0);
                  GameScreen.helmetId = 0;
                  break;
               default:
                  break;
               }
               GameScreen.instance.messageBox.show(StringTable.getString(297), 50, false, false);
               break;
            }
            case 2:
               GameScreen.instance.showMessage(StringTable.getString(300), false);
               return;
            default:
               return;
            }
            return;
         }
         case -428:
         {
            // Both ints are always read first. flag matters only for result 4, where it chooses
            // between strings 284 and 285 in the message box.
            int result = ItemListModel.readInt(packet);
            int flag = ItemListModel.readInt(packet);
            switch(result) {
            case 0:
               GameScreen.instance.showMessage(StringTable.getString(279), false);
               break;
            case 1:
               GameScreen.instance.showMessage(StringTable.getString(281), false);
               break;
            case 2:
            {
               // Result 2 names a player, whose name is appended after strings 282 and 283.
               String playerName = ItemListModel.readString(packet);
               GameScreen.instance.showMessage(new StringBuffer().append(StringTable.getString(282)).append(StringTable.getString(283)).append(playerName).toString(), false);
               break;
            }
            case 3:
               GameScreen.instance.showMessage(StringTable.getString(286), false);
               break;
            case 4:
               if(flag == 0) {
                  GameScreen.instance.messageBox.show(StringTable.getString(284), 50, false, true);
                  break;
               }
               GameScreen.instance.messageBox.show(StringTable.getString(285), 50, false, true);
               return;
            default:
               return;
            }
            return;
         }
         case -427:
            handleProfile(packet);
            return;
         case -420:
         {
            // The leading int is read only to reach the player name.
            ItemListModel.readInt(packet);
            String playerName = ItemListModel.readString(packet);
            Debug.log(playerName + " leave map");
            // When the local player leaves, exitEventId is cleared to -1. Every map-filtered
            // opcode (-489, -418, 422, 424, 425, 426) then ignores packets until handleJoinMap
            // sets a new map.
            if(playerName.equals(GameScreen.playerName)) {
               GameScreen.exitEventId = -1;
               return;
            }
            // Another player leaving is removed from PetManager, and the nearest-player choice is
            // recomputed because the removed entity may have been the nearest one.
            PetManager.getInstance().removeByName(playerName);
            GameScreen.instance.findNearestPlayer();
            return;
         }
         case -419:
            handleJoinMap(packet);
            return;
         case -418:
         {
            int mapId = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            int action = ItemListModel.readInt(packet);
            Debug.log("action: " + action);
            // The action applies only when it belongs to the map the client is currently in.
            if(GameScreen.exitEventId == mapId) {
               PetManager.getInstance().setStateById(userId, action);
               return;
            }
            return;
         }
         case -417:
         {
            // All six mail fields are read before the mode check, so both branches leave the
            // packet fully consumed.
            int senderId = ItemListModel.readInt(packet);
            String senderName = ItemListModel.readString(packet);
            int inviteType = ItemListModel.readInt(packet);
            String text = ItemListModel.readString(packet);
            int value = ItemListModel.readInt(packet);
            DateTime sentAt = ItemListModel.readStats(packet);
            // Outside mode 13 the mail is stored. In mode 13 only a notice made of string 366, the
            // sender name and a full stop replaces the notice board contents.
            if(GameScreen.instance.mode != 13) {
               GameScreen.instance.addMail(senderId, senderName, inviteType, text, value, sentAt);
               return;
            }
            String notice = new StringBuffer().append(StringTable.getString(366)).append(senderName).append(".").toString();
            NoticeBoard.getInstance().clear();
            NoticeBoard.getInstance().show(notice);
            return;
         }
         case -416:
         case -404:
         {
            // On screen 21 the success flag is shown through ZoneMapScreen as string 301 or 279.
            // Elsewhere success shows 301 for 3000 ms and failure shows 279.
            if(Core.GameCore.instance.screenManager.getScreenId() == 21) {
               ZoneMapScreen.showResult(StringTable.getString(ItemListModel.readBoolean(packet) ? 301 : 279));
               return;
            }
            if(ItemListModel.readBoolean(packet)) {
               GameScreen.instance.showTimedMessage(StringTable.getString(301), 3000, false);
               return;
            }
            GameScreen.instance.showMessage(StringTable.getString(279), false);
            return;
         }
         case -407:
            ZoneMapScreen.onPasswordChanged(ItemListModel.readInt(packet));
            return;
         case -406:
            handleUserList(packet);
            return;
         case -403:
         {
            // Each of the count records is an id, a name, an int and a boolean, gathered into
            // parallel arrays. A negative count throws when the arrays are allocated, and handle
            // catches it.
            int count = ItemListModel.readInt(packet);
            int[] ids = new int[count];
            String[] names = new String[count];
            int[] values = new int[count];
            boolean[] flags = new boolean[count];
            for(int i = 0; i < count; ++i) {
               ids[i] = ItemListModel.readInt(packet);
               names[i] = ItemListModel.readString(packet);
               values[i] = ItemListModel.readInt(packet);
               flags[i] = ItemListModel.readBoolean(packet);
            }
            PacketSender.getInstance();
            PacketSender.sendBatchUpdate(ids, names, values, flags);
            return;
         }
         case -402:
         {
            // Only status 1 carries an id list. Other statuses end the case without reading more.
            if(ItemListModel.readInt(packet) == 1) {
               int count = ItemListModel.readInt(packet);
               int[] ids = new int[count];
               for(int i = 0; i < count; ++i) {
                  ids[i] = ItemListModel.readInt(packet);
               }
               PacketSender.getInstance();
               PacketSender.applyIdList(ids);
               return;
            }
            return;
         }
         case -401:
         {
            // Code 0 carries a player name appended to string 275. Codes 1, 2 and 3 map to strings
            // 274, 277 and 278, and any other code maps to 279. Each message goes to
            // GameConfig.screen when screen 23, the one handleGameState opens for a room, is
            // active, and to GameScreen otherwise.
            switch(ItemListModel.readInt(packet)) {
            case 0:
            {
               String playerName = ItemListModel.readString(packet);
               if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
                  GameConfig.screen.showMessage(new StringBuffer().append(StringTable.getString(275)).append(playerName).toString(), false);
                  break;
               }
               GameScreen.instance.showMessage(new StringBuffer().append(StringTable.getString(275)).append(playerName).toString(), false);
               break;
            }
            case 1:
               if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
                  GameConfig.screen.showMessage(StringTable.getString(274), false);
                  break;
               }
               GameScreen.instance.showMessage(StringTable.getString(274), false);
               break;
            case 2:
               if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
                  GameConfig.screen.showMessage(StringTable.getString(277), false);
                  break;
               }
               GameScreen.instance.showMessage(StringTable.getString(277), false);
               break;
            case 3:
               if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
                  GameConfig.screen.showMessage(StringTable.getString(278), false);
                  break;
               }
               GameScreen.instance.showMessage(StringTable.getString(278), false);
               break;
            default:
               if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
                  GameConfig.screen.showMessage(StringTable.getString(279), false);
                  break;
               }
               GameScreen.instance.showMessage(StringTable.getString(279), false);
               return;
            }
            return;
         }
         case -320:
         {
            String requestId;
            // Applies only when the id matches the current room request; a reply for an older room
            // is ignored.
            if((requestId = ItemListModel.readString(packet)).equals(GameConfig.currentRequest)) {
               // Stops the room timers before the round flags are cleared, so no countdown can
               // fire against a room that is closing.
               if(PageMenu.refreshTimer != null) {
                  PageMenu.refreshTimer.cancel();
               }
               if(PageMenu.countdownView != null) {
                  PageMenu.countdownView.stop();
               }
               // For game type 333 the GameController table is also cleared.
               if(gameType == 333) {
                  GameController.getInstance();
                  GameController.clearTable();
               }
               GameConfig.roundRunning = false;
               GameConfig.ready = false;
               PageMenu.countdownActive = false;
               GameConfig.currentRequest = null;
               // If a PageMenu instance exists, the room screen is closed. Otherwise the game is
               // re-entered with a room code built from the room number and gameType.
               if(PageMenu.instance != null) {
                  GameConfig.screen.closeRoom();
               } else {
                  PacketSender.getInstance();
                  PacketSender.enterGame(RoomListPanel.buildRoomCode(GameConfig.roomNumber, gameType), gameType);
               }
               // Both message parts are joined with the '|' separator used in many messages in
               // this class.
               GameConfig.screen.showMessage(new StringBuffer().append(StringTable.getString(216)).append("|").append(StringTable.getString(217)).toString(), false);
            }
            return;
         }
         case -318:
            handleRoomCodes(packet);
            return;
         case -186:
            handleFriendList(packet);
            return;
         case -129:
         {
            // A true flag shows string 380 and a false flag shows 381, both for 3000 ms.
            if(ItemListModel.readBoolean(packet)) {
               GameScreen.instance.showTimedMessage(StringTable.getString(380), 3000, false);
               return;
            }
            GameScreen.instance.showTimedMessage(StringTable.getString(381), 3000, false);
            return;
         }
         case -127:
            handleTopEntries(packet);
            return;
         case -126:
         {
            // Sender, title, content and a boolean are read in this order and opened as a notice.
            String sender = ItemListModel.readString(packet);
            String title = ItemListModel.readString(packet);
            String content = ItemListModel.readString(packet);
            boolean unread = ItemListModel.readBoolean(packet);
            GameScreen.instance.openNotice(sender, title, content, unread);
            return;
         }
         case -124:
            handleFriendEntries(packet);
            return;
         case -123:
            handleRankingData(packet);
            return;
         case -122:
         {
            // Mode 1 flips hasPassword instead of setting it, so two mode-1 replies in a row
            // restore the original value. Opcode 316 later resets the flag to false.
            byte mode = ItemListModel.readByte(packet);
            String message = ItemListModel.readString(packet);
            GameConfig.screen.showMessage(message, false, true);
            if(mode == 1) {
               GameConfig.hasPassword = !GameConfig.hasPassword;
               return;
            }
            return;
         }
         case -121:
         {
            // Result 0 and 1 show strings 231 and 233. Result 2 is an invitation, which is shown
            // only on the room screen while away from the table, or on a GameScreen stage of type
            // 301; otherwise its fields are left unread.
            int result = ItemListModel.readInt(packet);
            gameType = packet.getServiceId();
            if(result == 0) {
               GameConfig.screen.showMessage(StringTable.getString(231), false);
               return;
            }
            if(result == 1) {
               GameConfig.screen.showMessage(StringTable.getString(233), false);
               return;
            }
            if(result == 2) {
               // GameConfig.screen is checked for null before the screen id is tested, because the
               // prompt is shown on it.
               if(GameConfig.screen != null && Core.GameCore.instance.screenManager.getScreenId() == 23 && GameConfig.isAwayFromTable()) {
                  targetName = ItemListModel.readString(packet);
                  String inviter = ItemListModel.readString(packet);
                  String gameName = "";
                  // The game name comes from gameType: 33 and 37 use table strings 236 and 237,
                  // while 333 and 39 use fixed literals. Any other type leaves the name empty.
                  if(gameType == 33) {
                     gameName = StringTable.getString(236);
                  }
                  if(gameType == 37) {
                     gameName = StringTable.getString(237);
                  }
                  if(gameType == 333) {
                     gameName = "Ba C\u00e2y ";
                  }
                  if(gameType == 39) {
                     gameName = "Ti\u1ebfn L\u00ean \u0110\u1ebfm L\u00e1 ";
                  }
                  // The prompt is built as inviter + string 234, then '|', the game name + string
                  // 238 + targetName formatted by ShopItem.formatThousands, then '|' and string
                  // 235.
                  GameConfig.screen.showPrompt(new StringBuffer().append(inviter).append(StringTable.getString(234)).append("|").append(gameName)
                        .append(StringTable.getString(238)).append(ShopItem.formatThousands(targetName)).append("|").append(StringTable.getString(235))
                        .toString(), false, false);
                  return;
               }
               if(GameScreen.instance != null && GameScreen.instance.stageType == 301) {
                  // Before the offer is shown, the inviting game type is stored in
                  // OfferInfo.itemId.
                  OfferInfo.itemId = gameType;
                  targetName = ItemListModel.readString(packet);
                  String inviter = ItemListModel.readString(packet);
                  String gameName = "";
                  if(gameType == 33) {
                     gameName = StringTable.getString(236);
                  }
                  if(gameType == 37) {
                     gameName = StringTable.getString(237);
                  }
                  if(gameType == 333) {
                     gameName = "Ba C\u00e2y ";
                  }
                  if(gameType == 39) {
                     gameName = "Ti\u1ebfn L\u00ean \u0110\u1ebfm L\u00e1 ";
                  }
                  GameScreen.instance.showOfferMessage(new StringBuffer().append(inviter).append(StringTable.getString(234)).append("|").append(gameName)
                        .append(StringTable.getString(238)).append(ShopItem.formatThousands(targetName)).append("|").append(StringTable.getString(235))
                        .toString(), false);
                  return;
               }
            }
            return;
         }
         case -120:
            handleRoomCodeList(packet);
            return;
         case -110:
            handleTopList(packet);
            return;
         case -105:
            // Images arrive as id/flag/bytes records and are stored in the "Item" cache. The ids
            // are then passed on.
            saveImages(packet, "Item");
            return;
         case -104:
         {
            // Fields are result, flag, userId, itemId, category and a pet kind byte. All six are
            // read before the user id decides whether this is the local player's purchase.
            int result = ItemListModel.readInt(packet);
            int flag = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            int itemId = ItemListModel.readInt(packet);
            int category = ItemListModel.readInt(packet);
            Debug.log("___________________________ SHOP: CATELOGY = " + category);
            byte petKind = ItemListModel.readByte(packet);
            if(userId == GameScreen.playerId) {
               switch(result) {
               case 0:
                  // For result 0, flag chooses between strings 284 and 285, the same pair that
                  // opcode -428 uses.
                  if(flag == 0) {
                     GameScreen.instance.messageBox.show(StringTable.getString(284), 50, false, true);
                     return;
                  }
                  GameScreen.instance.messageBox.show(StringTable.getString(285), 50, false, true);
                  return;
               case 1:
                  // Result 1 equips the bought item at once: the category picks both the
                  // GameScreen field and the player slot, and the message string varies by
                  // category (287, 289, 290, 291). Unknown categories only show 287.
                  switch(category) {
                  case 2:
                     GameScreen.weaponId = itemId;
                     GameScreen.player.setSlot1(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 3:
                     GameScreen.hairStyle = itemId;
                     GameScreen.player.setSlot2(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 4:
                     GameScreen.playerFace = itemId;
                     GameScreen.player.setSlot5(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(289), 50, false, false);
                     return;
                  case 5:
                     GameScreen.armorId = itemId;
                     GameScreen.player.setSlot3(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(290), 50, false, false);
                     return;
                  case 6:
                     GameScreen.shoesId = itemId;
                     GameScreen.player.setSlot0(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(291), 50, false, false);
                     return;
                  case 7:
                  case 20:
                     GameScreen.glovesId = itemId;
                     GameScreen.player.setSlot8(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 11:
                     // Category 11 creates a companion of kind petKind, activates it and places it
                     // 20 units lower on y than the player.
                     GameScreen.petVisibility = 1;
                     GameScreen.petType = petKind;
                     GameScreen.player.setCompanion(Pet.create(GameScreen.player, petKind));
                     GameScreen.player.getCompanion().setActive(true);
                     GameScreen.player.getCompanion().setPosition(GameScreen.player.getX(), GameScreen.player.getY() + 20);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 12:
                     GameScreen.petLevel = itemId;
                     GameScreen.player.startFeeding(itemId);
                     Debug.log("BUY ITEM: FLYING ITEMS .................. ID = " + itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 13:
                     GameScreen.countLeft = itemId;
                     GameScreen.player.startTraining(itemId);
                     Debug.log("BUY ITEM: SLIDING ITEMS ................. ID = " + itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 21:
                     GameScreen.shieldId = itemId;
                     GameScreen.player.setSlot6(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  case 22:
                     GameScreen.helmetId = itemId;
                     GameScreen.player.setSlot7(itemId);
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  default:
                     GameScreen.instance.messageBox.show(StringTable.getString(287), 50, false, false);
                     return;
                  }
               case 2:
                  GameScreen.instance.messageBox.show(StringTable.getString(288), 50, false, false);
                  break;
               default:
                  break;
               }
               return;
            }
            // For other users only a successful category-11 purchase is shown, by giving that
            // entity its own companion. Nothing happens if PetManager does not know the user.
            Pet2 other;
            if(result == 1 && category == 11 && (other = PetManager.getInstance().findById(userId)) != null) {
               other.setCompanion(Pet.create(other, petKind));
               other.getCompanion().setActive(true);
               other.getCompanion().setPosition(other.getX(), other.getY() + 20);
            }
            return;
         }
         case -102:
            handleShopList(packet);
            return;
         case -80:
         {
            // The server text is shown for 3000 ms.
            String message = ItemListModel.readString(packet);
            GameScreen.instance.showTimedMessage(message, 3000, false, true);
            return;
         }
         case -14:
            handleSmsConfig(packet);
            return;
         case -13:
         {
            // The trailing int is read only to consume it. The message goes to the notice board
            // unless screen 24 is active.
            String message = ItemListModel.readString(packet);
            ItemListModel.readInt(packet);
            if(Core.GameCore.instance.screenManager.getScreenId() != 24) {
               NoticeBoard.getInstance().clear();
               NoticeBoard.getInstance().show(message);
            }
            return;
         }
         case -12:
            handleBag(packet);
            return;
         case -7:
         {
            // Only a value of 1 switches to screen 21, the same screen opcode -6 opens after
            // loading character data.
            if(ItemListModel.readInt(packet) == 1) {
               Core.GameCore.instance.screenManager.switchScreen((short)21, false);
            }
            return;
         }
         case -6:
         {
            // Character data arrives in a fixed order that this sequence mirrors: level,
            // experience, class, race, face, then the item ids, colours, health values, pet
            // fields, the zone bytes and the user id. Inserting or moving a read would misassign
            // every later field.
            GameScreen.playerLevel = ItemListModel.readInt(packet);
            GameScreen.playerExperience = ItemListModel.readInt(packet);
            GameScreen.playerClass = ItemListModel.readByte(packet);
            GameScreen.playerRace = ItemListModel.readByte(packet);
            GameScreen.playerFace = ItemListModel.readInt(packet);
            GameScreen.shoesId = ItemListModel.readInt(packet);
            GameScreen.armorId = ItemListModel.readInt(packet);
            GameScreen.weaponId = ItemListModel.readInt(packet);
            GameScreen.hairStyle = ItemListModel.readInt(packet);
            GameScreen.helmetId = ItemListModel.readInt(packet);
            GameScreen.glovesId = ItemListModel.readInt(packet);
            GameScreen.shieldId = ItemListModel.readInt(packet);
            GameScreen.countLeft = ItemListModel.readInt(packet);
            Debug.log("[RESPONSE GETCHARACTERINFO] Sliding = " + GameScreen.countLeft);
            GameScreen.hairColor = ItemListModel.readByte(packet);
            GameScreen.shirtColor = ItemListModel.readByte(packet);
            GameScreen.health = ItemListModel.readInt(packet);
            GameScreen.maxHealth = ItemListModel.readInt(packet);
            GameScreen.staminaPercent = ItemListModel.readInt(packet);
            GameScreen.clothesColor = ItemListModel.readByte(packet);
            GameScreen.petType = ItemListModel.readByte(packet);
            ItemListModel.readInt(packet);
            GameScreen.petVisibility = ItemListModel.readInt(packet);
            ZoneMapScreen.zoneActivated = ItemListModel.readBytes(packet);
            GameScreen.userId = ItemListModel.readInt(packet);
            // Only a limited account with at least 3 play hours is flagged. For example, playHours
            // 3 sets playedTooLong and playHours 2 does not.
            if(Core.GameCore.instance.playTimeLimited && Core.GameCore.instance.playHours >= 3L) {
               Debug.log("time: " + Core.GameCore.instance.playHours);
               ZoneMapScreen.playedTooLong = true;
            }
            // The device info request is sent after the screen switch, using the player name
            // stored by the login reply, opcode -5.
            Core.GameCore.instance.screenManager.switchScreen((short)21, false);
            PacketSender.getInstance();
            PacketSender.sendDeviceInfo(GameScreen.playerName);
            return;
         }
         case -5:
         {
            // Login reply: the player id, two ints consumed, the dynamic flag, the player name,
            // one int consumed, then the time limit, the limited-play flag and a final boolean.
            GameScreen.playerId = ItemListModel.readInt(packet);
            ItemListModel.readInt(packet);
            ItemListModel.readInt(packet);
            GameConfig.dynamicFlag = ItemListModel.readBoolean(packet);
            GameScreen.playerName = ItemListModel.readString(packet);
            ItemListModel.readInt(packet);
            int timeLimit = ItemListModel.readInt(packet);
            // playTimeLimited is assigned before setTimeLimit is called.
            Core.GameCore.instance.playTimeLimited = ItemListModel.readBoolean(packet);
            Core.GameCore.instance.setTimeLimit(timeLimit);
            // A false final flag moves to screen 18. A true flag keeps the user on the alert
            // screen with string 47.
            if(!ItemListModel.readBoolean(packet)) {
               Core.GameCore.instance.screenManager.switchScreen((short)18, false);
               return;
            }
            AlertScreen.getInstance().showMessage(StringTable.getString(47), true);
            return;
         }
         case -4:
         {
            // Version and link strings go straight to PacketSender.checkVersion.
            String version = ItemListModel.readString(packet);
            String link = ItemListModel.readString(packet);
            PacketSender.getInstance();
            PacketSender.checkVersion(version, link);
            return;
         }
         case -3:
         {
            // Code 0 shows string 254 and codes 2 to 6 show fixed literal messages. Code 1 and any
            // other code show nothing. Each branch casts the current screen to AlertScreen, so a
            // different screen raises ClassCastException, which handle catches.
            switch(ItemListModel.readInt(packet)) {
            case 0:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(254), false);
               break;
            case 2:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage("Ng\u00e0y sinh kh\u00f4ng h\u1ee3p l\u1ec7", false);
               break;
            case 3:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage("Email kh\u00f4ng h\u1ee3p l\u1ec7", false);
               break;
            case 4:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage("Email \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd", false);
               break;
            case 5:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage("CMND \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd", false);
               break;
            case 6:
               ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).showMessage("Ng\u00e0y c\u1ea5p CMND kh\u00f4ng h\u1ee3p l\u1ec7", false);
               return;
            default:
               return;
            }
            return;
         }
         case -2:
            // Both strings are stored and then replaced by their StringCodec.decode form, so
            // Messages keeps only the decoded values.
            Messages.login = ItemListModel.readString(packet);
            Messages.password = ItemListModel.readString(packet);
            Messages.login = StringCodec.decode(Messages.login);
            Messages.password = StringCodec.decode(Messages.password);
            AlertScreen.instance.showTimedMessage(StringTable.getString(253), 2000L, false, true);
            ((AlertScreen)Core.GameCore.instance.screenManager.currentScreen).reset();
            return;
         case -1:
         {
            // The server sends only a message id; PacketSender turns it into a message.
            int messageId = ItemListModel.readInt(packet);
            PacketSender.getInstance();
            PacketSender.showServerMessage(messageId);
            return;
         }
         case 201:
         {
            // The request type is stored before the status is read, because status 2 uses it later
            // to choose the prompt wording.
            GameConfig.requestType = ItemListModel.readByte(packet);
            byte status;
            if((status = ItemListModel.readByte(packet)) == 0) {
               String message = ItemListModel.readString(packet);
               GameConfig.screen.showMessage(message, false, true);
               return;
            }
            if(status == 1) {
               GameConfig.screen.showMessage("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi", false);
               return;
            }
            if(status == 2) {
               // For status 2 one int and one string are consumed. The inviter name, amount and
               // message are then kept in GameConfig so they outlive this call.
               ItemListModel.readInt(packet);
               ItemListModel.readString(packet);
               GameConfig.inviterName = ItemListModel.readString(packet);
               GameConfig.inviteAmount = ItemListModel.readLong(packet);
               GameConfig.inviteMessage = ItemListModel.readString(packet);
               // Request type 1 builds the prompt from the amount followed by '$'. Any other type
               // uses the invite message text instead.
               if(GameConfig.requestType == 1) {
                  GameConfig.screen.showPrompt(new StringBuffer().append(GameConfig.inviterName)
                        .append(" mu\u1ed1n c\u01b0\u1ee3c ri\u00eang v\u1edbi b\u1ea1n ")
                        .append(GameConfig.inviteAmount).append("$").toString(), false, true);
                  return;
               }
               GameConfig.screen.showPrompt(new StringBuffer().append(GameConfig.inviterName)
                     .append(" mu\u1ed1n k\u00e9 c\u1eeda v\u1edbi ").append(GameConfig.inviteMessage).toString(), false, true);
            }
            return;
         }
         case 203:
            handleBetResult(packet);
            return;
         case 207:
         {
            // After an int and a string, the sender and text follow. setInfo takes the text first
            // and the sender second.
            ItemListModel.readInt(packet);
            ItemListModel.readString(packet);
            String sender = ItemListModel.readString(packet);
            String text = ItemListModel.readString(packet);
            PageMenu.pageList.setInfo(text, sender);
            return;
         }
         case 213:
            // The phase duration and its local start time are stored together, then the turn
            // begins. Opcode 313 sets the same pair, and opcode 319 sets it back-dated.
            GameController.phaseDuration = ItemListModel.readInt(packet);
            GameController.phaseStartMillis = System.currentTimeMillis();
            GameController.getInstance().startTurn();
            return;
         case 301:
            handleRoomList(packet);
            return;
         case 304:
         {
            // After an int and a string are consumed, a name, a text and a flag open a CardTable
            // session.
            ItemListModel.readInt(packet);
            ItemListModel.readString(packet);
            String playerName = ItemListModel.readString(packet);
            String text = ItemListModel.readString(packet);
            boolean flag = ItemListModel.readBoolean(packet);
            CardTable.getInstance().enterSession(playerName, text, flag);
            return;
         }
         case 307:
            handleRoomUpdate(packet);
            return;
         case 308:
         {
            String sender = ItemListModel.readString(packet);
            String senderName = ItemListModel.readString(packet);
            String text;
            // Text starting with "@@" is a control line, text starting with "$$" is skipped, and
            // any other text is room chat.
            if((text = ItemListModel.readString(packet)).startsWith("@@")) {
               // "@@FEE" text keeps everything from index 6 on, dropping the five-character tag
               // and the one character after it, so "@@FEE:500" becomes "500". The value goes to
               // CardTable for game types 33 and 39 and to CaroBoard for all others.
               if(text.startsWith("@@FEE")) {
                  Debug.log("fee: " + text);
                  if(gameType != 33 && gameType != 39) {
                     CaroBoard.message = text.substring(6);
                     return;
                  }
                  CardTable.scoreDelta = text.substring(6);
                  return;
               }
               // For game types 33 and 39, the character at index 2 is a rank digit and the name
               // starts at index 4, so "@@1 abc" gives rank 1 and name "abc". Rank 0 adds to
               // pendingNames; ranks 1 and 2 add to waitingList. A non-digit raises
               // NumberFormatException, which handle catches.
               if(gameType == 33 || gameType == 39) {
                  int rank = Integer.parseInt(text.substring(2, 3));
                  String playerName = text.substring(4);
                  switch(rank) {
                  case 0:
                     new StringBuffer().append(playerName).append(StringTable.getString(187)).toString();
                     GameConfig.pendingNames.addElement(playerName);
                     break;
                  case 1:
                     new StringBuffer().append(playerName).append(StringTable.getString(188)).toString();
                     GameConfig.waitingList.addElement(playerName);
                     break;
                  case 2:
                     new StringBuffer().append(playerName).append(StringTable.getString(189)).toString();
                     GameConfig.waitingList.addElement(playerName);
                     break;
                  default:
                     break;
                  }
               }
               if(gameType == 333) {
                  int rank = Integer.parseInt(text.substring(2, 3));
                  String playerName = text.substring(4);
                  new StringBuffer().append(playerName).append(rank == 1 ? "t\u1edbi nh\u1ea5t" : " t\u1edbi nh\u00ec").toString();
               }
               return;
            }
            if(text.startsWith("$$")) {
               if(gameType != 33 && gameType != 39) {
                  return;
               }
               text.substring(2);
               return;
            }
            System.currentTimeMillis();
            // Chat is shown only when the sender field equals the current room request id, and the
            // sender name is remembered for the screen.
            if(sender.equals(GameConfig.currentRequest)) {
               GameConfig.chatSender = senderName;
               GameConfig.screen.showMessage(text);
            }
            return;
         }
         case 309:
         {
            // One move packet per game type: 33 and 39 carry a name, seat, card bytes, the next
            // player and a flag; 37 carries a name, a move int and the next player; 333 carries
            // only the name of the player who is done. Each layout starts with an int and a string
            // that are consumed.
            if(gameType == 33 || gameType == 39) {
               ItemListModel.readInt(packet);
               ItemListModel.readString(packet);
               String playerName = ItemListModel.readString(packet);
               int seat = ItemListModel.readInt(packet);
               byte[] cards = ItemListModel.readBytes(packet);
               String nextPlayer = ItemListModel.readString(packet);
               boolean flag = ItemListModel.readBoolean(packet);
               CardTable.getInstance().startRound(playerName, seat, cards, nextPlayer, flag);
            }
            if(gameType == 37) {
               ItemListModel.readInt(packet);
               ItemListModel.readString(packet);
               String playerName = ItemListModel.readString(packet);
               int move = ItemListModel.readInt(packet);
               String nextPlayer = ItemListModel.readString(packet);
               CaroBoard.getInstance().applyMove(playerName, move, nextPlayer);
            }
            if(gameType == 333) {
               ItemListModel.readInt(packet);
               ItemListModel.readString(packet);
               String playerName = ItemListModel.readString(packet);
               GameController.getInstance().markPlayerDone(playerName);
            }
            return;
         }
         case 310:
            handleRoomLeave(packet);
            return;
         case 311:
            handleRoundResults(packet);
            return;
         case 312:
         {
            ItemListModel.readInt(packet);
            ItemListModel.readString(packet);
            // Success stores the round timestamp, empties the ready list and resets the screen.
            // String 212 is shown to everyone except the first name in the room list.
            boolean success = ItemListModel.readBoolean(packet);
            long timestamp = ItemListModel.readLong(packet);
            if(success) {
               GameConfig.roundTimestamp = timestamp;
               GameConfig.roomMembers.removeAllElements();
               GameConfig.screen.reset();
               if(!GameScreen.playerName.equals(PageMenu.pageNames[0])) {
                  GameConfig.screen.showMessage(StringTable.getString(212), false);
               }
            } else {
               // On failure, an int is consumed before the server's message is shown.
               ItemListModel.readInt(packet);
               String message = ItemListModel.readString(packet);
               GameConfig.screen.showMessage(message, false, true);
            }
            // If the local player is still ready, the room timer is restarted after either
            // outcome.
            if(GameConfig.ready) {
               PageMenu.instance.startTimer();
            }
            return;
         }
         case 313:
         {
            ItemListModel.readInt(packet);
            ItemListModel.readString(packet);
            ItemListModel.readString(packet);
            // The dealt bytes come before the game-specific fields.
            byte[] data = ItemListModel.readBytes(packet);
            // For game types 33 and 39, an owner and a flag follow. resultsPending is raised so
            // that the next 311 shows results once, and the waiting list empties because a new
            // round has started.
            if(gameType == 33 || gameType == 39) {
               String owner = ItemListModel.readString(packet);
               boolean flag = ItemListModel.readBoolean(packet);
               GameConfig.resultsPending = true;
               CardTable.currentPlayerName = owner;
               GameConfig.waitingList.removeAllElements();
               CardTable.getInstance().loadState(data, flag, owner);
               GameConfig.screen.startThirteen();
            }
            // For game type 333, the screen switches before the cards are dealt, and the phase
            // duration that follows starts a new timed phase.
            if(gameType == 333) {
               GameConfig.screen.startThreeCard();
               GameController.getInstance().dealCards(data);
               GameConfig.resultsPending = true;
               GameController.phaseDuration = ItemListModel.readInt(packet);
               GameController.phaseStartMillis = System.currentTimeMillis();
               GameConfig.waitingList.removeAllElements();
            }
            return;
         }
         case 315:
            handleGameState(packet);
            return;
         case 316:
         {
            ItemListModel.readString(packet);
            String playerName = ItemListModel.readString(packet);
            boolean success = ItemListModel.readBoolean(packet);
            // Round and ready flags and the countdown are cleared whether or not the leave
            // succeeded.
            GameConfig.roundRunning = false;
            GameConfig.ready = false;
            PageMenu.countdownActive = false;
            if(PageMenu.countdownView != null) {
               PageMenu.countdownView.stop();
            }
            if(success) {
               // Only when the named player is the local player are the request, the name lists,
               // the page slot and the member entry cleared, together with the game-specific
               // table.
               if(GameScreen.playerName.equals(playerName)) {
                  GameConfig.currentRequest = null;
                  GameConfig.waitingList.removeAllElements();
                  GameConfig.pendingNames.removeAllElements();
                  removeUser(playerName);
                  if(gameType == 333) {
                     GameController.getInstance();
                     GameController.clearTable();
                  }
                  GameConfig.roomMembers.removeElement(playerName);
                  if(gameType == 33 || gameType == 39) {
                     CardTable.getInstance().reset();
                  }
               }
               // On any success the password flag is cleared and the game's room list is entered
               // again through the room code.
               GameConfig.hasPassword = false;
               PacketSender.getInstance();
               PacketSender.enterGame(RoomListPanel.buildRoomCode(GameConfig.roomNumber, gameType), gameType);
            } else {
               GameConfig.screen.showMessage(StringTable.getString(174), false);
            }
            // Asks the VM to collect the room objects that were just released.
            Runtime.getRuntime().gc();
            return;
         }
         case 319:
            handleRoomStatus(packet);
            return;
         case 422:
         {
            int mapId = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            String text = ItemListModel.readString(packet);
            // Only text for the current map is used. Another user's text goes to
            // PetManager.setNameById; the local player's text is spoken by the player object, if
            // it exists.
            if(GameScreen.exitEventId == mapId) {
               if(userId != GameScreen.playerId) {
                  PetManager.getInstance().setNameById(userId, text);
                  return;
               }
               if(GameScreen.player != null) {
                  GameScreen.player.say(text);
                  return;
               }
            }
            return;
         }
         case 424:
         {
            int mapId = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            int x = ItemListModel.readInt(packet);
            int y = ItemListModel.readInt(packet);
            Pet2 pet;
            // The new position is applied only when the map matches and the entity is known.
            // Unknown ids are ignored.
            if(GameScreen.exitEventId == mapId && (pet = PetManager.getInstance().findById(userId)) != null) {
               Debug.log("New position for " + pet.name + ": " + x + ", " + y);
               PetManager.getInstance().setTarget(pet, x, y);
            }
            return;
         }
         case 425:
         {
            int mapId = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            int value = ItemListModel.readInt(packet);
            // Both opcode 425 and opcode 426 carry map, user and value ints and act only on the
            // current map.
            if(GameScreen.exitEventId == mapId) {
               PetManager.getInstance().markIdle(userId, value);
               return;
            }
            return;
         }
         case 426:
         {
            int mapId = ItemListModel.readInt(packet);
            int userId = ItemListModel.readInt(packet);
            int value = ItemListModel.readInt(packet);
            if(GameScreen.exitEventId == mapId) {
               PetManager.getInstance().linkEntities(userId, value);
               return;
            }
            return;
         }
         case 433:
            handleImageData(packet);
            return;
         default:
            break;
         }
         return;
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("ClientHandler onMessage :" + e.toString());
         return;
      }
   }

   /**
    * The int status selects 0 for no action, 1 for the full map snapshot sent when the client
    * joins, and 2 for a single player arriving on a map.
    */
   private static void handleJoinMap(Packet packet) {
      switch(ItemListModel.readInt(packet)) {
      case 0:
         return;
      case 1:
      {
         // The new map id is stored first. Every later map-filtered packet compares against it.
         GameScreen.exitEventId = ItemListModel.readInt(packet);
         // For stage types 202, 203 and 204, joining a map also sends the room start request.
         if(GameScreen.instance.stageType == 203 || GameScreen.instance.stageType == 202 || GameScreen.instance.stageType == 204) {
            PacketSender.getInstance();
            PacketSender.sendRoomStart();
         }
         // The zone is the last two digits of the map id plus one, so map 1203 gives zone 4.
         GameScreen.zoneId = GameScreen.exitEventId % 100 + 1;
         Debug.log("[ RESPONSE ]   ZONE = " + GameScreen.zoneId);
         GameScreen.disableSpawnPoint();
         Debug.log("[ RESPONSE ]   JOIN map: " + GameScreen.exitEventId);
         // Entities from the previous map are cleared before the snapshot's users are added, so
         // the list holds only this map's players.
         PetManager.getInstance().clear();
         int userCount = ItemListModel.readInt(packet);
         Debug.log(" case 1 Number user:" + userCount);
         // Each user record has 19 fields in a fixed order: name, id, x, y, two bytes, nine item
         // ints, hp, a pet kind byte and a pet status int.
         for(int i = 0; i < userCount; ++i) {
            String name = ItemListModel.readString(packet);
            int userId = ItemListModel.readInt(packet);
            int posX = ItemListModel.readInt(packet);
            int posY = ItemListModel.readInt(packet);
            byte gender = ItemListModel.readByte(packet);
            byte race = ItemListModel.readByte(packet);
            int headItem = ItemListModel.readInt(packet);
            int bodyItem = ItemListModel.readInt(packet);
            int legItem = ItemListModel.readInt(packet);
            int weaponItem = ItemListModel.readInt(packet);
            int mountItem = ItemListModel.readInt(packet);
            int ringItem = ItemListModel.readInt(packet);
            int beltItem = ItemListModel.readInt(packet);
            int neckItem = ItemListModel.readInt(packet);
            int slidingItem = ItemListModel.readInt(packet);
            int hp = ItemListModel.readInt(packet);
            byte petKind = ItemListModel.readByte(packet);
            int petStatus = ItemListModel.readInt(packet);
            Debug.log("case 1 Pet status:" + petStatus);
            Pet2 pet;
            // If createEntity returns null, the record is skipped. All of its fields were already
            // read, so the next record still lines up.
            if((pet = PetManager.getInstance().createEntity(name, userId, posX, posY, gender, mountItem, weaponItem, bodyItem, headItem, legItem, race, ringItem, beltItem, neckItem)) != null) {
               pet.setHp(hp);
               pet.startTraining(slidingItem);
               // A pet kind of 0 means no companion. Any other kind creates one, enables it with
               // the status and places it 20 units lower on y than the owner.
               if(petKind != 0) {
                  pet.setCompanion(Pet.create(pet, petKind));
                  pet.setEnabled(petStatus);
                  pet.getCompanion().setActive(true);
                  pet.getCompanion().setPosition(pet.getX(), pet.getY() + 20);
               }
               int[] missing;
               // When ImageCache returns a non-null array for the entity's slot items, those ids
               // are sent with the user id through sendListPayload.
               if((missing = ImageCache.getInstance("Item").filterMissing(pet.getSlotItems())) != null) {
                  PacketSender.getInstance();
                  PacketSender.sendListPayload(userId, missing);
               }
               Debug.log("old user: " + name);
            }
         }
         return;
      }
      case 2:
      {
         int mapId = ItemListModel.readInt(packet);
         String name = ItemListModel.readString(packet);
         int userId = ItemListModel.readInt(packet);
         int posX = ItemListModel.readInt(packet);
         int posY = ItemListModel.readInt(packet);
         byte gender = ItemListModel.readByte(packet);
         byte race = ItemListModel.readByte(packet);
         int headItem = ItemListModel.readInt(packet);
         int bodyItem = ItemListModel.readInt(packet);
         int legItem = ItemListModel.readInt(packet);
         int weaponItem = ItemListModel.readInt(packet);
         int mountItem = ItemListModel.readInt(packet);
         int ringItem = ItemListModel.readInt(packet);
         int beltItem = ItemListModel.readInt(packet);
         int neckItem = ItemListModel.readInt(packet);
         int slidingItem = ItemListModel.readInt(packet);
         int hp = ItemListModel.readInt(packet);
         byte petKind = ItemListModel.readByte(packet);
         int petStatus = ItemListModel.readInt(packet);
         Debug.log("case 2 Pet status:" + petStatus);
         // A newcomer on another map is read fully but not created.
         if(GameScreen.exitEventId == mapId) {
            Debug.log("new user: " + name);
            Pet2 pet;
            (pet = PetManager.getInstance().createEntity(name, userId, posX, posY, gender, mountItem, weaponItem, bodyItem, headItem, legItem, race, ringItem, beltItem, neckItem)).setHp(hp);
            pet.startTraining(slidingItem);
            int[] missing;
            if((missing = ImageCache.getInstance("Item").filterMissing(pet.getSlotItems())) != null) {
               PacketSender.getInstance();
               PacketSender.sendListPayload(userId, missing);
            }
            if(petKind != 0) {
               pet.setCompanion(Pet.create(pet, petKind));
               pet.setEnabled(petStatus);
               pet.getCompanion().setActive(true);
               pet.getCompanion().setPosition(pet.getX(), pet.getY() + 20);
            }
         }
         break;
      }
      default:
         break;
      }
   }

   private static void handleProfile(Packet packet) {
      // A zero status shows failure string 279 and stops before any profile field is read.
      if(ItemListModel.readInt(packet) == 0) {
         GameScreen.instance.showMessage(StringTable.getString(279), false);
         return;
      }
      // The fixed profile fields come first, then ratings_count records of ten fields each: id,
      // level, name, race, hair, two DateTime values and three counters.
      String name = ItemListModel.readString(packet);
      int user_level = ItemListModel.readInt(packet);
      int user_race = ItemListModel.readInt(packet);
      int hair_style = ItemListModel.readInt(packet);
      int user_head = ItemListModel.readInt(packet);
      byte user_gender = ItemListModel.readByte(packet);
      byte user_class = ItemListModel.readByte(packet);
      int user_body = ItemListModel.readInt(packet);
      int user_leg = ItemListModel.readInt(packet);
      int user_wapon = ItemListModel.readInt(packet);
      int user_mount = ItemListModel.readInt(packet);
      int user_ring = ItemListModel.readInt(packet);
      int user_belt = ItemListModel.readInt(packet);
      int user_necklace = ItemListModel.readInt(packet);
      int user_offhand = ItemListModel.readInt(packet);
      byte cur_mana = ItemListModel.readByte(packet);
      byte max_mana = ItemListModel.readByte(packet);
      byte cur_stamina = ItemListModel.readByte(packet);
      byte max_stamina = ItemListModel.readByte(packet);
      int rating_first = ItemListModel.readInt(packet);
      int rating_second = ItemListModel.readInt(packet);
      byte rank_badge = ItemListModel.readByte(packet);
      int rating_third = ItemListModel.readInt(packet);
      int ratings_count = ItemListModel.readInt(packet);

      // All ten arrays are sized by the server's count. A negative count throws here, and handle
      // catches it.
      int[] rank_userID = new int[ratings_count];
      int[] rank_levels = new int[ratings_count];
      String[] rank_userNames = new String[ratings_count];
      int[] rank_race = new int[ratings_count];
      int[] rank_hair = new int[ratings_count];
      DateTime[] rank_last_logins = new DateTime[ratings_count];
      DateTime[] rank_created_dates = new DateTime[ratings_count];
      int[] rank_match_count = new int[ratings_count];
      int[] rank_win_count = new int[ratings_count];
      int[] rank_max_consecutive = new int[ratings_count];

      for(int i = 0; i < ratings_count; ++i) {
         rank_userID[i] = ItemListModel.readInt(packet);
         rank_levels[i] = ItemListModel.readInt(packet);
         rank_userNames[i] = ItemListModel.readString(packet);
         rank_race[i] = ItemListModel.readInt(packet);
         rank_hair[i] = ItemListModel.readInt(packet);
         rank_last_logins[i] = ItemListModel.readStats(packet);
         rank_created_dates[i] = ItemListModel.readStats(packet);
         rank_match_count[i] = ItemListModel.readInt(packet);
         rank_win_count[i] = ItemListModel.readInt(packet);
         rank_max_consecutive[i] = ItemListModel.readInt(packet);
      }

      // The arguments follow openProfile's parameter order, not the read order; for example
      // rating_second and rank_badge come before max_stamina. Reordering the reads above does not
      // require changing this call, and the reverse is also true.
      GameScreen.instance.openProfile(name, user_level, user_race, hair_style, user_head, user_gender, user_class, user_body, user_leg,
            user_wapon, user_mount, user_ring, user_belt, user_necklace, user_offhand, cur_mana, max_mana, cur_stamina, rating_second,
            rank_badge, max_stamina, rating_first, rating_third, ratings_count, rank_levels, rank_userNames, rank_race, rank_hair,
            rank_created_dates, rank_match_count, rank_win_count, rank_max_consecutive);
   }

   private static void handleBag(Packet packet) {
      // Same field layout as handleProfile, without the leading status and name. The local
      // player's name is used instead, and the second mana byte and the third rating are consumed.
      int user_level = ItemListModel.readInt(packet);
      int user_race = ItemListModel.readInt(packet);
      int hair_style = ItemListModel.readInt(packet);
      int user_head = ItemListModel.readInt(packet);
      byte user_gender = ItemListModel.readByte(packet);
      byte user_class = ItemListModel.readByte(packet);
      int user_body = ItemListModel.readInt(packet);
      int user_leg = ItemListModel.readInt(packet);
      int user_wapon = ItemListModel.readInt(packet);
      int user_mount = ItemListModel.readInt(packet);
      int user_ring = ItemListModel.readInt(packet);
      int user_belt = ItemListModel.readInt(packet);
      int user_necklace = ItemListModel.readInt(packet);
      int user_offhand = ItemListModel.readInt(packet);
      byte cur_mana = ItemListModel.readByte(packet);
      ItemListModel.readByte(packet);
      byte cur_stamina = ItemListModel.readByte(packet);
      byte max_stamina = ItemListModel.readByte(packet);
      int rating_first = ItemListModel.readInt(packet);
      int rating_second = ItemListModel.readInt(packet);
      byte rank_badge = ItemListModel.readByte(packet);
      ItemListModel.readInt(packet);
      int ratings_count = ItemListModel.readInt(packet);

      int[] rank_userID = new int[ratings_count];
      int[] rank_levels = new int[ratings_count];
      String[] rank_userNames = new String[ratings_count];
      int[] rank_race = new int[ratings_count];
      int[] rank_hair = new int[ratings_count];
      DateTime[] rank_last_logins = new DateTime[ratings_count];
      DateTime[] rank_created_dates = new DateTime[ratings_count];
      int[] rank_match_count = new int[ratings_count];
      int[] rank_win_count = new int[ratings_count];
      int[] rank_max_consecutive = new int[ratings_count];

      for(int i = 0; i < ratings_count; ++i) {
         rank_userID[i] = ItemListModel.readInt(packet);
         rank_levels[i] = ItemListModel.readInt(packet);
         rank_userNames[i] = ItemListModel.readString(packet);
         rank_race[i] = ItemListModel.readInt(packet);
         rank_hair[i] = ItemListModel.readInt(packet);
         rank_last_logins[i] = ItemListModel.readStats(packet);
         rank_created_dates[i] = ItemListModel.readStats(packet);
         rank_match_count[i] = ItemListModel.readInt(packet);
         rank_win_count[i] = ItemListModel.readInt(packet);
         rank_max_consecutive[i] = ItemListModel.readInt(packet);
      }
      String[][] categories;
      int[] durations;
      // A positive flag brings three groups: two single strings and then catCount string/int
      // pairs. For example, flag 1, "A", "B", count 2 gives categories {{"A"},{"B"},{x,y}} and two
      // durations. Otherwise empty arrays are passed, so openProfile never receives null here.
      if(ItemListModel.readInt(packet) > 0) {
         categories = new String[3][];
         categories[0] = new String[1];
         categories[0][0] = ItemListModel.readString(packet);
         categories[1] = new String[1];
         categories[1][0] = ItemListModel.readString(packet);
         int catCount = ItemListModel.readInt(packet);
         categories[2] = new String[catCount];
         durations = new int[catCount];
         for(int i = 0; i < catCount; i++) {
            categories[2][i] = ItemListModel.readString(packet);
            durations[i] = ItemListModel.readInt(packet);
         }
      } else {
         categories = new String[0][0];
         durations = new int[0];
      }

      GameScreen.instance.openProfile(GameScreen.playerName, user_level, user_race, hair_style, user_head,
            user_gender, user_class, user_body, user_leg, user_wapon, user_mount, user_ring, user_belt,
            user_necklace, user_offhand, cur_mana, cur_stamina, rating_second, rank_badge, max_stamina, rating_first,
            rank_levels, rank_userNames, rank_race, rank_hair, rank_created_dates, rank_match_count,
            rank_win_count, rank_max_consecutive, categories, durations);
   }

   private static void handleShopList(Packet packet) {
      // The shop type comes first and the item count second. Each item is 18 fields read into
      // parallel arrays indexed by i.
      int shopType = ItemListModel.readInt(packet);
      int count = ItemListModel.readInt(packet);
      int[] itemIds = new int[count];
      int[] shopIds = new int[count];
      String[] codes = new String[count];
      int[] types = new int[count];
      int[] prices = new int[count];
      int[] goldPrices = new int[count];
      int[] eventPrices = new int[count];
      int[] statuses = new int[count];
      int[] tags = new int[count];
      String[] expiryDates = new String[count];
      String[] details = new String[count];
      int[] quantities = new int[count];
      int[] durations = new int[count];
      int[] levels = new int[count];
      int[] genders = new int[count];
      int[] slots = new int[count];
      byte[] usedFlags = new byte[count];
      int[] categories = new int[count];
      for(int i = 0; i < count; ++i) {
         itemIds[i] = ItemListModel.readInt(packet);
         shopIds[i] = ItemListModel.readInt(packet);
         codes[i] = ItemListModel.readString(packet);
         types[i] = ItemListModel.readInt(packet);
         prices[i] = ItemListModel.readInt(packet);
         goldPrices[i] = ItemListModel.readInt(packet);
         eventPrices[i] = ItemListModel.readInt(packet);
         statuses[i] = ItemListModel.readInt(packet);
         tags[i] = ItemListModel.readInt(packet);
         DateTime expiry;
         // A year above 0 marks a real expiry, formatted as year/month/day without zero padding,
         // so month 3 prints as 3. Otherwise the entry stays null, meaning the item has no expiry.
         if((expiry = ItemListModel.readStats(packet)).getYear() > 0) {
            expiryDates[i] = new StringBuffer().append(expiry.getYear()).append("/").append(expiry.getMonth()).append("/")
                  .append(expiry.getDay()).toString();
         } else {
            expiryDates[i] = null;
         }

         details[i] = ItemListModel.readString(packet);
         quantities[i] = ItemListModel.readInt(packet);
         durations[i] = ItemListModel.readInt(packet);
         levels[i] = ItemListModel.readInt(packet);
         genders[i] = ItemListModel.readInt(packet);
         slots[i] = ItemListModel.readInt(packet);
         usedFlags[i] = ItemListModel.readByte(packet);
         categories[i] = ItemListModel.readInt(packet);
         Debug.log("shop item id: " + itemIds[i]);
      }

      PacketSender.getInstance().applyItemTable(shopType, itemIds, shopIds, codes, types, prices, goldPrices, eventPrices, statuses,
            tags, expiryDates, details, quantities, durations, levels, genders, slots, categories);
   }

   static void saveImages(Packet packet, String cacheName) {
      // Each record is an id and an int presence flag. Only a nonzero flag is followed by image
      // bytes, which are saved in the named cache under that id.
      int count = ItemListModel.readInt(packet);
      int[] imageIds = new int[count];

      for(int i = 0; i < count; ++i) {
         imageIds[i] = ItemListModel.readInt(packet);
         if(ItemListModel.readInt(packet) != 0) {
            byte[] imageBytes = ItemListModel.readBytes(packet);
            ImageCache.getInstance(cacheName).saveData(imageIds[i], imageBytes);
         }
      }

      // All ids are passed on, including those that arrived without data.
      PacketSender.getInstance();
      PacketSender.dispatchIds(imageIds);
   }

   private static void handleImageData(Packet packet) {
      // The image owner starts as the local player and is then looked up among the room's seats or
      // the map's entities.
      int userId = ItemListModel.readInt(packet);
      int imageCount = ItemListModel.readInt(packet);
      Pet2 target = GameScreen.player;
      // On room screen 23, the invite list is searched if it is open; otherwise the page slots
      // (game types 33, 37, 39) or the page list (333) are searched. A match compares each slot's
      // level field to userId, and when nothing matches the local player stays the target.
      if(Core.GameCore.instance.screenManager.getScreenId() == 23) {
         if(userId != GameScreen.playerId) {
            if(GameConfig.isInviteListOpen()) {
               for(int i = 0; i < GameConfig.screen.inviteList.slots.length; ++i) {
                  if(GameConfig.screen.inviteList.slots[i].level == userId) {
                     target = GameConfig.screen.inviteList.slots[i];
                  }
               }
            } else {
               if(GameConfig.mode == 33 || GameConfig.mode == 37 || GameConfig.mode == 39) {
                  for(int i = 0; i < GameConfig.playerCount; ++i) {
                     if(PageMenu.pageSlots[i].pet.level == userId) {
                        target = PageMenu.pageSlots[i].pet;
                     }
                  }
               }

               if(GameConfig.mode == 333) {
                  for(int i = 0; i < PageMenu.pageList.size(); ++i) {
                     if(PageMenu.pageList.get(i).getPlayer().level == userId) {
                        target = PageMenu.pageList.get(i).getPlayer();
                     }
                  }
               }
            }
         }
      } else if(userId != GameScreen.playerId) {
         // Away from the room screen, another user is looked up in PetManager. A null result ends
         // the method before the image records are read.
         target = PetManager.getInstance().findById(userId);
      }

      if(target == null) {
         return;
      }
      int[] imageIds = new int[imageCount];
      for(int i = 0; i < imageCount; ++i) {
         imageIds[i] = ItemListModel.readInt(packet);
         if(ItemListModel.readInt(packet) != 0) {
            byte[] imageData = ItemListModel.readBytes(packet);
            ImageCache.getInstance("Item").saveData(imageIds[i], imageData);
            // Each image is cached before it is decoded. Bytes that are not a valid image make
            // createImage throw, which handle catches, and the remaining records are then skipped.
            Image image = Image.createImage(imageData, 0, imageData.length);
            byte slot;
            // findSlot returns -1 when the image id is not one of the target's parts, and such
            // images are only cached.
            if((slot = target.findSlot(imageIds[i])) != -1) {
               target.setPartImage(slot, image);
            }
         }
      }
   }

   private static void handleRewardList(Packet packet) {
      // Cleared on every reply, including the empty case.
      GameScreen.claimable = false;
      int count;
      if((count = ItemListModel.readInt(packet)) <= 0) {
         GameScreen.instance.showMessage("B\u1ea1n kh\u00f4ng c\u00f3 qu\u00e0", false, false);
         return;
      }

      StringBuffer buffer = new StringBuffer();

      // Each reward is written as its name, two spaces, its amount and '|'. For example, ("A", 3)
      // and ("B", 1) give "A  3|B  1|".
      for(int i = 0; i < count; ++i) {
         buffer.append(ItemListModel.readString(packet)).append("  ");
         buffer.append(ItemListModel.readInt(packet)).append("|");
      }

      String text = new StringBuffer().append("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c|").append(buffer.toString()).toString();
      GameScreen.instance.showMessage(text, false, false);
      // After showing the list, the flag set by opcode -487 is cleared and the collect request is
      // sent.
      GameScreen.hopActive = false;
      PacketSender.getInstance();
      PacketSender.sendCollectReward();
   }

   private static void handleUserList(Packet packet) {
      int count;
      // -1 signals failure. Any other count is read as that many records of seven fields.
      if((count = ItemListModel.readInt(packet)) == -1) {
         GameScreen.instance.showMessage(StringTable.getString(279), false);
         return;
      }
      int[] ids = new int[count];
      String[] names = new String[count];
      int[] levels = new int[count];
      String[] titles = new String[count];
      DateTime[] dates = new DateTime[count];
      int[] scores = new int[count];
      int[] ranks = new int[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = ItemListModel.readInt(packet);
         names[i] = ItemListModel.readString(packet);
         levels[i] = ItemListModel.readInt(packet);
         titles[i] = ItemListModel.readString(packet);
         // Per record, score and rank are read before the date, which is the last field.
         scores[i] = ItemListModel.readInt(packet);
         ranks[i] = ItemListModel.readInt(packet);
         dates[i] = ItemListModel.readStats(packet);
      }

      GameScreen.instance.openMailbox(ids, names, levels, titles, ranks, dates);
   }

   private static void handleIdList(Packet packet) {
      // The list type and page come before the count and are passed to the teleport menu with the
      // ids.
      int listType = ItemListModel.readInt(packet);
      int page = ItemListModel.readInt(packet);
      int count = ItemListModel.readInt(packet);
      int[] ids = new int[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = ItemListModel.readInt(packet);
      }

      GameScreen.instance.openTeleportMenu(ids, listType, page);
   }

   private static void handleRoomCodes(Packet packet) {
      int count = ItemListModel.readInt(packet);
      int[] roomCodes = new int[count];
      int[] roomTypes = new int[count];
      int[] playerCounts = new int[count];
      int[] capacities = new int[count];

      for(int i = 0; i < count; ++i) {
         String roomCode = ItemListModel.readString(packet);
         // The first two characters of each room code are dropped and the rest is parsed in base
         // 10, so "XY0123" gives 123. A non-numeric remainder throws NumberFormatException, which
         // handle catches.
         roomCodes[i] = Integer.parseInt(roomCode.substring(2), 10);
         roomTypes[i] = ItemListModel.readInt(packet);
         playerCounts[i] = ItemListModel.readInt(packet);
         capacities[i] = ItemListModel.readInt(packet);
         Debug.log("roomCode: " + roomCode);
         Debug.log("roomType: " + roomTypes[i]);
      }

      PacketSender.getInstance();
      PacketSender.openRoomList(roomCodes, roomTypes, playerCounts, capacities);
   }

   private static void handleRoomList(Packet packet) {
      // Each room record is a name, an id, a long bet and a player count.
      int count = ItemListModel.readInt(packet);
      String[] names = new String[count];
      int[] ids = new int[count];
      long[] bets = new long[count];
      int[] playerCounts = new int[count];
      for(int i = 0; i < count; ++i) {
         names[i] = ItemListModel.readString(packet);
         ids[i] = ItemListModel.readInt(packet);
         bets[i] = ItemListModel.readLong(packet);
         playerCounts[i] = ItemListModel.readInt(packet);
      }
      PacketSender.getInstance().applyRecords(names, ids, bets, playerCounts);
   }

   private static void handleGameState(Packet packet) {
      // The room's game mode is taken from this packet's service id before anything is read.
      GameConfig.mode = gameType;
      PageMenu.release();
      // When the client is not yet in a room, it sends a request with the current map id, disables
      // the spawn point and opens room screen 23.
      if(!GameConfig.inRoom && Core.GameCore.instance.screenManager.getScreenId() != 23) {
         PacketSender.getInstance();
         PacketSender.sendMailDelete(GameScreen.exitEventId);
         GameScreen.disableSpawnPoint();
         Core.GameCore.instance.screenManager.switchScreen((short)23, false);
      }

      byte mode = ItemListModel.readByte(packet);
      String requestId = ItemListModel.readString(packet);
      long timestamp = ItemListModel.readLong(packet);
      int userCount = ItemListModel.readInt(packet);

      String[] userNames = new String[userCount];
      long[] userScores = new long[userCount];
      int[] avatars = new int[userCount];
      int[] userStatus = new int[userCount];
      int[] userValues = new int[userCount];
      boolean[] userReady = new boolean[userCount];
      int[] totalMatches = new int[userCount];
      int[] playerLevels = new int[userCount];
      int[] playerWins = new int[userCount];
      int[] playerStreaks = new int[userCount];
      int[] playerDraws = new int[userCount];
      int[] playerLosses = new int[userCount];
      int[] playerCoins = new int[userCount];
      int[] playerTiers = new int[userCount];
      int[] playerStars = new int[userCount];
      byte[] playerGenders = new byte[userCount];
      byte[] playerRaces = new byte[userCount];

      // These four values are stored for every mode. The per-user arrays below are read and
      // replaced only when mode is 1.
      GameConfig.roundRunning = ItemListModel.readBoolean(packet);
      GameConfig.currentRequest = requestId;
      GameConfig.playerCount = userCount;
      GameConfig.roundTimestamp = timestamp;
      if(mode == 1) {
         try {
            // In mode 1, characters 2 to 5 of the request id give the room number and the rest
            // gives the session id, so "XY0007123" gives room 7 and session 123. A parse failure
            // keeps the previous values.
            GameConfig.sessionId = Integer.parseInt(requestId.substring(6), 10);
            GameConfig.roomNumber = Integer.parseInt(requestId.substring(2, 6), 10);
         } catch (Exception e) {}
         for(int i = 0; i < userCount; i++) {
            userNames[i] = ItemListModel.readString(packet);
            // When the last listed user is the first entry of the waiting list, that player has
            // taken a seat and the waiting list is emptied.
            if(i == userCount - 1 && !GameConfig.waitingList.isEmpty() && userNames[i].equals(GameConfig.waitingList.firstElement())) {
               GameConfig.waitingList.removeAllElements();
            }
            userScores[i] = ItemListModel.readLong(packet);
            avatars[i] = ItemListModel.readInt(packet);
            userStatus[i] = ItemListModel.readInt(packet);
            userValues[i] = ItemListModel.readInt(packet);
            userReady[i] = ItemListModel.readBoolean(packet);
            totalMatches[i] = ItemListModel.readInt(packet);
            // Per user, gender and race bytes follow the match total, and losses are read before
            // draws. The PageMenu arrays below receive them under their own names.
            playerGenders[i] = ItemListModel.readByte(packet);
            playerRaces[i] = ItemListModel.readByte(packet);
            playerLevels[i] = ItemListModel.readInt(packet);
            playerWins[i] = ItemListModel.readInt(packet);
            playerLosses[i] = ItemListModel.readInt(packet);
            playerDraws[i] = ItemListModel.readInt(packet);
            playerStreaks[i] = ItemListModel.readInt(packet);
            playerCoins[i] = ItemListModel.readInt(packet);
            playerTiers[i] = ItemListModel.readInt(packet);
            playerStars[i] = ItemListModel.readInt(packet);
         }
         PageMenu.pageNames = userNames;
         PageMenu.pageSizes = userScores;
         PageMenu.pageTypes = avatars;
         PageMenu.pageFlags = userStatus;
         PageMenu.pageLimits = userValues;
         PageMenu.pageLocked = userReady;
         PageMenu.pageGroups = totalMatches;
         PageMenu.pageTags = playerGenders;
         PageMenu.pageMarks = playerRaces;
         PageMenu.pageRows = playerLevels;
         PageMenu.pageStates = playerWins;
         PageMenu.pageOrders = playerLosses;
         PageMenu.pageColumns = playerDraws;
         PageMenu.pageScores = playerStreaks;
         PageMenu.pageCosts = playerCoins;
         PageMenu.pageTiles = playerTiers;
         PageMenu.pageCounters = playerStars;
         // Read after the user list. For game type 333, the room title that follows updates the
         // menu labels if the menu exists.
         GameConfig.playerCountInRoom = ItemListModel.readInt(packet);
         if(gameType == 333) {
            GameConfig.roomTitle = ItemListModel.readString(packet);
            if (PageMenu.instance != null) PageMenu.instance.updateLabels();
         }
         if(packet.hasMore()) {
            // Optional per-player lists; read to consume the packet, not used further
            int[][] extras = new int[userCount][];
            for(int i = 0; i < userCount; i++) {
               byte extraCount = ItemListModel.readByte(packet);
               extras[i] = new int[extraCount];
               for(int j = 0; j < extraCount; j++) {
                  extras[i][j] = ItemListModel.readInt(packet);
               }
            }
         }
      }
      // Runs for every mode, after the optional user data.
      PacketSender.getInstance();
      PacketSender.handleConnectionState(mode, gameType);
   }

   /**
    * Removes a player from the room's seat structures. A null name and unknown modes change
    * nothing.
    */
   private static void removeUser(String target) {
      if(target == null) {
         return;
      }
      if(GameConfig.mode != 33 && GameConfig.mode != 37 && GameConfig.mode != 39) {
         // For game type 333, the first page-list entry with the name is removed and the search
         // stops there.
         if(GameConfig.mode == 333) {
            for(int i = 0; i < PageMenu.pageList.size(); ++i) {
               if(PageMenu.pageList.get(i).name.equals(target)) {
                  PageMenu.pageList.removeAt(i);
                  return;
               }
            }
         }
         return;
      }
      int index;
      // Finds the seat whose label matches, searching only the first playerCount slots.
      for(index = 0; index < GameConfig.playerCount && !target.equals(PageMenu.pageSlots[index].label); ++index) {
      }
      if(index == GameConfig.playerCount) {
         return;
      }
      // Later seats shift down one place and are renumbered by setSide. For example, with 4
      // players and the match at index 1, slots 2 and 3 move to 1 and 2, slot 3 becomes null and
      // playerCount drops to 3.
      for(int i = index; i < GameConfig.playerCount - 1; ++i) {
         PageMenu.pageSlots[i] = PageMenu.pageSlots[i + 1];
         PageMenu.pageSlots[i].setSide(i);
      }
      PageMenu.pageSlots[GameConfig.playerCount - 1] = null;
      PageMenu.removePage(target);
      --GameConfig.playerCount;
   }

   private static void handleRoomUpdate(Packet packet) {
      // Only game type 333 starts with a success flag. When it is false, the server message is
      // shown and nothing else is read.
      if(gameType == 333 && !ItemListModel.readBoolean(packet)) {
         String message = ItemListModel.readString(packet);
         GameConfig.screen.showMessage(message, false, true);
         return;
      }
      ItemListModel.readInt(packet);
      ItemListModel.readString(packet);
      // Assigns roundRunning from the packet and branches on it. True is followed by game-specific
      // start fields, false by the ready list.
      if(GameConfig.roundRunning = ItemListModel.readBoolean(packet)) {
         if(gameType == 33 || gameType == 39) {
            ItemListModel.readString(packet);
            ItemListModel.readInt(packet);
            // The turn start is set 210,000 ms before now, so elapsed time measured from it starts
            // at 210 s.
            CardTable.turnStart = System.currentTimeMillis() - 210000L;
            GameConfig.ready = false;
            GameConfig.roomMembers.removeAllElements();
            if(PageMenu.refreshTimer != null) {
               PageMenu.refreshTimer.cancel();
            }
            if(PageMenu.countdownView != null) {
               PageMenu.countdownView.running = false;
            }
         }
         if(gameType == 37) {
            // For game type 37, the owner string becomes the current player, results are marked
            // pending for the next 311, and the Caro board starts.
            String owner = ItemListModel.readString(packet);
            ItemListModel.readInt(packet);
            CaroBoard.moveMade = false;
            CaroBoard.turnStartTime = System.currentTimeMillis() - 210000L;
            GameConfig.ready = false;
            GameConfig.roomMembers.removeAllElements();
            GameConfig.resultsPending = true;
            CardTable.currentPlayerName = owner;
            GameConfig.waitingList.removeAllElements();
            if(PageMenu.refreshTimer != null) {
               PageMenu.refreshTimer.cancel();
            }
            if(PageMenu.countdownView != null) {
               PageMenu.countdownView.running = false;
            }
            GameConfig.screen.startCaro();
         }
         if(gameType == 333) {
            if(PageMenu.refreshTimer != null) {
               PageMenu.refreshTimer.cancel();
            }
            GameConfig.ready = false;
            GameConfig.roomMembers.removeAllElements();
            return;
         }
      } else if(GameConfig.playerCount > 1) {
         int count = ItemListModel.readInt(packet);
         GameConfig.roomMembers.removeAllElements();
         for(int i = 0; i < count; i++) {
            String member = ItemListModel.readString(packet);
            GameConfig.roomMembers.addElement(member);
         }
         // The local ready flag follows whether the local name is in the list, and the timer
         // restarts when it changes. For example, ready false with the name present becomes true.
         if(GameConfig.roomMembers.contains(GameScreen.playerName) != GameConfig.ready) {
            GameConfig.ready = !GameConfig.ready;
            PageMenu.instance.startTimer();
            return;
         }
         // The countdown fields are optional. They are read only when the local player is not
         // ready and the packet still has data.
         if(!GameConfig.ready && packet.hasMore()) {
            int seconds = ItemListModel.readInt(packet);
            String message = ItemListModel.readString(packet);
            GameConfig.screen.showMessage(message, false);
            PageMenu.countdownActive = true;
            PageMenu.countdownView.start(seconds);
         }
      }
   }

   private void handleRoomLeave(Packet packet) {
      // The room id string is consumed, then the leaving player's name and the flag that selects
      // the branch below.
      ItemListModel.readString(packet);
      String playerName = ItemListModel.readString(packet);
      boolean ownerLeft = ItemListModel.readBoolean(packet);
      GameConfig.roomMembers.removeAllElements();
      if(gameType == 333) {
         GameConfig.roomTitle = ItemListModel.readString(packet);
         // Game type 333 carries a new room title, shown through the page list.
         PageMenu.pageList.setInfo(null, GameConfig.roomTitle);
      }

      if(!ownerLeft) {
         // In the plain-leave branch, the waiting list is emptied when the leaver is its first
         // entry, and the screen is reset only if no round is running.
         if(!GameConfig.waitingList.isEmpty() && playerName.equals(GameConfig.waitingList.firstElement())) {
            GameConfig.waitingList.removeAllElements();
         }
         removeUser(playerName);
         if(!GameConfig.roundRunning) {
            GameConfig.screen.reset();
         }
      } else {
         if(gameType == 33 || gameType == 37 || gameType == 39) {
            // In the other branch, game types 33, 37 and 39 carry a successor name and a
            // multiplayer flag. Only 33 and 39 use them.
            String newOwner = ItemListModel.readString(packet);
            boolean multiplayer = ItemListModel.readBoolean(packet);
            if(gameType == 33 || gameType == 39) {
               // If the leaver held the current turn, the turn passes to the successor with a
               // value of 20.
               if(playerName.equals(CardTable.currentPlayerName)) {
                  CardTable.getInstance().startTurn(20L, newOwner);
               }

               CardTable.currentPlayerName = newOwner;
               CardTable.multiplayer = multiplayer;
               CardTable.currentPlayerName = newOwner;
               if(CardTable.multiplayer) {
                  CardTable.timerActive = false;

                  // Deselects every seat, including the leaver's, because removeUser runs only
                  // after this loop.
                  for(int i = 0; i < GameConfig.playerCount; ++i) {
                     PageMenu.pageSlots[i].setSelected(false);
                  }
               }

               if(GameScreen.playerName.equals(newOwner)) {
                  CardTable.getInstance().setStatusText(StringTable.getString(184));
               }
            }
         }

         removeUser(playerName);
      }

      Runtime.getRuntime().gc();
   }

   /**
    * Reads a count and rejects anything below 0 or above max with IllegalArgumentException, which
    * handle catches. With max 4, a count of 5 throws before any fixed array of length 4 can be
    * overrun.
    */
   private static int readCount(Packet packet, int max) {
      int count = ItemListModel.readInt(packet);
      if(count < 0 || count > max) {
         throw new IllegalArgumentException("count out of range: " + count);
      }
      return count;
   }

   private static void handleRoundResults(Packet packet) {
      // Card and Caro results use these fixed arrays of 4 seats, and readCount keeps counts within
      // them. The 333 branch sizes its arrays from the packet instead.
      String[] names = new String[4];
      long[] scores = new long[4];
      long[] totals = new long[4];
      String[] watchers = new String[4];
      ItemListModel.readInt(packet);
      ItemListModel.readString(packet);
      if(gameType == 33 || gameType == 39) {
         // For game types 33 and 39, the winner comes first. Each player record is then a name,
         // two longs, card bytes, a rank and hand bytes, followed by the watcher names.
         int winner = ItemListModel.readInt(packet);
         int count = readCount(packet, names.length);
         int[] ranks = new int[count];
         byte[][] hands = new byte[count][];
         byte[][] cards = new byte[count][6];
         for(int i = 0; i < count; ++i) {
            names[i] = ItemListModel.readString(packet);
            scores[i] = ItemListModel.readLong(packet);
            totals[i] = ItemListModel.readLong(packet);
            cards[i] = ItemListModel.readBytes(packet);
            ranks[i] = ItemListModel.readInt(packet);
            hands[i] = ItemListModel.readBytes(packet);
         }

         int watcherCount = readCount(packet, watchers.length);
         for(int i = 0; i < watcherCount; ++i) {
            watchers[i] = ItemListModel.readString(packet);
         }

         // resultsPending, set by 313, 319 or the Caro start, lets the results show once per
         // round. A repeated 311 only resets the flags.
         if(GameConfig.resultsPending) {
            GameConfig.resultsPending = false;
            GameConfig.showCardResults(winner, count, names, scores, totals, cards, ranks, hands, watcherCount, watchers);
         }

         // When exactly two names are waiting, only the first is kept.
         if(GameConfig.waitingList.size() == 2) {
            GameConfig.waitingList.removeElementAt(1);
         }

         GameConfig.roundRunning = false;
         GameConfig.ready = false;
         GameConfig.pendingNames.removeAllElements();
      }

      if(gameType == 37) {
         // Game type 37 records carry only a name and two longs per player.
         int count = readCount(packet, names.length);
         for(int i = 0; i < count; ++i) {
            names[i] = ItemListModel.readString(packet);
            scores[i] = ItemListModel.readLong(packet);
            totals[i] = ItemListModel.readLong(packet);
         }
         int watcherCount = readCount(packet, watchers.length);
         for(int i = 0; i < watcherCount; ++i) {
            watchers[i] = ItemListModel.readString(packet);
         }

         if(GameConfig.resultsPending) {
            GameConfig.resultsPending = false;
            CaroBoard.getInstance().applyResults(count, names, scores, totals, watcherCount, watchers);
         }

         if(GameConfig.waitingList.size() == 2) {
            GameConfig.waitingList.removeElementAt(1);
         }

         GameConfig.roundRunning = false;
         GameConfig.ready = false;
      }

      // For game type 333, player and watcher counts are not bounded. Each player record has eight
      // fields, and the owner name that follows the watchers is shown in the page list.
      if(gameType == 333) {
         GameConfig.roundRunning = false;
         GameConfig.ready = false;
         int count = ItemListModel.readInt(packet);
         String[] playerNames = new String[count];
         long[] betTotals = new long[count];
         long[] winnings = new long[count];
         long[] firstBets = new long[count];
         long[] secondBets = new long[count];
         long[] thirdBets = new long[count];
         byte[][] hands = new byte[count][];
         long[] balances = new long[count];

         for(int i = 0; i < count; ++i) {
            playerNames[i] = ItemListModel.readString(packet);
            betTotals[i] = ItemListModel.readLong(packet);
            winnings[i] = ItemListModel.readLong(packet);
            hands[i] = ItemListModel.readBytes(packet);
            balances[i] = ItemListModel.readLong(packet);
            firstBets[i] = ItemListModel.readLong(packet);
            secondBets[i] = ItemListModel.readLong(packet);
            thirdBets[i] = ItemListModel.readLong(packet);
         }
         int watcherCount = ItemListModel.readInt(packet);
         String[] watcherNames = new String[watcherCount];
         for(int i = 0; i < watcherCount; ++i) {
            watcherNames[i] = ItemListModel.readString(packet);
         }

         String owner = ItemListModel.readString(packet);
         PageMenu.pageList.setInfo(null, owner);
         GameController.getInstance().showRoundResult(count, playerNames, betTotals, winnings, hands, balances, firstBets, secondBets, thirdBets, watcherCount, watcherNames);
      }

      // An optional trailing block, a flag followed by three fields, is consumed when present.
      if(packet.hasMore() && ItemListModel.readBoolean(packet)) {
         ItemListModel.readString(packet);
         ItemListModel.readInt(packet);
         ItemListModel.readString(packet);
      }
   }

   private static void handleRoomStatus(Packet packet) {
      String requestId;
      String target;
      // For game types 33 and 39, the target name is read only if the request id matches, so for
      // another room's packet the fields after the id are left unread. The state is restored only
      // for the local player.
      if((ClientHandler.gameType == 33 || ClientHandler.gameType == 39) && (requestId = ItemListModel.readString(packet)).equals(GameConfig.currentRequest)
            && (target = ItemListModel.readString(packet)).equals(GameScreen.playerName)) {
         boolean cardHidden = ItemListModel.readBoolean(packet);
         // A count byte followed by that many card bytes.
         byte cardCount = ItemListModel.readByte(packet);
         byte[] cardList = new byte[cardCount];
         for(int i = 0; i < cardCount; i++) {
            cardList[i] = ItemListModel.readByte(packet);
         }

         boolean showCards = ItemListModel.readBoolean(packet);
         int deadline = ItemListModel.readInt(packet);
         String firstTurn = ItemListModel.readString(packet);

         // One turn flag is read for each seated player, so playerCount must already match the
         // server's seat count.
         boolean[] turnFlags = new boolean[GameConfig.playerCount];
         for(int i = 0; i < GameConfig.playerCount; i++) {
            turnFlags[i] = ItemListModel.readBoolean(packet);
         }

         PageMenu.setPageFlags(turnFlags);
         // the round resumes: its results (311) are yet to show, as after the deal (313)
         GameConfig.resultsPending = true;
         CardTable.getInstance().restoreState(cardHidden, showCards, firstTurn, deadline, cardCount, cardList);
      }

      if(ClientHandler.gameType == 333) {
         // Game type 333 sends exactly three card bytes after an int and a string are consumed.
         ItemListModel.readInt(packet);
         ItemListModel.readString(packet);
         byte[] cardList = new byte[3];
         for(int i = 0; i < 3; i++) {
            cardList[i] = ItemListModel.readByte(packet);
         }

         // For example, a duration of 30 and 12 remaining place the phase start 18,000 ms before
         // now.
         int remaining = ItemListModel.readInt(packet);
         int duration;
         GameController.phaseDuration = duration = ItemListModel.readInt(packet);
         // Back-date the phase start so that only the remaining seconds are left
         GameController.phaseStartMillis = System.currentTimeMillis() - (duration - remaining) * 1000;

         String owner = ItemListModel.readString(packet);
         boolean spectator = ItemListModel.readBoolean(packet);

         // Members are listed only for a non-spectator; a spectator restore leaves the ready list
         // empty.
         GameConfig.roomMembers.removeAllElements();
         if(!spectator) {
            byte memberCount = ItemListModel.readByte(packet);
            for(int i = 0; i < memberCount; i++) {
               String member = ItemListModel.readString(packet);
               GameConfig.roomMembers.addElement(member);
            }
         }

         GameConfig.screen.showMessage(StringTable.getString(225), false);
         GameController.getInstance().dealCards(cardList);
         GameController.getInstance().setSpectator(spectator);
         PageMenu.pageList.setInfo(null, owner);
      }

      if(ClientHandler.gameType == 37) {
         // One byte per board cell. The count comes from the local cells array, so the server must
         // send that many cells.
         for(int i = 0; i < CaroBoard.instance.cells.length; i++) {
            CaroBoard.instance.cells[i] = ItemListModel.readByte(packet);
         }

         CaroBoard.timeLimit = ItemListModel.readInt(packet);
         CaroBoard.turnStartTime = System.currentTimeMillis();
         CardTable.currentPlayerName = ItemListModel.readString(packet);
      }
   }

   private static void handleRoomCodeList(Packet packet) {
      int roomCount;
      // -1 is a failure shown as string 231. 0 clears paging and shows the empty invite list.
      if((roomCount = ItemListModel.readInt(packet)) == -1) {
         GameConfig.screen.showMessage(StringTable.getString(231), false);
         return;
      }
      if(roomCount == 0) {
         CardList.currentPage = 0;
         CardList.totalPages = 0;
         GameConfig.screen.showEmptyInviteList();
         return;
      }
      String[] roomNames = new String[roomCount];
      int[] roomIds = new int[roomCount];
      int[] minBets = new int[roomCount];
      int[] maxBets = new int[roomCount];
      int[] playerCounts = new int[roomCount];
      int[] statuses = new int[roomCount];
      String[] ownerNames = new String[roomCount];
      int[] wins = new int[roomCount];
      int[] losses = new int[roomCount];
      int[] streaks = new int[roomCount];
      int[] draws = new int[roomCount];
      int[] scores = new int[roomCount];
      int[] coins = new int[roomCount];
      int[] stars = new int[roomCount];
      int[] grades = new int[roomCount];
      byte[] levels = new byte[roomCount];
      byte[] ranks = new byte[roomCount];

      // Each room record has 17 fields. The total page count follows the whole list.
      for(int i = 0; i < roomCount; ++i) {
         roomIds[i] = ItemListModel.readInt(packet);
         roomNames[i] = ItemListModel.readString(packet);
         playerCounts[i] = ItemListModel.readInt(packet);
         minBets[i] = ItemListModel.readInt(packet);
         maxBets[i] = ItemListModel.readInt(packet);
         ownerNames[i] = ItemListModel.readString(packet);
         statuses[i] = ItemListModel.readInt(packet);
         levels[i] = ItemListModel.readByte(packet);
         ranks[i] = ItemListModel.readByte(packet);
         wins[i] = ItemListModel.readInt(packet);
         losses[i] = ItemListModel.readInt(packet);
         scores[i] = ItemListModel.readInt(packet);
         draws[i] = ItemListModel.readInt(packet);
         streaks[i] = ItemListModel.readInt(packet);
         coins[i] = ItemListModel.readInt(packet);
         stars[i] = ItemListModel.readInt(packet);
         grades[i] = ItemListModel.readInt(packet);
      }

      CardList.totalPages = ItemListModel.readInt(packet);
      PacketSender.getInstance();
      // The arguments follow applyPlayerRecords' order, which differs from the read order; for
      // example, streaks come before draws.
      PacketSender.applyPlayerRecords(roomCount, roomIds, roomNames, playerCounts, minBets, maxBets, ownerNames, wins, losses, streaks,
            draws, scores, coins, stars, grades, levels, ranks);
   }

   private static void handleIdArray(Packet packet) {
      int listType = ItemListModel.readInt(packet);
      int count;
      int[] ids;
      // A count of zero or less passes null instead of an empty array.
      if((count = ItemListModel.readInt(packet)) > 0) {
         ids = new int[count];
         for(int i = 0; i < count; ++i) {
            ids[i] = ItemListModel.readInt(packet);
         }
      } else {
         ids = null;
      }
      GameScreen.instance.openNumberList(ids, listType);
   }

   private static void handleWheel(Packet packet) {
      int cost = ItemListModel.readInt(packet);
      // The wheel always has exactly six values after the cost.
      int[] values = new int[6];
      for(int i = 0; i < values.length; ++i) {
         values[i] = ItemListModel.readInt(packet);
      }
      PacketSender.getInstance().openWheel(cost, values);
   }

   private static void handleMemberIds(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      int count;
      // Counts -1 and -2 are failure sentinels shown as alerts 327 and 326, and both return the
      // manager to phase 0. Any other negative count throws when the array is allocated.
      if((count = ItemListModel.readInt(packet)) == -1) {
         AlertManager.getInstance().showAlert(327, false);
         AlertManager.getInstance();
         AlertManager.startPhase(0);
         return;
      }
      if(count == -2) {
         AlertManager.getInstance().showAlert(326, false);
         AlertManager.getInstance();
         AlertManager.startPhase(0);
         return;
      }
      int[] ids = new int[count];
      for(int i = 0; i < count; ++i) {
         ids[i] = ItemListModel.readInt(packet);
      }
      // The ids are stored before page 1 is shown.
      AlertManager.memberIds = ids;
      AlertManager.getInstance();
      AlertManager.showPage(1);
   }

   private static void handleMemberList(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      // Stores the member ids like handleMemberIds, but has no sentinels and shows no page.
      int count = ItemListModel.readInt(packet);
      int[] ids = new int[count];
      for(int i = 0; i < count; ++i) {
         ids[i] = ItemListModel.readInt(packet);
      }
      AlertManager.memberIds = ids;
   }

   private static void handleRoomIds(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      // The slot is read before the flag in every case. It is stored, cast to byte, only when the
      // list is present.
      int slot = ItemListModel.readInt(packet);
      if(ItemListModel.readBoolean(packet)) {
         int count = ItemListModel.readInt(packet);
         int[] ids = new int[count];
         for(int i = 0; i < count; ++i) {
            ids[i] = ItemListModel.readInt(packet);
         }
         AlertManager.slot = (byte)slot;
         AlertManager.roomIds = ids;
         AlertManager.getInstance();
         AlertManager.startPhase(7);
         return;
      }
      AlertManager.getInstance().showAlert(332, false);
   }

   private static void handleRankings(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      int count;
      // An empty list returns early and leaves both rankings and the request timing unchanged.
      if((count = ItemListModel.readInt(packet)) == 0) {
         return;
      }
      Vector entries = new Vector();
      for(int i = 0; i < count; ++i) {
         // Each entry is a four-slot Object array holding name, Integer, Long and Integer, boxed
         // so it can be stored in the Vector.
         Object[] entry = new Object[4];
         entry[0] = ItemListModel.readString(packet);
         entry[1] = new Integer(ItemListModel.readInt(packet));
         entry[2] = new Long(ItemListModel.readLong(packet));
         entry[3] = new Integer(ItemListModel.readInt(packet));
         entries.addElement(entry);
      }
      AlertManager.rankings = entries;
      AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
      AlertManager.getInstance();
      AlertManager.logElapsed(AlertManager.requestTime);
   }

   private static void handleGroupUpdate(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      // A true flag carries an int code: 1 is a full member list, and 2 to 6 map to alerts 337 to
      // 341. A false flag adds one member.
      if(ItemListModel.readBoolean(packet)) {
         switch(ItemListModel.readInt(packet)) {
         case 1:
         {
            Vector entries = new Vector();
            ItemListModel.readInt(packet);
            // An int is consumed, then the local ownership flag and the member count.
            boolean owner = ItemListModel.readBoolean(packet);
            int count = ItemListModel.readInt(packet);
            for(int i = 0; i < count; ++i) {
               Object[] entry = new Object[4];
               entry[0] = ItemListModel.readString(packet);
               entry[1] = new Integer(ItemListModel.readInt(packet));
               entry[2] = ItemListModel.readBoolean(packet) ? Boolean.TRUE : Boolean.FALSE;
               entry[3] = ItemListModel.readBoolean(packet) ? Boolean.TRUE : Boolean.FALSE;
               entries.addElement(entry);
            }
            AlertManager.members = entries;
            AlertManager.getInstance();
            // The phase starts before setOwner is applied.
            AlertManager.startPhase(3);
            AlertManager.getInstance().setOwner(owner);
            break;
         }
         case 2:
            AlertManager.getInstance().showAlert(337, false);
            break;
         case 3:
            AlertManager.getInstance().showAlert(338, false);
            break;
         case 4:
            AlertManager.getInstance().showAlert(339, false);
            break;
         case 5:
            AlertManager.getInstance().showAlert(340, false);
            break;
         case 6:
            AlertManager.getInstance().showAlert(341, false);
            break;
         default:
            break;
         }
      } else {
         // A single joining member is appended with both flags FALSE to the existing
         // AlertManager.members vector.
         String playerName = ItemListModel.readString(packet);
         int value = ItemListModel.readInt(packet);
         Object[] entry = new Object[4];
         entry[0] = playerName;
         entry[1] = new Integer(value);
         entry[2] = Boolean.FALSE;
         entry[3] = Boolean.FALSE;
         AlertManager.members.addElement(entry);
      }
      AlertManager.requestTime = System.currentTimeMillis() - AlertManager.requestTime;
      AlertManager.getInstance();
      AlertManager.logElapsed(AlertManager.requestTime);
   }

   private static void handleRankingList(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      int count = ItemListModel.readInt(packet);
      String[] names = new String[count];
      int[] ids = new int[count];
      long[] scores = new long[count];
      for(int i = 0; i < count; ++i) {
         // Each ranking record is an id, a name and a long score.
         ids[i] = ItemListModel.readInt(packet);
         names[i] = ItemListModel.readString(packet);
         scores[i] = ItemListModel.readLong(packet);
      }
      AlertManager.getInstance().showRanking(ids, names, scores);
   }

   private static void handleResults(Packet packet) {
      AlertManager.getInstance();
      AlertManager.reset();
      // A false flag passes null arrays to showResults. A true flag carries id/amount pairs.
      boolean hasData = ItemListModel.readBoolean(packet);
      long[] amounts = null;
      int[] ids = null;
      if(hasData) {
         int count = ItemListModel.readInt(packet);
         ids = new int[count];
         amounts = new long[count];
         for(int i = 0; i < count; ++i) {
            ids[i] = ItemListModel.readInt(packet);
            amounts[i] = ItemListModel.readLong(packet);
         }
      }
      AlertManager.getInstance().showResults(hasData, ids, amounts);
   }

   private static void handleSmsConfig(Packet packet) {
      byte configType = ItemListModel.readByte(packet);
      String[] syntaxes = null;
      // Type 1 brings 14 syntax strings and enables the craft menu. Every type then carries the
      // buy and sell flags.
      if(configType == 1) {
         syntaxes = new String[14];
         for(int i = 0; i < syntaxes.length; ++i) {
            syntaxes[i] = ItemListModel.readString(packet);
         }
         GameScreen.hasCraftMenu = true;
         GameScreen.hasBuyMenu = ItemListModel.readBoolean(packet);
         GameScreen.hasSellMenu = ItemListModel.readBoolean(packet);
      } else {
         GameScreen.hasCraftMenu = false;
         GameScreen.hasBuyMenu = ItemListModel.readBoolean(packet);
         GameScreen.hasSellMenu = ItemListModel.readBoolean(packet);
      }
      // The "piSMSSyntax" store is always deleted and is rebuilt only when type 1 supplied
      // syntaxes.
      if(syntaxes == null) {
         SmsStore.deleteStore("piSMSSyntax");
         return;
      }
      SmsStore.deleteStore("piSMSSyntax");
      SmsStore.initStore(syntaxes);
   }

   private static void handleTopList(Packet packet) {
      int count = ItemListModel.readInt(packet);
      String[] names = new String[count];
      int[] ids = new int[count];
      long[] scores = new long[count];
      int[] levels = new int[count];
      int[] ranks = new int[count];
      for(int i = 0; i < count; ++i) {
         // Each record has five fields. The Vector entries hold the name and the score boxed as
         // Long.
         ids[i] = ItemListModel.readInt(packet);
         names[i] = ItemListModel.readString(packet);
         scores[i] = ItemListModel.readLong(packet);
         levels[i] = ItemListModel.readInt(packet);
         ranks[i] = ItemListModel.readInt(packet);
      }
      Vector entries = new Vector(count);
      for(int i = 0; i < count; ++i) {
         entries.addElement(new Object[]{names[i], new Long(scores[i])});
      }
      GameScreen.instance.showRanking(entries);
   }

   private static void handleFriendList(Packet packet) {
      int count = ItemListModel.readInt(packet);
      String[] names = new String[count];
      int[] ids = new int[count];
      int[] levels = new int[count];
      boolean[] statuses = new boolean[count];
      for(int i = 0; i < count; ++i) {
         ids[i] = ItemListModel.readInt(packet);
         names[i] = ItemListModel.readString(packet);
         levels[i] = ItemListModel.readInt(packet);
         // The status int counts as true when nonzero. The result reaches the same
         // PacketSender.sendBatchUpdate call as opcode -403.
         statuses[i] = ItemListModel.readInt(packet) != 0;
      }
      PacketSender.sendBatchUpdate(ids, names, levels, statuses);
   }

   private static void handleRankingData(Packet packet) {
      // A leading byte is consumed. Each record is then a name followed by three ints.
      ItemListModel.readByte(packet);
      int count = ItemListModel.readInt(packet);
      String[] names = new String[count];
      int[] levels = new int[count];
      int[] scores = new int[count];
      int[] ranks = new int[count];
      for(int i = 0; i < count; ++i) {
         names[i] = ItemListModel.readString(packet);
         levels[i] = ItemListModel.readInt(packet);
         scores[i] = ItemListModel.readInt(packet);
         ranks[i] = ItemListModel.readInt(packet);
      }
   }

   private static void handleFriendEntries(Packet packet) {
      // A false flag means there is no list and nothing is shown.
      if(ItemListModel.readBoolean(packet)) {
         int count = ItemListModel.readInt(packet);
         Vector entries = new Vector(count);
         for(int i = 0; i < count; ++i) {
            Object[] entry = new Object[2];
            entry[0] = ItemListModel.readString(packet);
            entry[1] = new Integer(ItemListModel.readInt(packet));
            entries.addElement(entry);
         }
         GameScreen.instance.showRanking(entries);
      }
   }

   private static void handleTopEntries(Packet packet) {
      int count = ItemListModel.readInt(packet);
      Vector entries = new Vector(count);
      for(int i = 0; i < count; ++i) {
         Object[] entry = new Object[2];
         entry[0] = ItemListModel.readString(packet);
         entry[1] = new Integer(ItemListModel.readInt(packet));
         entries.addElement(entry);
      }
      // The title comes after the list, so every entry must be read first.
      String title = ItemListModel.readString(packet);
      GameScreen.instance.showRankingNotice(entries, title);
   }

   private static void handleBetResult(Packet packet) {
      // The bet kind is read before the status and is used only when the status is 1.
      byte betKind = ItemListModel.readByte(packet);
      byte status;
      if((status = ItemListModel.readByte(packet)) == 0) {
         String message = ItemListModel.readString(packet);
         GameConfig.screen.showMessage(message, false, true);
         return;
      }
      if(status == 1) {
         // After an int and a string are consumed come a player name, an amount and a target name.
         ItemListModel.readInt(packet);
         ItemListModel.readString(packet);
         String playerName = ItemListModel.readString(packet);
         long amount = ItemListModel.readLong(packet);
         String target = ItemListModel.readString(packet);
         if(betKind == 1) {
            // Kind 1 records the player in outgoingEvents, creating the Vector on first use.
            if(GameController.outgoingEvents == null) {
               GameController.outgoingEvents = new Vector();
            }
            GameController.outgoingEvents.addElement(playerName);
            GameConfig.screen.showMessage(new StringBuffer()
                  .append("b\u1ea1n \u0111\u00e3 \u0111\u00e1nh bi\u00ean gi\u1edbi v\u1edbi ").append(playerName)
                  .append(" s\u1ed1 ti\u1ec1n c\u01b0\u1ee3c ").append(amount).append("$").toString(), false, true);
            return;
         }
         // The host sees only a message. Other players record the target in incomingEvents,
         // creating the Vector on first use.
         if(GameScreen.playerName.equals(PageMenu.pageList.getHostName())) {
            GameConfig.screen.showMessage(new StringBuffer().append(playerName).append(" \u0111\u00e3 k\u00e9 c\u1eeda v\u1edbi ").append(target)
                  .toString(), false, true);
            return;
         }
         if(GameController.incomingEvents == null) {
            GameController.incomingEvents = new Vector();
         }
         GameController.incomingEvents.addElement(target);
         GameConfig.screen.showMessage(new StringBuffer().append(playerName).append(" \u0111\u00e3 cho b\u1ea1n k\u00e9 c\u1eeda v\u1edbi ")
               .append(target).toString(), false, true);
      }
   }

   private static void handleGiftResult(Packet packet) {
      // Codes 1 to 5 show fixed literal messages, and code 3 uses the three-argument showMessage.
      // Code 6 shows string 381, the same one opcode -129 shows for false. Other codes show
      // nothing.
      switch(ItemListModel.readInt(packet)) {
      case 1:
         GameScreen.instance.showMessage("Ch\u1ec9 c\u00f3 n\u1eef m\u1edbi \u0111\u01b0\u1ee3c nh\u1eadn qu\u00e0", false);
         return;
      case 2:
         GameScreen.instance.showMessage("B\u1ea1n \u0111\u00e3 nh\u1eadn qu\u00e0 r\u1ed3i", false);
         return;
      case 3:
         GameScreen.instance.showMessage("R\u01b0\u01a1ng \u0111\u1ed3 c\u1ee7a b\u1ea1n kh\u00f4ng c\u00f2n \u0111\u1ee7 ch\u1ed7 \u0111\u1ec3 nh\u1eadn qu\u00e0", false, true);
         return;
      case 4:
         GameScreen.instance.showMessage("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ee7 10,000 hoa h\u1ed3ng", false);
         return;
      case 5:
         GameScreen.instance.showMessage("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c 1 b\u1ed9 \u0111\u1ed3|H\u00e3y ki\u1ec3m tra l\u1ea1i r\u01b0\u01a1ng \u0111\u1ed3", false);
         return;
      case 6:
         GameScreen.instance.showMessage(StringTable.getString(381), false);
         break;
      default:
         break;
      }
   }
}
