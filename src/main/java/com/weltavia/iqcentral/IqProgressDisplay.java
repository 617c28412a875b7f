/*
 * Shows a download progress dialog and one-off alert dialogs over the Cordova host activity,
 * posting every dialog change to its UI thread with runOnUiThread so callers may run on any
 * thread. initializeProgressBar creates the dialog, updateProgress rewrites its message and
 * finishDownload dismisses it; all three share progressBar, so initializeProgressBar has to run
 * first.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.apache.cordova.api.CordovaInterface;

public class IqProgressDisplay
{
	ProgressDialog progressBar = null;
	CordovaInterface plugin = null;
	public IqProgressDisplay(CordovaInterface tempPlugin)
	{
		plugin = tempPlugin;
	}
	
	public void updateProgress(final int total,final int downloaded)
	{
		plugin.getActivity().runOnUiThread(new Runnable()
	    {
    	   	@Override
    	   	public void run()
    	   	{
    	   		// With a total of 0 only the downloaded count appears: downloaded 512 gives
    	   		// Downloaded 512 KB...
    	   		if (total != 0)
    	   			progressBar.setMessage(String.format("Downloaded %d KB of %d KB...", downloaded, total));
    	   		else
    	   			progressBar.setMessage(String.format("Downloaded %d KB...", downloaded));
    	   	}
    	});
	}
	public void initializeProgressBar()
	{
		plugin.getActivity().runOnUiThread(new Runnable()
	    {
   	   		public void run()
   		   	{
   		   		if (progressBar == null)
   		   	 		progressBar = ProgressDialog.show(plugin.getActivity(), "IQ Enterprise", "Downloading...");
   		   	}
    	  });
	}
	
	public void finishDownload()
	{
		plugin.getActivity().runOnUiThread(new Runnable()
	    {
   	   		public void run()
   		   	{
   		   		if (progressBar.isShowing())
   		   		{
   		   			progressBar.dismiss();
   		   			// Clearing the field lets the null check in initializeProgressBar create a new
   		   			// dialog for the next download.
   		   			progressBar = null;
   		   		}
   		   	}
    	  });
	}
	
	public void showDialog(final String dialogString)
	{
		plugin.getActivity().runOnUiThread(new Runnable()
	    {
   	   		public void run()
   		   	{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(plugin.getActivity());
		     	dialogBuilder.setMessage(dialogString);
		     	dialogBuilder.show();
   		   	}
    	  });
	}

}
