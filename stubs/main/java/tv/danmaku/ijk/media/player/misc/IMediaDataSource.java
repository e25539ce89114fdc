/*
 * Stand-in for ijkplayer's IMediaDataSource (no registry serves ijkplayer): the stream source the
 * player pulls bytes from.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

    /** Copies up to size bytes of the stream into buffer; returns how many, 0 when none yet. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
