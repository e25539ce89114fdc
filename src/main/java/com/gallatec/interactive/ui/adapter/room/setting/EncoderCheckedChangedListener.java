/*
 * Links CheckTextView options so that a change to one sets the others to the opposite state. Each
 * instance listens to its own view and pushes every state change to its attached observers, then
 * to an optional extra listener. When acting as an observer, it sets its own view to the inverse
 * of the state it receives.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.ui.widget.CheckTextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class EncoderCheckedChangedListener implements CheckTextView.OnCheckedChangeListener, CheckedChangedObserver, CheckedChangedSubject {
    private final CheckTextView textView;
    /**
     * A set, so attaching the same observer twice still notifies it only once.
     */
    private Set<CheckedChangedObserver> observers;
    private CheckTextView.OnCheckedChangeListener listener;

    public EncoderCheckedChangedListener(@NonNull CheckTextView textView) {
        this(textView, null);
    }

    public EncoderCheckedChangedListener(@NonNull CheckTextView textView, @Nullable CheckTextView.OnCheckedChangeListener listener) {
        this.textView = textView;
        this.observers = new HashSet<>();
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CheckTextView textView, boolean isChecked) {
        // Observers run before the extra listener, so the linked views have already flipped when
        // that listener is called.
        for (CheckedChangedObserver observer : observers) {
            if (null != observer) {
                observer.onCheckedChanged(isChecked);
            }
        }

        if(null != listener) {
            listener.onCheckedChanged(textView, isChecked);
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Linked options are mutually exclusive: take the opposite state of the changed one
        textView.setChecked(!isChecked);
    }

    @Override
    public void attachCheckedChangedObserver(@Nullable CheckedChangedObserver observer) {
        // Skipping itself keeps an instance from inverting its own view in response to its own
        // change.
        if(null != observer && observer != this) {
            observers.add(observer);
        }
    }
}
