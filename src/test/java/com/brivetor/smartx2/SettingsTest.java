/*
 * Drives the Settings activity through Robolectric as a user would. Each test seeds MyPrefs and
 * the default shared preferences, opens the screen, clicks entries or picks list values through
 * their dialogs, then checks the stored values, the latest toast and the next started activity.
 * The helpers chain in a fixed order: open builds the activity, pref finds entries in the fragment
 * tagged Setting_fragment, choose clicks an entry and taps the row for the wanted value, and
 * answer fills the topmost dialog's fields and confirms it. The main looper is idled after every
 * step, so dialogs and toasts exist before the assertions run.
 */
package com.brivetor.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import database.DatabaseHelper;

/** The settings screen (job 3): every preference, the password dialogs and the way back home. */
@Config(qualifiers = "w1280dp-h720dp")
public class SettingsTest extends StandInTest {

	/**
	 * The file named MyPrefs, opened in private mode (0); the tests read the password, language,
	 * HASH and shared code back from here.
	 */
	private SharedPreferences myPrefs() {
		return app.getSharedPreferences("MyPrefs", 0);
	}

	/**
	 * The default preferences, where the tests read back the list values such as security_list and
	 * mode_list.
	 */
	private SharedPreferences defaults() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Protection on with the stored password 1111, as a previous visit leaves it. */
	private void protectedBy1111() {
		// The flag goes to the default preferences and the password to MyPrefs, matching where the
		// tests read them back; commit writes synchronously, so the activity opened next sees
		// both.
		defaults().edit().putString("security_list", "1").commit();
		myPrefs().edit().putString("STORAGE_PASSWORD", "1111").commit();
	}

	private Settings open(Intent intent) {
		// setup runs create, start and resume and makes the activity visible; idle then drains
		// whatever was posted during start-up.
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		idle();
		return settings;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PreferenceFragment fragment(Settings settings) {
		// The fragment is looked up by tag on every call rather than kept, so the helpers stay
		// valid after a new Settings is opened.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("Setting_fragment");
	}

	private Preference pref(Settings settings, String key) {
		return fragment(settings).findPreference(key);
	}

	/** A click on the entry, as a user does in the list. */
	private void click(Settings settings, String key) {
		// Passing the screen as owner runs the preference's own click handling, which for a
		// ListPreference opens its choice dialog.
		pref(settings, key).performClick(fragment(settings).getPreferenceScreen());
		idle();
	}

	/** Opens the list entry and picks the value, as a user does in its dialog. */
	private void choose(Settings settings, String key, String value) {
		click(settings, key);
		// findIndexOfValue turns the wanted value into its row in the entry values, so tests name
		// values rather than positions; an unknown value gives -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) pref(settings, key)).findIndexOfValue(value));
		idle();
	}

	/** Types the texts into the fields of the dialog on top and confirms it. */
	private AlertDialog answer(String... texts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is read as a ViewGroup whose children are the EditTexts in
		// order: texts[0] goes to child 0, so arguments must follow the field order.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < texts.length; i++) {
			((EditText) fields.getChildAt(i)).setText(texts[i]);
		}
		// The positive button runs the dialog's confirm path; idling lets the toast and preference
		// changes it posts take effect.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog is returned so a caller can inspect its fields afterwards, as the check on
		// the disabled old-password field does.
		return dialog;
	}

	private String value(String key) {
		// Null when the key was never written.
		return defaults().getString(key, null);
	}

