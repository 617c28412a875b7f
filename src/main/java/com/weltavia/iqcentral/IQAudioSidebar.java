/*
 * A sidebar with one record button that toggles audio recording and an elapsed-time clock. It
 * reuses the video sidebar layout, hides the revert button and time label, and wires the record
 * button to startListener and an options button, if present, to the activity. Starting records the
 * wall-clock start time, schedules mUpdateTimeTask on mHandler, shows the active image and starts
 * the recorder. Stopping cancels the task, restores the image, stops the recorder and resets the
 * display to zero. The task pushes formatted text through the activity each second while the
 * recorder reports it is recording.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

public class IQAudioSidebar   extends TableLayout
{
	
	
	int currentActiveButtonId = -1;	
	IQAudioRecorder mAudioRecorder;
	boolean mVideoMode = true;	
	MediaActivity mActivity;
	/**
	 * Flipped on each click, whether or not the recorder actually started.
	 */
	boolean mIsRecording = false;
	/**
	 * Wall-clock milliseconds at the last start; the timer subtracts it from the current time.
	 */
	long mStartTime;
	
	/**
	 * A Handler created without a looper posts to the looper of the thread that built this
	 * sidebar.
	 */
	private Handler mHandler = new Handler();
	 
	View innerLayout  = null;
	
    public IQAudioSidebar(MediaActivity activity, 
    		IQAudioRecorder audioRecorder, 
    		boolean videoMode)
    { 

    	super(activity);
    	mActivity = activity;
    	mAudioRecorder = audioRecorder; 
    	createLayout();
	}

	private void createLayout()
	{    
		if (mActivity != null)
		{
			this.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		    
		    this.setGravity(Gravity.BOTTOM);
		    
		    innerLayout = mActivity.getLayoutInflater().inflate(R.layout.videosidebartake, null);    
		    innerLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		    this.addView(innerLayout);
		    
		    // Any exception while finding or wiring the buttons is shown in a dialog instead of
		    // being thrown, and the inflated layout stays added.
		    try
		    {
			    	
			    ImageButton revertfromvideo = (ImageButton)innerLayout.findViewById(R.id.revertfromvideo);
			    // Searched through this view, which already contains innerLayout.
			    final TextView mText =  (TextView)findViewById(R.id.videotimelabel);
			    revertfromvideo.setVisibility(View.INVISIBLE);
			    mText.setVisibility(View.INVISIBLE);
			    
			    ImageButton recordVideoButton = (ImageButton)innerLayout.findViewById(R.id.recordvideo);
			    recordVideoButton.setOnClickListener(startListener); 
			    
			    ImageButton showOptions = (ImageButton)innerLayout.findViewById(R.id.showOptions);
			    if (showOptions != null)
			    	showOptions.setOnClickListener(mActivity.showOptionsListener);
		    }catch (Exception e)
		    {
		    	showDialog("Camera activity error:" + e.toString());
		    }
		}
	}    
	
	View.OnClickListener startListener = new View.OnClickListener() 
    {
    	public void onClick(final View viewElement) 
    	{
    		mActivity.playClickSound();
    		mActivity.vibrate();
    					
    		if (mIsRecording) 
    		{
    			mHandler.removeCallbacks(mUpdateTimeTask);
    			final ImageButton recordvideoOnOff =  (ImageButton)findViewById(R.id.recordvideo);
    			recordvideoOnOff.setImageResource(R.drawable.recordnorm);
    			mAudioRecorder.stopRecording();  
				// Resets the shown clock, since the cancelled timer will not draw again.
				mActivity.setAudioRecord("00:00:00");
    				
    		} else 
    		{
    			
    			mStartTime = 0L;
    			if (mStartTime == 0L) 
    			{
    	            // Each start measures from now; removing the old callback first keeps a single
    	            // chain of ticks.
    	            mStartTime = System.currentTimeMillis();
    	            mHandler.removeCallbacks(mUpdateTimeTask);
    	            // The first tick comes after 100 ms, so the clock appears quickly, and later
    	            // ticks come each second.
    	            mHandler.postDelayed(mUpdateTimeTask, 100);
    	        }    	        
    	        
    	        final ImageButton recordvideoOnOff =  (ImageButton)findViewById(R.id.recordvideo);
    	        recordvideoOnOff.setImageResource(R.drawable.recordactive);
    			mAudioRecorder.startRecording(mVideoMode);    			
    			
    		}
    		mIsRecording = !mIsRecording;
    		
    	}
    };
    
    
    private Runnable mUpdateTimeTask = new Runnable() {
    	
        public void run() 
        {
            // Reads the field once, so the elapsed time is taken against a single start value.
            long start = mStartTime;
            long millis = System.currentTimeMillis() - start;
            // For example, 3725000 ms gives "01:02:05".
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;    
            
            
            int hours =	minutes / 60;
            minutes = minutes % 60;
            String countDown = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            mActivity.setAudioRecord(countDown);
            // Only while the recorder records: leaving audio mode stops it without this sidebar.
            if (mAudioRecorder.mIsRecording)
            	mHandler.postDelayed(this, 1000);
        }
    };	
	
	
	/**
	 * Builds and shows a message-only dialog on the UI thread, so callers on any thread can use
	 * it.
	 */
	private void showDialog(final String str)
	{
	   	mActivity.runOnUiThread(new Runnable() {
    		public void run() 
    		{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setMessage(str);
				dialogBuilder.show();
    		}
		});		
	}  
}
