/*
 * Bit rate adjustment callback that answers with one of the RET codes.
 */
package com.gallatec.meeting.interactive;

public interface VideoAdjustHandler {

    int RET_SUCCESS = 0;
    int RET_ERROR = -1;
    int RET_REACH_LIMIT = 1;

    int onAdjustBitRate(boolean raised, int bitRate);
}
