/*
 * Handles loadpage by passing the first argument as a URL to the host, which must be an
 * IQEnterprise. A failed lookup or cast returns ERROR, and every other outcome, including any
 * other action, returns OK.
 */
package com.weltavia.iqcentral.plugin;

import com.weltavia.iqcentral.IQEnterprise;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class PageHandlerPlugin  extends Plugin
{

	public static final String LOAD_PAGE = "loadpage";

	@Override
	public PluginResult execute(String action, JSONArray data,
			String callBackFunction)
	{
		PluginResult result = null;
		if (LOAD_PAGE.equals(action))
		{
			try
			{

				String newUrl = data.getString(0);
				IQEnterprise iqec = (IQEnterprise)this.cordova;
				iqec.LoadExternalUrl(newUrl);
			} catch (Exception e)
			{
				result = new PluginResult(Status.ERROR);
				return result;
			}
		}
		result = new PluginResult(Status.OK);
		return result;
	
	}

}
