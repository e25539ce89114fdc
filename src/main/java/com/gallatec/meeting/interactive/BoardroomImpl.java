/*
 * Forwards each Boardroom call to a matching private native method of a native session.
 * Listener-based calls run on the executor from the ExecutorFactory, turning the native result
 * into onSuccess and any Exception into onFailed, while the is* queries and sendPacket run on the
 * caller's thread. Three wrappers built in the constructor hold the application's handlers and are
 * handed to native code. The required order is construct, set the optional handlers, then
 * setInteractive, which gives the wrappers to native init, seeds the personnel map and starts the
 * receiver; logout undoes this.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.ExecutorFactory;
import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.AuthenticationException;
import com.gallatec.meeting.authz.UserInfo;
import com.lv.media.core.DefaultDirectBufferFactory;
import com.lv.media.core.DirectBufferFactory;
import com.lv.media.packet.AVAudio;
import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bramenix.annotation.ExpensiveOpts;
import org.bramenix.annotation.jni.AccessedByNative;

class BoardroomImpl implements Boardroom, PersonnelProvider {

    /**
     * Asked for an executor on every listener-based call; no executor is cached.
     */
    private ExecutorFactory factory;
    /**
     * Created here and only released again in logout.
     */
    private DirectBufferFactory directBufferFactory;
    /**
     * Concurrent so callers can read it while another thread merges or clears it; getPersonnelMap
     * hands out this same instance.
     */
    private Map<Integer, Personnel> personnelMap;

    /**
     * The three wrappers below are given to native _init; the setters, setInteractive and logout
     * cast them to their concrete classes, so those types must not change.
     */
    private MessageHandler handler;
    private PacketReceiver receiver;

    /**
     * Read and written only by native code, per its annotation.
     */
    @SuppressWarnings("unused")
    @AccessedByNative
    private long nativeContext;

    private VideoAdjustHandler adjustHandler;

    /**
     * Only builds local objects; no native call is made, so the session does not exist until
     * setInteractive. The receiver starts with a null packet handler that setPacketHandler fills
     * in.
     */
    public BoardroomImpl(@NonNull ExecutorFactory factory) {
        this.factory = factory;
        this.directBufferFactory = new DefaultDirectBufferFactory();
        this.personnelMap = new ConcurrentHashMap<>();
        this.handler = new MessageHandlerImpl(this);
        this.receiver = new PacketReceiverImpl(null);
        this.adjustHandler = new VideoAdjustHandlerImpl();
    }

    /**
     * Delegates into the wrapper, so the handler can be set before the wrapper reaches native
     * code.
     */
    protected void setBoardroomHandler(@Nullable BoardroomHandler handler) {
        ((MessageHandlerImpl) this.handler).setBoardroomHandler(handler);
    }

    protected void setPacketHandler(@Nullable PacketHandler packetHandler) {
        ((PacketReceiverImpl) this.receiver).setPacketHandler(packetHandler);
    }

    protected void setVideoAdjustHandler(@Nullable VideoAdjustHandler videoAdjustHandler) {
        ((VideoAdjustHandlerImpl) this.adjustHandler).setVideoAdjustHandler(videoAdjustHandler);
    }

    /**
     * Must run once, after the handler setters: _init gets the configured wrappers and returns the
     * members already present, which are merged into personnelMap before the receiver starts. If
     * _init throws, the map and receiver stay untouched.
     */
    protected void setInteractive(@NonNull Interactive interactive) throws AuthenticationException {
        Map<Integer, Personnel> personnelMap = _init(interactive, handler, receiver, adjustHandler);
        setPersonnelMap(personnelMap);
        ((PacketReceiverImpl) this.receiver).startup();
    }

    @NonNull
    @Override
    public Map<Integer, Personnel> getPersonnelMap() {
        // The live map, not a copy; it is emptied by logout.
        return personnelMap;
    }

    @Override
    public boolean isLoginUser(@NonNull UserInfo userInfo) {
        // The three checks call native directly on the caller's thread with the UserInfo's id and
        // never consult personnelMap.
        return _isLoginUser(userInfo.getId());
    }

    @Override
    public boolean isRequestedAudio(@NonNull UserInfo userInfo) {
        return _isRequestedAudio(userInfo.getId());
    }

    @Override
    public boolean isRequestedVideo(@NonNull UserInfo userInfo) {
        return _isRequestedVideo(userInfo.getId());
    }

    @Nullable
    @Override
    public Personnel getPersonnel(int personnelId) {
        // Reads only the local map, so it yields null for unknown ids and for everyone after
        // logout.
        return personnelMap.get(personnelId);
    }

    /**
     * Pattern shared by every listener-based method below: post a Runnable, call native with the
     * user's id, pass the result to onSuccess. Any Exception, including one thrown by onSuccess
     * itself, goes to onFailed on the same listener; with a null listener the native call still
     * runs and its outcome is dropped.
     */
    @Override
    public void requestAudio(@NonNull final UserInfo userInfo,
                             @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = _requestAudio(userInfo.getId());
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestAudio, calling _closeAudio.
     */
    @Override
    public void closeAudio(@NonNull final UserInfo userInfo,
                           @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = _closeAudio(userInfo.getId());
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestAudio, calling _requestVideo.
     */
    @Override
    public void requestVideo(@NonNull final UserInfo userInfo,
                             @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = _requestVideo(userInfo.getId());
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestAudio, calling _closeVideo.
     */
    @Override
    public void closeVideo(@NonNull final UserInfo userInfo,
                           @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = _closeVideo(userInfo.getId());
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * The boolean from _setPrivilege is discarded, so onSuccess tells only that no exception was
     * thrown.
     */
    @Override
    public void setPrivilege(@NonNull final UserInfo userInfo, @NonNull final Privilege privilege,
                             @Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _setPrivilege(userInfo.getId(), privilege);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * As in setPrivilege, the native boolean is discarded.
     */
    @Override
    public void setUserStatus(@NonNull final UserInfo userInfo, @NonNull final UserStatus status,
                              @Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _setUserStatus(userInfo.getId(), status);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Takes no UserInfo; raise goes to native unchanged and its boolean is discarded.
     */
    @Override
    public void raiseHands(final boolean raise, @Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _raiseHands(raise);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, once per packet, with no executor hop and no
     * listener. The context's runtime type picks the path; any context that is neither AVAudio nor
     * AVVideo is ignored, and the native boolean is dropped.
     */
    @Override
    public void sendPacket(@NonNull final AVContext context, @NonNull final AVPacket packet) {
        if (context instanceof AVAudio) {
            AVAudio audio = (AVAudio) context;
            // A null codec, media type or frame type would fail the dereferences below, so the
            // packet is dropped silently instead.
            if (audio.getAudioCodec() == null
                    || packet.getMediaType() == null
                    || packet.getFrameType() == null) {
                return;
            }
            // Codecs and enums are flattened to int codes; the argument order must match
            // _sendAudioPacket exactly.
            _sendAudioPacket(audio.getAudioCodec().getCodec(), audio.getSampleRate(), audio.getSampleBits(),
                    audio.getBitRate(), audio.getChannels(), audio.getDuration(), packet.getStreamIndex(),
                    packet.getMediaType().getType(), packet.getFrameType().getType(), packet.getPts(),
                    packet.getData(), packet.getSize());
        } else if (context instanceof AVVideo) {
            AVVideo video = (AVVideo) context;
            if (video.getVideoCodec() == null
                    || packet.getMediaType() == null
                    || packet.getFrameType() == null) {
                return;
            }
            // Same flattening for video, with width, height and frame rate in place of the audio
            // fields.
            _sendVideoPacket(video.getVideoCodec().getCodec(), video.getWidth(), video.getHeight(),
                    video.getFrameRate(), video.getBitrate(), video.getDuration(), packet.getStreamIndex(),
                    packet.getMediaType().getType(), packet.getFrameType().getType(), packet.getPts(),
                    packet.getData(), packet.getSize());
        }
    }

    /**
     * Order matters: native _logout first, then the local map, the receiver and the buffers. If
     * _logout throws, none of the local cleanup runs and onFailed is called with the map and
     * receiver left as they were.
     */
    @Override
    public void logout(@Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    _logout();
                    personnelMap.clear();
                    ((PacketReceiverImpl) receiver).shutdown();
                    directBufferFactory.release();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Merges rather than replaces, and null or empty input changes nothing. Example: with ids 1
     * and 2 present and a map of 2 and 5 passed, the result holds 1, the new 2 and 5.
     */
    private void setPersonnelMap(@Nullable Map<Integer, Personnel> personnelMap) {
        if (personnelMap == null || personnelMap.isEmpty()) {
            return;
        }
        this.personnelMap.putAll(personnelMap);
    }

    private native boolean _isLoginUser(int personnelId);

    private native boolean _isRequestedAudio(int personnelId);

    private native boolean _isRequestedVideo(int personnelId);

    /**
     * Annotated ExpensiveOpts, and in this class called only inside executor tasks, as are the
     * other annotated natives down to _raiseHands.
     */
    @ExpensiveOpts
    private native boolean _requestAudio(int personnelId);

    @ExpensiveOpts
    private native boolean _closeAudio(int personnelId);

    @ExpensiveOpts
    private native boolean _requestVideo(int personnelId);

    @ExpensiveOpts
    private native boolean _closeVideo(int personnelId);

    @ExpensiveOpts
    private native boolean _setPrivilege(int personnelId, Privilege privilege);

    @ExpensiveOpts
    private native boolean _setUserStatus(int personnelId, UserStatus status);

    @ExpensiveOpts
    private native boolean _raiseHands(boolean upOrDown);

    /**
     * Receives the wrappers that native code calls back into, and returns the starting members
     * keyed by personnel id.
     */
    private native Map<Integer, Personnel> _init(Interactive interactive,
                                                 MessageHandler msgHandler,
                                                 PacketReceiver receiver,
                                                 VideoAdjustHandler adjustHandler);

    /**
     * Parameter order mirrors the argument list in sendPacket; changing one means changing the
     * other and the native signature.
     */
    @ExpensiveOpts
    private native boolean _sendAudioPacket(int audioCodec, int sampleRate, int sampleBits,
                                            int bitRate, int channels, long duration,
                                            int streamIndex, int mediaType, int frameType,
                                            int pts, byte[] data, int size);

    @ExpensiveOpts
    private native boolean _sendVideoPacket(int videoCodec, int width, int height, int frameRate,
                                            int bitrate, long duration, int streamIndex,
                                            int mediaType, int frameType, int pts, byte[] data,
                                            int size);

    /**
     * Its boolean is not read by logout.
     */
    @ExpensiveOpts
    private native boolean _logout();
}
