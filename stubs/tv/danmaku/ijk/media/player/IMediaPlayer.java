/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk; native, not served): only the info
 * listener that IjkVideoPlayer implements.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
