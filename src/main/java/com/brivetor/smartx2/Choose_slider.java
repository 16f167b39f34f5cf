/*
 * Runs the app's main menu as a horizontal, zooming carousel of entries such as settings, VOD,
 * kids, live TV, sport, radio and exit; the "mode_list" preference decides whether five or seven
 * entries are shown. onCreate reads the preferences, sets the item count and start position, and
 * copies the launch extras into static fields that the open* methods pass on to the next activity.
 * It also starts a background download speed test that writes its progress into the speed text,
 * starts a clock that ticks once a second, and shows the connection type and Wi-Fi signal.
 * Pressing the centre key on the carousel and tapping an icon both go through the same table that
 * maps a position to an action for each mode. Five back presses in a row delete the cached list
 * files and clear the stored hash.
 */
package com.brivetor.smartx2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import database.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Choose_slider extends Activity {

	/**
	 * Set in onCreate from the library singleton; the current bandwidth quality it reports is only
	 * written to the log.
	 */
	private ConnectionClassManager connectionManager;
    RecyclerView menuList;

    /**
     * Bound in onCreate. speedText is also written by SpeedTestTask's progress callback, which is
     * posted to the UI thread.
     */
    private static TextView	accountInfoText;
    private static TextView	connectionTypeText;
    private static TextView	speedText;
    /**
     * Launch extras read in onCreate. Every open* method forwards uid, activeCode, serial, model
     * and message under the same keys; the radio and VOD methods also forward packId.
     */
    static String	uid,activeCode,serial,model,message,packId;
    /**
     * Each back press appends "0", and handleCode compares the result with five zeros.
     */
    String keyBuffer="";


    /**
     * Starts at -1, which matches no adapter position, so the first centre change always takes the
     * renumbering branch in the selection listener.
     */
    public static int carouselPosition = -1;
	/**
	 * Updated to the adapter position that the carousel centres; it is only read by the log lines
	 * in the icon click handler.
	 */
	int selectedPosition = 2;
    /**
     * itemCount is 5 or 7 by mode. startPosition begins at the middle entry, and the DPAD
     * left/right handler keeps it in 0..itemCount-1. messageValue is the number parsed from the
     * message extra.
     */
    int messageValue,startPosition,itemCount,sdkVersion;
    /**
     * Read from the default shared preferences ("mode_list", "curent_time_list",
     * "iptv_display_list"), each with default "1"; both the adapter and the key handlers branch on
     * modeSetting.
     */
    String modeSetting, clockSetting,iptvDisplayMode;
    boolean firstRun;
    SimpleDateFormat  timeFormat;

    /**
     * The handler and clockRunnable make up the clock loop: each run writes HH:mm into
     * menuTimeText and posts itself again 1000 ms later.
     */
    Handler handler;
    Runnable clockRunnable;
    TextView menuTimeText;

    RelativeLayout timeLayout;
    /**
     * "MyPrefs" holds the FIRST flag, the SPEED_TEST download address and the HASH value;
     * defaultPrefs holds the menu settings.
     */
    SharedPreferences appPrefs;
	SharedPreferences defaultPrefs;

	Global app;
	ImageView connectionIcon;

	public Choose_slider() {
		ConnectionQuality connectionState = ConnectionQuality.UNKNOWN;
	}

	private boolean hasStoragePermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Logs whether the file was there. A missing file is only logged, so calling this for every
	 * cache key is fine even when some were never written.
	 */
	private void deleteCacheFile(String fileName) {
		// The cache file is <files dir>/<name>.json.
		String path = getFilesDir().getPath() + "/" + fileName + ".json";
		File file = new File(path);
		if (file.exists()) {
			file.delete();
			Log.v("force_update", fileName + " was deleted");
		} else {
			Log.v("force_update", fileName + " was not found to be deleted");
		}
	}

	/**
	 * Picks the unit from the base-1024 logarithm, truncated to an int, and formats the value with
	 * at most one decimal. For 1536, log10(1536)/log10(1024) ≈ 1.06 gives index 1 and "1.5 KB".
	 * For 3,500,000 the ratio ≈ 2.17 gives "3.3 MB". Zero or negative input returns "0".
	 */
	public static String formatSize(double size) {
		if (size <= 0) return "0";
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
	}

	/**
	 * Wires the carousel: zoom on scroll, a fixed-size list, the adapter, an initial smooth scroll
	 * to startPosition, and CenterScrollListener so a scroll settles with one item centred. The
	 * selection listener then reacts to each new centre item.
	 */
	private void setupCarousel(RecyclerView menuList, CarouselLayoutManager carouselLayoutManager, MenuAdapter menuAdapter) {
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        menuList.setLayoutManager(carouselLayoutManager);

        menuList.setHasFixedSize(true);
        menuList.setAdapter(menuAdapter);
        menuList.smoothScrollToPosition(startPosition);

        menuList.addOnScrollListener(new CenterScrollListener());

        carouselLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                Log.e("string_now", "" + menuAdapter.positions[adapterPosition]);
                Log.e("adapterPosition", "" + adapterPosition);
                if (carouselPosition != adapterPosition) {

                    final int value = menuAdapter.positions[adapterPosition];
                    Log.e("adapterPosition_value", "" + value);
                    // Keeps the value's remainder modulo itemCount and raises it by one full
                    // itemCount. With 7 items, value 3 becomes 3 + 1*7 = 10, and the next time
                    // that slot is centred it becomes 3 + 2*7 = 17.
                    final int newValue = value % itemCount + (value / itemCount + 1) * itemCount;
                    menuAdapter.positions[adapterPosition] = newValue;
                    // Rebinds just that slot so the carousel redraws it after the renumbering.
                    menuAdapter.notifyItemChanged(adapterPosition);
                    selectedPosition = adapterPosition;
                }
                // A new key listener is installed on every centre change, so the adapterPosition
                // it captures is always the item currently centred. It returns false, so the key
                // event is not consumed and other handlers still get it.
                menuList.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Only ACTION_DOWN acts; otherwise each press would fire twice, once
                            // on down and once on up.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
								// Mode "2" has five entries: settings, VOD, sport, radio, exit.
								// Mode "3" swaps sport for kids. Every other mode uses all seven
								// entries. These orders match the label and icon arrays in
								// MenuAdapter.
								if (modeSetting.equals("2")) {
									switch (adapterPosition) {
										case 0:
											openSettings();
											break;
										case 1: // Vod
											openVod();
											break;
										case 2: // Sport
											openSportPlayer();
											break;
										case 3: // Radio
											openRadio();
											break;
										case 4: // Exit
											showExitDialog();
											break;
									}
								} else if (modeSetting.equals("3")) {
									switch (adapterPosition) {
										case 0:
											openSettings();
											break;
										case 1: // Vod
											openVod();
											break;
										case 2: // Kids
											openKidsPlayer();
											break;
										case 3: // Radio
											openRadio();
											break;
										case 4: // Exit
											showExitDialog();
											break;
									}
								}
								else {
                                switch (adapterPosition) {
                                    case 0: // Settings
										openSettings();
                                        break;

                                    case 1: // Vod
										openVod();
                                        break;

                                    case 2: // Kids
										openKidsPlayer();
                                        break;

                                    case 3: // Iptv
							openDefaultPlayer();
                                        break;

                                    case 4: // Sport
							openSportPlayer();
                                        break;

                                    case 5: // Radio
										openRadio();
                                        break;

                                    case 6: // Exit
							showExitDialog();
                                        break;
                                }
                            }
							}
                        }
                        return false;
                    }
                });
            }
        });
    }
	/**
	 * Builds a non-cancelable confirm dialog. Confirm sends the user to the home screen and then
	 * closes the task's activities; cancel only closes the dialog.
	 */
	public void showExitDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(Choose_slider.this);
		builder.setMessage(getResources().getString(R.string.Choose_slider_java_do_you_want_exit))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.Choose_slider_java_confirm), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						// The HOME intent is started before finishing, so the launcher comes to
						// the front as this task's activities are closed.
						startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(startMain);

							// finishAffinity exists only from API 16, so older devices fall back
							// to finishing just this activity.
							if (sdkVersion <= 15) {
								Choose_slider.this.finish();
							} else {
				Choose_slider.this.finishAffinity();
			}
						
					}})
				.setNegativeButton(getResources().getString(R.string.Choose_slider_java_cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog exitDialog = builder.create();
		exitDialog.show();
		
	}

	/**
	 * Opens the live TV list. "iptv_display_list" value "1" picks the exo player list and any
	 * other value picks the classic one. The kids and sport methods below follow the same pattern
	 * and differ only in the MODE extra.
	 */
	public void openDefaultPlayer(){
		final Intent intent;
		if(iptvDisplayMode.equals("1")){
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo.class);
		}else{
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo_classic.class);
		}
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("MODE", "default");
		startActivity(intent);
	}

	public void openKidsPlayer(){
		final Intent intent;
		if(iptvDisplayMode.equals("1")){
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo.class);
		}else{
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo_classic.class);
		}
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("MODE", "kids");
		startActivity(intent);
	}
	/**
	 * Opens the radio screen and, unlike the player methods, also passes PACK_ID.
	 */
	public void openRadio(){
		Intent intent = new Intent(Choose_slider.this,Radio_2.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("PACK_ID", packId);
		startActivity(intent);
	}
	/**
	 * Opens settings with the account extras but no PACK_ID.
	 */
	public void openSettings(){
		Intent intent = new Intent(Choose_slider.this, Settings.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		startActivity(intent);
	}
	public void openSportPlayer(){
		final Intent intent;
		if(iptvDisplayMode.equals("1")){
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo.class);
		}else{
			intent = new Intent(Choose_slider.this, DB_List_epg_player_exo_classic.class);
		}
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("MODE", "sport");
		startActivity(intent);
	}
	/**
	 * Opens the VOD main screen with the account extras plus PACK_ID.
	 */
	public void openVod(){
		Intent intent = new Intent(Choose_slider.this,Vod_main_2.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", message);
		intent.putExtra("PACK_ID", packId);
		startActivity(intent);
	}

	public void onConnectionState(boolean isConnected) {
		
	}

	/**
	 * Supplies the carousel entries. itemTotal is copied from the activity's itemCount when the
	 * adapter is built, so the adapter must be created after onCreate has set itemCount, or the
	 * list gets the wrong size.
	 */
	private final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * colors gets one random opaque colour per slot, and positions starts as 0..itemCount-1;
         * the selection listener later renumbers positions.
         */
        private final int[] colors;
        private final int[] positions;
        private final Random random;
        private int itemTotal;
        private Context context;

		/**
		 * The seven-entry icon set is ordered like allLabels, and the default-mode switch tables
		 * use the same order.
		 */
		private final int[] allIcons = new int[]{
			R.drawable.settings,
				R.drawable.vod,
				R.drawable.kids,
				R.drawable.iptv,
				R.drawable.sport,
				R.drawable.radio,
			R.drawable.exit};
		private final int[] mode3Icons;
		private final String[] allLabels = new String[]{
			getResources().getString(R.string.Choose_slider_java_settings),
				getResources().getString(R.string.Choose_slider_java_vod),
				getResources().getString(R.string.Choose_slider_java_kids),
				getResources().getString(R.string.Choose_slider_java_live),
				getResources().getString(R.string.Choose_slider_java_sport),
				getResources().getString(R.string.Choose_slider_java_radio),
			getResources().getString(R.string.Choose_slider_java_exit)};
		private final int[] mode2Icons;
		private final String[] mode2Labels;
		private final String[] mode3Labels;

		LayoutInflater inflater;

        /**
         * The five-entry icon and label sets for modes "2" and "3" are built here. Their length
         * matches the itemCount that onCreate picks for those modes, so labels[position] stays in
         * range.
         */
        MenuAdapter(Context context) {
			mode3Icons = new int[]{
					R.drawable.settings,
					R.drawable.vod,
					R.drawable.kids,
					R.drawable.radio,
					R.drawable.exit};
			this.mode3Labels = new String[]{
					getResources().getString(R.string.Choose_slider_java_settings),
					getResources().getString(R.string.Choose_slider_java_vod),
					getResources().getString(R.string.Choose_slider_java_kids),
					getResources().getString(R.string.Choose_slider_java_radio),
					getResources().getString(R.string.Choose_slider_java_exit)};
			mode2Icons = new int[]{
					R.drawable.settings,
					R.drawable.vod,
					R.drawable.sport,
					R.drawable.radio,
					R.drawable.exit};
			mode2Labels = new String[]{
					getResources().getString(R.string.Choose_slider_java_settings),
					getResources().getString(R.string.Choose_slider_java_vod),
					getResources().getString(R.string.Choose_slider_java_sport),
					getResources().getString(R.string.Choose_slider_java_radio),
					getResources().getString(R.string.Choose_slider_java_exit)};
			itemTotal = itemCount;
            random = new Random();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both arrays are sized from itemCount, the same value behind itemTotal.
            colors = new int[itemCount];
            positions = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                colors[i] = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                positions[i] = i;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates with no parent, so the item view is created without the RecyclerView's
            // layout params.
            View view = inflater.inflate(R.layout.item_view, null);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Chooses the arrays with the same mode test that onCreate uses for itemCount: "2" or
			// "3" give 5 entries, anything else gives 7.
			final String[] labels;
			final int[] icons;
			if (modeSetting.equals("2")) {
				labels = mode2Labels;
				icons = mode2Icons;
			} else if (modeSetting.equals("3")) {
				labels = mode3Labels;
				icons = mode3Icons;
			} else {
				labels = allLabels;
				icons = allIcons;
			}
            ((MenuViewHolder) holder).titleView.setText(labels[position]);
			((MenuViewHolder) holder).pictureView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),icons[position],null));
			((MenuViewHolder) holder).pictureView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return itemTotal;
        }
    }

    /**
     * Holds the title and circular picture of one carousel item. Tapping the picture runs the same
     * position-to-action table as the centre key, using the holder's current adapter position.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CircleImageView pictureView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.c_item_1);
            pictureView = (CircleImageView) itemView.findViewById(R.id.profilePicture);

			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				Log.v("&&_&&_1", selectedPosition+"");
				Log.v("&&_&&_2", getAdapterPosition()+"");
					// Same mode-to-action mapping as the centre-key handler in setupCarousel;
					// change both together when adding or reordering entries.
					if (modeSetting.equals("2")) {
						switch (getAdapterPosition()) {
							case 0:
								openSettings();
								break;
							case 1: // Vod
								openVod();
								break;
							case 2: // Sport
								openSportPlayer();
								break;
							case 3: // Radio
								openRadio();
								break;
							case 4: // Exit
								showExitDialog();
								break;
						}
					} else if (modeSetting.equals("3")) {
						switch (getAdapterPosition()) {
							case 0:
								openSettings();
								break;
							case 1: // Vod
								openVod();
								break;
							case 2: // Kids
								openKidsPlayer();
								break;
							case 3: // Radio
								openRadio();
								break;
							case 4: // Exit
								showExitDialog();
								break;
						}
					}
					else
					{
					switch (getAdapterPosition()) {
						case 0:
							openSettings();
							break;
						case 1: // Vod
							openVod();
							break;
						case 2: // Kids
							openKidsPlayer();
							break;
						case 3: // Iptv
							openDefaultPlayer();
							break;
						case 4: // Sport
							openSportPlayer();
							break;
						case 5: // Radio
							openRadio();
							break;
						case 6: // Exit
							showExitDialog();
							break;
					}
				}
			}
			});
        }
    }
     /**
      * Runs a download speed test off the main thread. The library reports progress through
      * callbacks, and each progress report is turned into a formatted rate on screen.
      */
     public class SpeedTestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                @Override
                public void onCompletion(final SpeedTestReport report) {
                    // On completion the final rate is logged in octets/s and bit/s; the screen
                    // keeps the last progress value.
                    Log.v("speedtest", "[COMPLETED] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v("speedtest", "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                }
                @Override
				public void onError(SpeedTestError error, String message) {
				}
				@Override
				public void onProgress(final float percent, final SpeedTestReport report) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The library calls back on its own thread, so this is posted to the UI
								// thread. Any failure while
								// setting the text is ignored so the test keeps running.
								speedText.setText(getResources().getString(R.string.Choose_slider_java_BitRate) + formatSize(report.getTransferRateOctet().doubleValue()));
							} catch (Exception e) {
							}
						}
					});
				}
            });
            // The download runs through the library's socket, from the address in MyPrefs
            // SPEED_TEST (the public test file by default). The task returns null and has no
            // result to publish.
            speedTestSocket.startDownload(appPrefs.getString("SPEED_TEST", "http://ipv4.ikoula.testdebit.info/1M.iso"));

            return null;
        }
    
    }
    
    /**
     * Sets up the window, then preferences, mode, extras, views, speed test, carousel, clock and
     * connection display, in that order; the adapter depends on itemCount, and the key handlers
     * depend on modeSetting and sdkVersion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are set before setContentView, because Android requires
        // requestWindowFeature to come before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_carousel_preview);

		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		appPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The assignment stores the FIRST flag (default true) in firstRun. On first launch it
		// writes "1" for both display-list settings and then clears FIRST, so this block runs only
		// once per install.
		if (firstRun = appPrefs.getBoolean("FIRST", true)) {
			Toast.makeText(getBaseContext(), "*_*", Toast.LENGTH_SHORT).show();
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
			defaultPrefsEditor.putString("iptv_display_list", "1");
			defaultPrefsEditor.putString("vod_display_list", "1");
			// commit writes synchronously, so the values are stored before they are read a few
			// lines below.
			defaultPrefsEditor.commit();
			SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
			appPrefsEditor.putBoolean("FIRST", false);
			appPrefsEditor.commit();
		}
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		clockSetting = defaultPrefs.getString("curent_time_list", "1");
		modeSetting = defaultPrefs.getString("mode_list", "1");
		iptvDisplayMode = defaultPrefs.getString("iptv_display_list", "1");
		// Modes "2" and "3" show five entries centred on index 2; any other value shows seven
		// centred on index 3, the middle entry in both cases.
		if(modeSetting.equals("2") || modeSetting.equals("3")){
			itemCount = 5;
			startPosition = 2;
		}else{
			itemCount = 7;
			startPosition = 3;
		}
		DatabaseHelper myDbHelper = new DatabaseHelper(this);



		Intent intent = getIntent();
		// getExtras() is called directly, so this activity must be started with an extras bundle.
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		message = intent.getExtras().getString("MSG");
		packId = intent.getExtras().getString("PACK_ID");

		Log.v("UID_", uid);
		timeLayout = (RelativeLayout) findViewById(R.id.time);
		// The clock block is shown only when "curent_time_list" is "1"; any other value hides it
		// and frees its space.
		if(clockSetting.equals("1")){
			timeLayout.setVisibility(View.VISIBLE);
		}else{
			timeLayout.setVisibility(View.GONE);
		}

		accountInfoText		= (TextView) findViewById(R.id.userAccountInformation);
		connectionTypeText	= (TextView) findViewById(R.id.userTYpeConnection);
		speedText			= (TextView) findViewById(R.id.userSpeedConnection);
		connectionIcon   	= (ImageView) findViewById(R.id.img_type_cnx);
		ImageView connectionSpeedIcon = (ImageView) findViewById(R.id.img_speed_cnx);
		menuTimeText        = (TextView) findViewById(R.id.menu_time);

		app = (Global) getApplicationContext();
		app.getConnected();

		SpeedTestTask speed =null;

		try {
			// Starts the background speed test. If it cannot be started, the speed text shows the
			// zero-bitrate label instead.
			speed = new SpeedTestTask();
			speed.execute(new Void[0]);

		} catch (Exception e) {
			Log.v("eee", e.getLocalizedMessage());
			speedText.setText(getResources().getString(R.string.Choose_slider_java_BitRate_0));

		}
		DisplayMetrics m = getResources().getDisplayMetrics();
		// density is a scale relative to 160 dpi, so a density of 1.5 logs 240. This value and the
		// screen-size bucket below are only logged.
		int densityDpi = (int) (m.density * 160f);

		String sSize = "Other Screen size ";
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				sSize = "Large screen";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				sSize = "Normal screen";
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				sSize = "Small screen";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				sSize = "Xlarge screen";
				break;
		}

		Log.v("&&&&&", "Density Dpi : " + densityDpi);
		Log.v("&&&&&", "Screen Size : " + sSize);

		// Created here, after itemCount and modeSetting are set, because the adapter's constructor
		// and bind method read both.
		final MenuAdapter menuAdapter = new MenuAdapter(this);
        menuList = (RecyclerView) findViewById(R.id.list_horizontal);
		// Focus is given to the list so DPAD and Enter keys reach the carousel's key listener.
		menuList.requestFocus();
        setupCarousel(menuList, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), menuAdapter);
		// Stored for the exit dialog's choice between finish and finishAffinity.
		sdkVersion = android.os.Build.VERSION.SDK_INT;



		handler = new Handler();
		clockRunnable = new Runnable() {
			@Override
			public void run() {
				// Formats the current time as 24-hour HH:mm and reschedules itself every second.
				// The direct run() call below fills the clock at once instead of after the first
				// delay.
				timeFormat = new SimpleDateFormat("HH:mm");
				menuTimeText.setText(timeFormat.format(new Date()) +"");
				handler.postDelayed(clockRunnable, 1000);
			}
		};
		clockRunnable.run();

        accountInfoText.setSelected(true);
        connectionTypeText.setSelected(true);
        speedText.setSelected(true);
        	
        	// The message extra is shown as is.
        	accountInfoText.setText(message);
        	try{
        	// Non-digits are stripped before parsing, so "12 days" gives 12 and is drawn in red
        	// because it is below 15. With no digits at all, parseInt throws, and the message text
        	// keeps its default colour.
        	messageValue= Integer.parseInt(message.replaceAll("[\\D]", ""));
        	if(messageValue<15){
        		accountInfoText.setTextColor(Color.parseColor("#FC0000"));
        	}

        	
        	}catch(Exception e){
        		Log.v("eeee", e.getLocalizedMessage());
        	}

        	// The whole connection display sits in one try block; any exception stops the rest of
        	// it and is ignored, leaving those views as the layout defines them.
        	try {
        		
        		connectionManager = ConnectionClassManager.getInstance();
				DeviceBandwidthSampler.getInstance();
		        Log.v("ConnectionClass-Sample", "first : " + connectionManager.getCurrentBandwidthQuality().toString());
        		
        int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;		
		int SIGNAL_STRENGTH_POOR = 1;
		int SIGNAL_STRENGTH_MODERATE = 2;	
		int SIGNAL_STRENGTH_GOOD = 3;	
		int SIGNAL_STRENGTH_GREAT = 4;
        	 ConnectivityManager cm =  (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        	 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        	 if(activeNetwork != null){
        	    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
        	    	int numberOfLevels = 4;
        	    	 WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        	    	 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	    	 // calculateSignalLevel spreads the RSSI over 4 buckets, 0 to 3, and the chain
        	    	 // below shows level n as icon cnx_strenght_n, with anything unmatched shown
        	    	 // as strength 0.
        	    	 int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        	    	
        	    	connectionTypeText.setText(getResources().getString(R.string.Choose_slider_java_type_wifi));
        	    	if(level==SIGNAL_STRENGTH_NONE_OR_UNKNOWN){
						connectionIcon.setImageResource(R.drawable.cnx_strenght_0);
        	    	}else if(level==SIGNAL_STRENGTH_POOR){
						connectionIcon.setImageResource(R.drawable.cnx_strenght_1);
        	    	}else if(level==SIGNAL_STRENGTH_MODERATE){
						connectionIcon.setImageResource(R.drawable.cnx_strenght_2);
        	    	}else if(level==SIGNAL_STRENGTH_GOOD){
						connectionIcon.setImageResource(R.drawable.cnx_strenght_3);
        	    	}else if(level==SIGNAL_STRENGTH_GREAT){
						connectionIcon.setImageResource(R.drawable.cnx_strenght_4);
        	    	}else{
						connectionIcon.setImageResource(R.drawable.cnx_strenght_0);
        	    	}
        	    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET){
        	    	connectionTypeText.setText(getResources().getString(R.string.Choose_slider_java_type_ethernet));
					connectionIcon.setImageResource(R.drawable.cnx_sthernet);
        	    }else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
        	    	connectionTypeText.setText(getResources().getString(R.string.Choose_slider_java_type_mobile_data));
					connectionIcon.setImageResource(R.drawable.cnx_mobile_data);
        	    	if (activeNetwork.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS &&
                            activeNetwork.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE &&
                            activeNetwork.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_0 &&
                            activeNetwork.getSubtype() != TelephonyManager.NETWORK_TYPE_EVDO_A){
        	    		activeNetwork.getSubtype();
        	    	}
        	    }
        	 }else{
        		 // With no active network, only a long toast is shown; the type text and icon keep
        		 // their layout values.
        		 Toast.makeText(getBaseContext(), getResources().getString(R.string.Choose_slider_java_not_connected), Toast.LENGTH_LONG).show();
        	 }
        	 
			// A second lookup also checks isConnected, so a network that is present but not
			// connected reports false.
			ConnectivityManager cm2 = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork2 = cm2.getActiveNetworkInfo();
			if (activeNetwork2 != null && activeNetwork2.isConnected()) {
				onConnectionState(true);
			} else {
				onConnectionState(false);
			}
        
        } catch (Exception e) {  }

		// Runtime permission checks exist only from Android 6.0 (API 23); older versions grant the
		// permission at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasStoragePermission()) {
				requestStoragePermission();
			}
		}

		
    }
  
    @Override
	protected void onDestroy() {
		// Kills the app's own process when this activity is destroyed, so anything else in that
		// process stops with it.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
    /**
     * Returns false, so the key is reported as not handled. Back presses feed the five-press code,
     * and left/right move startPosition and scroll the carousel to it.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("back_pressed", "yes");
			keyBuffer = keyBuffer + "0";
			handleCode(keyBuffer);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// The bounds keep startPosition in range: with 7 entries starting at 3, three left
			// presses reach 0 and further ones are ignored.
			if (startPosition > 0) {
				menuList.smoothScrollToPosition(--startPosition);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (startPosition < itemCount - 1) {
				menuList.smoothScrollToPosition(++startPosition);
			}
		}
		return false;
	}

// five back presses clear the cached lists and the stored hash
private void handleCode(String buffer) {
        // Matches exactly five accumulated back presses; the buffer is then reset so the next five
        // can trigger it again.
        if (buffer.equals("00000")) {
			resetUpdateCache();
			keyBuffer = "";
		}
	}
/**
 * Deletes the five cached list files from the app's files directory, then clears HASH in "MyPrefs"
 * with a synchronous commit and confirms with a toast.
 */
private void resetUpdateCache() {
String[] cacheKeys = {"getall_live", "getall_epg", "getall_mov", "getall_ser", "getall_radio"};
for (String key : cacheKeys) {
	deleteCacheFile(key);
}
	SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("HASH", "");
	editor.commit();
	Toast.makeText(getBaseContext(), getResources().getString(R.string.update_done_successfully), Toast.LENGTH_SHORT).show();
}


	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * If the system says a rationale should be shown, only a toast is shown and no request is
	 * made; otherwise the permission is requested with request code 1.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				1);

		}
	}

	/**
	 * Handles request code 1 only and logs whether the first result was granted; an empty result
	 * array counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("value", "Permission Granted, Now you can use local drive .");
				} else {
					Log.e("value", "Permission Denied, You cannot use local drive .");
				}
				break;
			}
		}
	}
}
