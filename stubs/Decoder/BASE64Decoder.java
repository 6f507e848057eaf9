/*
 * Stand-in for the app's Base64 decoder helper (package Decoder, with
 * sun.misc.BASE64Decoder's names; the helper is not served anywhere). Only the member that the app calls.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    /** Bytes of Base64 text; line breaks are skipped. Malformed text throws IOException. */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
