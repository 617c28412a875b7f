/*
 * Holds two camera capability flags, front camera and zoom, both false until changed; the
 * constructor leaves them as they are.
 */
package com.weltavia.iqcentral;

public class IQCameraSettings
{
	boolean frontCameraSupported = false;
	boolean zoomingSupported = false;
	public IQCameraSettings()
	{
	
	}
	
}
