/*
 * Runs a media capture screen that swaps one of three recorder views (camera, video, audio) into a
 * shared preview container and uploads the saved files on a background thread. The mode buttons
 * record the wanted mode in mSettingsMode, and applySettings switches mCurrentMode to match and
 * pushes the flash and camera-facing choices to the active video surface. Each preview change goes
 * through destroyPreviewer, which empties the container and stops audio playback before a new view
 * is added. Upload results build up as a JSON array of file ids, which is returned to the caller
 * as the activity result when the upload thread ends.
 */
package com.weltavia.iqcentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaActivity extends Activity {

	/**
	 * Toggled by onRevertClicked and passed to revertCamera in applySettings; being static, it
	 * keeps its value across instances of this activity.
	 */
	public static boolean mRevertCamera = false;
	public static final int MODE_PHOTO = 0;
	public static final int MODE_AUDIO = 1;
	public static final int MODE_VIDEO = 2;
	public static  int version = 0;
	/**
	 * Holds the screen size bits read in onCreate; each is*Screen helper compares it with one
	 * size, so a SMALL or UNDEFINED size matches none of them.
	 */
	public static  int mScreenType = Configuration.SCREENLAYOUT_SIZE_LARGE;// setting default to large-means tab. 
	public static AlertDialog.Builder alertDialog = null;
	Handler handler;
	private ProgressDialog progressBar;

	/**
	 * Mode of the recorder now in the preview, or -1 when none is shown (quick view or gallery
	 * playback); the set*Mode methods act only when the mode differs, so -1 forces the next one to
	 * rebuild its view.
	 */
	public int mCurrentMode = -1;
	private static Vibrator mVibrator;

	/**
	 * A NORMAL size counts as the small-screen layout, which shows a file count instead of a
	 * thumbnail gallery and applies settings only through the sliding drawer.
	 */
	public static boolean isSmallScreen()
	{
		return mScreenType == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}
	public static boolean isXLargeScreen()
	{
		return mScreenType == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	public static boolean isLargeScreen()
	{
		return mScreenType == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	public void setTextCounterVisible(boolean flag)
	{
		TextView textPage = (TextView) findViewById(R.id.pagenumber);
		// INVISIBLE rather than GONE, so the counter keeps its space in the layout.
		int visibility = flag == true?View.VISIBLE:View.INVISIBLE;
		textPage.setVisibility(visibility);
	}

	/**
	 * Upload starts uploadFiles, "Don't upload" finishes without setting a result, and Cancel only
	 * dismisses the dialog.
	 */
	private void showDialogBox(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton("Upload",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				uploadFiles();
			}
		});
		alertbox.setNegativeButton("Don't upload",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				finish();
			}
		});
		alertbox.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		alertbox.show();
	}

	public static final int FLASH_AUTO = 1;
	public static final int FLASH_ON = 2;
	public static final int FLASH_OFF = 3;
	public static final int AUDIO = 2;
	public static final int VIDEO = 3;
	/**
	 * Starts at AUTO; onFlashButtonClicked cycles it AUTO, ON, OFF, then back to AUTO.
	 */
	public int flashState = FLASH_AUTO;
	Button buttonUpload = null;
	private void showDialog(final String message) {
		// Dialogs must be built on the UI thread; this is also called from the upload thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(MediaActivity.this);
				alertbox.setMessage(message);
				alertbox.show();
				Log.d("MediaActivity:", message);
			}
		});
	}

	/**
	 * Called from the upload thread, so the work is posted to the UI thread; the JSON string goes
	 * back under "uploadedids" with RESULT_OK before the activity closes.
	 */
	private void finishUpload(String result) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(progressBar.isShowing())
					progressBar.dismiss();

				// Set Result 
				Intent passBack = new Intent();
				passBack.putExtra("uploadedids", result);
				Log.d("MediaActivity:", "Upload finished");
				
				setResult(RESULT_OK, passBack);

				finish();

			}

		});

	}

	/**
	 * Gallery position last tapped; refreshDisplayAfterDelete uses it to select a neighbouring
	 * item after a delete.
	 */
	int selectNextItem;
	static final int IMAGES = 1;
	boolean mIsRecordMode = false;
	public int videoRotation = 0;
	CustomGalleryView customGalleryView = null;
	boolean singlePhotoMode = false;
	boolean isRecording = false;



	/**
	 * Mode chosen with the buttons; it can differ from mCurrentMode until applySettings or
	 * switchToSettingsMode brings the two into line.
	 */
	int mSettingsMode = -1;


	/***************Upload********************/
	String uploadUrl = "http://support.example/webservices/MobileService.asmx.asmx";
	/**
	 * Each click creates its own MediaPlayer at 20% volume and releases it on completion.
	 */
	public void  playClickSound()
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MediaPlayer mp = MediaPlayer.create(MediaActivity.this, R.raw.clickwav);
				mp.setVolume(0.2f, 0.2f);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		});
	}

	public void setAudioRecord(String record)
	{
		if(audioRecorderLayout != null)
			audioRecorderLayout.setAudioRecord(record);
	}





	/**
	 * Posted to the UI thread because the upload thread calls it; it relies on startProgress
	 * having already created progressBar.
	 */
	private void updateProgress(final int current,final int total)
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				progressBar.setMessage(String.format("Uploading %d of %d ...",current,total));
			}
		});
	}
	int progressCount = 0;
	/**
	 * The dialog is built in a later UI-thread pass, not before this method returns.
	 */
	private void startProgress(final int current,final int total)
	{
		// This code will always run on the UI thread, therefore is safe to modify UI elements.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar = ProgressDialog.show(MediaActivity.this, "IQ Enterprise",
						"Uploading...");
				progressBar.setMessage(String.format("Uploading %d of %d ...",current,total));
				Log.d("MediaActivity:", "Progress bar initialized");

			}
		});

	}
	CameraLayout cameraLayout = null;
	IQVideoRecorderLayout videoRecorderLayout = null;
	IQAudioRecorderLayout audioRecorderLayout = null;





	
	
	/**
	 * A null or empty url falls back to the live camera; any other value leaves record mode and
	 * hands the cleared container to IQPhotoPlayback, which is not kept in a field like the audio
	 * and video players.
	 */
	public void selectPhoto(String imageUrl)
	{
		Log.d("CameraLayout_selectphoto", "----------------------------------------------------------example vendor----------------------------------------------");

		
		if(imageUrl == null || imageUrl.length() == 0)
		{
			setPhotoMode();
			return;
		}


		mIsRecordMode = false;

		LinearLayout previewer = destroyPreviewer();


		if(previewer != null)
		{
			new IQPhotoPlayback(MediaActivity.this, MediaActivity.this, imageUrl, previewer);

		}
	}
