/*
 * Records video and audio packets to raw files under a root directory, one file per media type.
 * start opens a fresh set of files named by the current time in milliseconds plus a type suffix.
 * onPacket appends each packet's bytes to the file for its media type, and stop closes the files.
 * All three share one lock and the enabled flag, so packets that arrive before start or after stop
 * are ignored. Subclasses can change the suffixes, and setSupportMediaTypes chooses which types
 * get files at the next start.
 */
package com.lv.media.packet;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.lv.media.codec.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 收集AVPacket，将其写入文件
 */
public class PacketWriter implements OnPacketListener<AVPacket> {

    /**
     * Default set of recorded types, used by reference as the first value of supports.
     */
    public final static MediaType[] SUPPORT = new MediaType[]{
            MediaType.VIDEO, MediaType.AUDIO
    };
    private final static String RECORD_FOLDER = "packets";

    private final File mRoot;
    /**
     * Maps each recorded media type to its open stream; start fills it, and stop or a failed start
     * empties it.
     */
    private Map<MediaType, FileOutputStream> mMap;
    private Object lock = new Object();
    private boolean enabled; // 是否可用
    private MediaType[] supports;

    public PacketWriter(@NonNull File root) {
        mRoot = root;
        mMap = new ConcurrentHashMap<>();
        enabled = false;
        supports = SUPPORT;
        if (!mRoot.exists()) {
            try {
                // If the directory cannot be made, start later fails to open its files and leaves
                // the writer disabled.
                mRoot.mkdirs(); // root directory may not exist
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PacketWriter() {
        this(new File(Environment.getExternalStorageDirectory(), RECORD_FOLDER));
    }

    public PacketWriter(@NonNull String root) {
        this(new File(root));
    }

    /**
     * Takes effect only at the next start; files already open are left as they are.
     */
    public void setSupportMediaTypes(@NonNull MediaType[] mediaTypes) {
        supports = mediaTypes;
    }

    /**
     * Returns null for any type other than VIDEO and AUDIO, which start treats as not recorded.
     */
    protected String getFileSuffix(MediaType type) {
        String suffix = null;
        switch (type) {
            case VIDEO:
                suffix = ".h264";
                break;
            case AUDIO:
                suffix = ".aac";
                break;
        }
        return suffix;
    }

    public void start() {
        synchronized (lock) {
            if (!enabled) {
                try {
                    // One timestamp serves the whole set so the files pair up, e.g. now = 1234
                    // gives 1234.h264 and 1234.aac.
                    long now = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < supports.length; ++i) {
                        MediaType mediaType = supports[i];
                        String suffix = getFileSuffix(mediaType);
                        if (null != suffix) {
                            sb.setLength(0);
                            sb.append(now).append(suffix);
                            // Opened without append, so an existing file with the same name is
                            // truncated.
                            FileOutputStream out = new FileOutputStream(new File(mRoot, sb.toString()));
                            mMap.put(mediaType, out);
                        }
                    }
                    // Set only after every file opened; an exception leaves the writer disabled,
                    // with the files it opened closed.
                    enabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    for (FileOutputStream out : mMap.values()) {
                        closeQuiet(out);
                    }
                    mMap.clear();
                }
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (enabled) {
                try {
                    // closeQuiet catches its own errors, so one failing close does not keep the
                    // other streams open.
                    for (Iterator<Map.Entry<MediaType, FileOutputStream>> iterator = mMap.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<MediaType, FileOutputStream> entry = iterator.next();
                        if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                            closeQuiet(entry.getValue());
                        }
                    }
                    // Emptied so that a later start fills a fresh map.
                    mMap.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared outside the try, so start can run again whatever happened while closing.
                enabled = false;
            }
        }
    }

    private void closeQuiet(FileOutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPacket(@NonNull AVPacket packet) {
        // Holding the same lock as stop keeps a stream from being closed in the middle of a write.
        synchronized (lock) {
            if (enabled && packet.getMediaType() != null) {
                // Types with no open file, such as DATA or any type outside supports, are dropped
                // silently.
                FileOutputStream out = mMap.get(packet.getMediaType());
                if (out != null) {
                    try {
                        // Writes the whole data array; the packet's size field is not used.
                        out.write(packet.getData());
                    } catch (IOException e) {
                        // A failed write is logged and that packet is lost, but the writer stays
                        // enabled.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
