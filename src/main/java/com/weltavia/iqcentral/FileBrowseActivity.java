/*
 * Lets the user pick any openable file through the system chooser and returns its filesystem path
 * to the caller, wrapped as a JSON array of one Name/Value object in the "uploadedids" extra.
 * onCreate launches the chooser, and onActivityResult turns the chosen URI into a path, resolving
 * content URIs through getRealPathFromURI. finishUpload then sets RESULT_OK and closes the
 * activity on the UI thread. A cancelled or unresolvable choice finishes without setting a result.
 * The static uploadFiles works apart from this flow: it sends one file to a given URL and reports
 * the generated id.
 */
package com.weltavia.iqcentral;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileBrowseActivity extends Activity {

    private static final int CHOOSE_FILE_RESULT = 1;
    private static final int UPLOAD_FILE_RESULT = 2;
    
    String uploadUrl = "http://support.example/webservices/MobileService.asmx.asmx";
    
    int progressCount = 0;
    private void finishUpload(final String resultArray){
    	runOnUiThread(
    			new Runnable(){
    				public void run ()
    				{
    		        	Intent responseData = new Intent();
    		        	responseData.putExtra("uploadedids", resultArray);
    		        	Log.d("File browse activity:", "Upload finished");
    		        	setResult(RESULT_OK, responseData);
    		        	finish();
    				}
    			}
    	);
    	
    }
  
    /**
     * Uploads the file with a random UUID as the fileid parameter. The JSON array holds one FileId
     * object only when the server answers HTTP 201; a null path, any other code or any exception
     * gives "[]". The value is the UUID plus the lowercased text from the path's last dot, so
     * "/sd/Photo.JPG" gives the UUID followed by ".jpg".
     */
    public static String uploadFiles(String filepath,String url ) {
    	JSONArray resultArray = new JSONArray();
    	if (filepath!=null){
    		int totalFileCount = 1;
    		try{
    			
    	    		FileUploader fileUploader = new FileUploader();
    	    		FileUploader.setUrl(url);
    				HashMap<String,String> params = new HashMap<String, String>();
				    UUID uuid = UUID.randomUUID();
				    String randomUUIDString = uuid.toString();
				    
				    params.put("fileid", randomUUIDString);
		    		JSONObject obj = new JSONObject();
		    		obj.put("Name", "FileId");
		    		String type = "";
	    			if (filepath.contains(".")){
		    			type = filepath.toLowerCase().substring(filepath.lastIndexOf("."));		    			
		    		}
		    		obj.put("Value",randomUUIDString + type);

					FileUploader.ReturnCode retCode = fileUploader.uploadFile(filepath,params);
					if (retCode==FileUploader.ReturnCode.http201){
						resultArray.put(obj);
					}
					
    		}catch (Exception ex){
    			
    		}finally{
    			totalFileCount +=1;
    		}
    	}
    	
    	return resultArray.toString();
    	
    }
	
  
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = Intent.createChooser(intent, "Select File");
        startActivityForResult(chooser, CHOOSE_FILE_RESULT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	try{
    		if (requestCode == CHOOSE_FILE_RESULT) {

    			// A null intent means nothing was chosen; finishing without setResult leaves the
    			// caller with RESULT_CANCELED.
    			if (intent == null) {
    				finish();
    				return;
    			} else {
    				String FilePath = intent.getData().getPath();

    				// A content URI is resolved through the MediaStore DATA column.
    				if ("content".equals(intent.getData().getScheme())) {
    					FilePath = getRealPathFromURI(intent.getData());
    					
    				}
    				// A null or empty path, as when the MediaStore lookup finds nothing, finishes
    				// without a result.
    				if(FilePath!=null && !FilePath.isEmpty()){
    		    		JSONArray resultArray = new JSONArray();
    		    		JSONObject obj = new JSONObject();
    		    		obj.put("Name", "FileId");
    		    		obj.put("Value",FilePath);
    		    		resultArray.put(obj);
    		    		finishUpload(resultArray.toString());
        		    		
    				}else {
        				finish();
        				return;
    				}
    				
    			}
    		}

    	}catch(JSONException e){
    		e.printStackTrace();
    	}
  }
    
    /**
     * Returns the DATA value of the first row, or null when the query gives no cursor, no row or
     * no DATA column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if(cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
            	result = cursor.getString(column_index);
        }
        return result;
    }
}
