package be.allavik;

import java.net.BindException;

/**
 * Starts the stand-in servers (stubs/servers/StandIn.java) once per JVM, on the port named by the
 * JVM's proxy settings (surefire's argLine), with the certificate that the build makes.
 */
public final class StandInServers {

    private static boolean started;

    public static synchronized void ensureStarted() throws Exception {
        if (!started) {
            try {
                standin.StandIn.start(Integer.getInteger("https.proxyPort"), "target/standin.p12");
            } catch (BindException e) {
                // already serving, started from another class loader of this JVM (Robolectric's)
            }
            started = true;
        }
    }
}