IQAudioPlayback mAudioPlayBack = null;
IQVideoPlayback mVideoPlayBack = null;

/**
 * Empties the preview container and stops any audio playback, then returns the container; when the
 * layout has no preview view it returns null and callers add nothing.
 */
private LinearLayout destroyPreviewer() {
	LinearLayout previewer = (LinearLayout)findViewById(R.id.preview);


	if(previewer != null)
	{
		previewer.removeAllViews();
		releaseAllPreviews();
		mVideoPlayBack = null;
		mAudioPlayBack = null;
	}
	return previewer;
}

/**
 * Only null is ignored here; an empty url still clears the preview and builds a player.
 */
private void selectAudio(String imageUrl)
{
	Log.d("CameraLayout_selectaudio", "----------------------------------------------------------example vendor----------------------------------------------");

	if(imageUrl == null)
		return;

	mIsRecordMode = false;

	LinearLayout previewer = destroyPreviewer();


	if(previewer != null)
	{

		mAudioPlayBack = new IQAudioPlayback(this,MediaActivity.this,imageUrl);
		previewer.addView(mAudioPlayBack);
	}

}
private void selectVideo(String imageUrl)
{
	Log.d("CameraLayout_selectvideo", "----------------------------------------------------------example vendor----------------------------------------------");
	if(imageUrl == null)
		return;

	mIsRecordMode = false;

	LinearLayout previewer = destroyPreviewer();

	if(previewer != null)
	{
		mVideoPlayBack = new IQVideoPlayback(this,MediaActivity.this,imageUrl);
		previewer.addView(mVideoPlayBack);
	}


}


