package standin.server;

/**
 * Stand-in: the server side of the wire cipher of stubs/native/cipher.h (the C stand-in behind
 * com.norraVik.jni.CCJNI), mirrored in Java. One instance per direction of a connection: it keeps
 * the key seed and the stream position, and XORs bytes with the keystream.
 */
public final class WireCipher {
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;

    private long seed = seed(new byte[0]);
    private int index = 0;

    public static long seed(byte[] key) {
        long h = 0xCBF29CE484222325L;
        for (byte b : key) {
            h = (h ^ (b & 0xff)) * 0x100000001B3L;
        }
        return h;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    public void setKey(byte[] key) {
        seed = seed(key);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** XORs len bytes of buf from off with the keystream and advances the position. */
    public void apply(byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++, index++) {
            long pos = index & 0xffffffffL;
            buf[off + i] ^= (byte) (mix(seed + (pos >>> 3) * GOLDEN) >>> ((pos & 7) * 8));
        }
    }
}
