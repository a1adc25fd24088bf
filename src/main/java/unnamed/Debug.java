/*
 * Writes console logging only while the mutable static flag enabled is true, which it is at start.
 * logStep puts a step and its status into one fixed-format line.
 */
package unnamed;

public final class Debug {
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static void logStep(String step, String status) {
        if (enabled) {
            System.out.println("DEBUG : " + step + "   ---> " + status + " .....(OK) ");
        }
    }
}
