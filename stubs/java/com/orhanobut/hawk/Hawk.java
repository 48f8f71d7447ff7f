package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Hawk key-value store, which no registry here serves: only the members this app
 * calls. Values are kept in SharedPreferences, so they survive a restart; Strings and Booleans come
 * back as stored, and putting null removes the key.
 */
public final class Hawk {

    private static SharedPreferences sPreferences;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context.getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Object value = sPreferences.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public static <T> boolean put(String key, T value) {
        SharedPreferences.Editor editor = sPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types come back as Strings here, unlike Hawk, which restores the stored type.
            editor.putString(key, String.valueOf(value));
        }
        return editor.commit();
    }

    public static final class HawkBuilder {

        private final Context mContext;

        HawkBuilder(Context context) {
            mContext = context;
        }

        public void build() {
            sPreferences = mContext.getSharedPreferences("Hawk2", Context.MODE_PRIVATE);
        }
    }
}
