package com.weltavia.iqcentral;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.weltavia.iqcentral.plugin.IqGeoListener;

/**
 * Asks one location provider, GPS here, for updates and hands each fix to its IqGeoListener.
 */
public class IqGpsListener implements LocationListener
{
	private LocationManager mLocMan;
	private String mProvider;
	private IqGeoListener mOwner;

	public IqGpsListener(Context ctx, int time, IqGeoListener owner)
	{
		this(ctx, owner, LocationManager.GPS_PROVIDER);
	}

	protected IqGpsListener(Context ctx, IqGeoListener owner, String provider)
	{
		mLocMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mOwner = owner;
		mProvider = provider;
	}

	/**
	 * Updates come on the main thread, every interval milliseconds at most.
	 */
	public void start(int interval)
	{
		try
		{
			mLocMan.requestLocationUpdates(mProvider, interval, 0, this, Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
			mOwner.fail(IqGeoListener.PERMISSION_DENIED, e.getMessage());
		}
	}

	public void stop()
	{
		mLocMan.removeUpdates(this);
	}

	public void onLocationChanged(Location location)
	{
		mOwner.success(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

	public void onProviderEnabled(String provider) {}

	public void onProviderDisabled(String provider) {}
}
