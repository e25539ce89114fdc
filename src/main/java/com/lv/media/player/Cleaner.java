package com.lv.media.player;

import java.io.Serializable;

/**
 * **Cleaner**
 * <p>
 * Clears any pending data held by the implementation.
 * <p>
 */
public interface Cleaner extends Serializable {
    /**
     * Drops pending data only; DefaultStreamPlayer's state and decoders are not touched.
     */
    void clear();
}
