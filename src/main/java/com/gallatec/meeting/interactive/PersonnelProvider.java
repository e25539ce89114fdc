package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;

/**
 * The map is keyed by user id and is modified in place by the message handler on login and logout.
 */
interface PersonnelProvider extends Serializable {

    /**
     * Gets the personnel map.
     * @return Personnel map
     */
    @NonNull
    Map<Integer, Personnel> getPersonnelMap();
}
