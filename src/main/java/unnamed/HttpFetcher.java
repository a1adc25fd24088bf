/*
 * Plain HTTP GET through the MIDP connection framework; the body comes back as UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Each fetch opens its own connection, and nothing is kept between calls.
 */
public final class HttpFetcher {

    /**
     * The cast throws ClassCastException when the URL opens a connection that is not HTTP.
     */
    public static String fetch(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        InputStream in = null;
        try {
            in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            // Reads in 512-byte chunks until read returns -1 at the end of the body.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            // Decoding all bytes at once means multibyte UTF-8 characters split across chunks are
            // decoded correctly.
            return new String(body.toByteArray(), "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            // Runs whether reading succeeded or threw; any IOException still reaches the caller.
            connection.close();
        }
    }
}
