/*
 * Write side of a privilege, with one setter for each flag that Privilege reads. Each setter
 * returns a PrivilegeEditor so calls can be chained, and getPrivilege gives the result.
 * PrivilegeUtil.getEditor obtains an editor by casting a Privilege, so only implementations that
 * also implement this interface can be edited.
 */
package com.gallatec.meeting.interactive;

public interface PrivilegeEditor {

    PrivilegeEditor setOwner(boolean owner);

    PrivilegeEditor setAdmin(boolean admin);

    PrivilegeEditor setSpokesman(boolean spokesman);

    PrivilegeEditor setSwitcher(boolean switcher);

    PrivilegeEditor setVideoRequestEnable(boolean videoRequestEnable);

    PrivilegeEditor setAudioRequestEnable(boolean audioRequestEnable);

    PrivilegeEditor setDataRequestEnable(boolean dataRequestEnable);

    PrivilegeEditor setVideoResponseEnable(boolean videoResponseEnable);

    PrivilegeEditor setAudioResponseEnable(boolean audioResponseEnable);

    PrivilegeEditor setDataResponseEnable(boolean dataResponseEnable);

    PrivilegeEditor setHandUpEnable(boolean handUpEnable);

    PrivilegeEditor setHidden(boolean hidden);

    PrivilegeEditor setAutoAnswer(boolean autoAnswer);

    PrivilegeEditor setAudioSpokesman(boolean audioSpokesman);

    PrivilegeEditor setVideoSpokesman(boolean videoSpokesman);

    PrivilegeEditor setInvited(boolean invited);

    PrivilegeEditor setOpenMediaForced(boolean forced);

    PrivilegeEditor setRecordEnable(boolean recordEnable);

    Privilege getPrivilege();
}
