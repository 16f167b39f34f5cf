/*
 * Shows the app's settings as a preference fragment hosted in an activity and acts on each choice:
 * deleting cached JSON files, clearing history, dropping the saved activation code, switching the
 * locale, and gating a security mode and a Player_more screen behind a numeric password. The
 * activity copies five intent extras into static fields. The fragment reads them for the account
 * summary and passes them on when it starts Player_more, and the back key forwards them to
 * Choose_slider. The fragment keeps an in-memory copy of the stored password and checks typed
 * codes against it or a master code taken from Global. Changes reach the fragment through
 * per-preference change listeners and, while it is resumed, through a shared-preferences listener
 * that reacts only to security_list.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import database.DatabaseHelper;

import java.io.File;
import java.util.Locale;

public class Settings extends Activity{
	
	/**
	 * Filled from the launching intent in onCreate and forwarded unchanged to Choose_slider on
	 * Back and to Player_more. They are static so the nested fragment can read them without a
	 * reference to the activity.
	 */
	static String activeCode;
	static String uid;
	static String serial;
	static String model;
	static String message;
	
	/**
	 * Application context saved in onCreate. getAppContext, setLanguage and deleteJsonFile all
	 * depend on it, so an instance of this activity must have been created before any of them is
	 * used; until then it is null.
	 */
	private static Context appContext;
	
	/**
	 * Builds the path <filesDir>/<name>.json and removes that file if it exists. For example,
	 * "getall_live" becomes getall_live.json in the app's files directory. The log line records
	 * whether the file was found.
	 */
	private static void deleteJsonFile(String file_name) {
		File file = new File(Settings.getAppContext().getFilesDir().getPath() + "/" + file_name + ".json");
		if(file.exists()) {
			file.delete();
			Log.v("force_update", file_name + " was deleted");
		}
		else {
			Log.v("force_update", file_name + " was not found to be deleted");
		}
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Sets both the process default locale and the app resources' configuration to the given
	 * language with region TN, so "fr" gives fr_TN and "es" gives es_TN. It then saves the code
	 * under LANGUAGE in MyPrefs. commit writes synchronously, so the value is on disk before the
	 * method returns.
	 */
	public static void setLanguage(String language) {
		Locale myLocale;
		myLocale = new Locale(language, "TN");
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		appContext.getResources().updateConfiguration(config, Settings.getAppContext().getResources().getDisplayMetrics());
		SharedPreferences settings = appContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LANGUAGE", language);
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored before the fragment transaction below, because the fragment's onCreate reaches
		// the context only through getAppContext.
		appContext = getApplicationContext();
		
		setContentView(R.layout.settings);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent myLocalIntent = getIntent(); 
		// The launching intent must carry extras. getExtras returns null when there are none, and
		// each read below would then throw.
		Bundle myBundle = myLocalIntent.getExtras();
		activeCode = myBundle.getString("ACTIVECODE");
		uid = myBundle.getString("UID");
		serial = myBundle.getString("SERIAL");
		model = myBundle.getString("MODEL");
		message = myBundle.getString("MSG");
		
		SettingsFragment settingsFragment = new SettingsFragment();
		FragmentManager myFragmentManager = getFragmentManager(); 
		FragmentTransaction myFragmentTransaction = myFragmentManager.beginTransaction();
		
		// On a fresh start the fragment is added to relative_layout under the tag
		// Setting_fragment. After recreation the FragmentManager restores the earlier fragment by
		// itself, so adding one here would stack a second copy.
		if(savedInstanceState==null) {
			myFragmentTransaction.add(R.id.relative_layout, settingsFragment, "Setting_fragment");
			myFragmentTransaction.commit();
		} 
		else {
			myFragmentManager.findFragmentByTag("Setting_fragment"); 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is handled here instead of by the default behaviour. It opens Choose_slider with
		// the same five extras and finishes this activity so it is not kept on the stack.
		// Returning true consumes the key. Every other key falls through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myLocalIntent = new Intent (Settings.this, Choose_slider.class);
			myLocalIntent.putExtra("ACTIVECODE", activeCode); 
			myLocalIntent.putExtra("UID", uid);
			myLocalIntent.putExtra("SERIAL", serial); 
			myLocalIntent.putExtra("MODEL", model);
			myLocalIntent.putExtra("MSG", message);
			startActivity(myLocalIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds its screen from settings_screen and attaches a listener to each preference that
	 * triggers an action. storagePassword is updated in place whenever a dialog writes
	 * STORAGE_PASSWORD. securityList, mode_list and security_info are switched together, so the
	 * password-dependent entries follow the value of security_list.
	 */
	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		Global app;
		String masterCode;
		String storagePassword;
		String adultAccess;
		/**
		 * On security_list, value "1" means protection is on. mode_list and security_info are
		 * enabled only in that state.
		 */
		ListPreference securityList, mode_list;
		Preference security_info;
		DatabaseHelper historyDb;
		
		/**
		 * Grows by one character for each qualifying click on the account entry. showAdultPrompt
		 * empties it once it reaches five characters.
		 */
		String pinBuffer = "";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Built on the application context rather than on this fragment. It is used only by
			// the reset-history action.
			historyDb = new DatabaseHelper(Settings.getAppContext());
			
			addPreferencesFromResource(R.xml.settings_screen);
			app = ((Global) Settings.getAppContext().getApplicationContext());
			// Every check against the stored password in this fragment also accepts this code in
			// its place.
			masterCode = app.getPasscode();
			
			SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			// Read once when the fragment is created. Every password check in this fragment
			// compares against this copy, which follows every write of STORAGE_PASSWORD below.
			storagePassword = settings.getString("STORAGE_PASSWORD", null);
			// Only the value "1" lets account clicks build up pinBuffer. The default "" keeps that
			// path off.
			adultAccess = settings.getString("A", "");
			settings.getString("AL", "");
			
			ListPreference force_update_list = (ListPreference) getPreferenceManager().findPreference("force_update_list");
			force_update_list.getEntry();
			force_update_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// Value "1" forces a refresh. The five cached JSON files are deleted, HASH is
			    	// set to an empty string, a toast confirms, and Login is started. The listener
			    	// returns true for any value, so the list keeps whatever was picked.
			    	if (newValue.toString().equals("1")) {
			    		String[] jsonArray = {"getall_live","getall_epg","getall_mov","getall_ser","getall_radio"};
			    		for (int j = 0; j < jsonArray.length; j++) {
			    			deleteJsonFile(jsonArray[j]);
						}
			    		
			    		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = settings.edit();
						editor.putString("HASH", "");
						editor.commit();
						
						Toast.makeText(Settings.getAppContext(), getResources().getString(R.string.update_done_successfully), Toast.LENGTH_SHORT).show();
						
						Intent myLocalIntent = new Intent (Settings.getAppContext(), Login.class);
						startActivity(myLocalIntent);
			    	}
			        return true;
			    }
			});
			
			ListPreference reset_history_list = (ListPreference) getPreferenceManager().findPreference("reset_history_list");
			force_update_list.getEntry();
			reset_history_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// Value "1" clears history through DatabaseHelper and then opens Login. Any
			    	// other value is only stored.
			    	if (newValue.toString().equals("1")) {
			    		historyDb.clearHistory();
			    		Toast.makeText(Settings.getAppContext(), getResources().getString(R.string.history_was_deleted), Toast.LENGTH_SHORT).show();
			    		
			    		Intent myLocalIntent = new Intent (Settings.getAppContext(), Login.class);
						startActivity(myLocalIntent);
			    	}
			        return true;
			    }
			});
			
			ListPreference change_code_list = (ListPreference) getPreferenceManager().findPreference("change_code_list");
			change_code_list.getEntry();
			change_code_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// Putting null for a key removes it from SharedPreferences, so both saved
			    	// codes are erased before Intro is opened.
			    	if (newValue.toString().equals("1")) {
			    		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = settings.edit();
						editor.putString("ACTIVECODE_SHARE", null);
						editor.putString("UID_SHARE", null);
						editor.commit();
						
						Intent myLocalIntent = new Intent (Settings.getAppContext(), Intro.class);
						startActivity(myLocalIntent);
			    	}
			        return true;
			    }
			});
			
			final Preference acount_info = getPreferenceManager().findPreference("acount_info_list");
			// The summary reads as MSG, a slash, the "your code is" label, a colon and ACTIVECODE,
			// all taken from the static fields set by the activity.
			acount_info.setSummary(
					message + " / "
					+ getResources().getString(R.string.Settings_java_your_code_is) 
					+ " : " + activeCode
					);
			// Repeated clicks on the account entry lead to the adult content prompt
			acount_info.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	            @Override
	            public boolean onPreferenceClick(Preference arg0) {
	            	// securityList is assigned later in onCreate. That is fine because this
	            	// handler runs only on a click, after onCreate has returned. Returning false
	            	// leaves the click unconsumed, so the preference's own handling still runs.
	            	if (securityList.getValue().equals("1") && adultAccess.equals("1")) {                  
	            		pinBuffer = pinBuffer + "0";
	            		showAdultPrompt(pinBuffer);
	            	}
	                return false;
	            }});
			
			try {
				// Shows the installed versionName as the summary. If the package lookup fails, the
				// stack trace is printed and the summary keeps its value from the XML.
				PackageInfo pInfo = Settings.getAppContext().getPackageManager().getPackageInfo(Settings.getAppContext().getPackageName(), 0);
				String version = pInfo.versionName;
				Preference version_list = getPreferenceManager().findPreference("version_list");
				version_list.setSummary(version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			security_info = getPreferenceManager().findPreference("security_info_list");
			// Password change dialog. The old code must equal the stored password or the master
			// code, and the new code then replaces STORAGE_PASSWORD in both MyPrefs and the field.
			// This entry is enabled only while security_list holds "1".
			security_info.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	            @Override
	            public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder alertDialogBuilder;
					LinearLayout passwordFields = new LinearLayout(getActivity());
					
					// The Material alert theme exists from API 21 on, so older devices fall back
					// to the default dialog theme. The same check is repeated for every dialog in
					// this fragment.
					if (Build.VERSION.SDK_INT >= 21) {
						alertDialogBuilder = new AlertDialog.Builder(
								getActivity(), android.R.style.Theme_Material_Dialog_Alert);
					} else {
						alertDialogBuilder = new AlertDialog.Builder(getActivity());
					}
					// VERTICAL stacks the password fields one above the other.
					passwordFields.setOrientation(LinearLayout.VERTICAL);
					
					final EditText passwordText = new EditText(getActivity());
					passwordText.setHint(getResources().getString(R.string.Settings_java_old_password));
					// Gives a digit keyboard with masked characters. Entries are compared as
					// strings, so a leading zero matters: "0123" does not match "123".
					passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					passwordFields.addView(passwordText);    
					
					final EditText passwordText2 = new EditText(getActivity());
					passwordText2.setHint(getResources().getString(R.string.Settings_java_new_password));
					passwordText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					passwordFields.addView(passwordText2);
					
					alertDialogBuilder.setTitle(
							getResources().getString(R.string.Settings_java_change_password)
							)
							.setPositiveButton(
									getResources().getString(R.string.Settings_java_yes), 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Without a stored password there is nothing to
											// compare against, so no new password is written.
											if (!(storagePassword == null || storagePassword.isEmpty())) {
												// A match on the stored password is tried first. The
												// master-code branch stores the new code the same
												// way but shows a different toast.
												if(passwordText.getText().toString().equals(storagePassword)) {
													SharedPreferences settings = getActivity().getSharedPreferences(
															"MyPrefs", 
															Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = settings.edit();
													editor.putString(
															"STORAGE_PASSWORD", 
															passwordText2.getText().toString());
													editor.commit();
													// Keeps the in-memory copy in step, because every
													// later check reads this field and not the
													// preferences.
													storagePassword = passwordText2.getText().toString();
													
													Toast.makeText(
															getActivity(), 
															getResources().getString(
																	R.string.Settings_java_match_password
																	), 
															Toast.LENGTH_SHORT).show();
												}
												else if (passwordText.getText().toString().equals(masterCode)) {
													SharedPreferences settings = getActivity().getSharedPreferences(
															"MyPrefs", 
															Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = settings.edit();
													editor.putString(
															"STORAGE_PASSWORD", 
															passwordText2.getText().toString());
													editor.commit();
													storagePassword = passwordText2.getText().toString();
													
													Toast.makeText(
															getActivity(), 
															getResources().getString(
																	R.string.Settings_java_password_master
																	), 
															Toast.LENGTH_SHORT).show();
												}
												else {
													Toast.makeText(
															getActivity(), 
															getResources().getString(
																	R.string.Settings_java_not_match_password
																	), 
															Toast.LENGTH_SHORT).show();
												}
											}
											else {
												passwordText.setEnabled(false);
											}
										}
									})
									.setNegativeButton(
											getResources().getString(R.string.Settings_java_no), 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setView(passwordFields)
											.show();
					// Returning false leaves the click unconsumed once the dialog is shown.
					return false;
				}
			});
			
			// The vod auto trailers
			ListPreference vod_auto_trailer_list = (ListPreference) getPreferenceManager().findPreference("vod_auto_trailer_list");
			vod_auto_trailer_list.getEntry();
			
			// The live tv auto launcher
			ListPreference auto_launcher_list = (ListPreference) getPreferenceManager().findPreference("auto_launcher_list");
			auto_launcher_list.getEntry();
			
			ListPreference curent_time_list = (ListPreference) getPreferenceManager().findPreference("curent_time_list");
			curent_time_list.getEntry();
			
			ListPreference osd_time_list = (ListPreference) getPreferenceManager().findPreference("osd_time_list");
			osd_time_list.getEntry();
			
			ListPreference osd_transparence_list = (ListPreference) getPreferenceManager().findPreference("osd_transparence_list");
			osd_transparence_list.getEntry();
			
			// The Language List
			ListPreference language_list = (ListPreference) getPreferenceManager().findPreference("language_list");
			language_list.getEntry();
			language_list.getValue();
			language_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	// Maps list values "1" to "6" to language codes. For example, "4" gives "es"
			    	// and so the locale es_TN. Any other value returns early without touching the
			    	// locale. Both paths return true, so the list still stores the picked value.
			    	String lang = "";
			    	
			    	if (newValue.equals("1")) {
			        	lang = "en";
			        } else if (newValue.equals("2")) {
			        	lang = "fr";
			        } else if (newValue.equals("3")) {
			        	lang = "de";
			        } else if (newValue.equals("4")) {
			        	lang = "es";
			        } else if (newValue.equals("5")) {
			        	lang = "it";
			        } else if (newValue.equals("6")) {
			        	lang = "ar";
			        } else {
			        	return true;
			        }
			    	
			    	setLanguage(lang);
			    	
			        return true;
			    }
			});
			
			// Starts disabled. It is enabled below only when security_list already holds "1" from
			// an earlier session.
			mode_list = (ListPreference) getPreferenceManager().findPreference("mode_list");
			mode_list.getEntry();
			mode_list.getValue();
			mode_list.setEnabled(false);
			
			securityList = (ListPreference) getPreferenceManager().findPreference("security_list");
			securityList.getEntry();
			String securityValue = securityList.getValue();
			
			// Both dependents are first turned off and then turned on together only when the saved
			// security value is "1".
			security_info.setEnabled(false);
			if (securityValue.equals("1")) {
				security_info.setEnabled(true);
				mode_list.setEnabled(true);
			} else {
				security_info.setEnabled(false);
				mode_list.setEnabled(false);
			}
			
			// Returns false, so the framework never saves newValue itself; the value changes only
			// through the setValueIndex calls. "2" and "3" map straight to indexes 1 and 2, so
			// picking "3" stores index 2. "1" is stored as index 0 only after the stored password
			// or the master code is entered. With no stored password, picking "1" stores nothing.
			mode_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @Override
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			    	if (newValue.equals("1")) { 
			    		if (!(storagePassword == null || storagePassword.isEmpty())) {
			    			AlertDialog.Builder alertDialogBuilder;
							if (Build.VERSION.SDK_INT >= 21) {
								alertDialogBuilder = new AlertDialog.Builder(
										getActivity(), android.R.style.Theme_Material_Dialog_Alert);
							} else {
								alertDialogBuilder = new AlertDialog.Builder(getActivity());
							}
			    			LinearLayout passwordFields = new LinearLayout(getActivity());
			    			passwordFields.setOrientation(LinearLayout.VERTICAL);
			    			
			    			final EditText passwordText = new EditText(getActivity());
							passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
							passwordFields.addView(passwordText);
							
			    			alertDialogBuilder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
			    			.setPositiveButton(
			    					getResources().getString(R.string.Settings_java_yes), 
			    					new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// A wrong code only shows a toast, and mode_list keeps
											// its previous value.
											if(passwordText.getText().toString().equals(storagePassword) || passwordText.getText().toString().equals(masterCode)) {
												Toast.makeText(
														getActivity(), 
														getResources().getString(R.string.Settings_java_password_correct), 
														Toast.LENGTH_SHORT
														).show();
												
												// setValueIndex does not call this change listener,
												// so writing index 0 here does not reopen the
												// dialog.
												mode_list.setValueIndex(0);										
											} else {
												Toast.makeText(
														getActivity(), 
														getResources().getString(R.string.Settings_java_password_incorrect), 
														Toast.LENGTH_SHORT
														).show();
											}
										}
									})
									.setNegativeButton(
											getResources().getString(R.string.Settings_java_no), 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.setIcon(android.R.drawable.ic_dialog_info)
											.setView(passwordFields)
											.show();
			    		}
			    	} 
			    	else if (newValue.equals("2")){
			    		mode_list.setValueIndex(1);
			    	} else if (newValue.equals("3")) {
			    		mode_list.setValueIndex(2);
			    	}
			        return false;
			    }
			});
		}
		
		/**
		 * Acts only once pin reaches five characters. Clicks build "0", "00" and so on up to
		 * "00000", and the fifth call empties the buffer and goes on. The buffer is emptied even
		 * when no password is stored, and then no dialog appears. The stored password or the
		 * master code starts Player_more with the five activity extras; any other entry shows the
		 * incorrect-password toast.
		 */
		private void showAdultPrompt(String pin) {
			if(pin.length() >= 5) {
				pinBuffer = "";
				Log.v("acount_info", "adult");
				if (!(storagePassword == null || storagePassword.isEmpty())) {
	    			AlertDialog.Builder alertDialogBuilder;
					if (Build.VERSION.SDK_INT >= 21) {
						alertDialogBuilder = new AlertDialog.Builder(
								getActivity(), android.R.style.Theme_Material_Dialog_Alert);
					} else {
						alertDialogBuilder = new AlertDialog.Builder(getActivity());
					}
	    			LinearLayout passwordFields = new LinearLayout(getActivity());
	    			passwordFields.setOrientation(LinearLayout.VERTICAL);
	    			
	    			final EditText passwordText = new EditText(getActivity());
					passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					passwordFields.addView(passwordText);
					
	    			alertDialogBuilder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
	    			.setPositiveButton(
	    					getResources().getString(R.string.Settings_java_yes), 
	    					new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(passwordText.getText().toString().equals(storagePassword) || passwordText.getText().toString().equals(masterCode)) {
										Toast.makeText(getActivity().getBaseContext(),"Adult Content +18 !! ",Toast.LENGTH_SHORT).show();
										
										// The intent's target is resolved against the application
										// context, while startActivity itself goes through this
										// fragment's host activity.
										Intent myLocalIntent = new Intent (Settings.getAppContext(), Player_more.class);
										myLocalIntent.putExtra("ACTIVECODE", activeCode); 
										myLocalIntent.putExtra("UID", uid);
										myLocalIntent.putExtra("SERIAL", serial); 
										myLocalIntent.putExtra("MODEL", model);
										myLocalIntent.putExtra("MSG", message);
										startActivity(myLocalIntent);
									} else {
										Toast.makeText(
												getActivity(), 
												getResources().getString(R.string.Settings_java_password_incorrect), 
												Toast.LENGTH_SHORT
												).show();
									}
								}
							})
							.setNegativeButton(
									getResources().getString(R.string.Settings_java_no), 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.setIcon(android.R.drawable.ic_delete)
									.setView(passwordFields)
									.show();
	    		}
			} 
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Paired with the registration in onResume, so the listener gets changes only while
			// the fragment is in the foreground and is not left registered after it leaves.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
			securityList = (ListPreference) getPreferenceManager().findPreference("security_list");
			securityList.getEntry();
			final String securityValue = securityList.getValue();
			
			if(key.equals("security_list")){
				if (securityValue.equals("1")) {
					if (!(storagePassword == null || storagePassword.isEmpty())) {
						security_info.setEnabled(true);
						mode_list.setEnabled(true);
					} else {
						LinearLayout passwordFields = new LinearLayout(getActivity());
						AlertDialog.Builder dialogBuilder;
						if (Build.VERSION.SDK_INT >= 21) {
							dialogBuilder = new AlertDialog.Builder(
									getActivity(), android.R.style.Theme_Material_Dialog_Alert);
						} else {
							dialogBuilder = new AlertDialog.Builder(getActivity());
						}
						passwordFields.setOrientation(LinearLayout.VERTICAL);
						
						final EditText passwordText = new EditText(getActivity());
						// Both fields use the same numeric masked input as the other dialogs, and
						// their texts are compared to each other, not to any stored value.
						passwordText.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
						passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						passwordFields.addView(passwordText);  
						
						final EditText passwordText2 = new EditText(getActivity());
						passwordText2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
						passwordText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						passwordFields.addView(passwordText2);
						
						dialogBuilder.setTitle(
								getResources().getString(R.string.Settings_java_configuration_new_password)
								)
						.setPositiveButton(
								getResources().getString(R.string.Settings_java_yes), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Only equal text in both fields counts as a match, and
										// two empty fields are equal. On a match the password is
										// stored and index 0 (value "1") is confirmed. On a
										// mismatch index 1 is written so protection stays off, as
										// on the negative button or when the dialog is cancelled.
										if(passwordText.getText().toString().equals(passwordText2.getText().toString())) {
											SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											editor.putString("STORAGE_PASSWORD", passwordText2.getText().toString());
											editor.commit();
											storagePassword = passwordText2.getText().toString();
					    					mode_list.setEnabled(true);
					    					security_info.setEnabled(true);
					    					securityList.setValueIndex(0);
											
											Toast.makeText(
													getActivity(), 
													getResources().getString(R.string.Settings_java_match_password), 
													Toast.LENGTH_SHORT
													).show();
										} else {
											Toast.makeText(
													getActivity(), 
													getResources().getString(R.string.Settings_java_not_match_password), 
													Toast.LENGTH_SHORT
													).show();
					    					mode_list.setEnabled(false);
					    					security_info.setEnabled(false);
											// Index 1 no longer holds "1". If this write calls the
											// listener again, the else branch runs, and with no
											// stored password it does nothing.
											securityList.setValueIndex(1);
										}
									}
								})
								.setNegativeButton(
										getResources().getString(R.string.Settings_java_no), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												securityList.setValueIndex(1);
											}
										}
										)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								securityList.setValueIndex(1);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setView(passwordFields)
						.show();
					}
				} 
				else {
					// Turning protection off needs the stored password or the master code. Success
					// writes index 1 and resets mode_list to index 0. A wrong code or the negative
					// button writes index 0 back and re-enables the dependent entries, and so does
					// cancelling the dialog with Back or a tap outside it.
					if (!(storagePassword == null || storagePassword.isEmpty())) {
						AlertDialog.Builder dialogBuilder;
						if (Build.VERSION.SDK_INT >= 21) {
							dialogBuilder = new AlertDialog.Builder(
									getActivity(), android.R.style.Theme_Material_Dialog_Alert);
						} else {
							dialogBuilder = new AlertDialog.Builder(getActivity());
						}
						LinearLayout passwordFields = new LinearLayout(getActivity());
						passwordFields.setOrientation(LinearLayout.VERTICAL);
						
						final EditText passwordText = new EditText(getActivity());
						passwordText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						passwordFields.addView(passwordText);
						
						dialogBuilder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
						.setPositiveButton(
								getResources().getString(R.string.Settings_java_yes), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if(passwordText.getText().toString().equals(storagePassword)) {
											Toast.makeText(
													getActivity(), 
													getResources().getString(R.string.Settings_java_password_correct), 
													Toast.LENGTH_SHORT
													).show();
											mode_list.setEnabled(false);
											security_info.setEnabled(false);
											securityList.setValueIndex(1);
											// Resetting mode_list through setValueIndex skips
											// mode_list's change listener, so no confirmation
											// dialog opens for this write.
											mode_list.setValueIndex(0);
										} 
										else if (passwordText.getText().toString().equals(masterCode)) {
											Toast.makeText(
													getActivity(), 
													getResources().getString(R.string.Settings_java_password_master), 
													Toast.LENGTH_SHORT
													).show();
											mode_list.setEnabled(false);
											security_info.setEnabled(false);
											securityList.setValueIndex(1);
											// Same result as the stored-password branch; only the
											// toast differs, and it names the master code.
											mode_list.setValueIndex(0);
										} 
										else {
											Toast.makeText(
													getActivity(), 
													getResources().getString(R.string.Settings_java_password_incorrect), 
													Toast.LENGTH_SHORT
													).show();
											mode_list.setEnabled(true);
											security_info.setEnabled(true);
											securityList.setValueIndex(0);
										}
										
									}
								})
								.setNegativeButton(
										getResources().getString(R.string.Settings_java_no), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												security_info.setEnabled(true);
												securityList.setValueIndex(0);
												mode_list.setEnabled(true);
											}
										}
										)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								security_info.setEnabled(true);
								securityList.setValueIndex(0);
								mode_list.setEnabled(true);
							}
						})
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(passwordFields)
						.show();
					}
				}
			}
		}
	}
}
