package com.gallatec.interactive.lifecycle.authz;

/**
 * Told when the server forces the account out.
 */
public interface CredentialsHandler {

    void onForcedLogout();
}
