package com.gallatec.interactive.lifecycle.authz;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.ui.activity.LoginActivity;
import com.gallatec.meeting.interactive.Interactive;

/**
 * On a forced logout: tells the given handler, logs the Interactive out and returns to the login
 * screen, which then does not log in automatically (as the settings screen's logout does).
 */
public class DefaultCredentialsHandler implements CredentialsHandler {

    private final Context context;
    private final Interactive interactive;
    private final CredentialsHandler handler;

    public DefaultCredentialsHandler(@NonNull Context context, @NonNull Interactive interactive) {
        this(context, interactive, null);
    }

    public DefaultCredentialsHandler(@NonNull Context context, @NonNull Interactive interactive,
                                     @Nullable CredentialsHandler handler) {
        this.context = context;
        this.interactive = interactive;
        this.handler = handler;
    }

    @Override
    public void onForcedLogout() {
        if (handler != null) {
            handler.onForcedLogout();
        }
        interactive.logout(null);
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app.bundle.login.automatic.disable", true);
        context.startActivity(intent);
    }
}
