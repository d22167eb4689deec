/*
 * Streams audio from a URL through one MediaPlayer and shows its position on a SeekBar every 500
 * ms. A natural end and a failed start both lead to onCompletion. That method resets the bar and
 * the button icon and sends message 1 to backHandler. The finished flag makes this happen once and
 * also stops the progress loop. Once finished is set, neither onCompletion nor the loop does
 * anything again, and stop releases the player.
 */
package com.solraren.ainuo.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solraren.ainuo.activityb.R;

/**
 * 播放网络语音：进度显示在SeekBar上，播放结束(或失败)时按钮换回播放图标，并给handler发送1
 */
public class Player implements MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler backHandler;
	private ImageView ivPlay;
	// 在UI线程中创建，用于刷新进度和通知播放结束
	private Handler handler = new Handler();
	/**
	 * Set by onCompletion or stop; nothing sets it back to false.
	 */
	private boolean finished = false;

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (finished) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Long arithmetic prevents overflow; with max 100 and position 30000 of 60000 ms
				// the bar shows 50.
				skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
			}
			// Reposts itself every 500 ms until finished is true.
			handler.postDelayed(this, 500);
		}
	};

	public Player(SeekBar skbProgress, Handler backHandler, ImageView ivPlay) {
		this.skbProgress = skbProgress;
		this.backHandler = backHandler;
		this.ivPlay = ivPlay;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 准备并播放，可在工作线程中调用
	 */
	public void playUrl(String url) {
		try {
			mediaPlayer.setDataSource(url);
			// prepare blocks while the stream is fetched, which is why the method may be called
			// from a worker thread.
			mediaPlayer.prepare();
			mediaPlayer.start();
			handler.post(updateProgress);
		} catch (Exception e) {
			Log.d("Player", "播放失败：" + e);
			// Posted so that the UI changes in onCompletion run on the handler's thread rather
			// than the caller's.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onCompletion(mediaPlayer);
				}
			});
		}
	}

	public void stop() {
		finished = true;
		handler.removeCallbacks(updateProgress);
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// After release, this MediaPlayer can no longer be used.
		mediaPlayer.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (finished) {
			return;
		}
		finished = true;
		handler.removeCallbacks(updateProgress);
		skbProgress.setProgress(0);
		ivPlay.setImageResource(R.drawable.start);
		// Message 1 tells the owner that playback has ended.
		backHandler.sendEmptyMessage(1);
	}

}
