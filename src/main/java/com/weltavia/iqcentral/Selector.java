/*
 * Opens a chosen file with another app picked by its extension, or unpacks it, for a
 * FileViewerPlugin whose Cordova activity launches every intent. select stores the absolute path
 * in IQEnterprise, derives the extension, then walks a chain of case-insensitive extension tests
 * in order, so the first matching branch wins. Zip files go to a BackgroundWork built with this
 * class's FileManager. Launch failures are reported through showDialog, which posts an AlertDialog
 * to the UI thread.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.weltavia.iqcentral.plugin.FileViewerPlugin;

import java.io.File;

public class Selector 
{
    /**
     * Task type handed to BackgroundWork by unZipFile.
     */
    private final static int UNZIP_TYPE = 2;
    private final static int UNZIPTO_TYPE = 3;
    /**
     * Request code 255, passed with every launch in select.
     */
    private final static int RESULT  = 0xFF;

    FileManager fileManager  = null;
    /**
     * Supplies ctx, used for runOnUiThread, and cordova, whose activity starts every intent and
     * hosts the dialogs.
     */
    FileViewerPlugin context = null;

    public Selector(FileViewerPlugin ctx){
    	
    	this.context = ctx;
        fileManager  = new FileManager();
    }

    private void showDialog(final String dialogString){
    	
    	
    
      // Posting to the UI thread lets select report errors even when it runs on another thread,
      // since dialogs must be built and shown there.
      context.ctx.runOnUiThread(new Runnable() {
		
    	public void run() {
    		
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context.cordova.getActivity());
          dialogBuilder.setMessage(dialogString);
          dialogBuilder.show();
				
		}
      });
    }
    
    public void unZipFile(String item)
    {
        // Returns once the path is handed to a new BackgroundWork built with the shared
        // FileManager; the unzip itself is left to that class.
        new BackgroundWork(UNZIP_TYPE,context.cordova.getActivity(),fileManager).execute(item);
    	
    }

    public void select(final String item)  {

        File file = new File(item);
        String filePath = new String(file.getAbsolutePath());
        // The path is recorded before any branch runs, so it is set even for ignored or failing
        // files.
        IQEnterprise.setFilePath(filePath);
        
        // The extension keeps its dot and comes from the last dot anywhere in the path: "a.tar.gz"
        // gives ".gz", and "/d.x/f" gives ".x/f"; a path without a dot gives "". Both reach the
        // final else.
        String ext = item.lastIndexOf(".") < 0 ? "" : item.substring((item.lastIndexOf(".")), item.length());

        //if audio
        if (ext.equalsIgnoreCase(".mp3") ||
            ext.equalsIgnoreCase(".m4a") ||
            ext.equalsIgnoreCase(".3gp") )
        {
          // A .3gp file always lands here and never reaches the video branch below.
          try
          {
            // Any exception here, not only a missing player, is caught and its text shown in a
            // dialog.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/*");
            context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(),intent, RESULT);
          }
          catch (Exception ex)
          {
            showDialog(ex.toString());
          }
        } //if image
        else if( ext.equalsIgnoreCase(".jpeg") ||
                 ext.equalsIgnoreCase(".jpg")  ||
                 ext.equalsIgnoreCase(".png")  ||
                 ext.equalsIgnoreCase(".gif")  ||
                 ext.equalsIgnoreCase(".tiff")   )
        {
          try
          {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(),intent, RESULT);
          }
          catch (Exception ex)
          {
           showDialog(ex.toString());
          }
        }// if video
        else if( ext.equalsIgnoreCase(".m4v") ||
                ext.equalsIgnoreCase(".3gp") ||
                ext.equalsIgnoreCase(".wmv") ||
                ext.equalsIgnoreCase(".mp4")  ||
                ext.equalsIgnoreCase(".ogg") ||
                ext.equalsIgnoreCase(".wav")    )
               {
                  // Unlike the audio, image, pdf and text branches, this launch has no try, so an
                  // exception from it reaches the caller of select.
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setDataAndType(Uri.fromFile(file), "video/*");
                  context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(),intent, RESULT);
               }
               //if zip file
        		else if (ext.equalsIgnoreCase(".zip")) {
        
        			unZipFile(item);
        		} //if gzip file, nothing is done
        		else if (ext.equalsIgnoreCase(".gzip") || ext.equalsIgnoreCase(".gz")) {
        
        		} //if pdf
        		else if (ext.equalsIgnoreCase(".pdf")) {
        
        			Intent intent = new Intent();
        
        			intent.setAction(Intent.ACTION_VIEW);
        
        			intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        
        			// Only ActivityNotFoundException is caught; a dialog then reports that no
        			// viewer exists.
        			try {
        
        				context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(), intent, RESULT);
        
        			} catch (ActivityNotFoundException e) {
        
        				showDialog("No default viewer present,sorry");
        
        			}
        
        		} //if apk
        		else if (ext.equalsIgnoreCase(".apk")) {
        
        			Intent intent = new Intent();
        
        			intent.setAction(Intent.ACTION_VIEW);
        
        			// This type asks Android to hand the file to the package installer; the launch
        			// below has no try.
        			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        
        			context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(), intent, RESULT);
        
        		} else if (ext.equalsIgnoreCase(".html")) {
        
        			Intent intent = new Intent();
        
        			intent.setAction(Intent.ACTION_VIEW);
        
        			intent.setDataAndType(Uri.fromFile(file), "text/html");
        
        			try {
        
        				context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(), intent, RESULT);
        
        			} catch (ActivityNotFoundException e) {
        
        				showDialog("No default viewer present,sorry");
        
        			}
        
        		} else if (ext.equalsIgnoreCase(".txt")) {
        
        			Intent intent = new Intent();
        
        			intent.setAction(Intent.ACTION_VIEW);
        
        			intent.setDataAndType(Uri.fromFile(file), "text/plain");
        
        			try {
        
        				context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(), intent, RESULT);
        
        			} catch (ActivityNotFoundException e) {
        
        				intent.setType("text/*");
        
        				context.cordova.getActivity().startActivityForResult(intent, RESULT);
        
        			}
        
        		} else {
        
        			// Every extension not matched above, including "" and dotted folder names, is
        			// offered as plain text.
        			Intent intent = new Intent();
        
        			intent.setAction(Intent.ACTION_VIEW);
        
        			intent.setDataAndType(Uri.fromFile(file), "text/plain");
        
        			try {
        
        				context.cordova.getActivity().startActivityFromChild(context.cordova.getActivity(), intent, RESULT);
        
        			} catch (ActivityNotFoundException e) {
        
        				showDialog("No default viewer present,sorry");
        
        			}
        
        		}
         
        
	  }
}
