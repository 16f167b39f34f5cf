/*
 * Reads the activation code and device id that Intro stored and sends them to the activation
 * address on a background task. It then decrypts the answer with a key taken from the app's
 * settings and an IV built from the device id. onPostExecute parses the decrypted JSON on the UI
 * thread. On status "ok" it stores the addresses and flags and opens Choose_slider; otherwise it
 * writes a message to the screen.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Activation: sends the kept code and device id to the activation address (MyPrefs ACTIVATION,
 * default R.string.activation_url). An accepted code stores the CHECK and AL addresses and the
 * adult-access flag A, and opens the home screen; any other answer is shown here and the screen
 * stays.
 */
public class Login extends Activity {

	/**
	 * decryptKey must be set before the task runs, because decrypt uses it on the worker thread.
	 */
	String activeCode, uid, decryptKey;
	TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences appPrefs = getSharedPreferences("MyPrefs", 0);
		activeCode = appPrefs.getString("ACTIVECODE_SHARE", null);
		uid = appPrefs.getString("UID_SHARE", null);
		// Without both stored values, nothing can be sent, so the user is sent back to Intro to
		// enter a code.
		if (activeCode == null || uid == null) {
			startActivity(new Intent(Login.this, Intro.class));
			finish();
			return;
		}

		setContentView(R.layout.login);
		messageText = (TextView) findViewById(R.id.login_message);

		Global app = (Global) getApplicationContext();
		try {
			// If decoding fails, decryptKey stays null and the error is only logged. The later
			// decrypt then fails and the screen shows the failure text.
			decryptKey = app.decodeBase64(app.getKeyEncoded());
		} catch (Exception e) {
			Log.v("login_key", "" + e.getMessage());
		}

		// A stored ACTIVATION value takes precedence over the built-in address.
		String activationUrl = appPrefs.getString("ACTIVATION", getResources().getString(R.string.activation_url));
		// Both values are URL-encoded, so a code with spaces or "&" cannot break the query string.
		new ActivationTask().execute(activationUrl + "?login=" + Uri.encode(activeCode) + "&uid=" + Uri.encode(uid));
	}

	/** Base64 of AES/CBC/PKCS5 with the key and IV every screen derives (see Movies_modern). */
	public String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is the MD5 of the device id, turned from 32 hex characters into 16 bytes, which
		// is one AES block. The same id is needed to read any answer.
		cipher.init(Cipher.DECRYPT_MODE, Movies_modern.deriveAesKey(decryptKey), new IvParameterSpec(Movies_modern.hexToBytes(Movies_modern.md5Hex(uid))));
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * Fetches and decrypts off the UI thread and hands the plain text, or null, to onPostExecute.
	 */
	public class ActivationTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(new HttpGet(params[0]));
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				// Lines are joined without separators. Base64 decoding with DEFAULT does not
				// depend on line breaks.
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
				reader.close();
				return decrypt(body.toString());
			} catch (Exception e) {
				Log.v("login_error", "" + e.getMessage());
				// Any network, read or decrypt error gives a null result.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The answer is expected as {"data":[{...}]}. A null result makes this throw, so
				// the catch shows the generic failure text.
				JSONObject answer = new JSONObject(result).getJSONArray("data").getJSONObject(0);
				if (answer.getString("status").equals("ok")) {
					SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", 0).edit();
					// check and al are required, and a missing one throws into the failure branch.
					// a, msg and pack_id use optString and become "" when absent.
					editor.putString("CHECK", answer.getString("check"));
					editor.putString("AL", answer.getString("al"));
					editor.putString("A", answer.optString("a"));
					// The values are written synchronously before the next screen starts, so it
					// can read them at once.
					editor.commit();

					Intent intent = new Intent(Login.this, Choose_slider.class);
					intent.putExtra("ACTIVECODE", activeCode);
					intent.putExtra("UID", uid);
					intent.putExtra("SERIAL", Build.SERIAL);
					intent.putExtra("MODEL", Build.MODEL);
					intent.putExtra("MSG", answer.optString("msg"));
					intent.putExtra("PACK_ID", answer.optString("pack_id"));
					startActivity(intent);
					finish();
				} else {
					// Any status other than "ok" leaves the user here with the server's message,
					// or an empty text if there is none.
					messageText.setText(answer.optString("msg"));
				}
			} catch (Exception e) {
				messageText.setText(getResources().getString(R.string.Login_java_failed));
			}
		}
	}
}
