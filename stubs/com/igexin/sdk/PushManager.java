// Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager).
// Plain stand-in: no push connection is made. initialize() gives this install a client id and
// stores it under "CLIENT_ID" in the preferences file "config" (the file tools.SPTools uses), where
// the app reads it as its device token.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS = "config";
	private static final String KEY_CLIENT_ID = "CLIENT_ID";

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Keeps an id already stored; otherwise makes a new one (32 hex digits) and stores it.
	 */
	public void initialize(Context context) {
		// No push service starts here, while the SDK's client id comes from its server rather than
		// from a local random UUID.
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = sp.getString(KEY_CLIENT_ID, "");
		if (cid == null || cid.length() == 0) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENT_ID, cid).commit();
		}
	}
}
