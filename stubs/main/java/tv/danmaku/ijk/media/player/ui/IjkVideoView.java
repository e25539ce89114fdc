/*
 * Stand-in for ijkplayer's IjkVideoView (no registry serves ijkplayer). A plain renderer of the
 * stand-in stream format: while playing, a thread pulls the stream through the data source's
 * readAt, splits it at Annex-B start codes and draws each frame's payload (the Y plane sampled
 * every 8th pixel, after a 0x67 unit that gives width and height) as a grey picture scaled into
 * the view.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkVideoView extends FrameLayout {

    private static final int NAL_SPS = 0x67, NAL_PPS = 0x68, NAL_IDR = 0x65, NAL_SLICE = 0x41;

    protected IjkMediaPlayer mMediaPlayer;
    private final ImageView picture;
    private volatile boolean playing;
    private Thread renderer;
    private int width, height;
    private int framesShown;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the video: a new player, handed its source by the setDataSource() hook. */
    public void setVideoURI(Uri uri) {
        // The uri is not used here. The new player gets a source only if a subclass's
        // setDataSource() sets one, whereas ijkplayer's IjkVideoView opens the uri it is given.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        try {
            setDataSource();
        } catch (IOException e) {
            mMediaPlayer = null;
        }
    }

    /** Hands the player its source; the stand-in plays only IMediaDataSource streams. */
    protected void setDataSource() throws IOException {
    }

    public synchronized void start() {
        if (playing || mMediaPlayer == null || mMediaPlayer.getDataSource() == null) {
            return;
        }
        playing = true;
        final IMediaDataSource source = mMediaPlayer.getDataSource();
        renderer = new Thread(new Runnable() {
            @Override
            public void run() {
                render(source);
            }
        }, "ijk-renderer");
        renderer.setDaemon(true);
        renderer.start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        // Only ends the renderer thread's loop. resume() then starts a new thread that reads again
        // from position 0, whereas ijkplayer's IjkVideoView pauses its player and carries on from
        // where it stopped.
        playing = false;
    }

    public void resume() {
        start();
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean cleartargetstate) {
        playing = false;
        if (mMediaPlayer != null && mMediaPlayer.getDataSource() != null && cleartargetstate) {
            try {
                mMediaPlayer.getDataSource().close();
            } catch (IOException ignored) {
            }
        }
        if (cleartargetstate) {
            mMediaPlayer = null;
        }
    }

    /** Frames drawn so far. */
    public int getFramesShown() {
        return framesShown;
    }

    private void render(IMediaDataSource source) {
        byte[] chunk = new byte[64 * 1024];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        long position = 0;
        try {
            while (playing) {
                int n = source.readAt(position, chunk, 0, chunk.length);
                if (n <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                position += n;
                stream.write(chunk, 0, n);
                byte[] data = stream.toByteArray();
                int used = parse(data);
                stream.reset();
                stream.write(data, used, data.length - used);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Handles every whole unit in data; returns how many bytes were used. */
    private int parse(byte[] d) {
        int p = 0;
        while (p + 5 <= d.length) {
            if (d[p] != 0 || d[p + 1] != 0 || d[p + 2] != 0 || d[p + 3] != 1) {
                p++;
                continue;
            }
            int type = d[p + 4] & 0xFF;
            if (type == NAL_SPS) {
                if (p + 9 > d.length) break;
                width = (d[p + 5] & 0xFF) << 8 | (d[p + 6] & 0xFF);
                height = (d[p + 7] & 0xFF) << 8 | (d[p + 8] & 0xFF);
                p += 9;
            } else if ((type == NAL_IDR || type == NAL_SLICE) && width >= 8 && height >= 8) {
                int w = width / 8, h = height / 8;
                if (p + 5 + w * h > d.length) break;
                show(d, p + 5, w, h);
                p += 5 + w * h;
            } else {
                p += type == NAL_PPS ? 5 : 1;
            }
        }
        return p;
    }

    private void show(byte[] d, int offset, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int y = d[offset + i] & 0xFF;
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        final Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        framesShown++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                picture.setImageBitmap(bitmap);
            }
        });
    }
}
