/*
 * Drives the movie screens under Robolectric on a landscape TV-sized configuration, using key
 * events and clicks as a remote would. Helpers chain from the home screen to the VOD hub, the pack
 * carousel, the classic grid browser or the rows display, and the players; each waits with settle
 * for its screen's data before returning. Tests then check view text and visibility, and the paths
 * in server's request log. The app's preferences and files directory persist across screens within
 * a test, so settings such as vod_display_list and mode_list must be committed before the screen
 * that reads them opens.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import adapters.GenreAdapter;
import models.Movie;

/** The movie jobs from the home screen's VOD entry, on a TV-sized screen driven by a remote. */
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MoviesTest extends StandInTest {

	/**
	 * ExoPlayer controller ids: the tests read the duration label to know the movie has loaded (it
	 * ends in ":20") and the position label to see where playback stands.
	 */
	private static final int EXO_FFWD = com.google.android.exoplayer2.ui.R.id.exo_ffwd;
	private static final int EXO_DURATION = com.google.android.exoplayer2.ui.R.id.exo_duration;
	private static final int EXO_POSITION = com.google.android.exoplayer2.ui.R.id.exo_position;

	/**
	 * Runs before each test. Touch mode is off so focus moves as it does with a D-pad, and the
	 * storage permission is already held by the time any screen checks it.
	 */
	@Before
	public void remote() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** waitUntil, letting the clock run so that delayed work (image batches, timers) happens. */
	private void settle(Callable<Boolean> condition) throws Exception {
		// Each evaluation of the condition first advances the main looper's clock by 100 ms, so
		// postDelayed work queued by the screens has run before the condition is read.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/**
	 * Sends only ACTION_DOWN with no matching ACTION_UP; Activity.dispatchKeyEvent passes it to
	 * the window's focused view and then to onKeyDown.
	 */
	private static void key(Activity screen, int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no such view.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter instead of using a laid-out child, so positions
	 * that are off screen can be clicked too; the position doubles as the item id passed to the
	 * listener.
	 */
	private static void pick(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Home screen, LEFT twice to the VOD entry, a click on it: the VOD hub. */
	private Vod_main_2 hub() throws Exception {
		// setup() takes the activity through create, start and resume. The two LEFT presses move
		// the home list so that adapter position 1 is the VOD entry.
		Choose_slider home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class)).setup().get();
		key(home, KeyEvent.KEYCODE_DPAD_LEFT);
		key(home, KeyEvent.KEYCODE_DPAD_LEFT);
		RecyclerView menu = home.findViewById(R.id.list_horizontal);
		// findViewHolderForAdapterPosition returns null until the RecyclerView has laid that
		// position out, so the click waits for it.
		settle(() -> menu.findViewHolderForAdapterPosition(1) != null);
		// The click goes to the item's profilePicture view, not to the item root.
		menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.profilePicture).performClick();
		return next(home, Vod_main_2.class);
	}

	/** The Movies button of the hub: the pack carousel once the catalogue is in. */
	private Movies_modern movies(Vod_main_2 hub) throws Exception {
		// The carousel is filled only after the catalogue arrives, so the wait is for a non-empty
		// pack list.
		hub.findViewById(R.id.vod_movies).performClick();
		Movies_modern movies = next(hub, Movies_modern.class);
		settle(() -> !packs(movies).isEmpty());
		return movies;
	}

	/**
	 * Yields one entry per adapter position, with null for a position that has no bound view
	 * holder yet, so the size always matches the adapter count. With no adapter the list is empty.
	 */
	private static List<String> packs(Movies_modern movies) {
		List<String> names = new ArrayList<>();
		RecyclerView carousel = movies.findViewById(R.id.list_horizontal);
		for (int i = 0; carousel.getAdapter() != null && i < carousel.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = carousel.findViewHolderForAdapterPosition(i);
			names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/**
	 * Clicks the pack's logo; this throws NullPointerException if that position has not been laid
	 * out.
	 */
	private static void openPack(Movies_modern movies, int position) {
		RecyclerView carousel = movies.findViewById(R.id.list_horizontal);
		carousel.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.logo).performClick();
	}

	/** The classic browser (the default display) of the first pack, "New Releases", all movies listed. */
	private Movies_classic classic() throws Exception {
		// Position 0 of the carousel is the first pack.
		return classic(movies(hub()), 0);
	}

	private Movies_classic classic(Movies_modern movies, int pack) throws Exception {
		openPack(movies, pack);
		Movies_classic classic = next(movies, Movies_classic.class);
		// Waits until the grid's adapter holds at least one movie.
		settle(() -> !grid(classic).isEmpty());
		return classic;
	}

	/**
	 * Reads adapter items instead of views, so movies outside the visible grid are listed too;
	 * each item must be a Movie.
	 */
	private static List<String> grid(Movies_classic classic) {
		List<String> names = new ArrayList<>();
		AdapterView<?> grid = classic.findViewById(R.id.gridview_movies);
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(((Movie) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** Clicks the named entry of the genre list and waits for the grid. */
	private void genre(Movies_classic classic, String name) throws Exception {
		ListView genres = classic.findViewById(R.id.listview_genre);
		GenreAdapter adapter = (GenreAdapter) genres.getAdapter();
		// Clicks every entry whose name matches exactly. If none matches, nothing is clicked and
		// the wait below ends as soon as the progress bar is gone.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) {
				pick(genres, i);
			}
		}
		settle(() -> classic.findViewById(R.id.progressbar_movies).getVisibility() == View.GONE);
	}

	/** Types the query into the classic browser's search box and waits for the grid. */
	private void search(Movies_classic classic, String query) throws Exception {
		((SearchView) classic.findViewById(R.id.movies_search)).setQuery(query, false);
		// Passing false to setQuery only changes the text, without submitting, so only the
		// screen's text-change handling runs.
		settle(() -> classic.findViewById(R.id.progressbar_movies).getVisibility() == View.GONE);
	}

	/** The rows display of the first pack, once its rows are filled. */
	private Movies_modern_movies_horizantal rows() throws Exception {
		return rowsScreen().get();
	}

	private ActivityController<Movies_modern_movies_horizantal> rowsScreen() throws Exception {
		// A box that has run before (the first run sets the classic display), set to the rows display.
		app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("FIRST", false).commit();
		// Value "2" selects the rows display. commit() writes synchronously, so both values are
		// stored before the hub opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vod_display_list", "2").commit();
		Movies_modern movies = movies(hub());
		openPack(movies, 0);
		// Uses start() rather than next() so the caller gets the controller and can drive pause,
		// stop and resume itself.
		ActivityController<Movies_modern_movies_horizantal> screen = start(movies, Movies_modern_movies_horizantal.class);
		Movies_modern_movies_horizantal rows = screen.get();
		RecyclerView main = rows.findViewById(R.id.recycler_view);
		// A non-empty count on the fifth category row is taken as the sign that the category rows
		// have been filled.
		settle(() -> main.getChildCount() > 0 && !text(rows, R.id.recycle_text_05_count).isEmpty());
		// the first card takes the focus half a second after the rows are filled
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The one-second idle above must already have run, so the first card holds the focus when
		// callers begin.
		return screen;
	}

	/**
	 * Throws NullPointerException if that position of the given row has not been laid out.
	 */
	private static View card(Activity rows, int recycler, int position) {
		return ((RecyclerView) rows.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * In the player: waits for the 20 s movie, fast-forwards 15 s with the controller, then Back twice. No renderer
	 * here plays the stand-in's movies, so the position moves only with the clock.
	 */
	private void watchThreeQuarters(VOD_player_2 player) throws Exception {
		// Waits for the duration label to read a 20 s movie before using the controller.
		waitUntil(() -> text(player, EXO_DURATION).endsWith(":20"));
		player.findViewById(EXO_FFWD).performClick();
		key(player, KeyEvent.KEYCODE_BACK);
		// The first BACK is absorbed by the player and only the second finishes it. This pair
		// after 15 of 20 s is what records the resume point of 75 %.
		assertFalse(player.isFinishing());
		key(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	@Test
	public void theVodEntryChecksDownloadsAndExtractsTheCatalogueOnce() throws Exception {
		Vod_main_2 hub = hub();
		Movies_modern movies = movies(hub);
		assertEquals(Arrays.asList("New Releases", "Family", "Collections"), packs(movies));
		// On the first visit no cached catalogue exists, so the check sends ne=0.
		assertTrue(server.requests().contains("/check.php?login=1234&uid=box-uid&type=mov&ne=0"));
		assertTrue(server.requests().contains("/archive/getall_mov.tar.gz"));
		File cached = new File(app.getFilesDir(), "getall_mov.json");
		assertTrue(cached.isFile());
		// The downloaded archive is gone once the JSON has been extracted into the files
		// directory.
		assertFalse(new File(app.getFilesDir(), "movie.tar.gz").exists());

		key(movies, KeyEvent.KEYCODE_BACK);
		Vod_main_2 again = next(movies, Vod_main_2.class);
		movies(again);
		// On the second visit the check sends the cached file's length in bytes as ne.
		assertTrue(server.requests().contains("/check.php?login=1234&uid=box-uid&type=mov&ne=" + cached.length()));
		// Across both visits exactly one archive request was made, so the second check did not
		// download the catalogue again.
		assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/archive/")).count());
	}

	@Test
	public void theCarouselOpensFoldersAndKidsModeKeepsTheKidsPacks() throws Exception {
		Movies_modern movies = movies(hub());
		RecyclerView carousel = movies.findViewById(R.id.list_horizontal);
		// Waits for all three packs to be laid out, then checks that each lies fully inside the
		// carousel's height.
		settle(() -> carousel.getChildCount() == 3);
		for (int i = 0; i < carousel.getChildCount(); i++) {
			View entry = carousel.getChildAt(i);
			assertTrue(entry.getHeight() > 0 && entry.getTop() >= 0 && entry.getBottom() <= carousel.getHeight());
		}
		// the remote: RIGHT centres the folder, OK opens it
		key(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
		// centred and press come from SeriesTest. Collections, the third entry, is a folder.
		settle(() -> SeriesTest.centred(carousel).equals("Collections"));
		SeriesTest.press(movies, KeyEvent.KEYCODE_ENTER);
		// Opening the folder replaces the carousel with its two packs and starts no activity.
		settle(() -> packs(movies).equals(Arrays.asList("Classics", "Documentaries")));
		assertNull(shadowOf(movies).getNextStartedActivity());
		key(movies, KeyEvent.KEYCODE_BACK);
		// BACK inside a folder returns to the three top-level packs; only the next BACK leaves the
		// screen.
		settle(() -> packs(movies).size() == 3);
		key(movies, KeyEvent.KEYCODE_BACK);
		Vod_main_2 hub = next(movies, Vod_main_2.class);

		// mode_list "3" is read when the Movies screen reopens from the hub, leaving only the
		// Family pack.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode_list", "3").commit();
		assertEquals(Arrays.asList("Family"), packs(movies(hub)));
	}

	@Test
	public void theClassicBrowserListsGenresRecentMoviesAndSearches() throws Exception {
		Movies_classic classic = classic();
		assertEquals("New Releases", classic.getIntent().getStringExtra("PACK_NAME"));
		assertEquals(Arrays.asList("Iron Harbor", "Summer Laughs", "Long Road Home"), grid(classic));
		ListView genres = classic.findViewById(R.id.listview_genre);
		// With a catalogue the genre list has eight entries, against three when none could be
		// loaded.
		assertEquals(8, genres.getAdapter().getCount());

		genre(classic, "Recently added");
		// Two of the three movies in the pack count as recently added.
		assertEquals(Arrays.asList("Iron Harbor", "Summer Laughs"), grid(classic));
		genre(classic, "Still for watching");
		// Nothing has been played yet, so "Still for watching" is empty.
		assertEquals(Arrays.asList(), grid(classic));
		genre(classic, "Action");
		assertEquals(Arrays.asList("Iron Harbor", "Long Road Home"), grid(classic));
		// The search runs inside the Action genre: of its two movies only Long Road Home contains
		// "road".
		search(classic, "road");
		assertEquals(Arrays.asList("Long Road Home"), grid(classic));
	}

	@Test
	public void classicDetailsShowRatingAndFlagsThenPlayAndTrailer() throws Exception {
		Movies_classic classic = classic();
		pick(classic.findViewById(R.id.gridview_movies), 0);
		assertEquals(View.VISIBLE, classic.findViewById(R.id.single_movie).getVisibility());
		assertEquals("Iron Harbor", text(classic, R.id.movie_name));
		assertEquals("7.4/10", text(classic, R.id.movie_rate_number));
		// Two audio-language flags and one subtitle flag are shown, while the French subtitle flag
		// stays hidden.
		for (int flag : new int[] {R.id.icon_united_kingdom_multi_lang, R.id.icon_france_multi_lang, R.id.icon_na_multi_sub}) {
			assertEquals(View.VISIBLE, classic.findViewById(flag).getVisibility());
		}
		assertEquals(View.GONE, classic.findViewById(R.id.icon_france_multi_sub).getVisibility());

		classic.findViewById(R.id.play_button).performClick();
		VOD_player_2 player = next(classic, VOD_player_2.class);
		assertEquals("Iron Harbor", text(player, R.id.movie_name));
		// The stream path holds the login 1234 and the movie id 1001.
		waitUntil(() -> server.requests().contains("/stream/movies/1234/1001.wav"));

		classic.findViewById(R.id.trailer_button).performClick();
		next(classic, VOD_Trailer.class);
		waitUntil(() -> server.requests().contains("/trailer/1001.wav"));

		// The first BACK closes the details panel and shows the grid again; the second finishes
		// the browser.
		key(classic, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, classic.findViewById(R.id.all_movies).getVisibility());
		key(classic, KeyEvent.KEYCODE_BACK);
		assertTrue(classic.isFinishing());
	}

	@Test
	public void thePlayerSavesTheResumePointAndTheBrowsersShowIt() throws Exception {
		Movies_classic classic = classic();
		// Position 2 of the New Releases grid is Long Road Home.
		pick(classic.findViewById(R.id.gridview_movies), 2);
		classic.findViewById(R.id.play_button).performClick();
		watchThreeQuarters(next(classic, VOD_player_2.class));

		genre(classic, "Still for watching");
		assertEquals(Arrays.asList("Long Road Home"), grid(classic));
		pick(classic.findViewById(R.id.gridview_movies), 0);
		// The saved point is 15 s of a 20 s movie, which shows as 75 %.
		assertEquals("75 %", text(classic, R.id.percentage_process));

		classic.findViewById(R.id.play_button).performClick();
		VOD_player_2 again = next(classic, VOD_player_2.class);
		// On reopening, the resume prompt is shown. A click on it followed by DPAD_CENTER resumes
		// at 00:15 and hides the prompt.
		assertEquals(View.VISIBLE, again.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());
		again.findViewById(R.id.vod_button_reseme).performClick();
		key(again, KeyEvent.KEYCODE_DPAD_CENTER);
		settle(() -> text(again, EXO_POSITION).equals("00:15"));
		assertEquals(View.GONE, again.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());

		// rows() opens a fresh hub and Movies screen, so the still-watching row here reads the
		// resume point saved above.
		Movies_modern_movies_horizantal rows = rows();
		assertEquals(View.VISIBLE, rows.findViewById(R.id.LinearLayout_still_for_watching).getVisibility());
		assertEquals("( 1 Movies )", text(rows, R.id.still_for_watching_count));
		key(rows, KeyEvent.KEYCODE_DPAD_RIGHT);
		card(rows, R.id.recycler_view_still_watching, 0).requestFocus();
		assertEquals("Long Road Home", text(rows, R.id.movie_name));
		// Focusing the still-watching card loads that movie's trailer.
		settle(() -> server.requests().contains("/trailer/1003.wav"));
	}

	@Test
	public void theRowsShowCategoriesDetailsAndSearch() throws Exception {
		Movies_modern_movies_horizantal rows = rows();
		// All three movies in the pack; the two from the last month are the same two as "Recently
		// added" in the classic browser.
		assertEquals("( 3 Movies )", text(rows, R.id.all_movies_count));
		assertEquals("( 2 Movies )", text(rows, R.id.last_month_count));
		assertEquals("Action", text(rows, R.id.recycle_text_01));
		assertEquals("( 2 Movies )", text(rows, R.id.recycle_text_01_count));
		assertEquals("( 1 Movies )", text(rows, R.id.recycle_text_02_count));
		// The fourth category row and the still-watching row are hidden when they have no movies.
		assertEquals(View.GONE, rows.findViewById(R.id.LinearLayout_04).getVisibility());
		assertEquals(View.GONE, rows.findViewById(R.id.LinearLayout_still_for_watching).getVisibility());

		View background = rows.findViewById(R.id.layout_main);
		// The background starts as a plain colour until the focused card's image arrives; focusing
		// another card replaces it with a different object.
		settle(() -> !(background.getBackground() instanceof ColorDrawable));
		Object first = background.getBackground();
		card(rows, R.id.recycler_view, 1).requestFocus();
		assertEquals("Summer Laughs", text(rows, R.id.movie_name));
		assertEquals("6.8/10", text(rows, R.id.movie_rate_number));
		settle(() -> background.getBackground() != first);
		// the same place in the next row is another card: its details, no player
		card(rows, R.id.recycler_view_01, 1).requestFocus();
		assertEquals("Long Road Home", text(rows, R.id.movie_name));
		assertNull(shadowOf(rows).getNextStartedActivity());

		// UP moves the focus to the search box; its inner text field is found through the platform
		// id android:id/search_src_text.
		key(rows, KeyEvent.KEYCODE_DPAD_UP);
		SearchView search = rows.findViewById(R.id.movie_search);
		search.findViewById(app.getResources().getIdentifier("android:id/search_src_text", null, null)).requestFocus();
		((SearchView) rows.findViewById(R.id.movie_search)).setQuery("sum", false);
		settle(() -> text(rows, R.id.all_movies_txt).equals("Searching for : sum ( 1 Movies )"));
		assertEquals(1, ((RecyclerView) rows.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		card(rows, R.id.recycler_view, 0).requestFocus();
		// While the search label reports 1 movie, the all-movies count still shows the whole pack.
		assertEquals("( 3 Movies )", text(rows, R.id.all_movies_count));
		// from the search box back to the card it left: no player
		search.findViewById(app.getResources().getIdentifier("android:id/search_src_text", null, null)).requestFocus();
		card(rows, R.id.recycler_view, 0).requestFocus();
		assertNull(shadowOf(rows).getNextStartedActivity());

		key(rows, KeyEvent.KEYCODE_BACK);
		assertTrue(rows.isFinishing());
	}

	@Test
	public void theRowsPlayTheAutoTrailerTheMovieAndMenuOpensTheMultiPlayer() throws Exception {
		Movies_modern_movies_horizantal rows = rows();
		key(rows, KeyEvent.KEYCODE_DPAD_RIGHT);
		card(rows, R.id.recycler_view, 1).requestFocus();
		// After a countdown shown in the trailer message, the focused card's trailer, 1002, is
		// requested.
		settle(() -> text(rows, R.id.progressBar_trailer_msg).equals("3"));
		settle(() -> server.requests().contains("/trailer/1002.wav"));

		card(rows, R.id.recycler_view, 1).performClick();
		VOD_player_2 player = next(rows, VOD_player_2.class);
		// The CH extra carries the full stream URL, built from the server base, the login and the
		// movie id.
		assertEquals(server.base() + "/stream/movies/1234/1002.wav", player.getIntent().getStringExtra("CH"));
		waitUntil(() -> server.requests().contains("/stream/movies/1234/1002.wav"));

		// MENU on the rows screen opens the multi player; its list has seven entries, and entry 6
		// streams movie 1007.
		key(rows, KeyEvent.KEYCODE_MENU);
		VOD_player_multi_2 multi = next(rows, VOD_player_multi_2.class);
		ListView list = multi.findViewById(R.id.list_movies);
		assertEquals(7, list.getAdapter().getCount());
		pick(list, 6);
		waitUntil(() -> server.requests().contains("/stream/movies/1234/1007.wav"));
		key(multi, KeyEvent.KEYCODE_BACK);
		assertTrue(multi.isFinishing());
	}

	@Test
	public void aSearchInRecentOrStillWatchingSearchesThePack() throws Exception {
		Movies_classic classic = classic();
		// The query "ir" keeps all three movies of the pack.
		search(classic, "ir");
		assertEquals(3, grid(classic).size());
		// In a genre, the search stays within that genre: Comedy has no match for "iron".
		genre(classic, "Comedy");
		search(classic, "iron");
		assertEquals(Arrays.asList(), grid(classic));
		genre(classic, "Recently added");
		// In "Recently added" and in "Still for watching", which is empty in this test, the search
		// covers the whole pack, finding Iron Harbor and Long Road Home.
		search(classic, "harbor");
		assertEquals(Arrays.asList("Iron Harbor"), grid(classic));
		genre(classic, "Still for watching");
		search(classic, "road");
		assertEquals(Arrays.asList("Long Road Home"), grid(classic));
	}

	@Test
	public void onlyABackPairPastTheFirstSecondsSavesAndOnlyForItsPack() throws Exception {
		Movies_modern movies = movies(hub());
		Movies_classic classic = classic(movies, 0);
		pick(classic.findViewById(R.id.gridview_movies), 1);
		classic.findViewById(R.id.play_button).performClick();
		VOD_player_2 player = next(classic, VOD_player_2.class);
		// Two BACK presses right after loading, without fast-forwarding, record nothing, so "Still
		// for watching" stays empty.
		waitUntil(() -> text(player, EXO_DURATION).endsWith(":20"));
		key(player, KeyEvent.KEYCODE_BACK);
		key(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
		genre(classic, "Still for watching");
		assertEquals(Arrays.asList(), grid(classic));

		genre(classic, "All Movies");
		pick(classic.findViewById(R.id.gridview_movies), 0);
		classic.findViewById(R.id.play_button).performClick();
		watchThreeQuarters(next(classic, VOD_player_2.class));
		genre(classic, "Still for watching");
		pick(classic.findViewById(R.id.gridview_movies), 0);
		// The trailer started from the still-watching details carries the URL for movie 1001 in
		// its TRAILER extra.
		classic.findViewById(R.id.trailer_button).performClick();
		assertEquals(server.base() + "/trailer/1001.wav", shadowOf(classic).getNextStartedActivity().getStringExtra("TRAILER"));

		// Pack 1, Family, lists none of New Releases' resume points, so they are stored per pack.
		Movies_classic family = classic(movies, 1);
		genre(family, "Still for watching");
		assertEquals(Arrays.asList(), grid(family));
	}

	@Test
	public void theRowsSurviveLeavingBeforeAnyKeyAndBringTrailersBackAfterAPause() throws Exception {
		ActivityController<Movies_modern_movies_horizantal> screen = rowsScreen();
		// A full stop and restart happens before any key is pressed; the first RIGHT afterwards
		// still brings the trailer for movie 1001.
		screen.pause().stop().restart().start().resume();
		Movies_modern_movies_horizantal rows = screen.get();
		key(rows, KeyEvent.KEYCODE_DPAD_RIGHT);
		settle(() -> server.requests().contains("/trailer/1001.wav"));

		// After a pause and resume, a touch at (1, 1) requests the same trailer a second time.
		screen.pause().resume();
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle(() -> server.requests().stream().filter("/trailer/1001.wav"::equals).count() == 2);
	}

	@Test
	public void aMovieWithNoAddedDateOpensInBothBrowsers() throws Exception {
		// Removes the added date, datea, from the first movie of the first pack in the served
		// catalogue.
		serve("getall_mov", movies -> movies.getJSONArray("data").getJSONObject(0).getJSONArray("c_movie").getJSONObject(0).remove("datea"));
		Movies_classic classic = classic();
		genre(classic, "Recently added");
		// Without a date, Iron Harbor drops out of "Recently added" but still opens, with an empty
		// date label.
		assertEquals(Arrays.asList("Summer Laughs"), grid(classic));
		genre(classic, "All Movies");
		pick(classic.findViewById(R.id.gridview_movies), 0);
		assertEquals("Iron Harbor", text(classic, R.id.movie_name));
		assertEquals("", text(classic, R.id.movie_date_a));

		// the first card, Iron Harbor, has the focus
		Movies_modern_movies_horizantal rows = rows();
		// The last-month row now counts only Summer Laughs, while the focused first card is Iron
		// Harbor.
		assertEquals("( 1 Movies )", text(rows, R.id.last_month_count));
		assertEquals("Iron Harbor", text(rows, R.id.movie_name));
		assertEquals("", text(rows, R.id.movie_date_a));
	}

	@Test
	public void anUpdateThatCannotBeDownloadedKeepsTheCachedCatalogue() throws Exception {
		// The download fails because the server is stopped once the check has answered.
		anUpdateThatFailsKeepsTheCachedCatalogue(server::stop);
	}

	@Test
	public void anArchiveThatDoesNotExtractKeepsTheCachedCatalogue() throws Exception {
		// The archive is served, but it cannot be extracted.
		anUpdateThatFailsKeepsTheCachedCatalogue(this::serveBrokenArchives);
	}

	/** The update that the check asks for fails once the check has answered, as `failure` makes it. */
	private void anUpdateThatFailsKeepsTheCachedCatalogue(Runnable failure) throws Exception {
		// a catalogue of an earlier visit, which the check finds out of date
		File cached = new File(app.getFilesDir(), "getall_mov.json");
		// Files.copy throws if the target exists. The source path is relative to the test's
		// working directory.
		Files.copy(new File("stubs/server/data/getall_mov.json").toPath(), cached.toPath());
		Movies_modern movies = checkThenFail(Movies_modern.class, failure);
		// updateFlag "yes" records that the check reported the cached catalogue as out of date.
		assertEquals("yes", movies.updateFlag);
		settle(() -> !packs(movies).isEmpty());
		// Despite the failed update, the packs come from the cached file, which is still present,
		// and a toast with exactly this text was the latest shown.
		assertEquals(Arrays.asList("New Releases", "Family", "Collections"), packs(movies));
		assertTrue(cached.isFile());
		assertEquals(" *** ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoCatalogueAndNoServerTheMovieScreensOpenEmpty() throws Exception {
		Vod_main_2 hub = hub();
		// The server is stopped after the hub has opened but before the Movies screen fetches
		// anything.
		server.stop();
		hub.findViewById(R.id.vod_movies).performClick();
		RecyclerView carousel = next(hub, Movies_modern.class).findViewById(R.id.list_horizontal);
		settle(() -> carousel.getAdapter() != null);
		assertEquals(0, carousel.getAdapter().getItemCount());

		// Opened directly from its intent, without a pack chosen from the carousel.
		Movies_classic classic = Robolectric.buildActivity(Movies_classic.class, intent(Movies_classic.class)).setup().get();
		// With no catalogue the genre list has three entries, the grid is empty, and the rows
		// screen reports 0 movies.
		settle(() -> ((ListView) classic.findViewById(R.id.listview_genre)).getAdapter().getCount() == 3);
		assertEquals(Arrays.asList(), grid(classic));
		Movies_modern_movies_horizantal rows = Robolectric.buildActivity(Movies_modern_movies_horizantal.class, intent(Movies_modern_movies_horizantal.class)).setup().get();
		settle(() -> text(rows, R.id.all_movies_count).equals("( 0 Movies )"));
	}
}
