/*
 * Relays boardroom events to a set of attached observers and forwards a few queries and actions to
 * a Boardroom given through setBoardroom. Acting as an observer itself, each callback it overrides
 * is passed on unchanged to every non-null observer in the set. An observer attached while a
 * boardroom is set is first replayed the current state. That replay is one login event per person,
 * plus video and audio encode flags taken from the login user's privilege. With no boardroom set,
 * queries return an empty map or false and raiseHands does nothing.
 */
package com.gallatec.interactive.lifecycle.room;

import android.arch.lifecycle.LifecycleObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Boardroom;
import com.gallatec.meeting.interactive.LayoutMode;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoardroomSubjectHandler extends AbstractBoardroomObserver
        implements LifecycleObserver, BoardroomSubject {

    /**
     * A HashSet, so attaching the same observer twice keeps one entry, and the order in which
     * observers are notified is not fixed.
     */
    private Set<BoardroomObserver> observers = new HashSet<>();
    /**
     * Stays null until setBoardroom is called, which is why every method that uses it checks for
     * null first.
     */
    private Boardroom boardroom;

    public void setBoardroom(@NonNull Boardroom boardroom) {
        this.boardroom = boardroom;
    }

    @Override
    @NonNull
    public Map<Integer, Personnel> getPersonnelMap() {
        // The empty map lets callers iterate without a null check before a boardroom exists.
        return boardroom != null ? boardroom.getPersonnelMap() : Collections.<Integer, Personnel>emptyMap();
    }

    @Override
    public boolean isLoginUser(@Nullable UserInfo userInfo) {
        return boardroom != null && userInfo != null && boardroom.isLoginUser(userInfo);
    }

    @Override
    public void raiseHands(boolean enabled, @Nullable SingleResponseListener listener) {
        if (boardroom != null) {
            boardroom.raiseHands(enabled, listener);
        }
    }

    @Override
    public void attachBoardroomObserver(@Nullable BoardroomObserver observer) {
        // Null is ignored. Passing the handler itself does not add it; instead its own
        // onVideoEncode(false) runs, which broadcasts video-encode off to every attached observer.
        if (observer == null || observer == this) {
            if (observer != null) {
                observer.onVideoEncode(false);
            }
            return;
        }

        // The observer is stored even without a boardroom, but the replay below only happens when
        // one is already set. Setting the boardroom later does not replay state to observers
        // attached before it.
        observers.add(observer);
        if (boardroom != null) {
            Map<Integer, Personnel> personnelMap = boardroom.getPersonnelMap();
            for (Map.Entry<Integer, Personnel> entry : personnelMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                Personnel staff = entry.getValue();
                if (staff == null) {
                    continue;
                }

                // On user login
                observer.onUserLogin(staff);
                // Encode flags come only from the login user's entry. For example, a plain
                // spokesman gets video and audio true, while a video-only spokesman gets video
                // true and audio false. A null privilege sends neither flag.
                if (isLoginUser(staff.getUserInfo())) {
                    Privilege privilege = staff.getPrivilege();
                    if (privilege != null) {
                        // On video encode
                        observer.onVideoEncode(privilege.isSpokesman() || privilege.isVideoSpokesman());
                        // On audio encode
                        observer.onAudioEncode(privilege.isSpokesman() || privilege.isAudioSpokesman());
                    }
                }
            }
        }
    }

    @Override
    public void attachBoardroomObserver(@Nullable List<BoardroomObserver> observers) {
        // A null list is ignored. Each element goes through the single-observer overload, so null
        // entries and the handler itself are handled there.
        if (observers != null) {
            for (BoardroomObserver observer : observers) {
                attachBoardroomObserver(observer);
            }
        }
    }

    @Override
    public void onUserLogin(@NonNull Personnel personnel) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onUserLogin(personnel);
        }
    }

    @Override
    public void onUserLogout(int id, @Nullable Personnel personnel) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onUserLogout(id, personnel);
        }
    }

    @Override
    public void onForcedLogout() {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onForcedLogout();
        }
    }

    @Override
    public void onVideoEncode(boolean enabled) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onVideoEncode(enabled);
        }
    }

    @Override
    public void onAudioEncode(boolean enabled) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onAudioEncode(enabled);
        }
    }

    @Override
    public void onPrivilegeChanged(int id, @Nullable Privilege old, @NonNull Privilege privilege) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onPrivilegeChanged(id, old, privilege);
        }
    }

    @Override
    public void onStatusChanged(int id, @Nullable UserStatus old, @NonNull UserStatus status) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onStatusChanged(id, old, status);
        }
    }

    @Override
    public void onLayoutChanged(@NonNull LayoutMode mode, int primary, int secondary) {
        for (BoardroomObserver observer : observers) {
            if (observer == null) {
                continue;
            }

            observer.onLayoutChanged(mode, primary, secondary);
        }
    }
}
