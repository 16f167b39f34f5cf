/*
 * Robolectric tests of Player_more, which loads its channel list from al.php with the account code
 * and uid. A first click on a row plays it, a second click on the same row goes full screen, keys
 * and swipes zap, and Back leads home. Each test first calls open(), which builds the screen and
 * waits for the three-row list. The server's request log is the evidence that a list or stream was
 * fetched.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import models.Channel;

/** Job 9: the adult list (Player_more), started as Settings' hidden entry starts it. */
public class AdultListTest extends StandInTest {

	/**
	 * Set by open() so that a test can later destroy that same activity and check that its timers
	 * stop.
	 */
	private ActivityController<Player_more> screen;

	@Test
	public void theEncryptedListLoadsAndTheClickedChannelPlaysFullScreenThenBackLeadsHome() throws Exception {
		Player_more adult = open();
		ListView list = adult.findViewById(R.id.listview_channels);
		assertTrue(server.requests().contains("/al.php?login=" + CODE + "&uid=" + UID));
		assertEquals("1. After Dark One", ((Channel) list.getItemAtPosition(0)).getName());

		// The first click plays row 1: the request for 902.wav shows the stream started, and the
		// logo turns into a Picasso drawable once it has loaded.
		RadioTest.click(list, 1);
		waitUntil(() -> server.requests().contains("/stream/adult/" + CODE + "/902.wav"));
		assertEquals("2. After Dark Two", ((TextView) adult.findViewById(R.id.channel_name_epg)).getText().toString());
		ImageView logo = adult.findViewById(R.id.image_logo);
		RadioTest.playUntil(() -> logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		assertTrue(server.requests().contains("/logo/adult902.png"));

		RadioTest.click(list, 1);
		assertEquals(View.GONE, adult.findViewById(R.id.container_list).getVisibility());
		assertEquals(View.GONE, adult.findViewById(R.id.container_epg).getVisibility());
		// Back is pressed until the list returns, because earlier presses may only close an
		// overlay; the number of presses is left open.
		while (adult.findViewById(R.id.container_list).getVisibility() == View.GONE) {
			press(adult, KeyEvent.KEYCODE_BACK);
		}
		assertEquals(View.VISIBLE, adult.findViewById(R.id.container_epg).getVisibility());
		press(adult, KeyEvent.KEYCODE_BACK);
		assertTrue(adult.isFinishing());
		Intent home = shadowOf(adult).getNextStartedActivity();
		assertEquals(Choose_slider.class.getName(), home.getComponent().getClassName());
		assertEquals(CODE, home.getStringExtra("ACTIVECODE"));
		Robolectric.buildActivity(Choose_slider.class, home).setup();

		// After destroy, the clock text is blanked and two seconds of looper time pass. If a timer
		// still wrote the time, the text would not stay empty.
		screen.destroy(); // the clock stops with the screen
		TextView clock = adult.findViewById(R.id.time_fullscreen_txt);
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", clock.getText().toString());
	}

	@Test
	public void fullScreenZapsWithTheKeysAndBySwipeRoundTheList() throws Exception {
		Player_more adult = open();
		ListView list = adult.findViewById(R.id.listview_channels);
		RadioTest.click(list, 0);
		RadioTest.click(list, 0);
		press(adult, KeyEvent.KEYCODE_BACK); // hides the track buttons
		TextView name = adult.findViewById(R.id.channel_name_epg_fullscreen);

		// From the first of three rows, DOWN wraps to the last, "3. After Dark Three", and UP from
		// there wraps back to the first, so the list is walked as a ring.
		press(adult, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("3. After Dark Three", name.getText().toString());
		waitUntil(() -> server.requests().contains("/stream/adult/" + CODE + "/903.wav"));
		press(adult, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("1. After Dark One", name.getText().toString());
		View player = adult.findViewById(R.id.player_view);
		// A swipe to the right by 400 moves forward one row, from 0 to 1; the one to the left
		// moves back, from 1 to 0.
		swipe(player, 400);
		assertEquals("2. After Dark Two", name.getText().toString());
		waitUntil(() -> server.requests().contains("/stream/adult/" + CODE + "/902.wav"));
		swipe(player, -400);
		assertEquals("1. After Dark One", name.getText().toString());
	}

	@Test
	public void aSearchPlaysTheChannelOfTheClickedRowAndZapsOnFromIt() throws Exception {
		Player_more adult = open();
		ListView list = adult.findViewById(R.id.listview_channels);
		((SearchView) adult.findViewById(R.id.iptv_search)).setQuery("three", false);
		waitUntil(() -> list.getCount() == 1);
		RadioTest.click(list, 0);
		waitUntil(() -> server.requests().contains("/stream/adult/" + CODE + "/903.wav"));
		assertEquals("3. After Dark Three", ((TextView) adult.findViewById(R.id.channel_name_epg)).getText().toString());

		RadioTest.click(list, 0);
		press(adult, KeyEvent.KEYCODE_BACK);
		// UP from channel 3 wraps to channel 1, so zapping after a search walks the full list, not
		// the single filtered row.
		press(adult, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("1. After Dark One", ((TextView) adult.findViewById(R.id.channel_name_epg_fullscreen)).getText().toString());
	}

	/** Player_more with the extras Settings sends once the adult password is right, its list loaded. */
	private Player_more open() throws Exception {
		Intent intent = intent(Player_more.class);
		intent.removeExtra("PACK_ID");
		screen = Robolectric.buildActivity(Player_more.class, intent).setup();
		Player_more adult = screen.get();
		ListView list = adult.findViewById(R.id.listview_channels);
		// Waits for the list to have its three channels and for relative_layout_container_list to
		// be hidden, so tests start from that settled layout.
		waitUntil(() -> list.getCount() == 3 && adult.findViewById(R.id.relative_layout_container_list).getVisibility() == View.GONE);
		return adult;
	}

	/**
	 * Calls onKeyDown directly, bypassing dispatch and focus, so the activity's own key handling
	 * is what runs; no key-up is sent.
	 */
	private static void press(Player_more adult, int key) {
		adult.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	/**
	 * Presses at x=500, moves to 500+dx/2, then lifts at 500+dx within 20 ms, all at y=200. For
	 * example, dx=400 ends at x=900 and dx=-400 at x=100.
	 */
	private static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 200, 0));
	}
}
