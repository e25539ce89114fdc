/*
 * Reports through one boolean query whether hardware encoding is supported.
 */
package com.gallatec.interactive.lifecycle.room;

public interface HardEncoderListener {

    boolean isSupported();
}
