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
		Activity intro = Start.launch(app);
		assertTrue(intro instanceof Intro);
		intro.findViewById(R.id.intro_ok).performClick();
		assertEquals(app.getString(R.string.Intro_java_empty_code), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void aCodeReachesTheActivationAndItsRefusalShows() throws Exception {
		Activity intro = Start.launch(app);
		((EditText) intro.findViewById(R.id.intro_code)).setText(CODE);
		intro.findViewById(R.id.intro_ok).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		TextView message = (TextView) login.findViewById(R.id.login_message);
		waitUntil(() -> message.getText().toString().contains(CODE));
		assertTrue(server.requests().get(0).startsWith("/activation.php?login=" + CODE + "&uid="));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void eachScreenOpensWithTheExtrasItsCallerSends() throws Exception {
		String[] movie = {"ID", "1001", "NAME", "Movie", "PARENT", "1", "CH", server.base() + "/stream/movies/1234/1001.wav",
				"GENRE", "Drama", "DESC", "d", "ACTORS", "a", "DATE", "2024", "DATEA", "2026-12-01", "LOGO", server.base() + "/logo/m.png",
				"THUMB", server.base() + "/logo/t.png", "TRAILER", server.base() + "/trailer/1001.wav", "RATE", "3", "LANG", "Pack",
				"MULTI_LANG", "en", "MULTI_SUB", "fr"};
		String[] vod = {"S_VOD", server.base() + "/stream/", "L_VOD", server.base() + "/logo/", "S_TRAILER", server.base() + "/trailer/",
				"PACK_NAME", "Pack"};
		String[] serie = {"ID", "5011", "NAME", "Episode 1", "PARENT", "401", "SELECTED_ID", "0", "S_VOD", server.base() + "/stream/",
				"GLOBAL_PACK_ID", "301", "GLOBAL_PACK_NAME", "Series"};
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
			Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent(type, (String[]) screen[1])).setup().get();
			assertNotNull(type.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
