/*
 * Helpers that give write access to a Privilege and that copy one. getEditor relies on the
 * Privilege object also implementing PrivilegeEditor. clone creates a new instance of a class
 * looked up by name and fills all eighteen flags through a single reflective call.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;

public final class PrivilegeUtil {

    /**
     * Gets a privilege object which editable.
     */
    @NonNull
    public static PrivilegeEditor getEditor(@NonNull Privilege privilege) {
        // A plain cast, so a Privilege that is not also a PrivilegeEditor throws
        // ClassCastException here.
        return (PrivilegeEditor) privilege;
    }

    /**
     * Clones a privilege object through reflection.
     * @return the copy, or null if it could not be created
     */
    @Nullable
    public static Privilege clone(@NonNull Privilege privilege) {
        try {
            // newInstance needs an accessible no-argument constructor; a missing class or
            // constructor lands in the catch and gives null.
            Class<?> clazz = Class.forName("com.gallatec.meeting.en.PrivilegeImpl");
            Object o = clazz.newInstance();
            // The parameter list must match the declared method exactly in count, type and order;
            // here forced comes before autoAnswer, unlike the order of the Privilege getters.
            Method method = clazz.getDeclaredMethod("setPrivilege",
                    boolean.class, //owner
                    boolean.class, //administrator
                    boolean.class, //spokesman
                    boolean.class, //switcher
                    boolean.class, //videoRequestEnable
                    boolean.class, //audioRequestEnable
                    boolean.class, //dataRequestEnable
                    boolean.class, //videoResponseEnable
                    boolean.class, //audioResponseEnable
                    boolean.class, //dataResponseEnable
                    boolean.class, //handUpEnable
                    boolean.class, //hidden
                    boolean.class, //forced
                    boolean.class, //autoAnswer
                    boolean.class, //audioSpokesman
                    boolean.class, //videoSpokesman
                    boolean.class, //invited
                    boolean.class  //recordEnable
            );
            method.setAccessible(true);
            // Arguments follow the same order as the parameter types above, so the forced flag
            // goes thirteenth and autoAnswer fourteenth.
            method.invoke(o, privilege.isOwner(),
                    privilege.isAdmin(),
                    privilege.isSpokesman(),
                    privilege.isSwitcher(),
                    privilege.isVideoRequestEnable(),
                    privilege.isAudioRequestEnable(),
                    privilege.isDataRequestEnable(),
                    privilege.isVideoResponseEnable(),
                    privilege.isAudioResponseEnable(),
                    privilege.isDataResponseEnable(),
                    privilege.isHandUpEnable(),
                    privilege.isHidden(),
                    privilege.isOpenMediaForced(),
                    privilege.isAutoAnswer(),
                    privilege.isAudioSpokesman(),
                    privilege.isVideoSpokesman(),
                    privilege.isInvited(),
                    privilege.isRecordEnable());

            return (Privilege) o;
        }
        catch (Exception e) {
            // Any reflection failure is printed and the method falls through to return null, so
            // callers must handle a null copy.
            e.printStackTrace();
        }

        return null;
    }
}
