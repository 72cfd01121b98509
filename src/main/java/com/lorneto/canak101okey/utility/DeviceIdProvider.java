package com.lorneto.canak101okey.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences, so it stays the same for this
 * install.
 */
public class DeviceIdProvider {

	private static final String prefsName = "device_id.xml";
	private static final String idKey = "device_id";

	private final UUID id;

	public DeviceIdProvider(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String stored = prefs.getString(idKey, null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before the constructor returns.
			prefs.edit().putString(idKey, stored).commit();
		}
		// A stored value that is not a UUID makes fromString throw IllegalArgumentException.
		id = UUID.fromString(stored);
	}

	public UUID getId() {
		return id;
	}
}
