/*
 * Stand-in for ijkplayer's native loader (tv.danmaku.ijk; native, not served): the stand-in
 * IjkVideoView plays through Android's own player, so there is no library to load or profile.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
