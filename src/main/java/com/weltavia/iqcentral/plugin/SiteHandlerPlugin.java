/*
 * Dispatches calls from the Cordova JavaScript side, by action name, to site storage in
 * SitesHandler, to package downloads in DownloadCompressed, to license checks in LicenseManager
 * and IQUtils, and to screen orientation control, and wraps each outcome in a PluginResult. Shared
 * state lives in static IQUtils fields (SESSIONID, CURRENTZONEURL, notificationData), in the host
 * activity's IsLoadLocalFromApp flag and in this class's prevOrientation. getNotificationData and
 * getLocalAppMode consume what they read, so a second call sees nothing pending. A setautorotate
 * call with "false" must come before a restoring call for the saved orientation to mean anything.
 */
package com.weltavia.iqcentral.plugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.weltavia.iqcentral.DownloadCompressed;
import com.weltavia.iqcentral.IQEnterprise;
import com.weltavia.iqcentral.IQUtils;
import com.weltavia.iqcentral.SitesHandler;
import com.weltavia.iqcentral.license.LicenseActivationResult;
import com.weltavia.iqcentral.license.LicenseManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteHandlerPlugin extends Plugin{

	/**
	 * Actions are matched case-sensitively with equals, except setproperty, which uses
	 * equalsIgnoreCase; note that GETSITES is matched against "getsite".
	 */
	public static final String ADDSITE = "addsite";
	public static final String GETSITES = "getsite";
	public static final String REMOVESITE = "removesite";
	public static final String IMPORTSITES = "importsites";
	public static final String ADDPROPERTY = "addproperty";
	public static final String GETPROPERTY = "getproperty";
	public static final String SETPROPERTY = "setproperty";
	public static final String SETSAVEDSITE = "setsavedsite";
	public static final String GETCURRENTSITE = "getcurrentsite";
	public static final String GETLOCALAPPMODE = "getLocalAppMode";
	
	public static final String ISACTIVATEDEVICE = "isactivated";
	public static final String ACTIVATEDEVICE = "activate";
	public static final String SETSESSION = "setsession";
	public static final String GETCOOKIE = "getcookie";
	
	public static final String LOADSERVER = "loadserver";
	public static final String LOADZONE = "loadzone";
	public static final String LOADLOCAL = "loadlocal";

	public static final String GETNOTIFICATIONDATA = "getNotificationData";
	public static final String SETAUTOROTATE = "setautorotate";


	public static final boolean SUCCESS = true;
	public static final boolean FAILURE = false;
	
	/**
	 * Static, so it is shared by every plugin instance. It is -1 until the first lock, and -1
	 * equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so a restore before any lock requests an
	 * unspecified orientation.
	 */
	public static int prevOrientation = -1;
	

	/**
	 * Runs synchronously and returns its result directly; every branch assigns result, and an
	 * unknown action falls through to INVALID_ACTION.
	 */
	public PluginResult execute(String action, JSONArray args, String callbackId) {

		PluginResult result = null;
		
		Activity currentActivity = cordova.getActivity();

		if(ADDSITE.equals(action))
		{
			try{

				String sitevalues = args.getString(0);

				SitesHandler siteHandler = new SitesHandler();

				String returnval = siteHandler.addSite(currentActivity, sitevalues);
				
				// The add, set-saved and remove calls on SitesHandler are treated as succeeding
				// only when they return an empty string; any other text becomes an ERROR result.
				if("".equals(returnval)){

					result = new PluginResult(Status.OK, "SUCCESS");
				}
				else{
					result = new PluginResult(Status.ERROR, "FAIL");
				}

			} catch(JSONException e){
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
						
		}
		else if(GETLOCALAPPMODE.equals(action))
		{
			try{

				String returnval = "false";
				
				// Read-and-reset flag, set by loadlocal with isapp 1: the first call after it
				// answers "true", and later calls answer "false" until the flag is set again.
				if(((IQEnterprise)cordova).IsLoadLocalFromApp)
				{
					returnval = "true";
					((IQEnterprise)cordova).IsLoadLocalFromApp = false;
				}

				result = new PluginResult(Status.OK, returnval);

			} catch(Exception e){
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
		}
		else if(SETSAVEDSITE.equals(action)){

			try{
				String sitename = args.getString(0);

				SitesHandler siteHandler = new SitesHandler();

				String returnval = siteHandler.setSavedSite(currentActivity,sitename);

				if("".equals(returnval)){

					result = new PluginResult(Status.OK, "SUCCESS");
				}
				else{
					result = new PluginResult(Status.ERROR, "FAIL");
				}
			}catch(JSONException e){
				result = new PluginResult(Status.JSON_EXCEPTION);	
			}

		}

		else if(REMOVESITE.equals(action)){

			try{
				String returnval;
				String sitename = args.getString(0);

				SitesHandler siteHandler = new SitesHandler();
				returnval = siteHandler.removeSite(currentActivity,sitename);

				if("".equals(returnval)){

					result = new PluginResult(Status.OK, "SUCCESS");
				}
				else{
					result = new PluginResult(Status.ERROR, "Could not remove site,sorry");
				}

			}catch(Exception e){
				result = new PluginResult(Status.ERROR, e.toString());	
			}

		}

		else if(GETSITES.equals(action)){

			String returnval;
			try{

				SitesHandler siteHandler = new SitesHandler();
				returnval = siteHandler.getSites(currentActivity);

				if(returnval!=null){

					result = new PluginResult(Status.OK, returnval);
				}
				else{
					// A null site list still sends the text "[]" with the ERROR status, so the
					// caller always receives array-shaped text.
					result = new PluginResult(Status.ERROR, "[]");
				}
			}
			catch(Exception e)
			{
				result = new PluginResult(Status.ERROR, "[]");
			}
		}
		else if(GETCURRENTSITE.equals(action)){

			String returnval;
			try{

				SitesHandler siteHandler = new SitesHandler();
				returnval = siteHandler.getCurrentSite(currentActivity);

				if(returnval!=null){

					result = new PluginResult(Status.OK, returnval);
				}
				else{
					result = new PluginResult(Status.ERROR, "[]");
				}
			}
			catch(Exception e)
			{
				result = new PluginResult(Status.ERROR, "[]");
			}
		}
		else if(SETSESSION.equals(action))
		{
			try {
				// Stored globally; getcookie later returns this same value, and loadserver and
				// loadzone overwrite it.
				IQUtils.SESSIONID = args.getString(0);
				result = new PluginResult(Status.OK, "SUCCESS");
			} catch (JSONException e) {
				e.printStackTrace();
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
		}
		else if(LOADSERVER.equals(action))
		{
			try {

				// Positional arguments in this order: session, site name, version, package URL;
				// any missing one throws before the session is changed.
				String sessionid = args.getString(0);
				String sitename = args.getString(1);
				String version = args.getString(2);
				String url = args.getString(3);

				IQUtils.SESSIONID = sessionid;
				DownloadCompressed down = new DownloadCompressed((IQEnterprise) this.cordova);
				try {
					down.downloadVersion(sitename, version, url);
					result = new PluginResult(Status.OK, "SUCCESS");
				} catch (IOException e) {
					e.printStackTrace();
					// A download IOException is reported as ERROR with the exception text, while
					// argument errors are reported as JSON_EXCEPTION.
					result = new PluginResult(Status.ERROR, e.toString());
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
		}
		else if(LOADZONE.equals(action))
		{
			try {

				// Expects an object with SiteURL, Name, Version, Session and HilPackageUrl. All
				// five are read before any state changes, so a missing key leaves the session and
				// the site list untouched.
				JSONObject jsonobject  = args.getJSONObject(0);
				String siteurl = jsonobject.getString("SiteURL");
				String sitename = jsonobject.getString("Name");
				String version = jsonobject.getString("Version");
				String sessionid = jsonobject.getString("Session");
				String hilpackageurl = jsonobject.getString("HilPackageUrl");

				IQUtils.SESSIONID = sessionid;
				
				// Builds a site record with empty credentials, ServerID 5 and type SAX. The return
				// value of addSite is ignored, so the download proceeds even if the add reports an
				// error.
				JSONObject jsite = new JSONObject();
				jsite.put("Name", sitename);
				jsite.put("UserName","");
				jsite.put("Password","");
				jsite.put("ServerID",5);
				jsite.put("SiteURL",siteurl);
				jsite.put("SiteType","SAX");

				SitesHandler siteHandler = new SitesHandler();
				siteHandler.addSite(currentActivity, jsite.toString());
				
				DownloadCompressed down = new DownloadCompressed((IQEnterprise) this.cordova);
				down.downloadVersion(sitename,version, hilpackageurl);
				
				// Set only after the download returns without an IOException, for example Name
				// "Zone.Example.com" gives "zone.example.com"; getNotificationData compares
				// notification hosts against this value.
				IQUtils.CURRENTZONEURL = sitename.toLowerCase();
				result = new PluginResult(Status.OK, "SUCCESS");

			} catch (JSONException e1) {
				e1.printStackTrace();
				result = new PluginResult(Status.JSON_EXCEPTION);
			} catch (IOException e) {
				e.printStackTrace();
				result = new PluginResult(Status.ERROR, e.toString());
			}
		}
		else if(GETNOTIFICATIONDATA.equals(action))
		{
			// Always answers OK: an empty object when no notification is pending, and a partly
			// filled object if parsing fails.
			JSONObject jobj = new JSONObject();
			try
			{
			
				if(IQUtils.notificationData!=null)
				{
					String urlFromNotification = (String)IQUtils.notificationData.get("zoneurl");
					String actionFromNotification = (String)IQUtils.notificationData.get("action");
					String docIdFromNotification = (String)IQUtils.notificationData.get("documentid");
					// Cleared before the reply is built, so the notification is delivered once
					// even if the URL parsing below throws.
					IQUtils.notificationData = null;
					
					jobj.put("zoneid", "0");
					jobj.put("url", urlFromNotification);
					jobj.put("mobileaction", actionFromNotification);
					jobj.put("documentid", docIdFromNotification);
					
					// The URL is decoded and then reduced to its host; a malformed URL throws
					// here, leaving jobj without fromSameZone.
					String zoneUrl = new URL(URLDecoder.decode(urlFromNotification)).getHost();

					// fromSameZone is true when no zone has been loaded yet (empty CURRENTZONEURL)
					// or when the hosts match; host "c.com" against a current "a.b.com" gives
					// false.
					if(!"".equals(IQUtils.CURRENTZONEURL) && !zoneUrl.equals(IQUtils.CURRENTZONEURL))
					{
						jobj.put("fromSameZone", false);
					}
					else
					{
						jobj.put("fromSameZone", true);
					}
	
				}
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			result = new PluginResult(Status.OK, jobj);
		}
		else if(LOADLOCAL.equals(action))
		{
			try {
				
				JSONObject jobj = new JSONObject();
				
				jobj.put("isapp", 0);
				
				
				// With no argument, {"isapp":0} is inserted so the getJSONObject call below
				// succeeds and the flag stays unset.
				if(args.isNull(0))
				{				
					args.put(0,jobj);							
				}
				
				JSONObject jsonobject  = args.getJSONObject(0);
				
				int isApp = jsonobject.getInt("isapp");
				
				if(isApp==1)
				{
					((IQEnterprise)cordova).IsLoadLocalFromApp = true;
				}

				// Loads the bundled start page. The reply is OK even when an exception was caught
				// and only printed.
				webView.loadUrl("file:///android_asset/www/main.html");
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			result = new PluginResult(Status.OK, "SUCCESS");
		}
		else if(GETCOOKIE.equals(action))
		{
			String cookieReturn = IQUtils.SESSIONID;
			result = new PluginResult(Status.OK, cookieReturn);
		}
		else if(SETPROPERTY.equalsIgnoreCase(action)){

			try{

				// Unlike loadzone, the argument arrives as a JSON string and is parsed here; Name
				// and Value are both required.
				JSONObject jsonobject  = new JSONObject(args.getString(0));

				String name = jsonobject.getString("Name");
				Log.d("SETPROPERTY ", name);
				String value = jsonobject.getString("Value");
				Log.d("SET PROPERTY is returning", value);

				SitesHandler siteHandler = new SitesHandler();
				String returnFromHandler = siteHandler.setProperty(currentActivity, name, value);

				// Any non-null answer from setProperty counts as success.
				if(returnFromHandler!=null){

					result = new PluginResult(Status.OK, "SUCCESS");
				}
				else{
					result = new PluginResult(Status.ERROR, "FAIL");
				}

			} catch(JSONException e){
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
		}
		else if(GETPROPERTY.equals(action)){

			try{

				JSONObject jobj  = new JSONObject(args.getString(0));

				String name = jobj.getString("Name");

				SitesHandler siteHandler = new SitesHandler();
				// getProperty takes the name first and the activity second, the reverse of
				// setProperty's order.
				String returnFromHandler = siteHandler.getProperty(name,currentActivity);

				if(returnFromHandler!=null){

					result = new PluginResult(Status.OK,returnFromHandler);
				}
				else{
					result = new PluginResult(Status.ERROR, "");
				}

			}catch(Exception e){
				result = new PluginResult(Status.ERROR, "");	
			}
		}
		else if(ACTIVATEDEVICE.equals(action))
		{

			try{

				JSONObject jsonobject  = args.getJSONObject(0);

				String key = jsonobject.getString("key");

				LicenseActivationResult _result = LicenseManager.ActivateLicense(key);

				// Preset to failure, and changed only if activation reports "true" and the license
				// parameters validate.
				result = new PluginResult(Status.ERROR, "Failed");
				
				if(_result!=null && _result.Successful.equalsIgnoreCase("true"))
				{
					// The license file is written before validation, so it stays on disk even when
					// validation fails and the reply is "Failed".
					IQUtils.writeLicenseFile(currentActivity, _result.LicenseBuffer);
					
					boolean licenseLogin = LicenseManager.validateLicenseParams(_result.License);
					
					if(licenseLogin)
					{
						result = new PluginResult(Status.OK, "Success");
					}
				}
				

			}catch(Exception e){
				result = new PluginResult(Status.ERROR, "");	
			}
		}
		else if(ISACTIVATEDEVICE.equals(action))
		{
			try{
				
				// A valid license file yields OK with the text "Test"; the JavaScript side can
				// only rely on the status.
				boolean isFileActivated = IQUtils.checkLicenseFile(currentActivity);
				
				if(isFileActivated)
				{
					result = new PluginResult(Status.OK, "Test");
				
				}
				else
				{
					result = new PluginResult(Status.ERROR, "Failed");
				}
				
			}
			catch(Exception e)
			{
				result = new PluginResult(Status.ERROR, "");
			}
		}
		else if(IMPORTSITES.equals(action))
		{
			try{
				int jsonArrayLen = args.length();
				// One failed site makes the import fail; an empty list imports nothing and succeeds.
				result = new PluginResult(Status.OK, "SUCCESS");

				for(int loop=0;loop<jsonArrayLen;loop++){
					// A non-object entry throws JSONException and stops the loop; sites imported
					// before it are not undone.
					JSONObject jsonobject  = args.getJSONObject(loop);


					SitesHandler siteHandler = new SitesHandler();

					String returnval =siteHandler.importSites(currentActivity,jsonobject);

					// SitesHandler answers "" on success and the error text on failure.
					if(!"".equals(returnval)){
						result = new PluginResult(Status.ERROR, "FAIL");
					}

				}

			}catch(JSONException e){
				result = new PluginResult(Status.JSON_EXCEPTION);
			}
		}
		else if(SETAUTOROTATE.equals(action))
		{
			JSONObject jobj = new JSONObject();
			
			try {
				
				// The incoming object replaces the empty one, so the reply echoes the request; if
				// parsing fails, an empty object is returned.
				jobj  = args.getJSONObject(0);
				
				String autoRotate = jobj.getString("autoRotate");
				
					if(autoRotate.equals("false"))
					{
						// Saves the current request so a later restore can return to it; a second
						// "false" in a row overwrites the saved value with the locked orientation.
						prevOrientation = currentActivity.getRequestedOrientation();
						
						// Reads the orientation the screen actually has now, not the requested
						// one, and maps it to the matching fixed ActivityInfo value.
						int orientation = currentActivity.getResources().getConfiguration().orientation;
						
						// Lock the screen to its current orientation
						switch (orientation) {
			            case Configuration.ORIENTATION_PORTRAIT:
			            	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			            	
			                break;
			            case Configuration.ORIENTATION_LANDSCAPE:
			            	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			            	
			                break;
			            default:
			            	// Any other configuration value, such as ORIENTATION_UNDEFINED, falls
			            	// back to disabling sensor rotation.
			            	currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			            	
			                break;
			        }
						
					}
					else
					{
						// Any value other than "false" restores whatever was saved by the last
						// lock.
						currentActivity.setRequestedOrientation(prevOrientation);
					}
					
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = new PluginResult(Status.OK, jobj);
		}
		else{
			result = new PluginResult(Status.INVALID_ACTION);
		}

		return result;
	}
	

}
