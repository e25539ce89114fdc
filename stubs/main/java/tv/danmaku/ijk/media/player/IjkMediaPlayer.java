/*
 * Stand-in for ijkplayer's IjkMediaPlayer (no registry serves ijkplayer): keeps the data source,
 * which IjkVideoView's renderer reads the stream through. The plain renderer has no buffering or
 * frame-rate settings, so the options and log level are accepted and have no effect.
 */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_INFO = 4;
    /** FourCC 'YV12'. */
    public static final int SDL_FCC_YV12 = 0x32315659;

    private IMediaDataSource dataSource;

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public IMediaDataSource getDataSource() {
        return dataSource;
    }
}
