/*
 * Launches the camera capture or file-browse activity for takePicture and chooseFile, and uploads
 * the named files directly for uploadFile. Each reply is JSON carrying the message id, a device
 * name and the returned data. isCalled marks one operation in progress, and while it is true every
 * action returns NO_RESULT without keeping the callback. Activity results come back through
 * onActivityResult, which clears the flag and hands the uploaded ids to onCloseMedia. callbackId,
 * messageId and localDevice are shared fields that the result builders read.
 */
package com.weltavia.iqcentral.plugin;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.weltavia.iqcentral.FileBrowseActivity;
import com.weltavia.iqcentral.IQUtils;
import com.weltavia.iqcentral.MediaActivity;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLauncher extends Plugin
{
	/**
	 * Set when an activity starts or an upload begins. It is cleared by onActivityResult,
	 * onCloseMedia, a finished upload or any exception in execute.
	 */
	public boolean isCalled = false;
	public static final String ACTION = "takePicture";
	public static final String ACTION_CHOOSEFILE = "chooseFile";
	public static final String ACTION_UPLOAD = "uploadFile";
    public String callbackId ;
    public String messageId;
    /**
     * Becomes DeviceName in every result: CAMERA, FILE or UPLOAD, depending on the action that
     * last set it.
     */
    String localDevice = "CAMERA";

    /**
     * Both activities use this one request code, so onActivityResult cannot tell the camera from
     * the file browser by code alone; localDevice records which one ran.
     */
    public static final int MEDIA_ACTIVITY = 100;

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId)
    {
        
       Log.d("MediaLauncher", "Plugin Called "+action);
        // While an activity is pending, its result keeps the callback and device it was started with.
        if(!isCalled)
        	this.callbackId = callbackId;
        PluginResult result;
        if (ACTION.equals(action))
        {
            try
            {
                if(!isCalled){
                	localDevice = "CAMERA";
                	IQUtils.DeleteAllFiles(); // delete all cached files before taking a picture
                Intent intentData = new Intent(this.webView.getContext(), MediaActivity.class);
                // Set before the arguments are read. If data lacks Url or MessageID, the catch
                // resets it so the next call is not blocked.
                isCalled = true;
                JSONObject jsonobject = data.getJSONObject(0);
                String url = jsonobject.getString("Url");
                String id = jsonobject.getString("MessageID");
                intentData.putExtra("url", url);
                intentData.putExtra("id", id);
                this.messageId = id;
                intentData.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Control returns to this plugin through onActivityResult with request code
                // MEDIA_ACTIVITY, and until then the pending callback stays open.
                this.cordova.startActivityForResult(this, intentData, MEDIA_ACTIVITY);
                result = new PluginResult(Status.NO_RESULT);
                result.setKeepCallback(true);
                }else{
                	// A second request while busy gets NO_RESULT with its callback released. The
                	// pending operation keeps the stored callbackId and messageId.
                	result = new PluginResult(Status.NO_RESULT);
                	result.setKeepCallback(false);
                }
                return result;
            }
            catch (Exception e)
            {
                Log.d("MediaLauncher", "Got Exception "+e.getMessage());
                result = new PluginResult(Status.ERROR);
                isCalled = false;
                return result;
            }
        }
        else if(ACTION_CHOOSEFILE.equals(action))
        {
        	try
        	{
        		Log.d("MediaLauncher", "Plugin Called with action choose file ");
                if(!isCalled){
                	localDevice = "FILE";
                	Log.d("MediaLauncher", "invoking intent filebrowse activity");
                  	IQUtils.DeleteAllFiles(); // delete all files
                  	Intent intentData = new Intent(this.webView.getContext(), FileBrowseActivity.class);
                	isCalled = true;
                	JSONObject jsonobject = data.getJSONObject(0);
                	
                	String url = jsonobject.getString("Url");
                	String id = jsonobject.getString("MessageID");
                	intentData.putExtra("url", url);
                	intentData.putExtra("id",id);
                	this.messageId = id;
                
                	this.cordova.startActivityForResult(this, intentData, MEDIA_ACTIVITY);             
                	result = new PluginResult(Status.NO_RESULT);
                	result.setKeepCallback(true);
                }else{
	            	 	result = new PluginResult(Status.NO_RESULT);
	            	 	result.setKeepCallback(false);
                }
                return result;
        	}catch (Exception e)
        	{
        		Log.d("MediaLauncher-browse file", "Got Exception "+e.getMessage());
        		result = new PluginResult(Status.ERROR);
        		isCalled = false;
        		return result;
        	}
         }else if (ACTION_UPLOAD.equals(action)){
        	 try{
        		 if(!isCalled){
        			  	localDevice = "UPLOAD";
        			  	isCalled = true;
        			  	JSONObject jsonobject = data.getJSONObject(0);
        			  	String url = jsonobject.getString("Url");
        	        	this.messageId = jsonobject.getString("MessageID");
        	            String juploadFiles = jsonobject.getString("filepath");
					   // Runs within this call, so the OK result is returned directly instead of
					   // through success().
					   String juploadResults = FileBrowseActivity.uploadFiles(juploadFiles, url);
                       // juploadResults must parse as a JSON array; otherwise the JSONException
                       // falls to the catch and the reply is ERROR.
                       JSONObject objResult = buildJsonResultForUpload(juploadResults);
                       result = new PluginResult(Status.OK, objResult);  
        			   IQUtils.DeleteAllFiles();
        			   // Cleared only by the call that set it, not while a capture or file activity runs.
        			   isCalled = false;
        		 }else{
        			 result = new PluginResult(Status.NO_RESULT);
                     result.setKeepCallback(false);
        		 }
        		 return result;
        	 }catch (Exception e)
        	 {
        		 Log.d("MediaLauncher-browse file", "Got Exception "+e.getMessage());
        		 result = new PluginResult(Status.ERROR);
        		 isCalled = false;
        		 return result;
        	 }
         }else
        {
            result = new PluginResult(Status.INVALID_ACTION);
        }
        // Only the unknown-action path reaches here, since every known action returns inside its
        // own block.
        Log.d("MediaLauncher", "Invalid action : " + action + " passed");
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        try
        {
        	Log.d("MediaLauncher"," on activity result from sub activity ");
        	isCalled = false;
            // A null intent or any other request code reports an error to the stored callback
            // instead of a result.
            if ((requestCode == MEDIA_ACTIVITY) && (intent != null))
            {
                
                // The uploadedids extra must be a JSON array string; a null or malformed value
                // ends in an error reply to the stored callback.
                String id = intent.getStringExtra("uploadedids");
                onCloseMedia(id);
            }
            else
            {
                error(new PluginResult(Status.ERROR, "Failed to execute media activity"), this.callbackId);
                return;
            }
        }
        catch (Exception e)
        {
        	isCalled = false;
            error(new PluginResult(Status.ERROR, "Failed to execute media activity"), this.callbackId);
        }
    }

    public void onCloseMedia(String id)
    {
        try
        {
        	// Reset here as well, so callers outside onActivityResult also free the launcher.
        	isCalled = false;
            JSONObject objResult = buildJsonResultForUpload(id);
            PluginResult status = new PluginResult(Status.OK, objResult);
            success(status, this.callbackId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            error(new PluginResult(Status.ERROR, "Failed to execute media activity"), this.callbackId);
            return;
        }
    }
    /***
     * Wraps the given JSON array string into the result object
     * sent back to the client, tagged with the message id and device name.
     */
    private JSONObject buildJsonResultForUpload(String results) throws JSONException
    {
        
    	// E.g. results ["7","9"] with messageId m1 after chooseFile give {MessageID: m1,
    	// DeviceName: FILE, DeviceDataFields: ["7","9"]}.
    	JSONArray array = new JSONArray(results);
    	
        JSONObject obj = new JSONObject();
        obj.put("MessageID", this.messageId);
        obj.put("DeviceName", this.localDevice);
        obj.put("DeviceDataFields", array);
       
        return obj;
    }
}
