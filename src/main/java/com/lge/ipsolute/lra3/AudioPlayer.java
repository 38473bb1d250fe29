/*
 * Plays 16-bit mono PCM through a streaming AudioTrack: write() queues chunks and a worker thread
 * started in the constructor drains them into the track in arrival order. The byte-array lock
 * guards the queue shared by both threads, and the worker keeps looping until destroy() clears
 * isLooping.
 */
package com.lge.ipsolute.lra3;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

public class AudioPlayer {
	private static final String TAG = AudioPlayer.class.getSimpleName();

	private AudioTrack audioTrack = null;

	int counter = 0;

	private boolean isinit = false;
	private boolean isLooping = true;
	private byte[] lock = new byte[0];
	private LinkedList<byte[]> audioDataList = new LinkedList<byte[]>();

	public AudioPlayer() {
		// Zero arguments take the error branch, so the first track is built at 8000 Hz.
		init(0, 0, 0);
		Log.v(TAG, "audio init");
		Thread worker = new Thread() {
			public void run() {
				while (isLooping) {
					synchronized (lock) {
						if (!audioDataList.isEmpty()) {
							byte[] data = audioDataList.poll();
							audioTrack.write(data, 0, data.length);
						}
					}
				}
			}
		};

		worker.start();
	}

	/**
	 * Only samplesPerSec reaches the track; channelCount and bitesPerSec are just checked, and the
	 * format stays mono 16-bit. Once isinit is set, later calls only log until destroy() clears
	 * it.
	 */
	public void init(int samplesPerSec,int bitesPerSec,int channelCount){
		if (samplesPerSec == 0 || channelCount == 0||channelCount==-1||samplesPerSec==-1||bitesPerSec==-1) {
			Log.v(TAG,"AudioTrack param is error");
			samplesPerSec =8000;
		}
		if (!isinit) {
		int bufsize = AudioTrack.getMinBufferSize(samplesPerSec,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		bufsize*=10;
		audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC,
				samplesPerSec, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufsize,
				AudioTrack.MODE_STREAM);
		isinit=true;
		}else {
			Log.v(TAG,"audioTrack is inited");
		}
	}
	public boolean isAudioPlayerInit(){
		return isinit;
	}

	/**
	 * play() runs before queueing, so a track halted by stop() restarts on the next write.
	 */
	public void write(byte[] data) {
		if (audioTrack != null) {
			play();
			synchronized (lock) {
				audioDataList.add(data);
			}
		}
	}

	public void play() {
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	private void pause() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
			audioTrack.pause();
			audioTrack.flush();
		}
	}

	public void stop() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			synchronized (lock) {
				audioDataList.clear();
			}
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
	}

	public void destroy() {
		if(audioTrack==null)
			return;
		try{
		// Clearing isLooping ends the worker after its current pass, and resetting isinit lets a
		// later init build a new track.
		isLooping = false;
		synchronized (lock) {
			audioDataList.clear();
			lock.notify();
		}
		isinit=false;
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		}catch (Exception e) {
			
		}
	}
}
