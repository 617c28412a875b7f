package com.weltavia.iqcentral;

/**
 * Exposes the IQVideoSurface of the implementing class.
 */
public interface OptionsMenuImpl 
{
	/**
	 * 
	 * @return {@link IQVideoSurface}
	 */
	IQVideoSurface getVideoSurface();

}
