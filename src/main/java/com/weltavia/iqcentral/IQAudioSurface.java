/*
 * A SurfaceView that records the default audio source to an MPEG-4 file, keeping at most one
 * MediaRecorder. startRecording stops and releases any earlier recorder, builds a new one, then
 * prepares and starts it, releasing and clearing it if either step throws. stopRecording and
 * surfaceDestroyed both release the recorder and clear the field, so the next start builds a fresh
 * one. Preview frames, surface creation and surface changes only log.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class IQAudioSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{

	/**
	 * Set only between a successful start and the next stop, destroy or failed start.
	 */
	private MediaRecorder    mMediaRecorder;

	public IQAudioSurface(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        Log.e("", "Begin SurfaceChange");

	}


	public void surfaceCreated(SurfaceHolder holder) {
        Log.e("", "Begin sureface created");

	}


	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("", "Begin sureface destroyed");
        // Reset and release without stop, so a recording in progress is dropped here rather than
        // finished.
        if (mMediaRecorder != null){
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

	}

	public void startRecording() {
        Log.e("", "Begin StartRecording");
        // A recorder still set here is recording: stopRecording and surfaceDestroyed clear it.
        if (mMediaRecorder != null){
            mMediaRecorder.stop();
            mMediaRecorder.release();
        }

        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // The format comes before the encoder, which is the low-quality camcorder profile's audio
        // codec. setProfile would also set video, which a recorder without a video source refuses.
        CamcorderProfile cpLow = CamcorderProfile
                .get(CamcorderProfile.QUALITY_LOW);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(cpLow.audioCodec);
        mMediaRecorder.setOutputFile(setFileName());
         // Prepare and start share one try, so a failure in either releases the recorder and
         // leaves the field null.
         try {
         mMediaRecorder.prepare();
         mMediaRecorder.start();
         } catch (IllegalStateException e) {
         e.printStackTrace();
         mMediaRecorder.release();
         mMediaRecorder = null;
         } catch (IOException e) {
         e.printStackTrace();
         mMediaRecorder.release();
         mMediaRecorder = null;
         }
	}

	public void stopRecording() {
        Log.e("", "Begin StopChange");
		// Stops and releases, so the next start makes a new recorder.
		if (mMediaRecorder != null){
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

	}

	/**
	 * Returns the path IQUtils builds for the .mp4 extension; it stores nothing.
	 */
	public String setFileName(){
		
		String VIDEO_RECORDER_FILE_EXT_MP4 = ".mp4";
		  
		
		String name = IQUtils.getAudioFileName(VIDEO_RECORDER_FILE_EXT_MP4);
		return name;

	}
}
