/*
 * Shows a horizontal carousel of movie packs built from a cached JSON list in the app's files
 * directory, refreshing that list from a server when the server asks for it. onCreate sends a
 * check request whose Base64 AES reply gives an archive link and an update flag. CheckServerTask
 * then either loads the cached list directly or chains ArchiveDownloadTask, ArchiveExtractTask and
 * DataLoadTask to replace it first. Each path continues with UrlLoadTask, which reads the base
 * URLs, and then MoviesLoadTask, which fills the carousel with the b_mov entries whose parent
 * equals packId. The tasks share the activity's JSON fields, parallel lists and arrays, and each
 * one starts the next from its onPostExecute, so they run one after another. Choosing an entry of
 * type "2" reloads the carousel with its children; any other type opens a separate list screen
 * with the account extras.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.hdodenhof.circleimageview.CircleImageView;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested tasks, adapter and view holder read and write this activity's fields directly instead
 * of passing results to each other.
 */
public class Movies_modern extends Activity{

/*
 * Views
 */
	private RecyclerView horizontalList;
	
	 Global app;
	
     DatabaseHelper moviesDatabase;
     
     /**
      * AES passphrase taken from the Global application in onCreate; decrypt derives the key from
      * it, so if decoding fails the key stays null, the check fails and the cached list is used.
      */
     String decryptKey;
     
	 LinearLayout moviesLayout;
	 LinearLayout progressLayout;
   
	/**
	 * Compared with each newly centered position in setupCarousel; -1 matches no adapter position,
	 * so a centered item counts as a new selection.
	 */
	public static int selectedPosition = -1;
	/**
	 * Position that the DPAD left and right keys scroll to; onKeyDown keeps it between 0 and
	 * itemCount - 1, and setupCarousel resets it for each new list.
	 */
	int currentIndex = 0;
	
	int focusedIndex;
	
	/*
     * Variables
     */
    int itemCount;
	
    /* Files */
    
    File filesDir;
    /**
     * Download target for the list archive; it is deleted after every extraction attempt.
     */
    File archiveFile;
   
    /* Variables */
	int packId = 102;
	
	/**
	 * vod_display_list preference: "1" opens Movies_classic for a chosen pack, and any other value
	 * opens Movies_modern_movies_horizantal.
	 */
	String displayList;
	/**
	 * mode_list preference; "3" keeps only entries whose kids field is "1".
	 */
	String modeList;
	
	/**
	 * Set by parseCheckResponse from the decrypted check reply; updateFlag "no" keeps the cached
	 * list and any other value downloads serverLink. A null updateFlag after a failed check is
	 * handled in CheckServerTask's catch.
	 */
	String serverLink;
	String updateFlag;
	
	/*
     * Account info
     */
    static String activeCode;
	/**
	 * Copied from the launching intent and forwarded as extras to every screen this one opens.
	 */
	static String uid;
	static String serial;
	static String model;
	static String msg;
	/**
	 * Filled by loadVodUrls from the first url entry; lVod is also prepended to every logo and
	 * thumb path.
	 */
	static String sVod;
	static String lVod;
	static String sTrailer;
    /**
     * Base of the check request, read from the CHECK entry of MyPrefs, or empty if that entry is
     * missing.
     */
    static String checkUrl;
	
	 /* Shared preferences */
	
    SharedPreferences prefs;
	 
	/*
	 * Json stuff
	 */
	
	
	JsonParser jsonParser;
	
	/**
	 * Parsed getall_mov.json: the root object, its data array, that array's first element and the
	 * element's three arrays. DataLoadTask writes them on a background thread and CheckServerTask
	 * on the UI thread.
	 */
	JsonObject rootJson;
	JsonObject dataItem;
	
	JsonArray dataArray;
	
	JsonArray cMovieJson;
	JsonArray bMovJson;
	JsonArray urlJson;
	
	/*
	 * ArrayList
	 */
	
	 ArrayList<Integer> positionList;
	 /**
	  * Parallel lists holding one element per matched b_mov entry, in the same order;
	  * MoviesLoadTask clears them before each fill and turns them into the arrays below.
	  */
	 ArrayList<String> nameList;
	 ArrayList<String> logoList;
	 ArrayList<String> idList;
	 ArrayList<String> thumbList;
	 ArrayList<String> typeList;
	 ArrayList<String> parentList;
	 ArrayList<String> mainList;
	 ArrayList<String> kidsList;
	 
	 /*
	  * String Arrays
	  */
	 
