/*
 * Loads each effect path once into the pool and caches its sound id. Each play starts a new
 * stream, and its id is remembered for stop-all and volume changes. end releases the pool. A sound
 * id of 0 means the load failed; playEffect then returns 0 without playing.
 */
package org.bradero.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects: one SoundPool, each file loaded once. A name starting with "/" is a file, any
 * other name an asset of the app.
 */
public class GF2Sound {

	private static final String TAG = "GF2Sound";
	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	private final Context mContext;
	/**
	 * At most five streams play at once; further plays compete under SoundPool's priority rules.
	 */
	private final SoundPool mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public GF2Sound(final Context context) {
		mContext = context;
	}

	public int preloadEffect(final String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			try {
				// Failed paths are not cached, so each call retries the load.
				soundId = path.startsWith("/") ? mSoundPool.load(path, 1)
						: mSoundPool.load(mContext.getAssets().openFd(path), 1);
				mSoundIds.put(path, soundId);
			} catch (Exception e) {
				Log.e(TAG, "cannot load " + path + ": " + e);
				return 0;
			}
		}
		return soundId;
	}

	/** Returns the id of the stream that plays the effect, 0 when it cannot play. */
	public int playEffect(final String path, final boolean isLoop) {
		final int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		// Priority 1; loop -1 repeats forever and 0 plays once; rate 1.0 is normal speed. Both
		// channels take the current effects volume.
		final int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			// Only streams that started are tracked, so stopAllEffects and setEffectsVolume never
			// touch id 0.
			mStreamIds.add(streamId);
		}
		return streamId;
	}

	public void pauseEffect(final int streamId) {
		mSoundPool.pause(streamId);
	}

	public void resumeEffect(final int streamId) {
		mSoundPool.resume(streamId);
	}

	public void stopEffect(final int streamId) {
		mSoundPool.stop(streamId);
		// Removes by value: Integer.valueOf selects remove(Object) rather than remove(int index).
		mStreamIds.remove(Integer.valueOf(streamId));
	}

	public void unloadEffect(final String path) {
		final Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	public void pauseAllEffects() {
		// autoPause and autoResume act on every active stream in the pool, whether tracked or not.
		mSoundPool.autoPause();
	}

	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	public void stopAllEffects() {
		for (final int streamId : mStreamIds) {
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(final float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (final int streamId : mStreamIds) {
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	public void end() {
		stopAllEffects();
		mSoundPool.release();
		mSoundIds.clear();
	}
}
