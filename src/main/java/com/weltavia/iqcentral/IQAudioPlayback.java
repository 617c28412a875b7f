/*
 * Plays one recorded audio file through an AudioView and shows a countdown of the remaining time,
 * with a play/pause button and a delete button. Construction inflates the controls into this view,
 * wires their listeners, reads the total length from the file's metadata, starts playback unless
 * the screen is small, and then shows the full length. While playing, a Handler re-posts runTimer
 * each second to redraw the countdown from the controller's duration and position. Completion,
 * pause, stop and delete all cancel that callback and restore the play image, and mIsRunning
 * decides what a click on the play button does.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class IQAudioPlayback extends LinearLayout implements IIQMediaView
{
	/**
	 * The AudioView built in createLayout; every playback call goes through it.
	 */
	AudioView audioController;
	/**
	 * True after autoPlay or a play click starts playback; false after completion, pause, stop or
	 * delete.
	 */
	boolean mIsRunning = false;
	LinearLayout audioPlayLayoutInner  = null;
	TextView textView = null;
	/**
	 * Length in milliseconds from the file's duration metadata, shown by setActualDuration.
	 */
	private int totalDuration;
	
	String mAudioPath = "";
	MediaActivity mActivity;

    /**
     * Used for inflation from XML; it skips createLayout, so the controller, handler and text view
     * stay unset.
     */
    public IQAudioPlayback(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
	}
    
	public IQAudioPlayback(Context context, 
            MediaActivity activity,
            String audioPath)
    { 
		// Call the super-class.
		super(context);
		this.mAudioPath = audioPath;
		this.mActivity = activity;
		createLayout(audioPath);
	}    
	private void createLayout(		
			String audioPath		
			)
	{
		AudioView myAudioView = new AudioView(this.mActivity);
		// Must run before setActualDuration and autoPlay, since it sets textView and
		// audioPlayLayoutInner and attaches the button listeners.
		View inflatedViewLayout = getAudioPlayerLayout();
		Log.d("MediaActivity:", "Set the video file path to the stored video file name");		
		myAudioView.setAudioPath(audioPath);	
		Log.d("MediaActivity:", "New media controller instance created and linked to the video view");
		audioController = myAudioView;
		Log.d("MediaActivity:", "Focus requested for video view");
		myAudioView.requestFocus();		
		Log.d("MediaActivity:", "Video view started");				
		
		
								
		myAudioView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				
			public void onPrepared(MediaPlayer mp) {								
			}
		});
		
		myAudioView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(runTimer);
				mIsRunning = false;
				resetImages();				
				setActualDuration();
				
			}
		});

		// The completion listener reads handler and runTimer when it fires, so assigning them
		// after registering it works, but they must exist before autoPlay posts runTimer.
		handler = new Handler();   
		
		runTimer = new Runnable() {
			@Override
			public void run() {
				setAudioDurationView();
				/* Redraw every second */
				handler.postDelayed(this, 1000);
			}
		};	
		
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		retriever.setDataSource(audioPath);

		// Get the duration of the audio file
		String mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If the file has no duration metadata, extractMetadata returns null and parseInt throws,
		// ending construction.
		totalDuration = Integer.parseInt(mDuration);
		// On small screens playback waits for the user to press play.
		if (!MediaActivity.isSmallScreen())
		//Try auto play
			autoPlay(myAudioView, inflatedViewLayout);

		//Show the initial duration
		setActualDuration();

	}

	private String getAudioDuration() {
		
        int mDuration = audioController.getDuration();
        int cur = audioController.getCurrentPosition();

		String countDown = calculateTime(mDuration, cur);
		
		return countDown;
	}

	private String calculateTime(int mDuration, int cur) {
		
		
		// Integer division drops leftover milliseconds: 3725999 ms remaining gives 3725 seconds.
		// For 3725 seconds the hours are 1, the minutes 62 % 60 = 2 and the seconds 5, giving
		// "01:02:05".
		int rem = (mDuration - cur) / 1000;

		// The casts truncate toward zero, which matches integer division while rem is not
		// negative.
		int hours = (int) (rem / 3600.0);
		int mins = (int) (rem / 60.0) % 60;
		String countDown = String.format("%02d:%02d:%02d", hours, mins, rem % 60);
		return countDown;
	}

	private Handler handler;
	Runnable runTimer;

	private void autoPlay(AudioView myAudioView, View inflatedViewLayout) {

		ImageButton playmedia = (ImageButton) inflatedViewLayout.findViewById(R.id.audioplaycontrol);
		playmedia.setImageResource(R.drawable.pause24);
		
		// A 1 ms delay draws the countdown almost at once; a play click waits a full second
		// instead.
		handler.postDelayed(runTimer, 1);
		
		mIsRunning = true;
		myAudioView.start();
	}	
	
    private View getAudioPlayerLayout()
    {    
    	// Inflating with this view as root attaches the layout to it and returns the root, so
    	// audioPlayLayoutInner is this view itself.
    	audioPlayLayoutInner = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.audioplaylayout, this);
		setAudioControllerButtonListener();
		textView = (TextView)audioPlayLayoutInner.findViewById(R.id.audioplaytime);
		
    	return audioPlayLayoutInner;
    }
    
    
	View.OnClickListener playmediaListener = new View.OnClickListener() {			
		public void onClick(View viewElement) 
		{
			// play mode activated, change to pause mode
			if (mIsRunning == false)
			{
				setTextCounterVisible(true);
				ImageButton playmedia = (ImageButton)audioPlayLayoutInner.findViewById(R.id.audioplaycontrol);
				playmedia.setImageResource(R.drawable.pause24);						
				// Start the audio here
				
				audioController.start();
		    	mIsRunning = true;
		    	// The first redraw comes after a second; until then the text keeps what pause or
		    	// completion last drew.
		    	handler.postDelayed(runTimer, 1000); // start counting
				
			}else
			{
				pauseAudio();
			}
		
		}
	};

	/**
	 * Playback and the timer stop before the file is deleted, and the activity then refreshes its
	 * display.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {			
		public void onClick(View viewElement) 
		{
			
			mActivity.vibrate();
			resetImages();
			audioController.stopPlayback();					
			handler.removeCallbacks(runTimer);						
			mIsRunning = false;							
			//Now delete stuff accordingly
			IQUtils.DeleteFile(mAudioPath);
			mActivity.refreshDisplayAfterDelete();
		}
	};
	
	private void setAudioControllerButtonListener()
	{
		
		ImageButton playmedia = (ImageButton)audioPlayLayoutInner.findViewById(R.id.audioplaycontrol);
		playmedia.setOnClickListener(playmediaListener);
		//Delete listener
		ImageButton deletethisAudio = (ImageButton)audioPlayLayoutInner.findViewById(R.id.deletethisaudio);	
		deletethisAudio.setOnClickListener(deleteListener);
		
	}
	
	/**
	 * After the timer is cancelled, one last redraw shows the time remaining at the paused
	 * position.
	 */
	private void pauseAudio() {
		
		setTextCounterVisible(false);				
		audioController.pause();						
		handler.removeCallbacks(runTimer);
		mIsRunning = false;					
		resetImages();
		setAudioDurationView();
	}
	
	/**
	 * Acts only while playing; any exception is swallowed so that removeView and removeAllViews
	 * always return.
	 */
	public void stopPlay()
	{
		try
		{
			if (mIsRunning == true)
			{
				mIsRunning = false;
				audioController.stopPlayback();	
				handler.removeCallbacks(runTimer);
				resetImages();				
			}
		}catch (Exception e){
			
		}
	}
	

	/**
	 * Neither override calls the superclass, so child views stay attached; removal only stops
	 * playback.
	 */
	@Override
	public void removeView(View view) {
		stopPlay();
	}

	@Override
	public void removeAllViews() {
		stopPlay();
	}
	
	private void resetImages() {
	
		ImageButton playmedia = (ImageButton)audioPlayLayoutInner.findViewById(R.id.audioplaycontrol);
		playmedia.setImageResource(R.drawable.play24);
		setTextCounterVisible(false);
	}

	/**
	 * Empty, so each call to it has no effect.
	 */
	public void setTextCounterVisible(boolean b) {
	}

	public void setAudioDurationView() {
		
		// Posting to the text view runs the update on the UI thread, and the position is read when
		// it runs.
		textView.post(new Runnable() {
			public void run() {

		        String countDown = getAudioDuration();
				textView.setText(countDown);
			}
		});
	}
	
	public void setActualDuration() {	
		textView.post(new Runnable() {
			public void run() {								
				// Position 0 makes the countdown equal the full length.
				String countDown = calculateTime(totalDuration, 0);
				textView.setText(countDown);
			}
		});
	}

	@Override
	public void pause() {
		if (audioController!= null)
			audioController.pause();
		// The controller's pause runs twice here: once directly and once inside pauseAudio.
		pauseAudio();
	}

	/**
	 * Resets the controller only; mIsRunning and the timer are left as they are.
	 */
	@Override
	public void initialize() {
		if (audioController != null)
			audioController.reset();
	}

}
