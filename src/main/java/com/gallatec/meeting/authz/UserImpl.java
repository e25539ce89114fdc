/*
 * Java side of a native user session. The constructor hands a CredentialsHandlerImpl to native
 * _init, and the builder then sets the address and port. login, logout and getUserInfo each submit
 * a blocking native call to an executor fetched fresh from the factory, and they report on that
 * executor's thread. isLogin runs on the caller's thread.
 */
package com.gallatec.meeting.authz;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.ExecutorFactory;
import com.gallatec.meeting.SingleResponseListener;

import org.bramenix.annotation.ExpensiveOpts;
import org.bramenix.annotation.jni.AccessedByNative;

class UserImpl implements User {

    private static final String TAG = "User";
    private ExecutorFactory factory;
    /**
     * Written and read by native code; the Java code here never touches it.
     */
    @AccessedByNative
    private long nativeContext;

    public UserImpl(@NonNull Context context, @NonNull ExecutorFactory factory) {
        this.factory = factory;
        _init(new CredentialsHandlerImpl(context));
    }

    @Override
    public void login(final int username, final String password, @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a native return of 0 counts as success; any other code yields
                    // onSuccess(false), not onFailed. Any exception, including one thrown by the
                    // listener's own onSuccess, ends in onFailed on the same listener.
                    boolean success = _login(username, password) == 0;
                    // A null listener still runs the operation; only the report is skipped.
                    if (listener != null) {
                        listener.onSuccess(success);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    @Override
    public void logout(@Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The native return code of _logout is ignored; only an exception makes logout
                    // fail.
                    _logout();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    @Override
    public void getUserInfo(@Nullable final EntityResponseListener<UserInfo> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whatever the native call returns, null included, goes straight to onSuccess
                    // without a check.
                    UserInfo info = _getUserInfo();
                    if (listener != null) {
                        listener.onSuccess(info);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "released");
        super.finalize();
    }

    public native void setAddress(String address);

    public native void setPort(int port);

    @ExpensiveOpts
    private native int _login(int username, String password);

    @ExpensiveOpts
    private native int _logout();

    /**
     * Synchronous and native, unlike the listener-based calls above.
     */
    @Override
    public native boolean isLogin();

    @ExpensiveOpts
    private native UserInfo _getUserInfo();

    private native void _init(CredentialsHandler handler);

    private native void _release();
}
