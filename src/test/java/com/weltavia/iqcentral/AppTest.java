package com.weltavia.iqcentral;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Starts the app as the launcher does, with the stand-in server beside it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    protected StandInServer server;
    protected IQEnterprise app;

    @Before
    public void resetAndStartServer() throws Exception {
        IQEnterprise.ViewSmartItem = false;
        IQUtils.SESSIONID = "NONE";
        IQUtils.URL = null;
        IQUtils.parameters = null;
        IQUtils.notificationData = null;
        IQUtils.CURRENTZONEURL = "";
        server = new StandInServer(0, serverFolder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected IQEnterprise launch(Intent intent) {
        app = Robolectric.buildActivity(IQEnterprise.class, intent).setup().get();
        return app;
    }

    protected IQEnterprise launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Calls a plugin through the bridge as the page does; the answer as JSON. */
    protected JSONObject exec(String service, String action, Object... args) throws Exception {
        return new JSONObject(app.exec(service, action, service + "1",
                new JSONArray(Arrays.asList(args)).toString()));
    }

    protected String loadedUrl() {
        return shadowOf(app.appView).getLastLoadedUrl();
    }

    /** What the page gets when a plugin sends a result later. */
    protected static String callback(String id, boolean ok, String result) {
        return "javascript:cordova.callbackFromNative('" + id + "'," + ok + "," + result + ");";
    }

    protected String serverUrl(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    /** A zipped HIL package on the stand-in server, one folder's entry after its file; its URL. */
    protected String zonePackage(String name) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(serverFolder.getRoot(), name)));
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write("<html></html>".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("source/"));
        zip.putNextEntry(new ZipEntry("source/phonegap.js"));
        zip.write("old".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("images/logo.png"));
        zip.putNextEntry(new ZipEntry("images/"));
        zip.close();
        return serverUrl(name);
    }

    /** loadzone's argument for zone.example. */
    protected static JSONObject zone(String version, String packageUrl) throws Exception {
        return new JSONObject().put("SiteURL", "https://zone.example/").put("Name", "zone.example")
                .put("Version", version).put("Session", "s-1").put("HilPackageUrl", packageUrl);
    }

    /** Runs the main looper until the condition holds, for work on other threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
