/*
 * Shows one captured photo inside the media activity's main layout and lets the user delete it.
 * The constructor inflates the layout and decodes the image scaled down to save memory. The delete
 * button removes the file and asks `MediaActivity` to refresh its display.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IQPhotoPlayback extends LinearLayout implements IIQMediaView
{
    LinearLayout mLayOutMain = null;
    MediaActivity mActivity = null;
    String photoPath=null;

    public IQPhotoPlayback(Context context,MediaActivity activity, String path, 
			LinearLayout layoutMain) {
        super(context);

        mLayOutMain = layoutMain;
        mActivity = activity;

        createLayout(path);
        // Set after `createLayout`, but the delete listener reads it only when clicked, so the
        // path is in place by then.
        photoPath=path;
    }

    /**
     * Nothing to prepare, since the image is decoded once in the constructor.
     */
    @Override
    public void initialize() {
	
	}
    @Override
    public void pause() {
	
	}

    
	private void createLayout(String path){
		 // The view is inflated into `mLayOutMain`, so the lookups below search that layout, not
		 // this view.
		 inflate(mActivity, R.layout.photoplaylayout, mLayOutMain);

		 ImageView imagePreview=(ImageView) mLayOutMain.findViewById(R.id.photoplaywindow);

         BitmapFactory.Options options = new BitmapFactory.Options();
         // Decodes at a fraction of full size: 4 keeps one pixel in 16, so a 2048x1536 photo
         // becomes 512x384, while 2 gives 1024x768.
         options.inSampleSize = MediaActivity.isSmallScreen() ?  4: 2;
         options.inTempStorage = new byte[MediaActivity.isSmallScreen() ?  8192: 16*1024];
         
         // This returns null for an unreadable file, which leaves the preview empty.
         Bitmap bitmapImage=BitmapFactory.decodeFile(path,options );
         imagePreview.setImageBitmap(bitmapImage);
         //Update the delete button code
         ImageButton deleteThisPhoto=(ImageButton)mLayOutMain.findViewById(R.id.deletethisphoto);
         View.OnClickListener deletePhotoListener=new View.OnClickListener() {
             public void onClick(View viewElement) {
            	 mActivity.vibrate();
                 ImageButton buttonDel = (ImageButton)mLayOutMain.findViewById(R.id.deletethisphoto);
                 // The button shows its pressed image, then the file is deleted and the activity
                 // rebuilds its view.
                 buttonDel.setImageResource(R.drawable.delpressed);
                 IQUtils.DeleteFile(photoPath);
                 mActivity.refreshDisplayAfterDelete();
             }
         };
         
         deleteThisPhoto.setOnClickListener(deletePhotoListener);

         Log.d("MediaActivity:","Image preview displayed");

	}
	

}
