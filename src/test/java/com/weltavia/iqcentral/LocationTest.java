/*
 * Checks that the page's getCurrentLocation request to IqGpsPlugin, sent over the bridge, is
 * answered with the first location the device reports. Robolectric's shadow location manager
 * supplies each position, and idling the main looper lets the plugin's listener run. Every request
 * first gets an answer that only keeps the callback open (status 0, keepCallback true). The real
 * answer then reaches the page as a cordova callback URL, which loadedUrl returns. With both
 * providers removed, the answer is an error and arrives at once.
 */
package com.weltavia.iqcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends AppTest {

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Sends one request and checks that its first answer only keeps the callback open. It then
     * simulates a GPS position and idles the main looper so the queued location callback runs. It
     * returns the last URL the page was sent, which carries the real answer.
     */
    private String fixReachesThePage(String callbackId, double latitude, double longitude) throws Exception {
        JSONObject answer = new JSONObject(app.exec("IqGpsPlugin", "getCurrentLocation", callbackId, "[]"));
        assertEquals(0, answer.getInt("status"));
        assertTrue(answer.getBoolean("keepCallback"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        locationManager().simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return loadedUrl();
    }

    @Test
    public void gpsFixReachesThePageOnEachRequest() throws Exception {
        launch();

        assertEquals(callback("IqGpsPlugin1", true, "{\"status\":1,\"message\":{\"DeviceName\":\"GPS\","
                + "\"DeviceDataFields\":[{\"Name\":\"LATITUDE\",\"Value\":52.52},{\"Name\":\"LONGITUDE\",\"Value\":13.4}]},"
                + "\"keepCallback\":false}"), fixReachesThePage("IqGpsPlugin1", 52.52, 13.40));
        // A second request with a new id and other coordinates must get its own answer with the
        // new values, not a repeat of the first one.
        assertEquals(callback("IqGpsPlugin2", true, "{\"status\":1,\"message\":{\"DeviceName\":\"GPS\","
                + "\"DeviceDataFields\":[{\"Name\":\"LATITUDE\",\"Value\":48.1372},{\"Name\":\"LONGITUDE\",\"Value\":11.5756}]},"
                + "\"keepCallback\":false}"), fixReachesThePage("IqGpsPlugin2", 48.1372, 11.5756));
    }

    @Test
    public void fixesOfBothProvidersAtOnceAnswerOnce() throws Exception {
        launch();
        app.exec("IqGpsPlugin", "getCurrentLocation", "IqGpsPlugin1", "[]");

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(52.52);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(48.1372);
        // Both positions are queued before the looper runs. loadedUrl holds only the last URL
        // sent, so finding 52.52 there shows that the network position, delivered second, produced
        // no later answer.
        locationManager().simulateLocation(gps);
        locationManager().simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loadedUrl(), loadedUrl().contains("\"Value\":52.52"));
    }

    @Test
    public void noProviderIsAnErrorForThePage() throws Exception {
        launch();
        locationManager().removeProvider(LocationManager.GPS_PROVIDER);
        locationManager().removeProvider(LocationManager.NETWORK_PROVIDER);

        // With no provider the error comes straight from exec, with no looper idling, and a second
        // request must fail the same way.
        for (String callbackId : new String[] {"IqGpsPlugin1", "IqGpsPlugin2"}) {
            app.exec("IqGpsPlugin", "getCurrentLocation", callbackId, "[]");

            assertTrue(loadedUrl(), loadedUrl().startsWith("javascript:cordova.callbackFromNative('" + callbackId + "',false,"));
            assertTrue(loadedUrl().contains("No location providers available."));
        }
    }
}
