package com.weltavia.iqcentral;

import android.view.View;

/**
 * Photo screen, the photo-mode twin of IQVideoRecorderLayout: camerapreviewl with an
 * IQPhotoSideBar in the sidebar container and the IQVideoSurface in the preview container.
 */
public class CameraLayout extends IQVideoRecorderLayout
{
	public CameraLayout(MediaActivity mediaActivity)
	{
		super(mediaActivity);
	}

	@Override
	protected View createSidebar()
	{
		return new IQPhotoSideBar(mainMediaActivity, videoSurface);
	}
}
