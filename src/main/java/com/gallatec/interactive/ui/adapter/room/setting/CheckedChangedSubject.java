/*
 * Lets an option register observers that it notifies of its checked changes.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.Nullable;

interface CheckedChangedSubject {

    void attachCheckedChangedObserver(@Nullable CheckedChangedObserver observer);

}
