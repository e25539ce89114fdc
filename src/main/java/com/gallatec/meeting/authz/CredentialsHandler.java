/*
 * Callback for forced logouts; UserImpl passes its implementation to native _init.
 */
package com.gallatec.meeting.authz;

interface CredentialsHandler {

    void onForcedLogout();

}
