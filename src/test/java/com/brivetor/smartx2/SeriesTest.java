/*
 * Robolectric tests for the series flow. The Vod_main_2 hub opens the Series_modern carousel; its
 * entries open a series browser (Series_classic_3, or Series_classic when the vod_display_list
 * preference is 2); the browser's episodes open VOD_player_serie_2. Most tests reach a screen
 * through openModern or openBrowser, building each next activity from the intent the previous one
 * started. They check the server's request log, the cached getall_ser.json and the resume rows
 * read through DatabaseHelper. press sends a key down and up and then drains the main looper, so
 * the state is settled when asserted. names, shown and centred read the attached rows of a list.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import database.DatabaseHelper;
import models.EpisodeItem;

/** The series jobs, from the VOD hub's Series entry down to the episode player. */
public class SeriesTest extends StandInTest {

	@Test
	public void theCatalogueIsCheckedDownloadedAndThenReadFromTheCache() throws Exception {
		Series_modern modern = openModern();
		assertEquals("Drama,Kids Series,", names(modern.horizontalList));
		List<String> asked = server.requests();
		// The first two requests come in this order: the check with ne=0, because nothing is
		// cached yet, then the archive.
		assertEquals("/check.php?login=" + CODE + "&uid=" + UID + "&type=ser&ne=0", asked.get(0));
		assertEquals("/archive/getall_ser.tar.gz", asked.get(1));
		File cached = new File(app.getFilesDir(), "getall_ser.json");
		assertTrue(cached.isFile());
		// serie.tar.gz must be gone once its json has been extracted.
		assertFalse(new File(app.getFilesDir(), "serie.tar.gz").exists());

		Series_modern again = openModern();
		assertEquals("Drama,Kids Series,", names(again.horizontalList));
		// The second visit sends the cached file's length, and only one archive request is ever
		// made, so the carousel came from the cache.
		assertTrue(server.requests().contains("/check.php?login=" + CODE + "&uid=" + UID + "&type=ser&ne=" + cached.length()));
		assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/archive/")).count());
	}

	@Test
	public void theCarouselDrillsIntoCategoriesOpensSeriesPacksAndBackLeaves() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // the remote
		Series_modern modern = openModern();
		clickCarousel(modern, "Drama");
		// Clicking a root category replaces the carousel entries with its sub-packs.
		waitUntil(() -> names(modern.horizontalList).equals("Drama Series,Crime Series,"));
		press(modern, KeyEvent.KEYCODE_BACK);
		waitUntil(() -> names(modern.horizontalList).equals("Drama,Kids Series,"));
		// At a sub-level, Back only climbs back to the root; the activity does not finish.
		assertFalse(modern.isFinishing());