/**
 * Only audio playback is stopped; any exception from stopPlay is swallowed, so clearing the
 * preview goes on.
 */
private void releaseAllPreviews() {
	try{
		if(mAudioPlayBack != null)
		{
			mAudioPlayBack.stopPlay();
		}
	}
	catch(Exception ex){

	}
}

/**
 * Set once the quick-view button has been widened, so its width is changed only on the first count
 * display.
 */
boolean flag = false;
/**
 * The upload button shows only when saved files exist; small screens then show just a count, while
 * other screens rebuild the whole thumbnail gallery on every call and show any error in a dialog.
 */
public void display()
{

	List<String> files = IQUtils.getAllFiles();
	int visibility = files != null && files.size() > 0?View.VISIBLE:View.INVISIBLE;
	if(buttonUpload != null)
		buttonUpload.setVisibility(visibility);
	
	if(isSmallScreen())
	{
		displayNoOfMediaFiles();
	}
	else
	{
		Log.d("MediaActivity:", "Displaying the thumbnails and preview");



		LinearLayout thumbNails = (LinearLayout)findViewById(R.id.gallerylayoutholder);


		Log.d("MediaActivity:", "Removing all child views from thumbnail view");

		if(thumbNails != null)
		{
			thumbNails.removeAllViews();
			try{

				customGalleryView = new CustomGalleryView(this, galleryItemClickListener);
				View thumbNailView = customGalleryView.getLayoutView();
				// Gallery fills the width of its holder and takes only the height it needs.
				thumbNailView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				thumbNails.addView(thumbNailView);

			}
			catch(Exception ex)
			{
				showDialog(ex.toString());
			}
		}
	}
}
/**
 * Skipped while quick view is open, because that mode takes over the button's icon and clears its
 * text; with 3 files the button reads "3".
 */
private void displayNoOfMediaFiles() {
	if(!isInQuickMode)
	{

		List<String> filelist = IQUtils.getAllFiles();
		Button textPage = (Button)findViewById(R.id.quickviewbutton);
		ViewGroup.LayoutParams params = textPage.getLayoutParams();
				
		if(!flag)
		{
			params.width = 60; //this is in pixels
			textPage.setLayoutParams(params);
			flag = true;
		}
		
		textPage.setText(String.format("%d", filelist.size()));

	}
}

/**
 * Replaces the preview with a QuickView and sets quick mode; mCurrentMode is left for the caller
 * to change.
 */
private void refreshQuickView()
{
	LinearLayout previewer = destroyPreviewer();
	QuickView viewQuick = null;
		if(previewer != null)
		{
			viewQuick = new QuickView(this, this,previewer);
			previewer.addView(viewQuick);
			isInQuickMode = true;
			mIsRecordMode = false;

		}
}

boolean isInQuickMode = false;
/**
 * Toggles quick view. Opening closes the drawer, saves the current mode in mSettingsMode, shows
 * that mode's icon on the button and sets mCurrentMode to -1. For example, in video mode one tap
 * stores VIDEO and shows the video icon; a second tap calls switchToSettingsMode, whose
 * setVideoMode rebuilds the recorder because -1 differs from VIDEO, and the button goes back to
 * the photos icon with the file count.
 */
View.OnClickListener quickViewListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {

		Button quickviewIcon = (Button)findViewById(R.id.quickviewbutton);
		int iconID = R.drawable.photos1;
		vibrate();
		if(isInQuickMode)
		{
			setTextCounterVisible(false);
			isInQuickMode = false;
			releaseAllPreviews();
			mIsRecordMode = false;
			switchToSettingsMode();
			displayNoOfMediaFiles();
		}
		else
		{
			closeSlidingMenu();

			mSettingsMode = mCurrentMode;
			switch(mCurrentMode)
			{
			case MODE_PHOTO:
				iconID = R.drawable.camera;
				break;
			case MODE_AUDIO:
				iconID = R.drawable.mic;
				break;
			case MODE_VIDEO:
				iconID = R.drawable.video;
				break;
			}

			setTextCounterVisible(true);

			refreshQuickView();

			quickviewIcon.setText("");
			// -1 makes the later switch back rebuild the saved mode's recorder instead of treating
			// it as still active.
			mCurrentMode = -1;

		}
		quickviewIcon.setBackgroundResource(iconID);
	}
};

