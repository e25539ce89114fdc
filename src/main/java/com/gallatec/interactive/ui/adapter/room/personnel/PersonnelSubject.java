package com.gallatec.interactive.ui.adapter.room.personnel;

import android.support.annotation.Nullable;

import java.util.List;

public interface PersonnelSubject {
    void attachPersonnelObserver(@Nullable PersonnelObserver observer);
    void attachPersonnelObserver(@Nullable List<PersonnelObserver> observers);
    /**
     * Checked before each change-driven refresh; while hidden, user events trigger no reload.
     */
    boolean isVisible();
}
