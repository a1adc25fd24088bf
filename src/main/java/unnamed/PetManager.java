/*
 * Singleton owning the Pet2 entities on screen: it creates them, registers them with
 * EntityRegistry, and walks each toward a target point. Callers name entities by id, matched
 * against each entity's level field, or by name. count caches entities.size() and is refreshed by
 * create, remove and clear; updateAll and removeByName only look at the first count entries.
 * setTarget fills targetPositions and updateAll drains it when an entity arrives. dispose drops
 * both collections and the singleton, so the next getInstance builds a fresh manager.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PetManager {
    private static PetManager instance = null;
    public Vector entities = new Vector();
    private Hashtable targetPositions = new Hashtable();
    private int count = 0;
    private Pet2 currentEntity;
    private Point currentTarget;

    private PetManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own instance.
     */
    public static synchronized PetManager getInstance() {
        if (instance == null) {
            instance = new PetManager();
        }
        return instance;
    }

    public final Pet2 createEntity(String name, int userId, int x, int y, byte kind, int slot0, int slot1, int slot2, int slot5, int slot3, byte emote, int slot7, int slot8, int slot6) {
        Pet2 entity = new Pet2(name, userId, kind, slot0, slot1, slot2, slot5, slot3, emote, slot7, slot8, slot6);
        // The constructor takes no coordinates; the position is set straight after.
        entity.setPosition(x, y);
        this.entities.addElement(entity);
        this.count = this.entities.size();
        EntityRegistry.getInstance().insertObject(entity);
        // If a 22 by 34 box at the entity's position hits a wayController region, the entity
        // starts in mode 7; updateAll repeats the same test.
        if (GameScreen.wayController.findHitBox(entity.getX(), entity.getY(), 22, 34) != -1) {
            entity.setMode((byte) 7);
        }
        return entity;
    }

    public final int getCount() {
        // Returns 0 rather than failing once dispose has set entities to null.
        return this.entities != null ? this.entities.size() : 0;
    }

    public final boolean isEmpty() {
        return this.entities == null || this.entities.isEmpty();
    }

    /**
     * Linear search up to count that stops at the first name match; with no match it logs and
     * leaves everything unchanged.
     */
    public final void removeByName(String name) {
        int index = -1;
        Pet2 entity;
        int i = 0;
        while (true) {
            if (i >= this.count) {
                break;
            }
            if (((Pet2) this.entities.elementAt(i)).name.equals(name)) {
                index = i;
                break;
            }
            ++i;
        }
        if (index < 0) {
            Debug.log("Khong ton tai user nay");
            return;
        }
        entity = (Pet2) this.entities.elementAt(index);
        // The entity is unregistered and its pending target dropped before count is refreshed.
        EntityRegistry.getInstance().removeObject(entity);
        this.entities.removeElementAt(index);
        this.targetPositions.remove(entity);
        this.count = this.entities.size();
    }

    public final void clear() {
        if (this.entities != null) {
            for (int i = 0; i < this.entities.size(); ++i) {
                // Each entity is unregistered from EntityRegistry before the vector is emptied.
                EntityRegistry.getInstance().removeObject((Widget) this.entities.elementAt(i));
            }
            this.entities.removeAllElements();
            this.targetPositions.clear();
            this.count = 0;
        }
    }

    public final Pet2 getAt(int index) {
        if (this.entities != null && index >= 0 && index < this.entities.size()) {
            return (Pet2) this.entities.elementAt(index);
        }
        return null;
    }

    public final Pet2 findById(int id) {
        if (this.entities != null) {
            for (int i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = (Pet2) this.entities.elementAt(i);
                // Ids are compared with level, and the first match wins.
                if (entity != null && id == entity.level) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Each call moves every entity that has a target by one step, along x first and along y only
     * once x matches, so paths are L-shaped.
     */
    public final void updateAll() {
        for (int i = 0; i < this.count; ++i) {
            currentEntity = (Pet2) entities.elementAt(i);
            if (currentEntity != null) {

                currentTarget = (Point) targetPositions.get(currentEntity);
                if (currentTarget != null) {
                    if (currentEntity.getX() == currentTarget.x && currentEntity.getY() == currentTarget.y) {
                        // On arrival the target is dropped and movement stops; continue skips the
                        // hit test and update for that entity on this call.
                        targetPositions.remove(currentEntity);
                        currentEntity.stopMoving();
                        continue;
                    } else {
                        int playerX = currentEntity.getX();
                        int playerY = currentEntity.getY();

                        if (playerX < currentTarget.x) {
                            currentEntity.moveRight();
                        } else if (playerX > currentTarget.x) {
                            currentEntity.moveLeft();
                        } else if (playerY < currentTarget.y) {
                            currentEntity.moveDown();
                        } else if (playerY > currentTarget.y) {
                            currentEntity.moveUp();
                        }


                        // Within 4 pixels on an axis the entity snaps to the target, e.g. a step
                        // that leaves x at 99 with target 102 gives a gap of 3, so x becomes 102.
                        if (Math.abs(currentEntity.getX() - currentTarget.x) < 4) {
                            currentEntity.setPosX(currentTarget.x);
                        }
                        if (Math.abs(currentEntity.getY() - currentTarget.y) < 4) {
                            currentEntity.setPosY(currentTarget.y);
                        }
                    }
                }

                // Runs for every entity each call, with or without a target.
                if (GameScreen.wayController.findHitBox(currentEntity.getX(), currentEntity.getY(), 22, 34) != -1) {
                    currentEntity.setMode((byte) 7);
                }
                currentEntity.update();
            }
        }
    }

    public final void setNameById(int id, String name) {
        for (int i = 0; i < this.entities.size(); ++i) {
            Pet2 entity = this.getAt(i);
            if (entity != null && entity.level == id) {
                // Only the first entity with the id shows the text, and the same text is posted as
                // system mail under that entity's name.
                entity.say(name);
                if (GameScreen.instance != null) {
                    GameScreen.instance.addSystemMail(entity.name, name);
                }
                return;
            }
        }
    }

    public final void setStateById(int id, int state) {
        for (int i = 0; i < this.entities.size(); ++i) {
            Pet2 entity = this.getAt(i);
            if (entity != null && entity.level == id) {
                entity.handleMessage(state);
                return;
            }
        }
    }

    public final void feedById(int id) {
        for (int i = 0; i < this.entities.size(); ++i) {
            Pet2 entity = this.getAt(i);
            if (entity != null && entity.level == id) {
                entity.setMode((byte) 7);
                // Each call adds 5 to the height, so repeated calls keep growing it.
                entity.setHeight(entity.getHeight() + 5);

                return;
            }
        }

    }

    public final void setMirrorById(int id, int mirror) {
        for (int i = 0; i < this.entities.size(); ++i) {
            if (((Pet2) this.entities.elementAt(i)).level == id) {
                ((Pet2) this.entities.elementAt(i)).setFacing(mirror);
                Debug.log("User = " + id + " name=" + ((Pet2) this.entities.elementAt(i)).name + " Mirror=" + mirror);
                return;
            }
        }
    }

    public final void setTarget(Pet2 entity, int x, int y) {
        Point target = new Point(x, y);
        this.targetPositions.put(entity, target);
    }

    public final void setPetVisibility(int id, int visibility) {
        int i;
        // If the id is the local player's, the setting goes to the player, the global
        // petVisibility and the inventory screen, and a 2000 ms message picked by whether
        // visibility is positive is shown; otherwise only the first matching entity changes.
        if (GameScreen.player != null && GameScreen.player.level == id) {
            GameScreen.player.setEnabled(visibility);
            GameScreen.petVisibility = visibility;
            GameScreen.instance.getInventoryScreen().setPetVisibility(visibility);
            if (visibility > 0) {
                GameScreen.instance.showTimedMessage("Hiện vật nuôi thành công.", 2000, false);
            } else {
                GameScreen.instance.showTimedMessage("Ẩn vật nuôi thành công.", 2000, false);
            }

        } else {
            for (i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = this.getAt(i);
                if (entity.level == id) {
                    entity.setEnabled(visibility);
                    break;
                }
            }
        }
    }

    public final void linkEntities(int id1, int id2) {
        int i;
        // When id2 is the local player, the player's target becomes the index of the entity with
        // id1 and the hit effect starts. If no entity matches, target keeps its old value.
        if (GameScreen.player != null && GameScreen.player.level == id2) {
            for (i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = this.getAt(i);
                if (entity != null && entity.level == id1) {
                    GameScreen.player.target = i;
                    break;
                }
            }

            GameScreen.setHitEffect(true, GameScreen.player.target);
        } else {
            int pet2Index = -1;
            int pet1Index = -1;

            for (i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = this.getAt(i);
                if (entity != null) {
                    if (entity.level == id1) {
                        pet2Index = i;
                    } else if (entity.level == id2) {
                        pet1Index = i;
                    }
                }
            }

            // Both ids must be found: the id1 entity is hidden and stores the id2 entity's index
            // as its target. These are vector positions, valid only until the vector changes.
            if (pet2Index != -1 && pet1Index != -1) {
                this.getAt(pet2Index).hidden = true;
                this.getAt(pet2Index).target = pet1Index;
                GameScreen.setPairHitEffect(true, pet2Index, pet1Index);
            }
        }
    }

    public final void markIdle(int id1, int id2) {
        int i;
        // In the player branch, message 14 goes to the player and the id1 entity only when that
        // entity exists; otherwise each entity matching either id gets it.
        if (GameScreen.player != null && GameScreen.player.level == id2) {
            for (i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = this.getAt(i);
                if (entity != null && entity.level == id1) {
                    GameScreen.player.handleMessage(14);
                    entity.handleMessage(14);
                    break;
                }
            }
        } else {
            for (i = 0; i < this.entities.size(); ++i) {
                Pet2 entity = this.getAt(i);
                if (entity != null && entity.level == id1) {
                    entity.handleMessage(14);
                } else if (entity != null && entity.level == id2) {
                    entity.handleMessage(14);
                }
            }
        }

    }

    /**
     * Drops the collections and the singleton; a later getInstance call creates a new, empty
     * manager.
     */
    public final void dispose() {
        if (this.targetPositions != null) {
            this.targetPositions = null;
        }
        if (this.entities != null) {
            this.entities.removeAllElements();
            this.entities = null;
        }

        if (instance != null) {
            instance = null;
        }
        System.gc();
    }
}
