/*
 * Static helper with no instances; off Android the platform class can't be loaded, so every lookup
 * gives the caller's default.
 */
package com.syrevio.util;

public final class SystemProperties {

    private SystemProperties() {
    }

    /**
     * android.os.SystemProperties.get through reflection; the default when it can't be read.
     */
    public static String get(String key, String defaultValue) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (ReflectiveOperationException e) {
            // This also catches InvocationTargetException, so a failure inside the platform call
            // itself also gives the default.
            return defaultValue;
        }
    }
}
