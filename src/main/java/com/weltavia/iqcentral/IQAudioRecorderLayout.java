/*
 * Full-size screen for audio recording. It inflates the camera preview layout into itself, puts an
 * IQAudioSidebar holding a new IQAudioRecorder into the sidebar table, and replaces the preview
 * area with the recording-time view. Elapsed-time text arrives through setAudioRecord and is
 * written on the UI thread. Surface destruction and removeAllViews both stop the recorder.
 */
package com.weltavia.iqcentral;

import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IQAudioRecorderLayout extends LinearLayout  implements SurfaceHolder.Callback, OptionsMenuImpl  
{

	MediaActivity mainMediaActivity = null;
	IQAudioRecorder recordAudio = null;
	View audioView = null;
	/**
	 * Builds the whole layout at once, so audioView and recordAudio are set before the constructor
	 * returns.
	 */
	public IQAudioRecorderLayout(MediaActivity mediaActivity) 
	{
		super(mediaActivity);
		mainMediaActivity = mediaActivity;
		createLayout();
	}

    @Override
	public void surfaceCreated(SurfaceHolder holder) 
    {
    }


    @Override
	public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	stopRecording();
    }


    @Override 
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
    }



    View innerLayout  = null;
    
	/**
	 * Does not call the superclass, so children stay attached; it only stops recording.
	 */
	@Override
	public void removeAllViews() 
	{
		if (recordAudio != null)
		{
			recordAudio.stopRecording();
		}
	}

	/**
	 * Audio mode has no video surface, so callers get null.
	 */
	@Override
	public IQVideoSurface getVideoSurface() 
	{
		return null;
	}


	public void createLayout()
	{    
		if (mainMediaActivity != null)
		{
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    
		    this.setGravity(Gravity.BOTTOM);
		    
		    innerLayout = mainMediaActivity.getLayoutInflater().inflate(R.layout.camerapreviewl, null);    
		    innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    this.addView(innerLayout); 
		    
		    setAudioMode();	    
		}
	    
	}
	
	/**
	 * Runs on the UI thread and then posts again to the text view; audioView must already be set
	 * by setAudioMode.
	 */
	public void setAudioRecord(final String resultTime) 
	{		
		mainMediaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				final TextView mText =  (TextView)audioView.findViewById(R.id.audiorecordtime);
            	mText.post(new Runnable() {
        			public void run() {
        				mText.setText(resultTime);		 
        			}
        		});

            }
        });		
	}

	public void stopRecording()
	{
		if (recordAudio != null)
			recordAudio.stopRecording();

	}	
	
	private void setAudioMode() {
		
		// The sidebar gets this same recorder, so stopRecording here stops what the sidebar's
		// button started.
		recordAudio = new IQAudioRecorder(mainMediaActivity);			
		IQAudioSidebar audioSideBar = new IQAudioSidebar(mainMediaActivity, recordAudio, false);				
		// Found through this view because innerLayout was added as its child.
		LinearLayout parentSurface = (LinearLayout)findViewById(R.id.sidebartable);
		
		// Emptied first so that exactly one sidebar is shown.
		parentSurface.removeAllViews();
		parentSurface.addView(audioSideBar);
		
		// Main Application Layout
		LinearLayout mainPreview = (LinearLayout)innerLayout .findViewById(R.id.surfacecameralayoutparent);	
		mainPreview.removeAllViews();
		// Inflating with a root returns that root, so audioView is the preview container and the
		// time label is found inside it.
		audioView = View.inflate(mainMediaActivity, R.layout.audiorecordtime, mainPreview);
	}	

	
	
}
