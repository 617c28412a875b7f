/*
 * Declares a plugin whose execute ignores its action, data and callback and always returns null.
 */
package com.weltavia.iqcentral.plugin;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class LicenseHelperPlugin extends Plugin{
	
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callBackFunction) {
		
		return null;
	}

}
