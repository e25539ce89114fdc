/*
 * Turns a click into a raise-hands toggle: each click asks the boardroom subject for the opposite
 * of the state the listener reports, passing null as the second argument.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.NonNull;
import android.view.View;

import com.gallatec.interactive.lifecycle.room.BoardroomSubject;

class RaiseHandsClickListener implements View.OnClickListener {
    private final BoardroomSubject subject;
    private final RaiseHandsListener listener;
    public RaiseHandsClickListener(@NonNull BoardroomSubject subject, @NonNull RaiseHandsListener listener) {
        this.subject = subject;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        subject.raiseHands(!listener.isRaiseHands(), null);
    }
}
