package Decoder;

import android.util.Base64;

import java.io.IOException;

/**
 * Stand-in for the Base64 decoder of the outside "Decoder" helper package (not served): decodes
 * standard Base64 text, line breaks allowed, with android.util.Base64.
 */
public class Base642 {
    public byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
