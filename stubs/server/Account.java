/*
 * Stand-in game server (stubs/server): one player account kept in memory (lost when the server
 * stops): login, password, the character chosen on the client's character screen and the values
 * the login reply (-6) sends. Areas keep their own state beside it, keyed by the account id.
 */
package server;

import java.time.LocalDate;

public final class Account {
    public final int id;
    public final String name;
    public String password;
    public String email = "";
    public boolean hasCharacter;
    // Character (7/1): sex, hair, head, eyes, shirt, pants
    public int sex, hair, head, eyes, shirt, pants;
    public int level = 1, exp;
    public int health = 50, maxHealth = 50;
    public int coin = 2000, gold = 100000;
    // Look values the character screen fixes (mount, face colour, body colour)
    public int mount = 50, face = 50, bodyColor;
    // Zone map: 1 = zone open, 0 = locked (activation offered by SMS); ZoneService.lockedZones
    public byte[] zones = ZoneService.newZones();
    // Where the player is: map instance (stage×100 + slot, -1 = on no map; MapService) and position
    public int mapId, x, y;
    public Session session;
    // Play time of the day (the login reply sends the minutes)
    private LocalDate playDay = LocalDate.now();
    private long playedMillis, playStart;

    public Account(int id, String name, String password) {
        this.id = id;
        this.name = name;
        this.password = password;
    }

    /** Starts counting play time; gives the minutes played today before now. */
    int startPlay() {
        stopPlay();
        playStart = System.currentTimeMillis();
        return (int) (playedMillis / 60000);
    }

    void stopPlay() {
        if (!LocalDate.now().equals(playDay)) {
            playDay = LocalDate.now();
            playedMillis = 0;
        }
        if (playStart != 0) {
            playedMillis += System.currentTimeMillis() - playStart;
            playStart = 0;
        }
    }

    public boolean isOnline() {
        return session != null;
    }
}
