/*
 * Base for panels that exclude each other: it keeps the observers attached to it, and show() tells
 * every one of them to hide. Wiring several panels to each other therefore means opening one
 * closes the rest. isVisible and hide are defaults that do nothing, which subclasses override with
 * their own view handling.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.Nullable;

import com.gallatec.interactive.ui.widget.InteractiveLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractShowHideSubject implements ShowHideSubject, InteractiveLayout.ShowHideListener {

    protected Set<ShowHideObserver> observers;

    public AbstractShowHideSubject() {
        // A set, so attaching the same observer twice keeps a single entry.
        this.observers = new HashSet<>();
    }

    @Override
    public void attachShowHideObserver(@Nullable ShowHideObserver observer) {
        if (observer != null) {
            // A subject never records itself, so its own show() cannot hide it.
            if (observer != this) {
                this.observers.add(observer);
            }
        }
    }

    @Override
    public void attachShowHideObserver(@Nullable List<ShowHideObserver> observers) {
        if ((observers != null)) {
            for (Iterator<ShowHideObserver> it = observers.iterator(); it.hasNext(); ) {
                attachShowHideObserver(it.next());
            }
        }
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void show() {
        // Subclasses call this through super.show() after adding their own view.
        for (Iterator<ShowHideObserver> it = this.observers.iterator(); it.hasNext(); ) {
            final ShowHideObserver observer = it.next();
            if (observer != null) {
                observer.hide();
            }
        }
    }

    @Override
    public void hide() {
    }
}
