/*
 * Builds the ordered list of personnel to lay out. Chairmen and spokesmen are taken from the
 * subject's map, and the logged-in user is pulled out of that list. The rest are sorted by
 * PersonnelUtil order and then by user id. The logged-in user is reinserted in second place and
 * the result is capped at the listener's maximum; findOneSelf must run before sorting, since it
 * removes the user from the list being sorted.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.ui.adapter.room.personnel.PersonnelUtil;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Relationship;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonnelLayoutUtil {

    /**
     * Keeps only non-null entries whose privilege is chairman or spokesman; anyone else never
     * appears in the layout.
     */
    @NonNull
    private static List<Personnel> getSupportedLayoutPersonnel(@NonNull BoardroomSubject subject) {
        List<Personnel> list = new LinkedList<>();
        Map<Integer, Personnel> map = subject.getPersonnelMap();
        Set<Map.Entry<Integer, Personnel>> entrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Personnel>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Personnel> entry = iterator.next();
            if (entry != null) {
                Personnel personnel = entry.getValue();
                if (personnel != null && (
                        Relationship.isChairman(personnel.getPrivilege()) ||
                                Relationship.isSpokesman(personnel.getPrivilege()))) {
                    list.add(personnel);
                }
            }
        }
        return list;
    }

    /**
     * Removes the first entry matching the logged-in user from the list and returns it; if there
     * is none, it returns null and leaves the list unchanged.
     */
    @Nullable
    private static Personnel findOneSelf(@NonNull BoardroomSubject subject,
                                         @NonNull List<Personnel> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            Personnel personnel = list.get(i);
            if (personnel != null && subject.isLoginUser(personnel.getUserInfo())) {
                index = i;
                break;
            }
        }
        return index == -1 ? null : list.remove(index);
    }

    /**
     * With fewer than two others, all are kept, self goes last and maxSize is ignored. Otherwise
     * self goes second and the result stops at maxSize: for [A, B, C], self S and maxSize 3 the
     * result is [A, S, B]; with maxSize 2 it is [A, S].
     */
    @NonNull
    private static List<Personnel> getLayoutPersonnel(@NonNull List<Personnel> list,
                                                      @Nullable Personnel oneself,
                                                      int maxSize) {
        List<Personnel> result = new LinkedList<>();
        if (list.size() < 2) {
            result.addAll(list);
            if (oneself != null) {
                result.add(oneself);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (result.size() < maxSize) {
                    if (i == 1 && oneself != null) {
                        result.add(oneself);
                        if (result.size() >= maxSize) {
                            break;
                        }
                    }
                    result.add(list.get(i));
                }
            }
        }
        return result;
    }

    @NonNull
    public static List<Personnel> getLayoutPersonnel(@NonNull BoardroomSubject subject,
                                                     @Nullable LayoutSupportListener listener) {
        List<Personnel> list = getSupportedLayoutPersonnel(subject);
        Personnel oneself = findOneSelf(subject, list);
        // Sorts ascending by order; equal orders fall back to ascending user id. Entries without
        // user info come after those with it, and null entries come last.
        Collections.sort(list, new Comparator<Personnel>() {
            @Override
            public int compare(Personnel o1, Personnel o2) {
                if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                } else {
                    //按照优先来进行排序
                    int o1Order = PersonnelUtil.getOrder(o1);
                    int o2Order = PersonnelUtil.getOrder(o2);
                    if (o1Order == o2Order) {
                        //对于普通的，则按照用户ID来进行排序
                        UserInfo ui1 = o1.getUserInfo();
                        UserInfo ui2 = o2.getUserInfo();
                        return ui1 == null ? (ui2 == null ? 0 : 1) : ui2 == null ? -1 : ui1.getId() - ui2.getId();
                    }
                    return o1Order - o2Order;
                }
            }
        });
        // Without a listener the cap equals everyone found, self included, so nobody is dropped.
        return getLayoutPersonnel(list, oneself, listener != null ?
                listener.getMaxSupportSize() : list.size() + (oneself == null ? 0 : 1));
    }
}
