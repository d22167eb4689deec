/*
 * Drives Player against Robolectric's ShadowMediaPlayer. The stub URL is registered as 3000 ms of
 * media, and playback time is advanced by idling the main looper. The test checks that the seek
 * bar moves during playback, and that at the end the play button's image returns to start and the
 * handler gets message 1. A second Player on an unregistered URL must give the same button reset
 * and one more message.
 */
package com.solraren.ainuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solraren.ainuo.activityb.LoadingActivity;
import com.solraren.ainuo.activityb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * The what value of each message that backHandler receives, in order of arrival.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void endOfPlaybackOrAFailedStartResetsTheButtonAndSendsOne() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Handler backHandler = new Handler() {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		String url = StubServer.BASE + "images/voice.amr";
		// MediaInfo gives a duration of 3000 ms and a preparation delay of 0 ms for this data
		// source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		SeekBar seekBar = new SeekBar(activity);
		ImageView ivPlay = new ImageView(activity);
		// The stop image is set first so that the switch back to start can be observed.
		ivPlay.setImageResource(R.drawable.stop);

		Player player = new Player(seekBar, backHandler, ivPlay);
		player.playUrl(url);
		// At 1500 of 3000 ms, the player is midway: it is still playing, progress is above zero
		// and no message has arrived yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(player.mediaPlayer.isPlaying());
		assertTrue(seekBar.getProgress() > 0);
		assertTrue(messages.isEmpty());

		// Another 2000 ms brings the total to 3500 ms, past the 3000 ms end, so completion has
		// fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.start, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
		assertEquals(1, (int) messages.get(0));

		// 无法播放的地址也要把按钮换回并通知
		ivPlay.setImageResource(R.drawable.stop);
		// Unlike voice.amr, no media info is registered for none.amr.
		new Player(seekBar, backHandler, ivPlay).playUrl(StubServer.BASE + "images/none.amr");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.start, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
		// A count of 2 means the failed start added exactly one message.
		assertEquals(2, messages.size());
	}

}
