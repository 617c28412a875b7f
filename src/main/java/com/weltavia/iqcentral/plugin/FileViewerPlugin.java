/*
 * Handles the viewfile action: it pulls a file URL and a hash out of the first argument, has
 * FileViewer download that file, and then passes the resulting local name to Selector. A failed
 * download returns an error with a message, and any exception returns a bare error. Once the
 * selection starts, the call returns no result yet but keeps the callback open.
 */
package com.weltavia.iqcentral.plugin;

import com.weltavia.iqcentral.FileViewer;
import com.weltavia.iqcentral.Selector;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileViewerPlugin extends Plugin
{

	public static final boolean FAILURE = false;
	public static final boolean SUCCESS = true;
	public static final String VIEW_FILE = "viewfile";

	@Override
	public PluginResult execute(String action, JSONArray data,
			String callBackFunction)
	{
		PluginResult result = null;
		if (VIEW_FILE.equals(action))
		{
			try
			{

				// Unwrap the escaped JSON object from the single-element argument array
				String sitevalue = data.toString();
				// Example: an argument {"Url":"a","mdhash":"b"} arrives as
				// ["{\"Url\":\"a\",\"mdhash\":\"b\"}"]. Unescaping gives
				// ["{"Url":"a","mdhash":"b"}"], and stripping [" and then "] leaves
				// {"Url":"a","mdhash":"b"}. Each replacement applies to every occurrence in the
				// text, not just the ends.
				sitevalue = sitevalue.replace("\\\"", "\"");
				sitevalue = sitevalue.replace("[\"", "");
				sitevalue = sitevalue.replace("\"]", "");
				JSONObject siteobject = new JSONObject(sitevalue);
				String fileUrl = siteobject.getString("Url");
				String fileSignature = siteobject.getString("mdhash");

				FileViewer fileViewer = new FileViewer(this);
				if (fileSignature != null)
					fileViewer.setSignature(fileSignature);
				
				fileViewer.setFileName(fileUrl);
				boolean fileExists = false;

				if (!fileExists)
				{
					fileViewer.downloadFile(fileUrl);
					boolean success = fileViewer.isSuccess();
					if (!success)
					{
						result = new PluginResult(Status.ERROR,
								"Could not download the file,sorry");
						return result;
					}
					fileViewer.getFileName();
					fileViewer.getSignature();
				} else
				{
					fileViewer.getClosestMatch();
					fileViewer.getSignature();
				}

				String localFileName = fileViewer.getLocalName();

				Selector selector = new Selector(this);
				selector.select(localFileName);

				result = new PluginResult(Status.NO_RESULT);
				result.setKeepCallback(true);

			} catch (Exception e)
			{
				result = new PluginResult(Status.ERROR);
			}
		} else
		{
			result = new PluginResult(Status.INVALID_ACTION);
		}
		return result;
	}

}
