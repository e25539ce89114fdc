package com.gallatec.meeting.authz;

/**
 * Thrown by native code when a session is not authenticated for the call, e.g. a boardroom is
 * built before its meeting was joined. Unchecked, as BoardroomBuilder.build() callers do not
 * catch it.
 */
public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
