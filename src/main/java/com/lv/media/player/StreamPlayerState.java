package com.lv.media.player;

/**
 * **StreamPlayerState**
 * <p>
 * {@link StreamPlayer} State wrapper. When a new {@link StreamPlayer} instance is created, you can
 * query it to know which state it's owning:
 * <ul>
 * <li>{@link StreamPlayerState#INITIALIZED} It's just initialized</li>
 * <li>{@link StreamPlayerState#PREPARED} It's prepared to be started</li>
 * <li>{@link StreamPlayerState#STARTED} It returns when {@link StreamPlayer#start()} returns</li>
 * <li>{@link StreamPlayerState#PAUSED} It returns when {@link StreamPlayer#pause()} returns</li>
 * <li>{@link StreamPlayerState#RESUMED} It returns when {@link StreamPlayer#resume()} returns</li>
 * <li>{@link StreamPlayerState#STOPPED} It returns when {@link StreamPlayer#stop()} returns</li>
 * <li>{@link StreamPlayerState#RELEASED} It returns when {@link StreamPlayer#release()} returns</li>
 * </ul>
 * <p>
 */
public enum StreamPlayerState {

    /**
     * Set by the DefaultStreamPlayer constructor.
     */
    INITIALIZED,

    PREPARED,

    /**
     * STARTED and RESUMED are the only states DefaultStreamPlayer treats as playing; decode()
     * drops packets in all others.
     */
    STARTED,

    PAUSED,

    RESUMED,

    STOPPED,

    RELEASED
}
