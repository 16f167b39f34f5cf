/*
 * Robolectric tests of DB_List_epg_player_exo and its classic variant, entered from the home
 * screen as a user would. They cover packs, sub-packs, channel rows with now and next programmes,
 * playback, full screen, zapping, favourites, locks, search, guide and replay overlays, and the
 * catalogue sync with its failures. Every AsyncTask goes through a counting executor, so settle()
 * can wait until background work and what it posted have both run. Catalogue changes are made with
 * serve() before open(), and the server's request log shows whether a stream played or a sync ran.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import models.ChannelItem;
import models.ChannelItem2;
import standin.StandInServer;

/** The live-TV list and player, opened from the home screen's Live, Kids and Sport entries. */
public class LiveTvTest extends StandInTest {

	/**
	 * The first three are positions in the home screen's default menu; the rest are rows of the
	 * Live pack list, with Favorites at 0, News 1, Cinema 4 and Late Night 5.
	 */
	private static final int KIDS = 2, LIVE = 3, SPORT = 4;
	private static final int FAVORITES = 0, NEWS = 1, CINEMA = 4, LATE_NIGHT = 5;

	/**
	 * Tasks handed to the executor and not yet finished; zero means no background work is pending.
	 */
	private final AtomicInteger tasks = new AtomicInteger();
	/**
	 * Runs before each task is queued. dropOnceChecked swaps in a hook here that stops the server
	 * at the right moment.
	 */
	private Runnable beforeTask = () -> {};
	private ActivityController<? extends Activity> screen;

