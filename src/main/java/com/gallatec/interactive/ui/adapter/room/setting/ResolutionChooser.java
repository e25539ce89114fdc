/*
 * Lists every Constants.Resolution value as a dialog row labelled by the Formatter, and reports
 * the chosen value to the listener. Labels and values are built once in the constructor in the
 * same enum order, so row i of the dialog is element i of resolutions.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.app.Constants;

import java.util.ArrayList;
import java.util.List;

class ResolutionChooser extends AbstractVideoParametersChooser<Constants.Resolution> {
    private String[] items;
    private List<Constants.Resolution> resolutions;
    private final Formatter formatter;

    public ResolutionChooser(@NonNull String title, @NonNull Formatter formatter, @Nullable OnClickListener<Constants.Resolution> listener) {
        super(title, listener);
        this.formatter = formatter;
        this.resolutions = new ArrayList<>();
        this.initialize();
    }

    private void initialize() {
        Constants.Resolution[] resolutions = Constants.Resolution.values();
        String[] items = new String[resolutions.length];

        int idx = 0;
        for (Constants.Resolution resolution : resolutions) {
            this.resolutions.add(resolution);
            // The cast requires the formatter to return a String; any other CharSequence throws
            // ClassCastException during construction.
            items[idx++] = (String) this.formatter.formatResolution(resolution);
        }

        this.items = items;
    }

    @Override
    public CharSequence[] getItems() {
        return this.items;
    }

    @Override
    public void onClick(int position) {
        if(null != listener) {
            // An index outside the list is dropped, and with no listener every click is dropped.
            if (position >= 0 && position < resolutions.size()) {
                listener.onClick(resolutions.get(position));
            }
        }
    }
}
