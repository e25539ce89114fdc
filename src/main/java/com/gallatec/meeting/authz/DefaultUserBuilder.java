/*
 * Checks the settings and constructs a UserImpl. build checks, in this order, that the native
 * libraries can be loaded, that an address was set and that the port is valid. Only then does it
 * create the user and push the address and port into it. No native work happens until build is
 * called.
 */
package com.gallatec.meeting.authz;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.gallatec.meeting.ExecutorFactory;

import org.bramenix.core.utils.Assertions;
import org.bramenix.core.utils.LibraryLoader;
import org.bramenix.core.utils.NetUtil;

public final class DefaultUserBuilder implements UserBuilder {
    /**
     * One loader is shared by every builder, and its availability is checked again on each build.
     */
    public static final LibraryLoader LOADER = new LibraryLoader(
            "nativelogging",
            "meetingclient"
    );
    private Context context;
    private String address;
    private int port;
    private ExecutorFactory factory;

    public DefaultUserBuilder(@NonNull Context context, @NonNull ExecutorFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    @Override
    public UserBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    @Override
    public UserBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    @Override
    public User build() throws IllegalArgumentException, IllegalStateException {
        // Checked first, so that no UserImpl, whose constructor calls native _init, is created
        // without its libraries.
        Assertions.checkState(LOADER.isAvailable(), "Cannot load libraries");
        // TextUtils.isEmpty rejects null and the empty string alike; a port that was never set
        // stays 0 and is still passed to NetUtil.isValidPort.
        Assertions.checkArgument(!TextUtils.isEmpty(address), "Server address cannot be null");
        Assertions.checkArgument(NetUtil.isValidPort(port), "Invalid server port");
        UserImpl user = new UserImpl(context, factory);
        // The address and port reach the native side only after the constructor's _init has run.
        user.setAddress(address);
        user.setPort(port);
        return user;
    }
}
