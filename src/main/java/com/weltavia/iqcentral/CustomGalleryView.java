/*
 * Builds a horizontal thumbnail strip from the file paths that IQUtils.getAllFiles returns, and
 * gives the owning MediaActivity selection, deletion and the selected path. The constructor
 * inflates the layout and calls reloadImages, which puts a fresh CustomImageAdapter on the Gallery
 * and shifts the Gallery with a left margin; every later reload repeats both steps. The adapter
 * draws each item on demand: audio paths get a fixed icon, video paths a frame with a badge drawn
 * on top, and other paths a heavily subsampled decode. Sizes are given in dp and turned into
 * pixels with the activity's display metrics.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class CustomGalleryView {

	private Gallery gallery;
	View inflateLayout;
	float galleryWidth = 90;
	CustomImageAdapter customImageAdapter = null;
	MediaActivity storedActivity;

	public CustomGalleryView(MediaActivity temporaryActivity,
			AdapterView.OnItemClickListener eventListener) {

		// Must be stored before createLayout, because inflation, the adapter and the dp conversion
		// all read storedActivity.
		this.storedActivity = temporaryActivity;
		createLayout(eventListener);

	}

	/**
	 * Returns a new bitmap with the size and config of bmp1, with bmp1 drawn first and bmp2 drawn
	 * over it at the top-left corner; any part of bmp2 past bmp1's edges is clipped.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
				bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		return bmOverlay;
	}

	/**
	 * Scales image to 150 by 150 pixels without keeping its aspect ratio. When smallImage is a
	 * drawable id rather than -1, that drawable is scaled to 40 by 50 and drawn at the top-left. A
	 * null image gives null, and -1 gives the scaled image alone.
	 */
	public Bitmap getCombinedImage(Bitmap image, int smallImage) {
		Bitmap resultBitmap = null;
		if (image != null) {
			Bitmap drawingImage = null;
			int width = 150;
			int height = 150;
			image = Bitmap.createScaledBitmap(image, width, height, false);

			if (smallImage != -1) {
				drawingImage = Bitmap.createScaledBitmap(BitmapFactory
						.decodeResource(storedActivity.getResources(),
								smallImage), 40, 50, false);
			}

			if (image == null && drawingImage != null) {
				resultBitmap = drawingImage;
			} else if (image != null && drawingImage == null) {
				resultBitmap = image;
			} else if (image != null && drawingImage != null) {
				resultBitmap = overlay(image, drawingImage);
			}
		}

		return resultBitmap;
	}

	/**
	 * A null thumbnail passes through getCombinedImage as null, and getView then shows the plain
	 * video icon.
	 */
	private Bitmap getVideoFrame(String uri) {
		Bitmap bmpThumbnail = ThumbnailUtils.createVideoThumbnail(uri,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		bmpThumbnail = getCombinedImage(bmpThumbnail, R.drawable.voverlay);
		return bmpThumbnail;

	}

	public void selectItem(int index) {
		if (gallery != null) {

			gallery.setSelection(index);
		}
	}

	public int imageCount() {
		return customImageAdapter.getCount();
	}

	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		int offset = 0;
		float btnImagesWidth = 90;
		// Right after inflation the parent has not been laid out yet, so getWidth() returns 0 and
		// the first branch applies. getWidth() is already in pixels.
		galleryWidth = parentView.getWidth();

		if (MediaActivity.isLargeScreen() || MediaActivity.isXLargeScreen()) {
			btnImagesWidth = 60;
		}
		// Zero dp converts to zero pixels, so space drops out of both offsets.
		int space = (int) convertDipToPixels(0);
		int actualbtnImagesWidth = (int) convertDipToPixels(btnImagesWidth);
		// At density 2.0 the 90 dp button is 180 px. With parent width 0 the offset is 0 - 90 =
		// -90, so the left margin becomes +90. With parent width 720 the offset is 720 - 180 =
		// 540, so the margin becomes -540 and pulls the Gallery left.
		if (galleryWidth <= actualbtnImagesWidth) {
			double midbtnWidth = actualbtnImagesWidth / 2.0;
			double midgalleryWidth = galleryWidth / 2.0;
			offset = (int) (midgalleryWidth - midbtnWidth - space);
		} else {
			offset = (int) (galleryWidth - actualbtnImagesWidth - space * 2);
		}

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();

		mlp.setMargins(-1 * offset, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

	}

	private void createLayout(AdapterView.OnItemClickListener eventListener) {
		inflateLayout = storedActivity.getLayoutInflater().inflate(
				R.layout.gallerymain, null);
		gallery = (Gallery) inflateLayout.findViewById(R.id.gallerylayout);

		// Set the adapter
		reloadImages();

		if (eventListener != null) {
			gallery.setOnItemClickListener(eventListener);
		}
	}

	/**
	 * Each call builds a new adapter from a fresh file list and drops the old adapter with its
	 * stored views. Files added or removed on disk show up only after this runs.
	 */
	public void reloadImages() {
		List<String> totalFiles = IQUtils.getAllFiles();

		customImageAdapter = new CustomImageAdapter(storedActivity, totalFiles);
		gallery.setAdapter(customImageAdapter);
		gallery.setGravity(Gravity.LEFT);

		LinearLayout galleryouterlayout = (LinearLayout) inflateLayout
				.findViewById(R.id.galleryouterLayout);
		alignGalleryToLeft(galleryouterlayout, gallery);

	}

	/**
	 * Deletes the file through IQUtils by its path; the adapter's list keeps the name until
	 * reloadImages builds a new one.
	 */
	public void deleteSelectedImage() {
		int position = gallery.getSelectedItemPosition();
		customImageAdapter.deleteSelectedFile(position);
	}

	public String selectedFileName() {
		int position = gallery.getSelectedItemPosition();
		String fileName = "";
		// getSelectedItemPosition is negative when nothing is selected, and the empty string is
		// returned then.
		if (position >= 0) {
			fileName = customImageAdapter.getFileNameAt(position);
		}
		return fileName;
	}

	public View getLayoutView() {
		return inflateLayout;
	}

	/**
	 * Backs the Gallery with a list of paths; item and id are both the position. The two view
	 * arrays are sized once from the list, and getView indexes them by position.
	 */
	public class CustomImageAdapter extends BaseAdapter {

		ImageView[] imageView = null;
		LinearLayout[] outerLayout = null;

		int galleryItemBackground;
		private Context storedContext;
		private List<String> storedFileNames = null;

		public CustomImageAdapter(Context context, List<String> fileNames) {
			storedContext = context;
			storedFileNames = fileNames;
			TypedArray typArray;
			typArray = storedContext.obtainStyledAttributes(R.styleable.GalleryTheme);
			// Index 0 of the GalleryTheme styleable gives the item background; 0 is used when the
			// theme does not set it.
			galleryItemBackground = typArray.getResourceId(0, 0);
			typArray.recycle();

			outerLayout = new LinearLayout[storedFileNames.size()];
			imageView = new ImageView[storedFileNames.size()];

		}

		public String getFileNameAt(int pos) {
			return storedFileNames.get(pos);
		}

		public void deleteSelectedFile(int pos) {

			IQUtils.DeleteFile(storedFileNames.get(pos));
		}

		@Override
		public int getCount() {
			return storedFileNames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inTempStorage = new byte[16 * 1024];

			// A sample size of 32 keeps one pixel in 32 along each side, so a 3200 by 2400 photo
			// decodes to about 100 by 75.
			options.inSampleSize = 32;

			Bitmap bitmapImage;
			imageView[position] = new ImageView(storedContext);
			// The kind is judged by a substring of the lowercased path. "aud" is tested first, so
			// it wins over "vid", and any other path is decoded as an image.
			if (storedFileNames.get(position).toLowerCase()
					.contains("aud")) {
				imageView[position].setImageResource(R.drawable.mic);

			} else if (storedFileNames.get(position).toLowerCase()
					.contains("vid")) {
				Bitmap bmpTemp = getVideoFrame(storedFileNames
						.get(position));
				if (bmpTemp != null) {
					imageView[position].setImageBitmap(bmpTemp);
				} else {
					imageView[position].setImageResource(R.drawable.video);
				}
			} else {
				bitmapImage = BitmapFactory.decodeFile(
						storedFileNames.get(position), options);
				imageView[position].setImageBitmap(bitmapImage);
			}

			// Every item is a 90 dp square stretched with FIT_XY, which is 135 by 135 pixels at
			// density 1.5.
			imageView[position].setLayoutParams(new Gallery.LayoutParams(
					(int) convertDipToPixels(90), (int) convertDipToPixels(90)));
			imageView[position].setScaleType(ImageView.ScaleType.FIT_XY);
			imageView[position].setBackgroundResource(galleryItemBackground);
			return imageView[position];
		}

	}// end of class

	/**
	 * Multiplies dip by the display density, e.g. 60 dp at density 2.0 gives 120.0 pixels.
	 */
	public float convertDipToPixels(float dip) {
		DisplayMetrics metrics = storedActivity.getResources()
				.getDisplayMetrics();
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, metrics);
		return pixels;
	}

}
