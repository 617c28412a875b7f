package com.weltavia.iqcentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs a FileManager job off the UI thread while the activity shows a progress dialog. The
 * UNZIP_TYPE job unpacks each zip given to execute beside itself.
 */
public class BackgroundWork extends AsyncTask<String, Void, Void>
{
	private final static int UNZIP_TYPE = 2;

	private int workType;
	private Activity activity;
	private FileManager fileManager;
	private ProgressDialog progress = null;

	public BackgroundWork(int type, Activity activity, FileManager fileManager)
	{
		this.workType = type;
		this.activity = activity;
		this.fileManager = fileManager;
	}

	@Override
	protected void onPreExecute()
	{
		progress = ProgressDialog.show(activity, "IQ Enterprise", "Unzipping...");
	}

	@Override
	protected Void doInBackground(String... items)
	{
		if (workType == UNZIP_TYPE)
		{
			for (String item : items)
			{
				fileManager.extractZipFiles(item);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		progress.dismiss();
	}
}
