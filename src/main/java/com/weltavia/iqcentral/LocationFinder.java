package com.weltavia.iqcentral;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Asks the enabled GPS and network providers for a fix and hands the first one that comes to
 * the LocationResult; the updates then stop.
 */
public class LocationFinder
{
	LocationManager locationManager;
	LocationResult locationResult;

	/**
	 * Returns false when no provider is enabled or location may not be read.
	 */
	public boolean getLocation(Context context, LocationResult result)
	{
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean asked = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				if (locationManager.isProviderEnabled(provider))
				{
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
					asked = true;
				}
			}
			catch (SecurityException e)
			{
				Log.d("LocationFinder", provider + ": " + e);
			}
		}
		return asked;
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location)
		{
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};

	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}
}
