/*
 * Shows a horizontal carousel of series packs and lets the user walk down the pack tree or open a
 * pack in another screen. On start it sends the check URL the login, uid and byte size of the
 * cached getall_ser.json, then decrypts the AES reply to get an update flag and a link. With flag
 * "no" it parses the cached file; otherwise it downloads a tar.gz, extracts it over the files
 * directory and parses the result. The AsyncTasks chain through their onPostExecute methods and
 * share the activity's fields: the parsed JSON arrays, the two VOD base URLs, currentPackId and
 * the parallel arrays the adapter reads. Every list load filters the b_ser entries by the current
 * parent id.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.rauschig.jarchivelib.ArchiverFactory;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import database.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series_modern extends Activity { 
	Global app;
	String secretKey;
	SharedPreferences prefs;
	String displayMode;
	/**
	 * Static, so these values outlive the instance; they come from the intent extras or
	 * loadVodUrls and are forwarded to every activity this one starts.
	 */
	static String activeCode, userId, serial, model, message, checkUrl, shortVodUrl, longVodUrl;
	/**
	 * Set only by applyCheckResponse; if no reply was decrypted, updateFlag stays null and the
	 * equals call in ServerFetchTask.onPostExecute throws, sending it to its fallback branch.
	 */
	String updateFlag, checkLink;
	
	RecyclerView horizontalList;
	/**
	 * scrollIndex is the carousel position moved by the DPAD keys; itemCount is the number of
	 * entries the last loadItemsForParent matched and bounds that position.
	 */
	int scrollIndex = 0,itemCount;
	LinearLayout listLayout,progressLayout;
	
	ArrayList<Integer> positions;
	/**
	 * Parallel lists: index i of every list describes the same b_ser entry, in file order.
	 */
	ArrayList<String> names, logoUrls, ids, thumbs, typeList, parentList, mainList, affichList; 	
	/**
	 * Only read in this file; it is compared against each new center position.
	 */
	public static int focusedPosition = -1;
	Integer[] positionArray;
	String[] logoArray, packNames, packIds, thumbUrls, types, parentIds, mainFlags, affichFlags;
    
	/**
	 * The Back key treats 101 as the top level of the pack tree, and the first load starts from
	 * it.
	 */
	int selectedPosition, currentPackId = 101;
	TextView progressText;
	JsonParser jsonParser;
	JsonObject rootObject,firstItem;
	JsonArray dataArray, cSerList, bSerList, urlList;
	/**
	 * extractDir is the files directory itself, so extracting the archive writes getall_ser.json
	 * where readJsonFile looks for it.
	 */
	File archiveFile;
	File extractDir;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_main_2);
	    archiveFile=new File(getApplicationContext().getFilesDir().getPath() + "/"+"serie.tar.gz");
		extractDir=new File(getApplicationContext().getFilesDir().getPath());
		SharedPreferences sp1 = getSharedPreferences("MyPrefs",
		Activity.MODE_PRIVATE);
		// CHECK is the endpoint that decides whether the cached list is current.
		checkUrl= sp1.getString("CHECK", "");
		progressText=findViewById(R.id.progress_text);
		listLayout=findViewById(R.id.movies_layout);
		progressLayout=findViewById(R.id.movies_progress);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		displayMode = prefs.getString("vod_display_list", "1");
		app=(Global) getApplicationContext();
		try {
			// The decoded text is later used as the password that deriveAesKey hashes; if decoding
			// fails, secretKey stays null and every decryptAes call throws.
			secretKey=app.decodeBase64(app.getKeyEncoded());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		positions = new ArrayList<Integer>();
		names = new ArrayList<String>();
		logoUrls = new ArrayList<String>();
		ids= new ArrayList<String>();
		thumbs= new ArrayList<String>();
		typeList= new ArrayList<String>();
		parentList= new ArrayList<String>();
		mainList= new ArrayList<String>();
		affichList= new ArrayList<String>();
		DatabaseHelper myDb = new DatabaseHelper(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent i = getIntent();
		// getting attached intent data
		activeCode=i.getExtras().getString("ACTIVECODE");
		userId=i.getExtras().getString("UID");
	    serial=i.getExtras().getString("SERIAL");
	    model=i.getExtras().getString("MODEL");
	    String card_id=i.getExtras().getString("PACK_ID");
	    message=i.getExtras().getString("MSG");
	    // The cached file's size in bytes, or 0 when there is none, is sent as the ne parameter.
	    int cachedSize=0;
	    try {
			// If cachedListLength throws, the catch below skips the fetch, and no list is shown.
			if(hasCachedList()) { 
				cachedSize= cachedListLength();   
			}
		    ServerFetchTask serverFetchTask =new ServerFetchTask();
		    serverFetchTask.execute(checkUrl+"?login="+activeCode+"&uid="+userId+"&type=ser&ne="+cachedSize); 
		} catch (Exception e) {
			Log.v("&&_&&_error_max_id", e.getLocalizedMessage());
		}
		    
	}

	@Override
	@SuppressWarnings("deprecation")
		public boolean onKeyDown(int keyCode, KeyEvent event) {

		// At the top level Back returns to Vod_main_2 with the forwarded extras. At any deeper
		// level it jumps straight back to 101, not one level up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

				if(currentPackId==101) {

				Intent intent = new Intent(Series_modern.this, Vod_main_2.class);	
	            intent.putExtra("ACTIVECODE", activeCode);
				intent.putExtra("UID", userId);
				intent.putExtra("SERIAL", serial);
				intent.putExtra("MODEL", model);
				intent.putExtra("MSG", message);	
				intent.putExtra("S_VOD", shortVodUrl);	
				intent.putExtra("L_VOD", longVodUrl);
				startActivity(intent);
				finish();
				}else {
				currentPackId=101;
				new ListLoadTask().execute(String.valueOf(currentPackId));			
				}
		}
			
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	
		// Left and right keep scrollIndex within 0 to itemCount - 1. With 4 items, right from 3
		// does nothing.
		if (scrollIndex > 0 ) {
		scrollIndex = scrollIndex - 1;
		horizontalList.smoothScrollToPosition(scrollIndex);
		}
	
    		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		    
		if (scrollIndex < itemCount - 1) {
		scrollIndex = scrollIndex + 1;
		horizontalList.smoothScrollToPosition(scrollIndex);
		}
				
    		}
		// Every key is reported as not handled, so other handlers still see it.
		return false;
	}

    private boolean hasCachedList() {	        
		// The presence of this file alone marks a cached list, whatever its content.
		File cSerFile = new File(getApplicationContext().getFilesDir().getPath() + "/getall_ser.json");
		if (cSerFile.exists()) {
			return true ;
		}else{
			return false ;
		}
		
	}
	
	private int cachedListLength() {
		// The long length goes through String and parseInt, so a file of 2^31 bytes or more throws
		// NumberFormatException.
		int length=Integer.parseInt(String.valueOf(new File(getApplicationContext().getFilesDir().getPath() + "/getall_ser.json").length()));
		Log.v("len_c_ser", String.valueOf(length));		
		return length;
	}
	    	
	/**
	 * Returns the whole of the named .json file from the files directory as UTF-8 text, or null if
	 * it cannot be read. A null makes the callers' JsonParser.parse throw, and their
	 * RuntimeException handlers catch it.
	 */
	public String readJsonFile(String mode) {
		String json = null;
		try {	
			File cachedJsonFile = new File(getApplicationContext().getFilesDir().getPath() + "/"+mode+".json");			
			InputStream is = new FileInputStream(cachedJsonFile);
			// For a local file, available() gives the remaining byte count, and the buffer is
			// filled with a single read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
    }

	 /**
	  * Hides the list and shows the progress view, GETs the check URL in the background, then
	  * decides between the cached list and a download.
	  */
	 public class ServerFetchTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
            listLayout.setVisibility(View.GONE);			
            progressLayout.setVisibility(View.VISIBLE);	
            
		}

		@Override
		protected String doInBackground(final String... uri) {
			try {
				final HttpClient client = new DefaultHttpClient();
				final HttpGet getServer = new HttpGet(uri[0]);
				final HttpResponse responseServer = client.execute(getServer);
				final InputStream contentServer = responseServer.getEntity()
						.getContent();
				// The body goes through publishProgress, so decryption and applyCheckResponse run
				// on the UI thread before onPostExecute reads updateFlag. If the request throws,
				// nothing is published.
				publishProgress(contentServer != null ? readStream(contentServer) : "");
			} catch (Exception eServer) {
				Log.v("background_probleme", eServer.getMessage());
			}

			return null;
		}

		protected void onProgressUpdate(String... stream) {
		     try {
		    	 String decrypted=decryptAes(stream[0]);
		    	 // process the decrypted JSON data
				 applyCheckResponse(decrypted);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("error server", e.getMessage());
			}
		
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			try {
				// "no" means the cached file is still valid; any other value downloads a new
				// archive from checkLink.
				if(updateFlag.equals("no")) {
					try {
						jsonParser=new JsonParser();
						rootObject =jsonParser.parse(readJsonFile("getall_ser")).getAsJsonObject();
						dataArray = rootObject.getAsJsonArray("data");
						firstItem= dataArray.get(0).getAsJsonObject();
						cSerList= firstItem.getAsJsonArray("c_ser");
						bSerList= firstItem.getAsJsonArray("b_ser");
						urlList= firstItem.getAsJsonArray("url");
					} catch (RuntimeException e) {
					}
					new UrlFetchTask().execute();				
					listLayout.setVisibility(View.VISIBLE);			
					progressLayout.setVisibility(View.GONE);
				}else {
		         new DownloadTask().execute(checkLink);
				 Log.v("&&_&&_get_from_server", "oui");
				}
			} catch (Exception e) {
				// Reached mainly when updateFlag is null. It falls back to the cached file and
				// shows a short toast.
				try {
					jsonParser=new JsonParser();
					rootObject =jsonParser.parse(readJsonFile("getall_ser")).getAsJsonObject();
					dataArray = rootObject.getAsJsonArray("data");
					firstItem= dataArray.get(0).getAsJsonObject();
					cSerList= firstItem.getAsJsonArray("c_ser");
					bSerList= firstItem.getAsJsonArray("b_ser");
					urlList= firstItem.getAsJsonArray("url");
				} catch (RuntimeException ex) {
				}
				new UrlFetchTask().execute();				
				listLayout.setVisibility(View.VISIBLE);			
				progressLayout.setVisibility(View.GONE);	
				Toast.makeText(getBaseContext()," *** ", Toast.LENGTH_SHORT).show();
		    }

		}

	}

  /**
   * The key is the SHA-256 of secretKey, 32 bytes, so AES-256. The IV is the MD5 of userId: 16
   * bytes, written as 32 hex characters and turned back into 16 bytes, one AES block. The input
   * must be Base64, and the plaintext is decoded with the platform's default charset.
   */
  public String decryptAes(String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	  cipher.init(Cipher.DECRYPT_MODE, deriveAesKey(secretKey), new IvParameterSpec(hexToBytes(md5Hex(userId))));
	  byte[] d=Base64.decode(encrypted, Base64.DEFAULT);
	  byte[] original = cipher.doFinal(d);

	  return new String( original  ) ;
  }

  /**
   * Expects {"data":[{"link":...,"update":...}]}. On a JSON error both fields keep their previous
   * values. If "update" is missing after "link" was read, only checkLink changes.
   */
  private void applyCheckResponse(String decrypted) {
		if (decrypted != null) {
			Log.v("decrypt_checkvod", decrypted);	
		    JSONObject userDetails;
			try {	    
				userDetails = new JSONObject(decrypted);
			    JSONArray juse = userDetails.getJSONArray("data");
			    JSONObject c = juse.getJSONObject(0);
				checkLink=c.getString("link");
				updateFlag=c.getString("update");
			} catch (JSONException e) {
				Log.v("error_readjson", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * First step of the update chain: DownloadTask, then ExtractTask, LocalJsonTask, UrlFetchTask
	 * and ListLoadTask, each started from the previous task's onPostExecute.
	 */
	public class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading)+ ".");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... uri) {
		    File f= new  File(extractDir+"/getall_ser.json");
			// downloadToFile deletes the archive after an IO error, so the exists check below only
			// sees a finished download.
			downloadToFile(uri[0], archiveFile);
		    		    		    		    
		    // The cached list is set aside only once a whole archive is here: a failed download
		    // keeps it, and it comes back if the archive does not extract.
		    if(f.exists() && archiveFile.exists()){
			f.renameTo(new File(extractDir+"/getall_ser.json.old"));
			}
	
			return null;
		}

		@Override
		protected void onProgressUpdate(String... stream) {
			super.onProgressUpdate(stream);
		}

		@Override
		protected void onPostExecute(String result) {
			// Extraction is started even after a failed download. It then throws on the missing
			// archive, and with nothing set aside the cached list stays in place.
			new ExtractTask().execute();
			super.onPostExecute(result);
		}

	}
	/**
	 * Streams the URL into destination in 1024-byte chunks until read returns -1. Errors are
	 * logged, not thrown, so callers must check the file to learn the outcome.
	 */
	public void downloadToFile(String uri, File destination) {
		DataInputStream dis = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(uri);
			InputStream is = url.openStream();
			dis = new DataInputStream(is);
			byte[] buffer = new byte[1024];
			int length;
			fos = new FileOutputStream(destination);
			while ((length = dis.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			dis.close();
		} catch (MalformedURLException mue) {
			Log.e("SYNC getUpdate", "malformed url error", mue);
		} catch (IOException ioe) {
			Log.e("SYNC getUpdate", "io error", ioe);
			// no archive is left to extract, so a part of one never replaces the cached list
			destination.delete();
		} catch (SecurityException se) {
			Log.e("SYNC getUpdate", "security error", se);
		} finally {
			// a failed download closes its streams as well
			try {
				if (fos != null) fos.close();
				if (dis != null) dis.close();
			} catch (IOException e) {
				Log.e("SYNC getUpdate", "io error", e);
			}
		}
	}
	
	/**
	 * Extracts the downloaded archive into the files directory, then hands over to LocalJsonTask.
	 */
	public class ExtractTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading)+ "..");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... uri) {
			
			File setAside = new File(extractDir+"/getall_ser.json.old");
			try {
				extractTarGz(archiveFile,extractDir);
				// Extraction succeeded, so the set-aside copy is no longer needed.
				setAside.delete();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the set-aside copy is restored; if nothing was set aside, the rename
				// simply returns false.
				setAside.renameTo(new File(extractDir+"/getall_ser.json"));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The archive is deleted whatever the outcome, so the next DownloadTask's exists check
			// reflects only its own download.
			archiveFile.delete(); // delete archive
			new LocalJsonTask().execute();
			super.onPostExecute(result);
		}

	}

	/**
	 * Hashing to hex and decoding the hex again gives back the same 32 digest bytes. Any failure,
	 * including a null password, is rethrown as a RuntimeException.
	 */
	public static SecretKey deriveAesKey(String password) { 
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] key = digest.digest(password.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < key.length; i++) {
                // The mask stops sign extension. Byte 0x0A gives "a", and the check below pads it
                // to "0a" so every byte takes two characters.
                String hex = Integer.toHexString(0xff & key[i]);
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            return new SecretKeySpec(hexToBytes(hexString.toString()), "AES");
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

	/**
	 * Returns the 32-character lowercase hex MD5 of message, whose bytes come from the platform's
	 * default charset. Byte -1 becomes "ff", and byte 5 becomes "05" after padding.
	 */
	public static final String md5Hex (String message) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update (message.getBytes());
	        byte[] digest = md.digest();
	        StringBuilder sb = new StringBuilder();
	        for (byte b : digest) {
	            String hex = Integer.toHexString (b & 0xff);
	            while (hex.length() < 2) {
	                hex = "0" + hex;
	            }
	            sb.append (hex);
	        }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
		return "";
	}

	/**
	 * Reads two hex characters per byte: "1f" gives (1 << 4) + 15 = 31. An odd length throws
	 * StringIndexOutOfBoundsException on the last pair.
	 */
	public static byte[] hexToBytes(String hexadecimal) {
	    final int len = hexadecimal.length();

	    byte[] out = new byte[len / 2];

	    for (int i = 0; i < len; i += 2) {
	        out[i / 2] = (byte) ((Character.digit(hexadecimal.charAt(i), 16) << 4)
	                + Character.digit(hexadecimal.charAt(i + 1), 16));
	    }

	    return out;
	}

    /**
     * readLine drops the line breaks, so the lines are joined with nothing between them. A read
     * error is swallowed, and the text read so far is returned.
     */
    public String readStream(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder total = new StringBuilder();
        try {
			while ((line = br.readLine()) != null) {
				total.append(line);
			}
			is.close();
		} catch (Exception e) {
		}
		return total.toString();
	}
    public void extractTarGz(File tarGz, File destination) throws IOException {
    	// Uses jarchivelib's tar archiver with gzip compression; files inside the archive
    	// overwrite same-named files in destination.
    	ArchiverFactory.createArchiver("tar", "gz").extract(tarGz, destination);
    }
		
	/**
	 * Parses the freshly extracted getall_ser.json off the UI thread, then shows the list area and
	 * starts UrlFetchTask.
	 */
	public class LocalJsonTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading)+ "...");
			super.onPreExecute(); 
		}

		@Override
		protected String doInBackground(String... uri) {
				 try {
				jsonParser=new JsonParser();
				rootObject =jsonParser.parse(readJsonFile("getall_ser")).getAsJsonObject();
				dataArray = rootObject.getAsJsonArray("data");
				firstItem= dataArray.get(0).getAsJsonObject();
				cSerList= firstItem.getAsJsonArray("c_ser");
				bSerList= firstItem.getAsJsonArray("b_ser");
				urlList= firstItem.getAsJsonArray("url");
				} catch (RuntimeException e) {
	               Log.v("JsonParseException", e.getLocalizedMessage());
				}
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			listLayout.setVisibility(View.VISIBLE);			
	        progressLayout.setVisibility(View.GONE);	
	        new UrlFetchTask().execute();
			super.onPostExecute(result);
		}

	}

	 /**
	  * Reads the VOD base URLs in the background. Only after that does it start ListLoadTask,
	  * whose logo and thumb URLs are prefixed with longVodUrl.
	  */
	 public class UrlFetchTask extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				Log.v("&_&_&", "BEGIN (async_json_get_url)");
				super.onPreExecute();
			}
	        
			@Override
			protected String doInBackground(String... params) {
				loadVodUrls();
				return null;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				Log.v("&_&_&", "END (async_json_get_url)");
				ListLoadTask task = new ListLoadTask();
				task.execute(String.valueOf(currentPackId));				
				super.onPostExecute(result);
			}
		 
	 }

	 /**
	  * onPreExecute empties the shared lists on the UI thread. Background work fills them for the
	  * given parent id, and onPostExecute turns them into arrays and builds a new adapter.
	  */
	 public class ListLoadTask extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				Log.v("&_&_&", "BEGIN (async_json_get_b_mov)");
				positions.clear();
			    names.clear();     
			    logoUrls.clear();   
			    ids.clear();
				thumbs.clear();
				typeList.clear();
				parentList.clear();
				mainList.clear();
				affichList.clear();
				super.onPreExecute();
			}
	        
			@Override
			protected String doInBackground(String... params) {
				loadItemsForParent(params[0]);
				return null;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				
				// copy the collected lists into arrays
				positionArray = positions.toArray(new Integer[positions.size()]);
				logoArray = logoUrls.toArray(new String[logoUrls.size()]);
				packNames = names.toArray(new String[names.size()]);    
				packIds=ids.toArray(new String[ids.size()]);
				thumbUrls=thumbs.toArray(new String[thumbs.size()]);
				types=typeList.toArray(new String[typeList.size()]);
				parentIds=parentList.toArray(new String[parentList.size()]);
				mainFlags=mainList.toArray(new String[mainList.size()]);
				affichFlags=affichList.toArray(new String[affichList.size()]);
				CarouselAdapter adapter = new CarouselAdapter(getBaseContext());
				horizontalList = (RecyclerView) findViewById(R.id.list_horizontal);
		         
		        // Each load sets up a new layout manager and listeners on the same RecyclerView.
		        setupCarousel(horizontalList, new CarouselLayoutManager( CarouselLayoutManager.HORIZONTAL, false), adapter);          
	            horizontalList.requestFocus();
			    super.onPostExecute(result);
			}
		 
	 }

	/**
	 * Takes s_vod and l_vod from the first element of the url array. A missing array or key is
	 * only printed, and the URLs keep their previous values.
	 */
	public void loadVodUrls() {
		Log.v("&_&_&", "json_get_url");
	    try {
			JsonObject item=urlList.get(0).getAsJsonObject();
			shortVodUrl=item.get("s_vod").getAsString();
			longVodUrl=item.get("l_vod").getAsString();
	    } catch (RuntimeException e1) {
		   e1.printStackTrace();
		}
	}

	 /**
	  * Adds every b_ser entry whose parent string equals parId. With parents 101, 205, 101 and
	  * parId "101", positions become [0, 1] and itemCount 2. A missing key or non-object entry
	  * stops the loop, and entries added before it remain.
	  */
	 public void loadItemsForParent(String parId) {
		  Log.v("&_&_&", "json_get_b_ser "+parId);
        try {  
        	itemCount = 0;
			for (JsonElement valItem : bSerList) {
				JsonObject item = valItem.getAsJsonObject();
				if (item.get("parent").getAsString().equals(parId)) {
					positions.add(itemCount);
					names.add(item.get("name").getAsString());
					logoUrls.add(longVodUrl + item.get("logo").getAsString());
					ids.add(item.get("id").getAsString());
					thumbs.add(longVodUrl + item.get("thumb").getAsString());
					typeList.add(item.get("type").getAsString());
					parentList.add(item.get("parent").getAsString());
					mainList.add(item.get("main").getAsString());
					affichList.add(item.get("affich").getAsString());
					itemCount++;
				}
			}
		} catch (RuntimeException e) {
		}
   
	}

	private void setupCarousel(RecyclerView recyclerView, final CarouselLayoutManager carouselLayoutManager, final CarouselAdapter adapter) {
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView.setLayoutManager(carouselLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        // The carousel starts on the second item unless there is exactly one; with zero items the
        // index is still 1.
        scrollIndex = itemCount == 1 ? 0 : 1;
        recyclerView.smoothScrollToPosition(scrollIndex);

        recyclerView.addOnScrollListener(new CenterScrollListener());

        carouselLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {

            @Override
            public void onCenterItemChanged(final int position) {
            	
                // Advances the center item's stored value by itemCount. With itemCount 5, value 2
                // becomes 2 % 5 + (0 + 1) * 5 = 7, and next time 7 becomes 2 + 2 * 5 = 12.
                if (Series_modern.focusedPosition != position) {
                    // advance the stored index by one full round of items
                    final Integer integer = adapter.positions[position];
                    adapter.positions[position] = integer % itemCount + (integer / itemCount + 1) * itemCount;
                    adapter.notifyItemChanged(position);
                	selectedPosition = position; 
                	
                }
                
		// Set anew on each center change, replacing the earlier listener, so Enter always acts on
		// the item now in the center.
		recyclerView.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View arg0, int pressedKeyCode, KeyEvent keyPress) {
		if (((pressedKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (pressedKeyCode == KeyEvent.KEYCODE_ENTER))  && keyPress.getAction() == KeyEvent.ACTION_DOWN) {                
		
	        int parentPackId=currentPackId;
	        currentPackId=Integer.parseInt(packIds[position]);
	        Log.v("pack_parent_now", String.valueOf(currentPackId));
	        // Entries marked "c" open their children in this carousel; any other entry opens a
	        // list activity chosen by the vod_display_list preference.
	        if(affichFlags[position].equals("c")) {
	 			new ListLoadTask().execute(String.valueOf(currentPackId));
	        }else {
	        	Intent intent;
	        if(displayMode.equals("1")) {
		     intent = new Intent(Series_modern.this, Series_classic_3.class);
	        }else {
	         intent = new Intent(Series_modern.this, Series_classic.class);
	        }
	        intent.putExtra("ACTIVECODE", activeCode);
			intent.putExtra("UID", userId);
			intent.putExtra("SERIAL", serial);
			intent.putExtra("MODEL", model);
			intent.putExtra("MSG", message);	
			intent.putExtra("S_VOD", shortVodUrl);	
			intent.putExtra("L_VOD", longVodUrl);
			intent.putExtra("PACK_ID", String.valueOf(currentPackId));
			intent.putExtra("PACK_NAME", packNames[position]);
			startActivity(intent);
			// The other activity shows the pack, so this screen goes back to its own level for
			// Back and the next selection.
			currentPackId=parentPackId;
	        }
		}
		return false;
		}
		});

             }

        });
    }
		// view holder for the carousel items
		public class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Hidden or visible fields of the item layout, filled with the matching entry's values
             * on every bind.
             */
            TextView nameView,thumbView, idView,typeView, parentView, mainView, affichView;
			CircleImageView logoView;

			public ItemViewHolder(View view) {
				super(view);

				nameView=(TextView) view.findViewById(R.id.name);
				logoView=(CircleImageView) view.findViewById(R.id.logo);
	            idView=(TextView) view.findViewById(R.id.id);
	            thumbView=(TextView) view.findViewById(R.id.thumb);
	            typeView=(TextView) view.findViewById(R.id.type);
	            parentView=(TextView) view.findViewById(R.id.parent);
	            mainView=(TextView) view.findViewById(R.id.main);
	            affichView=(TextView) view.findViewById(R.id.affich);
	            // A click on the logo runs the same choice as the Enter key, using the holder's
	            // current adapter position as the index into the activity's arrays.
	            logoView.setOnClickListener(new View.OnClickListener() {
	                @Override 
					public void onClick(View v) {    
	                	Log.v("adapterPosition", packNames[getAdapterPosition()]);
	                	int parentPackId=currentPackId;
	                	currentPackId=Integer.parseInt(packIds[getAdapterPosition()]);
							
							if(affichFlags[getAdapterPosition()].equals("c")) {
					 			new ListLoadTask().execute(String.valueOf(currentPackId));
					        }else {
					        	Intent intent;
					        	
				        	if(displayMode.equals("1")) {
						     intent = new Intent(Series_modern.this, Series_classic_3.class);
					        }else {
					         intent = new Intent(Series_modern.this, Series_classic.class);
					        }
					        intent.putExtra("ACTIVECODE", activeCode);
							intent.putExtra("UID", userId);
							intent.putExtra("SERIAL", serial);
							intent.putExtra("MODEL", model);
							intent.putExtra("MSG", message);	
							intent.putExtra("S_VOD", shortVodUrl);	
							intent.putExtra("L_VOD", longVodUrl);
							intent.putExtra("PACK_ID", String.valueOf(currentPackId));
							intent.putExtra("PACK_NAME", packNames[getAdapterPosition()]);
							startActivity(intent);
							currentPackId=parentPackId;
					        }

	                }
	            });

			}
		}

		/**
		 * Binds the parallel arrays to item views. Its item count is the length of the positions
		 * array.
		 */
		private final class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
			public int count;
	        private Context context;
			private String[] packNames , packIds,thumbUrls , types , parentIds , mainFlags , affichFlags ;
	        private String[] logoUrls ;
	        /**
	         * The initializer runs before the constructor body and shares the activity's
	         * positionArray, so onCenterItemChanged writes into that same array.
	         */
	        Integer[] positions = positionArray ;
	        LayoutInflater inflater;

	        CarouselAdapter(Context context) {
				packNames = Series_modern.this.packNames; 
				packIds= Series_modern.this.packIds; 
				thumbUrls = Series_modern.this.thumbUrls ; 
				types = Series_modern.this.types ; 
				parentIds = Series_modern.this.parentIds ; 
				mainFlags =  Series_modern.this.mainFlags;
				affichFlags = Series_modern.this.affichFlags;
				logoUrls = logoArray ; 
	            count=positions.length;
	            this.context = context;
	            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Resets each stored value to its own index, undoing the earlier increments.
	            for(int i = 0 ; itemCount > i ; i++) {
	            	positions[i]=i;                                
	             }
			}

	        @Override
	        public int getItemCount() {
	            return count;
	        }

	        @Override
	        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
	        	
	        	ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
	        	itemHolder.nameView.setText(packNames [position]);
				itemHolder.idView.setText(packIds [position]);
				itemHolder.thumbView.setText(thumbUrls [position]);
				itemHolder.typeView.setText(types [position]);
				itemHolder.parentView.setText(parentIds [position]);
				itemHolder.mainView.setText(mainFlags [position]);
				itemHolder.affichView.setText(affichFlags [position]);
				
				// Picasso shows the bundled logo until the remote image arrives, and logs success
				// or failure with the position.
				Picasso.with(context)
						.load(logoUrls[position])
						.placeholder(R.drawable.logo)
						.into(itemHolder.logoView,new Callback() {
						@Override
						public void onSuccess() {
						    Log.e("image loaded sucess ",String.valueOf(position));
					    }	
						@Override
						public void onError() {
						    Log.e("image loaded error : ",String.valueOf(position));
					    }                     			              			            		                			                          				
				});
				// Tags the logo with its bound position.
				itemHolder.logoView.setTag(position);
	        }

	        @Override
	        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
	            // Inflated with no parent, so the item's root layout parameters from the XML are
	            // not applied.
	            final View view = inflater.inflate(R.layout.item_view_modern_serie,null);         
	            final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
	            
	            return itemViewHolder;
	        }
	    }

			
	   
		
}
