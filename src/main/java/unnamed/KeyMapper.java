/*
 * Turns platform key codes into 21 internal key indices. Digits become 0 to 9, hash 10, star 11,
 * and the rest 12 to 20. Before that, a device-specific table chosen by GameCore.keyMode rewrites
 * codes into one common set. keyStates keeps a hold counter per index: mapKey starts or clears it,
 * tickKeys advances held keys, and isKeyPressed reports whether the counter is above zero.
 */
package unnamed;

// Key input mapping
public final class KeyMapper {
    public static char lastChar;
    /**
     * keyStates indices run from 0 to 20, matching every value mapKey can return.
     */
    private static short[] keyStates = new short[21]; // hold counter per key index

    public static int mapKey(int keyCode, short state) {
        int result = -1;
        // lastChar is taken from the raw code before any remapping. Codes below 32 store NUL.
        lastChar = keyCode >= 32 ? (char) keyCode : '\0';

        // Mode tables rewrite codes into common values that the next switch understands. For
        // example, in mode 5, -6 becomes -2 and then index 13, and in mode 6, -1 becomes -6 and
        // then index 19.
        if (Core.GameCore.keyMode == 5) {
            // Mode 5 key mapping
            switch (keyCode) {
                default: break;
                case -23: keyCode = -8; break;
                case -22: keyCode = -7; break;
                case -21: keyCode = -6; break;
                case -20: keyCode = -5; break;
                case -6: keyCode = -2; break;
                case -5: keyCode = -4; break;
                case -2: keyCode = -3; break;
            }
        } else if (Core.GameCore.keyMode == 6) {
            // Mode 6 key mapping
            switch (keyCode) {
                default: break;
                case -62: keyCode = -4; break;
                case -61: keyCode = -3; break;
                case -60: keyCode = -2; break;
                case -59: keyCode = -1; break;
                case -26: keyCode = -5; break;
                case -4: keyCode = -7; break;
                case -1: keyCode = -6; break;
            }
        } else if (Core.GameCore.keyMode == 3) {
            // Mode 3 key mapping
            if (keyCode == 113 || keyCode == 35 || keyCode == 81) {
                // In mode 3, code 35 is remapped here, so it yields index 19 instead of the hash
                // index 10.
                keyCode = -6;
            } else if (keyCode == 112 || keyCode == 64 || keyCode == 80) {
                keyCode = -7;
            }
        }

        // Convert keyCode to internal key index
        switch (keyCode) {
            // Digit codes 48 to 57 map through keyCode - 48, so 53 gives 5. A code with no match
            // leaves the result at -1 and does not touch keyStates.
            case 35: result = 10; break;    // HASH
            case 42: result = 11; break;    // STAR
            case 48:                        // 0
            case 49:                        // 1
            case 50:                        // 2
            case 51:                        // 3
            case 52:                        // 4
            case 53:                        // 5
            case 54:                        // 6
            case 55:                        // 7
            case 56:                        // 8
            case 57:                        // 9
                result = keyCode - 48; break;
            case -11: result = 17; break;
            case -8:
            case 8: result = 16; break;
            case -7: result = 20; break;
            case -6: result = 19; break;
            case -5:
            case 10:
            case 13: result = 18; break;
            case -4:
            case 5: result = 15; break;
            case -3:
            case 2: result = 14; break;
            case -2:
            case 6: result = 13; break;
            case -1:
            case 1: result = 12; break;
        }

        if (result != -1) {
            // State -2 starts the counter at 1, and any other state sets it to 0. Example: a press
            // followed by three tickKeys calls leaves 4.
            keyStates[result] = (short)(state == -2 ? 1 : 0);
        }
        return result;
    }

    // Check if key is pressed
    public static boolean isKeyPressed(short key) {
        // key must be between 0 and 20. Any other value throws ArrayIndexOutOfBoundsException.
        return keyStates[key] > 0;
    }

    public static void resetKeys() {
        for (int i = 0; i < 21; i++) {
            keyStates[i] = 0;
        }
    }

    // Increment key press duration counter
    public static void tickKeys() {
        for (int i = 0; i < 21; i++) {
            // Counting stops at Short.MAX_VALUE, so a long hold never wraps to a negative value.
            if (keyStates[i] > 0 && keyStates[i] < Short.MAX_VALUE) {
                keyStates[i]++;
            }
        }
    }
}
