/*
 * Keeps one MediaPlayer for one path at a time. preload creates and prepares the player. play sets
 * looping and restarts from zero. pause and resume track mPaused. stop sets mStopped, so the next
 * rewind prepares the player again. end releases everything. A failed load leaves no player and no
 * path, so every later call does nothing until another path loads.
 */
package org.bradero.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music: one MediaPlayer for the current file. A name starting with "/" is a file,
 * any other name an asset of the app.
 */
public class GF2Music {

	private static final String TAG = "GF2Music";

	private final Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private float mVolume = 1.0f;
	private boolean mPaused;
	private boolean mStopped;

	public GF2Music(final Context context) {
		mContext = context;
	}

	public void preloadBackgroundMusic(final String path) {
		// Asking again for the loaded path keeps the current player and its position; any other
		// path releases the old player first.
		if (path.equals(mCurrentPath)) {
			return;
		}
		end();
		mBackgroundMediaPlayer = createMediaPlayer(path);
		// On failure the path is cleared, so a later call with the same path tries the load again.
		mCurrentPath = mBackgroundMediaPlayer == null ? null : path;
	}

	public void playBackgroundMusic(final String path, final boolean isLoop) {
		preloadBackgroundMusic(path);
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		mBackgroundMediaPlayer.setLooping(isLoop);
		// Playing always starts from the beginning, even when the path was already loaded.
		rewindBackgroundMusic();
	}

	public void pauseBackgroundMusic() {
		if (isBackgroundMusicPlaying()) {
			mBackgroundMediaPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Only a pause made by pauseBackgroundMusic is undone here; a stopped player starts again
		// only through rewind.
		if (mPaused) {
			mBackgroundMediaPlayer.start();
			mPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			// A stopped player must be prepared again before it can start.
			if (mStopped) {
				mBackgroundMediaPlayer.prepare();
			}
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mStopped = false;
			mPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "rewindBackgroundMusic: " + e);
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && !mStopped) {
			mBackgroundMediaPlayer.stop();
			mStopped = true;
			mPaused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(final float volume) {
		// Clamped to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0. The value is kept
		// so that a player created later starts at this volume.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mPaused = false;
		mStopped = false;
	}

	private MediaPlayer createMediaPlayer(final String path) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				mediaPlayer.setDataSource(path);
			} else {
				final AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			mediaPlayer.prepare();
			mediaPlayer.setVolume(mVolume, mVolume);
			return mediaPlayer;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path + ": " + e);
			// The unusable player is released so that its native resources don't outlive the
			// failed load.
			mediaPlayer.release();
			return null;
		}
	}
}
