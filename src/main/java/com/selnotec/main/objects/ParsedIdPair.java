/*
 * Pairs a major and a minor id with the hash key that ChatTarget derives from them, plus tag,
 * count and flag values that start at -1, 0 and 0.
 */
package com.selnotec.main.objects;

public class ParsedIdPair {
    private int major = -1;
    private int minor = -1;
    private int tag = -1;
    private String key = "";
    private int count = 0;
    private int flags = 0;
    /**
     * Builds the key from the two ids with ChatTarget.makeHashKey.
     */
    public ParsedIdPair(int topId, int sunId) {
        this.minor = sunId;
        this.major = topId;
        this.key = ChatTarget.makeHashKey(major, minor);
    }
    public ParsedIdPair(String strKey) {
        // Parses the string back into ids and expects parseHashKey to return at least two
        // elements; the given string is kept as the key.
        int[] ids = ChatTarget.parseHashKey(strKey);
        this.major = ids[0];
        this.minor = ids[1];
        this.key = strKey;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getKey() {
        return key;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean hasFlags() {
        // Any nonzero flags value counts.
        return flags != 0;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