	 Integer[] positions;
	 
	 /**
	  * Array copies of the lists above, where one index means one entry; the adapter, the Enter
	  * key listener and the logo click handler all index them by adapter position.
	  */
	 String[] packNames;
	 String[] packIds;
	 String[] logos;
	 String[] thumbs;
	 String[] types;
	 String[] parents;
	 String[] mains;
	 String[] kids;
	 
	 /*
		 * TextView
		 */
		 TextView progressText;
		 
	/**
	 * Sets up the window and reads settings, the key and the intent extras, then starts the chain
	 * with a check request; every later step runs from task callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.vod_main_2);
		Log.v("native_", "1");

		// ArchiveExtractTask unpacks this archive into the same files directory that holds
		// getall_mov.json.
		archiveFile = new File(getApplicationContext().getFilesDir().getPath() + "/movie.tar.gz");
		filesDir = new File(getApplicationContext().getFilesDir().getPath());
		
		SharedPreferences appSharedPrefs = this.getSharedPreferences("MyPrefs",
	            Activity.MODE_PRIVATE);
		 checkUrl = appSharedPrefs.getString("CHECK", "");
		 
		 progressText = (TextView) findViewById(R.id.progress_text);
		 
		 /* Shared preferences */
		 prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		 
		 // Both preferences default to "1" when unset.
		 displayList = prefs.getString("vod_display_list", "1");
		 modeList = prefs.getString("mode_list", "1");
		 
