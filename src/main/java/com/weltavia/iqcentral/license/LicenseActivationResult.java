package com.weltavia.iqcentral.license;

import org.w3c.dom.Document;

/**
 * The licence server's answer to an activation: Successful is "true" only when it activated
 * the key; LicenseBuffer is the licence as sent, License the same parsed.
 */
public class LicenseActivationResult
{
	public String Successful = "false";
	public String LicenseBuffer = null;
	public Document License = null;
}
