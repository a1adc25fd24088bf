/*
 * Holds two public constant int tables; LEVELS stays at 5 from index 5 on.
 */
package unnamed;

public final class LookupTables {
   public static final int[] LEVELS = new int[]{0, 1,  2, 3,  4, 5,  5, 5,  5, 5};
   public static final int[] DELTAS = new int[]{0, 0, 0, 0, 1, -1, -1, 2, 3, 4, 5, 6};

   static {
      int[] coeffs = new int[]{0, 1, 3, 10};
   }
}
