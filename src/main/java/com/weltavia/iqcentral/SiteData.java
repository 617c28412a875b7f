/*
 * Plain holder of one site's fields, named like the stored JSON keys.
 */
package com.weltavia.iqcentral;

public class SiteData
{
	public String Name;
	public String UserName;
	public String Password;
	public String ServerID;
	public String SiteURL;
	public String ImgSrc;
}
