/*
 * Wraps the GPS and network location listeners for one request id and reports to an IqGpsPlugin
 * broker. The constructor builds a listener only for each provider the LocationManager has, and
 * start runs whichever of them exist. Either success or fail stops both, so the first outcome ends
 * the round.
 */
package com.weltavia.iqcentral.plugin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.weltavia.iqcentral.IqGpsListener;
import com.weltavia.iqcentral.IqNetworkListener;

public class IqGeoListener
{
   public static int PERMISSION_DENIED = 1;
   public static int POSITION_UNAVAILABLE = 2;
   public static int TIMEOUT = 3;
   
   private IqGpsPlugin broker;
   public IqGpsListener mGps;
   String successCallback, failCallback;
   
   IqNetworkListener mNetwork;
   LocationManager mLocMan;
   int interval;
   String id;

   IqGeoListener(IqGpsPlugin broker, String id, int time)
   {
      this.id = id;
      this.interval = time;
      this.broker = broker;
      this.mGps = null;
      this.mNetwork = null;
      
      // Get the location manager
      mLocMan = (LocationManager) broker.ctx.getSystemService(Context.LOCATION_SERVICE);

      // If GPS is available, get Provider
      if (mLocMan.getProvider(LocationManager.GPS_PROVIDER) != null) {
         this.mGps = new IqGpsListener(broker.ctx, time, this);
      }

      // If Network location is available, get provider
      if (mLocMan.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
         this.mNetwork = new IqNetworkListener(broker.ctx, time, this);
      }
   }

   public void destroy()
   {
      this.stop();
   }

   /**
    * Both providers are stopped before reporting, and only the latitude and longitude reach the
    * broker.
    */
   public void success(Location loc)
   {
      this.stop();
      broker.OnSuccess(loc.getLatitude(), loc.getLongitude());
   }

   /**
    * The broker gets one quoted, comma-separated string, e.g. 'global', '2', 'No location
    * providers available.' for the case that start raises when neither provider exists.
    */
   public void fail(int code, String msg)
   {
      broker.OnFail("'" + this.id + "', '" + code
            + "', '" + msg + "'");
      this.stop();
   }

   void start(int interval)
   {
      if (this.mGps != null)
      {
         this.mGps.start(interval);
      }
      if (this.mNetwork != null)
      {
         this.mNetwork.start(interval);
      }
      // With no provider built, the request fails at once with POSITION_UNAVAILABLE (2) instead of
      // waiting.
      if (this.mNetwork == null && this.mGps == null)
      {
         this.fail(IqGeoListener.POSITION_UNAVAILABLE,
               "No location providers available.");
      }
   }

   void stop()
   {
      if (this.mGps != null)
      {
         this.mGps.stop();
      }
      if (this.mNetwork != null)
      {
         this.mNetwork.stop();
      }
   }
}
