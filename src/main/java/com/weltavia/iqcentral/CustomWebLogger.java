package com.weltavia.iqcentral;

import android.util.Log;
import android.webkit.WebChromeClient;

//This class is to handle the console messages from html/javascript. This class extends WebChromeClient and overrides the method onConsoleMessage(). This is required to see the log messages.
public class CustomWebLogger  extends WebChromeClient  {
	 /**
	  * Logs each page console message under its source id as the tag, then hands it to the default
	  * handling.
	  */
	 @Override 
     public void onConsoleMessage(String message, int lineNumber, String sourceID) {            
         Log.d(sourceID, String.format("D:%s :: @ %s - %d", message, sourceID, lineNumber)); 
         super.onConsoleMessage(message, lineNumber, sourceID);
     }  


}
