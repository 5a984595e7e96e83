/*
 * Keeps one SoundPool holding eleven raw sounds and plays them through named methods. The single
 * instance is created eagerly, and initialize must run before any play or release call, because it
 * is the only place soundPool is built and the sound IDs are loaded. Each play method passes its
 * stored ID to playSound.
 */
package com.pelrinex.citytoken.ui.activity.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.pelrinex.citytoken.R;

public class SoundPlayer {
	
	/**
	 * At most five sounds play at once; starting another makes the pool stop a running stream to
	 * make room.
	 */
	private static final int MAX_STREAMS = 5;
	
	private SoundPool soundPool;
	/**
	 * The sound IDs are static fields shared by the single instance and stay 0 until initialize
	 * has run.
	 */
	private static int successSoundId;
	private static int errorSoundId;
	private static int validSoundId;
	private static int akmGreenSoundId;
	private static int akmRedSoundId;
	private static int akmYellowSoundId;
	private static int akmUsedSoundId;
	private static int akmExpireSoundId;
	private static int akmInvalidSoundId;
	private static int akmUnauthSoundId;
	private static int usedSoundId;
	
	private static SoundPlayer instance = new SoundPlayer();
	Context context;
	
	public static SoundPlayer getInstance()
	{
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	public void initialize(Context context)
	{
		this.context = context;
		
		// API 21 and later use the builder with media usage attributes; older releases use the
		// deprecated constructor on the music stream, with 0 as the quality argument.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttr = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			
			soundPool = new SoundPool.Builder()
					.setMaxStreams(MAX_STREAMS)
					.setAudioAttributes(audioAttr)
					.build();
		} else {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		}
		
		// load returns at once and decodes in the background, so playing right after initialize
		// can stay silent until each sample is ready; 1 is the load priority.
		successSoundId = soundPool.load(context, R.raw.success, 1);
		usedSoundId = soundPool.load(context, R.raw.used, 1);
		validSoundId = soundPool.load(context, R.raw.valid, 1);
		errorSoundId = soundPool.load(context, R.raw.error, 1);
		
		akmGreenSoundId = soundPool.load(context, R.raw.akm_green, 1);
		akmRedSoundId = soundPool.load(context, R.raw.akm_red, 1);
		akmYellowSoundId = soundPool.load(context, R.raw.akm_yellow, 1);
		akmUsedSoundId = soundPool.load(context, R.raw.akm_used, 1);
        akmExpireSoundId = soundPool.load(context, R.raw.akm_expire, 1);
		akmInvalidSoundId = soundPool.load(context, R.raw.akm_invalid, 1);
		akmUnauthSoundId = soundPool.load(context, R.raw.akm_unauth, 1);
	}
	
	public void release()
	{
		// Frees the pool and its loaded samples; initialize must run again before any more
		// playback.
		soundPool.release();
	}
	
	public void playSuccess()
	{
		playSound(successSoundId);
	}
	
	public void playError()
	{
		playSound(errorSoundId);
	}
	
	public void playValid()
	{
		playSound(validSoundId);
	}
	
	public void playUsed()
    {
        playSound(usedSoundId);
    }
	
	public void playAkmGreen()
	{
		playSound(akmGreenSoundId);
	}
	
	public void playAkmRed()
	{
		playSound(akmRedSoundId);
	}
	
	public void playAkmYellow()
	{
		playSound(akmYellowSoundId);
	}

	/**
	 * AKM已使用
	 */
    public void playAkmUsed()
    {
        playSound(akmUsedSoundId);
    }

    /**
	 * AKM已过期
	 */
	public void playAkmExpire()
	{
		playSound(akmExpireSoundId);
	}
	
	/**
	 * AKM无效
	 */
	public void playAkmInvalid()
	{
		playSound(akmInvalidSoundId);
	}
	
	/**
	 * AKM未授权
	 */
	public void playAkmUnauth()
	{
		playSound(akmUnauthSoundId);
	}
	
	public int playSound(int soundId)
	{
		// Plays at full volume on both channels with priority 0, loop count 0 (plays once) and
		// normal rate; returns the stream ID, or 0 if the sound could not start.
		return soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
