/*
 * Turns request JSON into the single-line Base64 text sent as the body field, and serves as the
 * empty object that requests are built on.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The base of every API request and the encoding of its body. Gson turns an instance into the
 * JSON object each request starts from; it has no fields, so that object is empty and the caller
 * adds the request's own properties (method_name, package_name, ...).
 * <p>
 * {@link #encode(String)} gives the value of the multipart form field "data": the JSON text as
 * UTF-8, Base64 encoded without line breaks. This is a protocol encoding, not a signature or
 * encryption; the API server decodes the field the same way (Base64, then UTF-8) before it reads
 * the JSON.
 */
public class ApiPayload {

    /**
     * Encodes a request's JSON text for the form field "data".
     *
     * @param json The request JSON
     * @return The Base64 (no wrap) of the UTF-8 bytes of json
     */
    public static String encode(String json) {
        // NO_WRAP keeps long output on one line; without it the encoder would insert newlines into
        // the form value. For example, "{}" is the bytes 0x7B 0x7D, which encode to "e30=".
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
