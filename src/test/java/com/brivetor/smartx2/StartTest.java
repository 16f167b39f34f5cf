/*
 * Checks the launch path and that each screen can be created. Start.launch opens the first screen,
 * Intro passes a typed code to Login, and Login's request to activation.php is read from the
 * server's request log. A table pairs each activity with its extras; each is built in turn and
 * must have a content view. Every intent carries the base extras from intent(), with a row's pairs
 * added after them.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Start;

public class StartTest extends StandInTest {

	@Test
	public void theLauncherAsksForTheCodeAndRefusesAnEmptyOne() throws Exception {
		// Start.launch returns the activity the launcher opens, which must be Intro.
		Activity intro = Start.launch(app);
		assertTrue(intro instanceof Intro);
		// OK with the field left empty shows the empty-code toast and starts nothing.
		intro.findViewById(R.id.intro_ok).performClick();
		assertEquals(app.getString(R.string.Intro_java_empty_code), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void aCodeReachesTheActivationAndItsRefusalShows() throws Exception {
		Activity intro = Start.launch(app);
		((EditText) intro.findViewById(R.id.intro_code)).setText(CODE);
		// With a code typed, OK must start Login.
		intro.findViewById(R.id.intro_ok).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		TextView message = (TextView) login.findViewById(R.id.login_message);
		// The activation runs on a real thread, so waitUntil polls until the message shows the
		// code; the first logged request must be the activation query for this code.
		waitUntil(() -> message.getText().toString().contains(CODE));
		assertTrue(server.requests().get(0).startsWith("/activation.php?login=" + CODE + "&uid="));
		// A refusal keeps Login open and starts no other screen.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void eachScreenOpensWithTheExtrasItsCallerSends() throws Exception {
		// Extras for single-item players, with URLs pointing at the test server's stream, logo and
		// trailer paths.
		String[] movie = {"ID", "1001", "NAME", "Movie", "PARENT", "1", "CH", server.base() + "/stream/movies/1234/1001.wav",
				"GENRE", "Drama", "DESC", "d", "ACTORS", "a", "DATE", "2024", "DATEA", "2026-12-01", "LOGO", server.base() + "/logo/m.png",
				"THUMB", server.base() + "/logo/t.png", "TRAILER", server.base() + "/trailer/1001.wav", "RATE", "3", "LANG", "Pack",
				"MULTI_LANG", "en", "MULTI_SUB", "fr"};
		// Base URLs and the pack name used by the list screens.
		String[] vod = {"S_VOD", server.base() + "/stream/", "L_VOD", server.base() + "/logo/", "S_TRAILER", server.base() + "/trailer/",
				"PACK_NAME", "Pack"};
		// Episode extras combine the season fields under GLOBAL_PACK_ with the episode's own
		// fields.
		String[] serie = {"GLOBAL_PACK_ID", "401", "GLOBAL_PACK_NAME", "Season 1", "GLOBAL_PACK_LOGO", server.base() + "/logo/ser401.png",
				"GLOBAL_PACK_PARENT", "301", "GLOBAL_PACK_TYPE", "0", "GLOBAL_PACK_MAIN", "0", "GLOBAL_PACK_AFFICH", "s",
				"GLOBAL_PACK_RATE", "8.1", "GLOBAL_PACK_DESCRIPTION", "d", "GLOBAL_PACK_ACTORS", "a",
				"GLOBAL_PACK_THUMB", server.base() + "/logo/ser401_t.png", "ID", "5011", "NAME", "Episode 1", "PARENT", "401",
				"CH", server.base() + "/stream/series/1234/5011.wav", "GENRE", "Drama", "DESC", "d", "ACTORS", "", "DATE", "2022",
				"DATEA", "2026-12-01 20:00:00", "LOGO", server.base() + "/logo/ep5011.png", "THUMB", server.base() + "/logo/ep5011_t.png",
				"TRAILER", "TRAILER", "RATE", "RATE", "LANG", "LANG", "SELECTED_ID", "0", "S_VOD", server.base() + "/stream/",
				"L_VOD", server.base() + "/logo/"};
		// Each row pairs an activity with a flat key, value array; intent() reads it two at a
		// time, so an odd last entry would be dropped.
		Object[][] screens = {
				{Choose_slider.class, new String[0]}, {Settings.class, new String[0]}, {Vod_main_2.class, new String[0]},
				{Movies_modern.class, new String[0]}, {Movies_classic.class, vod}, {Movies_modern_movies_horizantal.class, vod},
				{VOD_player_2.class, movie}, {VOD_Trailer.class, movie}, {VOD_player_multi_2.class, vod},
				{Series_modern.class, new String[0]}, {Series_classic_3.class, vod}, {Series_classic.class, vod},
				{VOD_player_serie_2.class, serie}, {DB_List_epg_player_exo.class, new String[] {"MODE", "default"}},
				{DB_List_epg_player_exo_classic.class, new String[] {"MODE", "default"}}, {Radio_2.class, new String[0]},
				{Player_replay.class, new String[] {"ID", "1", "TITLE", "News at one", "BEGINTIME", "13:00", "ENDTIME", "14:00",
						"LINK", server.base() + "/stream/replay/xxxx/1.wav", "DATE", "2026-12-15", "VBB", "wn102", "replay_id", "1"}},
				{Player_more.class, new String[0]}};
		for (Object[] screen : screens) {
			// asSubclass throws ClassCastException if a row names a class that is not an Activity.
			Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent(type, (String[]) screen[1])).setup().get();
			// The content view exists once the window's decor is set up; the class name labels any
			// failure.
			assertNotNull(type.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
