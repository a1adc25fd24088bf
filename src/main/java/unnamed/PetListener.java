package unnamed;

/**
 * Told by the player when a move ends, to look for what stands near it.
 */
public interface PetListener {

    void update();
}
