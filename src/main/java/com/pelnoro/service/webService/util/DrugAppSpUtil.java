/*
 * Reads and writes string values by key in the private drug_app preferences file.
 */
package com.pelnoro.service.webService.util;

import android.content.Context;

/**
 * Installed version of each mini-app, by appId, in the "drug_app" preferences.
 */
public class DrugAppSpUtil {
	private static final String SP_NAME = "drug_app";

	public static String getParam(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setParam(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when setParam returns, at the cost
		// of blocking the caller.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
