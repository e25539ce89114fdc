/*
 * Listens for the wired-plug and Bluetooth-headset connection broadcasts and sets the speakerphone
 * through AudioManager from the result.
 */
package com.gallatec.interactive.broadcart;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Turns the speakerphone off while a wired or Bluetooth headset is connected, and on again when it
 * goes.
 */
public class HeadSetEventBroadCart extends BroadcastReceiver {

    /**
     * The same action string as BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.
     */
    private static final String ACTION_BLUETOOTH_HEADSET = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null for any other action, or for a plug broadcast without a state extra, so the
        // speakerphone is left as it is.
        Boolean connected = null;
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
            // The plug state extra is 1 when plugged; any other value counts as unplugged.
            connected = intent.getIntExtra("state", 0) == 1;
        } else if (ACTION_BLUETOOTH_HEADSET.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            // Connecting and disconnecting states are ignored, leaving connected null.
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                connected = state == BluetoothProfile.STATE_CONNECTED;
            }
        }
        if (connected != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(!connected);
        }
    }
}
