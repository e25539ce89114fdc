/*
 * Collects what a boardroom needs, checks the required parts and assembles a BoardroomImpl. The
 * executor factory and the Interactive are required; the three handlers may stay null.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.ExecutorFactory;
import com.gallatec.meeting.authz.AuthenticationException;
import com.gallatec.meeting.authz.DefaultUserBuilder;

import org.bramenix.core.utils.Assertions;
import org.bramenix.core.utils.LibraryLoader;

public class BoardroomBuilder {

    /**
     * The same loader object the user builder holds, so both builders agree on whether the native
     * libraries loaded.
     */
    public static final LibraryLoader LOADER = DefaultUserBuilder.LOADER;

    private ExecutorFactory factory;
    private Interactive interactive;
    private BoardroomHandler handler;
    private PacketHandler packetHandler;

    private VideoAdjustHandler videoAdjustHandler;

    /**
     * The factory is not checked here; build rejects a null one.
     */
    public BoardroomBuilder(@NonNull ExecutorFactory factory) {
        this.factory = factory;
    }

    public BoardroomBuilder setInteractive(@NonNull Interactive interactive) {
        this.interactive = interactive;
        return this;
    }

    public BoardroomBuilder setBoardroomHandler(@Nullable BoardroomHandler handler) {
        this.handler = handler;
        return this;
    }

    public BoardroomBuilder setPacketHandler(@Nullable PacketHandler packethandler) {
        this.packetHandler = packethandler;
        return this;
    }

    public BoardroomBuilder setVideoAdjustHandler(@Nullable VideoAdjustHandler videoAdjustHandler) {
        this.videoAdjustHandler = videoAdjustHandler;
        return this;
    }

    /**
     * Checks run libraries, factory, interactive, in that order. Handlers are attached before
     * setInteractive because that call hands the handler wrappers to native init and starts the
     * packet receiver; AuthenticationException is declared for that step.
     */
    public Boardroom build() throws AuthenticationException, RuntimeException {
        Assertions.checkState(LOADER.isAvailable(), "Cannot load libraries");
        Assertions.checkArgument(factory != null, "Executor factory cannot be null");
        Assertions.checkArgument(interactive != null, "Boardroom identity cannot be null");
        BoardroomImpl boardroom = new BoardroomImpl(factory);
        boardroom.setBoardroomHandler(handler);
        boardroom.setPacketHandler(packetHandler);
        boardroom.setVideoAdjustHandler(videoAdjustHandler);
        boardroom.setInteractive(interactive);
        return boardroom;
    }
}
