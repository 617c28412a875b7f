package com.weltavia.iqcentral;

import android.content.Context;
import android.location.LocationManager;

import com.weltavia.iqcentral.plugin.IqGeoListener;

/**
 * IqGpsListener for the network provider.
 */
public class IqNetworkListener extends IqGpsListener
{
	public IqNetworkListener(Context ctx, int time, IqGeoListener owner)
	{
		super(ctx, owner, LocationManager.NETWORK_PROVIDER);
	}
}
