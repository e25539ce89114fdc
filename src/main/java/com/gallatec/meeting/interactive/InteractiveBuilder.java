/*
 * Checks that native libraries loaded and that a factory and identity are set, then builds an
 * InteractiveImpl.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;

import com.gallatec.meeting.ExecutorFactory;
import com.gallatec.meeting.authz.DefaultUserBuilder;
import com.gallatec.meeting.authz.User;

import org.bramenix.core.utils.Assertions;
import org.bramenix.core.utils.LibraryLoader;

public class InteractiveBuilder {

    /**
     * Same loader object as the user builder's.
     */
    public static final LibraryLoader LOADER = DefaultUserBuilder.LOADER;

    private User identity;
    private ExecutorFactory factory;

    public InteractiveBuilder(@NonNull ExecutorFactory factory) {
        this.factory = factory;
    }

    public InteractiveBuilder setIdentity(@NonNull User identity) {
        this.identity = identity;
        return this;
    }

    /**
     * Constructing InteractiveImpl makes its two native setup calls on the calling thread, so
     * build blocks until both return.
     */
    public Interactive build() {
        Assertions.checkState(LOADER.isAvailable(), "Cannot load libraries");
        Assertions.checkArgument(factory != null, "Executor factory cannot be null");
        Assertions.checkArgument(identity != null, "Interactive identity cannot be null");
        return new InteractiveImpl(factory, identity);
    }
}
