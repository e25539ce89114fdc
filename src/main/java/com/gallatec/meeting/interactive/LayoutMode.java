package com.gallatec.meeting.interactive;

/**
 * Layout modes native code reports through MessageHandler.onLayoutChanged as raw ints.
 */
public enum LayoutMode {

    SCREEN(0),
    COMPOSITE(1);

    private int mode;

    LayoutMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
