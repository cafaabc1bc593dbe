package be.allavik.connection;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the body of one request. Every service reads its data through one of these, so a
 * test or another transport can stand in for the network.
 */
public interface ConnectionFactory {

    InputStream getData() throws IOException;
}
