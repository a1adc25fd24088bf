/*
 * Does two jobs. As a SelectionListener bound to a GameScreen, it turns menu action codes into
 * screen actions. Its static create method maps a screen id to a screen object. Only the
 * GameScreen constructor sets screen, and onSelect uses that field for actions 4 and 10. The
 * no-argument constructor exists for callers that only need an instance.
 */
package unnamed;

// Screen factory and action selection
public class ActionFactory implements SelectionListener {
    private GameScreen screen;

    ActionFactory(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            default: {
                break;
            }
            // Action 4 prepares a map transfer with arguments (1, 2) and enables the spawn point
            // before switching to screen 22, which create maps to CurtainTransition.
            case 4: {
                screen.prepareMapTransfer(1, 2);
                GameScreen.enableSpawnPoint();
                screen.changeScreen((short) 22);
                break;
            }
            // Action 10 shows string 1 in the message box, sends the setting packet for the
            // current exit event id, and then moves the player up by two steps.
            case 10: {
                screen.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.moveUp();
                GameScreen.player.moveUp();
                break;
            }
        }
    }

    public ActionFactory() {}

    // Factory method to create screens by id
    public static Core.BaseScreen create(short id) {
        // Ids 4, 5 and 6 all build a GameScreen and pass the id on. Id 25 returns AlertManager's
        // shared instance rather than a new object. Any unlisted id returns null, so callers must
        // check the result.
        switch (id) {
            case 0: return new StartScreen();
            case 4:
            case 5:
            case 6: return new GameScreen(id);
            case 18: return new AvatarScreen();
            case 20: return new AlertScreen();
            case 21: return new ZoneMapScreen();
            case 22: return new CurtainTransition();
            case 23: return new GameMain();
            case 24: return new LuckyCycleScreen();
            case 25: return AlertManager.getInstance();
            default: return null;
        }
    }
}
