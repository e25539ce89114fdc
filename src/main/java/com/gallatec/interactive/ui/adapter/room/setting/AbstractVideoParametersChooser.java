/*
 * Shows a single-choice list dialog when a view is clicked and turns the tapped row index into a
 * typed value for an OnClickListener. Subclasses supply the row labels through getItems and map an
 * index back to a value in onClick(int), while this base class only builds the AlertDialog and
 * forwards the dialog's which argument.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

abstract class AbstractVideoParametersChooser<T> implements View.OnClickListener {
    private final String title;
    protected OnClickListener<T> listener;

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The qualified call is needed because an unqualified onClick would resolve against
            // the anonymous class's own onClick method.
            AbstractVideoParametersChooser.this.onClick(which);
        }
    };

    public AbstractVideoParametersChooser(@NonNull String title, @Nullable OnClickListener<T> listener) {
        this.title = title;
        this.listener = listener;
    }

    protected boolean isValidItems(CharSequence[] items) {
        return null != items && items.length > 0;
    }

    @Override
    public void onClick(View v) {
        CharSequence[] items = getItems();
        // A null or empty label array shows no dialog, so the click is ignored.
        if (isValidItems(items)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder
                    .setTitle(title)
                    .setItems(items, clickListener)
                    .setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public abstract CharSequence[] getItems();
    public abstract void onClick(int position);
}
