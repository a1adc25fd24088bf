package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {
    /** S7: the zone map's settings (show names, show way) are saved in RMS; what the next start shows and the map screen read them. */
    @Test
    public void settingsAreSavedAndReadByTheMap() throws Exception {
        Game.start();
        LoginTest.onZoneMap("giao");
        // Menu, "Cài đặt": names shown (right), way left hidden; the right soft key, "Xong", saves.
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        assertEquals("Xong", ((String[]) Game.sget("ZoneMapScreen", "softKeyLabels"))[2]);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, ((Number) Game.sget("ZoneMapScreen", "state")).intValue());
        assertEquals(1, Game.scall("RecordStorage", "readInt", "showName"));
        assertEquals(0, Game.scall("RecordStorage", "readInt", "showway"));
        // A new settings panel (as after a restart) shows the saved choices.
        int[] selected = (int[]) Game.get(Game.cls("OptionsMenu").getConstructor().newInstance(), "selected");
        assertEquals("1 0", selected[0] + " " + selected[1]);
        // The map screen reads them (its default when nothing is saved is 1 for both).
        Game.press(Game.FIRE);
        Game.waitScreen(4);
        assertEquals(1, Game.get(Game.sget("GameScreen", "player"), "nameVisible"));
        assertEquals(0, Game.get(Game.sget("GameScreen", "wayController"), "displayMode"));
    }
}