	private void assertToast(int text) {
		// Only the most recent toast is compared, so each check must come right after the step
		// that shows it.
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private void assertOpened(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so each call consumes one started
		// screen.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeOpensSettingsWhoseDisplayModeHomeFollowsAfterBack() {
		// The home screen is built with the extras from intent(); clicking the picture of item 0
		// must start Settings.
		Choose_slider home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class)).setup().get();
		idle();
		((RecyclerView) home.findViewById(R.id.list_horizontal)).findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.profilePicture).performClick();
		// The intent home started is used unchanged, so Settings receives home's extras.
		Settings settings = open(shadowOf(home).getNextStartedActivity());
		// The summary joins the MSG extra, "30 days left", with the activation code.
		assertEquals("30 days left / Your code is : " + CODE,
				pref(settings, "acount_info_list").getSummary());
		assertEquals("1.0", pref(settings, "version_list").getSummary());

		choose(settings, "iptv_display_list", "2");
		assertEquals("2", value("iptv_display_list"));
		// Back finishes Settings and starts home again, carrying the code and UID that are checked
		// next.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(Choose_slider.class.getName(), back.getComponent().getClassName());
		assertEquals(CODE, back.getStringExtra("ACTIVECODE"));
		assertEquals(UID, back.getStringExtra("UID"));

		// A fresh home built from that intent; with display value 2 stored, item 3 must open the
		// classic EPG player.
		home = Robolectric.buildActivity(Choose_slider.class, back).setup().get();
		idle();
		((RecyclerView) home.findViewById(R.id.list_horizontal)).findViewHolderForAdapterPosition(3).itemView
				.findViewById(R.id.profilePicture).performClick();
		assertOpened(home, DB_List_epg_player_exo_classic.class);
	}

	@Test
	public void forceUpdateClearsTheCataloguesAndHashThenOpensLogin() throws Exception {
		// Both catalogue files are created first so their deletion can be seen; createNewFile
		// returns false if a file already exists, which fails the assertion.
		File live = new File(app.getFilesDir(), "getall_live.json");
		File movies = new File(app.getFilesDir(), "getall_mov.json");
		assertTrue(live.createNewFile() && movies.createNewFile());
		myPrefs().edit().putString("HASH", "abc").commit();
		Settings settings = open(intent(Settings.class));
		// Value 2 leaves the files in place; only value 1 clears them.
		choose(settings, "force_update_list", "2");
		assertTrue(live.exists());
		choose(settings, "force_update_list", "1");
		assertFalse(live.exists() || movies.exists());
		// HASH is set to an empty string, not removed.
		assertEquals("", myPrefs().getString("HASH", null));
		assertToast(R.string.update_done_successfully);
		assertOpened(settings, Login.class);
	}

	@Test
	public void resetHistoryEmptiesTheWatchHistoryThenOpensLogin() {
		DatabaseHelper db = new DatabaseHelper(app);
		// One row is written to still_watching through the app's own helper, and the counts below
		// query that same database.
		db.insertMovie("1001", "Movie", "1", "ch", "Drama", "d", "a", "2024", "2026-12-01", "l", "t", "tr", "3", "en", "fr");
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "still_watching"));
		Settings settings = open(intent(Settings.class));
		choose(settings, "reset_history_list", "1");
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "still_watching"));
		assertToast(R.string.history_was_deleted);
		assertOpened(settings, Login.class);
	}

	@Test
	public void changeCodeForgetsTheCodeAndAsksForANewOne() {
		// Both shared keys are seeded so their removal can be checked.
		myPrefs().edit().putString("ACTIVECODE_SHARE", CODE).putString("UID_SHARE", UID).commit();
		Settings settings = open(intent(Settings.class));
		choose(settings, "change_code_list", "1");
		assertFalse(myPrefs().contains("ACTIVECODE_SHARE") || myPrefs().contains("UID_SHARE"));
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The started intent is built into Intro to check that it stays open and shows the code
		// field.
		Activity intro = Robolectric.buildActivity(Intro.class, next).setup().get();
		assertFalse(intro.isFinishing());
		assertTrue(intro.findViewById(R.id.intro_code) instanceof EditText);
	}

	@Test
	public void languageIsStoredAndApplied() {
		// The default locale is saved because choosing a language changes it for the whole
		// process; it is set back at the end.
		Locale before = Locale.getDefault();
		Settings settings = open(intent(Settings.class));
		// Value 2 gives French: the code fr lands in MyPrefs, in the default locale and in the
		// app's configuration.
		choose(settings, "language_list", "2");
		assertEquals("fr", myPrefs().getString("LANGUAGE", null));
		assertEquals("fr", Locale.getDefault().getLanguage());
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
		Locale.setDefault(before);
	}

	@Test
	public void securityOnAsksForANewPasswordTwiceAndOffNeedsIt() {
		// Protection starts off (value 2), and both entries that depend on it are disabled.
		Settings settings = open(intent(Settings.class));
		assertEquals("2", value("security_list"));
		assertFalse(pref(settings, "mode_list").isEnabled() || pref(settings, "security_info_list").isEnabled());

		choose(settings, "security_list", "1");
		// With mismatching entries the toast appears and the value stays 2, so the list value is
		// written only after the passwords match.
		answer("1111", "2222");
		assertToast(R.string.Settings_java_not_match_password);
		assertEquals("2", value("security_list"));
		assertFalse(pref(settings, "mode_list").isEnabled());

		choose(settings, "security_list", "1");
		answer("1111", "1111");
		assertToast(R.string.Settings_java_match_password);
		assertEquals("1111", myPrefs().getString("STORAGE_PASSWORD", null));
		assertEquals("1", value("security_list"));
		assertTrue(pref(settings, "mode_list").isEnabled() && pref(settings, "security_info_list").isEnabled());

		// In the same visit, switching off asks for the password just set.
		choose(settings, "security_list", "2");
		// Switching off opens a dialog titled with the confirmation string before any change.
		assertEquals(app.getString(R.string.Settings_java_confirmation_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answer("0000");
		assertToast(R.string.Settings_java_password_incorrect);
		assertEquals("1", value("security_list"));
		choose(settings, "security_list", "2");
		// Cancelling keeps the value at 1.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back, or a tap outside the dialog
		idle();
		assertEquals("1", value("security_list"));
		assertTrue(pref(settings, "mode_list").isEnabled());
		// Mode 3 is set while protected, to show that switching off puts mode_list back to 1.
		choose(settings, "mode_list", "3");
		choose(settings, "security_list", "2");
		answer("1111");
		assertToast(R.string.Settings_java_password_correct);
		assertEquals("2", value("security_list"));
		assertEquals("1", value("mode_list"));
		assertFalse(pref(settings, "mode_list").isEnabled() || pref(settings, "security_info_list").isEnabled());
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordOrTheMasterCode() {
		// Protection is on but no password is stored: the old-password field is disabled and
		// confirming stores nothing.
		defaults().edit().putString("security_list", "1").commit();
		Settings settings = open(intent(Settings.class));
		click(settings, "security_info_list");
		AlertDialog noPassword = answer("", "2222");
		assertFalse(((ViewGroup) shadowOf(noPassword).getView()).getChildAt(0).isEnabled());
		assertFalse(myPrefs().contains("STORAGE_PASSWORD"));

		// The flag is written again along with the password, and a new Settings is opened so it
		// reads both.
		protectedBy1111();
		settings = open(intent(Settings.class));
		click(settings, "security_info_list");
		answer("9999", "2222");
		assertToast(R.string.Settings_java_not_match_password);
		click(settings, "security_info_list");
		answer("1111", "2222");
		assertToast(R.string.Settings_java_match_password);
		assertEquals("2222", myPrefs().getString("STORAGE_PASSWORD", null));
		// The new password is the old one from now on, in the same visit.
		click(settings, "security_info_list");
		answer("2222", "3333");
		assertToast(R.string.Settings_java_match_password);
		click(settings, "security_info_list");
		// The app's passcode from Global is accepted in place of the old password and gets its own
		// toast.
		answer(app.getPasscode(), "4444");
		assertToast(R.string.Settings_java_password_master);
		assertEquals("4444", myPrefs().getString("STORAGE_PASSWORD", null));
	}

	@Test
	public void modeChangesFreelyButBackToFullNeedsThePassword() {
		// Protection must be on for the return to mode 1 to ask for a password.
		protectedBy1111();
		Settings settings = open(intent(Settings.class));
		choose(settings, "mode_list", "3");
		assertEquals("3", value("mode_list"));
		// A home screen built while mode 3 is stored lists five entries.
		Choose_slider home = Robolectric.buildActivity(Choose_slider.class, intent(Choose_slider.class)).setup().get();
		idle();
		assertEquals(5, ((RecyclerView) home.findViewById(R.id.list_horizontal)).getAdapter().getItemCount());

		// Returning to mode 1 asks for a password; a wrong one keeps 3, and the app passcode is
		// accepted below.
		choose(settings, "mode_list", "1");
		answer("0000");
		assertToast(R.string.Settings_java_password_incorrect);
		assertEquals("3", value("mode_list"));
		choose(settings, "mode_list", "1");
		answer(app.getPasscode());
		assertToast(R.string.Settings_java_password_correct);
		assertEquals("1", value("mode_list"));
	}

	@Test
	public void theHiddenAdultEntryOpensPlayerMoreAfterFiveClicksAndThePassword() throws Exception {
		protectedBy1111();
		myPrefs().edit().putString("A", "1").commit(); // as an accepted activation with adult access leaves it
		Settings settings = open(intent(Settings.class));
		// The latest dialog before clicking, kept to prove that four clicks open none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 4; i++) {
			click(settings, "acount_info_list");
		}
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// The fifth click opens the password dialog.
		click(settings, "acount_info_list");
		answer("0000");
		assertToast(R.string.Settings_java_password_incorrect);
		// After the wrong answer, five more clicks open the dialog again.
		for (int i = 0; i < 5; i++) {
			click(settings, "acount_info_list");
		}
		answer("1111");
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(Player_more.class.getName(), next.getComponent().getClassName());
		assertEquals(CODE, next.getStringExtra("ACTIVECODE"));

		// Player_more built from that intent must request al.php with the code and UID; waitUntil
		// polls because the request runs off the main thread.
		Robolectric.buildActivity(Player_more.class, next).setup();
		waitUntil(() -> server.requests().contains("/al.php?login=" + CODE + "&uid=" + UID));
	}
}
