/*
 * Runs on each pet update unless the screen is chasing. It first finds the nearest pet whose
 * squared distance from the player is below 1000, then publishes that pet's index, level and
 * position on the GameScreen. On stage type 501, it also finds the nearest farm slot within a
 * squared distance of 1000 and sets FarmManager's placing flag and selectedSlot. The instance
 * fields are scratch values for each call and are overwritten every time.
 */
package unnamed;

final class FarmTargetFinder implements PetListener {
    private int count;
    private Pet2 entity;
    private int distSq;
    private int dx;
    private int dy;
    private int bestDistance;
    private final GameScreen screen;

    FarmTargetFinder(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void update() {
        if (GameScreen.chasing) {
            return;
        }
        this.count = PetManager.getInstance().getCount();
        this.bestDistance = 0;
        this.screen.hasNearbyPlayer = false;
        this.screen.nearbyPlayerUid = -1;

        if (this.count > 0) {
            for (int i = 0; i < this.count; i++) {
                this.entity = PetManager.getInstance().getAt(i);
                if (this.entity != null) {
                    this.dx = GameScreen.player.getX() - this.entity.getX();
                    this.dy = GameScreen.player.getY() - this.entity.getY();
                    this.distSq = this.dx * this.dx + this.dy * this.dy;

                    // The first pet in range is accepted because hasNearbyPlayer is still false,
                    // and later pets replace it only if they are strictly closer. Example: player
                    // at (100, 100) and pet at (120, 110) give dx -20, dy -10 and distSq 500,
                    // which qualifies.
                    if (this.distSq < 1000 && (!this.screen.hasNearbyPlayer || this.distSq < this.bestDistance)) {
                        this.bestDistance = this.distSq;
                        this.screen.nearestPlayerId = i;
                        this.screen.hasNearbyPlayer = true;
                    }
                }
            }

            // The chosen pet is fetched again by index. If the manager has become empty, the flag
            // is cleared. When nothing is in range, nearestPlayerId keeps its old value, but
            // hasNearbyPlayer stays false.
            if (this.screen.hasNearbyPlayer) {
                if (!PetManager.getInstance().isEmpty()) {
                    this.entity = PetManager.getInstance().getAt(this.screen.nearestPlayerId);
                    if (this.entity != null) {
                        this.screen.hasNearbyPlayer = true;
                        // nearbyPlayerUid takes the entity's level field.
                        this.screen.nearbyPlayerUid = this.entity.level;
                        this.screen.nearbyPlayerX = this.entity.getX();
                        this.screen.nearbyPlayerY = this.entity.getY();
                    }
                } else {
                    this.screen.hasNearbyPlayer = false;
                }
            }
        }

        if (this.screen.stageType == 501) {
            int nearestIndex = 0;
            // A value of -1 means no slot is in range yet. Slots use <= 1000, while pets use a
            // strict < 1000.
            this.bestDistance = -1;

            this.count = FarmManager.getInstance().getSlotCount();
            for (int i = 0; i < this.count; i++) {
                if (FarmManager.getInstance().hasSlot(i)) {
                    FarmSlot slot = FarmManager.getInstance().getSlot(i);

                    if (slot != null) {
                        this.dx = GameScreen.player.getX() - slot.getX();
                        this.dy = GameScreen.player.getY() - slot.getY();
                        this.distSq = this.dx * this.dx + this.dy * this.dy;

                        if (this.distSq <= 1000) {
                            if (this.bestDistance == -1 || this.bestDistance > this.distSq) {
                                this.bestDistance = this.distSq;
                                nearestIndex = i;
                            }
                        }
                    }
                }
            }

            // Placing is turned on only when some slot was in range and Config.enabled is true.
            // Otherwise it is turned off and selectedSlot is left unchanged.
            if (this.bestDistance != -1 && this.count > 0 && Config.enabled) {
                FarmManager.getInstance().placing = true;
                FarmManager.getInstance().selectedSlot = nearestIndex;
            } else {
                FarmManager.getInstance().placing = false;
            }
        }
    }
}
