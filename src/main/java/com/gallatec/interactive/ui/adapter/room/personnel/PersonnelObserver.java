package com.gallatec.interactive.ui.adapter.room.personnel;

/**
 * Notified by a PersonnelSubject when the personnel list panel is shown or hidden.
 */
public interface PersonnelObserver {
    void show();
    void hide();
}
