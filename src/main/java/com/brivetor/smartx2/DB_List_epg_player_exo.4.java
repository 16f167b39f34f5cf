package com.brivetor.smartx2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import adapters.ChannelAdapter;
import adapters.ChannelAdapterData;
import database.DatabaseHelper;
import models.ChannelItem;
import models.ChannelItem2;
import models.EpgEntry;
import models.ReplayItem;
import models.ReplayPackItem;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import n4.i_2;
import n4.p_2;
import org.json.JSONArray;
import org.json.JSONObject;

public class DB_List_epg_player_exo extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {

    /**
     * Shows the loading overlay, runs loadChannels2 for the category id in params[0], then starts
     * ChannelListUpdateTask. The load itself runs on the main thread because doInBackground only
     * posts it with runOnUiThread; the worker thread returns at once.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(final String... params) {
            // The runnable is queued on the main looper before doInBackground returns. AsyncTask
            // queues onPostExecute on the same looper only after that, so loadChannels2 has
            // already run when onPostExecute notifies the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannels2(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelAdapter.notifyDataSetChanged();
            channelLoadingLayout.setVisibility(View.GONE);
            // This reads the categoryIndex field when the load ends, not the id that was passed to
            // execute. If another category is opened before this point, the update runs for the
            // newer one.
            new ChannelListUpdateTask().execute(String.valueOf(categoryIndex));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            // The adapter is cleared before the load so channels of the previously opened category
            // never mix with the new ones.
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    /**
     * Runs searchChannels for the query in params[0] while the loading overlay is up. Unlike
     * CategoryLoadTask, the search body runs on the worker thread.
     */
    public class SearchTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(final String... params) {
            searchChannels(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelLoadingLayout.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            // Emptied first so the list shows only what this query produces.
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    /**
     * Filled from intent extras in onCreate. Because they are static, they are shared by every
     * instance of this activity and keep their values after it finishes.
     */
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    static String message;
    static String categoryType;
    static String apiUrl;
    static String hashValue;
    static String apiBaseUrl;

    /**
     * Records which list is showing: 1 categoryList, 2 epgListView, 3 channelList, 4
     * channelListView (channels of one pack or a search). Every navigation step sets it together
     * with isFavoriteMode and isLocked and logs all three.
     */
    int level;
    Button focusButton;
    RelativeLayout bufferingLayout;
    RelativeLayout passwordLayout;
    GestureDetector gestureDetector;
    RelativeLayout epgInfoLayout;
    TextView channelTitleSmall;
    SharedPreferences defaultPrefs;
    RelativeLayout channelLoadingLayout;
    TextView epgNowText;
    String cacheKey;
    LinearLayout categoryContainer;
    TextView durationText;
    String cacheDir;
    LinearLayout channelPanel;
    TextView countText;
    SharedPreferences appPrefs;
    LinearLayout groupContainer;
    TextView endTimeText;
    LinearLayout playerContainer;
    TextView ageText;
    LinearLayout channelButtonsLayout;
    LinearLayout epgContainer;
    TextView categoryText;
    LinearLayout channelInfoRight;
    LinearLayout epgContainer2;
    TextView epgText;
    String storedPassword;
    LinearLayout levelPanel;
    ImageView logoImageMain;
    File channelFile;
    LinearLayout epgInfoPanel;
    TextView numberText;
    File epgFile;
    LinearLayout bottomContainer;
    File cacheDir2;
    ListView categoryList;
    String lastKeyword;
    ListView epgListView;
    SimpleDateFormat timeFormat;
    ListView channelList;
    ProgressBar loadingBar;
    ListView channelListView;
    TextView errorText;
    ListView epgList;
    Button addFavoriteButton;
    ListView epgList2;
    Button removeFavoriteButton;
    ListView epgReplayPackList;
    Button addLockButton;
    LinearLayout infoPanel;
    Button removeLockButton;
    LinearLayout controlBar;
    Button backButton;
    TextView detailText;
    Button addHomeButton;
    TextView channelNameText;
    Button prevButton;
    TextView dateText;
    Button addLockButtonB;
    TextView currentInfoFullscreen;
    Button removeLockButtonB;
    TextView currentStartFullscreen;
    int channelIndex;
    TextView currentEndFullscreen;
    JSONObject infoJson;
    TextView channelNameText2;
    DatabaseHelper appSettings;
    JSONObject channelJson;
    TextView nextStartFullscreen;
    /**
     * Row of the last long-pressed or clicked item. The pack panel and its home and lock buttons
     * use it as an index into channelItems. The channel panel, the password panel and backButton
     * use it as an index into channelItems2. It is therefore meaningful only for the list that set
     * it last.
     */
    int selectedIndex;
    JSONArray epgArray;
    TextView nextEndFullscreen;
    String currentTitle;
    JSONArray channelArray;
    ProgressBar progressBar;
    EditText passwordInput;
    JSONArray allChannels;
    ImageView logoFullscreen;
    JSONArray categoriesArray;
    TextView loadingText;
    String currentKey;
    JSONArray favoritesJson;
    ArrayList<ReplayPackItem> replayDates;
    int categoryCount;
    int channelCount;
    ArrayList<ReplayItem> replayItems;
    String channelName;
    String channelId;
    String channelEpgId;
    /**
     * Pack rows shown at levels 1 to 3. Every ChannelAdapterData created here wraps this same list
     * object, so whatever refills it changes all three pack lists at once.
     */
    ArrayList<ChannelItem> channelItems;
    boolean loading;
    String channelLogo;
    ChannelAdapterData bouquetAdapter;
    TextView lockText;
    String channelUrl;
    /**
     * Channel rows shown at level 4. Each new ChannelAdapter wraps this same list, so replacing
     * the adapter keeps the rows until a task clears them.
     */
    ArrayList<ChannelItem2> channelItems2;
    ImageView iconLeft;
    String devicePattern;
    ChannelAdapter channelAdapter;
    ImageView iconRight;
    TextView channelTitleMain;
    private PlayerView playerView;
    TextView groupEpg;
    private LinearLayout controlsLayout;
    ArrayList<EpgEntry> epgEntries;
    TextView channelTitleOverlay;
    private i_2.a_2 mediaSourceFactory;
    Global globalState;
    TextView groupEpgReplay;
    private g3.i0_2 player;
    String aesKeySource;
    TextView bufferText;
    String devicePassword;
    Long startTimestamp;
    Handler uiHandler;
    SearchView searchView;
    private k4.c_2.d_2 playerTrackSelector;
    Runnable clockTask;
    String searchQuery;
    TextView bufferingInfoFullscreen;
    /**
     * True while a pack list is the last thing opened, false once a channel list is open. Search
     * branches on it: true starts SearchTask, false filters only the adapter of the open channel
     * list.
     */
    Boolean enabled = Boolean.TRUE;
    /**
     * Copied from the adult flag of the last clicked pack, even when that pack's password prompt
     * is cancelled. While it is true, the channel panel shows its favourite button disabled.
     */
    boolean falseFlagC = false;
    boolean controlsVisible = false;
    /**
     * Channel id of the channel now playing. A click on a row with the same id goes fullscreen
     * instead of reloading. Focusing the search field resets it to "", so the next click always
     * plays.
     */
    String currentChannelId = "";
    /**
     * These Boolean wrappers start as null; the first level log in onCreate prints null for both.
     */
    Boolean isFavoriteMode;
    Boolean isLocked;
    String currentTime;
    int currentIndex;
    /**
     * True when the password panel was opened to play a locked channel. False when it was opened
     * to remove a channel's lock. backButton chooses its action from this flag.
     */
    Boolean isKids;
    int currentPackId;
    int categoryIndex;

    /**
     * Sets up the whole screen in this order: window flags, preferences and stored passwords, view
     * bindings, the clock, intent extras, list adapters, then every listener. It ends by starting
     * LiveLengthTask.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the framework throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display from sleeping during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_epg_player_exo);

        channelFile = new File(getApplicationContext().getFilesDir().getPath() +
                "/live.tar.gz");
        epgFile = new File(getApplicationContext().getFilesDir().getPath() +
                "/epg.tar.gz");
        cacheDir2 = new File(getApplicationContext().getFilesDir().getPath());
        gestureDetector = new GestureDetector(getBaseContext(), new SwipeGestureListener());
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        startTimestamp = System.currentTimeMillis() / 1000L;
        startTimestamp.toString();
        appSettings = new DatabaseHelper(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "1" enables the lock prompts checked in the list listeners; the default "2" lets locked
        // items open without a password. It is read here into a field, so the "1" written later by
        // the lock dialogs does not change currentKey by itself.
        currentKey = defaultPrefs.getString("security_list", "2");
        // "1" shows the clock panel when the player goes fullscreen.
        cacheKey = defaultPrefs.getString("curent_time_list", "1");
        cacheDir = defaultPrefs.getString("mode_list", "1");
        Log.v("iptv_mode", cacheDir);
        appPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // currentTitle and storedPassword both read STORAGE_PASSWORD. currentTitle defaults to ""
        // and is re-read by the lock buttons. storedPassword defaults to null, is read only here,
        // and is what the pack and pack-lock dialogs compare against.
        currentTitle = appPrefs.getString("STORAGE_PASSWORD", "");
        apiUrl = appPrefs.getString("CHECK", "");
        hashValue = appPrefs.getString("HASH", "");
        storedPassword = appPrefs.getString("STORAGE_PASSWORD", null);
        Log.v("HASH_2", hashValue);
        mediaSourceFactory = new p_2(getBaseContext(), o4.i0_2.I(getBaseContext(), "exoplayer_video"), null);

        // Bind the player to the view.
        findViewById(R.id.root).setOnClickListener(this);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);

        channelButtonsLayout = (LinearLayout) findViewById(R.id.epg_bottom_replay);
        channelInfoRight = (LinearLayout) findViewById(R.id.epg_bottom_replay_fs);
        playerTrackSelector = new k4.c_2.e_2().a();

        loadingText = (TextView) findViewById(R.id.loading_epg_text);
        TextView loadingText2 = (TextView) findViewById(R.id.num_channel);

        passwordInput = (EditText) findViewById(R.id.password_lock);
        addFavoriteButton = (Button) findViewById(R.id.btn_add_favorite);
        removeFavoriteButton = (Button) findViewById(R.id.btn_supp_favorite);
        addLockButton = (Button) findViewById(R.id.btn_add_lock);
        removeLockButton = (Button) findViewById(R.id.btn_supp_lock);

        addHomeButton = (Button) findViewById(R.id.btn_add_home);
        prevButton = (Button) findViewById(R.id.btn_supp_home);
        addLockButtonB = (Button) findViewById(R.id.btn_add_lock_b);
        removeLockButtonB = (Button) findViewById(R.id.btn_supp_lock_b);

        backButton = (Button) findViewById(R.id.btn_submit);

        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering);
        passwordLayout = (RelativeLayout) findViewById(R.id.relative_password_lock);

        channelPanel = (LinearLayout) findViewById(R.id.container_list_epg_player);
        groupContainer = (LinearLayout) findViewById(R.id.container_list);
        LinearLayout epgPlayerContainer = (LinearLayout) findViewById(R.id.container_epg_player);
        playerContainer = (LinearLayout) findViewById(R.id.container_player);
        epgContainer = (LinearLayout) findViewById(R.id.container_epg);
        categoryContainer = (LinearLayout) findViewById(R.id.container_image_thumbnail);

        epgContainer2 = (LinearLayout) findViewById(R.id.linearLayout_options);
        levelPanel = (LinearLayout) findViewById(R.id.linearLayout_options_pack);
        infoPanel = (LinearLayout) findViewById(R.id.time_fullscreen_linearlayout);

        epgList2 = (ListView) findViewById(R.id.listview_epg_replay);
        epgReplayPackList = (ListView) findViewById(R.id.listview_epg_replay_pack);
        categoryList = (ListView) findViewById(R.id.listview_pack);
        epgListView = (ListView) findViewById(R.id.listview_pack_2);
        channelList = (ListView) findViewById(R.id.listview_pack_3);
        channelListView = (ListView) findViewById(R.id.listview_channels);

        epgList = (ListView) findViewById(R.id.listview_epg);
        channelTitleSmall = (TextView) findViewById(R.id.channel_name_epg);
        epgNowText = (TextView) findViewById(R.id.textView_current_info);
        durationText = (TextView) findViewById(R.id.textView_next_info);

        logoImageMain = (ImageView) findViewById(R.id.image_logo);
        logoFullscreen = (ImageView) findViewById(R.id.image_logo_fullscreen);

        numberText = (TextView) findViewById(R.id.groupe_epg);
        dateText = (TextView) findViewById(R.id.channel_name_group_fullscreen);
        countText = (TextView) findViewById(R.id.textView_current_time_start);
        endTimeText = (TextView) findViewById(R.id.textView_current_time_end);
        ageText = (TextView) findViewById(R.id.textView_next_time_start);
        categoryText = (TextView) findViewById(R.id.textView_next_time_end);

        loadingBar = (ProgressBar) findViewById(R.id.progressBar_epg_00);
        errorText = (TextView) findViewById(R.id.progressBar_epg_00_txt);
        epgText = (TextView) findViewById(R.id.progressBar_error_message);

        controlBar = (LinearLayout) findViewById(R.id.epg_fullscreen);
        LinearLayout controlPanel1 = (LinearLayout) findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout controlPanel2 = (LinearLayout) findViewById(R.id.sous_epg_fullscreen);
        LinearLayout controlPanel3 = (LinearLayout) findViewById(R.id.sous_epg_2_fullscreen);

        channelNameText = (TextView) findViewById(R.id.channel_name_epg_fullscreen);
        currentInfoFullscreen = (TextView) findViewById(R.id.textView_current_info_fullscreen);
        currentStartFullscreen = (TextView) findViewById(R.id.textView_current_time_start_fullscreen);
        currentEndFullscreen = (TextView) findViewById(R.id.textView_current_time_end_fullscreen);
        channelNameText2 = (TextView) findViewById(R.id.textView_next_info_fullscreen);
        nextStartFullscreen = (TextView) findViewById(R.id.textView_next_time_start_fullscreen);
        nextEndFullscreen = (TextView) findViewById(R.id.textView_next_time_end_fullscreen);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_epg_00_fullscreen);
        bufferingInfoFullscreen = (TextView) findViewById(R.id.textView_buffering_info_fullscreen);
        lockText = (TextView) findViewById(R.id.time_fullscreen_txt);
        detailText = (TextView) findViewById(R.id.epg_time_fullscreen);
        bottomContainer = (LinearLayout) findViewById(R.id.epg_info_replay);
        epgInfoPanel = (LinearLayout) findViewById(R.id.epg_info);
        iconRight = (ImageView) findViewById(R.id.image_epg_replay);

        iconLeft = (ImageView) findViewById(R.id.image_epg);
        channelTitleMain = (TextView) findViewById(R.id.name_epg);
        groupEpg = (TextView) findViewById(R.id.group_epg);
        channelTitleOverlay = (TextView) findViewById(R.id.name_epg_replay);
        groupEpgReplay = (TextView) findViewById(R.id.group_epg_replay);
        bufferText = (TextView) findViewById(R.id.date_epg_replay);

        epgInfoLayout = (RelativeLayout) findViewById(R.id.relative_layout_epg_info);
        RelativeLayout epgInfoLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_container_list);
        channelLoadingLayout = (RelativeLayout) findViewById(R.id.relative_layout_container_list_epg);
        LinearLayout listviewPackLayout = (LinearLayout) findViewById(R.id.listview_pack_linearLayuot);

        searchView = (SearchView) findViewById(R.id.iptv_search);
        globalState = ((Global) getApplicationContext());
        // If the encoding is unsupported, the exception is only printed and aesKeySource stays
        // null.
        try {
            aesKeySource = globalState.decodeBase64(globalState.getKeyEncoded());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        devicePassword = globalState.getPasscode();

        // Zone id used by the clock. TimeZone.getTimeZone returns GMT for an id it does not
        // recognise.
        lastKeyword = getGmtOffsetString();

        uiHandler = new Handler();
        // Each tick formats the current time as HH:mm in that zone, writes it to both clock views
        // and reschedules itself 1000 ms later on uiHandler. It keeps ticking for as long as the
        // posts stay queued.
        clockTask = new Runnable() {
            @Override
            public void run() {
                timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone(lastKeyword));
                currentTime = timeFormat.format(new Date());
                lockText.setText(currentTime);
                detailText.setText(currentTime);
                uiHandler.postDelayed(clockTask, 1000);
            }
        };

        // The first tick runs synchronously on this thread, so lockText and detailText must
        // already be bound before this line.
        clockTask.run(); // Start the clock

        Intent extra = getIntent();
        // getExtras() returns null when the launching intent has no extras, and these calls then
        // throw. Callers must always pass the bundle.
        activeCode = extra.getExtras().getString("ACTIVECODE");
        uid = extra.getExtras().getString("UID");
        serial = extra.getExtras().getString("SERIAL");
        model = extra.getExtras().getString("MODEL");
        extra.getExtras().getString("PACK_ID");
        message = extra.getExtras().getString("MSG");
        categoryType = extra.getExtras().getString("MODE");

        // Replay //
        replayDates = new ArrayList<>();
        replayItems = new ArrayList<>();
        // List TV //
        channelItems = new ArrayList<>();
        channelItems2 = new ArrayList<>();
        // EPG //
        epgEntries = new ArrayList<>();
        // Categories List //
        bouquetAdapter = new ChannelAdapterData(this, R.layout.db_b_iptv_home, channelItems);
        categoryList.setAdapter(bouquetAdapter);
        categoryList.setVisibility( View.VISIBLE);
        epgListView.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        level = 1;
        Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, final int position, long id) {
                // Set before any password check, so cancelling the prompt still leaves the flag
                // describing this pack.
                if (channelItems.get(position).getAdult().equals("1")) {
                    falseFlagC = true;
                } else {
                    falseFlagC = false;
                }
                // A password is asked when the pack shows the full-lock icon and locks are on.
                // Adult packs always ask, whatever the security setting.
                if(((channelItems.get(position).getLockIcon()==R.drawable.lock_fully) && (currentKey.equals("1"))) || (channelItems.get(position).getAdult().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    // The Material alert dialog theme exists only from API 21; older devices get
                    // the default theme.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    // Numeric keypad with masked digits.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Either the saved lock password or the device passcode from
                                    // Global unlocks.
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        // A pack flagged with channels opens its channel list at
                                        // level 4. Any other pack opens its sub-packs in
                                        // epgListView at level 2.
                                        if(channelItems.get(position).getHasChannels().equals("1")) {
                                            enabled = false;
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                                            // parseInt throws NumberFormatException for a
                                            // non-numeric id; pack and parent ids must be numeric
                                            // strings.
                                            categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                                            channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                            channelListView.setAdapter(channelAdapter);

                                            categoryList.setVisibility(View.GONE);
                                            epgListView.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.VISIBLE);
                                            isFavoriteMode = false; isLocked = false; level = 4;
                                            groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            dateText.setText(channelItems.get(position).getName());
                                            // Pack id -9999 is filled by ChannelDbLoadTask instead
                                            // of CategoryLoadTask. The long-press handlers also
                                            // keep this id out of the home and lock panel.
                                            if (channelItems.get(position).getId().equals("-9999")) {
                                                ChannelDbLoadTask task = new ChannelDbLoadTask();
                                                task.execute();
                                            } else {
                                                CategoryLoadTask task = new CategoryLoadTask();
                                                task.execute(String.valueOf(categoryIndex));
                                            }
                                        } else {
                                            enabled = true;
                                            categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                                            currentPackId = Integer.parseInt(channelItems.get(position).getPackId());
                                            bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, channelItems);
                                            epgListView.setAdapter(bouquetAdapter);

                                            // Pack id 8888 loads sub-packs with parent "0" instead
                                            // of its own id.
                                            if (channelItems.get(position).getId().equals("8888")) {
                                                ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                                task2.execute("0");
                                            } else {
                                                ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                                task2.execute(String.valueOf(categoryIndex));
                                            }

                                            categoryList.setVisibility(View.GONE);
                                            epgListView.setVisibility(View.VISIBLE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            level = 2;
                                            isFavoriteMode = true; isLocked = false;
                                        }

                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);

                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                } else {
                    // No prompt needed: same navigation as the unlocked branch of the dialog
                    // above.
                    if (channelItems.get(position).getHasChannels().equals("1")) {
                        enabled = false;
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                        categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                        channelListView.setAdapter(channelAdapter);

                        categoryList.setVisibility(View.GONE);
                        epgListView.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        isFavoriteMode = false; isLocked = false; level = 4;
                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        dateText.setText(channelItems.get(position).getName());
                        if (channelItems.get(position).getId().equals("-9999")) {
                            ChannelDbLoadTask task = new ChannelDbLoadTask();
                            task.execute();
                        } else {
                            CategoryLoadTask task = new CategoryLoadTask();
                            task.execute(String.valueOf(categoryIndex));
                        }
                    } else {
                        enabled = true;
                        categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                        currentPackId = Integer.parseInt(channelItems.get(position).getPackId());
                        bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, channelItems);
                        epgListView.setAdapter(bouquetAdapter);

                        if (channelItems.get(position).getId().equals("8888")) {
                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                            task2.execute("0");
                        } else {
                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                            task2.execute(String.valueOf(categoryIndex));
                        }

                        categoryList.setVisibility(View.GONE);
                        epgListView.setVisibility(View.VISIBLE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        level = 2;
                        isFavoriteMode = true;
                        isLocked = false;
                    }

                    Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);

                }
            }
        });
        // Click at level 2. A pack with channels opens its channel list at level 4. Otherwise its
        // sub-packs open in channelList at level 3. There is no special case here for -9999 or
        // 8888.
        epgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, final int position, long id) {
                if (channelItems.get(position).getAdult().equals("1")) {
                    falseFlagC = true;
                } else {
                    falseFlagC = false;
                }
                if(((channelItems.get(position).getLockIcon()==R.drawable.lock_fully) && (currentKey.equals("1"))) || (channelItems.get(position).getAdult().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        if(channelItems.get(position).getHasChannels().equals("1")) {
                                            enabled = false;
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                                            categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                                            channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                            channelListView.setAdapter(channelAdapter);
                                            CategoryLoadTask task = new CategoryLoadTask();
                                            task.execute(String.valueOf(categoryIndex));

                                            categoryList.setVisibility(View.GONE);
                                            epgListView.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.VISIBLE);
                                            groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                            dateText.setText(channelItems.get(position).getName());
                                            isFavoriteMode = true;
                                            isLocked = false;
                                            level = 4;
                                        } else {
                                            enabled = true;
                                            categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                                            bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, channelItems);
                                            channelList.setAdapter(bouquetAdapter);

                                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                            task2.execute(String.valueOf(categoryIndex));

                                            categoryList.setVisibility(View.GONE);
                                            epgListView.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            channelListView.setVisibility(View.GONE);
                                            isFavoriteMode = true;
                                            isLocked = true;
                                            level = 3;

                                        }
                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                }  else {
                    // No prompt needed: same navigation as the unlocked branch of the dialog
                    // above.
                    if (channelItems.get(position).getHasChannels().equals("1")) {
                        enabled = false;
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                        categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                        channelListView.setAdapter(channelAdapter);
                        CategoryLoadTask task = new CategoryLoadTask();
                        task.execute(String.valueOf(categoryIndex));

                        categoryList.setVisibility(View.GONE);
                        epgListView.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                        dateText.setText(channelItems.get(position).getName());
                        isFavoriteMode = true;
                        isLocked = false;
                        level = 4;
                    } else {
                        enabled = true;
                        categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                        bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, channelItems);
                        channelList.setAdapter(bouquetAdapter);

                        ChannelLoadTask2 task2 = new ChannelLoadTask2();
                        task2.execute(String.valueOf(categoryIndex));

                        categoryList.setVisibility(View.GONE);
                        epgListView.setVisibility(View.GONE);
                        channelList.setVisibility(View.VISIBLE);
                        channelListView.setVisibility(View.GONE);
                        isFavoriteMode = true;
                        isLocked = true;
                        level = 3;

                    }
                    Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
                }
            }
        });
        // Click at level 3 always opens the pack's channel list at level 4, whatever its
        // hasChannels flag says.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, final int position, long id) {
                if (channelItems.get(position).getAdult().equals("1")) {
                    falseFlagC = true;
                } else {
                    falseFlagC = false;
                }
                if(((channelItems.get(position).getLockIcon()==R.drawable.lock_fully) && (currentKey.equals("1"))) || (channelItems.get(position).getAdult().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();
                                        enabled = false;
                                        categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                        channelListView.setAdapter(channelAdapter);
                                        CategoryLoadTask task = new CategoryLoadTask();
                                        task.execute(String.valueOf(categoryIndex));

                                        categoryList.setVisibility(View.GONE);
                                        epgListView.setVisibility(View.GONE);
                                        channelList.setVisibility(View.GONE);
                                        channelListView.setVisibility(View.VISIBLE);
                                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                        numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                                        dateText.setText(channelItems.get(position).getName());
                                        isFavoriteMode = true;
                                        isLocked = true;
                                        level = 4;
                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                } else {
                    // No prompt needed: same navigation as the unlocked branch of the dialog
                    // above.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();
                    enabled = false;
                    categoryIndex = Integer.parseInt(channelItems.get(position).getId());
                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    CategoryLoadTask task = new CategoryLoadTask();
                    task.execute(String.valueOf(categoryIndex));

                    categoryList.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);
                    groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                    groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                    numberText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+channelItems.get(position).getName());
                    dateText.setText(channelItems.get(position).getName());
                    isFavoriteMode = true;
                    isLocked = true;
                    level = 4;
                    Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
                }
            }
        });
        // Long press opens the home and lock panel only for packs with channels, and never for
        // -9999. Returning true consumes the event, so the item click does not also fire.
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((channelItems.get(position).getHasChannels().equals("1")) && (!channelItems.get(position).getId().equals("-9999"))) {
                    Log.v("code_parental_status", currentKey);
                    selectedIndex = position;
                    levelPanel.setVisibility(View.VISIBLE);
                    levelPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = levelPanel.getLayoutParams();
                    layoutParams.width = categoryList.getWidth();
                    levelPanel.setLayoutParams(layoutParams);
                    levelPanel.setTranslationX(view.getX());
                    // Places the panel 100 px below the top of the pressed row, as wide as the
                    // list.
                    levelPanel.setTranslationY(view.getY() + 100);

                    // The stored home and lock state decide which button of each add/remove pair
                    // is visible. Only one button of a pair shows, and the home one takes focus
                    // for remote navigation.
                    boolean chFind = appSettings.isPackInHome(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    boolean chFind2 = appSettings.isPackLocked(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    if (chFind) {
                        addHomeButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.VISIBLE);
                        prevButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (chFind2) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        epgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((channelItems.get(position).getHasChannels().equals("1")) && (!channelItems.get(position).getId().equals("-9999"))) {
                    selectedIndex = position;
                    levelPanel.setVisibility(View.VISIBLE);
                    levelPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = levelPanel.getLayoutParams();
                    layoutParams.width = epgListView.getWidth();
                    levelPanel.setLayoutParams(layoutParams);
                    levelPanel.setTranslationX(view.getX());
                    levelPanel.setTranslationY(view.getY() + 100);

                    boolean chFind = appSettings.isPackInHome(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    boolean chFind2 = appSettings.isPackLocked(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    if (chFind) {
                        addHomeButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.VISIBLE);
                        prevButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (chFind2) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((channelItems.get(position).getHasChannels().equals("1")) && (!channelItems.get(position).getId().equals("-9999"))) {
                    selectedIndex = position;
                    levelPanel.setVisibility(View.VISIBLE);
                    levelPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = levelPanel.getLayoutParams();
                    layoutParams.width = channelList.getWidth();
                    levelPanel.setLayoutParams(layoutParams);
                    levelPanel.setTranslationX(view.getX());
                    levelPanel.setTranslationY(view.getY() + 100);

                    boolean chFind = appSettings.isPackInHome(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    boolean chFind2 = appSettings.isPackLocked(Integer.valueOf(channelItems.get(selectedIndex).getId()));

                    if (chFind) {
                        addHomeButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.VISIBLE);
                        prevButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (chFind2) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Favourite and lock panel for a channel at level 4. It indexes channelItems2, unlike the
        // pack panels. The custom controls are hidden so they do not cover it.
        channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                controlsLayout.setVisibility(View.GONE);
                selectedIndex = position;
                epgContainer2.setVisibility(View.VISIBLE);
                epgContainer2.bringToFront();
                ViewGroup.LayoutParams layoutParams = epgContainer2.getLayoutParams();
                layoutParams.width = channelListView.getWidth();
                epgContainer2.setLayoutParams(layoutParams);
                epgContainer2.setTranslationX(view.getX());
                // No vertical offset here, unlike the pack panel; it sits at the row's own top.
                epgContainer2.setTranslationY(view.getY());

                boolean chFind = appSettings.isChannelFavorite(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                boolean chFindLock = appSettings.isChannelLocked(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                // Channels of an adult pack cannot be added to or removed from favorites
                if(falseFlagC) {
                    if (chFind) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setEnabled(false);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.setEnabled(false);
                        addFavoriteButton.requestFocus();
                    }
                    if (chFindLock) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                } else {
                    if (chFind) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.requestFocus();
                    }
                    if (chFindLock) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the row's icon is changed in place and the adapter notified, so the
                // list does not need to be reloaded.
                if (appSettings.addPackToHome(channelItems.get(selectedIndex).getId(), channelItems.get(selectedIndex).getName(), channelItems.get(selectedIndex).getLogo()
                        , channelItems.get(selectedIndex).getHasChannels(), channelItems.get(selectedIndex).getPackId(), channelItems.get(selectedIndex).getDescription(),
                        channelItems.get(selectedIndex).getOrder(), channelItems.get(selectedIndex).getAdult())) {
                    Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_home), Toast.LENGTH_SHORT).show();
                    addHomeButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButtonB.setVisibility(View.GONE);
                    levelPanel.setVisibility(View.GONE);
                    bouquetAdapter.getItem(selectedIndex).setHomeIcon(R.drawable.home);
                    bouquetAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // substring(3) drops the first three characters of the displayed name before
                // storing it; a name shorter than three characters throws
                // StringIndexOutOfBoundsException. The lock table receives the full name.
                if (appSettings.addChannelToFavorites(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName().substring(3),
                        channelItems2.get(selectedIndex).getUrl(), channelItems2.get(selectedIndex).getChannelId(), channelItems2.get(selectedIndex).getLogo(),
                        channelItems2.get(selectedIndex).getCategory(), channelItems2.get(selectedIndex).getReplayId(), channelItems2.get(selectedIndex).getEpg(), channelItems2.get(selectedIndex).getUserAgent(),
                        channelItems2.get(selectedIndex).getAddress())) {
                    Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" "+getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    epgContainer2.setVisibility(View.GONE);
                    channelAdapter.getItem(selectedIndex).setFavoriteIcon(R.drawable.star_fully);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(),channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_fav), Toast.LENGTH_SHORT).show();
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSettings.deletePackFromHome(Integer.valueOf(channelItems.get(selectedIndex).getId()))) {
                    Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_home), Toast.LENGTH_SHORT).show();
                    addHomeButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    levelPanel.setVisibility(View.GONE);
                    bouquetAdapter.getItem(selectedIndex).setHomeIcon(R.drawable.home_empty);
                    bouquetAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        removeFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSettings.deleteChannelFromFavorites(Integer.valueOf(channelItems2.get(selectedIndex).getId()))) {
                    Toast.makeText(getBaseContext(),  channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    epgContainer2.setVisibility(View.GONE);
                    channelAdapter.getItem(selectedIndex).setFavoriteIcon(R.drawable.star_empty);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every click, so a password saved earlier in this session is seen
                // here.
                currentTitle = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!currentTitle.equals("")) {
                    if (appSettings.addChannelToLock(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getUrl(),
                            channelItems2.get(selectedIndex).getChannelId(), channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getCategory(),
                            channelItems2.get(selectedIndex).getReplayId(), channelItems2.get(selectedIndex).getEpg(), channelItems2.get(selectedIndex).getUserAgent(),
                            channelItems2.get(selectedIndex).getAddress())) {
                        Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();

                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.GONE);
                        epgContainer2.setVisibility(View.GONE);

                        channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                        channelAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No password yet: ask for a new one before locking
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getBaseContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);

                    final EditText input2 = new EditText(getBaseContext());
                    input2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input2);
                    builder.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both entries must match. The password is saved with commit,
                                    // which writes before returning, so the lock is added only
                                    // after the password is stored.
                                    if(input.getText().toString().equals(input2.getText().toString())) {
                                        SharedPreferences appPrefs = getBaseContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", input2.getText().toString());
                                        editor.commit();

                                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor editor2 = defaultPrefs.edit();
                                        // Turns the lock prompts on in preferences for the next
                                        // time currentKey is read.
                                        editor2.putString("security_list", "1");
                                        editor2.commit();

                                        if (appSettings.addChannelToLock(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getUrl(),
                                                channelItems2.get(selectedIndex).getChannelId(), channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getCategory(),
                                                channelItems2.get(selectedIndex).getReplayId(), channelItems2.get(selectedIndex).getEpg(), channelItems2.get(selectedIndex).getUserAgent(),
                                                channelItems2.get(selectedIndex).getAddress())) {
                                            Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();

                                            addFavoriteButton.setVisibility(View.GONE);
                                            removeFavoriteButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButton.setVisibility(View.GONE);
                                            epgContainer2.setVisibility(View.GONE);
                                            channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                                            channelAdapter.notifyDataSetChanged();
                                        }  else {
                                            Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(dialogLayout)
                            .show();


                }

            }
        });
        // Removing a channel lock needs the password. This opens the password panel with isKids
        // false, so backButton deletes the lock instead of playing. The player is released while
        // the panel is up.
        removeLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                epgContainer2.setVisibility(View.GONE);
                isKids = false;
                passwordLayout.setVisibility(View.VISIBLE);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                passwordInput.getText().toString();
                releasePlayer();
                categoryContainer.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as addLockButton, but for the long-pressed pack in channelItems, and it
        // updates bouquetAdapter.
        addLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTitle = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!currentTitle.equals("")) {
                    if (appSettings.addPackToLock(channelItems.get(selectedIndex).getId(), channelItems.get(selectedIndex).getName(), channelItems.get(selectedIndex).getLogo()
                            , channelItems.get(selectedIndex).getHasChannels(), channelItems.get(selectedIndex).getPackId(), channelItems.get(selectedIndex).getDescription(),
                            channelItems.get(selectedIndex).getOrder(), channelItems.get(selectedIndex).getAdult())) {
                        Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();
                        addHomeButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.GONE);
                        levelPanel.setVisibility(View.GONE);
                        bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                        bouquetAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No password yet: ask for a new one before locking
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getBaseContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);

                    final EditText input2 = new EditText(getBaseContext());
                    input2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input2);
                    builder.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(input2.getText().toString())) {
                                        SharedPreferences appPrefs = getBaseContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", input2.getText().toString());
                                        editor.commit();

                                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor editor2 = defaultPrefs.edit();
                                        editor2.putString("security_list", "1");
                                        editor2.commit();

                                        if (appSettings.addPackToLock(channelItems.get(selectedIndex).getId(), channelItems.get(selectedIndex).getName(), channelItems.get(selectedIndex).getLogo()
                                                , channelItems.get(selectedIndex).getHasChannels(), channelItems.get(selectedIndex).getPackId(), channelItems.get(selectedIndex).getDescription(),
                                                channelItems.get(selectedIndex).getOrder(), channelItems.get(selectedIndex).getAdult())) {
                                            Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();
                                            addHomeButton.setVisibility(View.GONE);
                                            prevButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButtonB.setVisibility(View.GONE);
                                            levelPanel.setVisibility(View.GONE);
                                            bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                                            bouquetAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(dialogLayout)
                            .show();


                }

            }
        });
        // Removing a pack lock asks for the password in a dialog rather than in the password
        // panel, and hides the pack panel first.
        removeLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHomeButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButtonB.setVisibility(View.GONE);
                levelPanel.setVisibility(View.GONE);

                AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                }
                final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                final EditText input = new EditText(getApplicationContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                dialogLayout.addView(input);
                builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                        .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // storedPassword is the value read in onCreate; a password first
                                // saved during this session is not in it.
                                if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();

                                    if (appSettings.deletePackFromLock(Integer.valueOf(channelItems.get(selectedIndex).getId()))) {
                                        Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_lock), Toast.LENGTH_SHORT).show();
                                        bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_empty);
                                        bouquetAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getBaseContext(), channelItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(dialogLayout)
                        .show();
            }
        });
        // Single click on a channel. A locked channel with locks on asks for the password first.
        // An unlocked channel starts playing. Clicking the channel already playing switches to
        // fullscreen.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                selectedIndex = position;
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                if((channelItems2.get(position).getLockIcon()==R.drawable.lock_fully) && (currentKey.equals("1"))) {
                    isKids = true;
                    // Stops current playback so nothing plays behind the password panel.
                    releasePlayer();
                    currentChannelId = channelItems2.get(position).getChannelId();
                    passwordLayout.setVisibility(View.VISIBLE);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                    // Cleared so a previous entry is never resubmitted.
                    passwordInput.setText("");
                    categoryContainer.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                } else {
                    Log.v("chch_01", "not lock");
                    if (currentChannelId != channelItems2.get(position).getChannelId()) {
                        Log.v("chch_01", "not lock mode normal");
                        // Hide default controller since we use custom controller.
                        playerView.setUseController(false);
                        // Replay id ch0000 hides the replay buttons. INVISIBLE keeps their space,
                        // so the layout does not shift between channels.
                        if (channelItems2.get(position).getReplayId().equals("ch0000")) {
                            channelButtonsLayout.setVisibility(View.INVISIBLE);
                            channelInfoRight.setVisibility(View.INVISIBLE);
                        } else {
                            channelButtonsLayout.setVisibility(View.VISIBLE);
                            channelInfoRight.setVisibility(View.VISIBLE);
                        }
                        showChannelDetails(channelItems2.get(position).getId(), channelItems2.get(position).getName(), channelItems2.get(position).getChannelId(), channelItems2.get(position).getUrl(),
                                channelItems2.get(position).getLogo(), channelItems2.get(position).getGroup(), channelItems2.get(position).getBouquet(), channelItems2.get(position).getEpgId(), channelItems2.get(position).getNumber(),
                                channelItems2.get(position).getUrl2(), channelItems2.get(position).getUrl3(), channelItems2.get(position).getOnly(), channelItems2.get(position).getCategory(), channelItems2.get(position).getReplayId());

                        currentChannelId = channelItems2.get(position).getChannelId();
                        passwordLayout.setVisibility(View.GONE);
                    } else {
                        // Same channel clicked again: switch to fullscreen
                        try {
                            // focusButton may not be bound; the exception is caught and only
                            // logged so fullscreen still opens.
                            focusButton.requestFocus();
                        } catch (Exception e) {
                            Log.v("no_request", "btn_null");
                        }
                        if (cacheKey.equals("1")) {
                            infoPanel.setVisibility(View.VISIBLE);
                        } else{
                            infoPanel.setVisibility(View.GONE);
                        }
                        controlsLayout.setVisibility(View.VISIBLE);
                        // Each repeat click posts another hide that is never removed. A hide left
                        // over from an earlier click can therefore close the bar less than 5 s
                        // after a later click.
                        controlBar.setVisibility(View.VISIBLE);

                        // Hide the controller after 5 seconds
                        controlBar.postDelayed(new Runnable() {
                            public void run() {
                                controlBar.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                            }
                        }, 5000);

                        playerView.setUseController(true);
                        currentIndex = position;
                        groupContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        // Fullscreen: both side containers are gone, and padding and margins are
                        // zero so the player fills the window.
                        channelPanel.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParameter = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParameter.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(layoutParameter);
                        loading = true;
                    }
                }
            }
        });

        // Submit of the password panel. The entry is compared with currentTitle, which the lock
        // buttons refresh, or with the device passcode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                if(password.equals(currentTitle) || password.equals(devicePassword)) {
                    // Password asked to play a locked channel
                    if(isKids) {
                        channelListView.setSelection(selectedIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLayout.setVisibility(View.GONE);
                        showChannelDetails(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getChannelId(), channelItems2.get(selectedIndex).getUrl(),
                                channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getGroup(), channelItems2.get(selectedIndex).getBouquet(), channelItems2.get(selectedIndex).getEpgId(), channelItems2.get(selectedIndex).getNumber(),
                                channelItems2.get(selectedIndex).getUrl2(), channelItems2.get(selectedIndex).getUrl3(), channelItems2.get(selectedIndex).getOnly(), channelItems2.get(selectedIndex).getCategory(), channelItems2.get(selectedIndex).getReplayId());

                        currentChannelId = channelItems2.get(selectedIndex).getChannelId();
                        groupContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        channelPanel.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParameter = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParameter.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(layoutParameter);
                    } else {
                        // isKids false: remove this channel's lock, and on success clear its icon
                        // and play it.
                        boolean chFind2 = appSettings.deleteChannelFromLock(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                        if (chFind2) {
                            Toast toast = Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_lock), Toast.LENGTH_SHORT);
                            toast.show();

                            channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_empty);
                            channelAdapter.notifyDataSetChanged();
                            showChannelDetails(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getChannelId(), channelItems2.get(selectedIndex).getUrl(),
                                    channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getGroup(), channelItems2.get(selectedIndex).getBouquet(), channelItems2.get(selectedIndex).getEpgId(), channelItems2.get(selectedIndex).getNumber(),
                                    channelItems2.get(selectedIndex).getUrl2(), channelItems2.get(selectedIndex).getUrl3(), channelItems2.get(selectedIndex).getOnly(), channelItems2.get(selectedIndex).getCategory(), channelItems2.get(selectedIndex).getReplayId());

                            currentChannelId = channelItems2.get(selectedIndex).getChannelId();
                            channelListView.setSelection(selectedIndex);
                            channelAdapter.notifyDataSetChanged();
                            passwordLayout.setVisibility(View.GONE);
                        }
                        else {
                            Toast toast = Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_password_incorect), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Clearing currentChannelId makes the next channel click play the channel instead
                // of going fullscreen.
                if (b) {
                    showKeyboard(view.findFocus());
                    currentChannelId = "";
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String keyword) {
                // Typing searches only once the text has three or more characters. Shorter text
                // leaves the list unchanged.
                if (keyword.length()>2){
                    level = 4; isLocked = false; isFavoriteMode = false;
                    categoryList.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);

                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    searchQuery = keyword;

                    // In a pack list SearchTask runs. Inside a channel list only the open adapter
                    // is filtered.
                    if (enabled) {
                        Log.v("filtre_is", "all");
                        SearchTask task = new SearchTask();
                        task.execute(searchQuery);
                    } else {
                        try {
                            Log.v("filtre_is", "selected");
                            channelAdapter.getFilter().filter(keyword);
                        } catch (Exception e) {
                            Toast.makeText(getBaseContext(), "No Result was found !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Returning false leaves SearchView's own handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting accepts two characters, one fewer than typing requires.
                if (query.length()>1){
                    level = 4; isLocked = false; isFavoriteMode = false;
                    categoryList.setVisibility(View.GONE);
                    epgListView.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);

                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    searchQuery = query;

                    if (enabled) {
                        Log.v("filtre_is", "all");
                        SearchTask task = new SearchTask();
                        task.execute(searchQuery);
                    } else {
                        try {
                            Log.v("filtre_is", "selected");
                            channelAdapter.getFilter().filter(query);
                        } catch (Exception e) {
                            Toast.makeText(getBaseContext(), "No Result was found !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return false;
            }
        });

        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipe gestures act only in fullscreen, when both side containers are gone.
                // Otherwise the event is not consumed and the view handles it.
                if((groupContainer.getVisibility() == View.GONE) && (epgContainer.getVisibility() == View.GONE)) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        epgList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens Player_replay for the entry. The base URL, the channel id and the
                // activation code are passed along with it.
                Intent d_player = new Intent(DB_List_epg_player_exo.this, Player_replay.class);
                d_player.putExtra("ID", replayItems.get(position).getId());
                d_player.putExtra("TITLE", replayItems.get(position).getTitle());
                d_player.putExtra("BEGINTIME", replayItems.get(position).getBeginTime());
                d_player.putExtra("ENDTIME", replayItems.get(position).getEndTime());
                d_player.putExtra("LINK", replayItems.get(position).getLink());
                d_player.putExtra("DATE", replayItems.get(position).getDate());
                d_player.putExtra("VBB", apiBaseUrl);
                d_player.putExtra("replay_id", channelId);
                d_player.putExtra("ACTIVECODE", activeCode);

                startActivity(d_player);
            }
        });

        epgReplayPackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgFetchTask task = new EpgFetchTask();
                // First parameter is the URL, second the chosen date. channelId is taken as it is
                // at click time.
                task.execute(apiBaseUrl + "/vbb.php?channel=" + channelId, replayDates.get(position).getDate());
                bufferText.setText(replayDates.get(position).getDate());
            }
        });
        // Started last, after every view and listener is in place.
        LiveLengthTask task = new LiveLengthTask();
        task.execute();
    }
}
