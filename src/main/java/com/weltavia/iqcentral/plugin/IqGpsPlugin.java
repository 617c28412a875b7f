/*
 * Serves getCurrentLocation by creating one shared IqGeoListener on first use and starting it on
 * each call. The listener later calls OnSuccess or OnFail, which send their results to the most
 * recently stored callbackId. waitingForCall counts the requests still owed a fix, and onDestroy
 * stops and drops the listener.
 */
package com.weltavia.iqcentral.plugin;

import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class IqGpsPlugin extends Plugin
{

    IqGeoListener geoListener = null;
    public String callbackId;
    public String messageId;
    /**
     * Incremented for each request and decremented for each delivered fix; OnSuccess ignores fixes
     * while it is zero or below.
     */
    public int waitingForCall = 0;
    public static final String GETCURRENT = "getCurrentLocation";

    public static final int MEDIA_ACTIVITY = 100;

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId)
    {
        Log.d("IqGpsPlugin", "Plugin Called");
        // Overwritten on every call, so fixes and failures for earlier requests are sent to this
        // latest callback.
        this.callbackId = callbackId;
        PluginResult result;
        if (GETCURRENT.equals(action))
        {
            try
            {
            	if(geoListener == null)
            	{
            		geoListener = new IqGeoListener(this, "global", 2000);
            	}
            	waitingForCall++;
            	geoListener.start(2000);
                // The location arrives later through OnSuccess, so the call returns NO_RESULT and
                // keeps the callback open for that delivery.
                result = new PluginResult(Status.NO_RESULT);
                result.setKeepCallback(true);
                return result;
            }
            catch (Exception e)
            {
            	Log.d("IqGpsPlugin", "Got Exception " + e.getMessage());
                result = new PluginResult(Status.ERROR);
                return result;
            }
        }
        else
        {
            result = new PluginResult(Status.INVALID_ACTION);
        }
        Log.d("IqGpsPlugin", "Invalid action : " + action + " passed");
        return result;
    }

    @Override
    public void onDestroy()
    {
        if(geoListener != null)
        {
        	geoListener.destroy();
        }
        geoListener = null;
    }

    public void OnSuccess(double latitude, double longitude)
    {
    	if(waitingForCall <= 0) return;
        try
        {
        	waitingForCall--;
            JSONObject objLat = new JSONObject();
            objLat.put("Name", "LATITUDE");
            objLat.put("Value", latitude);
            
            JSONObject objLong = new JSONObject();
            objLong.put("Name", "LONGITUDE");
            objLong.put("Value", longitude);
            
            JSONArray array = new JSONArray();
            array.put(objLat);
            array.put(objLong);
            
            // Result shape: {MessageID, DeviceName "GPS", DeviceDataFields [{Name LATITUDE, Value
            // lat}, {Name LONGITUDE, Value lon}]}, with messageId put as is.
            JSONObject objResult = new JSONObject();
            objResult.put("MessageID", messageId);
            objResult.put("DeviceName", "GPS"); 
            objResult.put("DeviceDataFields", array);
            
            PluginResult status = new PluginResult(Status.OK, objResult);
            success(status, callbackId);
            // E.g. two requests set the count to 2. The first fix brings it to 1 and leaves the
            // listener running here, and only reaching 0 stops it.
            if(waitingForCall <= 0 && geoListener != null) geoListener.stop();
           }
        catch (Exception e)
        {
            error(new PluginResult(Status.ERROR, "Failed to execute media activity"), callbackId);
            return;
        }
    }
    public void OnFail(String message)
    {
    	error(new PluginResult(Status.ERROR, message), callbackId);
    	return;
    }
}
