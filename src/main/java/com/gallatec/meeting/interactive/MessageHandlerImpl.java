/*
 * Receives meeting events and keeps the provider's personnel map in step with logins, logouts,
 * privilege changes and status changes, then passes each event on to an optional BoardroomHandler.
 * The map is updated before the handler is called, so a handler that reads the map sees the new
 * state. Privilege and status are written into the stored person by reflection, because Personnel
 * exposes only getters. Events for user ids absent from the map are dropped without notifying the
 * handler, and so are unknown layout modes.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;

import java.lang.reflect.Method;

class MessageHandlerImpl implements MessageHandler {

    public MessageHandlerImpl(@NonNull PersonnelProvider provider) {
        this.provider = provider;
    }

    /**
     * May be null or replaced at any time; every forwarding method checks for null, so the map is
     * still updated when no handler is set.
     */
    public void setBoardroomHandler(BoardroomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onUserLogin(@NonNull Personnel person) {
        if (person == null || person.getUserInfo() == null) {
            return;
        }

        // Keyed by the user's id, so a second login with the same id replaces the earlier entry.
        provider.getPersonnelMap().put(person.getUserInfo().getId(), person);

        if (handler != null) {
            handler.onUserLogin(person);
        }
    }

    @Override
    public void onUserLogout(int userId) {
        if (!provider.getPersonnelMap().containsKey(userId)) {
            return;
        }

        // The removed person is passed on so the handler still has the departed user's details.
        Personnel personnel = provider.getPersonnelMap().remove(userId);
        if (handler != null) {
            handler.onUserLogout(userId, personnel);
        }
    }

    @Override
    public void onForcedLogout() {
        if (handler != null) {
            handler.onForcedLogout();
        }
    }

    @Override
    public void onVideoEncode(boolean open) {
        if (handler != null) {
            handler.onVideoEncode(open);
        }
    }

    @Override
    public void onAudioEncode(boolean open) {
        if (handler != null) {
            handler.onAudioEncode(open);
        }
    }

    @Override
    public void onPrivilegeChanged(int userId, @NonNull Privilege privilege) {
        if (!provider.getPersonnelMap().containsKey(userId)) {
            return;
        }

        Personnel person = provider.getPersonnelMap().get(userId);
        if (person == null) {
            return;
        }

        // Read before the update so the handler receives both the previous and the new privilege.
        Privilege oldVal = person.getPrivilege();
        try {
            Class<?> clazz = person.getClass();
            // getDeclaredMethod looks only in the runtime class itself; if that class has no such
            // method or the call fails, the trace is printed, the person keeps the old value, and
            // the handler is still notified.
            Method method = clazz.getDeclaredMethod("setPrivilege", Privilege.class);
            method.setAccessible(true);
            method.invoke(person, privilege);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.onPrivilegeChanged(userId, oldVal, privilege);
        }
    }

    @Override
    public void onStatusChanged(int userId, @NonNull UserStatus status) {
        if (!provider.getPersonnelMap().containsKey(userId)) {
            return;
        }

        Personnel person = provider.getPersonnelMap().get(userId);
        if (person == null) {
            return;
        }

        UserStatus oldVal = person.getUserStatus();
        try {
            Class<?> clazz = person.getClass();
            Method method = clazz.getDeclaredMethod("setUserStatus", UserStatus.class);
            method.setAccessible(true);
            method.invoke(person, status);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.onStatusChanged(userId, oldVal, status);
        }
    }

    @Override
    public void onLayoutChanged(int mode, int screenNumber, int compositeId) {
        LayoutMode layoutMode = null;
        // Linear search by numeric mode; the first constant whose getMode matches is used.
        for (LayoutMode layout : LayoutMode.values()) {
            if (layout.getMode() == mode) {
                layoutMode = layout;
                break;
            }
        }

        if (layoutMode == null) {
            return;
        }

        if (handler != null) {
            handler.onLayoutChanged(layoutMode, screenNumber, compositeId);
        }
    }

    private PersonnelProvider provider;
    private BoardroomHandler handler;
}
