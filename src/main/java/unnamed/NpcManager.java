/*
 * Creates NPCs from rows of initial data, each row giving a type and two values that are passed on
 * to the NPC. Each update call marks every NPC visible or not by comparing its y with the pet's,
 * then lets the NPC update itself. drawActive and drawInactive paint the two groups in separate
 * passes. All methods share the index field as their loop counter, so they must not run
 * interleaved.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcManager {
    /**
     * Holds capacity slots; only the first count are filled and used.
     */
    private Npc[] npcs;
    private int count;
    private int index;

    public NpcManager(int[][] initialData, int capacity) {
        this.npcs = new Npc[capacity];

        // One NPC per row; a capacity smaller than the number of rows throws during the loop.
        this.count = initialData.length;
        this.index = 0;
        while (this.index < this.count) {
            this.npcs[this.index] = createNpc((byte) initialData[this.index][0],
                new int[][]{{initialData[this.index][1], initialData[this.index][2]}});
            this.index++;
        }
    }

    private static Npc createNpc(byte type, int[][] params) {
        Npc npc;
        try {
            // The image comes from "/NPC/<type>.png"; if loading fails, the NPC is built with a
            // null image.
            npc = new Npc(type, Image.createImage("/NPC/" + type + ".png"), params);
        } catch (Exception e) {
            npc = new Npc(type, null, params);
        }
        return npc;
    }

    public final void update(final Pet2 pet) {
        this.index = 0;
        while (this.index < this.count) {
            // An NPC whose y is at or above the pet's is marked not visible: with NPC y 40 and pet
            // y 50 it is hidden, with NPC y 60 it is shown.
            if (this.npcs[this.index].getY() <= pet.getY()) {
                this.npcs[this.index].setVisible(false);
            } else {
                this.npcs[this.index].setVisible(true);
            }
            this.npcs[this.index].update(pet);
            this.index++;
        }
    }

    public final void drawActive(Graphics g, int offsetX, int offsetY) {
        this.index = 0;
        while (this.index < this.count) {
            if (this.npcs[this.index].isVisible()) {
                this.npcs[this.index].paint(g, offsetX, offsetY);
            }
            this.index++;
        }
    }

    public final void drawInactive(Graphics g, int offsetX, int offsetY) {
        this.index = 0;
        while (this.index < this.count) {
            if (!this.npcs[this.index].isVisible()) {
                this.npcs[this.index].paint(g, offsetX, offsetY);
            }
            this.index++;
        }
    }

    /**
     * After release the array is gone, so update and both draw methods would throw.
     */
    public final void release() {
        if (this.npcs != null) {
            this.npcs = null;
        }
    }
}
