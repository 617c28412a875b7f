/*
 * Builds the bottom control bar for the camera screen and wires its buttons to `MediaActivity` and
 * the `IQVideoSurface` given to it. The constructor inflates `photosidebartake` and attaches the
 * listeners held in fields. The shutter, zoom, flash and camera-switch buttons call into the
 * surface, while the activity supplies vibration, sound, the options listener and the camera
 * choice. Any failure during setup is shown in a dialog instead of being thrown.
 */
package com.weltavia.iqcentral;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;

public class IQPhotoSideBar extends TableLayout
{

	MediaActivity mActivity = null;
	int currentActiveButtonId 	= -1;
	IQVideoSurface mVideoSurface;

	View innerLayout=null;

	public IQPhotoSideBar(MediaActivity activity,IQVideoSurface videoSurface) {

		super(activity);
		mActivity = activity;
		mVideoSurface = videoSurface;
		// Field initializers run when `super` returns, before this line, so the listener fields
		// are already set when `createLayout` attaches them.
		createLayout();

	}

	private void createLayout() {

		if (mActivity != null) {

			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.setLayoutParams(params);

			LayoutInflater inflater = mActivity.getLayoutInflater();
	        innerLayout = inflater.inflate(R.layout.photosidebartake, null);
	        this.setGravity(Gravity.BOTTOM);
	        this.addView(innerLayout);
	        
	        try
	        {
	        		// The flash and camera-switch buttons are wired only on larger screens.
	        		if(!MediaActivity.isSmallScreen())
	                {
	                     ImageButton flashbutton = (ImageButton)innerLayout.findViewById(R.id.flashlight);
	                     flashbutton.setOnClickListener(flashButtonListener);
	                     
	                     
	                     ImageButton revertfromcamera = (ImageButton)innerLayout.findViewById(R.id.revertfromcamera);
	                     revertfromcamera.setOnClickListener(revertCamListener);
	                }
	        	
		        ImageButton showOptionsButton = (ImageButton)innerLayout.findViewById(R.id.showOptions);
		        // The options button is looked up with a null check, so a layout without it is
		        // still accepted.
		        if(showOptionsButton != null)
		        {
		            showOptionsButton.setOnClickListener(mActivity.showOptionsListener);
		        }	
		        
		        ImageButton takePicture = (ImageButton)innerLayout.findViewById(R.id.takephoto);
                takePicture.setOnClickListener(pictureTakerListener);
                
                ImageButton zoomInPhoto = (ImageButton)innerLayout.findViewById(R.id.zoominphoto);
                zoomInPhoto.setOnClickListener(zoomInListener);
                
                ImageButton zoomOutPhoto = (ImageButton)innerLayout.findViewById(R.id.zoomoutphoto);
                zoomOutPhoto.setOnClickListener(zoomOutListener);	
	        	
		        // Applies the activity's stored camera choice, so a rebuilt bar keeps showing the
		        // same camera.
		        mVideoSurface.revertCamera(mActivity.mRevertCamera);
	        }
	        catch(Exception e)
	        {
	        		// Setup errors, such as a missing button, are caught and shown to the user.
	        		showDialog("iqphotosidebar oncreate activity error:"+e.toString());
	        }
	        
		}
	}
	
	private void showDialog(final String str)
	{	
		// The dialog is built on the UI thread, so it may also be requested from other threads.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
				dialogBuilder.setMessage(str);
				dialogBuilder.show();
			}
		});
	}
	
	/**
	 * Empty surface callbacks; this bar does no work when the surface changes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{

	}

	public void surfaceCreated(SurfaceHolder holder)
	{

	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	
	}
    private View.OnClickListener flashButtonListener=
            new View.OnClickListener() {
       public void onClick(View v) {

    	   // The activity handles the flash toggle and receives the surface to act on.
    	   mActivity.onFlashButtonClicked(v,mVideoSurface);

       }
   };
    
    View.OnClickListener pictureTakerListener=
            new View.OnClickListener() {
                public void onClick(View viewElement) {
                    //Take a picture
                	if (mVideoSurface.takePicture()){
                		mActivity.playClickSound();
                	}
                }
            };
       
       View.OnClickListener revertCamListener=
               new View.OnClickListener() {
                  public void onClick(View viewElement) {
                      // The activity performs the camera switch on the surface.
                      mActivity.onRevertClicked(mVideoSurface);
                  }
              };
              View.OnClickListener zoomInListener=
                      new View.OnClickListener() {
                          public void onClick(View viewElement) {
                          	// Each zoom press vibrates first for feedback, then steps the surface
                          	// zoom.
                          	mActivity.vibrate();
                             mVideoSurface.zoomIn();
                          }
                      };
               View.OnClickListener zoomOutListener=
                         new View.OnClickListener() {
                             public void onClick(View viewElement) {
                             	mActivity.vibrate();
                                mVideoSurface.zoomOut();
                             }
                         }; 

}
