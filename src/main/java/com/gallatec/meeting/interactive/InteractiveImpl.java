/*
 * Java front of a native session created for one User: the constructor initialises it and sets the
 * echo interval, then each Interactive call posts a Runnable to the factory's executor, makes
 * blocking native calls and reports through the listener, with any Exception sent to onFailed.
 * Login is two-phase: the native call only starts it, the listener waits in mapping under the
 * meeting id, and native code later calls onLogin to finish it. Null lists and maps from native
 * reach listeners as empty collections.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.ExecutorFactory;
import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.authz.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bramenix.annotation.ExpensiveOpts;
import org.bramenix.annotation.jni.AccessedByNative;
import org.bramenix.annotation.jni.CalledByNative;

class InteractiveImpl implements Interactive {

    /**
     * Asked for an executor on every call.
     */
    private ExecutorFactory factory;
    /**
     * Pending login listeners by meeting id, added in login and removed by onLogin. A second login
     * for the same id replaces the first listener, which is then never called.
     */
    private Map<Integer, EntityResponseListener<Boolean>> mapping;

    /**
     * Read and written only by native code, per its annotation.
     */
    @SuppressWarnings("unused")
    @AccessedByNative
    private long nativeContext;

    /**
     * 5 * 1000L is 5000 ms; the L keeps the product a long to match _setEchoIntervalMillis.
     */
    private static final long DEFAULT_ECHO_INTERVAL_MILLIS = 5 * 1000L;

    /**
     * Both native calls run on the constructing thread, _init with the identity first and the
     * interval second.
     */
    public InteractiveImpl(@NonNull ExecutorFactory factory,
                           @NonNull User identity) {
        this.factory = factory;
        this.mapping = new ConcurrentHashMap<>();
        _init(identity);
        _setEchoIntervalMillis(DEFAULT_ECHO_INTERVAL_MILLIS);
    }

    /**
     * A null list from native becomes an empty list, so listeners never receive null.
     */
    @Override
    public void getMeetingList(@Nullable final EntityResponseListener<List<Integer>> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Integer> list = _getMeetingList();
                    if (listener != null) {
                        listener.onSuccess(list != null ? list : Collections.<Integer>emptyList());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Not part of Interactive. It makes two blocking native calls per meeting id: its info, then
     * its chairman's UserInfo. Equal
     * MeetingInfo keys keep the last UserInfo.
     */
    public void getMeetingLists(@Nullable final EntityResponseListener<Map<MeetingInfo,UserInfo>> listener){
        // Runs wholly in one executor task, so its calls are sequential. Example: ids 3 and 7 cost
        // five native calls: one list, then info and user for each.
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    List<Integer> list = _getMeetingList();
                   Map<MeetingInfo,UserInfo> mapMeetings = new HashMap<>();

                    for (int i = 0; list != null && i < list.size(); i++){
                        Integer meetingNO = list.get(i);
                        // An exception here or from _getUserInfo abandons the partial map and goes
                        // to onFailed.
                        MeetingInfo meetingInfo = _getMeetingInfo(meetingNO);

                        // Each meeting is paired with its chairman's UserInfo.
                        UserInfo userInfo =  _getUserInfo(meetingInfo.getChairmanId());

                        mapMeetings.put(meetingInfo,userInfo);
                    }
                    if (listener != null) {

                        // A null list skips the loop, so both branches give an empty map in that
                        // case.
                        listener.onSuccess(list != null ? mapMeetings : Collections.<MeetingInfo, UserInfo>emptyMap());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }

            }
        });
    }

    /**
     * One native call builds the whole map, unlike getMeetingLists, which loops in Java; a null
     * result becomes an empty map.
     */
    @Override
    public void getMeetingListAll(@Nullable final EntityResponseListener<Map<MeetingInfo, UserInfo>> listener) {

        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                     Map<MeetingInfo,UserInfo> map = _getMeetingListAll();
                    if (listener != null) {

                        listener.onSuccess(map != null ? map : Collections.<MeetingInfo, UserInfo >emptyMap());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }

            }
        });
    }
    /**
     * A null MeetingInfo from native reaches onSuccess as is; getUserInfo below behaves the same.
     */
    @Override
    public void getMeetingInfo(final int meetingId,
                               @Nullable final EntityResponseListener<MeetingInfo> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MeetingInfo info = _getMeetingInfo(meetingId);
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
    public void getUserInfo(final int userId, @Nullable final EntityResponseListener<UserInfo> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo info = _getUserInfo(userId);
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

    /**
     * The id goes to _login and keys mapping. A negative code answers false at once; zero or above
     * parks the listener until onLogin. Example: -1 gives onSuccess(false) now, while 0 gives
     * nothing until native calls onLogin with that id.
     */
    @Override
    public void login(final int meetingId, @Nullable final EntityResponseListener<Boolean> listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = _login(meetingId);
                    if (code < 0) {
                        if (listener != null) {
                            listener.onSuccess(false);
                        }
                    } else {
                        mapping.put(meetingId, listener);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Called on whatever thread native code uses, not the executor. Removing before notifying
     * fires each parked listener at most once; an id with nothing parked is ignored.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    private void onLogin(int meetingId, boolean success) {
        EntityResponseListener<Boolean> listener = mapping.remove(meetingId);
        if (listener != null) {
            listener.onSuccess(success);
        }
    }

    /**
     * The int from _logout is not read, so any return counts as success.
     */
    @Override
    public void logout(@Nullable final SingleResponseListener listener) {
        factory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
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

    /**
     * Called once, from the constructor.
     */
    private native void _init(User user);

    @ExpensiveOpts
    private native List<Integer> _getMeetingList();

    @ExpensiveOpts
    private native Map<MeetingInfo,UserInfo> _getMeetingListAll();

    @ExpensiveOpts
    private native MeetingInfo _getMeetingInfo(int meetingId);

    @ExpensiveOpts
    private native UserInfo _getUserInfo(int userId);

    private native void _setEchoIntervalMillis(long interval);

    /**
     * Only the sign of its result is read, by login.
     */
    @ExpensiveOpts
    private native int _login(int meetingId);

    @ExpensiveOpts
    private native int _logout();
}