	/** The screens' tasks run in order as usual, counted so that a test can wait for them. */
	@Before
	public void countTasks() {
		// The counter goes up before a task is queued and down only after it has run, so it never
		// reads 0 while a task is waiting. SERIAL_EXECUTOR keeps the tasks in order.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			beforeTask.run();
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				task.run();
				tasks.decrementAndGet();
			});
		});
	}

	@Test
	public void liveSyncsItsCataloguesThenReusesThemInTheClassicDisplayToo() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		assertRows(live, R.id.listview_pack, "Favorites", "News", "Sport", "Kids", "Cinema", "Late Night");
		String check = "/check.php?login=1234&uid=box-uid&type=";
		List<String> first = Arrays.asList(check + "ip&ne=0", "/archive/getall_live.tar.gz", check + "epg&ne=", "/archive/getall_epg.tar.gz");
		// A first run with no cache goes in this order: the live check sends ne=0, the live
		// archive downloads, then the EPG check sends an empty ne and its archive downloads.
		assertEquals(first, syncRequests());
		String hash = app.getSharedPreferences("MyPrefs", 0).getString("HASH", "");
		assertEquals(32, hash.length()); // the EPG version the live check announced

		// Display "2" makes the Live entry start the classic subclass, which must reuse the cache
		// built above.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iptv_display_list", "2").commit();
		live = open(LIVE);
		assertTrue(live instanceof DB_List_epg_player_exo_classic);
		assertRows(live, R.id.listview_pack, "Favorites", "News", "Sport", "Kids", "Cinema", "Late Night");
		List<String> second = new ArrayList<>(first);
		// With a cache, the live check sends the size in bytes of getall_live.json and the EPG
		// check sends the stored HASH. Neither archive is fetched again.
		second.addAll(Arrays.asList(check + "ip&ne=" + new File(app.getFilesDir(), "getall_live.json").length(), check + "epg&ne=" + hash));
		assertEquals(second, syncRequests());
	}

	@Test
	public void packsOpenTheirSubPacksAndBackWalksUpToHome() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		// Cinema has sub-packs, so a click on it fills listview_pack_2 instead of the channel
		// list.
		click(live, R.id.listview_pack, CINEMA);
		assertRows(live, R.id.listview_pack_2, "Cinema Classics", "Cinema Action");
		click(live, R.id.listview_pack_2, 1);
		assertRows(live, R.id.listview_channels, "1. Action Movies", "2. Thriller Zone");
		// Back retraces one level per press: channels to sub-packs, sub-packs to packs, then packs
		// to home.
		key(live, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, live.findViewById(R.id.listview_pack_2).getVisibility());
		key(live, KeyEvent.KEYCODE_BACK);
		assertRows(live, R.id.listview_pack, "Favorites", "News", "Sport", "Kids", "Cinema", "Late Night");
		key(live, KeyEvent.KEYCODE_BACK);
		Intent back = shadowOf(live).getNextStartedActivity();
		assertEquals(Choose_slider.class.getName(), back.getComponent().getClassName());
		assertEquals(CODE, back.getStringExtra("ACTIVECODE"));
		assertTrue(live.isFinishing());
		// the closed screen's clock stops
		screen.pause().stop().destroy();
		// Blanking the text and idling two seconds shows that no timer writes it after destroy.
		TextView clock = live.findViewById(R.id.time_fullscreen_txt);
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", clock.getText().toString());
	}

	@Test
	public void channelRowsShowNowNextAndProgressAndAClickPlaysTheStream() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		ListView list = live.findViewById(R.id.listview_channels);
		assertEquals("1. Info 24", text(list, 0, R.id.row_name));
		assertEquals("News Hour", text(list, 0, R.id.row_title));
		assertEquals("Business Today", text(list, 0, R.id.row_next_title));
		// Only the range is checked, because the value depends on the real clock.
		int progress = live.channelAdapter.getItem(0).getProgress();
		assertTrue(progress >= 0 && progress <= 100);

		click(live, R.id.listview_channels, 0);
		// The stream path carries the login 1234 and the channel id 101.
		waitForRequest("/stream/live/1234/101.wav");
		Player player = ((PlayerView) live.findViewById(R.id.player_view)).getPlayer();
		assertTrue(player.getPlaybackState() != Player.STATE_IDLE);
		assertEquals("1. Info 24", text(live, R.id.channel_name_epg));
		assertEquals("News Hour", text(live, R.id.textView_current_info));

		// with no programme after News Hour in its EPG, Info 24 has no next one
		serve("getall_epg", epg -> epg.getJSONArray("epg").remove(2));
		// The changed EPG takes effect only after a new open(), which syncs again.
		live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		assertEquals("", text(live.findViewById(R.id.listview_channels), 0, R.id.row_next_title));
	}

	@Test
	public void fullScreenAndItsOverlayByKeysAndByASecondClick() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // the remote
		DB_List_epg_player_exo live = open(LIVE);
		// MENU on a freshly opened screen goes straight to full screen with the guide overlay
		// shown.
		key(live, KeyEvent.KEYCODE_MENU);
		assertFullScreen(live);
		assertEquals(View.VISIBLE, live.findViewById(R.id.epg_fullscreen).getVisibility());
		// Back is pressed until the list is visible again, however many overlays MENU opened.
		while (live.findViewById(R.id.container_list).getVisibility() != View.VISIBLE) {
			key(live, KeyEvent.KEYCODE_BACK);
		}
		click(live, R.id.listview_pack, NEWS);
		fullScreen(live, 0);
		assertEquals("1. Info 24", text(live, R.id.channel_name_epg_fullscreen));
		assertEquals("News Hour", text(live, R.id.textView_current_info_fullscreen));
		hideOverlay(live);
		assertEquals(View.GONE, live.findViewById(R.id.epg_fullscreen).getVisibility());
		// With the overlay hidden, Enter brings back both the guide panel and the player controls.
		SeriesTest.press(live, KeyEvent.KEYCODE_ENTER);
		assertEquals(View.VISIBLE, live.findViewById(R.id.epg_fullscreen).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.controls_root).getVisibility());
	}

	@Test
	public void zappingByKeysAndBySwipe() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		// a click plays row 2, MENU goes full screen, BACK hides the buttons: UP goes on from row 2
		click(live, R.id.listview_channels, 1);
		key(live, KeyEvent.KEYCODE_MENU);
		key(live, KeyEvent.KEYCODE_BACK);
		key(live, KeyEvent.KEYCODE_DPAD_UP);
		assertZapped(live, "1. Info 24", "/stream/live/1234/101.wav");
		// A swipe with positive dx moves to the next row; a negative one moves to the previous
		// row.
		swipe(live, 400);
		assertZapped(live, "2. World News", "/stream/live/1234/102.wav");
		swipe(live, -400);
		assertZapped(live, "1. Info 24", "/stream/live/1234/101.wav");
		key(live, KeyEvent.KEYCODE_DPAD_DOWN);
		assertZapped(live, "2. World News", "/stream/live/1234/102.wav");
	}

	@Test
	public void keysPageTheChannelList() throws Exception {
		bigNewsPack();
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		ListView list = live.findViewById(R.id.listview_channels);
		// RIGHT moves down six rows and stops at the last: 0 to 6, then 6 to 11 rather than 12.
		// LEFT moves back six, from 11 to 5. UP from 5 lands on 0, and DOWN from 0 lands on 11.
		key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(6, list.getSelectedItemPosition());
		key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(11, list.getSelectedItemPosition());
		key(live, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5, list.getSelectedItemPosition());
		key(live, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, list.getSelectedItemPosition());
		key(live, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(11, list.getSelectedItemPosition());
	}

	@Test
	public void kidsAndSportShowOnlyTheirPacks() throws Exception {
		// Favorites stays first in every mode, so the mode's own pack is at row 1.
		DB_List_epg_player_exo kids = open(KIDS);
		assertRows(kids, R.id.listview_pack, "Favorites", "Kids");
		click(kids, R.id.listview_pack, 1);
		assertRows(kids, R.id.listview_channels, "1. Cartoon Club", "2. Junior TV");
		DB_List_epg_player_exo sport = open(SPORT);
		assertRows(sport, R.id.listview_pack, "Favorites", "Sport");
		click(sport, R.id.listview_pack, 1);
		assertRows(sport, R.id.listview_channels, "1. Sport One", "2. Sport Two");
	}

	@Test
	public void favouritesListTheChannelsAddedToThem() throws Exception {
		bigNewsPack();
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		// A long click opens the action panel for that row; the panel's add button then acts on
		// that row.
		longClick(live, R.id.listview_channels, 1);
		live.findViewById(R.id.btn_add_favorite).performClick();
		longClick(live, R.id.listview_channels, 9);
		live.findViewById(R.id.btn_add_favorite).performClick();
		assertEquals("10. Extra 10 Added to favourites", ShadowToast.getTextOfLatestToast());
		key(live, KeyEvent.KEYCODE_BACK);
		click(live, R.id.listview_pack, FAVORITES);
		// Favorites numbers its channels from 1 in the order they were added: World News first,
		// then Extra 10 from row 9.
		assertRows(live, R.id.listview_channels, "1. World News", "2. Extra 10");
		assertEquals(R.drawable.star_fully, live.channelAdapter.getItem(0).getFavoriteIcon());

		// the same channel clicked again from a reloaded list goes full screen instead of restarting
		click(live, R.id.listview_channels, 0);
		waitForRequest("/stream/live/1234/102.wav");
		key(live, KeyEvent.KEYCODE_BACK);
		click(live, R.id.listview_pack, FAVORITES);
		click(live, R.id.listview_channels, 0);
		assertFullScreen(live);
	}

	@Test
	public void homePacksAndAllBouquetLeadToEveryPack() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		// Adding News to home changes the pack list at the next open to Favorites, the home packs
		// and a final All Bouquet entry.
		longClick(live, R.id.listview_pack, NEWS);
		live.findViewById(R.id.btn_add_home).performClick();
		assertEquals("News Added to home", ShadowToast.getTextOfLatestToast());

		live = open(LIVE);
		assertRows(live, R.id.listview_pack, "Favorites", "News", "All Bouquet");
		// The built-in entries' logos end with a drawable resource id, not a server image path.
		assertTrue(live.packItems.get(0).getLogo().endsWith("/" + R.drawable.logo_fav));
		assertTrue(live.packItems.get(2).getLogo().endsWith("/" + R.drawable.home));
		click(live, R.id.listview_pack, 2);
		// All Bouquet lists every pack except Favorites.
		assertRows(live, R.id.listview_pack_2, "News", "Sport", "Kids", "Cinema", "Late Night");

		// from a sub-pack's channels Back leads to the sub-packs, then to the reloaded packs
		click(live, R.id.listview_pack_2, 3);
		assertRows(live, R.id.listview_pack_3, "Cinema Classics", "Cinema Action");
		click(live, R.id.listview_pack_3, 0);
		assertRows(live, R.id.listview_channels, "1. Classic Movies");
		key(live, KeyEvent.KEYCODE_BACK);
		key(live, KeyEvent.KEYCODE_BACK);
		ListView packs = live.findViewById(R.id.listview_pack_2);
		assertEquals(View.VISIBLE, packs.getVisibility());
		// The same adapter object is back, so Back restores the bouquet list instead of building a
		// new one.
		assertTrue(packs.getAdapter() == live.bouquetAdapter);
		assertRows(live, R.id.listview_pack_2, "News", "Sport", "Kids", "Cinema", "Late Night");
		key(live, KeyEvent.KEYCODE_BACK);
		assertRows(live, R.id.listview_pack, "Favorites", "News", "All Bouquet");
	}

	@Test
	public void aChannelLockAsksForTheParentalPasswordOrTheMasterCode() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		longClick(live, R.id.listview_channels, 1);
		live.findViewById(R.id.btn_add_lock).performClick();
		// The first lock asks for a new password twice, then saves 4321 as STORAGE_PASSWORD.
		confirm("4321", "4321");
		assertEquals("4321", app.getSharedPreferences("MyPrefs", 0).getString("STORAGE_PASSWORD", null));
		// in the same visit the new password opens the channel
		click(live, R.id.listview_channels, 1);
		submit(live, "4321");
		assertEquals(View.GONE, live.findViewById(R.id.relative_password_lock).getVisibility());
		longClick(live, R.id.listview_channels, 0);
		live.findViewById(R.id.btn_add_lock).performClick();
		// Once a password exists, locking another channel asks nothing and sets the icon at once.
		assertEquals(R.drawable.lock_fully, live.channelAdapter.getItem(0).getLockIcon());

		live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		click(live, R.id.listview_channels, 0);
		assertEquals(View.VISIBLE, live.findViewById(R.id.relative_password_lock).getVisibility());
		// A wrong code shows a toast and requests no stream. The app passcode then opens the
		// channel like the set password would.
		submit(live, "0000");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests().contains("/stream/live/1234/101.wav"));
		submit(live, app.getPasscode());
		waitForRequest("/stream/live/1234/101.wav");

		longClick(live, R.id.listview_channels, 0);
		live.findViewById(R.id.btn_supp_lock).performClick();
		submit(live, "4321");
		assertEquals("1. Info 24 Unlocked", ShadowToast.getTextOfLatestToast());
		submit(live, "4321");
		assertEquals("1. Info 24 Not unlocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packLocksAndTheAdultPackAskForThePassword() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, LATE_NIGHT);
		// Late Night asks for the app passcode before listing its channels.
		confirm(app.getPasscode());
		assertRows(live, R.id.listview_channels, "1. Night Lounge");
		longClick(live, R.id.listview_channels, 0);
		// The favourite button is disabled inside this pack. The News check below shows the button
		// is enabled again in a pack that is not adult.
		assertFalse(live.findViewById(R.id.btn_add_favorite).isEnabled());
		key(live, KeyEvent.KEYCODE_BACK); // the panel, then the pack
		key(live, KeyEvent.KEYCODE_BACK);
		// the favourite buttons work again in a pack that is not adult
		click(live, R.id.listview_pack, NEWS);
		longClick(live, R.id.listview_channels, 0);
		assertTrue(live.findViewById(R.id.btn_add_favorite).isEnabled());
		key(live, KeyEvent.KEYCODE_BACK);
		key(live, KeyEvent.KEYCODE_BACK);
		longClick(live, R.id.listview_pack, NEWS);
		live.findViewById(R.id.btn_add_lock_b).performClick();
		confirm("4321", "4321");

		// in the same visit the new lock asks for the new password
		click(live, R.id.listview_pack, NEWS);
		confirm("0000");
		// A wrong password leaves the channel list hidden.
		assertEquals(View.GONE, live.findViewById(R.id.listview_channels).getVisibility());
		click(live, R.id.listview_pack, NEWS);
		confirm("4321");
		assertRows(live, R.id.listview_channels, "1. Info 24", "2. World News");
		key(live, KeyEvent.KEYCODE_BACK);
		longClick(live, R.id.listview_pack, NEWS);
		live.findViewById(R.id.btn_supp_lock_b).performClick();
		confirm("4321");
		assertEquals("News Unlocked", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.lock_empty, live.bouquetAdapter.getItem(NEWS).getLockIcon());
	}

	@Test
	public void searchFindsUnlockedChannelsByNameAndZapsWithinTheResults() throws Exception {
		serve("getall_epg", epg -> epg.getJSONArray("epg").remove(13)); // Sport Two's Rugby Classics is followed by Happy Bears
		DB_List_epg_player_exo live = open(LIVE);
		// locked channels are left out; typing searches from three letters, submitting from two
		search(live, "Zone", false);
		assertRows(live, R.id.listview_channels);
		search(live, "Sp", false);
		assertRows(live, R.id.listview_channels);
		search(live, "Sp", true);
		assertRows(live, R.id.listview_channels, "1. Sport One", "2. Sport Two");
		// Sport One still has a next programme. Sport Two's next one was removed above, so its row
		// shows empty text.
		assertEquals("Cycling Tour", text(live.findViewById(R.id.listview_channels), 0, R.id.row_next_title));
		assertEquals("", text(live.findViewById(R.id.listview_channels), 1, R.id.row_next_title));
		fullScreen(live, 1);
		hideOverlay(live);
		key(live, KeyEvent.KEYCODE_DPAD_UP);
		assertZapped(live, "1. Sport One", "/stream/live/1234/201.wav");
		// the EPG of a channel from the results is that of its own pack
		View controls = live.findViewById(R.id.controls_root);
		// The tagged buttons appear only after playback has started; tag 10 opens the guide.
		waitUntil(() -> controls.findViewWithTag(10) != null);
		controls.findViewWithTag(10).performClick();
		settle();
		assertEquals(3, ((ListView) live.findViewById(R.id.listview_epg)).getAdapter().getCount());

		// kids mode finds kids channels only; inside a channel list only that list is filtered
		DB_List_epg_player_exo kids = open(KIDS);
		search(kids, "Sport", false);
		assertRows(kids, R.id.listview_channels);
		search(kids, "Club", false);
		assertRows(kids, R.id.listview_channels, "1. Cartoon Club");

		live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		((SearchView) live.findViewById(R.id.iptv_search)).setQuery("World", false);
		ListView list = live.findViewById(R.id.listview_channels);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("2. World News", text(list, 0, R.id.row_name));
		click(live, R.id.listview_channels, 0);
		waitForRequest("/stream/live/1234/102.wav");
		// back at the packs, search looks through all channels again
		key(live, KeyEvent.KEYCODE_BACK);
		search(live, "Sport", false);
		assertRows(live, R.id.listview_channels, "1. Sport One", "2. Sport Two");
	}

	@Test
	public void theOverlayButtonsShowTheEpgOfTheChannelAndTheTrackDialog() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		fullScreen(live, 0);
		live.findViewById(R.id.controls_root).findViewWithTag(10).performClick();
		settle();
		assertEquals(View.VISIBLE, live.findViewById(R.id.epg_info_replay).getVisibility());
		ListView epg = live.findViewById(R.id.listview_epg);
		// The programmes are numbered from 1. Only row 1, News Hour, the current one, shows the
		// live marker; later rows are INVISIBLE, so they keep their space.
		assertEquals(3, epg.getAdapter().getCount());
		assertEquals("1. Headlines", text(epg, 0, R.id.row_title));
		assertEquals("2. News Hour", text(epg, 1, R.id.row_title));
		assertEquals(View.VISIBLE, epg.getAdapter().getView(1, null, epg).findViewById(R.id.row_live).getVisibility());
		assertEquals(View.INVISIBLE, epg.getAdapter().getView(2, null, epg).findViewById(R.id.row_live).getVisibility());
		// Back closes the guide panel before doing anything else.
		key(live, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, live.findViewById(R.id.epg_info_replay).getVisibility());

		// Tag 1 is the audio button, and its click opens the track dialog.
		TextView audio = live.findViewById(R.id.controls_root).findViewWithTag(1);
		assertEquals("Audio", audio.getText().toString());
		audio.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void catchUpReplayListsDatesAndProgrammesAndPlaysOne() throws Exception {
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		fullScreen(live, 1);
		live.findViewById(R.id.controls_root).findViewWithTag(20).performClick();
		// the dates, then the programmes of a date, reach their lists on the main thread only
		ListView dates = live.findViewById(R.id.listview_epg_replay_pack);
		ListView programmes = live.findViewById(R.id.listview_epg_replay);
		// background() waits only for the tasks' own work. The adapter is still empty at this
		// point, so results reach it only through a post to the main thread, which settle() then
		// runs.
		background();
		assertEquals(0, dates.getAdapter().getCount());
		settle();
		assertTrue(dates.getAdapter().getCount() > 0);
		dates.performItemClick(null, 0, 0);
		background();
		assertEquals(0, programmes.getAdapter().getCount());
		settle();
		assertTrue(programmes.getAdapter().getCount() > 0);
		// The programmes of a date come from vbb.php with the playing channel's key.
		assertTrue(server.requests().contains("/vbb/vbb.php?channel=wn102"));
		assertEquals(View.VISIBLE, live.findViewById(R.id.linearLayout_options).getVisibility());
		// A programme click starts Player_replay, which then requests the replay stream path.
		programmes.performItemClick(null, 0, 0);
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(Player_replay.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Player_replay.class, next).setup();
		waitForRequest("/stream/replay/1234/wn102/");

		// a later request that fails finds no replay
		server.stop();
		live.findViewById(R.id.controls_root).findViewWithTag(20).performClick();
		settle();
		assertEquals("No replay was found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEpgDownloadCutOffIsDownloadedAgainAtTheNextStart() throws Exception {
		open(LIVE);
		// serve() starts a new server, so after the cut the same change must be served again for
		// the next start.
		Change newVersion = epg -> epg.getJSONArray("epg").remove(0);
		serve("getall_epg", newVersion);
		dropOnceChecked("epg");
		DB_List_epg_player_exo live = open(LIVE);
		// the channels are listed without their programmes
		click(live, R.id.listview_pack, NEWS);
		assertRows(live, R.id.listview_channels, "1. Info 24", "2. World News");
		serve("getall_epg", newVersion);
		open(LIVE);
		// The next start downloads the archive again, so the cut-off download was not kept as the
		// current version.
		assertTrue(server.requests().contains("/archive/getall_epg.tar.gz"));
	}

	@Test
	public void aLiveDownloadCutOffKeepsTheCachedChannels() throws Exception {
		open(LIVE);
		serve("getall_live", live -> live.getJSONArray("data").getJSONObject(0).getJSONArray("c_iptv").getJSONObject(0).put("name", "Info 25"));
		dropOnceChecked("ip");
		DB_List_epg_player_exo live = open(LIVE);
		click(live, R.id.listview_pack, NEWS);
		// The old name Info 24 stays, because the cut-off download did not replace the cached
		// catalogue.
		assertRows(live, R.id.listview_channels, "1. Info 24", "2. World News");
	}

	/** The connection drops once the check of this type has answered, before the download. */
	private void dropOnceChecked(String type) {
		// Captured so the hook keeps stopping this server even if the field later points to a new
		// one.
		StandInServer cut = server;
		beforeTask = () -> {
			// Checked before each task is queued. Once any request of this type has reached the
			// server, the server is stopped so the next task, the download, fails. The hook then
			// resets itself, so later tasks are left alone.
			if (cut.requests().stream().anyMatch(r -> r.contains("type=" + type))) {
				cut.stop();
				beforeTask = () -> {};
			}
		};
	}

	/** Opens a home entry with a click and follows it into the live-TV screen, synced. */
	private DB_List_epg_player_exo open(int entry) throws Exception {
		Activity home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class)).setup().get();
		RecyclerView menu = home.findViewById(R.id.list_horizontal);
		// Measuring and laying out the menu at 1280x720 creates its view holders; otherwise
		// findViewHolderForAdapterPosition would return null.
		menu.measure(1280, 720);
		menu.layout(0, 0, 1280, 720);
		menu.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.profilePicture).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The class is read from the started intent, so Live in classic display mode builds the
		// classic subclass.
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		DB_List_epg_player_exo live = (DB_List_epg_player_exo) screen.get();
		// Waits for the sync tasks started during setup and for what they posted.
		settle();
		return live;
	}

	/** The sample catalogue with ten more channels in News, served by a new stand-in. */
	private void bigNewsPack() throws Exception {
		serve("getall_live", live -> {
			JSONArray channels = live.getJSONArray("data").getJSONObject(0).getJSONArray("c_iptv");
			for (int i = 3; i <= 12; i++) {
				// Each extra is a copy of the first News channel with id 103 to 112 and name Extra
				// 3 to Extra 12, which gives News twelve rows.
				channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("id", String.valueOf(100 + i)).put("name", "Extra " + i));
			}
		});
	}

	private void click(Activity live, int list, int position) throws Exception {
		((ListView) live.findViewById(list)).performItemClick(null, position, position);
		settle();
	}

	private void longClick(Activity live, int list, int position) {
		ListView view = live.findViewById(list);
		// The long-click listener is called directly with a freshly built row view, so the row
		// needs no layout.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(position, null, view), position, position);
	}

	private void fullScreen(DB_List_epg_player_exo live, int position) throws Exception {
		click(live, R.id.listview_channels, position);
		// The first click plays the row. The second click goes full screen only once epgButton is
		// set, so the wait sits between the two clicks.
		waitUntil(() -> live.epgButton != null);
		click(live, R.id.listview_channels, position);
		assertFullScreen(live);
	}

	private void assertFullScreen(Activity live) {
		assertEquals(View.GONE, live.findViewById(R.id.container_list).getVisibility());
		assertEquals(View.GONE, live.findViewById(R.id.container_epg).getVisibility());
	}

	private void hideOverlay(Activity live) throws Exception {
		PlayerView view = live.findViewById(R.id.player_view);
		// the stand-in's one-second tone ends, and ExoPlayer keeps the controller of an ended stream up
		RadioTest.playUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_ENDED);
		view.hideController(); // as while a live stream plays
		// Six seconds of looper time let any pending overlay timeout run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	private void key(Activity live, int code) throws Exception {
		// onKeyDown is called directly, as the screen handles its keys there; settle() then waits
		// for any tasks the key started.
		live.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		settle();
	}

	private void swipe(Activity live, float dx) throws Exception {
		View view = live.findViewById(R.id.player_view);
		long t = SystemClock.uptimeMillis();
		// Presses at (500,300), moves halfway, then lifts at 500+dx within 40 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
		settle();
	}

	private void search(Activity live, String query, boolean submit) throws Exception {
		((SearchView) live.findViewById(R.id.iptv_search)).setQuery(query, submit);
		settle();
	}

	/** Types the values into the latest dialog's fields and presses its positive button. */
	private void confirm(String... values) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is treated as a group whose children are the fields in order, so the
		// values fill them from first to last.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++) {
			((EditText) fields.getChildAt(i)).setText(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void submit(Activity live, String password) {
		((EditText) live.findViewById(R.id.password_lock)).setText(password);
		live.findViewById(R.id.btn_submit).performClick();
	}

	private void assertZapped(Activity live, String name, String stream) throws Exception {
		assertEquals(name, text(live, R.id.channel_name_epg_fullscreen));
		// Compares with the latest /stream/ request only, so an older request for the same stream
		// does not count.
		waitUntil(() -> stream.equals(server.requests().stream().filter(r -> r.startsWith("/stream/")).reduce((a, b) -> b).get()));
	}

	private List<String> syncRequests() {
		// Keeps only the sync traffic, checks and archive downloads, in the order the requests
		// arrived.
		return server.requests().stream().filter(r -> r.startsWith("/check") || r.startsWith("/archive")).collect(Collectors.toList());
	}

	private void waitForRequest(String prefix) throws Exception {
		waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith(prefix)));
	}

	/** Waits until the screen's tasks have done their background part, leaving what they posted to the main thread. */
	private void background() throws Exception {
		// Polls every 20 ms for at most 15 seconds, then returns without failing even if tasks
		// remain.
		for (long end = System.currentTimeMillis() + 15000; tasks.get() > 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
	}

	/** Waits until the screen's tasks have finished and what they posted has run. */
	private void settle() throws Exception {
		// Requires both no task left and an idle main looper, because a finished task may still
		// have posted work.
		waitUntil(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static void assertRows(Activity live, int list, String... expected) {
		assertEquals(Arrays.asList(expected), rows(live, list));
	}

	private static List<String> rows(Activity live, int list) {
		ListView view = live.findViewById(list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Rows may hold either item type, so the name is read from whichever one it is; any
			// other type throws ClassCastException.
			names.add(item instanceof ChannelItem ? ((ChannelItem) item).getName() : ((ChannelItem2) item).getName());
		}
		return names;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity live, int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}
}
