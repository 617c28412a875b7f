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

/**
 * SurfaceView that records to an .mp4 file with MediaRecorder. Its preview and surface callbacks
 * only log.
 */
public class IQAudioSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{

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
        // Requires startRecording to have run; otherwise mMediaRecorder is null here.
        mMediaRecorder.reset();
        mMediaRecorder.release();

	}

	public void startRecording() {
        Log.e("", "Begin StartRecording");
        // A previous recorder is stopped and released before it is replaced.
        if (mMediaRecorder != null){
            mMediaRecorder.stop();
            mMediaRecorder.release();
        }

        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // setProfile takes the format, encoders and bit rates from the low-quality camcorder
        // profile.
        CamcorderProfile cpHigh = CamcorderProfile
                .get(CamcorderProfile.QUALITY_LOW);
        mMediaRecorder.setProfile(cpHigh);
        mMediaRecorder.setOutputFile(setFileName());
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
         try {
         mMediaRecorder.prepare();
         } catch (IllegalStateException e) {
         e.printStackTrace();
         } catch (IOException e) {
         e.printStackTrace();
         }

        mMediaRecorder.start();
	}

	public void stopRecording() {
        Log.e("", "Begin StopChange");
		// Stops without releasing. Release happens on the next start or when the surface is
		// destroyed.
		mMediaRecorder.stop();

	}

	public String setFileName(){
		
		String VIDEO_RECORDER_FILE_EXT_MP4 = ".mp4";
		  
		
		String name = IQUtils.getAudioFileName(VIDEO_RECORDER_FILE_EXT_MP4);
		return name;

	}
}