public void closeSlidingMenu() {
	SlidingDrawer slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
	slidingDrawer.close();
}

/**
 * Only large and extra-large screens preview files. The kind comes from the file name, ignoring
 * case: "aud" is checked first, then "vid", and anything else plays as a photo. The mode icons are
 * reset afterwards because no recorder is active while a file is shown.
 */
public void selectFileFromGallery(String imageUrl)
{
	
	if((isLargeScreen() || isXLargeScreen()))
	{
		mCurrentMode = -1;
		releaseAllPreviews();
		if(imageUrl.toLowerCase().contains("aud"))
		{
			selectAudio(imageUrl);
		}
		else if(imageUrl.toLowerCase().contains("vid"))
		{
			selectVideo(imageUrl);
		}
		else
			selectPhoto(imageUrl);
		
		resetImages();
	}
	
}

/**
 * Stores the tapped position for refreshDisplayAfterDelete, then asks the gallery adapter for that
 * position's file name.
 */
AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		selectNextItem = position;

		CustomGalleryView.CustomImageAdapter imageAdapter = (CustomGalleryView.CustomImageAdapter)parent.getAdapter();
		String imageUrl = imageAdapter.getFileNameAt(position);
		selectFileFromGallery(imageUrl);
	}

};

public void vibrate()
{ 
	vibrateWith(MediaActivity.this);
}
/**
 * The Vibrator is fetched from the first context passed and cached in a static field; each call
 * buzzes for 25 ms, and any exception is ignored.
 */
