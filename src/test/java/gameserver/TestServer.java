package gameserver;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * The stand-in server on the port that the test JVM's zendavo.server property names, started once.
 * Its static files come from target/cdn.
 */
public final class TestServer {
    public static final File CDN_DIR = new File("target/cdn");
    private static StandInServer server;

    public static synchronized StandInServer get() throws IOException {
        if (server == null) {
            CDN_DIR.mkdirs();
            server = StandInServer.start(URI.create(System.getProperty("zendavo.server")).getPort(), CDN_DIR);
        }
        return server;
    }

    /** Stops it, so the app finds its server down until the next get(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
