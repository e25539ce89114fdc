/*
 * Pairs a settings page fragment with an optional title, as handed to the settings pager adapter.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

interface Fragments {
    @NonNull Fragment getFragment();
    @Nullable CharSequence getTitle();
}
