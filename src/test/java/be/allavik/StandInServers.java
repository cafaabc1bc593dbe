package be.allavik;

/**
 * Starts the stand-in servers (stubs/servers/StandIn.java) once per JVM, on the port named by the
 * JVM's proxy settings (surefire's argLine), with the certificate that the build makes. A port
 * already taken (another stand-in, e.g. of another run) fails the start.
 */
public final class StandInServers {

    public static synchronized void ensureStarted() throws Exception {
        // a system property rather than a static field: Robolectric loads this class again in its own class loader
        if (System.getProperty("standin.started") == null) {
            standin.StandIn.start(Integer.getInteger("https.proxyPort"), "target/standin.p12");
            System.setProperty("standin.started", "true");
        }
    }
}
