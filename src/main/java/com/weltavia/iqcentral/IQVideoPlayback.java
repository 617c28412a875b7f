/*
 * Shows one stored video with a play/pause button, a delete button and a remaining-time readout.
 * The constructor inflates the player layout, wires the listeners, reads the total duration from
 * the file's metadata and starts playback at once. While mIsRunning is true, a Handler reposts
 * runTimer every second to refresh the countdown. resetImages ends that loop and restores the play
 * image; completion, pause, initialize and the play button all go through it. The host
 * MediaActivity supplies the inflater, vibration and the refresh after a delete.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class IQVideoPlayback  extends LinearLayout implements IIQMediaView
{
	ExtendedVideoView videoController;
	boolean mIsRunning = false;	
	View inflatedViewLayout = null;
	String vidPath="";
	TextView textView = null;
	private Handler handler;
	int totalDuration =0;
	FrameLayout videoPlayLayoutFrame = null;
	MediaActivity mActivity;
	
	public IQVideoPlayback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IQVideoPlayback(Context context, MediaActivity activity, String videoPath) {
		super(context);
		
		// Must be set before createLayout, which inflates the player layout through
		// mActivity.getLayoutInflater().
		mActivity = activity;
		createLayout(videoPath);
		vidPath = videoPath;
	}
	
	/**
	 * Builds the playback view for the given video path and starts playing it
	 */
	private void createLayout(String videoPath) {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                							LinearLayout.LayoutParams.FILL_PARENT));
		this.setGravity(Gravity.CENTER);
		
		inflatedViewLayout = getVideoPlayerLayout();
		videoPlayLayoutFrame = (FrameLayout)inflatedViewLayout.findViewById(R.id.videoplaywindowParent);
		final ExtendedVideoView myVideoView = (ExtendedVideoView) inflatedViewLayout.findViewById(R.id.myNewVideoView);
		
		addView(inflatedViewLayout);
		
		Log.d("MediaActivity:","Set the video file path to the stored video file name");
		myVideoView.setVideoURI(Uri.parse(videoPath));
		Log.d("MediaActivity:","New media controller instance created and linked to the video view");
		videoController= myVideoView;	
		Log.d("MediaActivity:","Focus requested for video view");
		myVideoView.requestFocus();
		Log.d("MediaActivity:","Video view started");
		myVideoView.setOnCompletionListener(
			    new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setTextCounterVisible(false);
						resetImages();
						setActualDuration();
					}
			});
        
		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    
                }
            });		
		
		// handler and runTimer must exist before autoPlay posts the timer below. runTimer's field
		// initializer (null) runs before the constructor body, so this assignment is the one that
		// stays.
		handler = new Handler();
		// Each run refreshes the countdown and reposts itself one second later only while
		// mIsRunning is true. Once resetImages clears the flag and removes callbacks, the loop
		// ends.
		runTimer = new Runnable() {
			@Override
			public void run() {
					setVideoDurationView();		
					if (mIsRunning) {
						handler.postDelayed(this, 1000);
					}
			}
		};			
		
		// The duration comes back from the metadata as a string of milliseconds. If the file has
		// no duration entry, parseInt receives null and throws NumberFormatException, so
		// construction fails.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		String mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		totalDuration = Integer.parseInt(mDuration);
		autoPlay(myVideoView);
		// Shows the full length before the first tick; for example, 95000 ms shows 00:01:35. A
		// second later runTimer replaces it with live values.
		setActualDuration();
		
	}
	
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// wid works out to the height: with width 480 and height 800, 384000 / 480 = 800.
		// Landscape passes (height, width) to changeVideoSize. Portrait passes the height twice
		// and also fixes the surface holder at height by width.
		int height = inflatedViewLayout.getHeight();
		int width = inflatedViewLayout.getWidth();
		int area = width * height;
		int wid = area / width;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoController.changeVideoSize(wid ,inflatedViewLayout.getWidth());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoController.changeVideoSize(inflatedViewLayout.getHeight(), wid);
			videoController.getHolder().setFixedSize(inflatedViewLayout.getHeight(), inflatedViewLayout.getWidth());
		}
	}
	
	
	public void setTextCounterVisible(boolean bVisibility) {
	}
	
    Runnable runTimer = null;
	
	private void autoPlay(ExtendedVideoView myVideoView) {
		mIsRunning = true;
		setTextCounterVisible(true);
		ImageButton playMediaImage = (ImageButton) inflatedViewLayout.findViewById(R.id.videoplaycontrol);
		playMediaImage.setImageResource(R.drawable.pause24);
		handler.postDelayed(runTimer, 1000);
		myVideoView.start();	
	}
	
	/**
	 * Toggles on mIsRunning. When stopped, it refreshes the readout, shows the pause image, starts
	 * the video and restarts the one-second loop. When running, it pauses, and resetImages stops
	 * the loop and clears the flag.
	 */
	OnClickListener playmediaListener = new OnClickListener()
    {
	@Override
	public void onClick(View viewElement)
	{
		
		if (mIsRunning == false)
		{	
   			setVideoDurationView();
   			
   			setTextCounterVisible(true);
    		ImageButton playMediaImage = (ImageButton) inflatedViewLayout.findViewById(R.id.videoplaycontrol);
    		playMediaImage.setImageResource(R.drawable.pause24);
    		videoController.start();
    		// Flips false to true here, so runTimer keeps reposting itself.
    		mIsRunning = !mIsRunning;
    		handler.postDelayed(runTimer, 1000);		
		}
		else
		{
			videoController.pause();
			setVideoDurationView();
			
			resetImages();
		}
	}};
	
	
	/**
	 * Gets the video player layout by inflating
	 * @return view to be included in page layout
	 */
	private View getVideoPlayerLayout()
	{
		View videoView = mActivity.getLayoutInflater().inflate(R.layout.videoplaylayout, null);
		setVideoControllerButtonListener(videoView);
		return videoView;
	}
	
	/**
	 * Attaches the play and delete listeners and looks up the time text view
	 * @param videoView inflated player layout
	 */
	private void setVideoControllerButtonListener(View videoView)
	{
		ImageButton playmedia = (ImageButton)videoView.findViewById(R.id.videoplaycontrol);
	    playmedia.setOnClickListener(playmediaListener);

	    ImageButton deletethisVideo = (ImageButton)videoView.findViewById(R.id.deletethisvideo);
	    deletethisVideo.setOnClickListener(deleteListener);
	    
	    textView= (TextView)videoView.findViewById(R.id.videoplaytime);
	}
	
	
	
	/**
	 * Stops the timer, marks playback as stopped and shows the play image
	 */
	private void resetImages(){
		// Drops any queued tick so no refresh lands after playback stops. Clearing the flag also
		// stops a tick that is already running from reposting.
		handler.removeCallbacks(runTimer);
		mIsRunning = false;
		
		ImageButton playMediaImage = (ImageButton) inflatedViewLayout.findViewById(R.id.videoplaycontrol);
		playMediaImage.setImageResource(R.drawable.play24);
	}
	
    /**
     * Sets the duration against current position
     */
	public void setVideoDurationView () {
		
		// Posting through textView runs the position read and the text update on the UI thread.
		textView.post(new Runnable() {
        @Override
        public void run() {
        		int dur = videoController.getDuration();
    			int cur = videoController.getCurrentPosition();   
    			setDurationText(cur, dur);
          }
		});
	}
	
	/**
	 * Sets the actual duration of the video. This will be used as initial text in preparation to get ready to play
	 */
	public void setActualDuration () {
		
		textView.post(new Runnable() {
        @Override
        public void run() {
        		int cur = 0;    
        		int dur = totalDuration;
        		setDurationText(cur, dur);
          }
		});
	}

    /**
     * Sets the text for playback remaining time
     * @param cur current position in milliseconds
     * @param dur duration in milliseconds
     */
	private void setDurationText(int cur, int dur)
	{
		 // Integer division drops the sub-second part; for example, dur 3725400 and cur 400 give
		 // 3725 s, shown as 01:02:05.
		 int duration = (dur - cur)/1000;                 
		 int seconds = duration % 60;
		 int hours = duration / 3600;
		 int minutes = duration % 3600 / 60;
		 String countDown = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		 textView.setText(countDown);
	}
	
	@Override
	public void pause() {
		
		if(videoController!=null) {
			videoController.pause();
		}
		
		resetImages();
	}
	
	@Override
	public void initialize() {
		// Rewinds to the start and shows the full duration. resetImages leaves the controls in the
		// stopped state.
		if(videoController!=null) {
			videoController.seekTo(0);
			setActualDuration();
		}
		
		resetImages();
	}
	
	
    OnClickListener deleteListener = new OnClickListener()
    {
    	@Override
    	public void onClick(View viewElement)
    	{
    		// Stops the ticking and deletes the file at vidPath; IQUtils.DeleteFile swallows any
    		// exception. The activity then rebuilds its display.
    		mActivity.vibrate();
    		handler.removeCallbacks(runTimer);
    		IQUtils.DeleteFile(vidPath);
    		mActivity.refreshDisplayAfterDelete();    	
    	}
    };

}
