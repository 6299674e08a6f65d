/*
 * Builds the device UUID once in the constructor and keeps it in the instance; getDeviceUuid only
 * returns that stored value.
 */
package com.ixlaren.txzlapp.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stable device UUID: derived once from ANDROID_ID (random when that is missing) and kept in the
 * preferences file device_id, so later calls return the same value.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        // The class lock makes reading, deriving and storing one step, so concurrent first
        // constructions cannot store different values. commit writes synchronously before the lock
        // is released.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && androidId.length() > 0) {
                    // nameUUIDFromBytes gives a name-based (version 3) UUID, so the same
                    // ANDROID_ID always yields the same UUID, even if the stored value is lost.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                } else {
                    uuid = UUID.randomUUID();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
