package com.weltavia.iqcentral;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

/**
 * Plays one audio file through a MediaPlayer, with the controls of a VideoView. The view itself
 * shows nothing. After stopPlayback or reset, start plays the file again from its beginning.
 */
public class AudioView extends View
{
	private MediaPlayer mPlayer = null;
	private String mPath = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;

	public AudioView(Context context)
	{
		super(context);
	}

	public void setAudioPath(String path)
	{
		mPath = path;
		open();
	}

	/**
	 * Prepares a new player for the file; on failure no player is left.
	 */
	private void open()
	{
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mOnPreparedListener);
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		try
		{
			mPlayer.setDataSource(mPath);
			mPlayer.prepare();
		}
		catch (Exception e)
		{
			Log.d("AudioView", "Cannot play " + mPath + ": " + e);
			release();
		}
	}

	private void release()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		mOnPreparedListener = listener;
		if (mPlayer != null)
			mPlayer.setOnPreparedListener(listener);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mOnCompletionListener = listener;
		if (mPlayer != null)
			mPlayer.setOnCompletionListener(listener);
	}

	public void start()
	{
		if (mPlayer == null)
			open();
		if (mPlayer != null)
			mPlayer.start();
	}

	public void pause()
	{
		if (mPlayer != null && mPlayer.isPlaying())
			mPlayer.pause();
	}

	public void stopPlayback()
	{
		release();
	}

	/**
	 * Back to the beginning, ready to play.
	 */
	public void reset()
	{
		open();
	}

	/**
	 * In milliseconds; 0 while there is no player.
	 */
	public int getDuration()
	{
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	public int getCurrentPosition()
	{
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}
}
