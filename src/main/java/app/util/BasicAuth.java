package app.util;

import java.io.UnsupportedEncodingException;

import okio.ByteString;

/**
 * Generator for an HTTP Basic authentication header.
 */
public abstract class BasicAuth {

    /**
     * Builds an authorization header for BasicAuth
     */
    public static String buildHeader(String user, String password, String charsetName) {
        try {
            return "Basic " + ByteString.of((user + ":" + password).getBytes(charsetName)).base64();
        } catch (UnsupportedEncodingException e) {
            // An unknown charsetName surfaces as an AssertionError instead of a checked exception.
            throw new AssertionError(e);
        }
    }

}
