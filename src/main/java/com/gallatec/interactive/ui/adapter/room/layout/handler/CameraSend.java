/*
 * Two-state value, Start or Stop, for camera sending.
 */
package com.gallatec.interactive.ui.adapter.room.layout.handler;

public enum CameraSend {
    Start,
    Stop;
}
