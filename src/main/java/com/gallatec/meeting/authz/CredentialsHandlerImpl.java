/*
 * Turns a forced-logout notice into a broadcast. onForcedLogout only queues a message, and
 * handleMessage later sends an Intent with User.ACTION_FORCED_LOGOUT on the thread whose Looper
 * this Handler was bound to when it was constructed. The context is held weakly, so this handler
 * never keeps it alive.
 */
package com.gallatec.meeting.authz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.WeakReference;

class CredentialsHandlerImpl extends Handler implements CredentialsHandler {

    private static final String TAG = "CredentialsHandler";
    private static final int EVENT_FORCED_LOGOUT = 100;
    private WeakReference<Context> context;

    public CredentialsHandlerImpl(@NonNull Context context) {
        // Keeps only the application context, never an Activity that was passed in.
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void onForcedLogout() {
        // Returns at once; the broadcast happens only when the Looper delivers the message.
        sendEmptyMessage(EVENT_FORCED_LOGOUT);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Context context = this.context.get();
        // If the context has been collected, the message is dropped without any broadcast, and any
        // other message code is ignored.
        if (context != null) {
            switch (msg.what) {
                case EVENT_FORCED_LOGOUT: {
                    Intent intent = new Intent();
                    intent.setAction(User.ACTION_FORCED_LOGOUT);
                    context.sendBroadcast(intent);
                    break;
                }
                default: {

                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "released");
        super.finalize();
    }
}
