/*
 * Wraps one private SharedPreferences file, named "Preference" unless another name is given, with
 * typed getters and chainable putters. Writes go through an editor that exists only after
 * getEditor(): put and remove calls made without it are silently dropped. commit() writes and then
 * discards the editor, for example getEditor().putInt("n", 1).commit().
 */
package org.bramenix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

public final class Preference {

   private static final String PREFERENCE_NAME = "Preference";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor = null;

    // 初始化Preference的SharedPreferences
    public Preference(@NonNull Context context, @NonNull String preferenceName) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public Preference(@NonNull Context context) {
        this(context, PREFERENCE_NAME);
    }

    // 获取编辑器
    public Preference getEditor() {
        // Each call starts a fresh editor, discarding any edits queued in the previous one that
        // were not committed or applied.
        editor = preferences.edit();
        return this;
    }

    // 编辑提交改变
    public boolean commit() {
        // Returns false when no editor is open. Clearing the editor means further puts need
        // another getEditor().
        boolean commit = editor == null ? false : editor.commit();
        editor = null;
        return commit;
    }

    public void apply() {
        // Unlike commit(), apply() keeps the editor, so later puts go into the same editor until
        // commit() or another getEditor().
        if (editor != null) {
            editor.apply();
        }
    }


    // put和get方法
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public Preference putString(String key, String value) {
        if (editor != null)
            editor.putString(key, value);
        return this;
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public Preference putInt(String key, int value) {
        if (editor != null)
            editor.putInt(key, value);
        return this;
    }


    public float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public Preference putFloat(String key, float value) {
        if (editor != null)
            editor.putFloat(key, value);
        return this;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public Preference putBoolean(String key, boolean value) {
        if (editor != null)
            editor.putBoolean(key, value);
        return this;
    }

    // 移除指定key数据
    public Preference remove(String key) {
        // contains() checks stored data, not pending edits, so a key put in this editor but not
        // yet committed is not removed.
        if(preferences.contains(key) && editor != null){
            editor.remove(key);
        }
        return this;
    }

    // 获取全部的数据
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }



}
