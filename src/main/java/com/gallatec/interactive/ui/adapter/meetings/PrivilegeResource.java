/*
 * Maps a user's Privilege in a meeting to a localized role label. Both getRelationship overloads
 * convert the privilege with Relationship.valueOf and pick one of six string resources. The
 * three-argument form also colors the label, unless the role is unrelated or the text is empty.
 */
package com.gallatec.interactive.ui.adapter.meetings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.gallatec.interactive.R;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.Relationship;

class PrivilegeResource {

    public static CharSequence getRelationship(@NonNull Context context, @Nullable Privilege privilege) {
        CharSequence result;
        Relationship relationship = Relationship.valueOf(privilege);
        // Any Relationship outside the five named cases falls to the default and gets the
        // unrelated label.
        switch (relationship) {
            case CREATOR:
                result = getString(context, R.string.interactive_relationship_owner);
                break;
            case ADMINISTRATOR:
                result = getString(context, R.string.interactive_relationship_admin);
                break;
            case CHAIRMAN:
                result = getString(context, R.string.interactive_relationship_chairman);
                break;
            case INVITE_TO_SPEAK:
                result = getString(context, R.string.interactive_relationship_invite_to_speak);
                break;
            case INVITE_TO_PARTICIPATE:
                result = getString(context, R.string.interactive_relationship_invite_to_participate);
                break;
            default:
                result = getString(context, R.string.interactive_relationship_unrelated);
                break;
        }
        return result;
    }

    /**
     * Same mapping as the two-argument form, but related roles come back as a SpannableString
     * tinted with relationColor, an ARGB color int.
     */
    public static CharSequence getRelationship(@NonNull Context context, @Nullable Privilege privilege, int relationColor) {
        CharSequence result;
        String name;
        Relationship relationship = Relationship.valueOf(privilege);
        switch (relationship) {
            case CREATOR:
                name = getString(context, R.string.interactive_relationship_owner);
                break;
            case ADMINISTRATOR:
                name = getString(context, R.string.interactive_relationship_admin);
                break;
            case CHAIRMAN:
                name = getString(context, R.string.interactive_relationship_chairman);
                break;
            case INVITE_TO_SPEAK:
                name = getString(context, R.string.interactive_relationship_invite_to_speak);
                break;
            case INVITE_TO_PARTICIPATE:
                name = getString(context, R.string.interactive_relationship_invite_to_participate);
                break;
            default:
                name = getString(context, R.string.interactive_relationship_unrelated);
                break;
        }
        // Unrelated roles stay plain text, so only real roles are highlighted. Empty text is
        // returned as is, since there is nothing to color.
        if (Relationship.UNRELATED == relationship || TextUtils.isEmpty(name)) {
            result = name;
        } else {
            SpannableString span = new SpannableString(name);
            // The span covers 0 to length, the whole label, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it
            // from growing if text is inserted at either end.
            span.setSpan(new ForegroundColorSpan(relationColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result = span;
        }
        return result;
    }

    /**
     * Reads from the context's resources, so the label follows the current locale.
     */
    public static String getString(@NonNull Context context, @StringRes int id) {
        return context.getResources().getString(id);
    }
}
