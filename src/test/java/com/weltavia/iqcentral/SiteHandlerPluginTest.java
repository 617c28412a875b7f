/*
 * Checks the SiteHandlerPlugin actions the page calls through the bridge, in an app launched fresh
 * before every test. The actions cover the site list, properties, the session cookie, licence
 * activation, downloading and opening zone packages, local app mode, notification data and
 * rotation. Each call goes through exec and is judged by its status and message. Status 1 goes
 * with calls that succeed, and the unknown-action test expects 2. Some tests set the app's static
 * fields directly to reach cases a launch does not give.
 */
package com.weltavia.iqcentral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Build;

import com.weltavia.iqcentral.license.LicenseManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

public class SiteHandlerPluginTest extends AppTest {

    private static final String PLUGIN = "SiteHandlerPlugin";

    @Before
    public void start() {
        launch();
    }

    private JSONObject call(String action, Object... args) throws Exception {
        return exec(PLUGIN, action, args);
    }

    private JSONArray sites() throws Exception {
        return new JSONArray(call("getsite").getString("message"));
    }

    @Test
    public void sitesAreAddedListedRemovedAndImported() throws Exception {
        // Site names are compared without regard to case, so the import adds Beta but not ALPHA,
        // and removesite "alpha" removes Alpha.
        assertEquals(1, call("addsite", "{\"Name\":\"Alpha\",\"SiteURL\":\"https://a.example/\"}").getInt("status"));
        assertEquals("https://a.example/", sites().getJSONObject(0).getString("SiteURL"));

        call("importsites", new JSONObject().put("Name", "Beta"), new JSONObject().put("Name", "ALPHA"));
        assertEquals(2, sites().length());
        assertEquals("Beta", sites().getJSONObject(1).getString("Name"));

        call("removesite", "alpha");
        assertEquals(1, sites().length());
        assertEquals("Beta", sites().getJSONObject(0).getString("Name"));

        // An entry without a Name makes the import answer 4, yet the Gamma entry after it is still
        // added. An import with no entries answers 1, and a site that is not JSON answers 4.
        assertEquals(4, call("importsites", new JSONObject().put("SiteURL", "https://c.example/"), new JSONObject().put("Name", "Gamma")).getInt("status"));
        assertEquals("Gamma", sites().getJSONObject(1).getString("Name"));
        assertEquals(1, call("importsites").getInt("status"));
        assertEquals(4, call("addsite", "Delta").getInt("status"));
    }

    @Test
    public void savedSiteBecomesCurrent() throws Exception {
        call("setsavedsite", "{\"Name\":\"Alpha\"}");

        JSONArray current = new JSONArray(call("getcurrentsite").getString("message"));
        assertEquals("Alpha", current.getJSONObject(0).getString("Name"));
    }

    @Test
    public void propertiesAreSetUpdatedAndRead() throws Exception {
        call("setproperty", "{\"Name\":\"Theme\",\"Value\":\"dark\"}");
        // Property names also ignore case, and setting an existing name replaces its value, so the
        // properties file still holds one entry.
        assertEquals("dark", call("getproperty", "{\"Name\":\"theme\"}").getString("message"));

        call("setproperty", "{\"Name\":\"THEME\",\"Value\":\"light\"}");
        assertEquals("light", call("getproperty", "{\"Name\":\"Theme\"}").getString("message"));
        assertEquals(1, new JSONArray(new String(Files.readAllBytes(new File(app.getFilesDir(), "properties").toPath()))).length());

        assertEquals(4, call("getproperty", "{\"Name\":\"unknown\"}").getInt("status"));
    }

    @Test
    public void sessionIsKeptForTheCookie() throws Exception {
        call("setsession", "s-1");

        assertEquals("s-1", call("getcookie").getString("message"));
    }

    @Test
    public void licenceServerRefusalLeavesDeviceUnactivated() throws Exception {
        // LicenseServerUrl is static, so this test points it at a URL that refuses, before
        // activation is tried.
        LicenseManager.LicenseServerUrl = serverUrl("license");
        assertEquals("Failed", call("isactivated").getString("message"));

        JSONObject answer = call("activate", new JSONObject().put("key", "K-1"));

        assertEquals(4, answer.getInt("status"));
        assertEquals("Failed", answer.getString("message"));
        assertFalse(new File(app.getFilesDir(), "License").exists());
        assertEquals(4, call("isactivated").getInt("status"));
    }

    @Test
    public void licenceMustNameThisDevice() throws Exception {
        // The licence document copies the device's Build fields, and only deviceName varies, so a
        // different model must be rejected. A null document is rejected too.
        assertTrue(LicenseManager.validateLicenseParams(licence(Build.MODEL)));
        assertFalse(LicenseManager.validateLicenseParams(licence("another model")));
        assertFalse(LicenseManager.validateLicenseParams(null));
    }

    private static Document licence(String model) throws Exception {
        String xml = "<root><deviceId>d</deviceId><deviceVersion>" + Build.MANUFACTURER + "</deviceVersion><deviceSoftwareVersion>"
                + Build.PRODUCT + "</deviceSoftwareVersion><deviceName>" + model + "</deviceName></root>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private String zonePage(String folder) {
        // The version folder is the version with dots turned into underscores (1.2 gives 1_2), and
        // the page gets the site and session as query parameters.
        return "file://" + app.getFilesDir() + "/HIL/" + folder + "/index.html?fromhilsite=zone.example&fromhilsession=s-1";
    }