		moviesLayout = (LinearLayout) findViewById(R.id.movies_layout);
		progressLayout = (LinearLayout) findViewById(R.id.movies_progress);
			
		
		app=((Global) getApplicationContext());
        try {
			decryptKey = app.decodeBase64(app.getKeyEncoded());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		/*
		 * ArrayLists
		 */
		
		positionList = new ArrayList<Integer>();
		nameList = new ArrayList<String>();
		logoList = new ArrayList<String>();
		idList = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		parentList = new ArrayList<String>();
		mainList = new ArrayList<String>();
		kidsList = new ArrayList<String>();

		moviesDatabase = new DatabaseHelper(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // Stored selections are cleared each time the screen opens; a database error is only
        // logged.
        try {
  			moviesDatabase.deleteAllSelectedMovies();
  		} catch (Exception e) {
  			Log.v("db_error", "error while deleting all selected movies");
  		}
  		
		
		// getExtras() must not be null, so the screen has to be started with these extras.
		Intent intent = getIntent();
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");
        
     

		try{
			int requestId=0;
			// ne carries the byte length of the cached getall_mov.json, or 0 when there is none;
			// for example, a 48213-byte cache sends ne=48213. An exception here, such as a cache
			// too large for an int, means no check task starts.
			if( hasCachedMovies()) requestId = getCachedMoviesLength();
			
			new CheckServerTask().execute(new String[] {checkUrl+"?login="+activeCode+"&uid="+uid+"&type=mov&ne="+requestId});
			
		}catch(Exception e){
			Log.v("&&_&&_error_max_id", e.getLocalizedMessage());
		}
		

		
	}

	/*
	 * Key handling
	 */
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back at packId 102 reopens Vod_main_2 with the account extras and closes this screen; at
    	// any other pack it resets packId to 102 and reloads that list in place.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (packId == 102) {
					Intent intent = new Intent(Movies_modern.this, Vod_main_2.class);
			    	intent.putExtra("ACTIVECODE", activeCode);
			    	intent.putExtra("UID", uid);
			    	intent.putExtra("SERIAL", serial);
			    	intent.putExtra("MODEL", model);
			    	intent.putExtra("MSG", msg);
			    	intent.putExtra("S_VOD", sVod);
			    	intent.putExtra("L_VOD", lVod);
			    	intent.putExtra("S_TRAILER", sTrailer);
			    	startActivity(intent);
			    	finish();
			} else {
				packId = 102;
				new MoviesLoadTask().execute((String.valueOf(packId)));
			}
		}
    	
      	 // Left and right move one step and stop at the ends; with 4 items, right from index 3
      	 // does nothing.
      	 if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
       	   
			if(currentIndex > 0){
				currentIndex--;
				horizontalList.smoothScrollToPosition(currentIndex);
			}
       	   	
         }
         
         if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
          
			if(currentIndex < itemCount - 1){
				currentIndex++;
				horizontalList.smoothScrollToPosition(currentIndex);
			}	
         }
         // Every key, handled or not, is reported as not consumed.
         return false;
    }
    
	/*
     * Parse json
     */
    
    private void parseCheckResponse(String data){
    	
    	// Expects JSON whose data array's first object has link and update strings; null data or a
    	// JSON error leaves serverLink and updateFlag as they were.
    	Log.v("&_&_&","ReadJson_checkip");
    	if(data!=null){
    		Log.v("decrypt_checkip", data);
    		
    		try {
    			JSONObject jsonObject = new JSONObject(data);
    			JSONArray array = jsonObject.getJSONArray("data");
    			JSONObject checkEntry = array.getJSONObject(0);
    			
    			serverLink = checkEntry.getString("link");
    			updateFlag = checkEntry.getString("update");
    			
    			Log.v("&&_&&_linikg",serverLink);
    			
    			
    		} catch (JSONException e) {
    			Log.v("error_readjson",e.getLocalizedMessage());
    		}
  	    }
    	
    	
    }
    
    private boolean hasCachedMovies() {
		File file = new File(
				getApplicationContext().getFilesDir().getPath()
						+ "/getall_mov.json");
		// Checks only that the file exists, not what it contains.
		if (file.exists()) return true;
		return false;
	}
    
    private int getCachedMoviesLength() {
		File file = new File(
				getApplicationContext().getFilesDir().getPath()
						+ "/getall_mov.json");
		
		// The long size is converted through its decimal string, so a file larger than
		// Integer.MAX_VALUE bytes makes parseInt throw NumberFormatException.
		int len = Integer.parseInt(String.valueOf(file.length()));
		
		Log.v("len_c_mov", String.valueOf(len));
		
		return len;
	}
    
    /**
     * Unhexlify given hex string
     * 
     * @param hex
     * @return a numeric byte array
     */
	public static byte[] hexToBytes(String hex) {
		int l = hex.length();
		byte[] data = new byte[l / 2];
		// Each pair of hex digits becomes one byte, high digit first: "1f" gives 1 * 16 + 15 = 31.
		// An odd-length string makes charAt(i+1) run past the end and throw.
		for(int i = 0; i < l; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + (Character.digit(hex.charAt(i+1), 16)));
		}
		return data;
	}
	
	/*
	 * Set Carousel list
	 */

	private void setupCarousel(
			final RecyclerView recycler, CarouselLayoutManager clm,
			final MovieAdapter adapter) {

		// enable zoom effect
		clm.setPostLayoutListener(new CarouselZoomPostLayoutListener());
		// Called for every new list; each call installs a fresh layout manager and adapter on the
		// same RecyclerView.
		recycler.setLayoutManager(clm);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(adapter);
		
		// Start on the second item unless there is only one.
		currentIndex = (itemCount == 1) ? 0 : 1;
		recycler.smoothScrollToPosition(currentIndex);
		
		// snap the nearest item to the center after scrolling
        recycler.addOnScrollListener(new CenterScrollListener());
		
		// Runs when an item reaches the center: it bumps that slot's positions value, rebinds the
		// slot, records focusedIndex and replaces the list's key listener so Enter acts on this
		// position.
		clm.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(final int position) {

				if (selectedPosition != position) {
					final int value = adapter.positions[position];
					// value % n + (value / n + 1) * n equals value + n; with 5 items, 2 becomes 7,
					// and 7 becomes 12 on the next pass.
					adapter.positions[position] = value % itemCount + (value / itemCount + 1)
							* itemCount;
					adapter.notifyItemChanged(position);
					focusedIndex = position;
				}
				// A new listener is set on each center change, so only the most recently centered
				// position is captured.
				recycler.setOnKeyListener(new View.OnKeyListener() {
				    @Override
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				        // Enter or DPAD center opens the centered item
				        if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
				                && event.getAction() == KeyEvent.ACTION_DOWN) {
				        	// packIds values must parse as int; the chosen id becomes packId, so a
				        	// later back press resets to 102.
				        	packId = Integer.parseInt(packIds[position]);
				        	Log.v("pack_parent_now", String.valueOf(packId));
				        	
				        	// An entry of type "2" is opened as a parent: the carousel reloads
				        	// with the entries whose parent is its id.
				        	if (types[position].equals("2")) {
	    			            new MoviesLoadTask().execute(String.valueOf(packId));
	    			        } else {
	    			        	Intent intent;
	        			        if (displayList.equals("1")) {
	        			        	intent = new Intent(Movies_modern.this, Movies_classic.class);
	        			        } else {
	        			        	intent = new Intent(Movies_modern.this, Movies_modern_movies_horizantal.class);
	        			        }
	    					    intent.putExtra("ACTIVECODE", activeCode);
	    				    	intent.putExtra("UID", uid);
	    				    	intent.putExtra("SERIAL", serial);
	    				    	intent.putExtra("MODEL", model);
	    				    	intent.putExtra("MSG", msg);
	    				    	intent.putExtra("S_VOD", sVod);
    					    	intent.putExtra("L_VOD", lVod);
    					    	intent.putExtra("S_TRAILER", sTrailer);
	    				    	intent.putExtra("PACK_ID", String.valueOf(packId));
	    				    	intent.putExtra("PACK_NAME", packNames[position]);
	    				        startActivity(intent);
	    			        }
				            
				        }
				        // Returning false passes the key on to other handlers.
				        return false;
				    }
				}); 
			}

			});
	}

	/*
	 * Collect the b_mov entries of the given parent
	 */
	private void loadMoviesByParent(String parent) {
		
		// Runs on MoviesLoadTask's background thread and appends to the lists, which that task has
		// already cleared. A missing field or a null bMovJson ends the scan silently and keeps the
		// entries already added, so lVod should be set by loadVodUrls first.
		Log.v("&_&_&","json_get_b_mov");
		
		try{
			itemCount = 0;
			for (final JsonElement jsonArrayItem : bMovJson) {
                final JsonObject value = jsonArrayItem.getAsJsonObject();

                // With modeList "3", an entry must also have kids equal to "1"; otherwise matching
                // on parent is enough.
                if (modeList.equals("3")) {
                	if (value.get("parent").getAsString().equals(parent) && value.get("kids").getAsString().equals("1")) {
    	                positionList.add(itemCount);
    	                nameList.add(value.get("name").getAsString());
    	                logoList.add(lVod+value.get("logo").getAsString());
    	                idList.add(value.get("id").getAsString());
    	                thumbList.add(lVod+value.get("thumb").getAsString());
    	                typeList.add(value.get("type").getAsString());
    	                parentList.add(value.get("parent").getAsString());
    	                mainList.add(value.get("main").getAsString());
    	                kidsList.add(value.get("kids").getAsString());
    	                itemCount++;
                	}
            	} else {
            		if (value.get("parent").getAsString().equals(parent)) {
    	                positionList.add(itemCount);
    	                nameList.add(value.get("name").getAsString());
    	                logoList.add(lVod+value.get("logo").getAsString());
    	                idList.add(value.get("id").getAsString());
    	                thumbList.add(lVod+value.get("thumb").getAsString());
    	                typeList.add(value.get("type").getAsString());
    	                parentList.add(value.get("parent").getAsString());
    	                mainList.add(value.get("main").getAsString());
    	                kidsList.add(value.get("kids").getAsString());
    	                itemCount++;
                	}
            	}
			}
		} catch( Exception e){
		}
		
	}
	
	private void loadVodUrls() {
		
		Log.v("&_&_&","json_get_url");
		
		try {
			// Only the first element of the url array is read; any failure is printed and leaves
			// the fields not yet reached with their earlier values.
			JsonObject value = urlJson.get(0).getAsJsonObject();
            sVod = value.get("s_vod").getAsString();
            sTrailer = value.get("s_trailer").getAsString();
            lVod = value.get("l_vod").getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	public static final String md5Hex(String message) {
		// The result is 32 lowercase hex characters, with each byte masked to 0-255 and padded, so
		// byte 10 gives "a" and then "0a". getBytes uses the platform default charset, and "" is
		// returned only when MD5 is unavailable.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String st = Integer.toHexString(b & 0xFF);
				while (st.length() < 2) st = "0"+st;
				sb.append(st);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static SecretKey deriveAesKey(String pass){
	    try {
	    	// The SHA-256 digest is written as hex and parsed back into the same 32 bytes, giving
	    	// a 256-bit AES key from the UTF-8 passphrase. Any failure, including a null pass, is
	    	// rethrown unchecked.
	    	byte[] digest = MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8"));
	    	
	    	StringBuffer hexString = new StringBuffer();
	        for (int i=0;i<digest.length;i++) {
	            String hex=Integer.toHexString(0xff & digest[i]);
	            if(hex.length()==1) hexString.append('0');
	            hexString.append(hex);
	        }
	        digest = hexToBytes(hexString.toString());
	    	
	        SecretKey key = new SecretKeySpec(digest, "AES");
	        return key;
	    } catch (Exception ex) { throw new RuntimeException(ex); }
	}
	
	public void downloadFile(String url, File outputFile){
		// Copies the URL's body to outputFile in 1 KB chunks. Errors are logged rather than
		// thrown, so callers check whether the file exists instead.
		DataInputStream dis = null;
		FileOutputStream fos = null;
		try {
			URL u = new URL(url);
			InputStream is = u.openStream();

			dis = new DataInputStream(is);

			byte[] buffer = new byte[1024];
			int length;

			fos = new FileOutputStream(outputFile);
			// read returns -1 at end of stream, which ends the loop; for a non-empty buffer it
			// blocks instead of returning 0.
			while ((length = dis.read(buffer))>0) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			dis.close();

		} catch (MalformedURLException mue) {
			Log.e("SYNC getUpdate", "malformed url error", mue);
		} catch (IOException ioe) {
			Log.e("SYNC getUpdate", "io error", ioe);
			// no part of an archive is left to extract, and the cached list stays
			outputFile.delete();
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

	/*
	 * Stream to string
	 */

	public String readStream(InputStream is) {

		// Joins lines without their line breaks, using the default charset; an I/O error returns
		// what has been read so far.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "";
		String result = "";

		try {
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			is.close();
		} catch (Exception e) {
		}

		return result;
	}
	
	public void extractTarGz(final File archive, final File destDir) throws IOException {
		// Unpacks a gzip-compressed tar into destDir with jarchivelib, and failures reach
		// ArchiveExtractTask as exceptions.
		ArchiverFactory.createArchiver("tar", "gz").extract(archive, destDir);
	}
	
	/*
     * Read json from the files dir
     */
     public String readJsonFile(String name){
		
		// Reads name.json in a single read sized by available() and decodes it as UTF-8. A missing
		// or unreadable file returns null, and the parsing callers then fail on that and catch the
		// error.
		String json = null;
		
		try {
			
			File file = new File(getApplicationContext().getFilesDir().getPath() + "/"+name+".json");
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
			}catch (IOException e) {
			
			e.printStackTrace();
			return null;
		}	
		
		return json;
	}
     
    public String decrypt(String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			// Uses AES-CBC with PKCS5 padding; the key is the SHA-256 of decryptKey, and the IV is
			// the MD5 of uid, whose 32 hex digits become the 16 bytes one block needs. A wrong
			// key, a wrong uid or bad Base64 text throws, and CheckServerTask catches it.
			Cipher cipher = null;
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKey k = deriveAesKey(decryptKey);
			cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec( hexToBytes(md5Hex(uid)) ));
			byte[] ba = cipher.doFinal( Base64.decode(encrypted, Base64.DEFAULT) );
			return new String(ba);
	}
/*
 * Adapter
 */
private final class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are the activity's own arrays, shared by reference, so the rotation in setupCarousel
	 * also changes the activity's positions.
	 */
	private String[] names;
	private String[] packIds;
	private String[] logos;
	private String[] thumbs;
	private String[] types;
	private String[] parents;
	private String[] mains;
	private String[] kids;
	Integer[] positions;
	public int itemCount;
	private Context context;

	LayoutInflater inflater;

	/**
	 * Must be created after MoviesLoadTask has filled the arrays; it resets each position to its
	 * own index, for example 0, 1, 2 for three items.
	 */
	MovieAdapter(Context ctx) {
		positions = Movies_modern.this.positions;
		logos = Movies_modern.this.logos;
		names = Movies_modern.this.packNames;
		packIds = Movies_modern.this.packIds;
		thumbs = Movies_modern.this.thumbs;
		types = Movies_modern.this.types;
		parents = Movies_modern.this.parents;
		mains = Movies_modern.this.mains;
		kids = Movies_modern.this.kids;
		itemCount = positions.length;
		context = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		for(int i=0; i < Movies_modern.this.itemCount; i++)
		{
			positions[i] = i;
		}
		
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	/**
	 * Binds one entry's text fields and loads its logo URL with Picasso, showing R.drawable.logo
	 * until the image arrives; load results are only logged.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		((MovieViewHolder) holder).nameView
				.setText(names[position]);
		((MovieViewHolder) holder).idView
		  		.setText(packIds[position]);
		((MovieViewHolder) holder).thumbView
		  		.setText(thumbs[position]);
		((MovieViewHolder) holder).typeView
		  		.setText(types[position]);
		((MovieViewHolder) holder).parentView
				.setText(parents[position]);
		((MovieViewHolder) holder).mainView
		  		.setText(mains[position]);
		((MovieViewHolder) holder).kidsView
				.setText(kids[position]);
		Picasso.with(context).load(logos[position])
			.placeholder(R.drawable.logo)
			.into(((MovieViewHolder) holder).logoView, new Callback() {
					@Override
					public void onError() {
					Log.e("image loaded error : ", String.valueOf(position));
				}

				@Override
				public void onSuccess() {
					Log.e("image loaded sucess ", String.valueOf(position));
				}
			});
		((MovieViewHolder) holder).logoView.setTag(position);
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Inflating without a parent means the root layout parameters in the item XML are not
		// applied.
		View view = inflater.inflate(R.layout.item_view_modern, null);
		final MovieViewHolder holder = new MovieViewHolder(view);

		return holder;
	}
	}


/**
 * Holds the views of one carousel item; tapping the logo does the same as Enter on the centered
 * item, using the activity's current arrays.
 */
public class MovieViewHolder extends RecyclerView.ViewHolder{
	
	CircleImageView logoView;
	TextView nameView;
	TextView idView;
	TextView thumbView;
	TextView typeView;
	TextView parentView;
	TextView mainView;
	TextView kidsView;
	/*
	 * Constructeur
	 */
	
	public MovieViewHolder(View v){
		super (v);
		// Initialize every view here
		nameView = (TextView) v.findViewById(R.id.name);
		logoView = (CircleImageView) v.findViewById(R.id.logo);
		idView = (TextView) v.findViewById(R.id.id);
		thumbView = (TextView) v.findViewById(R.id.thumb);
		typeView = (TextView) v.findViewById(R.id.type);
		parentView = (TextView) v.findViewById(R.id.parent);
		mainView = (TextView) v.findViewById(R.id.main);
		kidsView = (TextView) v.findViewById(R.id.kids);
		
		// getAdapterPosition is read on each click, so it follows the current binding rather than
		// the position the holder was created at.
		logoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("adapterPosition", packNames[getAdapterPosition()]);
				packId = Integer.parseInt(packIds[getAdapterPosition()]);
				if (types[getAdapterPosition()].equals("2")) {
		            new MoviesLoadTask().execute(String.valueOf(packId));
		        } else {
		        	Intent intent;
			        if (displayList.equals("1")) {
			        	intent = new Intent(Movies_modern.this, Movies_classic.class);
			        } else {
			        	intent = new Intent(Movies_modern.this, Movies_modern_movies_horizantal.class);
			        }
				    intent.putExtra("ACTIVECODE", activeCode);
			    	intent.putExtra("UID", uid);
			    	intent.putExtra("SERIAL", serial);
			    	intent.putExtra("MODEL", model);
			    	intent.putExtra("MSG", msg);
			    	intent.putExtra("S_VOD", sVod);
			    	intent.putExtra("L_VOD", lVod);
			    	intent.putExtra("S_TRAILER", sTrailer);
			    	intent.putExtra("PACK_ID", String.valueOf(packId));
			    	intent.putExtra("PACK_NAME", packNames[getAdapterPosition()]);
			        startActivity(intent);
		        }
			}
			
		});	
		
	}
}

/**
 * Used after a download: parses getall_mov.json off the UI thread into the shared JSON fields,
 * then shows the list area and starts UrlLoadTask. A parse failure is logged, and the fields keep
 * whatever was set before it.
 */
public class DataLoadTask extends AsyncTask<String, String, String> {
    /* ****************************** */
    /* Background Thread */
    /* ****************************** */
    @Override
    protected String doInBackground(String... params) {
    	try {
    		jsonParser = new JsonParser();
    		
        	rootJson =jsonParser.parse(readJsonFile("getall_mov")).getAsJsonObject();
        	
        	dataArray = rootJson.getAsJsonArray("data");
			
			dataItem = dataArray.get(0).getAsJsonObject();
			/*
			 * Set json arrays
			 */
			cMovieJson = dataItem.getAsJsonArray("c_movie");
			bMovJson = dataItem.getAsJsonArray("b_mov");
			urlJson = dataItem.getAsJsonArray("url");
			
		} catch (Exception e) {
			Log.v("JsonParseException", e.getLocalizedMessage());
		}
    	
        return null;
    }
    
    /* ****************************** */
    /* Before background task */
    /* ****************************** */
    
    @Override
    protected void onPreExecute() {
    	progressText.setText(getString(R.string.loading)+"...");
        super.onPreExecute();
    }

    /* ****************************** */
    /* After completing background task */
    /* ****************************** */
    @Override
    protected void onPostExecute(final String unused) {
    	moviesLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		
		new UrlLoadTask().execute();
		
		super.onPostExecute(unused);
    }
}

/**
 * Rebuilds the carousel for the parent id in params[0]: it clears the lists on the UI thread,
 * fills them in the background, then copies them into arrays and installs a new adapter.
 */
public class MoviesLoadTask extends AsyncTask<String, String, String> {
    /* ****************************** */
    /* Background Thread */
    /* ****************************** */
    @Override
    protected String doInBackground(final String... params) {
        loadMoviesByParent(params[0]);
        return null;
    }
    
    /* ****************************** */
    /* Before background task */
    /* ****************************** */
    
    @Override
    protected void onPreExecute() {
    	Log.v("&_&_&","BEGIN (async_json_get_b_mov)");
    	positionList.clear();
    	nameList.clear();
    	logoList.clear();
    	idList.clear();
    	thumbList.clear();
    	typeList.clear();
    	parentList.clear();
    	mainList.clear();
    	kidsList.clear();
        super.onPreExecute();
    }

    /* ****************************** */
    /* After completing background task */
    /* ****************************** */
    @Override
    protected void onPostExecute(String unused) {
    	// The arrays are replaced here on the UI thread after the background fill has finished, so
    	// the new adapter is built from a completed list.
    	positions = positionList.toArray(new Integer[positionList.size()]);
		logos = logoList.toArray(new String[logoList.size()]);
		packNames = nameList.toArray(new String[nameList.size()]);
		packIds = idList.toArray(new String[idList.size()]);
		thumbs = thumbList.toArray(new String[thumbList.size()]);
		types = typeList.toArray(new String[typeList.size()]);
		parents = parentList.toArray(new String[parentList.size()]);
		mains = mainList.toArray(new String[mainList.size()]);
		kids = kidsList.toArray(new String[kidsList.size()]);
		
		final MovieAdapter adapter = new MovieAdapter(getBaseContext());
		horizontalList = (RecyclerView) findViewById(R.id.list_horizontal);
		setupCarousel( horizontalList, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter );
		
		// Focus moves to the list so that the key listener set in setupCarousel receives Enter.
		horizontalList.requestFocus();
		
        super.onPostExecute(unused);
    }
}

/**
 * Reads the base URLs in the background and then loads the list for the current packId, so lVod is
 * set before any logo path is built.
 */
public class UrlLoadTask extends AsyncTask<String, String, String> {
    /* ****************************** */
    /* Background Thread */
    /* ****************************** */
    @Override
    protected String doInBackground(String... params) {
    	
        loadVodUrls();
        
        return null;
    }
    
    /* ****************************** */
    /* Before background task */
    /* ****************************** */
    
    @Override
    protected void onPreExecute() {
    	Log.v("&_&_&","BEGIN (async_json_get_url)");
        super.onPreExecute();
    }

    /* ****************************** */
    /* After completing background task */
    /* ****************************** */
    @Override
    protected void onPostExecute(String unused) {
    	Log.v("&_&_&","END (async_json_get_url)");
    	new MoviesLoadTask().execute(String.valueOf(packId));
        super.onPostExecute(unused);
    }
}

/**
 * Downloads the archive from param[0], which is serverLink, then starts ArchiveExtractTask
 * unconditionally; that task handles both success and failure.
 */
public class ArchiveDownloadTask extends AsyncTask<String,String,String>{
	
	@Override
	protected void onPreExecute(){
		progressText.setText(getString(R.string.loading)+".");
		super.onPreExecute();
	}

	@Override 
	protected String doInBackground(String... param){
		
		
		File cachedListFile = new File(filesDir+"/getall_mov.json");

		    Log.v("ss[0]", param[0]);
			downloadFile(param[0], archiveFile);

		// The cached list is set aside only once the whole archive is in: a failed download keeps
		// it, and it comes back if the archive does not extract.
		if(cachedListFile.exists() && archiveFile.exists()) {
			cachedListFile.renameTo(new File(filesDir+"/getall_mov.json.old"));
		}

		return null;
	}


	@Override 
	protected void onPostExecute(String result){
		
		new ArchiveExtractTask().execute();

		super.onPostExecute(result);
	}

}


public class ArchiveExtractTask extends AsyncTask<String,String,String>{

	
	@Override
	protected void onPreExecute(){
		progressText.setText(getString(R.string.loading)+"..");
		super.onPreExecute();
	}

	@Override 
	protected String doInBackground(String... param){
		
		File setAside = new File(filesDir+"/getall_mov.json.old");
		try {
			// On success the set-aside list is deleted; on failure it is renamed back to
			// getall_mov.json and the error text becomes the result.
			extractTarGz(archiveFile, filesDir);
			setAside.delete();
		} catch (Exception e) {
			e.printStackTrace();
			setAside.renameTo(new File(filesDir+"/getall_mov.json"));
			return e.toString();
		}

		return null;
	}
	
	@Override 
	protected void onPostExecute(String result){
		
		// The archive is removed whether or not extraction worked.
		archiveFile.delete();
		// A failed download or extraction shows the failed check's toast; what is cached loads.
		if (result != null) Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();

		new DataLoadTask().execute();

		super.onPostExecute(result);
	}

}

/**
 * Sends the check request and decrypts and parses the reply in the background; onPostExecute then
 * chooses between the cached list and a download.
 */
public class CheckServerTask extends AsyncTask<String, String, String> {

	/* ****************************** */
	// Background Thread
	/* ****************************** */
	@Override
	protected String doInBackground(String... params) {
		String inputStreamData = "";
		InputStream inputStream = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			inputStream = httpEntity.getContent();

			if (inputStream != null) {

				// A null content stream leaves the body empty, and decrypt then throws on it.
				inputStreamData = readStream(inputStream);
			}
			
			parseCheckResponse(decrypt(inputStreamData));
			

			publishProgress(inputStreamData);

		} catch (Exception e) {
			// A network or decryption failure leaves updateFlag unset, which is null on the first
			// check, and onPostExecute handles that in its catch.
			Log.v("background_probleme", e.getMessage());
		}

		return null;
	}
	
	/* ****************************** */
	// Before Background Thread
	/* ****************************** */
	@Override
	protected void onPreExecute() {
		// The list area stays hidden until one of the load paths shows it.
		moviesLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}
	
	/* ****************************** */
	// After Background Thread
	/* ****************************** */
	
	@Override
	protected void onPostExecute(String result) {

		try{

		// "no" loads the cached list right here on the UI thread, and any other value starts the
		// download chain; a null updateFlag throws and falls through to the catch.
		if (updateFlag.equals("no")) {
		
			Log.v("&&_&&_get_from_server", "non");
			
			try {
	    		jsonParser = new JsonParser();
	    		
	        	// Only JsonParseException is caught here; a missing cache makes readJsonFile
	        	// return null, and the resulting exception goes to the outer catch, which tries
	        	// the same parse again.
	        	rootJson =jsonParser.parse(readJsonFile("getall_mov")).getAsJsonObject();
	        	
	        	dataArray = rootJson.getAsJsonArray("data");
				
				dataItem = dataArray.get(0).getAsJsonObject();
				/*
				 * Set json arrays
				 */
				cMovieJson = dataItem.getAsJsonArray("c_movie");
				bMovJson = dataItem.getAsJsonArray("b_mov");
				urlJson = dataItem.getAsJsonArray("url");
				
			} catch (JsonParseException e) {
				Log.v("JsonParseException", e.getLocalizedMessage());
			}
	    	
	    	moviesLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			
			new UrlLoadTask().execute();
		
		} else {
			
			new ArchiveDownloadTask().execute(new String[] {serverLink});
			
			Log.v("&&_&&_get_from_server", "oui");

		}
		
		} catch(Exception e){
			
			// Fallback for a failed check or parse: it loads whatever cache exists, shows the
			// list, continues with UrlLoadTask and shows a short toast.
			try {
	    		jsonParser = new JsonParser();
	    		
	        	rootJson =jsonParser.parse(readJsonFile("getall_mov")).getAsJsonObject();
	        	
	        	dataArray = rootJson.getAsJsonArray("data");
				
				dataItem = dataArray.get(0).getAsJsonObject();
				/*
				 * Set json arrays
				 */
				cMovieJson = dataItem.getAsJsonArray("c_movie");
				bMovJson = dataItem.getAsJsonArray("b_mov");
				urlJson = dataItem.getAsJsonArray("url");
				
			} catch (Exception et) {
				Log.v("JsonParseException", et.getLocalizedMessage());
			}
	    	
	    	moviesLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			
			new UrlLoadTask().execute();
			
			Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
}
