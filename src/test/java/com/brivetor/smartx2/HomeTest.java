/*
 * Robolectric tests of the Choose_slider home screen at a 1280x720 size and of the Vod_main_2 hub
 * it opens. home() stores the optional mode_list preference before building the screen, because
 * the mode decides which entries appear. Helpers click entries, send keys and check each started
 * intent for the account extras. After each build and key press the tests let a second of
 * main-looper time pass, so posted work runs before any assertion.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The home screen (job 2) and the VOD hub it opens. */
@Config(qualifiers = "w1280dp-h720dp")
public class HomeTest extends StandInTest {

	private Choose_slider home(String mode, String... extras) {
		// null leaves the preference as it is. commit writes the value synchronously, before the
		// screen reads it during setup.
		if (mode != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode_list", mode).commit();
		}
		Choose_slider home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class, extras)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return home;
	}

	private void press(Activity screen, int keyCode) {
		// Goes through dispatchKeyEvent with both a down and an up event, so handling tied to
		// either is reached, then lets a second pass.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private RecyclerView.ViewHolder entry(Activity home, int position) {
		// Returns null for an entry that is not laid out, so callers only ask for positions that
		// fit in the configured width.
		return ((RecyclerView) home.findViewById(R.id.list_horizontal)).findViewHolderForAdapterPosition(position);
	}

	private String label(Activity home, int position) {
		return ((TextView) entry(home, position).itemView.findViewById(R.id.c_item_1)).getText().toString();
	}

	/** The next screen started, checked to be the given one with the account extras (and MODE). */
	private Intent opened(Activity from, Class<?> screen, String mode) {
		// Takes the next started intent off the shadow's queue, so each call consumes one start;
		// calls must follow the order of the clicks.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(CODE, next.getStringExtra("ACTIVECODE"));
		assertEquals(UID, next.getStringExtra("UID"));
		assertEquals("SN100", next.getStringExtra("SERIAL"));
		assertEquals("box", next.getStringExtra("MODEL"));
		assertEquals("30 days left", next.getStringExtra("MSG"));
		assertEquals(mode, next.getStringExtra("MODE"));
		return next;
	}

	/**
	 * Checks the dialog's message, then presses the negative button, which must leave the home
	 * screen running.
	 */
	private void assertExitAsked(Activity home) {
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(app.getString(R.string.Choose_slider_java_do_you_want_exit), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
	}

	@Test
	public void eachOfTheSevenEntriesOpensItsScreenWithTheAccountExtras() {
		Choose_slider home = home(null);
		// Default mode has seven entries in this order. The first six each open a screen, and the
		// three live-TV entries differ only by MODE.
		String[] labels = {"Settings", "VOD", "Kids", "Live TV", "Sport", "Radio", "Exit"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], label(home, i));
		}
		Class<?>[] screens = {Settings.class, Vod_main_2.class, DB_List_epg_player_exo.class, DB_List_epg_player_exo.class,
				DB_List_epg_player_exo.class, Radio_2.class};
		String[] modes = {null, null, "kids", "default", "sport", null};
		for (int i = 0; i < screens.length; i++) {
			entry(home, i).itemView.findViewById(R.id.profilePicture).performClick();
			opened(home, screens[i], modes[i]);
		}
		entry(home, 6).itemView.findViewById(R.id.profilePicture).performClick();
		assertExitAsked(home);
	}

	@Test
	public void enterOpensTheCentredEntryInEveryMode() {
		// In mode "1", Enter opens the centred entry, Live TV with MODE default, and one LEFT
		// moves focus to Kids.
		Choose_slider home = home("1");
		press(home, KeyEvent.KEYCODE_ENTER);
		opened(home, DB_List_epg_player_exo.class, "default");
		press(home, KeyEvent.KEYCODE_DPAD_LEFT);
		press(home, KeyEvent.KEYCODE_DPAD_CENTER);
		opened(home, DB_List_epg_player_exo.class, "kids");

		// Modes "2" and "3" have five entries, Exit the fifth.
		Choose_slider sport = home("2");
		// In mode "2", Sport sits in the centre at index 2. Three RIGHT presses still end on Exit,
		// the last of five, so moving past the end stops there.
		assertEquals("Sport", label(sport, 2));
		press(sport, KeyEvent.KEYCODE_ENTER);
		opened(sport, DB_List_epg_player_exo.class, "sport");
		press(sport, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(sport, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(sport, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Exit", label(sport, 4));
		press(sport, KeyEvent.KEYCODE_ENTER);
		assertExitAsked(sport);

		// In mode "3", Kids is centred and two RIGHT presses reach Exit.
		Choose_slider kids = home("3");
		assertEquals(5, ((RecyclerView) kids.findViewById(R.id.list_horizontal)).getAdapter().getItemCount());
		press(kids, KeyEvent.KEYCODE_ENTER);
		opened(kids, DB_List_epg_player_exo.class, "kids");
		press(kids, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(kids, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(kids, KeyEvent.KEYCODE_ENTER);
		assertExitAsked(kids);
	}

	@Test
	public void exitConfirmedLeavesForTheLauncher() {
		Choose_slider home = home("1");
		entry(home, 6).itemView.findViewById(R.id.profilePicture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}

	@Test
	public void theStatusLineShowsClockAccountConnectionAndSpeed() throws Exception {
		// Collects each AsyncTask runnable instead of running it; tasks.remove(0) below relies on
		// the speed test being the first one queued.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add); // the speed test waits for the watcher below
		Choose_slider home = home("1");
		TextView clock = (TextView) home.findViewById(R.id.menu_time);
		// Compared with the clock formatted now, so a minute rollover between the screen's update
		// and this line would fail the check.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());
		TextView account = (TextView) home.findViewById(R.id.userAccountInformation);
		assertEquals("30 days left", account.getText().toString());
		assertEquals(Color.WHITE, account.getCurrentTextColor());
		assertEquals(app.getString(R.string.Choose_slider_java_type_mobile_data),
				((TextView) home.findViewById(R.id.userTYpeConnection)).getText().toString());
		TextView speed = (TextView) home.findViewById(R.id.userSpeedConnection);
		List<Thread> writers = new CopyOnWriteArrayList<>();
		// beforeTextChanged runs on the thread that calls setText, so recording the thread there
		// shows where the speed text was written.
		speed.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { writers.add(Thread.currentThread()); }
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {}
		});
		tasks.remove(0).run();
		// Accepts values such as "Speed: 1.5 MB", "Speed: 512 KB" or "Speed: 300 B".
		waitUntil(() -> speed.getText().toString().matches("Speed: [\\d.,]+ [KMG]?B"));
		// Every write came from the main thread, so the background task hands its result over
		// instead of setting the text itself.
		assertTrue(writers.stream().allMatch(t -> t == Looper.getMainLooper().getThread()));
		assertTrue(server.requests().contains("/speed/1M.iso"));
	}

	@Test
	public void theAccountMessageIsRedUnderFifteenAndShownWithoutDigits() {
		TextView account = (TextView) home("1", "MSG", "12 days left").findViewById(R.id.userAccountInformation);
		assertEquals("12 days left", account.getText().toString());
		// 12 is under 15, so the text is red, #FC0000. "Unlimited" has no digits and stays white
		// instead of being read as a number.
		assertEquals(Color.parseColor("#FC0000"), account.getCurrentTextColor());
		account = (TextView) home("1", "MSG", "Unlimited").findViewById(R.id.userAccountInformation);
		assertEquals("Unlimited", account.getText().toString());
		assertEquals(Color.WHITE, account.getCurrentTextColor());
	}

	@Test
	public void fiveBackPressesClearTheCachedCataloguesAndHash() throws Exception {
		String[] names = {"getall_live", "getall_epg", "getall_mov", "getall_ser", "getall_radio"};
		for (String name : names) {
			// createNewFile returns false for an existing file, so asserting true also proves that
			// none of these files existed before the test.
			assertTrue(new File(app.getFilesDir(), name + ".json").createNewFile());
		}
		app.getSharedPreferences("MyPrefs", 0).edit().putString("HASH", "abc").commit();
		Choose_slider home = home("1");
		for (int i = 0; i < 4; i++) {
			press(home, KeyEvent.KEYCODE_BACK);
		}
		assertTrue(new File(app.getFilesDir(), "getall_live.json").exists());
		// The fifth press deletes all five catalogue files, sets HASH to the empty string rather
		// than removing it, shows the update toast and keeps the screen open.
		press(home, KeyEvent.KEYCODE_BACK);
		for (String name : names) {
			assertFalse(name, new File(app.getFilesDir(), name + ".json").exists());
		}
		assertEquals("", app.getSharedPreferences("MyPrefs", 0).getString("HASH", null));
		assertEquals(app.getString(R.string.update_done_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void theVodHubOpensMoviesAndSeriesAndBackGoesHome() {
		Choose_slider home = home("1");
		entry(home, 1).itemView.findViewById(R.id.profilePicture).performClick();
		Intent vod = opened(home, Vod_main_2.class, null);
		// A new hub is built for each step, so every click starts from a fresh screen instead of
		// one that has already started another.
		Activity hub = Robolectric.buildActivity(Vod_main_2.class, vod).setup().get();
		hub.findViewById(R.id.vod_movies).performClick();
		assertEquals("1", opened(hub, Movies_modern.class, null).getStringExtra("PACK_ID"));
		hub = Robolectric.buildActivity(Vod_main_2.class, vod).setup().get();
		hub.findViewById(R.id.vod_series).performClick();
		opened(hub, Series_modern.class, null);
		hub = Robolectric.buildActivity(Vod_main_2.class, vod).setup().get();
		// Back from the hub starts home with the account extras and finishes the hub.
		press(hub, KeyEvent.KEYCODE_BACK);
		opened(hub, Choose_slider.class, null);
		assertTrue(hub.isFinishing());
	}
}
