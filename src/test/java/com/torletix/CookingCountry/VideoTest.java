/*
 * Runs VideoActivity on a fake 1000 ms media file and checks that the activity finishes and
 * reports to native code exactly once, whether the video plays through, is ended by back or hits a
 * playback error. Each test registers the media, opens the activity on the file and calls
 * surfaceCreated itself, since Robolectric makes no real surface. Time then advances only by
 * idling the main looper.
 */
package com.torletix.CookingCountry;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.*;

import nativeside.NativeSide;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The guide video; the test is the native side and the device that makes the surface. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	static final Uri GUIDE = Uri.parse("file:///guide.mp4");
	ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
	ActivityController<VideoActivity> video;

	@Before
	public void launch() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), GUIDE), media);
		NativeSide.calls.clear();
		video = Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, GUIDE)).create().start().resume();
		// The content view's first child is taken to be the activity's SurfaceView.
		SurfaceView view = (SurfaceView) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
	}

	static void play(int ms) {
		// Advances the main looper's clock by ms and runs what falls due, including the fake
		// player's progress.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	void assertReportedOnceAndFinished() {
		assertTrue(video.get().isFinishing());
		// The same single call is expected on every ending.
		assertEquals(asList("gameGuideVideoResult(1, dsfsfds)"), NativeSide.calls);
	}

	boolean back() {
		return video.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void playsToTheEndAndReportsOnce() {
		play(1100);
		assertReportedOnceAndFinished();
		// A later back is still handled but adds no second report.
		assertTrue(back());
		assertReportedOnceAndFinished();
	}

	@Test
	public void pauseAndResumeGoOnFromTheSavedPosition() {
		// 408 ms plus 400 ms of play leaves 192 ms, so nothing is reported yet, and the next 300
		// ms reaches the end. If paused time counted, 1108 ms would already have passed; if play
		// restarted at 0, 700 ms would not reach the end.
		play(408);
		video.pause();
		play(300);
		video.resume();
		play(400);
		assertTrue(NativeSide.calls.isEmpty());
		play(300);
		assertReportedOnceAndFinished();
	}

	@Test
	public void backBeforeTheEndFinishesAndReports() {
		play(100);
		assertTrue(back());
		assertReportedOnceAndFinished();
	}

	@Test
	public void playbackErrorEndsAsCompletion() {
		// An error scheduled at 300 ms falls within 400 ms of play and must end the video as
		// completion does.
		media.scheduleErrorAtOffset(300, 1, 0);
		play(400);
		assertReportedOnceAndFinished();
	}
}
