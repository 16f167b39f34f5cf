/*
 * Robolectric tests for the radio screen Radio_2, opened by clicking the Radio entry of the
 * Choose_slider home screen. Every test except the offline one goes through openFromHome. That
 * method also stores the screen's controller in the screen field, so a test can later stop and
 * restart the same activity. The tests read the server's request log to see which check, archive
 * and stream paths the screen asked for, and read the app's files directory to see the cached
 * station list. The helpers click, playUntil and entry drive the list views, the main looper's
 * clock and the home menu.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import models.RadioChannel;
import models.RadioPack;

/** Job 8: the radio, opened from the home screen's Radio entry. */
public class RadioTest extends StandInTest {

	/**
	 * Controller of the last Radio_2 that openFromHome built; the playing test stops and restarts
	 * the activity through it. It stays null until openFromHome runs.
	 */
	private ActivityController<Radio_2> screen;

	@Test
	public void theRadioEntryChecksDownloadsAndListsTheCountries() throws Exception {
		Radio_2 radio = openFromHome();
		ListView countries = radio.findViewById(R.id.listview_pack_radio);
		assertEquals("France", ((RadioPack) countries.getItemAtPosition(0)).getName());
		assertEquals("Spain", ((RadioPack) countries.getItemAtPosition(2)).getName());
		// ne=0 on the first visit, because there is no cached list yet whose size could be sent.
		assertTrue(server.requests().contains("/check.php?login=" + CODE + "&uid=" + UID + "&type=rad&ne=0"));
		assertTrue(server.requests().contains("/archive/getall_radio.tar.gz"));
		File list = new File(app.getFilesDir(), "getall_radio.json");
		assertTrue(list.isFile());
		// The check passes only if the downloaded radio.tar.gz is gone once getall_radio.json has
		// been extracted from it.
		assertFalse(new File(app.getFilesDir(), "radio.tar.gz").exists());

		// the next visit finds the cached list current and downloads nothing
		int asked = server.requests().size();
		openFromHome();
		// Only the requests made after the first visit count: the subList view starts at the size
		// taken before the second visit.
		List<String> again = server.requests().subList(asked, server.requests().size());
		// ne now carries the cached json's length in bytes instead of 0.
		assertTrue(again.contains("/check.php?login=" + CODE + "&uid=" + UID + "&type=rad&ne=" + list.length()));
		assertFalse(again.contains("/archive/getall_radio.tar.gz"));
	}

