package com.weltavia.iqcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FilesTest extends AppTest {

    @Before
    public void start() {
        launch();
    }

    private FileBrowseActivity chooseFile() throws Exception {
        JSONObject answer = exec("MediaLauncher", "chooseFile", new JSONObject().put("Url", serverUrl("upload")).put("MessageID", "m-2"));
        assertEquals(0, answer.getInt("status"));
        Intent browse = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowseActivity.class.getName(), browse.getComponent().getClassName());
        FileBrowseActivity activity = Robolectric.buildActivity(FileBrowseActivity.class, browse).setup().get();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", content.getType());
        return activity;
    }

    /** The system chooser answers the file browser, which hands its result on to the page. */
    private void returnToPage(Activity activity, int resultCode, Intent choice) {
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), resultCode, choice);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        shadowOf(app).receiveResult(new Intent(app, FileBrowseActivity.class), shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    @Test
    public void chosenFilePathGoesToThePage() throws Exception {
        FileBrowseActivity browse = chooseFile();

        returnToPage(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/report.pdf"))));

        assertEquals(callback("MediaLauncher1", true, "{\"status\":1,\"message\":{\"MessageID\":\"m-2\",\"DeviceName\":\"FILE\","
                + "\"DeviceDataFields\":[{\"Name\":\"FileId\",\"Value\":\"\\/sdcard\\/report.pdf\"}]},\"keepCallback\":false}"), loadedUrl());
    }

    /** A document provider: the rows it answers for any document. */
    public static class Documents extends ContentProvider {
        static MatrixCursor rows;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void chosenDocumentGoesToThePageAsItsFile() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "docs.example");
        Uri document = Uri.parse("content://docs.example/document/report.pdf");
        Documents.rows = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        Documents.rows.addRow(new Object[] {"/sdcard/Download/report.pdf"});
        FileBrowseActivity browse = chooseFile();
        returnToPage(browse, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(loadedUrl(), loadedUrl().contains("\"Value\":\"\\/sdcard\\/Download\\/report.pdf\""));

        // A provider without file paths: no file to give, as when the choice is cancelled.
        Documents.rows = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
        browse = chooseFile();
        returnToPage(browse, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(loadedUrl(), loadedUrl().contains("Failed to execute media activity"));
    }

    @Test
    public void cancelledChoiceIsAnErrorForThePage() throws Exception {
        FileBrowseActivity browse = chooseFile();

        returnToPage(browse, Activity.RESULT_CANCELED, null);

        assertEquals(callback("MediaLauncher1", false,
                "{\"status\":4,\"message\":\"Failed to execute media activity\",\"keepCallback\":false}"), loadedUrl());
    }

    private JSONObject uploadFile(String path) throws Exception {
        return exec("MediaLauncher", "uploadFile",
                new JSONObject().put("Url", serverUrl("upload")).put("MessageID", "m-3").put("filepath", path));
    }

    @Test
    public void uploadedFileIsStoredUnderItsNewId() throws Exception {
        File pdf = new File(IQUtils.getDownloadsDirectory(), "Report.PDF");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes("UTF-8"));

        JSONObject answer = uploadFile(pdf.getPath());

        assertEquals(1, answer.getInt("status"));
        JSONObject message = answer.getJSONObject("message");
        assertEquals("m-3", message.getString("MessageID"));
        assertEquals("UPLOAD", message.getString("DeviceName"));
        JSONObject field = message.getJSONArray("DeviceDataFields").getJSONObject(0);
        assertEquals("FileId", field.getString("Name"));
        assertTrue(field.getString("Value").matches("[0-9a-f-]{36}\\.pdf"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(serverFolder.getRoot(),
                field.getString("Value")).toPath()), "UTF-8"));
    }

    @Test
    public void callsWhileTheChooserIsOpenLeaveItsAnswerAlone() throws Exception {
        FileBrowseActivity browse = chooseFile();

        assertFalse(uploadFile("/sdcard/none.pdf").getBoolean("keepCallback"));
        exec("MediaLauncher", "takePicture", new JSONObject().put("Url", serverUrl("upload")).put("MessageID", "m-1"));
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        returnToPage(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/report.pdf"))));
        assertTrue(loadedUrl(), loadedUrl().contains("{\"MessageID\":\"m-2\",\"DeviceName\":\"FILE\""));
    }

    @Test
    public void missingFileUploadsNothing() throws Exception {
        JSONObject answer = uploadFile("/sdcard/none.pdf");

        assertEquals(0, answer.getJSONObject("message").getJSONArray("DeviceDataFields").length());
        assertEquals(1, uploadFile("/sdcard/none.pdf").getInt("status"));
    }

    private JSONObject viewFile(String name, byte[] content) throws Exception {
        if (content != null) {
            Files.write(new File(serverFolder.getRoot(), name).toPath(), content);
        }
        // As the page's JSON.stringify writes it.
        return exec("FileViewerPlugin", "viewfile", "{\"Url\":\"" + serverUrl(name) + "\",\"mdhash\":\"h\"}");
    }

    private Intent viewerFor(String name, String type) throws Exception {
        assertEquals(0, viewFile(name, "content".getBytes("UTF-8")).getInt("status"));
        File local = new File(IQUtils.getDownloadsDirectory(), name);
        assertEquals("content", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(local), viewer.getData());
        assertEquals(type, viewer.getType());
        return viewer;
    }

    @Test
    public void downloadedFilesOpenInAViewerForTheirKind() throws Exception {
        viewerFor("report.pdf", "application/pdf");
        viewerFor("photo.png", "image/*");
        viewerFor("clip.mp4", "video/*");
        viewerFor("memo.m4a", "audio/*");
    }

    @Test
    public void downloadedZipIsUnpackedBesideIt() throws Exception {
        File zipFile = serverFolder.newFile("bundle.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        for (String name : new String[] {"notes.txt", "plans/level2.txt", "z-last.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes("UTF-8"));
        }
        zip.close();

        viewFile("bundle.zip", null);

        File last = new File(IQUtils.getDownloadsDirectory(), "bundle/z-last.txt");
        idleUntil(() -> last.length() == 10);
        for (String name : new String[] {"notes.txt", "plans/level2.txt", "z-last.txt"}) {
            assertEquals(name, new String(Files.readAllBytes(new File(IQUtils.getDownloadsDirectory(), "bundle/" + name).toPath()), "UTF-8"));
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        JSONObject answer = viewFile("missing.pdf", null);

        assertEquals(4, answer.getInt("status"));
        assertEquals("Could not download the file,sorry", answer.getString("message"));
    }
}
