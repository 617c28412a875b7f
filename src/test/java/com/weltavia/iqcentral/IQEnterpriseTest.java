package com.weltavia.iqcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IQEnterpriseTest extends AppTest {

    @Test
    public void launcherClearsCachedFilesAndLoadsPortal() throws Exception {
        File media = new File(IQUtils.getMediaDirectory(), "iQ-Img-1.jpg");
        File download = new File(IQUtils.getDownloadsDirectory(), "report.pdf");
        assertTrue(media.createNewFile());
        assertTrue(download.createNewFile());

        launch();

        System.out.println("IQEnterprise loaded " + loadedUrl());
        assertEquals(IQEnterprise.serverUrl, loadedUrl());
        assertFalse(media.exists());
        assertFalse(download.exists());
    }

    @Test
    public void launchLinkAddsSites() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN, Uri.parse("https://www.mobilehub.example/?action=addSite&data="
                + Uri.encode("[{\"name\":\"Alpha\",\"url\":\"https://a.example\",\"username\":\"ann\"}]"))));

        JSONObject site = new JSONArray(new SitesHandler().getSites(app)).getJSONObject(0);
        assertTrue("alpha".equalsIgnoreCase(site.getString("Name")));
        assertEquals("https://a.example/", site.getString("SiteURL"));
        assertEquals(4, site.getInt("ServerID"));
        assertEquals(IQEnterprise.serverUrl, loadedUrl());
    }

    private static Intent smartItemLink() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mobilehub.example/?action=viewsmartitem&documentid=42&url="
                + Uri.encode("https://zone.example/x")));
    }

    @Test
    public void externalLinkKeepsSmartItemForThePortal() throws Exception {
        launch(smartItemLink());

        assertEquals("42", IQUtils.notificationData.get("documentid"));
        assertEquals("viewsmartitem", IQUtils.notificationData.get("action"));
        assertEquals("https%3A%2F%2Fzone.example%2Fx", IQUtils.notificationData.get("zoneurl"));
        assertEquals("&action=viewsmartitem&documentid=42", IQUtils.URL);
        assertEquals(IQEnterprise.serverUrl, loadedUrl());
    }

    @Test
    public void externalLinkOpensLoadedZoneDirectlyOnce() throws Exception {
        launch();
        exec("SiteHandlerPlugin", "loadzone", zone("1.2", zonePackage("zone.zip")));
        idleUntil(() -> loadedUrl().contains("index.html"));

        launch(smartItemLink());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        String zonePage = "file://" + app.getFilesDir() + "/HIL/1_2/index.html?fromhilsite=zone.example&fromhilsession=s-1";
        assertEquals(zonePage + "&action=viewsmartitem&documentid=42", loadedUrl());
        assertEquals("{\"zoneid\":\"0\",\"documentid\":\"42\"}", exec("SiteHandlerPlugin", "getNotificationData").getString("message"));
        assertEquals("{}", exec("SiteHandlerPlugin", "getNotificationData").getString("message"));

        launch();
        assertEquals(IQEnterprise.serverUrl, loadedUrl());
        exec("SiteHandlerPlugin", "loadzone", zone("1.2", zonePackage("zone.zip")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(zonePage, loadedUrl());
    }

    @Test
    public void bridgeRunsRegisteredPluginsAndSendsLaterResults() throws Exception {
        launch();

        JSONObject answer = exec("SiteHandlerPlugin", "getcookie");
        assertEquals(1, answer.getInt("status"));
        assertEquals("NONE", answer.getString("message"));
        assertFalse(answer.getBoolean("keepCallback"));
        assertEquals(4, exec("NoSuchPlugin", "getcookie").getInt("status"));
        assertEquals(4, exec("LicenseHelperPlugin", "anything").getInt("status"));

        answer = exec("MediaLauncher", "chooseFile", new JSONObject().put("Url", "u").put("MessageID", "m-2"));
        assertEquals(0, answer.getInt("status"));
        assertTrue(answer.getBoolean("keepCallback"));
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("uploadedids", "[{\"Name\":\"FileId\",\"Value\":\"/sdcard/a.pdf\"}]"));
        assertEquals(callback("MediaLauncher1", true, "{\"status\":1,\"message\":"
                + "{\"MessageID\":\"m-2\",\"DeviceName\":\"FILE\",\"DeviceDataFields\":[{\"Name\":\"FileId\",\"Value\":\"\\/sdcard\\/a.pdf\"}]},"
                + "\"keepCallback\":false}"), loadedUrl());
    }

    @Test
    public void pageHandlerLoadsExternalPage() throws Exception {
        launch();

        assertEquals(1, exec("PageHandlerPlugin", "loadpage", "https://b.example/page").getInt("status"));
        assertEquals("https://b.example/page", loadedUrl());
    }

    @Test
    public void optionsPanelScreenOpens() {
        SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();

        assertEquals(View.VISIBLE, options.findViewById(R.id.PhotoIcon).getVisibility());
        assertTrue(options.findViewById(R.id.VideoIcon).isShown());
    }
}