		press(modern, KeyEvent.KEYCODE_ENTER); // OK opens the centred entry
		Intent browser = shadowOf(modern).getNextStartedActivity();
		assertEquals(Series_classic_3.class.getName(), browser.getComponent().getClassName());
		// Kids Series is the centred root entry here, so its pack id 12 and its name go to the
		// browser.
		assertEquals("12", browser.getStringExtra("PACK_ID"));
		assertEquals("Kids Series", browser.getStringExtra("PACK_NAME"));
		// back from the series screen, the carousel is still at its root: Back leaves for the hub
		press(modern, KeyEvent.KEYCODE_BACK);
		// At the root, Back starts the hub and finishes the carousel.
		assertEquals(Vod_main_2.class.getName(), shadowOf(modern).getNextStartedActivity().getComponent().getClassName());
		assertTrue(modern.isFinishing());
	}

	@Test
	public void theDefaultBrowserShowsSeriesSeasonsAndEpisodesWithProgressAndBackStepsOut() throws Exception {
		// A saved point for episode 5011 at 450 of 1800: 450 / 1800 is 25 percent, the progress
		// that the first Harbour episode row must show.
		new DatabaseHelper(app).insertResumePoint(5011, 450, 1800);
		Series_classic_3 browser = openClassic3();
		assertEquals("Drama Series", browser.bouquetText.getText().toString());
		// shown reads only the attached row views, so it lists what is laid out on screen.
		assertEquals("Short Stories,The Harbour,", shown(browser.seriesListView));
		// Before any click, the details panel shows the first series.
		assertEquals("Short Stories", browser.nameText.getText().toString());
		assertEquals("6.4/10", browser.rateText.getText().toString());
		assertEquals("Lea Moss", browser.actorsText.getText().toString());

		// Row 1 is The Harbour, which has two seasons.
		shadowOf(browser.seriesListView).performItemClick(1);
		waitUntil(() -> browser.seasonListView.getCount() == 2);
		assertEquals("Season 1,Season 2,", shown(browser.seasonListView));
		assertEquals("The Harbour, first season.", browser.descText.getText().toString());
		shadowOf(browser.seasonListView).performItemClick(0);
		waitUntil(() -> browser.episodeListView.getCount() == 2);
		EpisodeItem watched = (EpisodeItem) browser.episodeListView.getItemAtPosition(0);
		EpisodeItem fresh = (EpisodeItem) browser.episodeListView.getItemAtPosition(1);
		// An episode with a saved point gets the watched_classic icon and its percent; one without
		// a saved point gets watched_empty and 0.
		assertEquals(R.drawable.watched_classic, watched.getWatchedIcon());
		assertEquals(25, watched.getProgress());
		assertEquals(R.drawable.watched_empty, fresh.getWatchedIcon());
		assertEquals(0, fresh.getProgress());

		// Each Back closes one level: the episodes, then the seasons, then the screen itself.
		press(browser, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, browser.movieEpisodesLayout.getVisibility());
		assertEquals(View.VISIBLE, browser.seasonLayout.getVisibility());
		press(browser, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, browser.seasonLayout.getVisibility());
		assertEquals(View.VISIBLE, browser.movieDescLayout.getVisibility());
		assertFalse(browser.isFinishing());
		press(browser, KeyEvent.KEYCODE_BACK);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aSeriesOfTypeOneGoesStraightToItsEpisodes() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // the remote
		Series_classic_3 browser = openClassic3();
		shadowOf(browser.seriesListView).performItemClick(0);
		waitUntil(() -> browser.episodeListView.getCount() == 2);
		// Short Stories has no seasons, so seasonList stays empty and its episodes load directly.
		assertTrue(browser.seasonList.isEmpty());
		assertEquals("Story 1,Story 2,", shown(browser.episodeListView));
		// the selected episode shows with no season panel, and BACK returns to the series
		press(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(View.GONE, browser.seasonLayout.getVisibility());
		press(browser, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, browser.movieDescLayout.getVisibility());
		// so does LEFT, with no season panel
		shadowOf(browser.seriesListView).performItemClick(0);
		waitUntil(() -> browser.episodeListView.getCount() == 2);
		press(browser, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(View.GONE, browser.seasonLayout.getVisibility());
		assertEquals(View.VISIBLE, browser.movieDescLayout.getVisibility());
		// RIGHT opens the episodes as a click does, and RIGHT again keeps them
		press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitUntil(() -> browser.episodeListView.getCount() == 2);
		assertEquals(View.GONE, browser.seasonLayout.getVisibility());
		assertEquals(View.VISIBLE, browser.movieEpisodesLayout.getVisibility());

		shadowOf(browser.episodeListView).performItemClick(1);
		waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);
		// Row 1 of the seasonless series is Story 2, which arrives with pack id 304 and streams
		// 5052.wav.
		VOD_player_serie_2 player = next(browser, VOD_player_serie_2.class);
		assertEquals("304", player.packId);
		waitUntil(() -> server.requests().contains("/stream/series/" + CODE + "/5052.wav"));
	}

	@Test
	public void rightOnASeriesWithNoSeasonYetOpensNothing() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // the remote
		Series_modern modern = openModern();
		clickCarousel(modern, "Drama");
		waitUntil(() -> names(modern.horizontalList).contains("Crime Series"));
		clickCarousel(modern, "Crime Series");
		Series_classic_3 browser = next(modern, Series_classic_3.class);
		waitUntil(() -> shown(browser.seriesListView).equals("Cold Files,Night Shift,"));
		// The first RIGHT on Cold Files starts loading seasons; the wait ends when the season
		// progress bar hides.
		press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitUntil(() -> browser.seasonProgress.getVisibility() == View.GONE);
		// A second RIGHT, with no season loaded, must not show the episode panel.
		press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.GONE, browser.movieEpisodesLayout.getVisibility());
	}

	@Test
	public void theClassicDisplayBrowsesToAnEpisodeGridAndPlays() throws Exception {
		// With value 2 the carousel opens Series_classic; commit writes synchronously, before the
		// screen reads the preference.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vod_display_list", "2").commit();
		Series_classic browser = openBrowser(Series_classic.class);
		assertEquals("Short Stories", browser.movieName.getText().toString());

		shadowOf(browser.seriesList).performItemClick(1);
		waitUntil(() -> browser.seasonList.getCount() == 2);
		shadowOf(browser.seasonList).performItemClick(1);
		waitUntil(() -> browser.episodesGrid.getCount() == 2);
		assertEquals(View.VISIBLE, browser.episodesLayout.getVisibility());
		shadowOf(browser.episodesGrid).performItemClick(0);
		waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);
		Intent play = shadowOf(browser).peekNextStartedActivity();
		// Row 0 of Season 2's grid is episode 5021 in pack 402. CH is the full stream URL, built
		// from the server base and the code.
		assertEquals("5021", play.getStringExtra("ID"));
		assertEquals("402", play.getStringExtra("GLOBAL_PACK_ID"));
		assertEquals(server.base() + "/stream/series/" + CODE + "/5021.wav", play.getStringExtra("CH"));
		next(browser, VOD_player_serie_2.class);
		waitUntil(() -> server.requests().contains("/stream/series/" + CODE + "/5021.wav"));

		// Back steps out of the grid to the description, then to the series list, then finishes
		// the screen.
		press(browser, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, browser.movieDescLayout.getVisibility());
		press(browser, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, browser.serieLayout.getVisibility());
		press(browser, KeyEvent.KEYCODE_BACK);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theEpisodePlayerResumesShowsTitleAndTracksAndSavesOnDoubleBack() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		// A saved point of 6000 out of 12000 for 5042, the second episode of the Kids Series
		// season.
		db.insertResumePoint(5042, 6000, 12000);
		Series_modern modern = openModern();
		clickCarousel(modern, "Kids Series");
		Series_classic_3 browser = next(modern, Series_classic_3.class);
		waitUntil(() -> browser.seriesListView.getCount() == 1);
		shadowOf(browser.seriesListView).performItemClick(0);
		waitUntil(() -> browser.seasonListView.getCount() == 1);
		shadowOf(browser.seasonListView).performItemClick(0);
		waitUntil(() -> browser.episodeListView.getCount() == 2);
		shadowOf(browser.episodeListView).performItemClick(1);
		waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);
		VOD_player_serie_2 screen = next(browser, VOD_player_serie_2.class);
		Player player = ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();

		// the whole season is queued, starting at the chosen episode, paused behind the resume prompt
		waitUntil(() -> player.getCurrentTimeline().getWindowCount() == 2 && player.getCurrentWindowIndex() == 1);
		// The chosen episode asks for its stream under the /stream/series/long/ path.
		waitUntil(() -> server.requests().contains("/stream/series/long/" + CODE + "/5042.wav"));
		assertEquals(View.VISIBLE, screen.resumeLayout.getVisibility());
		assertFalse(player.getPlayWhenReady());

		// Centre shows the title overlay with the episode's name.
		press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, screen.movieNameLayout.getVisibility());
		assertEquals("Episode 2", screen.movieNameView.getText().toString());

		screen.resumeButton.performClick();
		assertEquals(View.GONE, screen.resumeLayout.getVisibility());
		assertTrue(player.getPlayWhenReady());

		ViewGroup tracks = (ViewGroup) screen.findViewById(R.id.controls_root);
		// The track buttons only appear once the media is prepared, so the test waits for a child
		// and a known duration.
		waitUntil(() -> tracks.getChildCount() > 0 && player.getDuration() > 0);
		// Clicking the first track button opens a dialog, which the test checks and then
		// dismisses.
		tracks.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		// The first Back only shows a toast; the second one finishes the screen and saves the
		// progress.
		press(screen, KeyEvent.KEYCODE_BACK);
		assertEquals(app.getString(R.string.press_back_again_to_return), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		press(screen, KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());
		Cursor point = db.getProgress("5042");
		assertTrue(point.moveToFirst());
		// Column 2 holds the position, kept at or past 6000. Column 3 holds the duration, now
		// 10000 in place of the 12000 stored before.
		assertTrue(Integer.parseInt(point.getString(2)) >= 6000);
		assertEquals("10000", point.getString(3));
		// Exactly one history row exists for the episode, and exactly one for pack 404.
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "episode_history", "id = ?", new String[] {"5042"}));
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "pack_history", "id = ?", new String[] {"404"}));
	}

	@Test
	public void theResumePromptComesOnlyWithASavedPointAndStartOrResumeChoosesWhere() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		// openModern caches the catalogue, which the player reads.
		openModern();
		// no saved point: plays at once; the season plays on, the finished episode is marked watched,
		// and the player's own seeks leave no resume point behind
		VOD_player_serie_2 first = openEpisode("5011", "0");
		Player player = ((PlayerView) first.findViewById(R.id.player_view)).getPlayer();
		assertEquals(View.GONE, first.resumeLayout.getVisibility());
		assertTrue(player.getPlayWhenReady());
		// playUntil lets the short stream end, and the queue then moves on to 5012.
		playUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);
		assertTrue(server.requests().contains("/stream/series/" + CODE + "/5012.wav"));
		Cursor done = db.getProgress("5011");
		assertTrue(done.moveToFirst());
		// A finished episode is saved with its position equal to its duration.
		assertEquals(done.getString(3), done.getString(2));
		assertEquals(0, db.countProgress("5012"));
		// SELECTED_ID 1 opens the second episode; with no saved row, there is no prompt.
		assertEquals(View.GONE, openEpisode("5012", "1").resumeLayout.getVisibility());

		// a saved point: paused at it behind the prompt; Start goes back to 0, Resume keeps it
		db.insertResumePoint(5012, 500, 1000);
		VOD_player_serie_2 start = openEpisode("5012", "1");
		Player startPlayer = ((PlayerView) start.findViewById(R.id.player_view)).getPlayer();
		assertEquals(View.VISIBLE, start.resumeLayout.getVisibility());
		assertFalse(startPlayer.getPlayWhenReady());
		// The player starts at the saved 500 ms, while still paused.
		assertEquals(500, startPlayer.getCurrentPosition());
		start.startButton.performClick();
		assertEquals(0, startPlayer.getCurrentPosition());
		assertTrue(startPlayer.getPlayWhenReady());
		assertEquals(View.GONE, start.resumeLayout.getVisibility());

		db.insertResumePoint(5012, 500, 1000);
		// The controller is kept so the test can pause, resume and destroy this player screen.
		ActivityController<VOD_player_serie_2> resume = Robolectric.buildActivity(VOD_player_serie_2.class, episode("5012", "1")).setup();
		Player resumePlayer = ((PlayerView) resume.get().findViewById(R.id.player_view)).getPlayer();
		resume.get().resumeButton.performClick();
		assertEquals(500, resumePlayer.getCurrentPosition());
		assertTrue(resumePlayer.getPlayWhenReady());
		// leaving the screen and coming back keeps the place, paused
		resume.pause();
		long left = resumePlayer.getCurrentPosition();
		resume.resume();
		assertEquals(left, resumePlayer.getCurrentPosition());
		assertFalse(resumePlayer.getPlayWhenReady());
		// leaving for good, by another way than the double Back, releases the player
		resume.pause().stop().destroy();
		assertEquals(Player.STATE_IDLE, resumePlayer.getPlaybackState());
	}

	@Test
	public void searchKeepsToThePackNeedsThreeLettersAndShowsInTheSeriesList() throws Exception {
		Series_classic_3 browser = openClassic3();
		// Two letters filter nothing, so both series still show.
		search(browser.moviesSearch, "st", false);
		assertEquals("Short Stories,The Harbour,", shown(browser.seriesListView));
		// Matching ignores case: STOR finds Short Stories.
		search(browser.moviesSearch, "STOR", false);
		assertEquals("Short Stories,", shown(browser.seriesListView));
		// a submit repeats the last search of three letters or more, not the shorter text
		search(browser.moviesSearch, "r", true);
		assertEquals("Short Stories,", shown(browser.seriesListView));
		// nothing found: RIGHT has no series to open
		search(browser.moviesSearch, "xyz", false);
		// After a search with no results, RIGHT finds no series to open.
		press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.GONE, browser.seasonLayout.getVisibility());
		// with a series open, a search still refreshes the series list
		search(browser.moviesSearch, "harbour", false);
		shadowOf(browser.seriesListView).performItemClick(0);
		waitUntil(() -> browser.seasonListView.getCount() == 2);
		search(browser.moviesSearch, "stories", false);
		assertEquals("Short Stories,", shown(browser.seriesListView));

		// The same behaviour is checked in Series_classic: the search runs while the seasons show,
		// and Back then reveals the filtered series list.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vod_display_list", "2").commit();
		Series_classic classic = openBrowser(Series_classic.class);
		shadowOf(classic.seriesList).performItemClick(1);
		waitUntil(() -> classic.seasonList.getCount() == 2);
		search(classic.searchView, "harbour", false);
		press(classic, KeyEvent.KEYCODE_BACK);
		assertEquals("The Harbour,", shown(classic.seriesList));
	}

	@Test
	public void aFailedDownloadKeepsTheCachedCatalogue() throws Exception {
		// Stopping the server makes the download fail.
		anUpdateThatFailsKeepsTheCachedCatalogue(server::stop);
	}

	@Test
	public void anArchiveThatDoesNotExtractKeepsTheCachedCatalogue() throws Exception {
		// serveBrokenArchives makes the extraction fail instead.
		anUpdateThatFailsKeepsTheCachedCatalogue(this::serveBrokenArchives);
	}

	/** The update that the check asks for fails once the check has answered, as `failure` makes it. */
	private void anUpdateThatFailsKeepsTheCachedCatalogue(Runnable failure) throws Exception {
		openModern();
		File cached = new File(app.getFilesDir(), "getall_ser.json");
		Files.write(cached.toPath(), " ".getBytes(), StandardOpenOption.APPEND); // the server has an update
		Series_modern modern = checkThenFail(Series_modern.class, failure);
		// The check's answer sets updateFlag to yes, even though the update fails after it.
		assertEquals("yes", modern.updateFlag);
		assertTrue(cached.isFile());
		// The carousel still builds, from the cached catalogue.
		waitUntil(() -> modern.horizontalList != null && names(modern.horizontalList).equals("Drama,Kids Series,"));
	}

	@Test
	public void aMissingOrBrokenCatalogueLeavesTheBrowsersEmptyAndClosesThePlayer() throws Exception {
		// null writes nothing, so the catalogue is missing; the second string is json cut off
		// inside its array.
		for (String broken : new String[] {null, "{\"data\":["}) {
			if (broken != null) {
				Files.write(new File(app.getFilesDir(), "getall_ser.json").toPath(), broken.getBytes());
			}
			for (Class<? extends Activity> screen : Arrays.asList(Series_classic_3.class, Series_classic.class)) {
				// Each browser opens straight at PACK_ID 21 and must finish loading with an empty
				// series list.
				Activity browser = Robolectric.buildActivity(screen, intent(screen, "PACK_ID", "21")).setup().get();
				View progress = browser.findViewById(R.id.progressbar_serie);
				waitUntil(() -> progress.getVisibility() == View.GONE);
				assertEquals(0, ((AdapterView<?>) browser.findViewById(R.id.listview_series)).getCount());
			}
		}
		// the player has nothing to play and closes
		new File(app.getFilesDir(), "getall_ser.json").delete();
		// create alone is enough, because the activity is already finishing after onCreate.
		assertTrue(Robolectric.buildActivity(VOD_player_serie_2.class, episode("5011", "0")).create().get().isFinishing());
	}

	@Test
	public void rightStopsAtTheLastCarouselEntry() throws Exception {
		Series_modern modern = openModern();
		// The centred entry after each key: LEFT centres Drama, RIGHT centres Kids Series, a
		// second RIGHT stays on that last entry, and LEFT returns to Drama.
		String[] centred = new String[4];
		int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT};
		for (int i = 0; i < keys.length; i++) {
			press(modern, keys[i]);
			// One second of looper time lets the scroll settle before the middle entry is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			centred[i] = centred(modern.horizontalList);
		}
		assertEquals("[Drama, Kids Series, Kids Series, Drama]", Arrays.toString(centred));
	}

	/** Types the text in the search box (and submits it), then lets the search finish. */
	void search(SearchView box, String text, boolean submit) throws Exception {
		box.setQuery(text, submit);
		// The progress bar is looked up in the search box's parent, as a sibling of the box.
		View progress = ((View) box.getParent()).findViewById(R.id.progressbar_serie);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		// The extra 100 ms lets the filtered list lay out its rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits while the clock moves on, so that playback advances. */
	void playUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(() -> {
			// The clock advances 100 ms before every check, so playback moves on; the time limit
			// is the one waitUntil sets.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	Series_modern openModern() throws Exception {
		Vod_main_2 hub = Robolectric.buildActivity(Vod_main_2.class, intent(Vod_main_2.class)).setup().get();
		hub.findViewById(R.id.vod_series).performClick();
		Series_modern modern = next(hub, Series_modern.class);
		// horizontalList is null until the catalogue has loaded, so the test waits through both
		// the null case and the empty case.
		waitUntil(() -> modern.horizontalList != null && modern.horizontalList.getChildCount() > 0);
		return modern;
	}

	Series_classic_3 openClassic3() throws Exception {
		return openBrowser(Series_classic_3.class);
	}

	/** Carousel, Drama, Drama Series: the browser the display setting chooses, with its two series. */
	<T extends Activity> T openBrowser(Class<T> screen) throws Exception {
		Series_modern modern = openModern();
		clickCarousel(modern, "Drama");
		// The sub-packs appear only after the Drama click has been handled.
		waitUntil(() -> names(modern.horizontalList).contains("Drama Series"));
		clickCarousel(modern, "Drama Series");
		T browser = next(modern, screen);
		AdapterView<?> series = (AdapterView<?>) browser.findViewById(R.id.listview_series);
		// Both series rows must be loaded before the caller uses the browser.
		waitUntil(() -> series.getCount() == 2);
		return browser;
	}

	VOD_player_serie_2 openEpisode(String id, String selected) {
		return Robolectric.buildActivity(VOD_player_serie_2.class, episode(id, selected)).setup().get();
	}

	/** The player's intent as the browsers send it for an episode of Season 1 of The Harbour. */
	Intent episode(String id, String selected) {
		// The extras go in key and value pairs. GLOBAL_PACK_ID and PARENT 401 place the episode in
		// Season 1; CH, S_VOD and L_VOD point at the test server.
		return intent(VOD_player_serie_2.class, "GLOBAL_PACK_ID", "401", "GLOBAL_PACK_NAME", "Season 1", "GLOBAL_PACK_PARENT", "301",
				"ID", id, "NAME", "Episode", "PARENT", "401", "CH", server.base() + "/stream/series/" + CODE + "/" + id + ".wav",
				"TRAILER", "TRAILER", "RATE", "RATE", "LANG", "LANG", "SELECTED_ID", selected, "S_VOD", server.base() + "/stream/",
				"L_VOD", server.base() + "/logo/");
	}

	static void press(Activity activity, int key) {
		// A down and then an up, as a remote sends them; the looper is then drained so the
		// handlers have run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickCarousel(Series_modern modern, String name) {
		RecyclerView list = modern.horizontalList;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
				// The logo is the view that gets clicked; if no attached entry has the name, the
				// test fails with the names it saw.
				list.getChildAt(i).findViewById(R.id.logo).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not in " + names(list));
	}

	/** The name of the entry in the middle of the carousel. */
	static String centred(RecyclerView list) {
		View middle = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// left + right - width is twice the child's centre offset from the list's centre, and
			// the smallest absolute value wins. Example: width 1000 and a child from 400 to 600
			// give 0.
			if (middle == null || Math.abs(child.getLeft() + child.getRight() - list.getWidth()) < Math.abs(middle.getLeft() + middle.getRight() - list.getWidth())) {
				middle = child;
			}
		}
		// This needs at least one attached child.
		return ((TextView) middle.findViewById(R.id.name)).getText().toString();
	}

	static String names(RecyclerView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each name gets a comma, so two entries read "Drama,Kids Series," with a trailing
			// comma.
			text.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(',');
		}
		return text.toString();
	}

	static String shown(ViewGroup list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads row_name from each attached row, the view used by the series, season and
			// episode lists alike.
			text.append(((TextView) list.getChildAt(i).findViewById(R.id.row_name)).getText()).append(',');
		}
		return text.toString();
	}
}
