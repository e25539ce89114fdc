/*
 * Fluent builder whose setters return the builder; build checks the settings before it creates a
 * User.
 */
package com.gallatec.meeting.authz;

import java.io.Serializable;

public interface UserBuilder extends Serializable {
    UserBuilder setAddress(String address);

    UserBuilder setPort(int port);

    User build() throws IllegalArgumentException, IllegalStateException;
}
