/*
 * Registers a broadcast receiver on ON_START and unregisters it on ON_STOP, passing each
 * forced-logout broadcast to the CredentialsHandler. The context field holds the owner between the
 * two events and records whether the receiver is registered.
 */
package com.gallatec.interactive.lifecycle.authz;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.gallatec.meeting.authz.User;

/**
 * Hands User.ACTION_FORCED_LOGOUT to the handler while its activity is started, so only the
 * activity in front handles a forced logout.
 */
public class CredentialsObserver implements LifecycleObserver {

    private final CredentialsHandler handler;
    /**
     * Non-null only between start and stop, while the receiver is registered.
     */
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (User.ACTION_FORCED_LOGOUT.equals(intent.getAction())) {
                handler.onForcedLogout();
            }
        }
    };

    public CredentialsObserver(@NonNull CredentialsHandler handler) {
        this.handler = handler;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        // The owner must be a Context, such as an activity; any other LifecycleOwner fails this
        // cast with a ClassCastException.
        context = (Context) owner;
        context.registerReceiver(receiver, new IntentFilter(User.ACTION_FORCED_LOGOUT));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // The null check makes a stop without a start do nothing, and keeps the receiver from
        // being unregistered twice, which would throw an IllegalArgumentException.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
