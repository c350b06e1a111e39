/*
 * Plays one sound at a time through a single MediaPlayer field. play releases any previous player,
 * opens the source from an absolute file path or an asset, applies the stored volume and stream
 * type, and prepares asynchronously. onPrepared then starts playback and onCompletion marks the
 * sound finished, which makes resume refuse until the next play. getDurationTime uses the same
 * field, so it also stops any current sound. Volume is remembered in mVolume and applied to each
 * new player.
 */
package jp.dorravel.framework.maidengine.util.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.dorravel.framework.maidengine.util.log.AppLog;

public class SoundPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener
{
	/**
	 * Null when idle. open replaces it and stop releases it.
	 */
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private float mVolume;
	/**
	 * Set by onCompletion and cleared by onPrepared. resume checks it.
	 */
	private boolean mIsFinished;
	
	public SoundPlayer(Context context)
	{
		mContext = context;
		mVolume = 1.f;
		mIsFinished = false;
	}
	
	protected MediaPlayer createPlayer()
	{
		return new MediaPlayer();
	}
	
	/**
	 * 音を再生します。
	 * @param path sdcard上から再生する場合は先頭が/から始まっている必要があります。
	 * @return
	 */
	public boolean play(String path)
	{
		AppLog.logd(256,"[sound_player] play %s",path);
		// Releases the previous player so two sounds never overlap.
		stop();
		boolean result = false;
		try
		{
			mMediaPlayer = open(path);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			// Must come after open, because setVolume applies to whatever player is currently in
			// the field.
			setVolume(mVolume);
			setConfig(mMediaPlayer);
			// Returns before audio is ready, so true means only that preparation began. Playback
			// starts in onPrepared.
			mMediaPlayer.prepareAsync();
			result = true;
		}catch (IOException e)
		{
			e.printStackTrace();
			// open already stored the player in the field, so this releases it even if the source
			// failed.
			stop();
		}
		return result;
	}
	


	/**
	 * 音声ファイルの再生時間を取得します。
	 * @param path
	 * @param defaultValue
	 * @return
	 */
	public long getDurationTime(String path , long defaultValue)
	{
		stop();
		long duration = defaultValue;
		try
		{
			mMediaPlayer = open(path);
			// Blocks until the file is loaded. If opening fails, defaultValue is returned.
			mMediaPlayer.prepare();
			duration = mMediaPlayer.getDuration();
			stop();
		}catch (IOException e)
		{
			e.printStackTrace();
			stop();
		}
		return duration;
	}
	
	
	
	protected MediaPlayer open(String path) throws IOException
	{
		
		// The check ignores case. Example: "se/click.ogg.ZIP" becomes "se/click.ogg".
		if( path.toLowerCase().endsWith(".zip") )
		{
			path = path.substring( 0, path.length()-4 );
			AppLog.logd(256,"[sound_player] !! zip extension removed : %s", path);
		}
		
		MediaPlayer mp = createPlayer();
		// Kept in the field at once, so that the callers' stop() releases it when the source fails.
		mMediaPlayer = mp;
		// A leading "/" means a file path. Anything else is opened as an asset path.
		if(path.startsWith("/"))
		{
			// ファイルが存在するかチェック
			File file = new File(path);
			if(!file.exists())
			{
				throw new IOException(String.format("file not exist: %s",file.getPath()));
			}
			
			// ファイルから生成
			FileInputStream fis = new FileInputStream(file);
			try
			{
				mp.setDataSource(fis.getFD());
			}finally
			{
				// The stream is closed whether or not setDataSource succeeded.
				fis.close();
			}
		}
		else
		{
			// assetから取得
			AssetFileDescriptor afd = mContext.getAssets().openFd(path);
			try
			{
				// An asset descriptor can point into a larger file, so offset and length limit
				// reading to this asset.
				mp.setDataSource(afd.getFileDescriptor() , afd.getStartOffset() ,afd.getLength());
			}finally
			{
				afd.close();
			}
		}
		return mp;
	}
	
	/**
	 * プレイヤーの設定を行います。
	 * @param mp
	 */
	protected void setConfig(MediaPlayer mp)
	{
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 再生を終了します。
	 * @return
	 */
	public boolean stop()
	{
		boolean result = false;
		if(mMediaPlayer != null)
		{
			// Only stops when playing, but reset and release always run. Returns true whenever a
			// player existed.
			if( mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			result = true;
		}
		return result;
	}
	
	/**
	 * 再生を再開します。
	 * 再生終了したあとはfalse
	 * @return
	 */
	public boolean resume()
	{
		boolean result = false;
		// Refuses with no player, while already playing, or after playback completed.
		if(mMediaPlayer !=null && !mMediaPlayer.isPlaying() && !mIsFinished)
		{
			mMediaPlayer.start();
			result = true;
		}
		return result;
	}
	
	/**
	 * 再生を一時停止します。
	 * @return
	 */
	public boolean pause()
	{
		boolean result = false;
		if(mMediaPlayer != null)
		{
			// Reports true whenever a player exists, even if pause threw because of the player's
			// state.
			result = true;
			try
			{
				mMediaPlayer.pause();
			}catch(IllegalStateException e)
			{
				// 例外は無視する
			}catch(Throwable t)
			{
				// 例外は無視する
			}
		}
		return result;
	}
	
	/**
	 * 再生中かどうかを返します。
	 * @return
	 */
	public boolean isPlaying()
	{
		return (mMediaPlayer == null)? false:mMediaPlayer.isPlaying();
	}
	
	/**
	 * ミュート時は0。
	 * @param volume 0.f ～ 1.f
	 */
	public void setVolume(float volume)
	{
		AppLog.logd (256,"[sound_player] setVolume %f",volume );
		// Clamps the value: for example, 1.5 becomes 1.0 and -0.2 becomes 0.
		if (volume < 0.f)
		{
			volume = 0.f;
		}
		if(volume >1.f)
		{
			volume = 1.f;
		}
		
		mVolume = volume;
		// With no player, only the stored value changes, and play applies it later.
		if(mMediaPlayer != null)
		{
			mMediaPlayer.setVolume(volume,volume);
		}
	}
	public float getVolume()
	{
		AppLog.logd(256,"[sound_player] getVolume %f",mVolume);
		return mVolume;
	}
	
	
	// ========================================================================
	//
	// implements
	//
	// ========================================================================
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		AppLog.logd(256,"[sound_player] onPrepared");
		if( mp != null )
		{
			try 
			{
				// Cleared before starting, so a newly prepared sound can be resumed again.
				mIsFinished = false;
				mp.start();
			}
			catch(Exception e)
			{
				AppLog.loge(256,"[sound_player] Exception raise when start SoundPlayer : %s", e.getMessage() );
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		String whatString = "-";
		// Codes not listed here are logged as "-".
		switch(what)
		{
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				whatString = "unknown";
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				whatString = "server_died";
				break;
		}
		
		String extraString = "-";
		switch(extra)
		{
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				extraString = "timed_out";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				extraString = "io";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				 extraString = "unsupported";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				extraString = "malformed";
				break;
		}

		AppLog.logd(256,"[sound_player] onError what:%s extra:%s"
				,whatString
				,extraString);
		
		// False means the error is unhandled, so MediaPlayer then calls onCompletion, which marks
		// playback finished.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// From now on resume returns false until another play prepares a new sound.
		mIsFinished = true;
		AppLog.logd(256,"[sound_player] onComplete");
	}
}
