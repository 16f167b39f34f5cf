/*
 * Menu screen that forwards the account extras read in onCreate to the chosen screen. Both buttons
 * and Back go through open, which copies the six values into a new intent, starts the target and
 * finishes this activity, so it is not left on the back stack.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * VOD hub: Movies opens Movies_modern, Series opens Series_modern, Back returns home. The account
 * extras are passed on each time, and this screen finishes (the VOD screens come back through a
 * new instance).
 */
public class Vod_main_2 extends Activity {

	/**
	 * Copied once in onCreate and forwarded unchanged by open; a missing key is forwarded as null.
	 */
	String activeCode, uid, serial, model, message, packId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_menu);

		Bundle extras = getIntent().getExtras();
		activeCode = extras.getString("ACTIVECODE");
		uid = extras.getString("UID");
		serial = extras.getString("SERIAL");
		model = extras.getString("MODEL");
		message = extras.getString("MSG");
		packId = extras.getString("PACK_ID");

		Button moviesButton = (Button) findViewById(R.id.vod_movies);
		moviesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(Movies_modern.class);
			}
		});
		Button seriesButton = (Button) findViewById(R.id.vod_series);
		seriesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(Series_modern.class);
			}
		});
		// Gives the Movies button initial D-pad focus.
		moviesButton.requestFocus();
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(Vod_main_2.this, screen);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("PACK_ID", packId);
		startActivity(intent);
		// Because of finish, Back from the opened screen cannot return to this instance.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens Choose_slider with the same extras instead of the default finish.
			open(Choose_slider.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
