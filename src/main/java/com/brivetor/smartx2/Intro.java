package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.UUID;

/**
 * Launcher screen. With a code kept in MyPrefs it goes straight to the activation (Login);
 * otherwise it asks for the code, keeps it with the device id, and then opens Login.
 */
public class Intro extends Activity {

	SharedPreferences appPrefs;
	EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appPrefs = getSharedPreferences("MyPrefs", 0);
		if (appPrefs.getString("ACTIVECODE_SHARE", null) != null) {
			startActivity(new Intent(Intro.this, Login.class));
			finish();
			return;
		}

		setContentView(R.layout.intro);
		codeText = (EditText) findViewById(R.id.intro_code);
		Button okButton = (Button) findViewById(R.id.intro_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeText.getText().toString().trim();
				if (code.isEmpty()) {
					Toast.makeText(Intro.this, getResources().getString(R.string.Intro_java_empty_code), Toast.LENGTH_SHORT).show();
					return;
				}
				// The device id identifies this box to the server; a random id stands in where
				// the platform gives none.
				String uid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				if (uid == null) {
					uid = UUID.randomUUID().toString();
				}
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("ACTIVECODE_SHARE", code);
				editor.putString("UID_SHARE", uid);
				editor.commit();
				startActivity(new Intent(Intro.this, Login.class));
				finish();
			}
		});
	}
}
