/*
 * Lists every Constants.BitRate value as a dialog row labelled by the Formatter, and reports the
 * chosen value to the listener. Labels and values are built once in the constructor in the same
 * enum order, so row i of the dialog is element i of bitRates.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.app.Constants;

import java.util.ArrayList;
import java.util.List;

class BitRateChooser extends AbstractVideoParametersChooser<Constants.BitRate> {
    private String[] items;
    private List<Constants.BitRate> bitRates;
    private final Formatter formatter;

    public BitRateChooser(@NonNull String title, @NonNull Formatter formatter, @Nullable OnClickListener<Constants.BitRate> listener) {
        super(title, listener);
        this.formatter = formatter;
        this.bitRates = new ArrayList<>();
        this.initialize();
    }

    private void initialize() {
        Constants.BitRate[] bitRates = Constants.BitRate.values();
        String[] items = new String[bitRates.length];

        int idx = 0;
        for (Constants.BitRate bitRate : bitRates) {
            this.bitRates.add(bitRate);
            // The cast requires the formatter to return a String; any other CharSequence throws
            // ClassCastException during construction.
            items[idx++] = (String) this.formatter.formatBitRate(bitRate);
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
            if (position >= 0 && position < bitRates.size()) {
                listener.onClick(bitRates.get(position));
            }
        }
    }
}
