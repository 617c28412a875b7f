package com.weltavia.iqcentral.license;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Activates a licence key with the licence server and checks the licence it sends back, a device
 * description like the one LicenseHandlerDummy builds.
 */
public class LicenseManager
{
	/** Where activations are sent. */
	public static String LicenseServerUrl = "https://www.mobilehub.example/license/activate";

	/**
	 * Posts the key with this device's description. Only a 200 answer carrying a licence that
	 * parses makes Successful "true"; any other answer or error leaves it "false".
	 */
	public static LicenseActivationResult ActivateLicense(String key)
	{
		LicenseActivationResult result = new LicenseActivationResult();
		HttpURLConnection connection = null;
		try
		{
			String form = "key=" + URLEncoder.encode(key, "UTF-8")
					+ "&deviceVersion=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
					+ "&deviceSoftwareVersion=" + URLEncoder.encode(Build.PRODUCT, "UTF-8")
					+ "&deviceName=" + URLEncoder.encode(Build.MODEL, "UTF-8");
			connection = (HttpURLConnection) new URL(LicenseServerUrl).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0)
				{
					body.write(buffer, 0, len);
				}
				in.close();
				result.LicenseBuffer = body.toString("UTF-8");
				result.License = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(body.toByteArray()));
				result.Successful = "true";
			}
		}
		catch (Exception e)
		{
			Log.d("LicenseManager", "Activation failed: " + e);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	/**
	 * True when the licence names this device: its deviceVersion, deviceSoftwareVersion and
	 * deviceName are this device's manufacturer, product and model.
	 */
	public static boolean validateLicenseParams(Document license)
	{
		return license != null
				&& Build.MANUFACTURER.equals(text(license, "deviceVersion"))
				&& Build.PRODUCT.equals(text(license, "deviceSoftwareVersion"))
				&& Build.MODEL.equals(text(license, "deviceName"));
	}

	private static String text(Document license, String tag)
	{
		NodeList nodes = license.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
