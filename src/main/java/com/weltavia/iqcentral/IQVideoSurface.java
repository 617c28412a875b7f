/*
 * Shows a camera preview in a SurfaceView and owns the Camera and MediaRecorder used for stills
 * and video. Surface callbacks drive the lifecycle. Creation works out the display's natural
 * orientation, opens a camera chosen by mCurrentCam and starts the preview; a size change
 * re-applies the rotation; destruction stops any recording and releases both objects.
 * startRecording builds a new recorder from the open camera each time, and stopRecording releases
 * it, locks the camera again and restarts the preview. The static recording flag is read by the
 * sidebar's timer task. The rotation computed in setCameraDisplayOrientation is kept for still
 * pictures and stored in the activity as the recorder's orientation hint.
 */
package com.weltavia.iqcentral;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IQVideoSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private MediaRecorder mMediaRecorder = null;
	private Camera mCamera;
	/**
	 * 0 opens through Camera.open() and 1 through openFrontFacingCamera. It is also the
	 * CamcorderProfile camera id, and the flash methods only act when it is 0.
	 */
	private int mCurrentCam = 0;
	String TAG = "Camera IQ ";
	/**
	 * Last result of setCameraDisplayOrientation, applied to captured JPEGs.
	 */
	int rotatedAngle =0;
	/**
	 * Starts as portrait; setNaturalOrientation can switch it to landscape but never back.
	 */
	int mNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Orientation name handed to mActivity.setOrientation, from setMediaOrientation or read back
	 * from the camera's "orientation" parameter.
	 */
	String newOrientation = "portrait";
	/**
	 * Current zoom step, kept between 0 and the cap used in zoomIn.
	 */
	private int zoomIndex;
	private boolean isPreviewRunning = false;

	/**
	 * Static so the sidebar's timer can read it; set true only after the recorder has started.
	 */
	public static boolean mIsRecording = false;
	/**
	 * Set by takePicture and cleared in the callback, so a second capture is refused while one is
	 * pending.
	 */
	boolean isTaking;
	/**
	 * Decodes the JPEG at half size (inSampleSize 2) and re-encodes it at quality 75. On failure
	 * it writes the raw bytes into the same stream. The preview is restarted at the end because
	 * taking a picture stops it.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			try
			{
				isTaking = false;
				String outputFile = IQUtils.getImageFileName(".jpg");

				ContentValues image = new ContentValues();
				image.put(Images.Media.DISPLAY_NAME, outputFile);
				image.put(Images.Media.MIME_TYPE, "image/jpg");
				image.put(Images.Media.TITLE, "InQuest Image");

				boolean success = false;
				Matrix aMatrix = new Matrix();
				aMatrix.setRotate(rotatedAngle);

				OutputStream outStream = null;
				try
				{
					outStream = new FileOutputStream(outputFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap newBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					// Below Jelly Bean the bitmap is copied at the same size without the matrix,
					// so rotatedAngle has no effect there.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					{
						newBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight(), false);
					} else
					{
						newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), aMatrix, false);
					}
					success = newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
					// Left open when compressing fails, for the raw bytes below.
					if (success)
					{
						outStream.close();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// If the stream could not be opened, outStream is null and nothing is written.
				if (!success)
				{
					if (outStream != null)
					{
						outStream.write(data);
						outStream.close();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// The display refresh runs whether or not saving succeeded.
				mActivity.refreshDisplay("");
			}
			mCamera.startPreview();
		}
	};

	float SCALING_FACTOR = 10.0075f;
	private MediaActivity mActivity;	

	private SurfaceHolder mPreviewSurfaceHolder;
	public IQVideoSurface(MediaActivity context)
	{
		super(context);
		mActivity = context;
		mPreviewSurfaceHolder = getHolder();
		mPreviewSurfaceHolder.addCallback(this);
		// Push buffers are needed for a camera preview on older platform versions.
		mPreviewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
	}	

	public void onPreviewFrame(byte[] data, Camera arg1)
	{
	}	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{		
		// While recording, only the rotation is re-applied, so the preview the recorder uses keeps
		// running. Otherwise the preview is stopped, rotated and restarted.
		if(isPreviewRunning && mIsRecording)
		{	
			setCameraDisplayOrientation();
		}
		else
		{
			mCamera.stopPreview ();
			Log.d("","Begin sureface changed");
			setCameraDisplayOrientation();
			mCamera.startPreview();
			isPreviewRunning = true;    	
		}
		Log.d("","Begin sureface changed end");
	}	

	/**
	 * Uses reflection so that getNumberOfCameras, CameraInfo and open(int) are only looked up at
	 * run time. Picks the camera whose facing is CAMERA_FACING_FRONT. If that lookup
	 * opens nothing, it falls back to Camera.open(), and it may still return null.
	 */
	private Camera openFrontFacingCamera()
	{
		Camera cam = null;	
		try
		{
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Object cameraInfo = null;
			Field cameraTypeField = null;
			
			int cameraCount = 0;
			Method getNumberOfCamerasMethod = cameraClass.getMethod("getNumberOfCameras");	
			if(getNumberOfCamerasMethod != null)
			{
				// Invoked with a null target because getNumberOfCameras is static.
				cameraCount = (Integer) getNumberOfCamerasMethod.invoke(null, (Object[])null);
			}				
			
			Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");	
			if(cameraInfoClass != null)
			{
				cameraInfo = cameraInfoClass.newInstance();
			}
			
			if(cameraInfo != null)
			{
				cameraTypeField = cameraInfo.getClass().getField("facing");
			}	
			
			Method getCameraInfoMethod = cameraClass.getMethod("getCameraInfo", new Class<?>[] { int.class, cameraInfoClass });
			if(getCameraInfoMethod != null && cameraInfoClass != null && cameraTypeField != null)
			{
				for(int camIdx = 0; camIdx < cameraCount; camIdx++)
				{
					// The one cameraInfo instance is refilled for each index before its facing
					// field is read.
					getCameraInfoMethod.invoke(null, new Object[] { camIdx, cameraInfo });
					
					int cameraType = cameraTypeField.getInt(cameraInfo);					
					if(cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						try
						{
							Method cameraOpenMethod = cameraClass.getMethod("open", new Class<?>[] { int.class });
							if(cameraOpenMethod != null)
								cam = (Camera) cameraOpenMethod.invoke(null, camIdx);
						}
						catch (RuntimeException e) {
							Log.d(TAG, "Camera failed to open: " + e.getLocalizedMessage());
						}
					}
				}		
			}		
		}
		catch (ClassNotFoundException e)
		{
			Log.d(TAG, "ClassNotFoundException" + e.getLocalizedMessage());
		} 
		catch (NoSuchMethodException e)
		{
			Log.d(TAG, "NoSuchMethodException" + e.getLocalizedMessage());
		} 
		catch (NoSuchFieldException e)
		{			
			Log.d(TAG, "NoSuchFieldException" + e.getLocalizedMessage());
		} 
		catch (IllegalAccessException e)
		{			
			Log.d(TAG, "IllegalAccessException" + e.getLocalizedMessage());
		} 
		catch (InvocationTargetException e)
		{
			Log.d(TAG, "InvocationTargetException" + e.getLocalizedMessage());
		} 
		catch (InstantiationException e)
		{			
			Log.d(TAG, "InstantiationException" + e.getLocalizedMessage());
		} 
		catch (SecurityException e)
		{			
			Log.d(TAG, "SecurityException" + e.getLocalizedMessage());
		}

		// Reached when no front camera was found, the lookup threw, or opening failed.
		if (cam == null)
		{
			try
			{
				cam = Camera.open();
			}
			catch (RuntimeException e)
			{
				Log.d(TAG, "Camera failed to open: " + e.getLocalizedMessage());
			}
		}
		return cam;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("","Begin sureface created");
		setNaturalOrientation();
		createCameraAndPreview();		
		Log.d("preview", "surface created end");
	}
	
	/**
	 * Only changes the value when the size contradicts the rotation. Otherwise the previous value
	 * stays, starting at portrait.
	 */
	private int setNaturalOrientation ()
	{					
	    // Width and height are the current rotated size, which is why they are compared together
	    // with the rotation.
	    int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
	    int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
	    int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
	    
		// unrotated display wider than tall: natural orientation is landscape
		if (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
				&& (height < width)) {
			mNaturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		
		// rotated display taller than wide: natural orientation is landscape
		else if (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
				&& (height > width)) {
			mNaturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	    
		return mNaturalOrientation;
	} 

	/**
	 * Turns the display rotation and current size into an orientation name for the activity. On
	 * small or large screens, a rotation whose size disagrees keeps the previous name. On other
	 * screens ROTATION_90 maps to reverse names and ROTATION_270 to plain ones; for example
	 * ROTATION_90 at 800x480 gives "reverselandscape".
	 */
	private String setMediaOrientation ()
	{		
	    int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
	    int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
	    int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		
		// if large or small screen
		if (MediaActivity.isSmallScreen() || MediaActivity.isLargeScreen()) 
		{
			// ROTATION_0 and currently portrait
			if ((rotation == Surface.ROTATION_0) && (height > width)) {
				newOrientation = "portrait";
			}
			
			// ROTATION_180 (reverse portrait) and currently portrait
			else if ((rotation == Surface.ROTATION_180) && (height > width)) {
				newOrientation = "reverseportrait";
			}
			
			// ROTATION_90 (right ninety) and currently landscape
			else if ((rotation == Surface.ROTATION_90) && (width > height)) {
				newOrientation = "landscape";
			}
			
			// ROTATION_270 (left ninety) and currently landscape
			else if ((rotation == Surface.ROTATION_270) && (width > height)) {
				newOrientation = "reverselandscape";
			}
		}
				
		// any other screen size
		else 
		{			
			// ROTATION_0
			if (rotation == Surface.ROTATION_0)
			{
				// currently landscape
				if (width > height)
				{
					newOrientation = "landscape";
				}
				
				// currently portrait
				else
				{
					newOrientation = "portrait";
				}
			}
			
			// ROTATION_180
			else if (rotation == Surface.ROTATION_180)
			{
				// currently reverse landscape
				if (width > height)
				{
					newOrientation = "reverselandscape";
				}
				
				// currently reverse portrait
				else
				{
					newOrientation = "reverseportrait";
				}
			}
			
			// ROTATION_90
			else if (rotation == Surface.ROTATION_90)
			{				
				// currently portrait
				if (width < height)
				{
					newOrientation = "reverseportrait";
				}
				
				// currently landscape
				else
				{
					newOrientation = "reverselandscape";
				}
			}
			
			// ROTATION_270
			else if (rotation == Surface.ROTATION_270)
			{
				// currently portrait
				if (height > width)
				{
					newOrientation = "portrait";
				}
				
				// currently landscape
				else
				{
					newOrientation = "landscape";
				}
			}						
		}
		
		return newOrientation;
	}

	/**
	 * Releasing first also stops any recording. The activity's flash setting is re-applied to the
	 * new camera. If setPreviewDisplay throws, the camera stays open without a preview.
	 */
	private void createCameraAndPreview()
	{				
		if (mCamera != null)
		{
			releaseCamera();
		}

		mCamera = getCameraInstance();
		try
		{
			mCamera.setPreviewDisplay(mPreviewSurfaceHolder);
			setCameraDisplayOrientation();		
			mCamera.startPreview();		
			mActivity.changeFlashTo(this);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("","Begin sureface destroyed");
		releaseCamera();
	}

	/**
	 * Picks degrees from the natural orientation and the display rotation. For degrees 0..270
	 * either branch below gives (360 - degrees) % 360: natural portrait at ROTATION_0 gives 270,
	 * so 90.
	 */
	public void setCameraDisplayOrientation()
	{
		Camera.Parameters parameters = mCamera.getParameters();
		int displayRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

		Log.d("set cam", String.format("%d", displayRotation));

		int degrees = 0;
		
		// natural landscape or extra large screen
		if ((mNaturalOrientation == Configuration.ORIENTATION_LANDSCAPE) || MediaActivity.isXLargeScreen())  
		{
			switch (displayRotation)
			{
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				// On FROYO or older, a landscape-natural device at ROTATION_90 uses 180 instead of
				// 90.
				if (MediaActivity.version <= android.os.Build.VERSION_CODES.FROYO) 
				{
					degrees = 180;
				}
				else
				{
					degrees = 90;
				}
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} 
		
		// natural portrait
		else
		{
			switch (displayRotation)
			{
			case Surface.ROTATION_0:
				degrees = 270;
				break;
			case Surface.ROTATION_90:
				degrees = 0;
				break;
			case Surface.ROTATION_180:
				degrees = 90;
				break;
			case Surface.ROTATION_270:
				degrees = 180;
				break;
			default:
				break;
			}
		}
		
		try
		{
			int result = 0;			
			if (mCurrentCam == 1) {
				result = (degrees) % 360;
				result = (360 - result) % 360;
			} else {
				result = (0 - degrees + 360) % 360;
			}

			// The "orientation" and "rotation" parameters are set only when the configuration is
			// portrait or landscape.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				parameters.set("orientation", "portrait");
				parameters.set("rotation", result);
			} 
			else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				parameters.set("orientation", "landscape");
				parameters.set("rotation", result);
			}

			mCamera.setParameters(parameters);

			// The result feeds the picture callback, and through videoRotation the recorder's
			// orientation hint in initializeMedia. Any exception above leaves these values
			// unchanged.
			rotatedAngle = result;
			newOrientation = mCamera.getParameters().get("orientation");

			Log.d("set display orient", String.format("%d", result));
			mCamera.setDisplayOrientation(result);
			mActivity.videoRotation = result;
		} catch (Exception e)
		{
			Log.d("iqvideosurface , set orient", e.getMessage());
		}
	}

	public void startRecording()
	{
		Log.d("","Begin StartRecording");
		initializeMedia();
		// initializeMedia releases the recorder when prepare fails, and then nothing starts.
		if (mMediaRecorder == null)
		{
			return;
		}
		mMediaRecorder.start();
		// Set only after start, so the sidebar's timer keeps reposting only during a real
		// recording.
		mIsRecording = true;
		if (MediaActivity.version > android.os.Build.VERSION_CODES.FROYO)
		{            
			// Above FROYO, the activity is told the orientation at the moment recording began.
			newOrientation = setMediaOrientation();
			mActivity.setOrientation(newOrientation);
		}
	}

	/**
	 * The recorder is stopped before the camera it holds is released. Clearing both flags makes
	 * the next surfaceChanged stop and restart the preview.
	 */
	private void releaseCamera()
	{
		Log.d("", "Releasing camera");
		if (mIsRecording && mMediaRecorder != null)
		{
			mMediaRecorder.stop();
		}
		mIsRecording = false;

		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		if (mMediaRecorder != null)
		{
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		isPreviewRunning = false;
	}	

	/**
	 * A recording still running is stopped and its recorder released, so every start builds and
	 * prepares a new one. MediaRecorder needs this order: unlock the camera, setCamera, set the
	 * sources, setProfile, set the output file, then prepare. If prepare fails, the partial file
	 * is deleted and the camera and recorder are released.
	 */
	private void initializeMedia()
	{
		if (mIsRecording)
		{
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mIsRecording = false;
		}

		if (mMediaRecorder == null)
		{
			mMediaRecorder = new MediaRecorder();

			if (mCamera == null)
			{
				// Applying the rotation here refreshes videoRotation, which is read just below as
				// the orientation hint.
				mCamera = getCameraInstance();
				setCameraDisplayOrientation();
			}
			else
			{
				// The running preview is stopped before the camera is unlocked for the recorder.
				mCamera.stopPreview();
			}
			
			mMediaRecorder.setOrientationHint(mActivity.videoRotation);
			mCamera.unlock();

			mMediaRecorder.setCamera(mCamera);

			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

			// The profile is looked up for the camera id in mCurrentCam.
			CamcorderProfile cpHigh = CamcorderProfile.get(mCurrentCam, CamcorderProfile.QUALITY_HIGH);
			cpHigh.quality = CamcorderProfile.QUALITY_HIGH;

			mMediaRecorder.setProfile(cpHigh);
			String mFileName = setFileName();
			mMediaRecorder.setOutputFile(mFileName);
			mMediaRecorder.setPreviewDisplay(mPreviewSurfaceHolder.getSurface());

			try
			{
				mMediaRecorder.prepare();
			}
			catch (IllegalStateException e)
			{
				IQUtils.DeleteFile(mFileName);
				releaseCamera();
				e.printStackTrace();
			}
			catch (IOException e)
			{
				IQUtils.DeleteFile(mFileName);
				releaseCamera();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps up by one, capped at getMaxZoom() - 1, or at 9 when the max is reported as 0 or less.
	 * For example, with a max of 5 and a step of 4, the step goes to 5 and back to 4. It tries
	 * setZoom, then a "zoom" string such as "3.0", then "taking-picture-zoom" at ten times the
	 * step, such as "30". If all three fail, the step is lowered again.
	 */
	public void zoomIn()
	{
		Camera.Parameters parameters = mCamera.getParameters();
		zoomIndex++;
		int testMax = parameters.getMaxZoom();
		if (testMax <= 0)
		{
			testMax = 10;
		}
		if (zoomIndex >= testMax)
		{
			zoomIndex--;
		}
		try
		{
			parameters.setZoom(zoomIndex);
			mCamera.setParameters(parameters);
		}
		catch (Exception ex)
		{
			try
			{
				String zoom = String.format("%d.0", zoomIndex);

				parameters = mCamera.getParameters();
				parameters.set("zoom", zoom);
				mCamera.setParameters(parameters);
			}
			catch (Exception ex1)
			{
				try
				{
					String zoomold = String.format("%d", zoomIndex * 10);

					parameters = mCamera.getParameters();
					parameters.set("taking-picture-zoom", zoomold);
					mCamera.setParameters(parameters);
				}
				catch (Exception ex2)
				{
					zoomIndex--;
				}
			}
		}
	}

	/**
	 * Steps down to no lower than 0. Unlike zoomIn it always also sets the "zoom" string and falls
	 * back to "taking-picture-zoom"; failures are ignored and the step is not restored.
	 */
	public void zoomOut()
	{
		Camera.Parameters parameters = mCamera.getParameters();
		zoomIndex--;
		if (zoomIndex < 0)
		{
			zoomIndex = 0;
		}
		try
		{
			parameters.setZoom(zoomIndex);
			mCamera.setParameters(parameters);
		}
		catch (Exception ex)
		{

		}
		try
		{
			String zoom = String.format("%d.0", zoomIndex);

			parameters = mCamera.getParameters();
			parameters.set("zoom", zoom);
			mCamera.setParameters(parameters);
		}
		catch (Exception ex)
		{
			try
			{
				String zoomold = String.format("%d", zoomIndex * 10);
				parameters = mCamera.getParameters();
				parameters.set("taking-picture-zoom", zoomold);
				mCamera.setParameters(parameters);

			}
			catch (Exception ex1)
			{

			}
		}
	}

	/**
	 * Toggles between cameras 0 and 1 and reopens the camera with a preview; any exception is
	 * swallowed.
	 */
	public void revertCamera()
	{
		try
		{
			mCurrentCam = (mCurrentCam == 0) ? 1 : 0;

			releaseCamera();
			createCameraAndPreview();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Switches only on Gingerbread or later with more than one camera, and only when the requested
	 * side differs from the current one. Before Gingerbread the count stays 0, so nothing happens.
	 */
	public void revertCamera(boolean toFront)
	{
		try
		{
			int cameras = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				cameras = Camera.getNumberOfCameras();
			}

			if (cameras > 1)
			{
				if(toFront && mCurrentCam == 0 || !toFront && mCurrentCam == 1)
				{
					mCurrentCam = (mCurrentCam == 0) ? 1 : 0;
					releaseCamera();
					createCameraAndPreview();		
				}				
			}
		} catch (Exception e)
		{

		}

	}

	/**
	 * Sets the same off values as changeStateToOff, on the UI thread and only for camera 0 while
	 * it is open.
	 */
	public void changeStateToAuto() 
	{
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try
				{
					if(mCurrentCam == 0 && mCamera != null)
					{
						Camera.Parameters mParameters = mCamera.getParameters();
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mParameters.set("flash", 1);
						mParameters.set("flash-mode", "off");
						mCamera.setParameters(mParameters);
					}
				}
				catch(Exception ex)
				{

				}								
			}

		});
	}

	/**
	 * Uses torch mode plus the extra "flash" 0 and "flash-mode" "on" keys, on camera 0 only;
	 * failures are logged.
	 */
	public void changeStateToOn() 
	{
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try
				{		
					if(mCurrentCam == 0 && mCamera != null)
					{
						Camera.Parameters mParameters = mCamera.getParameters();
						//log out the camera parameters
						Log.d(TAG, "parameters " + mParameters);
						// make the mode torch not on!!!
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mParameters.set("flash", 0);
						mParameters.set("flash-mode", "on");
						mCamera.setParameters(mParameters);			
					}	
				}
				catch(Exception ex)
				{
					Log.d(TAG, "exception");
				}				
			}

		});
	}

	/**
	 * Sets flash mode off and the extra "flash" 1 and "flash-mode" "off" keys, on camera 0 only;
	 * failures are ignored.
	 */
	public void changeStateToOff() 
	{
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try
				{
					if(mCurrentCam == 0 && mCamera != null)
					{
						Camera.Parameters mParameters = mCamera.getParameters();
						mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mParameters.set("flash", 1);
						mParameters.set("flash-mode", "off");
						mCamera.setParameters(mParameters);
					}
				}
				catch(Exception ex)
				{

				}
			}

		});
	}

	/**
	 * Returns false only while a capture is pending. It returns true when no camera is open, even
	 * though nothing is taken.
	 */
	public boolean takePicture()
	{
		boolean retVal = true;
		if (isTaking)
		{
			retVal = false;
		}
		else
		{
			if (mCamera != null)
			{
				isTaking = true;
				mCamera.takePicture(null, null, mPictureCallback);
			}
		}
		return retVal;
	}
	
	/**
	 * Clears the static flag first so the sidebar's timer stops reposting. With a recorder
	 * present, it is released, the orientation saved at start is restored above FROYO, and the
	 * camera is locked back before the preview restarts.
	 */
	public void stopRecording()
	{
		Log.d("", "Begin StopChange");
		mIsRecording = false;
		if(mMediaRecorder != null)
		{
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mIsRecording = false;
			if(MediaActivity.version > android.os.Build.VERSION_CODES.FROYO)
				mActivity.setOrientation(newOrientation);
			mCamera.lock();
			mCamera.startPreview();
		}

		mActivity.refreshDisplay("");
	}

	/**
	 * The .mp4 path comes from IQUtils; a new name is fetched for each recording.
	 */
	public String setFileName()
	{
		return IQUtils.getVideoFileName(".mp4");
	}

	private Camera getCameraInstance()
	{
		return (mCurrentCam == 0) ? Camera.open() : openFrontFacingCamera();
	}
}
