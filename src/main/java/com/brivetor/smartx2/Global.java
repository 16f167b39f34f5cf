package com.brivetor.smartx2;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The application object. It gives the screens the server key and the parental master code (both
 * project settings, res/values/settings.xml) and keeps the parsed EPG catalogue in memory.
 */
public class Global extends Application {

	private JSONObject config;

	public String getKeyEncoded() {
		return getString(R.string.server_key);
	}

	public String decodeBase64(String s) throws UnsupportedEncodingException {
		return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
	}

	public String getPasscode() {
		return getString(R.string.master_passcode);
	}

	public boolean getConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

	public JSONObject getConfig() {
		return config;
	}
}
