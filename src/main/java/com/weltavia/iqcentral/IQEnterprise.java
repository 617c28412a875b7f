/*
 * Boots the hybrid app: the Cordova activity checks connectivity, reads the query parameters of
 * the launching intent, and then loads either the remote portal page or a local versioned page
 * inside its WebView. `onCreate` decides between the two through the static `LoadZone` flag and
 * hands link data on through the static fields of `IQUtils` (`notificationData`, `URL`,
 * `SESSIONID`). `LoadUrl` and `loadMain` are the two entry points for loading, and
 * `onActivityResult` reloads the portal after licensing.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.cordova.DroidGap;
import org.json.JSONException;

public class IQEnterprise extends DroidGap
{
    /**
     * Request codes for the media and licensing activities; `ACTIVITY_LIC` is checked in
     * `onActivityResult`.
     */
    public static final int CAMERA_ACTIVITY = 100;
    public static final int AUDIO_ACTIVITY  = 200;
    public static final int VIDEO_ACTIVITY  = 300;
    public static final int RESULT       = 255;
    public static final int SETTINGS_ACTIVITY = 1;
    public static final int REFRESH            = 2;
    public static String LATITUDE=null;
    public static String LONGITUDE=null;
    /**
     * Compared against `LICENSE_VALID` when the license activity returns; the portal reloads only
     * when they match.
     */
    public static int IsActivated=0;
    public static final int ACTIVITY_LIC    = 2001;
    public static final int LICENSE_VALID   = 100;
	public static boolean ViewSmartItem=false;
	/**
	 * Chosen in `onCreate`: true loads `serverUrl` fresh, false loads the local versioned page for
	 * a known zone.
	 */
	public static boolean LoadZone=true;
    
    public static	String serverUrl ="https://www.mobilehub.example/mobile/android.html";
    public static	String filePath=null;
	public boolean IsLoadLocalFromApp=false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    	super.onCreate(savedInstanceState);  
	    	// Cordova reads this value in milliseconds, so a very large value keeps slow page
	    	// loads from being aborted by the load timeout.
	    	super.setIntegerProperty("loadUrlTimeoutValue",600000000);
    		boolean isDebug = false;
                LocationFinder myLocation = new LocationFinder();
                myLocation.getLocation(getApplicationContext(), locationResult);
    			 
    	    	  if(!isDebug)
        	      {
    	    		 try
    	    		 {
    	              ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	              NetworkInfo ni=cm.getActiveNetworkInfo();
    	              // Both tests must fail before the app quits, and `&&` short-circuits, so the
    	              // network probe runs only when no connected network is reported.
    	              if((ni==null || !ni.isConnected()) && !isInternetReachable())
    	              {
    	                 Toast.makeText(this, "There is no data connectivity !. Try again !", 3000).show();
    	                 this.finish();
    	              }
    	    		 }
    	    		 catch(Exception ex)
    	    		 {}
    	        try{
		    			LoadZone=true;
		    			// A launcher intent can still carry data; it handles `addSite` and
		    			// `viewsmartitem`, and the parameter `mobileaction` is accepted when
		    			// `action` is absent.
		    			if(Intent.ACTION_MAIN.equals(getIntent().getAction()))
		    			{
		    				   	Uri data = getIntent().getData();
		    					if(data!=null){
	    							String action=data.getQueryParameter("action");
	    							if(action==null)
	    								action=data.getQueryParameter("mobileaction");
	    							if((action!=null) && (action.equalsIgnoreCase("addSite"))){
	    								String datastr=data.getQueryParameter("data");
	    								   addSiteFromUrl(datastr);
	    							}
	    							else if((action!=null) && (action.equalsIgnoreCase("viewsmartitem")) ){
	  								    	String documentid=data.getQueryParameter("documentid");
	    					   	            String url=data.getQueryParameter("url");
	    								    viewSmartItem(action,documentid,url);					
	    								}
		    					}
			    					
		    			}
		    			else{	
		    		  //for external app call
		    			   Uri data = getIntent().getData();
							// Any other intent, such as a link from another app, may point to a
							// smart item in a zone this device already knows.
							if(data!=null)
							{
								String action=data.getQueryParameter("action");
								if(action==null)
								action=data.getQueryParameter("mobileaction");
								String documentid=data.getQueryParameter("documentid");
								if((action!=null) && (action.equalsIgnoreCase("viewsmartitem")) && (!"".equals(documentid))){
								   	String url=data.getQueryParameter("url");
									Dictionary loadedZoneList= new Hashtable();
									String hosturl=null;
									URL u = new URL(url);
									// The host is trimmed and lowercased so it matches the keys of
									// `IQUtils.parameters`; for example, a host of "Hub" becomes
									// the key "hub".
									hosturl=u.getHost().trim().toLowerCase();
									if((IQUtils.parameters !=null) && (IQUtils.parameters.get(hosturl)!=null))
									{
		    								loadedZoneList=(Dictionary)IQUtils.parameters.get(hosturl);
		    								String name=(String)loadedZoneList.get("name");
		    								name=name.trim().toLowerCase();
		    							
		    								// A known zone skips the portal: the local page for
		    								// its stored version is loaded below instead.
		    								LoadZone=false;
		    								String version=(String)loadedZoneList.get("version");
		    								Dictionary siteItem=viewSmartItem(action,documentid,hosturl);
		    								siteItem.put("version",version);
		    								IQUtils.notificationData=siteItem;
		    								
	    									// This suffix is appended to the local page URL; for
	    									// example, the documentid "a b" is encoded as "a+b".
	    									IQUtils.URL="&action="+URLEncoder.encode(action,"UTF-8")+"&documentid="+URLEncoder.encode(documentid,"UTF-8");
	    							}
	    						  else
	    						  {

		    							// For an unknown zone the full URL is encoded and passed
		    							// on in `notificationData`, and `LoadZone` stays true, so
		    							// the portal loads.
		    							String urlparam=URLEncoder.encode(url,"UTF-8");
		    							Dictionary siteLoadFromHil=new Hashtable();
		    							siteLoadFromHil.put("documentid", documentid);
		    							siteLoadFromHil.put("action", action);
		    							siteLoadFromHil.put("zoneurl", urlparam);
		    							IQUtils.notificationData=new Hashtable();
		    							IQUtils.notificationData=siteLoadFromHil;
										viewSmartItem(action,documentid,hosturl);
										IQUtils.URL="&action="+URLEncoder.encode(action,"UTF-8")+"&documentid="+URLEncoder.encode(documentid,"UTF-8");
	    					     }							
						   }
						}		    	
					}
							  
		    	  if(LoadZone)
		    	  {
				     //load main page delete all pages
			    	IQUtils.DeleteAllFiles();
			    	super.loadUrl(serverUrl);
			    	
			      }		    	  
		    	 else
		    	 {
		    		 // `name` holds the host that `viewSmartItem` stored, so the result is a query
		    		 // of the form
		    		 // `?fromhilsite=<host>&fromhilsession=<session>&action=...&documentid=...`.
		    		 String htmlpath=IQUtils.getHilVersionHtmlName(this, (String)IQUtils.notificationData.get("version"));
		    		 htmlpath=htmlpath+"?fromhilsite="+IQUtils.notificationData.get("name")+"&fromhilsession="+IQUtils.SESSIONID+IQUtils.URL;
		    		 ViewSmartItem=false;
			    	 LoadUrl(htmlpath);
		    	 }
    			}
    		catch(Exception ex){
    				Log.d("IQEnterprise error:",ex.toString());
    				// a link without its url or documentid: the portal, not a blank page
    				loadMain();
    			}
    	    	}
    	      else
    	      {
    	    	  Intent intentData=new Intent(this,MediaActivity.class);
    	    	  intentData.putExtra
	                  (android.provider.MediaStore.EXTRA_VIDEO_QUALITY,1);
    	    	  startActivity(intentData);
    	       }
    	        // The WebView debugging switch exists only from API 19 onward.
    	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	    			 WebView.setWebContentsDebuggingEnabled(true);
	  	       }
    	        WebView myWebView = super.appView;
    	        // Page console output is sent to logcat with its source and line; returning true
    	        // marks the message as handled.
    	        myWebView.setWebChromeClient(new WebChromeClient() {
    	        public boolean onConsoleMessage(ConsoleMessage cm) {
    	            Log.d("IQEnterprise", cm.message() + " -- From line "
    	                                 + cm.lineNumber() + " of "
    	                                 + cm.sourceId() );
    	            return true;
    	        }
    	    });
    			
    }
    /**
     * Packs the host under `name` and the document id for the caller, and raises the static
     * `ViewSmartItem` flag that `onCreate` clears before loading the local page.
     */
    public Dictionary viewSmartItem(String action,String documentid,String url) throws JSONException{
		
		Dictionary dict=new Hashtable();
		dict.put("name", url);
		dict.put("documentid", documentid);
		ViewSmartItem=true;
		
	return dict;
}


    
    
    private void addSiteFromUrl(String data) throws Exception
    {
		if(data!=null)
		{
			SitesHandler siteHandler=new SitesHandler();//From JS call
			siteHandler.addSitesFromUrl(this,data.toLowerCase());
		}
    }
    public void loadMain()
    {
    	IQUtils.DeleteAllFiles();
    	super.loadUrl(serverUrl);
    }
    public boolean LoadUrl(final String url)
    {
    	 runOnUiThread(new Runnable() {
         public void run() {
        	IQEnterprise.this.loadUrl("file://" + url);
      		}
    	 });
    
      return true;
    }
    public void LoadExternalUrl(String url)
    {
    	// Returning false from the callback lets the WebView itself follow every link instead of
    	// handing it to an outside browser.
    	appView.setWebViewClient(new Callback());
    	appView.loadUrl(url);
    }
    private class Callback extends WebViewClient 
    {
        
    	
		@Override    
        public boolean shouldOverrideUrlLoading(WebView view, String url) {    
            return(false);    
        }    
    	
	}
	    /**
	     * Treats the network as reachable only if a full fetch of a public page succeeds; any
	     * failure returns false.
	     */
	    public static  boolean isInternetReachable()
	 {
	  try {
	  //make a URL to a known source
	   URL url = new URL("http://www.google.com");  

	  //open a connection to that source
	   HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();

	  //trying to retrieve data from the source. If there
	  //is no connection, this line will fail
	  urlConnect.getContent();

	  } catch (UnknownHostException e) {
	  e.printStackTrace();
	  return false;
	  } catch (Exception e) {
	  // IOException, or NetworkOnMainThreadException when called on the main thread
	  e.printStackTrace();
	  return false;
	 }
	  return true;
	 }

	    /**
	     * Passed to `LocationFinder` in `onCreate`; the fix it receives is not used.
	     */
	    LocationFinder.LocationResult locationResult = new LocationFinder.LocationResult(){
	        @Override
	        public void gotLocation(Location location){
	        }
	    };
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	    {
	    	  // The result code is not checked; only the request code and the static license state
	    	  // decide whether the cached files are cleared and the portal reloaded.
	    	  if(requestCode==ACTIVITY_LIC && IsActivated==LICENSE_VALID)
			  {
	    		  IQUtils.DeleteAllFiles();
			    	super.loadUrl(serverUrl);
			  }

	        super.onActivityResult(requestCode, resultCode, intent);
	    }
	    public static void setFilePath(String filepath) 
	    {
	    	// A null path throws here, because the `String` copy constructor dereferences its
	    	// argument.
	    	filePath=new String(filepath);
	    }
}
