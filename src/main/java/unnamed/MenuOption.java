/*
 * Pairs an integer code with a display label.
 */
package unnamed;

public final class MenuOption {
   public int code;
   public String label;

   public MenuOption(EventListPanel panel, int code, String label) {
      this.code = code;
      this.label = label;
   }
}
