/*
 * Registers show/hide observers singly or as a list; by their annotations, both overloads accept
 * null.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public interface ShowHideSubject extends Serializable {
    void attachShowHideObserver(@Nullable ShowHideObserver observer);
    void attachShowHideObserver(@Nullable List<ShowHideObserver> observers);
}
