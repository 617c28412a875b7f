/*
 * Keeps the app's site list, a saved-site list and name/value properties as JSON arrays in three
 * private files, each rewritten whole on every change. The mutators read the current text through
 * getSites or getCurrentSite, both of which yield "[]" when the file cannot be read, change a
 * JSONArray in memory and write it back with MODE_PRIVATE. Site entries are matched by their Name
 * key, ignoring case. Several methods return "" on success or the exception text, so callers must
 * check the string rather than catch.
 */
package com.weltavia.iqcentral;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesHandler
{
	 /**
	  * Private file holding the JSON array of site objects that most methods here read and
	  * rewrite.
	  */
	 static String FILENAME = "sites";
	 /**
	  * Private file holding the array that setSavedSite appends to and getCurrentSite returns.
	  */
	 static String CURRENTFILENAME = "currentsite";
	 /**
	  * Private file holding an array of {Name, Value} objects used by getProperty and setProperty.
	  */
	 static String PROPERTIES = "properties";
	 
	 private String Secretkey = "YOUR_SECRET_KEY";
	 
	/**
	 * Merges an incoming array with lowercase keys name, url and username into the stored list,
	 * keyed by Name. A matching stored entry is reused and its fields overwritten, otherwise a new
	 * entry is appended; either way Password becomes "" and ServerID 4. Missing keys or unreadable
	 * JSON throw to the caller, and the method returns false when it finishes.
	 */
	public boolean addSitesFromUrl(Activity act, String sites) throws Exception
	{
		 JSONArray newEntries = new JSONArray(sites);

		 String jsontext = getSites(act);
         JSONArray existingEntries = new JSONArray(jsontext);
		 
		for(int i = 0; i < newEntries.length(); i++)
		{
			JSONObject obj = newEntries.getJSONObject(i);
			String name  = obj.getString("name");
			String url  = obj.getString("url");
			String username  = obj.getString("username");
			
			if(name == null || username == null) //No se ha logeado o no hay nombre de sitio
				continue;
			
			JSONObject newobj = null;
			for(int j = 0; j < existingEntries.length(); j++)
			{
					JSONObject existingobj = existingEntries.getJSONObject(j);
					String exname = existingobj.getString("Name");
					if(exname == null || name.equalsIgnoreCase(exname))
					{
						//Para que no se repita el nombre
						newobj = existingobj;
						break;
					}
			}
			
			if(newobj == null)
			{
				newobj = new JSONObject();
				existingEntries.put(newobj);
			}
			
			if(url.lastIndexOf("/") != (url.length()  - 1))
				url += "/";
			
    		newobj.put("Name", name);
            newobj.put("UserName", username);
            newobj.put("Password", "");
            newobj.put("ServerID", 4);
            newobj.put("SiteURL", url);
		}
		
		// The merged array replaces the whole file.
		FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        fos.write((existingEntries.toString()).getBytes());
        fos.close();

        return false;
	 }
	 
	 /**
	  * Appends the parsed site without checking for a duplicate Name; invalid site JSON returns
	  * the parser's message and leaves the file unchanged.
	  */
	 public String addSite(Activity act, String site)
	 {
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			

			JSONObject newobj = new JSONObject(site);
			entries.put(newobj);
			
        	FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(entries.toString().getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception je)
		 {
			 return je.toString();
		 }

		 return "";
	 }

	 /**
	  * Each call appends another object to currentsite, so the array grows rather than holding a
	  * single site.
	  */
	 public String setSavedSite(Activity act, String site)
	 {
		 try
		 {
			String jsontext = getCurrentSite(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			

			JSONObject newobj = new JSONObject(site);
			entries.put(newobj);
			
        	FileOutputStream fos = act.openFileOutput(CURRENTFILENAME, Context.MODE_PRIVATE);
			fos.write(entries.toString().getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception je)
		 {
			 return je.toString();
		 }

		 return "";
	 }

	 /**
	  * Keeps every entry whose Name differs, ignoring case, so all entries with that name are
	  * dropped; an entry without Name throws and the file is left as it was.
	  */
	 public String removeSite(Activity act, String siteName)
	 {
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			
			JSONArray newentries = new JSONArray();
			
			for(int i = 0; i < entries.length(); i++)
			{
				JSONObject obj = entries.getJSONObject(i);
				String name  = obj.getString("Name");
				if(name == null || !name.equalsIgnoreCase(siteName))
					newentries.put(obj);
			}

        	FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write((newentries.toString()).getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception e)
		 {
			 return e.toString();
		 }

		 return "";
	 }

	 /**
	  * Sets Version on each entry whose Name matches, ignoring case, and rewrites the list with
	  * all entries in their original order.
	  */
	 public String updateVersion(Activity act, String siteName , String version)
	 {
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			
			JSONArray newentries = new JSONArray();
			
			for(int i = 0; i < entries.length(); i++)
			{
				JSONObject obj = entries.getJSONObject(i);
				String name  = obj.getString("Name");
				if(name != null && name.equalsIgnoreCase(siteName))
					obj.put("Version", version);
				newentries.put(obj);
			}

        	FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write((newentries.toString()).getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception e)
		 {
			 return e.toString();
		 }

		 return "";
	 }
	 
	 /**
	  * Returns the Version of the first matching entry, or null when none matches, the entry has
	  * no Version or anything fails, because every exception is swallowed.
	  */
	 public String getVersion(Activity act, String siteName)
	 {
		 String version = null;
		 
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			
			for(int i = 0; i < entries.length(); i++)
			{
				JSONObject obj = entries.getJSONObject(i);
				String name  = obj.getString("Name");
				if(name != null && name.equalsIgnoreCase(siteName))
				{
					version = obj.getString("Version");
					break;
				}
			}
         }
		 catch(Exception e){	}
		 
		 return version;
	 }

	 /**
	  * Deletes subdirectories of files/HIL, with their content, that are no site's Version folder
	  * (Version "1.2" has folder "1_2"). The method always returns null.
	  */
	 public String deleteInvalidHilVersions(Activity act)
	 {
		 String version = null;
		 
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();

			
			// The folder is created when absent, so on first use there is nothing in it to delete.
			File file = new File(act.getFilesDir(),"HIL");
			 if(!file.exists())
				 file.mkdirs();
			
			 File[] filelist = file.listFiles();
			 if(filelist != null)
				 for(int fileCount = 0; fileCount < filelist.length; fileCount++)
				 {
					// Only directories are compared, so plain files in HIL are kept; any exception
					// ends the scan silently and leaves later folders untouched.
					if(filelist[fileCount].isDirectory())
					{
						boolean found = false;
						//Searching folder name in entry
						for(int i = 0; i < entries.length(); i++)
						{
							JSONObject obj = entries.getJSONObject(i);
							// An entry without Version is skipped.
							String name  = obj.optString("Version", null);
							if(name != null && IQUtils.getHilVersionFolderName(name).equalsIgnoreCase(filelist[fileCount].getName()))
							{
								found = true;
								break;			
							}
						}
						
						if(!found)
							IQUtils.deleteFolder(filelist[fileCount]);
					}
				 }
         }
		 catch(Exception e){	}
		 
		 return version;
	 }
	 
	 /**
	  * Reads the whole file into a buffer sized by available() and decodes it with the platform
	  * default charset; a missing or unreadable file yields "[]", so callers never get null.
	  */
	 public String getSites(Activity act)
	 {
		try
	    {
	    	FileInputStream fis = act.openFileInput(FILENAME);
	    	if(fis != null)
	    	{
	    		byte[] buffer = new byte[fis.available()];
	    		while(fis.read(buffer) > 0);
	    		
	    		String jsontext = new String(buffer);
	    		fis.close();
		
	    		return jsontext;
	    	}
	    	else
	    		return "[]";
	    }
	    catch(Exception e)
	    {
	    	return "[]";
	    }
	 }
	 
	 /**
	  * Same reading rule as getSites, applied to currentsite.
	  */
	 public String getCurrentSite(Activity act)
	 {
		try
	    {
	    	FileInputStream fis = act.openFileInput(CURRENTFILENAME);
	    	if(fis != null)
	    	{
	    		byte[] buffer = new byte[fis.available()];
	    		while(fis.read(buffer) > 0);
	    		
	    		String jsontext = new String(buffer);
	    		fis.close();
		
	    		return jsontext;
	    	}
	    	else
	    		return "[]";
	    }
	    catch(Exception e)
	    {
	    	return "[]";
	    }
	 }
	 
	 /**
	  * Returns the Value of the first property whose Name matches, ignoring case; a missing file,
	  * no match or any error gives null.
	  */
	 public String getProperty(String nameToGet, Activity act)
	 {
		try
	    {
	    	FileInputStream fis = act.openFileInput(PROPERTIES);
	    	if(fis != null)
	    	{
	    		byte[] buffer = new byte[fis.available()];
	    		while(fis.read(buffer) > 0);
	    		
	    		String jsontext = new String(buffer);
	    		fis.close();
		
	    		JSONArray entries = new JSONArray(jsontext);
	            
	            for(int i = 0; i < entries.length(); i++)
	            {
	            	JSONObject obj = entries.getJSONObject(i);
	        		String name  = obj.getString("Name");
	        		if(name != null && name.equalsIgnoreCase(nameToGet))
	        			return obj.getString("Value");
	            }
	    	}
	    }
	    catch(Exception e)
	    {
	    	Log.d("In getProperty siteshandler.java", e.getMessage());
	    }
	
	     return null;
	 }
	 /**
	  * Replaces the Value of the first matching property, or appends a new {Name, Value} when none
	  * matches or the file is missing, then writes the array back. It returns nameToSet whether or
	  * not the write succeeded.
	  */
	 public String setProperty(Activity act, String nameToSet, String value)
	 {
		 try
		 {
			FileInputStream fis = null;
			boolean found = false;
			//Read file
	    	JSONArray entries = null;
	    	
	    	Log.d(FILENAME, "file properties exists");
	    	try{
	    	 // A missing file leaves fis null, so a new array is started.
	    	 fis = act.openFileInput(PROPERTIES);
	    	}catch(Exception ex)
	    	{
	    		
	    	}
	    	if(fis != null)
	    	{
	    		byte[] buffer = new byte[fis.available()];
	    		while(fis.read(buffer) > 0);
	    		
	    		String jsontext = new String(buffer);
	    		fis.close();
	    	
	            entries = new JSONArray(jsontext);
	            
	            for(int i = 0; i < entries.length(); i++)
	            {
	            	JSONObject obj = entries.getJSONObject(i);
	        		String name  = obj.getString("Name");
	        		if(name != null && name.equalsIgnoreCase(nameToSet))
	        		{
	        			found = true;
	        			obj.remove("Value");
	        			obj.put("Value", value);
	        			break;
	        		}
	            }
	    	}
         
         //If not found, add the value
         if(entries == null)
        	 entries = new JSONArray();
         
         if(!found)
         {
     		JSONObject obj = new JSONObject();
    		obj.put("Name", nameToSet);
            obj.put("Value", value);
        
            Log.d("JSON Object", "JSON object is created ");
    		entries.put(obj);
         }
		
        FileOutputStream fosOut = act.openFileOutput(PROPERTIES, Context.MODE_PRIVATE);
		fosOut.write(entries.toString().getBytes());
		fosOut.close();
		 }
		 catch(Exception e)
		 {
			 Log.e("ERROR *** In setProperty siteshandler.java", e.getMessage());
		 }
		
		 return nameToSet;
	 }

	 /**
	  * Appends jsonobject only when no stored entry shares its Name, ignoring case; the file is
	  * rewritten in both cases. With an empty list the loop never runs, so even an object lacking
	  * Name is added.
	  */
	 public String importSites(Activity act, JSONObject jsonobject)
	 {
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			
			boolean add  = true;
			//If site already exists, it is not added again
			for(int i = 0; i < entries.length(); i++)
			{
				String name  = entries.getJSONObject(i).getString("Name");

				if(name != null && name.equalsIgnoreCase(jsonobject.getString("Name")))
					add = false;
			}

			if(add)
				entries.put(jsonobject);
            
        	FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(entries.toString().getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception je)
		 {
			 return je.toString();
		 }

		 return "";
	}
	 
	 /**
	  * Sets ImgSrc to the string "TRUE" on each entry whose Name matches and "FALSE" on every
	  * other entry, so a later call moves the mark to another site.
	  */
	 public String updatedefaultSite(Activity act, String siteName )
	 {
		 try
		 {
			String jsontext = getSites(act);
			JSONArray entries = null;
			if(jsontext != null)
				entries = new JSONArray(jsontext);
			else
				entries = new JSONArray();
			
			JSONArray newentries = new JSONArray();
			
			for(int i = 0; i < entries.length(); i++)
			{
				JSONObject obj = entries.getJSONObject(i);
				String name  = obj.getString("Name");
				if(name != null && name.equalsIgnoreCase(siteName))
					obj.put("ImgSrc", "TRUE");
				else
					obj.put("ImgSrc", "FALSE");

				newentries.put(obj);
			}

        	FileOutputStream fos = act.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write((newentries.toString()).getBytes());
			fos.close();

         }
		 catch(JSONException je)
		 {
			 return je.toString();
		 }
		 catch(Exception e)
		 {
			 return e.toString();
		 }

		 return "";
	 }
	 
}
