/*
 * Callback pair that a subject invokes to show or hide an observer.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import java.io.Serializable;

public interface ShowHideObserver extends Serializable {
    void show();
    void hide();
}
