package play;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * What the SMS stand-in (org.microemu.cldc.sms.Connection) logs: it prints each message it is given
 * and answers unpaid. capture() tees the process's standard output (call it before Game.start());
 * await(text) waits until the output holds text.
 */
public final class SmsLog {
    private static final StringBuffer log = new StringBuffer();
    private static boolean capturing;

    public static synchronized void capture() {
        if (capturing) {
            return;
        }
        capturing = true;
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                log.append((char) b);
            }

            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                log.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true));
    }

    public static void await(String text) throws Exception {
        Game.until("the SMS stand-in to log \"" + text + "\"", () -> log.indexOf(text) >= 0, 10000);
    }
}
