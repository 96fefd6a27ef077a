/*
 * Wraps one named, private SharedPreferences file behind typed get and put calls. Every call looks
 * the file up again through the context by prefsName. Each put opens its own editor and saves with
 * apply, which writes to disk asynchronously. Getters return defValue when the key is absent.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public final String prefsName;

    public final Context context;


    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public void putString(String key , String value) {
        edit().putString(key, value).apply();
    }

    public final SharedPreferences getPrefs(){
        return context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored with a different type, such as an int read through getString,
     * throws ClassCastException.
     */
    public String getString(String key, String defValue) {
        return getPrefs().getString(key,defValue);
    }

    public void putInt(String key , int value) {
        edit().putInt(key, value).apply();
    }

    public void putBoolean(String key , boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public final SharedPreferences.Editor edit(){
        return getPrefs().edit();
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key,defValue);
    }
    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key,defValue);
    }
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key,defValue);
    }
}
