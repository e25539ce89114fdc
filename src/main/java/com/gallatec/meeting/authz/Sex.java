package com.gallatec.meeting.authz;

/**
 * Native codes map to these in UserInfoImpl.setSex(int), not by ordinal.
 */
public enum Sex {
    UNKNOWN,//未知
    MALE,//男
    FEMALE,//女
}