public static void vibrateWith(Context act)
{
	// Get instance of Vibrator from current Context 


	try {
		if(mVibrator == null)
		{
			mVibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Vibrate for 25 milliseconds 
		mVibrator.vibrate(25);
	} catch (Exception e) {
	}

}
int totalFiles = 0;
boolean uploadFlag = false;
/**
 * Sets uploadFlag so the back button then closes without asking. The file list is read here for
 * the total and again inside the thread. progressCount starts at 1 and is shown before it is
 * incremented, so with 3 files the messages read "1 of 3", "2 of 3", "3 of 3".
 */
private void uploadFiles()
{
	uploadFlag = true;
	List<String> totalFilesName = IQUtils.getAllFiles();
	totalFiles = totalFilesName.size();

	startProgress(1,totalFiles);
	progressCount = 1;
	Thread uploadThread = new Thread(){
		public void run(){

			JSONArray resultArray = new JSONArray();
			try{

				List<String> filelist =IQUtils.getAllFiles();
				if(filelist != null){


					int totalFileCount = 1;
					// Each file gets a random UUID sent as "fileid" and a JSON entry naming that
					// id with an extension. Only an HTTP 201 reply adds the entry, and a failed
					// file shows a dialog and the loop moves on. For example, with 3 files where
					// the second fails, the array returned holds 2 entries.
					for(int i = 0; i < filelist.size(); i++)
					{
						updateProgress(progressCount,totalFiles);
						progressCount++;
						try{
							FileUploader fileUploader = new FileUploader();
							// The URL is set through the class on each pass, using the value read
							// from the intent in onCreate.
							FileUploader.setUrl(uploadUrl);

							HashMap<String,String> params = new HashMap<String,String>();

							// Generate UUID
							UUID uuid = UUID.randomUUID();
							String randomUUIDString = uuid.toString();

							params.put("fileid", randomUUIDString);

							JSONObject obj = new JSONObject();
							obj.put("Name", "FileId");
							String filename = filelist.get(i);
							// Extension follows the name test used for previews: "aud" gives 3gp,
							// "vid" gives mp4, and anything else stays jpg.
							String type = "jpg";

							if(filename.toLowerCase().contains("aud"))
							{
								type = "3gp";
							}
							else if(filename.toLowerCase().contains("vid"))
							{
								type = "mp4";
							}

							obj.put("Value", randomUUIDString+"."+type);
							FileUploader.ReturnCode retCode =	fileUploader.uploadFile(filename, params);
							if(retCode == FileUploader.ReturnCode.http201)
							{
								// This file was posted successfully.
								resultArray.put(obj);
							}
						}
						catch(Exception ex)
						{
							showDialog(ex.toString());
						}
						totalFileCount++;
					}
				}
				else
				{
					showDialog("There are no files");
				}


			}
			catch(Exception ex)
			{
				showDialog(ex.getMessage());
			}
			// Runs after every path, errors included, so the progress dialog is closed and a
			// result, possibly an empty array, is always returned.
			finishUpload(resultArray.toString());
		}
	};

	uploadThread.start();
}



	/**
	 * The argument is ignored; the view is rebuilt from the files on disk.
	 */
	public void refreshDisplay(String filelist)
	{
		display();
	}
	
	/**
	 * Small screens rebuild the quick view; if no files remain, the button goes back to the photos
	 * icon with a count of 0 and the camera returns, with mCurrentMode set to -1 first so
	 * setPhotoMode rebuilds it. Larger screens reselect a neighbouring gallery item and preview
	 * it.
	 */
	public void refreshDisplayAfterDelete()
	{
		refreshDisplay("");
		List<String> files = IQUtils.getAllFiles();
		Button quickviewIcon = (Button)findViewById(R.id.quickviewbutton);
		
		if(isSmallScreen())
		{
			refreshQuickView();
			if(files == null || files.size() <= 0)
			{
				quickviewIcon.setBackgroundResource(R.drawable.photos1);
				quickviewIcon.setText(String.format("%d", files.size()));
				isInQuickMode = false;
				mCurrentMode = -1;
				setPhotoMode();
			}
			
		}
		else
		{
			if(files == null || files.size() <= 0)
			{
				mCurrentMode = -1;
				setPhotoMode();
			}
			
			// Keeps the same position if it is still in range, or else takes the last item: with 5
			// files, deleting position 4 leaves 4 files, and since 4 > 3 item 3 is selected.
			if(files.size() > 0 && files.size() - 1 >= selectNextItem )
			{
				customGalleryView.selectItem(selectNextItem);
			}
			else if(files.size() == selectNextItem || files.size() - 1 < selectNextItem)
			{	customGalleryView.selectItem(files.size() - 1);
			}
			
			String sel = customGalleryView.selectedFileName();
			if(sel != null && sel.length() > 0)
			{
				selectFileFromGallery(sel);
			}
		}

	}
	/**
	 * Opens or closes the options drawer that holds the flash, revert and done buttons.
	 */
	View.OnClickListener showOptionsListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			vibrate();
			
			SlidingDrawer slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
			slidingDrawer.toggle();

		}

	};
	public boolean isModeChanged()
	{
		return mSettingsMode != mCurrentMode;
	}
	/**
	 * Posted to the UI thread so it can be called from any thread.
	 */
	public void toggleSlider()
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run() {

				SlidingDrawer slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
				slidingDrawer.toggle();

			}

		});
	}
	
	/**
	 * Activates the recorder for mSettingsMode; -1 or any other value does nothing. The photo case
	 * highlights its icon first, since setPhotoMode resets and highlights icons only when the mode
	 * really changes.
	 */
	private void switchToSettingsMode()
	{
		switch(mSettingsMode)
		{
		case MODE_PHOTO:
			ImageButton photoicon = (ImageButton)findViewById(R.id.PhotoIcon);
			photoicon.setImageResource(R.drawable.camerapressed);
			setPhotoMode();
			break;
		case MODE_AUDIO:
			resetImages();
			ImageButton audioicon = (ImageButton)findViewById(R.id.AudioIcon);
			audioicon.setImageResource(R.drawable.micpressed);
			setAudioMode();
			break;
		case MODE_VIDEO:
			resetImages();
			ImageButton videoicon = (ImageButton)findViewById(R.id.VideoIcon);
			videoicon.setImageResource(R.drawable.videopressed);
			setVideoMode();
			break;
		}
	}
	@Override
	public void onCreate(android.os.Bundle icicle) {
		super.onCreate(icicle);
		// Devices at FROYO or older are locked to landscape.
		version = android.os.Build.VERSION.SDK_INT;
		if(version <= android.os.Build.VERSION_CODES.FROYO)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Must be requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask keeps only the size bits; this must come before display, which branches on
		// screen size.
		mScreenType =  getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if(!isLargeScreen() && isXLargeScreen())
		{
		}
		setContentView(R.layout.media);
		
		handler = new Handler();

		display();

		uploadUrl  = getIntent().getExtras().getString("url");

		Button buttonCancel = (Button)findViewById(R.id.BackToPropertiesIcon);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Once an upload has started the screen closes at once; otherwise saved files
				// trigger a confirmation first.
				if(!uploadFlag)
				{
					List<String> totalFilesName = IQUtils.getAllFiles();
					totalFiles = totalFilesName.size();
					if(totalFiles > 0)
					{
						showDialogBox("You are about to exit without uploading files to the server.No response will be returned to the caller if you do this.Are you sure you want to do this?");
					}
					else
						finish();
				}
				else
					finish();
			}
		});

		ImageButton photoicon = (ImageButton) findViewById(R.id.PhotoIcon);
		if (photoicon != null) {
			photoicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vibrate();
					resetImages();
					// Small screens only store the choice here; it takes effect when Done in the
					// drawer calls applySettings.
					mSettingsMode = MODE_PHOTO;	
					photoicon.setImageResource(R.drawable.camerapressed);
					if(!isSmallScreen())
					{
						applySettings();
					}
					changeFlashButtonIcon();
				}
			});
		}

		ImageButton audioicon = (ImageButton) findViewById(R.id.AudioIcon);
		if (audioicon != null) {
			audioicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vibrate();
					resetImages();
					audioicon.setImageResource(R.drawable.micpressed);
					mSettingsMode = MODE_AUDIO;
					
					if(!isSmallScreen())
					{
						applySettings();
					}
				}
			});
		}


		ImageButton videoicon = (ImageButton) findViewById(R.id.VideoIcon);
		if (videoicon != null) {
			videoicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					vibrate();
					resetImages();
					mSettingsMode = MODE_VIDEO;
					videoicon.setImageResource(R.drawable.videopressed);
					if(!isSmallScreen())
					{
						applySettings();
					}
				}
			});
		}

		buttonUpload = (Button)findViewById(R.id.UploadIcon);
		buttonUpload.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				uploadFiles();
			}
		});

		// Starts hidden; a later display call shows it when files exist.
		if(buttonUpload != null)
			buttonUpload.setVisibility(View.INVISIBLE);
		// Setting both modes to photo leaves applySettings nothing to switch on first use.
		mSettingsMode = MODE_PHOTO;
		setPhotoMode();
		
		Button thumbnailIcon = (Button)findViewById(R.id.quickviewbutton);
		if(thumbnailIcon != null)
		{
			thumbnailIcon.setOnClickListener(quickViewListener);
		}
		setListenersForSmallScreenOptions();
	}

	/**
	 * Does nothing if photo mode is already active; otherwise it tears down the video and audio
	 * recorders and reuses an existing camera view.
	 */
	private void setPhotoMode() {
		if(mCurrentMode != MODE_PHOTO)
		{
			removeVideoRecorder();
			removeAudioRecorder();

			mCurrentMode = MODE_PHOTO;
			resetImages();
			ImageButton photoicon = (ImageButton)findViewById(R.id.PhotoIcon);
			photoicon.setImageResource(R.drawable.camerapressed);

			if(cameraLayout == null)
			{
				cameraLayout = new CameraLayout(this); 
			}
			setPreviewer(cameraLayout);

		}
	}
	/**
	 * On small screens flash and revert only record the choice (the camera calls are skipped), and
	 * Done closes the drawer and applies both through applySettings.
	 */
	private void setListenersForSmallScreenOptions()
	{
		if(isSmallScreen())
		{
			View.OnClickListener flashButtonListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					IQVideoSurface surface = getCurrentVideoSurface();
					if(surface != null)
					{
						onFlashButtonClicked(v, surface);
					}
				}
			};
			
			View.OnClickListener revertButtonListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					IQVideoSurface surface = getCurrentVideoSurface();
					if(surface != null)
					{
						onRevertClicked(surface);
					}
					switchToSettingsMode();
				}
			};
			
			View.OnClickListener doneButtonListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					vibrate();
					toggleSlider();
					applySettings();
				}
			};
			
			
			ImageButton flashButton = (ImageButton) findViewById(R.id.flashlight);
			flashButton.setOnClickListener(flashButtonListener);
			
			ImageButton revertfromcamera = (ImageButton) findViewById(R.id.revertfromcamera);
			revertfromcamera.setOnClickListener(revertButtonListener);
			
			ImageButton doneButton = (ImageButton) findViewById(R.id.SaveOptions);
			doneButton.setOnClickListener(doneButtonListener);
			
		}
	}
	/**
	 * Audio mode and -1 return null, so flash and revert are then ignored.
	 */
	private IQVideoSurface getCurrentVideoSurface() {
		 if(mCurrentMode == MODE_PHOTO && cameraLayout != null)
		{
			return cameraLayout.getVideoSurface();
		}
		else if(mCurrentMode == MODE_VIDEO && videoRecorderLayout != null)
		{
			return videoRecorderLayout.getVideoSurface();
		}
		return null;
	}

	/**
	 * Cycles the flash state and its icon: AUTO becomes ON with the flashon image, and so on. The
	 * camera is changed at once only on larger screens.
	 */
	public void onFlashButtonClicked(View v,IQVideoSurface camera)
	{
		vibrate();
		ImageButton flashButton = (ImageButton) v;
		mChangeFlashState = true;
		switch(flashState)
		{
		case FLASH_AUTO:
			flashButton.setImageResource(R.drawable.flashon);
			flashState = FLASH_ON;
			if(!isSmallScreen())
			{
				camera.changeStateToOn();
			}
			break;
		case FLASH_ON:
			flashButton.setImageResource(R.drawable.flashoff);
			flashState = FLASH_OFF;
			if(!isSmallScreen())
			{
				camera.changeStateToOff();
			}
			break;
		case FLASH_OFF:
			flashButton.setImageResource(R.drawable.flashauto);
			flashState = FLASH_AUTO;
			if(!isSmallScreen())
			{
				camera.changeStateToAuto();
			}
			break;
		}
	}

	/**
	 * Larger screens flip the camera at once; small screens apply the flag later through
	 * revertCamera(mRevertCamera) in applySettings.
	 */
	public void onRevertClicked(IQVideoSurface camera)
	{
		vibrate();
		mRevertCamera = !mRevertCamera;
		if(!isSmallScreen())
		{
			camera.revertCamera();
		}
	}
	/**
	 * Set true by a flash click and cleared once applySettings has pushed the state to a surface.
	 */
	private boolean mChangeFlashState;
	/**
	 * The mode is switched first so getCurrentVideoSurface returns the new mode's surface before
	 * revert and flash are applied.
	 */
	public void applySettings()
	{
		if(mSettingsMode != mCurrentMode)
		{
			switchToSettingsMode();
		}
		IQVideoSurface currentLayout = getCurrentVideoSurface();
		if(currentLayout != null)
		{
			currentLayout.revertCamera(mRevertCamera);
			changeFlashTo(currentLayout);
			mChangeFlashState = false;
		}

	}
	
	/**
	 * Null is allowed, which covers audio mode and an empty preview.
	 */
	public void changeFlashTo(IQVideoSurface cameraVideoSurface)
	{
		if(cameraVideoSurface != null)
		{
			switch(flashState)
			{
			case FLASH_AUTO:
				cameraVideoSurface.changeStateToAuto();
				break;
			case FLASH_ON:
				cameraVideoSurface.changeStateToOn();
				break;
			case FLASH_OFF:
				cameraVideoSurface.changeStateToOff();
				break;
			}
		}
	}
	
	/**
	 * Dropping the reference makes the next video mode build a new recorder.
	 */
	private void removeVideoRecorder()
	{
		if(videoRecorderLayout != null)
		{
			videoRecorderLayout.removeAllViewsInLayout();
			videoRecorderLayout = null;
		}

	}
	/**
	 * Recording is stopped before the views are removed, so leaving audio mode ends any recording
	 * in progress.
	 */
	private void removeAudioRecorder() {
		if(audioRecorderLayout != null)
		{
			audioRecorderLayout.stopRecording();
			audioRecorderLayout.removeAllViewsInLayout();
			audioRecorderLayout = null;
		}

	}
	private void removePhotoRecorder() {

		if(cameraLayout != null)
		{
			cameraLayout.removeAllViewsInLayout();
			cameraLayout = null;
		}
	}
	/**
	 * Goes through destroyPreviewer, so any playback is stopped and the container cleared before
	 * the new view is added.
	 */
	private void setPreviewer(View view)
	{
		LinearLayout previewer = destroyPreviewer();


		if(previewer != null)
		{
			previewer.addView(view);
		}
	}

	private void setVideoMode() {

		if(mCurrentMode != MODE_VIDEO)
		{
			removePhotoRecorder();
			removeAudioRecorder();
			mCurrentMode = MODE_VIDEO;
			resetImages();
			ImageButton videoicon = (ImageButton) findViewById(R.id.VideoIcon);
			videoicon.setImageResource(R.drawable.videopressed);

			if(videoRecorderLayout == null)
			{
				videoRecorderLayout = new IQVideoRecorderLayout(this); 
			}
			setPreviewer(videoRecorderLayout);
			
			// The recorder may be newly built, so the stored flash state is applied to its
			// surface.
			changeFlashTo(getCurrentVideoSurface());
			
			
		}
	}
	private void setAudioMode() {

		if(mCurrentMode != MODE_AUDIO)
		{
			removeVideoRecorder();
			removePhotoRecorder();
			mCurrentMode = MODE_AUDIO;
			resetImages();
			ImageButton audioicon = (ImageButton) findViewById(R.id.AudioIcon);
			audioicon.setImageResource(R.drawable.micpressed);
			if(audioRecorderLayout == null)
			{
				audioRecorderLayout = new IQAudioRecorderLayout(this); 
			}
			setPreviewer(audioRecorderLayout);

		}
	}
	/**
	 * Puts all three mode buttons in their unpressed state; callers then highlight the active one.
	 */
	private void resetImages() {

		{
			ImageButton photoicon = (ImageButton) findViewById(R.id.PhotoIcon);
			photoicon.setImageResource(R.drawable.camera);
		}
		{
			ImageButton audioicon = (ImageButton) findViewById(R.id.AudioIcon);
			audioicon.setImageResource(R.drawable.mic);
		}
		{
			ImageButton videoicon = (ImageButton) findViewById(R.id.VideoIcon);
			videoicon.setImageResource(R.drawable.video);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	}

	@Override
	public void finish() {
		super.finish();
	}
    /**
     * Brings the flash icon into line with flashState without touching the camera.
     */
    public void changeFlashButtonIcon()
    {
    	ImageButton flashButton = (ImageButton)findViewById(R.id.flashlight);
    	switch(flashState)
    	{
    	case FLASH_AUTO:
    		flashButton.setImageResource(R.drawable.flashauto);
    		break;
    	case FLASH_ON:
    		flashButton.setImageResource(R.drawable.flashon);
    		break;
    	case FLASH_OFF:
    		flashButton.setImageResource(R.drawable.flashoff);
    		break;
    	}
    }

	/**
	 * While IQVideoSurface reports a recording, the screen is locked to the named orientation,
	 * ignoring case, and an unknown name leaves the request unchanged; otherwise it follows the
	 * sensor.
	 */
	protected void setOrientation(String orientation) {
		isRecording = IQVideoSurface.mIsRecording;
		if(isRecording)
		{
			if(orientation.equalsIgnoreCase("landscape"))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if(orientation.equalsIgnoreCase("portrait"))	
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if(orientation.equalsIgnoreCase("reverselandscape"))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else if(orientation.equalsIgnoreCase("reverseportrait"))	
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}
}
