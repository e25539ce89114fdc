/*
 * User info that native code builds through the no-argument constructor and the annotated setters;
 * sex arrives as an int code and is mapped to Sex.
 */
package com.gallatec.meeting.en;

import com.gallatec.meeting.authz.Sex;
import com.gallatec.meeting.authz.UserInfo;

import org.bramenix.annotation.jni.CalledByNative;

class UserInfoImpl implements UserInfo {
    private int username;
    private String name;
    private Sex sex;

    @CalledByNative
    public UserInfoImpl() {
        // Starts at UNKNOWN, so getSex is non-null before any setter runs.
        setSex(Sex.UNKNOWN);
    }

    @Override
    public int getId() {
        // There is no separate id field: getId and getUsername return the same value.
        return username;
    }

    @Override
    public int getUsername() {
        return username;
    }

    @CalledByNative
    public void setUsername(int username) {
        this.username = username;
    }

    @Override
    public String getName() {
        return name;
    }

    @CalledByNative
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    @CalledByNative
    public void setSex(int sex) {
        // Code 1 gives MALE and 2 gives FEMALE; anything else, e.g. 0, 3 or -1, falls back to
        // UNKNOWN.
        switch (sex) {
            case 1: {
                setSex(Sex.MALE);
                break;
            }
            case 2: {
                setSex(Sex.FEMALE);
                break;
            }
            default: {
                setSex(Sex.UNKNOWN);
                break;
            }
        }
    }
}
