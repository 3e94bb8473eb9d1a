/*
 * Base I/O exception for network failures; passes message and cause unchanged to IOException.
 */
package unnamed;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException() {
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
