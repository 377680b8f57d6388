/*
 * Reads and writes small settings in private SharedPreferences files. The target is either a named
 * file or a file for one user number. A nonzero uin maps to its own file, while uin 0 falls back
 * to the QZ_setting file, which the two-argument getters also read. Each put opens its own editor,
 * sets one key and commits it through ConfigEditor. ConfigEditor wraps the platform editor so that
 * commit uses the asynchronous apply on Gingerbread and later, and the blocking commit on older
 * versions.
 */
package com.obdevio.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.qphone.base.util.BaseApplication;

import java.util.Set;

/**
 * 保存本地配置信息
 */
public class LocalConfig {

    private static final String PREFS_NAME_4_UIN_DEFAULT = "preference";
    public static final String PREFS_NAME_QZ_SETTING = "QZ_setting";
    public static final String PREFS_NAME_PASTER_SETTING = "paster_setting";

    private static Context getContext() {
        return BaseApplication.getContext();
    }

    ////////////////// 以用户 UIN 为关键字更新 ///////////////////////////////////////////////////

    public static void putInt4Uin(String key, int value, long uin) {
        SharedPreferences.Editor editor = edit4Uin(uin);
        editor.putInt(key, value);
        // On Gingerbread and later this commit only queues the write, so the value may not be on
        // disk yet when the method returns.
        editor.commit();
    }


    public static int getInt4Uin(String key, int defValue, long uin) {
        SharedPreferences pref = getPreferences4Uin(uin);
        // Returns defValue when the key is absent from this user's file.
        return pref.getInt(key, defValue);
    }

    /**
     * 获取SharedPreferences对象
     * @param uin Uin
     * @return SharedPreferences
     */
    public static SharedPreferences getPreferences4Uin(long uin) {
        final SharedPreferences pref;
        if (uin == 0) {
            pref = getPreferences(); // 如果没有UIN，获取默认参数
        } else {
            // For example, uin 12345 gives the file name "12345_preference".
            String prefName = uin+"_"+PREFS_NAME_4_UIN_DEFAULT;
            pref = getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * 获取SharedPreferences编辑接口
     * @param uin Uin
     * @return SharedPreferences编辑接口
     */
    private static SharedPreferences.Editor edit4Uin(long uin) {
        // The editor is wrapped so that commit follows ConfigEditor's version-dependent path.
        return new ConfigEditor(getPreferences4Uin(uin).edit());
    }

    private static SharedPreferences.Editor edit(String preferencesName) {
        return new ConfigEditor(getPreferences(preferencesName).edit());
    }

    /**
     * Writes to the named file, which is created by the platform if it does not exist yet.
     */
    public static void putLong(String preferencesName, String key, long value) {
        final SharedPreferences.Editor editor = edit(preferencesName);
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(String preferencesName, String key, long defValue) {
        final SharedPreferences pref = getPreferences(preferencesName);
        return pref.getLong(key, defValue);
    }

    public static int getInt(String preferencesName, String key, int defValue) {
        final SharedPreferences pref = getPreferences(preferencesName);
        return pref.getInt(key, defValue);
    }

    /**
     * Shortcut that reads from the QZ_setting file.
     */
    public static int getInt(String key, int defValue) {
        return getInt(PREFS_NAME_QZ_SETTING, key, defValue);
    }

    public static String getString(String preferencesName, String key, String defValue) {
        final SharedPreferences pref = getPreferences(preferencesName);
        return pref.getString(key, defValue);
    }

    /**
     * Shortcut that reads from the QZ_setting file; the result is defValue when the key is absent.
     */
    public static String getString(String key, String defValue) {
        return getString(PREFS_NAME_QZ_SETTING, key, defValue);
    }

    @SuppressLint("InlinedApi")
    private static SharedPreferences getPreferences(String preferencesName) {
        return getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    ///////////////// 以默认uid为关键字更新 ///////////////////////////////////////////

    private static SharedPreferences getPreferences() {
        return getPreferences(PREFS_NAME_QZ_SETTING);
    }

    /**
     * Forwards each edit to the wrapped editor and returns itself, so chained calls stay inside
     * the wrapper.
     */
    private static class ConfigEditor implements SharedPreferences.Editor {

        private SharedPreferences.Editor mEditor;

        public ConfigEditor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        @Override
        public void apply() {
            // Both finishing calls share the version check in commit.
            commit();
        }

        @Override
        public SharedPreferences.Editor clear() {
            mEditor.clear();
            return this;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean commit() {
            boolean success = false;

            // apply only exists from Gingerbread (API 9) on, so older devices use the blocking
            // commit and its real result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                success = mEditor.commit();
            }
            else {
                mEditor.apply();
                // apply reports no outcome, so this path returns true even if the later disk write
                // fails.
                success = true;
            }
            return success;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            mEditor.putFloat(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            mEditor.putInt(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        @Override
        @SuppressLint("NewApi")
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // putStringSet only exists from Honeycomb (API 11) on. On older devices the set is
            // dropped, but the editor is still returned so chaining keeps working.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mEditor.putStringSet(key, values);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // Like the puts, the removal takes effect only when commit or apply is called.
            mEditor.remove(key);
            return this;
        }
    }
}
