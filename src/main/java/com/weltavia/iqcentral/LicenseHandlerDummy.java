/*
 * Collects device identity data and checks a device id carried in XML. getIPAddress scans network
 * interfaces for a non-loopback address, and getDeviceInfo combines it with ANDROID_ID, build
 * fields and the coordinates held in IQEnterprise into a small DOM tree. validate parses an XML
 * string with SAX, compares the text after a deviceId tag with ANDROID_ID and hands the outcome to
 * send. encryptLicenseInfo uses none of this.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseHandlerDummy 
{
	/**
	 * Returns an empty string on every call; no device data is read.
	 */
	public String encryptLicenseInfo()
	{
		return "";
	}
	  
	public String getIPAddress()
	{
	   // Stays null when no interface has a non-loopback address.
	   String strIPaddress = null;
	   try {
        for (Enumeration<NetworkInterface> enumNetIF = NetworkInterface.getNetworkInterfaces(); enumNetIF.hasMoreElements();) 
	     {
	
	            NetworkInterface netIF = enumNetIF.nextElement();
	
	            for (Enumeration<InetAddress> enumIP = netIF.getInetAddresses(); enumIP.hasMoreElements();) 
	            {
	
	                InetAddress enumAddress = enumIP.nextElement();
	
	                if (!enumAddress.isLoopbackAddress()) 
	                {
	                    strIPaddress = enumAddress.getHostAddress();
	                    break;
	                }
	            }
	      }
	     } 
	     catch (SocketException e) 
	     {
	        // Only getNetworkInterfaces throws SocketException here, so in that case nothing was
	        // found yet and null is returned.
	        Log.e("NetworkIp", e.getMessage());
	     }
	   return strIPaddress;
    }
	
		private String getDeviceInfo() throws ParserConfigurationException {
		        
		 String deviceId = Settings.Secure.getString(getContext().getContentResolver()
		                ,Settings.Secure.ANDROID_ID);

		 String deviceVersion = Build.MANUFACTURER;
		 String deviceSoftwareVersion = Build.PRODUCT;
		 String deviceName = Build.MODEL;
		 String networkIP = getIPAddress();
		 // Latitude and longitude are whatever the static fields of IQEnterprise hold at call
		 // time.
		 String latitude = IQEnterprise.LATITUDE;
		 String longitude = IQEnterprise.LONGITUDE;
		 
		    DocumentBuilderFactory documentBuilderFactory;
		    DocumentBuilder documentBuilder;
		    Document document;    
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
		  
		 	// One root element holds seven children in fixed order; despite the names,
		 	// deviceVersion carries Build.MANUFACTURER and deviceSoftwareVersion carries
		 	// Build.PRODUCT.
		 	Element rootElement = document.createElement("root");
		    document.appendChild(rootElement);

		    
		    Element deviceidem = document.createElement("deviceId");
		    deviceidem.setTextContent(deviceId);
		    rootElement.appendChild(deviceidem);
		    
		    
		    Element deviceversionem = document.createElement("deviceVersion");
		    deviceversionem.setTextContent(deviceVersion);
		    rootElement.appendChild(deviceversionem); 
		    
		    Element deviceswversionem = document.createElement("deviceSoftwareVersion");
		    deviceswversionem.setTextContent(deviceSoftwareVersion);
		    rootElement.appendChild(deviceswversionem);
		    
		    Element devicenameem = document.createElement("deviceName");
		    devicenameem.setTextContent(deviceName);
		    rootElement.appendChild(devicenameem); 
		    
		    Element networkipem = document.createElement("networkIP");
		    // Under the DOM rules, null text content leaves the element empty, so a missing IP
		    // address yields an empty networkIP element.
		    networkipem.setTextContent(networkIP);
		    rootElement.appendChild(networkipem); 
		    
		    Element latitudeem = document.createElement("latitude");
		    latitudeem.setTextContent(latitude);
		    rootElement.appendChild(latitudeem);
		    
		    Element longitudeem = document.createElement("longitude");
		    longitudeem.setTextContent(longitude);
		    rootElement.appendChild(longitudeem);
		    
		     return document.getTextContent(); 


		    }

	      private Context getContext() {
	      return null;
	    }
	      
	    /**
	     * Parses the XML in one pass; the comparison result goes only to send, so nothing reaches
	     * the caller, while parse errors propagate as SAXException or IOException.
	     */
	    public void validate(String xml) throws SAXException, IOException 
	    {
		    	SAXParserFactory factory = SAXParserFactory.newInstance();
		    	SAXParser saxParser = null;

		        // Feature errors are printed and the factory keeps its default features.
		        try {
		                // Do not resolve external entities from the supplied XML
		                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        }
		        catch (ParserConfigurationException e)
		        {
		                e.printStackTrace();
		        }
		        catch (SAXException e)
		        {
		                e.printStackTrace();
		        }

		        try {
		                saxParser = factory.newSAXParser();
		        } 
		        catch (ParserConfigurationException e) 
		        {
		                e.printStackTrace();
		        } 
		        catch (SAXException e) 
		        {
		                e.printStackTrace();
		        }
		        
		        org.xml.sax.helpers.DefaultHandler handler = new DefaultHandler()
		        {
		                // Set at a deviceId start tag and cleared after the next characters
		                // callback, so only the first text chunk after that tag is captured; SAX
		                // may split longer text across calls.
		                boolean name = false;
		                String deviceId;


		                public void startElement(String uri, String localName,String qName,
		                                Attributes attributes) throws SAXException {
		                   
		                        if (qName.equalsIgnoreCase("deviceId")) {
		                                name = true;
		                        }
		                    
		                }

		                public void characters(char ch[], int start, int length) throws SAXException {
		                   
		                        if (name) {
		                               deviceId = new String(ch,start,length);
		                        }
		                        
		                       // This comparison runs for every characters callback in the
		                       // document, including whitespace between tags, reusing the last
		                       // captured id; case is ignored.
		                       if (deviceId.equalsIgnoreCase(Settings.Secure.getString(getContext().getContentResolver(),
                                       Settings.Secure.ANDROID_ID)) )
		                    	   send(true);
		                       else
		                    	   send(false);
		                        	
		                        name = false;
		                }
		                
		                
		        };
		        InputSource is= new InputSource();
		        is.setCharacterStream(new StringReader(xml));
		        saxParser.parse(is, handler);
		    
	        }
		
		/**
		 * Returns its argument unchanged; the handler discards the value.
		 */
		public boolean send(boolean value)
		{
			return value;
		}

}
