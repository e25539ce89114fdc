/*
 * Builds the media library's AVVideo, AVAudio and AVPacket objects from the raw integers of a
 * receive callback and wraps them in a Packet. Integer codes for codecs, media types and frame
 * types are turned into enum constants through lookup maps. The static block fills each map once
 * from each enum's own code. Codes with no matching constant fall back to fixed defaults instead
 * of failing, so a packet is always built.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.Nullable;

import com.lv.media.codec.AudioCodec;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.codec.VideoCodec;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;

import java.util.HashMap;
import java.util.Map;

public final class PacketUtil {

    public static AVVideo getAvVideo(int codec, int width, int height,
                                     int frameRate, int bitRate, long duration) {
        AVVideo video = new AVVideo();
        video.setVideoCodec(getVideoCodec(codec));
        video.setWidth(width);
        video.setHeight(height);
        video.setFrameRate(frameRate);
        video.setBitrate(bitRate);
        video.setDuration(duration);
        return video;
    }

    public static AVAudio getAvAudio(int codec, int sampleRate, int sampleBits,
                                     int kBitRate, int channels, long duration) {
        AVAudio audio = new AVAudio();
        audio.setAudioCodec(getAudioCodec(codec));
        audio.setSampleRate(sampleRate);
        audio.setSampleBits(sampleBits);
        // kBitRate is stored unchanged through setBitRate; no unit conversion is done here.
        audio.setBitRate(kBitRate);
        audio.setChannels(channels);
        audio.setDuration(duration);
        return audio;
    }

    public static AVPacket getAvPacket(int index, int type, int frame,
                                       int pts, byte[] data, int size) {
        AVPacket packet = new AVPacket();
        packet.setStreamIndex(index);
        // Example: a type code that no MediaType constant reports becomes MediaType.UNKNOWN, and
        // isVideoPacket then returns false for it.
        packet.setMediaType(getMediaType(type));
        packet.setFrameType(getFrameType(frame));
        packet.setPts(pts);
        packet.setData(data);
        packet.setSize(size);
        return packet;
    }

    public static Packet getPacket(int userID, AVContext context, AVPacket packet) {
        Packet pkt = new Packet();
        pkt.setId(userID);
        pkt.setContext(context);
        pkt.setPacket(packet);
        return pkt;
    }

    /**
     * Returns true only when the packet and its inner AVPacket are both non-null and the media
     * type is VIDEO; every other case, null included, gives false.
     */
    public static boolean isVideoPacket(@Nullable Packet packet) {
        boolean result = false;

        if (packet != null) {
            AVPacket pkt = packet.getPacket();
            if (pkt != null) {
                MediaType mediaType = pkt.getMediaType();
                if (MediaType.VIDEO == mediaType) {
                    result = true;
                }
            }
        }

        return result;
    }

    private static VideoCodec getVideoCodec(int codec) {
        // containsKey is checked first so that an unmapped code returns the default; for example,
        // a code matched by no VideoCodec gives H264.
        return VIDEO_CODEC_MAPPING.containsKey(codec) ?
                VIDEO_CODEC_MAPPING.get(codec) : VIDEO_CODEC_DEFAULT;
    }

    private static AudioCodec getAudioCodec(int codec) {
        return AUDIO_CODEC_MAPPING.containsKey(codec) ?
                AUDIO_CODEC_MAPPING.get(codec) : AUDIO_CODEC_DEFAULT;
    }

    private static MediaType getMediaType(int type) {
        return MEDIA_TYPE_MAPPING.containsKey(type) ?
                MEDIA_TYPE_MAPPING.get(type) : MEDIA_TYPE_DEFAULT;
    }

    private static FrameType getFrameType(int type) {
        return FRAME_TYPE_MAPPING.containsKey(type) ?
                FRAME_TYPE_MAPPING.get(type) : FRAME_TYPE_DEFAULT;
    }

    /**
     * Fallbacks for unknown codes: the codecs default to a concrete format, while the media and
     * frame types default to UNKNOWN.
     */
    private static final VideoCodec VIDEO_CODEC_DEFAULT = VideoCodec.H264;
    private static final AudioCodec AUDIO_CODEC_DEFAULT = AudioCodec.AAC;
    private static final MediaType MEDIA_TYPE_DEFAULT = MediaType.UNKNOWN;
    private static final FrameType FRAME_TYPE_DEFAULT = FrameType.UNKNOWN;

    private static Map<Integer, VideoCodec> VIDEO_CODEC_MAPPING;
    private static Map<Integer, AudioCodec> AUDIO_CODEC_MAPPING;
    private static Map<Integer, MediaType> MEDIA_TYPE_MAPPING;
    private static Map<Integer, FrameType> FRAME_TYPE_MAPPING;
    static {
        VIDEO_CODEC_MAPPING = new HashMap<>();
        for (VideoCodec codec : VideoCodec.values()) {
            VIDEO_CODEC_MAPPING.put(codec.getCodec(), codec);
        }

        AUDIO_CODEC_MAPPING = new HashMap<>();
        for (AudioCodec codec : AudioCodec.values()) {
            AUDIO_CODEC_MAPPING.put(codec.getCodec(), codec);
        }

        MEDIA_TYPE_MAPPING = new HashMap<>();
        for (MediaType type : MediaType.values()) {
            MEDIA_TYPE_MAPPING.put(type.getType(), type);
        }

        FRAME_TYPE_MAPPING = new HashMap<>();
        for (FrameType type : FrameType.values()) {
            FRAME_TYPE_MAPPING.put(type.getType(), type);
        }
    }
}
