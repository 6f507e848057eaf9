/*
 * Stand-in for the app's Base64 encoder helper (package Decoder, with
 * sun.misc.BASE64Encoder's names; the helper is not served anywhere). Only the member that the app calls.
 */
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {
    private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII));

    /** Base64 text of the bytes, broken into lines of 76 characters (callers strip the "\n"). */
    public String encode(byte[] data) {
        return ENCODER.encodeToString(data);
    }
}
