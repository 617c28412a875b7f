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

    @Test
    public void gpsFixReachesThePage() throws Exception {
        launch();

        JSONObject answer = exec("IqGpsPlugin", "getCurrentLocation");
        assertEquals(0, answer.getInt("status"));
        assertTrue(answer.getBoolean("keepCallback"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        locationManager().simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(callback("IqGpsPlugin1", true, "{\"status\":1,\"message\":{\"DeviceName\":\"GPS\","
                + "\"DeviceDataFields\":[{\"Name\":\"LATITUDE\",\"Value\":52.52},{\"Name\":\"LONGITUDE\",\"Value\":13.4}]},"
                + "\"keepCallback\":false}"), loadedUrl());
    }

    @Test
    public void noProviderIsAnErrorForThePage() throws Exception {
        launch();
        locationManager().removeProvider(LocationManager.GPS_PROVIDER);
        locationManager().removeProvider(LocationManager.NETWORK_PROVIDER);

        exec("IqGpsPlugin", "getCurrentLocation");

        assertTrue(loadedUrl(), loadedUrl().startsWith("javascript:cordova.callbackFromNative('IqGpsPlugin1',false,"));
        assertTrue(loadedUrl().contains("No location providers available."));
    }
}