    @Test
    public void zoneIsDownloadedUnpackedAndOpened() throws Exception {
        String packageUrl = zonePackage("zone.zip");

        assertEquals(1, call("loadzone", zone("1.2", packageUrl)).getInt("status"));
        // The package is downloaded and unpacked in the background, so the test waits until the
        // page's URL changes.
        idleUntil(() -> zonePage("1_2").equals(loadedUrl()));

        assertEquals("TRUE", sites().getJSONObject(0).getString("ImgSrc"));
        InputStream asset = app.getAssets().open("www/phonegap.js");
        // The unpacked zone must carry the app's own phonegap.js, byte for byte.
        assertArrayEquals(asset.readAllBytes(),
                Files.readAllBytes(new File(app.getFilesDir(), "HIL/1_2/source/phonegap.js").toPath()));

        // With the package deleted from the server, the same version still opens at once, with no
        // wait, so an unpacked version is reused rather than fetched again.
        new File(serverFolder.getRoot(), "zone.zip").delete();
        app.loadUrl("about:blank");
        call("loadzone", zone("1.2", packageUrl));
        assertEquals(zonePage("1_2"), loadedUrl());
    }

    @Test
    public void newerZoneVersionRemovesTheOlder() throws Exception {
        // The page's own site record names the version it has.
        call("addsite", zone("1.1", "").toString());
        // The first version is kept, so the test can check that it is gone once 1.2 is loaded.
        File older = new File(app.getFilesDir(), "HIL/1_1");
        call("loadzone", zone("1.1", zonePackage("zone.zip")));
        idleUntil(() -> zonePage("1_1").equals(loadedUrl()));
        assertTrue(new File(older, "images/logo.png").exists());

        call("loadzone", zone("1.2", zonePackage("zone.zip")));
        idleUntil(() -> zonePage("1_2").equals(loadedUrl()));
        assertFalse(older.exists());
    }

    @Test
    public void zoneCallsWithoutTheirPackageFail() throws Exception {
        // Without a package URL both actions answer 3, and no version folder is made.
        assertEquals(3, call("loadzone", new JSONObject().put("Name", "zone.example").put("Version", "1.2")).getInt("status"));
        assertEquals(3, call("loadserver", "s-1", "zone.example", "1.3").getInt("status"));
        assertFalse(new File(app.getFilesDir(), "HIL/1_2").exists());
    }

    @Test
    public void serverPackageOpensWithoutAddingSite() throws Exception {
        call("loadserver", "s-1", "zone.example", "1.3", zonePackage("server.zip"));
        idleUntil(() -> zonePage("1_3").equals(loadedUrl()));

        // loadserver opens the package but leaves the site list empty.
        assertEquals(0, sites().length());
    }

    @Test
    public void failedDownloadLeavesNoVersionFolder() throws Exception {
        call("loadzone", zone("2.0", serverUrl("missing.zip")));
        // The test waits until the progress dialog closes, which happens once the failed download
        // has been handled.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Neither the folder nor the downloaded zip may be left behind, the web view goes back to
        // the server URL, and a toast reports the failure.
        assertFalse(new File(app.getFilesDir(), "HIL/2_0").exists());
        assertFalse(new File(app.getFilesDir(), "HIL/2_0.zip").exists());
        assertEquals(IQEnterprise.serverUrl, loadedUrl());
        assertEquals("Failed to update HIL !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localPageOpensOnceInAppMode() throws Exception {
        call("loadlocal", new JSONObject().put("isapp", 1));

        assertEquals("file:///android_asset/www/main.html", loadedUrl());
        // open throws if the asset is missing, so this checks that the loaded page exists.
        app.getAssets().open("www/main.html").close();
        // The app-mode flag is handed out once: true, then false.
        assertEquals("true", call("getLocalAppMode").getString("message"));
        assertEquals("false", call("getLocalAppMode").getString("message"));
    }

    @Test
    public void notificationDataIsHandedOverOnce() throws Exception {
        launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://www.mobilehub.example/?action=viewsmartitem&documentid=42&url=https%3A%2F%2Fzone.example%2Fx")));

        // The launch URL's query is read: url stays percent-encoded, zoneid defaults to "0", and
        // the data counts as coming from the current zone.
        JSONObject data = call("getNotificationData").getJSONObject("message");
        assertEquals("0", data.getString("zoneid"));
        assertEquals("https%3A%2F%2Fzone.example%2Fx", data.getString("url"));
        assertEquals("viewsmartitem", data.getString("mobileaction"));
        assertEquals("42", data.getString("documentid"));
        assertTrue(data.getBoolean("fromSameZone"));
        // Reading the data clears it, so a second call gets an empty object.
        assertEquals(0, call("getNotificationData").getJSONObject("message").length());
    }

    @Test
    public void notificationFromAnotherZoneIsMarked() throws Exception {
        // Setting the static zone and notification data directly gives a notification whose zone
        // URL differs from the current zone.
        IQUtils.CURRENTZONEURL = "other.example";
        IQUtils.notificationData = new java.util.Hashtable<String, String>();
        IQUtils.notificationData.put("zoneurl", "https%3A%2F%2Fzone.example%2Fx");

        assertFalse(call("getNotificationData").getJSONObject("message").getBoolean("fromSameZone"));
    }

    @Test
    public void rotationIsLockedAndGivenBack() throws Exception {
        int before = app.getRequestedOrientation();

        // "false" locks the screen to portrait, and "true" restores the orientation the activity
        // had before.
        call("setautorotate", new JSONObject().put("autoRotate", "false"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());

        call("setautorotate", new JSONObject().put("autoRotate", "true"));
        assertEquals(before, app.getRequestedOrientation());
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        assertEquals(2, call("nosuchaction").getInt("status"));
    }
}
