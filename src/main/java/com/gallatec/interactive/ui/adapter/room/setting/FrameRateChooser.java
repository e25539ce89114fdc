/*
 * Lists every Constants.FrameRate value as a dialog row labelled by the Formatter, and reports the
 * chosen value to the listener. Labels and values are built once in the constructor in the same
 * enum order, so row i of the dialog is element i of frameRates.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.app.Constants;

import java.util.ArrayList;
import java.util.List;

class FrameRateChooser extends AbstractVideoParametersChooser<Constants.FrameRate> {
    private String[] items;
    private List<Constants.FrameRate> frameRates;
    private final Formatter formatter;

    public FrameRateChooser(@NonNull String title, @NonNull Formatter formatter, @Nullable OnClickListener<Constants.FrameRate> listener) {
        super(title, listener);
        this.formatter = formatter;
        this.frameRates = new ArrayList<>();
        this.initialize();
    }

    private void initialize() {
        Constants.FrameRate[] frameRates = Constants.FrameRate.values();
        String[] items = new String[frameRates.length];

        int idx = 0;
        for (Constants.FrameRate frameRate : frameRates) {
            this.frameRates.add(frameRate);
            // The cast requires the formatter to return a String; any other CharSequence throws
            // ClassCastException during construction.
            items[idx++] = (String) this.formatter.formatFrameRate(frameRate);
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
            if (position >= 0 && position < frameRates.size()) {
                listener.onClick(frameRates.get(position));
            }
        }
    }
}
