/*
 * Publishes a two-entry size table, 240 and 320, as an interface constant.
 */
package unnamed;

public interface DisplayConfig {
    int[] screenSizes = { 240, 320 };
}
