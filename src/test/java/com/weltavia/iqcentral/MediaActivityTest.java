/*
 * Drives the media capture screen under Robolectric, from the page's takePicture call through
 * recording, quick view, gallery, upload and leaving. setUpDevice sets up the fake hardware: two
 * cameras, a low and a high recording profile, and media that lasts 5 s. takePicture fetches the
 * intent that the MediaLauncher plugin starts, and open builds MediaActivity from it; every other
 * helper reads from that activity. Tests click views by id and read the app's private camera and
 * recorder fields by reflection. The screen's timers read the wall clock, so secondsPass sleeps in
 * real time and also advances the looper.
 */
package com.weltavia.iqcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class MediaActivityTest extends AppTest {

    /**
     * Holds the activity last built by open; click and text read from it, so each test must call
     * open before using them.
     */
    private MediaActivity media;

    /** The device's part: two cameras, a low and a high recording profile, media that plays for 5 s. */
    @Before
    public void setUpDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Ids 0 and 1 are the back and front cameras, so a switch away from the back camera must
        // open id 1.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The high profile is 1280x720, which the video test reads back as the recorder's width;
        // the low profile is 640x480.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480,
                MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720,
                MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1));
        // Every source plays for 5000 ms, matching the duration mediaFile registers, which is why
        // the gallery test accepts a play time of 00:00:04 or 00:00:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // mRevertCamera is static, so it is reset before each test; otherwise a camera switch in
        // one test would carry over into the next.
        MediaActivity.mRevertCamera = false;
    }

    /** The page's takePicture, as it reaches the app through the bridge. */
    private Intent takePicture(String uploadUrl) throws Exception {
        launch();
        JSONObject answer = exec("MediaLauncher", "takePicture",
                new JSONObject().put("Url", uploadUrl).put("MessageID", "m-1"));
        // The first answer must keep the callback open, because the page's real answer only comes
        // once the started activity returns.
        assertTrue(answer.getBoolean("keepCallback"));
        return shadowOf(app).getNextStartedActivityForResult().intent;
    }

    private MediaActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its layouts and
        // buttons exist before any click.
        media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        return media;
    }

    private static String mediaFile(String name) throws Exception {
        // Creates an empty file in the app's media directory and registers a 5000 ms duration
        // under its path. createNewFile returns false if the name is already taken, which fails
        // the test.
        File file = new File(IQUtils.getMediaDirectory(), name);
        assertTrue(file.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return file.getPath();
    }

    /** Opens the capture screen as the page's takePicture does, with a photo, a recording and a video taken; its intent. */
    private Intent openWithThreeFiles() throws Exception {
        // The files are made after takePicture but before open, so the activity finds all three
        // when it is created; the quick-view button then reads 3.
        Intent intent = takePicture(serverUrl("upload"));
        mediaFile("iQ-Img-1.jpg");
        mediaFile("iQ-Aud-1.3gp");
        mediaFile("iQ-Vid-1.mp4");
        open(intent);
        return intent;
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so a button whose
        // handler is missing fails here.
        assertTrue(media.findViewById(id).performClick());
    }

    private String text(int id) {
        return ((TextView) media.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field by name with an unchecked cast to T, so a renamed field or a wrong
     * type only fails when the test runs.
     */
    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private static Camera camera(IQVideoSurface surface) {
        return field(surface, "mCamera");
    }

    private static MediaRecorder recorder(Object owner) {
        return field(owner, "mMediaRecorder");
    }

    /** The system creates the surface once the screen is shown. */
    private static IQVideoSurface surfaceCreated(OptionsMenuImpl layout) {
        IQVideoSurface surface = layout.getVideoSurface();
        // Robolectric never calls surfaceCreated by itself, so tests that read the surface's
        // camera or recorder must call this first.
        surface.surfaceCreated(surface.getHolder());
        return surface;
    }

    /** The timers read the wall clock and tick on the main looper. */
    private static void secondsPass(int seconds) throws InterruptedException {
        // The extra 100 ms puts the wall clock past the whole seconds before the due ticks run.
        // For example, secondsPass(1) sleeps 1100 ms and then idles 1 s of looper time.
        Thread.sleep(seconds * 1000L + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void photoModeTakesZoomsFlashesAndSwitchesCamera() throws Exception {
        Intent intent = takePicture(serverUrl("upload"));
        assertEquals(MediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(serverUrl("upload"), intent.getStringExtra("url"));
        assertEquals("m-1", intent.getStringExtra("id"));
        open(intent);
        IQVideoSurface surface = surfaceCreated(media.cameraLayout);

        click(R.id.takephoto);
        List<String> files = IQUtils.getAllFiles();
        assertEquals(1, files.size());
        assertTrue(new File(files.get(0)).getName().matches("iQ-Img-.*\\.jpg"));
        // The quick-view button shows how many files there are: 1 after one photo.
        assertEquals("1", text(R.id.quickviewbutton));

        click(R.id.zoominphoto);
        assertEquals(1, camera(surface).getParameters().getZoom());
        click(R.id.zoomoutphoto);
        // The zoom parameter is parsed as a float, so both "0" and "0.0" pass.
        assertEquals(0f, Float.parseFloat(camera(surface).getParameters().get("zoom")), 0f);

        // In this layout, flash and camera choices only take effect on SaveOptions, so every
        // toggle is followed by that click.
        click(R.id.flashlight);
        click(R.id.SaveOptions);
        assertEquals("on", camera(surface).getParameters().getFlashMode());
        click(R.id.flashlight);
        click(R.id.SaveOptions);
        assertEquals("off", camera(surface).getParameters().getFlashMode());

        click(R.id.revertfromcamera);
        click(R.id.SaveOptions);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @Config(qualifiers = "small")
    public void smallScreenSidebarTakesPhotosAndFlashesAtOnce() throws Exception {
        open(takePicture(serverUrl("upload")));
        IQVideoSurface surface = surfaceCreated(media.cameraLayout);
        // No options dialog may be showing. Here flash and camera switching act on their own
        // click, with no SaveOptions step.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(R.id.takephoto);
        assertEquals(1, IQUtils.getAllFiles().size());
        click(R.id.flashlight);
        assertEquals("on", camera(surface).getParameters().getFlashMode());
        click(R.id.revertfromcamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** The record button starts the recorder (made on that press) with the time running; a second press stops it. */
    private void recordsAndStops(Supplier<MediaRecorder> recorderOnPress, String fileName, int timeLabel) throws Exception {
        click(R.id.recordvideo);
        // The recorder is read only after the press, because the press is what creates it.
        MediaRecorder recorder = recorderOnPress.get();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(new File(shadowOf(recorder).getOutputPath()).getName().matches(fileName));
        // One second in, the label must read 00:00:01. After the stop and an idle, it must be back
        // at 00:00:00.
        secondsPass(1);
        assertEquals("00:00:01", text(timeLabel));

        click(R.id.recordvideo);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00", text(timeLabel));
    }

    @Test
    public void audioModeRecordsWithRunningTime() throws Exception {
        open(takePicture(serverUrl("upload")));
        click(R.id.AudioIcon);
        // The icon only selects the mode; SaveOptions applies it.
        click(R.id.SaveOptions);

        recordsAndStops(() -> recorder(media.audioRecorderLayout.recordAudio), "iQ-Aud-.*\\.3gp", R.id.audiorecordtime);
    }

    @Test
    public void videoModeRecordsWithRunningTime() throws Exception {
        open(takePicture(serverUrl("upload")));
        click(R.id.VideoIcon);
        click(R.id.SaveOptions);
        IQVideoSurface surface = surfaceCreated(media.videoRecorderLayout);

        recordsAndStops(() -> recorder(surface), "iQ-Vid-.*\\.mp4", R.id.videotimelabel);

        // The next recording must use the high profile set up in setUpDevice, whose width is 1280.
        click(R.id.recordvideo);
        assertEquals(1280, shadowOf(recorder(surface)).getVideoWidth());
        click(R.id.recordvideo);
    }

    @Test
    @Config(qualifiers = "large")
    public void cameraSwitchDuringRecordingStopsTheRunningTime() throws Exception {
        open(takePicture(serverUrl("upload")));
        click(R.id.VideoIcon);
        surfaceCreated(media.videoRecorderLayout);
        click(R.id.recordvideo);
        secondsPass(1);

        // The label is read a second after the switch and again a second later; equal values show
        // the timer stopped with the switch.
        click(R.id.revertfromvideo);
        secondsPass(1);
        String stopped = text(R.id.videotimelabel);
        secondsPass(1);
        assertEquals(stopped, text(R.id.videotimelabel));
    }

    /** A recorder that can't prepare, as when its file can't be written. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedRecorder {
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("cannot write the file");
        }
    }

    @Test
    @Config(shadows = ShadowUnpreparedRecorder.class)
    public void recorderThatCannotPrepareRecordsNothing() throws Exception {
        open(takePicture(serverUrl("upload")));
        click(R.id.AudioIcon);
        click(R.id.SaveOptions);
        click(R.id.recordvideo);
        // After the failed prepare, no audio recorder is kept. The video side must also keep none
        // and leave the static mIsRecording false.
        assertNull(recorder(media.audioRecorderLayout.recordAudio));

        click(R.id.VideoIcon);
        click(R.id.SaveOptions);
        IQVideoSurface surface = surfaceCreated(media.videoRecorderLayout);
        click(R.id.recordvideo);
        assertNull(recorder(surface));
        assertFalse(IQVideoSurface.mIsRecording);
    }

    @Test
    public void cameraTurnsWithANaturalLandscapeDeviceHeldUpright() throws Exception {
        // A display turned 90 degrees, with the back camera's orientation left at the CameraInfo
        // default, must give a camera display orientation of 270.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        open(takePicture(serverUrl("upload")));

        IQVideoSurface surface = surfaceCreated(media.cameraLayout);

        assertEquals(270, shadowOf(camera(surface)).getDisplayOrientation());
    }

    @Test
    public void smallScreenQuickViewPagesAndStopsWhatItLeaves() throws Exception {
        openWithThreeFiles();
        assertEquals("3", text(R.id.quickviewbutton));

        click(R.id.quickviewbutton);
        assertEquals("1 of 3", text(R.id.pagenumber));
        ViewPager pager = (ViewPager) media.findViewById(R.id.viewPager);
        // The adapter's private views list holds one page per file, in the same order as
        // IQUtils.getAllFiles.
        List<LinearLayout> pages = field(pager.getAdapter(), "views");
        // Finds the audio file's position instead of assuming an order, since getAllFiles decides
        // how the three files are sorted.
        int audio = IQUtils.getAllFiles().indexOf(IQUtils.getAllFiles().stream().filter(IQUtils::IsAudio).findFirst().get());
        pager.setCurrentItem(audio);
        IQAudioPlayback playback = (IQAudioPlayback) pages.get(audio);
        assertTrue(playback.findViewById(R.id.audioplaycontrol).performClick());
        assertTrue(playback.mIsRunning);

        // (audio + 1) % 3 moves to the next page and wraps after the last one. For example, audio
        // at 2 moves to page 0, whose label reads "1 of 3".
        pager.setCurrentItem((audio + 1) % 3);
        assertFalse(playback.mIsRunning);
        assertEquals(((audio + 1) % 3 + 1) + " of 3", text(R.id.pagenumber));
    }

    @Test
    public void smallScreenDeleteRefreshesQuickView() throws Exception {
        openWithThreeFiles();
        click(R.id.quickviewbutton);

        ViewPager pager = (ViewPager) media.findViewById(R.id.viewPager);
        List<LinearLayout> pages = field(pager.getAdapter(), "views");
        String deleted = IQUtils.getAllFiles().get(0);
        // Each page kind has its own delete button, so the id is chosen by the kind of the first
        // file.
        assertTrue(pages.get(0).findViewById(IQUtils.IsAudio(deleted) ? R.id.deletethisaudio
                : IQUtils.IsVideo(deleted) ? R.id.deletethisvideo : R.id.deletethisphoto).performClick());

        assertFalse(new File(deleted).exists());
        // With two files left, the pager shows the first page again as "1 of 2".
        assertEquals("1 of 2", text(R.id.pagenumber));
    }

    private void choose(Gallery gallery, String kind) {
        int position = IQUtils.getAllFiles().indexOf(IQUtils.getAllFiles().stream()
                .filter(f -> f.contains(kind)).findFirst().get());
        // Clicks with no view, using the file's position as both position and id, then idles so
        // posted playback work runs.
        gallery.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenGalleryShowsPlaysAndDeletes() throws Exception {
        openWithThreeFiles();
        surfaceCreated(media.cameraLayout);
        click(R.id.takephoto);
        Gallery gallery = (Gallery) media.findViewById(R.id.gallerylayout);
        // Four entries: the three files from openWithThreeFiles plus the photo just taken.
        assertEquals(4, gallery.getAdapter().getCount());

        choose(gallery, "Aud");
        assertTrue(media.mAudioPlayBack.mIsRunning);
        assertTrue(text(R.id.audioplaytime).matches("00:00:0[45]"));

        choose(gallery, "Vid");
        assertTrue(media.mVideoPlayBack.mIsRunning);
        assertTrue(text(R.id.videoplaytime).matches("00:00:0[45]"));

        choose(gallery, "Img");
        assertNotNull(media.findViewById(R.id.photoplaywindow));
        click(R.id.deletethisphoto);
        // The gallery is looked up again rather than reused, so the count comes from whatever
        // gallery the screen shows after the delete.
        assertEquals(3, IQUtils.getAllFiles().size());
        assertEquals(3, ((Gallery) media.findViewById(R.id.gallerylayout)).getAdapter().getCount());
    }

    private Intent uploaded(Activity activity) throws InterruptedException {
        // Upload ends by finishing the activity, so the helper waits for that, then requires
        // RESULT_OK and returns the result intent with its uploadedids.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void uploadSendsEachFileAndAnswersThePage() throws Exception {
        Intent intent = openWithThreeFiles();

        click(R.id.UploadIcon);
        Intent result = uploaded(media);

        JSONArray ids = new JSONArray(result.getStringExtra("uploadedids"));
        assertEquals(3, ids.length());
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getJSONObject(i).getString("Value");
            // Each id is a 36-character UUID followed by the file's extension, and the server
            // folder must hold a file by that name.
            assertTrue(id.matches("[0-9a-f-]{36}\\.(jpg|3gp|mp4)"));
            assertTrue(new File(serverFolder.getRoot(), id).exists());
        }
        // Handing the result back to the app lets MediaLauncher answer the page's first callback,
        // which carries the MessageID m-1 given in takePicture.
        shadowOf(app).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(callback("MediaLauncher1", true, "{\"status\":1,\"message\":{\"MessageID\":\"m-1\","
                + "\"DeviceName\":\"CAMERA\",\"DeviceDataFields\":" + ids + "},\"keepCallback\":false}"), loadedUrl());
    }

    @Test
    public void uploadLeavesOutFilesTheServerRefuses() throws Exception {
        // The stand-in answers 403 there.
        Intent intent = takePicture(serverUrl("license"));
        mediaFile("iQ-Img-1.jpg");
        open(intent);

        click(R.id.UploadIcon);

        // A refused file is left out of the list, but the activity still finishes with RESULT_OK
        // and an empty array.
        assertEquals("[]", uploaded(media).getStringExtra("uploadedids"));
    }

    @Test
    public void backAsksBeforeLeavingFilesBehind() throws Exception {
        Intent intent = takePicture(serverUrl("upload"));
        open(intent);
        // With no files taken, back finishes the screen at once with no question.
        click(R.id.BackToPropertiesIcon);
        assertTrue(media.isFinishing());

        mediaFile("iQ-Img-1.jpg");
        open(intent);
        click(R.id.BackToPropertiesIcon);
        // With a file waiting, back shows a three-button dialog instead, and only "Don't upload"
        // lets the screen finish.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Don't upload", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(media.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.isFinishing());
    }
}
