/*
 * Builds a swipeable full-screen viewer over the files listed by IQUtils.getAllFiles, with an
 * audio, video or photo page per file. onCreate inflates the quickview layout into the outer
 * layout, attaches the adapter to its ViewPager and keeps the page-number text in step; when the
 * user leaves a page, a media page there is paused and reinitialized. Every page is built up front
 * in the adapter constructor and reused whenever the pager asks for it.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickView extends LinearLayout
{
	
	 /*
	  * Context Variables
	  */
	 Context context = null;
	 MediaActivity mActivity = null;
	 LinearLayout layoutMain = null;
	 
	public QuickView(Context context,MediaActivity tempActivity, LinearLayout tempMain)
	{
		super(context);
		mActivity = tempActivity;
		mActivity.getBaseContext();
		layoutMain = tempMain;
		// onCreate runs inside the constructor, so mActivity and layoutMain are assigned before
		// it.
		onCreate();	
	}
	
	/**
	 * Index of the page on screen, kept between listener calls; it starts at 0 to match the
	 * pager's first page.
	 */
	int currentPage = 0;
	public void onCreate()
	{
	//Set the baseview for quick view
	setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT));
	setGravity(Gravity.CENTER);
	setBackgroundResource(R.color.brightBlue);

	//Add it to outer layout
	LayoutInflater controlInflater = mActivity.getLayoutInflater();
	// Inflating with a non-null root attaches the layout to layoutMain and returns layoutMain, so
	// the lookup searches that whole parent.
	View viewControl = controlInflater.inflate(R.layout.quickview, layoutMain);
	ViewPager viewPager = (ViewPager)viewControl.findViewById(R.id.viewPager);
	//Set the text view for the page number
	final TextView textPage = (TextView)
			mActivity.findViewById(R.id.pagenumber);

	//Initialize an adapter for the view pager
	final QuickViewPagerAdapter adapter = new QuickViewPagerAdapter(mActivity);
	// Read once; the view list is filled only in the adapter constructor, so the count in the
	// label stays valid.
	final int total = adapter.getCount();
	viewPager.setAdapter(adapter);
	
	
	// With 4 files the label starts at 1 of 4; with none it is blank.
	if (total > 0)
		textPage.setText(String.format("1 of %d", total));
	else
		textPage.setText("");
	
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	
	{
		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{			
			
		}

		@Override
		public void onPageSelected(int position)
		{
		
			/*
			 * stop playing media on the page being left
			 */
			if (currentPage >= 0)
			{
				View curView = adapter.views.get(currentPage);
				// Pages not implementing IIQMediaView are left as they are; media pages get pause,
				// then initialize.
				if (curView instanceof IIQMediaView)
				{
					IIQMediaView previousView = (IIQMediaView) curView;
					previousView.pause();
					previousView.initialize();
				}
			}
			
			currentPage = position;
			// position is zero-based. Index 2 of 5 pages shows "3 of 5".
			textPage.setText(String.format("%d of %d", position+1, total));
	
		}
	});
	}
	
	/**
	 * Adapter to display a new page in the view pager
	 */
	private class QuickViewPagerAdapter extends PagerAdapter
	{
		/**
		 * One page per file in getAllFiles order, so a pager position equals an index here; a null
		 * file list leaves it empty and the pager shows no pages.
		 */
		private ArrayList<LinearLayout> views = new ArrayList<LinearLayout>(); 
		public QuickViewPagerAdapter(Context context)
		{
			List<String> filelist = IQUtils.getAllFiles();
			if (filelist != null)
			{
				for (int fileCount = 0;fileCount < filelist.size(); fileCount++)
				{
					String stringName = filelist.get(fileCount);
					LinearLayout itemView = null;
					// Audio is tested before video, so a name matching both becomes an audio page.
					if (IQUtils.IsAudio(stringName))
						itemView = new IQAudioPlayback(context,mActivity, stringName);
					else if (IQUtils.IsVideo(stringName))
						itemView = new IQVideoPlayback(context,mActivity,stringName);
					else
					{
					   itemView = new LinearLayout(context);
						
					   itemView.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						itemView.setGravity(Gravity.CENTER);
						
						IQPhotoPlayback pplayback = new IQPhotoPlayback(context,mActivity,stringName, itemView);
						itemView.addView(pplayback);
					}

					views.add(itemView);
				}
			}
		}
		/**
		 * The view leaves the pager but stays in views, so instantiateItem re-adds the same
		 * instance later.
		 */
		@Override
		public void destroyItem(View view, int position, Object object)
		{
			((ViewPager)view).removeView((LinearLayout) object);
		}
		   @Override
		    public void finishUpdate(View container) {
		   }
		
		@Override
	    public int getCount() {
	            return views.size();
	    }


		@Override
		public Object instantiateItem(View view, int position)
		{
			View myView = views.get(position);
			((ViewPager) view).addView(myView);
			return myView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
		@Override
		    public void restoreState(Parcelable p, ClassLoader c)
		    {
		    }

		    @Override
		    public Parcelable saveState()
		    {
		        return null;
		    }

		    @Override
		    public void startUpdate(View container)
		    {
		       
		    }

	} //QuickViewPagerAdapter

}