	@Test
	public void aCountrysStationPlaysWithLogoNameStatusAndTimerAndBackLeadsHome() throws Exception {
		Radio_2 radio = openFromHome();
		ListView countries = radio.findViewById(R.id.listview_pack_radio);
		ListView stations = radio.findViewById(R.id.listview_channels_radio);
		click(countries, 1);
		// The station list fills after the click rather than at once, so the test polls until
		// country row 1 shows its two stations.
		waitUntil(() -> stations.getCount() == 2);
		// Picking a country hides the country list, so only the stations show.
		assertEquals(View.GONE, countries.getVisibility());
		assertEquals("1. Radio Sole", ((RadioChannel) stations.getItemAtPosition(0)).getName());

		click(stations, 1);
		// Row 1 of the second country streams 4.wav; the request in the log shows that playback
		// started.
		waitUntil(() -> server.requests().contains("/stream/radio/4.wav"));
		assertEquals("2. Classica Roma", ((TextView) radio.findViewById(R.id.image_text_center)).getText().toString());
		screen.stop().start(); // the user leaves the screen and comes back: the station plays again on a click
		click(stations, 1);
		// Counting the exact path twice shows that the click after the restart opened a new
		// stream, rather than the first request being found again.
		waitUntil(() -> server.requests().stream().filter("/stream/radio/4.wav"::equals).count() == 2);
		TextView status = radio.findViewById(R.id.image_text_center_status);
		TextView timer = radio.findViewById(R.id.image_text_center_timer);
		// playUntil moves the looper clock until the timer shows one to nine seconds, the status
		// reads playing, and the logo's drawable has the simple class name PicassoDrawable.
		playUntil(() -> status.getText().toString().equals(radio.getString(R.string.Radio_java_status_playing))
				&& timer.getText().toString().matches("00:00:0[1-9]")
				&& ((ImageView) radio.findViewById(R.id.image_logo_center)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

		// The first Back returns from the stations to the countries; the second one finishes the
		// screen and starts the home screen with the code and uid.
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, countries.getVisibility());
		assertEquals(View.GONE, stations.getVisibility());
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(radio.isFinishing());
		Intent home = shadowOf(radio).getNextStartedActivity();
		assertEquals(Choose_slider.class.getName(), home.getComponent().getClassName());
		assertEquals(CODE, home.getStringExtra("ACTIVECODE"));
		assertEquals(UID, home.getStringExtra("UID"));
		// Setting up the home activity from that intent shows that its extras are enough for it to
		// start.
		Robolectric.buildActivity(Choose_slider.class, home).setup();
	}

	/**
	 * Row indexes repeat across lists, so the same row must play a different stream in each
	 * country and in the search results.
	 */
	@Test
	public void theSameRowInAnotherCountryOrInSearchResultsPlaysItsOwnStation() throws Exception {
		Radio_2 radio = openFromHome();
		ListView countries = radio.findViewById(R.id.listview_pack_radio);
		ListView stations = radio.findViewById(R.id.listview_channels_radio);
		click(countries, 1);
		waitUntil(() -> stations.getCount() == 2);
		click(stations, 0);
		waitUntil(() -> server.requests().contains("/stream/radio/3.wav"));

		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(countries, 0);
		// The test waits for row 0 to be Radio Lumiere before clicking; otherwise the click could
		// land on the earlier country's stale list.
		waitUntil(() -> stations.getCount() == 2 && ((RadioChannel) stations.getItemAtPosition(0)).getName().equals("1. Radio Lumiere"));
		click(stations, 0);
		waitUntil(() -> server.requests().contains("/stream/radio/1.wav"));

		// the search looks through every country
		((SearchView) radio.findViewById(R.id.search_movie)).setQuery("jazz", false);
		// The search results replace the station list. Jazz Paris is row 0, like Radio Sole
		// (3.wav) and Radio Lumiere (1.wav), yet it must stream its own 2.wav.
		waitUntil(() -> stations.getCount() == 1 && ((RadioChannel) stations.getItemAtPosition(0)).getName().equals("1. Jazz Paris"));
		assertEquals(View.VISIBLE, stations.getVisibility());
		click(stations, 0);
		waitUntil(() -> server.requests().contains("/stream/radio/2.wav"));
		assertEquals("1. Jazz Paris", ((TextView) radio.findViewById(R.id.image_text_center)).getText().toString());
	}

	@Test
	public void offlineWithoutACachedListTheScreenOpensEmpty() throws Exception {
		server.stop(); // the check cannot reach the server
		// Built directly from intent(Radio_2.class), because openFromHome would wait for three
		// countries that never arrive offline.
		Radio_2 radio = Robolectric.buildActivity(Radio_2.class, intent(Radio_2.class)).setup().get();
		// The loading overlay hides even after the failed check, and that is what ends the wait.
		waitUntil(() -> radio.findViewById(R.id.relative_layout_loading).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) radio.findViewById(R.id.listview_pack_radio)).getCount());
		((SearchView) radio.findViewById(R.id.search_movie)).setQuery("jazz", false);
		// Runs the queued main-thread work, so the search has had its chance to fill the station
		// list before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) radio.findViewById(R.id.listview_channels_radio)).getCount());
	}

	@Test
	public void aDownloadThatFailsKeepsTheCachedList() throws Exception {
		// Stopping the server makes the archive download fail.
		anUpdateThatFailsKeepsTheCachedList(server::stop);
	}

	@Test
	public void anArchiveThatDoesNotExtractKeepsTheCachedList() throws Exception {
		// serveBrokenArchives lets the download succeed but makes the extraction fail.
		anUpdateThatFailsKeepsTheCachedList(this::serveBrokenArchives);
	}

	/** The update that the check asks for fails once the check has answered, as `failure` makes it. */
	private void anUpdateThatFailsKeepsTheCachedList(Runnable failure) throws Exception {
		// The first visit downloads the list and caches it.
		openFromHome();
		File list = new File(app.getFilesDir(), "getall_radio.json");
		Files.write(list.toPath(), " ".getBytes(), StandardOpenOption.APPEND); // the server's list differs now
		Radio_2 radio = checkThenFail(Radio_2.class, failure);
		assertTrue(list.isFile());
		// Three countries still load from the cached json, even with the trailing space appended
		// to it.
		assertEquals(3, ((ListView) radio.findViewById(R.id.listview_pack_radio)).getCount());
	}

	/** Clicks the home screen's Radio entry and starts the screen it asks for, with its list loaded. */
	private Radio_2 openFromHome() throws Exception {
		// Each call builds a fresh home screen; the menu and its Radio label come from that
		// screen.
		Choose_slider home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class)).setup().get();
		RecyclerView menu = home.findViewById(R.id.list_horizontal);
		String label = home.getString(R.string.Choose_slider_java_radio);
		// Five DPAD_RIGHT presses scroll the horizontal menu, because entry searches only the
		// children that are currently attached.
		for (int i = 0; i < 5; i++) {
			home.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		// playUntil lets the scroll run until the Radio row is laid out.
		playUntil(() -> entry(menu, label) != null);
		entry(menu, label).performClick();
		// Under Robolectric the click only records the intent; the test then builds Radio_2 from
		// that intent itself.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Radio_2.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(Radio_2.class, next).setup();
		Radio_2 radio = screen.get();
		ListView countries = radio.findViewById(R.id.listview_pack_radio);
		// The screen counts as ready when three countries are listed and the loading overlay is
		// gone.
		waitUntil(() -> countries.getCount() == 3 && radio.findViewById(R.id.relative_layout_loading).getVisibility() == View.GONE);
		return radio;
	}

	static void click(ListView list, int row) {
		// Builds the row's view through the adapter, then calls performItemClick with row as both
		// position and id, so the list's item listener runs.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Like waitUntil, but lets the clock run, so that the players, Picasso and the timer move on. */
	static void playUntil(Callable<Boolean> condition) throws Exception {
		// Each round checks the 15-second wall-clock limit, advances the main looper by 100 ms of
		// looper time, and sleeps 20 ms of real time so that other threads can progress.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static View entry(RecyclerView menu, String label) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			// contentEquals compares the label with the CharSequence that getText returns. On a
			// match, the method returns the row's profilePicture view, which is the view the test
			// clicks.
			if (label.contentEquals(((TextView) item.findViewById(R.id.c_item_1)).getText())) {
				return item.findViewById(R.id.profilePicture);
			}
		}
		// Returns null while no attached child carries the label yet.
		return null;
	}
}
