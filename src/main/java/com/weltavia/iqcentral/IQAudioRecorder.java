/*
 * Records microphone audio to a 3GP file whose path comes from IQUtils, holding one MediaRecorder
 * at a time. startRecording builds and prepares a new recorder, after stopping any earlier one,
 * and starts it only if preparation left the recorder set. stopRecording stops and releases a
 * running recorder, then asks the activity to refresh its display. mIsRecording is also read by
 * IQAudioSidebar's timer to decide whether to keep ticking.
 */
package com.weltavia.iqcentral;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class IQAudioRecorder 
{
	private MediaRecorder    mMediaRecorder = null;	
	/**
	 * Set only after start succeeds and cleared when the recorder is stopped, so readers see
	 * whether audio is really being captured.
	 */
	boolean mIsRecording = false;
	private MediaActivity mainMediaActivity = null;
	
	public IQAudioRecorder(MediaActivity mainMediaActivity) {
		super();
		this.mainMediaActivity = mainMediaActivity;
	}

	/**
	 * Resets and releases without calling stop, and leaves mIsRecording as it is; a failed prepare
	 * uses it.
	 */
	public void releaseAllViews()
	{
		if (mMediaRecorder != null)
		{
			   mMediaRecorder.reset();
			   mMediaRecorder.release();
			   mMediaRecorder= null;			
		}
	}
	
	
	public void startRecording(boolean  videomode) {
		Log.e("", "Begin StartRecording");                
                
                
        initializeMedia(videomode);
        // initializeMedia releases the recorder when prepare fails, and then nothing starts.
        if (mMediaRecorder != null)
        {
            mMediaRecorder.start();
            mIsRecording = true;
        }
	}

	private void initializeMedia(boolean  videomode) {
		
		if (mMediaRecorder != null)
		{			
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mIsRecording = false;
		}

		mMediaRecorder = new MediaRecorder();
                
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mMediaRecorder.setOutputFile(setFileName());
        
        // Prepare failures are printed, not rethrown, and the recorder is released.
        try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseAllViews();
		} catch (IOException e) {
			e.printStackTrace();
			releaseAllViews();
		}

	}

	public void stopRecording() {
		Log.e("", "Begin StopChange");
		releaseRecorder();
	}

	private void releaseRecorder() {
		// Only a started recorder is stopped, released and followed by a display refresh; in every
		// case the field is cleared afterwards.
		if (mMediaRecorder != null && mIsRecording)
		{
			if (mIsRecording)
				mMediaRecorder.stop();			

			mMediaRecorder.reset();
			mMediaRecorder.release();
			mIsRecording = false;
			mainMediaActivity.refreshDisplay("");
		}
		mMediaRecorder = null;
	}	

	/**
	 * Returns the path IQUtils builds for the .3gp extension; it stores nothing.
	 */
	public String setFileName(){
	
		String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
		  	  
		String name = IQUtils.getAudioFileName(AUDIO_RECORDER_FILE_EXT_3GP);
		return name;

	}
}
