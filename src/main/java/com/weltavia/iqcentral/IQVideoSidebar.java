/*
 * Builds a bottom-aligned table of recording controls from an inflated layout and drives a video
 * preview surface from them. The record button alternates between starting and stopping the
 * surface's recording and swaps its icon. On start it also begins a handler task that writes the
 * elapsed time into a label about once a second, for as long as the surface's static recording
 * flag stays set. The revert and options buttons pass their clicks to the hosting activity. The
 * sidebar's own recording flag and start time are shared by the click listener and the timer task.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

public class IQVideoSidebar extends TableLayout
{
	IQVideoSurface mVideoSurface;
	MediaActivity mActivity;
	int currentActiveButtonId = -1;
	/**
	 * Flipped on each record click and kept apart from the surface's static flag, which the timer
	 * task reads instead.
	 */
	boolean mIsRecording = false;
	long mStartTime;
	/**
	 * Runs mUpdateTimeTask; each post is preceded by removeCallbacks so two timer chains never run
	 * at once.
	 */
	private Handler mHandler = new Handler();


	/**
	 * Create the recording controls for the video preview.
	 * 
	 * @param ctx the activity hosting the controls
	 * @param surface the VideoSurface for which to do all the controls
	 */
	public IQVideoSidebar(MediaActivity ctx, IQVideoSurface surface)
	{
		super(ctx);
		mActivity = ctx;
		mVideoSurface = surface;
		createLayout();
	}

	private void createLayout() 
	{
		if (mActivity != null) {
			setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setGravity(Gravity.BOTTOM);
			// Inflated without a parent and then added, so the sidebar becomes the layout's
			// container.
			View innerLayout = mActivity.getLayoutInflater().inflate(R.layout.videosidebartake, null);
			addView(innerLayout);
			
			// Any exception while wiring the buttons, such as a missing record button, is shown in
			// a dialog instead of escaping the constructor.
			try
			{
				final ImageButton revertfromvideo = (ImageButton) innerLayout.findViewById(R.id.revertfromvideo);
				if (revertfromvideo != null) {
					revertfromvideo.setOnClickListener(revertCameraListener);
				}


				final ImageButton showOptions = (ImageButton) innerLayout.findViewById(R.id.showOptions);
				if (showOptions != null) {
					showOptions.setOnClickListener(mActivity.showOptionsListener);
				}

				
				final ImageButton recordVideoButton = (ImageButton) innerLayout.findViewById(R.id.recordvideo);		
				recordVideoButton.setOnClickListener(startListener);
			}		
			catch (Exception ex)
			{
				showDialog("Camera activity error:" + ex.toString());
			}

		}
	}

	OnClickListener startListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			mActivity.vibrate();
			if (mIsRecording)
			{
				// Cancelling the pending tick first keeps a late tick from overwriting the label
				// that resetText sets to zero.
				mHandler.removeCallbacks(mUpdateTimeTask);
				ImageButton vidButt = (ImageButton)findViewById(R.id.recordvideo);
				vidButt.setImageResource(R.drawable.recordnorm);

				mVideoSurface.stopRecording();
				resetText();
			}
			else
			{			
				mStartTime = 0;
				mStartTime = System.currentTimeMillis();
				mHandler.removeCallbacks(mUpdateTimeTask);
				// A 1 ms delay makes the first tick run almost at once, so the label shows
				// 00:00:00 right after the click.
				mHandler.postDelayed(mUpdateTimeTask, 1);
				ImageButton vidButt = (ImageButton)findViewById(R.id.recordvideo);
				vidButt.setImageResource(R.drawable.recordactive);
				mVideoSurface.startRecording();
			}
			// Toggled after either branch, so the next click takes the other path.
			mIsRecording = !mIsRecording;
		}
	};

	/**
	 * Formats the elapsed time: 125000 ms is 125 s, which gives 2 min 5 s and "00:02:05", and
	 * 3725000 ms gives "01:02:05".
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long start = mStartTime;
			long millis = System.currentTimeMillis() - start;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;


			final String countDown = String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, seconds);
			final TextView mText = (TextView) findViewById(R.id.videotimelabel);
			// Posted to the label's own queue, so the text is set on the thread that owns the
			// view.
			mText.post(new Runnable() {
				@Override
				public void run() {
					mText.setText(countDown);
				}
			});

			// Reposts itself every second while the surface records. A recording stopped elsewhere,
			// by a camera switch or a destroyed surface, ends it too, not only startListener.
			if (IQVideoSurface.mIsRecording)
			{
				mHandler.postDelayed(this, 1000);
			}
		}
	};


	private OnClickListener revertCameraListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.onRevertClicked(mVideoSurface);
		}

	};

	/**
	 * Posts through the label's queue, so the reset lands after any label update already queued.
	 */
	private void resetText()
	{
		final TextView mText = (TextView) findViewById(R.id.videotimelabel);
		mText.post(new Runnable() {
			@Override
			public void run() {
				mText.setText("00:00:00");
			}
		});
	}
	
	/**
	 * Runs on the activity's UI thread, so it can be called from any thread.
	 */
	private void showDialog(final String str) 
	{
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setMessage(str);
				b.show();
			}

		});
	} 
}
