/*
 * Builds the video-recording screen. It inflates the camera preview layout, creates one
 * IQVideoSurface, and puts that surface in the preview container beside a sidebar of controls
 * built from the same surface. setVideoMode empties both containers before adding, so calling it
 * again replaces the views rather than stacking them.
 */
package com.weltavia.iqcentral;

import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

public class IQVideoRecorderLayout extends LinearLayout implements SurfaceHolder.Callback, OptionsMenuImpl {
	
	MediaActivity mainMediaActivity = null;
	IQVideoSurface videoSurface = null;
	View innerLayout = null;
	
	public IQVideoRecorderLayout(MediaActivity mediaActivity) {
		super(mediaActivity);
		mainMediaActivity = mediaActivity;
		createLayout();
	}
	
	/**
	 * The empty override means calls on this layout keep its children. setVideoMode clears the
	 * inner LinearLayouts, not this one.
	 */
	@Override
	public void removeAllViews() {
		
	}
	
	
	public void createLayout() {
		
		if(mainMediaActivity!=null) {
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					                                      LinearLayout.LayoutParams.FILL_PARENT));
			setGravity(Gravity.BOTTOM);
			setWeightSum(1000); // Sets the weight sum to 1000
			
			innerLayout = mainMediaActivity.getLayoutInflater().inflate(R.layout.camerapreviewl, null);
			
			addView(innerLayout); // Adds the layout to default LinearLayout
			
			// Must exist before setVideoMode, since both the sidebar and the preview container
			// take this surface.
			videoSurface = new IQVideoSurface(mainMediaActivity);
					
			setVideoMode();
		}
	}
	
	public void setVideoMode() {
		View sideBar  = createSidebar();
		// Found through this view because innerLayout was added as its child just above.
		LinearLayout parentSurface = (LinearLayout) findViewById(R.id.sidebartable);
		parentSurface.removeAllViews();
		parentSurface.addView(sideBar);

		LinearLayout preview = (LinearLayout) innerLayout.findViewById(R.id.surfacecameralayoutparent);
		preview.removeAllViews();
		preview.addView(videoSurface);
	}

	/**
	 * The recording controls beside the preview; CameraLayout puts the photo ones there.
	 */
	protected View createSidebar() {
		return new IQVideoSidebar(mainMediaActivity, videoSurface);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public IQVideoSurface getVideoSurface() {
		return videoSurface;
	}
}
