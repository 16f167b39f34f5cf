/*
 * Plays a list of streamed channels fetched from a server, in a full-screen activity that switches
 * between a list layout (channel list, EPG panel and a small player) and a full-screen player.
 * onCreate wires the views, starts a one-second clock and runs ChannelLoadTask. That task
 * downloads the list off the UI thread, decrypts it with AES-CBC (key from SHA-256 of the decoded
 * secret, IV from MD5 of the uid) and parses its JSON into channels. A channel picked by click,
 * D-pad or swipe goes through playChannel, which releases the old player and has startPlayback
 * build a new one; PlayerEventListener then drives the buffering text, overlays and track buttons.
 * The layout mode is read from the visibility of channelListLayout and epgLayout, which most
 * handlers check first.
 */
package com.brivetor.smartx2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import models.Channel;

import adapters.ChannelAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Acts as its own click listener for the root view and the track buttons, and as the controller
 * visibility listener, so controlsRoot follows the PlayerView controller.
 */
public class Player_more extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener{

    /**
     * Built once in onCreate and handed to each new DefaultTrackSelector, so every recreated
     * player starts from the same selection defaults.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Track groups seen at the last onTracksChanged; startPlayback resets it to null, so the first
     * report from a new player always counts as a change.
     */
    private TrackGroupArray lastTrackGroups;

    /**
     * Source for the current stream, built in startPlayback and set back to null by releasePlayer.
     */
    private MediaSource mediaSource;

    /**
     * GMT offset string such as GMT+05:30 from timeZoneOffset. It is computed once in onCreate, so
     * the clock keeps that offset for the life of the activity.
     */
    String timeZoneId;
    String currentTime = "";
    SimpleDateFormat timeFormat;
    /**
     * Writes the time to both clock views and reposts itself on handler every 1000 ms until
     * onDestroy removes it.
     */
    Runnable clockRunnable;
    Handler handler;

    /**
     * Static, so these values outlive the instance; onKeyDown passes them on to Choose_slider.
     * activeCode also goes into the list request and replaces the placeholder in each stream url.
     */
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    /**
     * Decoded from Global at start-up and fed to deriveAesKey on every decrypt; it stays null if
     * decoding throws.
     */
    String secretKey;
    /**
     * Stream url of the channel last started, stored before placeholder substitution; the list
     * click handler compares against it to choose between starting a channel and going full
     * screen.
     */
    String currentUrl = "";

    /**
     * Number of entries in the server's channel array, set by parseChannelList; channel
     * wrap-around and the list jumps use it as the list size.
     */
    int channelCount;
    String searchQuery;
    SearchView searchView;
    /**
     * Index in channels of the channel last chosen; the back key scrolls the list back to it when
     * leaving full screen.
     */
    int selectedPosition;
    /**
     * Set to true once a channel has been opened full screen from the list.
     */
    boolean hasSelectedChannel;

    LinearLayout epgPlayerContainer;
    LinearLayout channelListLayout;
    LinearLayout epgLayout;
    TextView timeText;
    Long timeSeconds;

    Global app;

    /**
     * True from the end of startPlayback until releasePlayer.
     */
    boolean isPlaying = false;

    /**
     * Index in channels used by D-pad up/down and swipes; the stepping code wraps it within 0 to
     * channelCount - 1.
     */
    int currentChannelIndex = 0;

    LinearLayout playerContainer;
    RelativeLayout channelListContainer;
    RelativeLayout bufferingLayout;
    TextView bufferingText;
    TextView errorText;
    ImageView logo;
    ImageView logoFullscreen;
    TextView channelNameText;
    TextView channelNameFullscreen;
    LinearLayout timeFullscreenLayout;
    TextView epgTimeFullscreen;
    LinearLayout thumbnailContainer;
    LinearLayout epgFullscreenLayout;
    ListView channelListView;
    ArrayList<Channel> channels;
    ChannelAdapter channelAdapter;

    GestureDetector gestureDetector;

    /**
     * defaultPrefs holds user settings (curent_time_list decides whether the full-screen clock
     * shows); prefs, the MyPrefs file, holds the list server url under AL.
     */
    SharedPreferences defaultPrefs;
    SharedPreferences prefs;
    static String msg;
    String timeDisplayMode;
    String apiUrl;


    private PlayerView playerView;
    /**
     * Row of track buttons rebuilt by updateTrackButtons; its visibility mirrors the PlayerView
     * controller through onVisibilityChange.
     */
    private LinearLayout controlsRoot;


    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;

    private DefaultRenderersFactory renderersFactory;
    private DefaultTrackSelector trackSelector;

    /**
     * Handles remote keys by layout mode: the branches treat both side panels being GONE as full
     * screen. Handled keys return false; unlisted keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.v("keycode", "" + keyCode);

        // Back steps out one level at a time: in full screen it first hides the track controls,
        // then the EPG overlay, then returns to the list layout; from the list layout it leaves
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {

                if (controlsRoot.getVisibility() == View.VISIBLE) {
                    controlsRoot.setVisibility(View.GONE);
                } else if (epgFullscreenLayout.getVisibility() == View.VISIBLE) {
                    epgFullscreenLayout.setVisibility(View.GONE);
                } else {

                    // Posted to the list's message queue so the scroll runs after this handler has
                    // made the list visible again below.
                    channelListView.post(new Runnable() {
                        @Override
                        public void run() {
                            channelListView.smoothScrollToPosition(selectedPosition);
                            channelListView.setSelection(selectedPosition);
                        }
                    });

                    Log.v("position_fixed_now", "" + selectedPosition);

                    playerView.setUseController(false);
                    channelListLayout.setVisibility(View.VISIBLE);
                    epgLayout.setVisibility(View.VISIBLE);
                    // Restores the 10 px inset of the list layout; MENU and the other full-screen
                    // paths set padding and margins to 0.
                    epgPlayerContainer.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                    param.setMargins(10, 0, 10, 10);
                    playerContainer.setLayoutParams(param);
                    return false;
                }

            } else {


                // Stops and frees the stream before the next activity starts.
                releasePlayer();


                // Hands on the same extras this activity received, read back from the static
                // fields.
                Intent intent = new Intent(Player_more.this, Choose_slider.class);

                //add infos for the next activity
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", uid);
                intent.putExtra("SERIAL", serial);
                intent.putExtra("MODEL", model);
                intent.putExtra("MSG", msg);
                Player_more.this.startActivity(intent);//statin the next activity
                Player_more.this.finish();


            }

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {


            // In full screen with controls hidden, down steps to the previous channel; with the
            // list shown it jumps the list to its last row.
            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE && controlsRoot.getVisibility() == View.GONE) {
                playerView.setUseController(false);

                // Wraps from the first channel to the last: with channelCount 10, index 0 becomes
                // 10 and the decrement below leaves 9.
                if (currentChannelIndex == 0) {
                    currentChannelIndex = channelCount;
                }
                currentChannelIndex--;
                selectedPosition = currentChannelIndex;
                // playChannel releases the current player and starts this channel's stream.
                playChannel(channels.get(currentChannelIndex).getId(), channels.get(currentChannelIndex).getName(), channels.get(currentChannelIndex).getCh(), channels.get(currentChannelIndex).getParent(), channels.get(currentChannelIndex).getLogo());

                channelNameFullscreen.setText(channels.get(currentChannelIndex).getName());
                currentUrl = channels.get(currentChannelIndex).getCh();
            } else {
                channelListView.smoothScrollToPosition(channelCount - 1);
                channelListView.setSelection(channelCount - 1);
            }
            return false;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up steps to the next channel, wrapping 9 back to 0 with ten channels; with the list
            // shown it jumps to the first row.
            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE && controlsRoot.getVisibility() == View.GONE) {
                playerView.setUseController(false);
                if (currentChannelIndex == channelCount - 1) {
                    currentChannelIndex = 0;
                } else {
                    currentChannelIndex++;
                }
                selectedPosition = currentChannelIndex;
                playChannel(channels.get(currentChannelIndex).getId(), channels.get(currentChannelIndex).getName(), channels.get(currentChannelIndex).getCh(), channels.get(currentChannelIndex).getParent(), channels.get(currentChannelIndex).getLogo());

                channelNameFullscreen.setText(channels.get(currentChannelIndex).getName());
                currentUrl = channels.get(currentChannelIndex).getCh();
            } else {
                channelListView.smoothScrollToPosition(0);
                channelListView.setSelection(0);
            }
            return false;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only in full screen: shows the track controls and the EPG overlay; the delayed task
            // hides the overlay after 5 s but leaves the controls shown.
            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
                controlsRoot.setVisibility(View.VISIBLE);
                epgFullscreenLayout.setVisibility(View.VISIBLE);

                epgFullscreenLayout.postDelayed(new Runnable() {
                    public void run() {
                        epgFullscreenLayout.setVisibility(View.GONE);
                    }
                }, 5000);

            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // MENU switches to full screen from any state by hiding both side panels and removing
            // the inset around the player.
            channelListLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.GONE);
            epgPlayerContainer.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            playerContainer.setLayoutParams(param);
            controlsRoot.setVisibility(View.VISIBLE);
            epgFullscreenLayout.setVisibility(View.VISIBLE);

            epgFullscreenLayout.postDelayed(new Runnable() {
                public void run() {
                    epgFullscreenLayout.setVisibility(View.GONE);
                }
            }, 5000);

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {

                if (controlsRoot.getVisibility() == View.GONE && (channelListLayout.getVisibility() != View.GONE || epgLayout.getVisibility() != View.GONE)) {

                    channelListView.smoothScrollToPosition(0);
                    channelListView.setSelection(0);


                }

            } else {

                Log.v("global_channel_lenght_2", String.valueOf(channelCount));

                // In the list layout, right jumps six rows down. When no row is selected,
                // getSelectedItemPosition returns -1, so the jump lands on row 5.
                int item = channelListView.getSelectedItemPosition();

                item = item + 6;

                Log.v("get_item_01", String.valueOf(item));

                // Clamps at the last row: with 20 channels and row 16 selected, 22 is past the end
                // and the list goes to row 19.
                if (item >= channelCount) {

                    channelListView.smoothScrollToPosition(channelCount - 1);
                    channelListView.setSelection(channelCount - 1);
                } else {

                    channelListView.smoothScrollToPosition(item);
                    channelListView.setSelection(item);
                }
            }

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {

                if (controlsRoot.getVisibility() == View.GONE && (channelListLayout.getVisibility() != View.GONE || epgLayout.getVisibility() != View.GONE)) {

                    channelListView.smoothScrollToPosition(channelCount - 1);
                    channelListView.setSelection(channelCount - 1);

                }

            } else {

                Log.v("global_channel_lenght_3", String.valueOf(channelCount));

                Log.v("get_item_left", String.valueOf(channelListView.getSelectedItemPosition()));

                // Left jumps six rows up, clamped at the first row: row 4 gives -2 and the list
                // goes to row 0, while row 10 gives row 4.
                int item = channelListView.getSelectedItemPosition();

                item = item - 6;

                if (item <= 0) {

                    channelListView.smoothScrollToPosition(0);
                    channelListView.setSelection(0);
                } else {

                    channelListView.smoothScrollToPosition(item);
                    channelListView.setSelection(item);
                }

            }

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            if (isPlaying) {
                playerView.setUseController(true);
                channelListLayout.setVisibility(View.GONE);
                epgLayout.setVisibility(View.GONE);
                epgPlayerContainer.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                param.setMargins(0, 0, 0, 0);
                playerContainer.setLayoutParams(param);
            }

            return true;

        } else {
            // Other keys keep the default Activity behaviour.
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sets up the whole screen state: window flags, preferences, views, the secret key, the clock,
     * list and search listeners, then starts the list download. The activity must be started with
     * extras, or getExtras() returns null and the reads below throw.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.player_more);

        // Flings on the player reach this detector through the touch listener set below, and only
        // in full screen.
        gestureDetector = new GestureDetector(this.getBaseContext(), new GestureListener());

        timeSeconds = System.currentTimeMillis() / 1000;
        timeSeconds.toString();


        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        String string = defaultPrefs.getString("security_list", "1");
        timeDisplayMode = defaultPrefs.getString("curent_time_list", "1");

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        String A = prefs.getString("A", "");
        // Server address for the channel list request; empty if MyPrefs has no AL entry.
        apiUrl = prefs.getString("AL", "");

        // Shared by every ProgressiveMediaSource that startPlayback builds.
        dataSourceFactory = new DefaultDataSourceFactory(this.getBaseContext(), Util.getUserAgent(this.getBaseContext(), "exoplayer_video"), null);


        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);
        controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
        playerView = (PlayerView) findViewById(R.id.player_view);
        // Lets onVisibilityChange copy the controller's visibility onto controlsRoot.
        playerView.setControllerVisibilityListener(this);

        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        timeText = (TextView) findViewById(R.id.time_fullscreen_txt);
        epgTimeFullscreen = (TextView) findViewById(R.id.epg_time_fullscreen);


        channelListContainer = (RelativeLayout) findViewById(R.id.relative_layout_container_list);
        TextView numChannel = (TextView) findViewById(R.id.num_channel);

        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering);
        epgPlayerContainer = (LinearLayout) findViewById(R.id.container_list_epg_player);
        channelListLayout = (LinearLayout) findViewById(R.id.container_list);
        LinearLayout channelPackLayout = (LinearLayout) findViewById(R.id.listview_pack_linearLayuot);
        LinearLayout epgPlayerLayout = (LinearLayout) findViewById(R.id.container_epg_player);
        playerContainer = (LinearLayout) findViewById(R.id.container_player);
        epgLayout = (LinearLayout) findViewById(R.id.container_epg);
        thumbnailContainer = (LinearLayout) findViewById(R.id.container_image_thumbnail);
        timeFullscreenLayout = (LinearLayout) findViewById(R.id.time_fullscreen_linearlayout);
        channelListView = (ListView) findViewById(R.id.listview_channels);
        channelNameText = (TextView) findViewById(R.id.channel_name_epg);


        TextView epgInfoCurrentHeader = (TextView) findViewById(R.id.textView_current_info);
        TextView epgInfoNextHeader = (TextView) findViewById(R.id.textView_next_info);
        logo = (ImageView) findViewById(R.id.image_logo);
        logoFullscreen = (ImageView) findViewById(R.id.image_logo_fullscreen);

        TextView searchGroup = (TextView) findViewById(R.id.groupe_epg);

        TextView epgInfoCurrentTimeStart = (TextView) findViewById(R.id.textView_current_time_start);
        TextView epgInfoCurrentTimeEnd = (TextView) findViewById(R.id.textView_current_time_end);
        TextView epgInfoNextTimeStart = (TextView) findViewById(R.id.textView_next_time_start);
        TextView epgInfoNextTimeEnd = (TextView) findViewById(R.id.textView_next_time_end);
        ProgressBar progressBarEpg = (ProgressBar) findViewById(R.id.progressBar_epg_00);
        TextView progressBarEpgTxt = (TextView) findViewById(R.id.progressBar_epg_00_txt);
        errorText = (TextView) findViewById(R.id.progressBar_error_message);


        epgFullscreenLayout = (LinearLayout) findViewById(R.id.epg_fullscreen);
        LinearLayout subEpgLayout0 = (LinearLayout) findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout subEpgLayout = (LinearLayout) findViewById(R.id.sous_epg_fullscreen);
        LinearLayout subEpgLayout2 = (LinearLayout) findViewById(R.id.sous_epg_2_fullscreen);
        channelNameFullscreen = (TextView) findViewById(R.id.channel_name_epg_fullscreen);
        TextView epgInfoCurrentFullscreen = (TextView) findViewById(R.id.textView_current_info_fullscreen);
        TextView epgInfoCurrentTimeStartFs = (TextView) findViewById(R.id.textView_current_time_start_fullscreen);
        TextView epgInfoCurrentTimeEndFs = (TextView) findViewById(R.id.textView_current_time_end_fullscreen);
        TextView epgInfoNextFullscreen = (TextView) findViewById(R.id.textView_next_info_fullscreen);
        TextView epgInfoNextTimeStartFs = (TextView) findViewById(R.id.textView_next_time_start_fullscreen);
        TextView epgInfoNextTimeEndFs = (TextView) findViewById(R.id.textView_next_time_end_fullscreen);
        ProgressBar progressBarFullscreen = (ProgressBar) findViewById(R.id.progressBar_epg_00_fullscreen);
        bufferingText = (TextView) findViewById(R.id.textView_buffering_info_fullscreen);
        searchView = (SearchView) findViewById(R.id.iptv_search);


        // Decode the secret key
        app = (Global) getApplicationContext();
        try {
            // The result is what decrypt uses as key material; if decoding throws, secretKey stays
            // null and the list decryption fails.
            secretKey = app.decodeBase64(app.getKeyEncoded());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // GMT offset of the device time zone
        timeZoneId = timeZoneOffset();

        // Created on the main thread, so its callbacks run there and may update views directly.
        handler = new Handler();
        clockRunnable = new Runnable() {
            public void run() {
                // A new formatter per tick, set to the fixed offset, formats the current time as
                // HH:mm, for example 14:05.
                timeFormat = new SimpleDateFormat("HH:mm");


                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));

                currentTime = timeFormat.format(new Date());

                timeText.setText(currentTime);
                epgTimeFullscreen.setText(currentTime);

                // Reschedules itself every second; onDestroy removes the pending callback.
                handler.postDelayed(clockRunnable, 1000);
            }
        };
        // The first tick runs now so the clock shows immediately rather than after one second.
        clockRunnable.run();


        /* Fetch the extras passed by the previous activity */
        Intent intent = getIntent();


        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        String packId = intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");


        // channels is the one list shared by the adapter, the key handlers and parseChannelList;
        // indices into it are the channel positions used everywhere.
        channels = new ArrayList<Channel>();
        channelAdapter = new ChannelAdapter(this.getBaseContext(), R.layout.db_c_iptv_a, channels);
        channelListView.setAdapter(channelAdapter);

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                position = channels.indexOf(parent.getItemAtPosition(position)); // a search shows filtered rows
                // The row's index in the full list becomes the position the back key scrolls to
                // later.
                selectedPosition = position;

                // When the clicked channel's url differs from currentUrl the channel starts in the
                // small player and the list stays shown; otherwise the else branch goes full
                // screen.
                if (currentUrl != channels.get(position).getCh()) {
                    playerView.setUseController(false);
                    playChannel(channels.get(position).getId(), channels.get(position).getName(), channels.get(position).getCh(), channels.get(position).getParent(), channels.get(position).getLogo());
                    currentUrl = channels.get(position).getCh();
                } else {

                    // Preference value 1 shows the full-screen clock; any other value hides it.
                    if (timeDisplayMode.equals("1")) {
                        timeFullscreenLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeFullscreenLayout.setVisibility(View.GONE);
                    }

                    controlsRoot.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.setVisibility(View.VISIBLE);

                    // After 5 s both the overlay and the track controls are hidden.
                    epgFullscreenLayout.postDelayed(new Runnable() {
                        public void run() {
                            epgFullscreenLayout.setVisibility(View.GONE);
                            controlsRoot.setVisibility(View.GONE);
                        }
                    }, 5000);

                    playerView.setUseController(true);
                    // Aligns the D-pad and swipe index with the clicked channel, so up and down
                    // continue from it.
                    currentChannelIndex = position;
                    channelListLayout.setVisibility(View.GONE);
                    epgLayout.setVisibility(View.GONE);
                    epgPlayerContainer.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                    param.setMargins(0, 0, 0, 0);
                    playerContainer.setLayoutParams(param);
                    hasSelectedChannel = true;
                }

            }

        });

        // Keeps the search field expanded so it can take focus without being opened first.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                if (queryTextFocused) {
                    // Opens the soft keyboard as soon as the query field gains focus.
                    showKeyboard(view.findFocus());
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters only from two characters on. Each time, a fresh adapter over the full
                // channels list is attached and filtered, so every query starts from all channels;
                // zero or one character leaves the current adapter and its filter in place.
                if (newText.length() > 1) {

                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv_a, channels);

                    channelListView.setAdapter(channelAdapter);

                    searchQuery = newText;

                    channelAdapter.getFilter().filter(searchQuery);
                }


                return false;
            }
        });


        // Gestures count only in full screen; in the list layout the touch is left to the view.
        playerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
                    return gestureDetector.onTouchEvent(event);
                } else {
                    return false;
                }

            }

        });


        // The query values are appended as they are, without URL encoding.
        new ChannelLoadTask().execute(apiUrl + "?login=" + activeCode + "&uid=" + uid);

    }

    /**
     * Keeps the overlay, buffering status and track buttons in step with playback; startPlayback
     * adds an instance as the event listener of each new player.
     */
    private class PlayerEventListener implements Player.EventListener, MetadataOutput,
            MediaSourceEventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            // Rebuilds the buttons so they match the tracks of the new stream.
            updateTrackButtons();

            // Reference comparison: only a new TrackGroupArray instance is recorded as
            // lastTrackGroups.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastTrackGroups = trackGroups;
            }
        }


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


            // ended
            if (playbackState == Player.STATE_ENDED) {

                // When the stream ends in full screen, the controls and the overlay are shown.
                if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
                    controlsRoot.setVisibility(View.VISIBLE);
                    epgFullscreenLayout.setVisibility(View.VISIBLE);

                }

            }

            // buffering
            if (playbackState == Player.STATE_BUFFERING) {
                // Buffering shows the loading panel and a yellow loading status; in full screen
                // the overlay is shown as well so the status is visible.
                bufferingLayout.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));

                Log.v("loading", "now");

                bufferingText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                bufferingText.setTextColor(getResources().getColor(R.color.yellow));

                if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {

                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                }


            }

            // ready
            if (playbackState == Player.STATE_READY) {
                // Ready hides the loading panel and turns the status green; in full screen it
                // shows the overlay, then hides it and the controls after 5 s.
                bufferingLayout.setVisibility(View.GONE);
                bufferingText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_playing));
                bufferingText.setTextColor(getResources().getColor(R.color.green));

                if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
                    epgFullscreenLayout.setVisibility(View.VISIBLE);

                    epgFullscreenLayout.postDelayed(new Runnable() {
                        public void run() {
                            epgFullscreenLayout.setVisibility(View.GONE);
                            controlsRoot.setVisibility(View.GONE);
                        }
                    }, 5000);

                }

            }

            // Runs after every state change, so buttons appear once the track selector has mapped
            // tracks.
            updateTrackButtons();

        }




        /**
         * Errors turn the status red; the loading panel is left as it was, and in full screen the
         * controls and overlay are shown.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {


            if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
                controlsRoot.setVisibility(View.VISIBLE);
                epgFullscreenLayout.setVisibility(View.VISIBLE);

            }

            bufferingText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
            bufferingText.setTextColor(getResources().getColor(R.color.rouge));

        }

        @Override
        public void onMetadata(Metadata metadata) {

            // Logs the description and value of each ID3 text frame; other entry types are
            // skipped.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry temp = metadata.get(i);

                if (temp instanceof TextInformationFrame) {
                    TextInformationFrame text = (TextInformationFrame) temp;

                    Log.v("onMetadata", "onMetadata: [ " + text.description + " - " + text.value + "]");

                }


            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Load callbacks here only log the URI of each load.
            Log.v("onLoadCompleted", "onLoadCompleted: [ ]");
            Log.v("onLoad_Compelted", String.valueOf(loadEventInfo.uri));
        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.v("onLoad_Started", String.valueOf(loadEventInfo.uri));
        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        }

    }

    /**
     * Empties controlsRoot first, so with no player or no mapped tracks the row stays empty. It
     * then adds one button per renderer that has track groups and whose type is audio, video or
     * text; other types hit continue. Each button's tag is its renderer index, which onClick reads
     * to open the selection dialog.
     */
    private void updateTrackButtons() {
        controlsRoot.removeAllViews();

        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(this);
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.DB_List_epg_player_exo_java_btn_audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.DB_List_epg_player_exo_java_btn_video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                        break;
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                controlsRoot.addView(button);
            }
        }
    }


    /**
     * Downloads the channel list off the UI thread and hands the decrypted text to onPostExecute;
     * the single argument is the full request url.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {

                // A blocking GET on the background thread; any network, stream or decryption
                // failure lands in the catch below and the task returns null.
                HttpClient client = new DefaultHttpClient();

                HttpGet listRequest = new HttpGet(strings[0]);
                HttpResponse response = client.execute(listRequest);

                InputStream in = response.getEntity().getContent();
                String result = "";

                if (in != null) {
                    result = readStream(in);
                }
                this.publishProgress(result);
                // decrypt throws on a wrong key or altered data; that is caught below and the
                // result becomes null.
                return decrypt(result); // parsed on the UI thread, into the adapter's list


            } catch (Exception e) {
                Log.v("background_probleme", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, emptying the shown list so stale rows are
            // not visible while the new one loads.
            channelAdapter.clear();
            channelListContainer.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            // Hides the loading container whether the download succeeded or not.
            channelListContainer.setVisibility(View.GONE);
            // a list that could not be fetched or decrypted shows the failed check's toast
            if (s == null) Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();
            // parseChannelList ignores null, so a failed load leaves the list empty.
            parseChannelList(s);
            // Refreshes the list view after parseChannelList appended entries to channels.
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }


    }

    /**
     * Concatenates every line without its line break, so a Base64 body split over lines arrives as
     * one string. Read errors are swallowed and the text read so far is returned; the stream is
     * closed only when reading finishes without an exception.
     */
    public String readStream(InputStream is) {
        // Decodes the bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String data = "";
        try {
            String line = "";
            while ((line = reader.readLine()) != null) {
                data = data + line;
            }

            is.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Base64 text is decoded to bytes, then decrypted with AES in CBC mode with PKCS5 padding. The
     * key is deriveAesKey of the decoded secret (32 bytes, so AES-256) and the IV is the 16 MD5
     * bytes of uid, matching the 16-byte AES block. A wrong key or altered data usually fails the
     * padding check with BadPaddingException.
     */
    public String decrypt(String encrypted_c_iptv) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Initialize the cipher in decrypt mode, the IV is derived from the uid
        cipher.init(Cipher.DECRYPT_MODE, deriveAesKey(secretKey), new IvParameterSpec(hexToBytes(md5Hex(uid))));

        // Decrypt the Base64 decoded data
        byte[] plainBytes = cipher.doFinal(android.util.Base64.decode(encrypted_c_iptv, android.util.Base64.DEFAULT));

        // Convert the plain data to String
        return new String(plainBytes);

    }


    /**
     * Turns each pair of hex digits into one byte, high digit first: "0aff" gives 0x0A then 0xFF.
     * The length must be even; an odd length reads one past the end and throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Character.digit gives the 0 to 15 value of a hex digit; the first is shifted left by
            // 4 and the second added, and the cast to byte wraps values above 127, so ff becomes
            // -1.
            buffer[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return buffer;

    }

    /**
     * Returns the 32-character lowercase hex form of the MD5 of message's bytes in the platform
     * default charset; a null message throws NullPointerException. If no MD5 provider exists it
     * returns an empty string.
     */
    public static final String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte digest[] = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes ff rather than
                // ffffffff; the loop then pads single digits, so 0x0a gives 0a.
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes message's UTF-8 bytes with SHA-256 and uses the 32-byte digest as an AES key. The
     * digest goes to hex and back through hexToBytes, which yields the same 32 bytes. Any failure,
     * a null message included, is rethrown as RuntimeException, which doInBackground catches.
     */
    public static SecretKey deriveAesKey(String message) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] data = sha256.digest(message.getBytes("UTF-8"));

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.length; ++i) {
                String s = Integer.toHexString(data[i] & 0xFF);
                // Pads single-digit values so every byte takes two hex chars and hexToBytes reads
                // the pairs correctly.
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
            return new SecretKeySpec(hexToBytes(sb.toString()), "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Expects an object whose data array's first element holds a c_iptv array of objects with id,
     * name, parent, ch and logo strings, and appends one Channel per entry to channels. null input
     * does nothing. A missing key or wrong type throws JSONException, which is logged and shown as
     * a toast; entries appended before the failure stay in the list.
     */
    private void parseChannelList(String decrypted_c_iptv) {
        Channel channel;

        if (decrypted_c_iptv != null) {
            Log.v("decrypt_channels",decrypted_c_iptv);
            try {
                JSONObject jsonObj = new JSONObject(decrypted_c_iptv);
                JSONArray jsonMainNode = jsonObj.getJSONArray("data");
                JSONArray c_iptvArr = jsonMainNode.getJSONObject(0).getJSONArray("c_iptv");
                // Set from the array length before any entry is parsed.
                channelCount = c_iptvArr.length();

                for (int i = 0; i < c_iptvArr.length(); i++) {
                    JSONObject r = c_iptvArr.getJSONObject(i);

                    channel = new Channel();

                    channel.setId(r.getString("id"));
                    // Shown names carry a 1-based number, so the third entry named News becomes
                    // "3. News".
                    channel.setName(String.valueOf((i + 1) + ". " + r.getString("name")));
                    channel.setParent(r.getString("parent"));
                    channel.setCh(r.getString("ch"));
                    channel.setLogo(r.getString("logo"));
                    channels.add(channel);

                }

            } catch (final JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
                Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Builds a player when none exists (playChannel always releases the old one first): extension
     * renderers on, a DefaultTrackSelector using the stored parameters, the listeners and a
     * progressive source for code. playWhenReady is true, so playback begins once enough is
     * buffered. updateTrackButtons here may find no mapped tracks yet; the buttons then come from
     * the track and state callbacks.
     */
    private void startPlayback(String code) {

        if (player == null || code == null) {


            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            renderersFactory = new DefaultRenderersFactory(this);
            // EXTENSION_RENDERER_MODE_ON adds extension decoders when they are present, placed
            // after the built-in ones.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            lastTrackGroups = null;

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();


            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {

                    Log.v("okok_width", String.valueOf(width));
                    Log.v("okok_height", String.valueOf(height));
                    Log.v("okok_RotationDeg", String.valueOf(rotationDegrees));
                    Log.v("okok_WidthHeightRatio", String.valueOf(pixelWidthHeightRatio));


                }
            });


            // This listener drives the overlay, buffering status and track buttons for the new
            // player.
            player.addListener(new Player_more.PlayerEventListener());
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // ProgressiveMediaSource reads the url as one progressive stream or file; no adaptive
            // manifest is parsed here.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(code));


            player.addAnalyticsListener(new AnalyticsListener() {

                @Override
                public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.v("ok3_bitrateEstimate", String.valueOf(eventTime));
                    Log.v("ok3_trackGroups", String.valueOf(trackGroups));
                    Log.v("ok3_trackSelections", String.valueOf(trackSelections));
                }

                @Override
                public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    Log.v("ok2_eventTime", String.valueOf(eventTime));
                    Log.v("ok2_totalLoadTimeMs", String.valueOf(totalLoadTimeMs));
                    Log.v("ok2_totalBytesLoaded", String.valueOf(totalBytesLoaded));
                    Log.v("ok2_bitrateEstimate", String.valueOf(bitrateEstimate));
                }
            });

        }

        // resetPosition and resetState are both false.
        player.prepare(mediaSource, false, false);

        updateTrackButtons();
        isPlaying = true;

    }

    /**
     * In full screen only buttons inside controlsRoot react, opening a track dialog for their
     * renderer. In the list layout any click routed here, such as on the root view, switches to
     * full screen with the player controller enabled.
     */
    @Override
    public void onClick(View v) {


        if (channelListLayout.getVisibility() == View.GONE && epgLayout.getVisibility() == View.GONE) {
            if (v.getParent() == controlsRoot) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {

                    Button button = (Button) v;
                    Log.v("title_view", button.getText().toString());

                    // Only track buttons are ever added to controlsRoot, so the tag is the Integer
                    // renderer index set in updateTrackButtons.
                    int rendererIndex = (Integer) v.getTag();
                    int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                    // adaptive selection for video, or for audio when there is no video track
                    boolean allowAdaptiveSelections =
                            rendererType == C.TRACK_TYPE_VIDEO
                                    || (rendererType == C.TRACK_TYPE_AUDIO
                                    && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                    // The dialog applies the chosen tracks, or the disable option, to
                    // trackSelector for this renderer.
                    new TrackSelectionDialogBuilder(this, button.getText(), trackSelector, rendererIndex)
                            .setShowDisableOption(true)
                            .setAllowAdaptiveSelections(allowAdaptiveSelections)
                            .build().show();
                }
            }

        } else {

            playerView.setUseController(true);
            channelListLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.GONE);
            epgPlayerContainer.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            playerContainer.setLayoutParams(param);

        }

    }

    private void showKeyboard(View view) {
        // Flags 0 ask for the keyboard without forcing it.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * Pauses playback without releasing the player, so onResume can continue the same stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
    }


    /**
     * Resumes a paused player and hides the controller and overlay; on the first start the player
     * is still null and only the log runs.
     */
    @Override
    protected void onResume() {

        super.onResume();

        try {

            if (player != null) {
                player.setPlayWhenReady(true);

                playerView.hideController();

                epgFullscreenLayout.setVisibility(View.GONE);
            }

            Log.v("testing","resuming");

        } catch (Exception e) {

            Log.v("onresume", e.getLocalizedMessage());

        }

    }


    /**
     * Stops the clock so the runnable no longer reposts once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(clockRunnable);
        super.onDestroy();
    }

    /**
     * PlayerView calls this whenever its controller shows or hides; controlsRoot takes the same
     * visibility.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        controlsRoot.setVisibility(visibility);
    }

    /**
     * Turns flings on the player into channel changes; the vertical handlers it calls do nothing.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,
                               float velocityY) {
            boolean result = false;
            try {
                // Horizontal wins when its distance exceeds the vertical one; either direction
                // needs over 100 px of travel and over 100 px/s of speed. A 150 px right fling at
                // 300 px/s with 40 px of vertical drift plays the next channel; a 60 px one is
                // ignored.
                float diffY = moveEvent.getY() - downEvent.getY();
                float diffX = moveEvent.getX() - downEvent.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            playNextChannel();
                        } else {
                            playPreviousChannel();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }


            } catch (Exception exception) {
                // An exception while switching, such as an empty channel list where index 1 is
                // read, is printed and the fling reports unhandled.
                exception.printStackTrace();
            }

            return result;
        }


    }

    /**
     * Same stepping as D-pad down: index 0 wraps to channelCount - 1, 0 to 9 with ten channels,
     * and selectedPosition follows so the back key scrolls to it.
     */
    public void playPreviousChannel() {

        if (currentChannelIndex == 0) {
            currentChannelIndex = channelCount;
        }
        currentChannelIndex--;
        selectedPosition = currentChannelIndex;
        playChannel(channels.get(currentChannelIndex).getId(), channels.get(currentChannelIndex).getName(), channels.get(currentChannelIndex).getCh(), channels.get(currentChannelIndex).getParent(), channels.get(currentChannelIndex).getLogo());

        channelNameFullscreen.setText(channels.get(currentChannelIndex).getName());
        currentUrl = channels.get(currentChannelIndex).getCh();

    }

    /**
     * Steps forward and wraps the last channel to 0, as D-pad up does.
     */
    public void playNextChannel() {

        if (currentChannelIndex == channelCount - 1) {
            currentChannelIndex = 0;
        } else {
            currentChannelIndex++;
        }
        selectedPosition = currentChannelIndex;
        playChannel(channels.get(currentChannelIndex).getId(), channels.get(currentChannelIndex).getName(), channels.get(currentChannelIndex).getCh(), channels.get(currentChannelIndex).getParent(), channels.get(currentChannelIndex).getLogo());

        channelNameFullscreen.setText(channels.get(currentChannelIndex).getName());
        currentUrl = channels.get(currentChannelIndex).getCh();

    }

    /**
     * Vertical flings are recognised and reported as handled but change nothing.
     */
    public void onSwipeDown() {

    }

    public void onSwipeUp() {
    }

    /**
     * Releases the current player, puts activeCode in place of the placeholder in the url, shows
     * the player instead of the thumbnail, starts playback and loads the logo into both logo
     * views. parentNumber must parse as an int, or NumberFormatException is thrown before anything
     * changes. Playback and logo errors are caught, so the names are still updated.
     */
    private void playChannel(String channelId, String title, String channelUrl, String parentNumber, String logoUrl) {

        int group_number = Integer.parseInt(parentNumber);

        releasePlayer();

        // The "xxxx" placeholder in the stream url is replaced by the activation code
        String url = channelUrl.replace("xxxx", Player_more.activeCode);

        Log.v("chch", channelUrl);

        thumbnailContainer.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);

        getBaseContext();

        try {
            startPlayback(url);
        } catch (Exception e) {
            Log.e("MainAcvtivity", " exoplayer error " + e.toString());
        }
        try {
            // The drawable logo shows while loading, and fit() scales the image to the view's
            // size.
            Picasso.with(this.getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).fit().into(logo);
            Picasso.with(this.getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).fit().into(logoFullscreen);
        } catch (Exception ex) {
        }

        channelNameText.setText(title);
        channelNameFullscreen.setText(title);


    }


    /**
     * Frees the player's decoders and network resources and drops the references, so the next
     * startPlayback builds a fresh player; does nothing if none exists.
     */
    private void releasePlayer() {
        if (player != null) {

            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;

            isPlaying = false;

        }
    }

    /**
     * Formats the device zone's current offset, daylight saving included, as GMT±HH:MM for
     * TimeZone.getTimeZone. For +5:30, 19800000 ms gives 5 hours and 330 % 60 = 30 minutes, so
     * GMT+05:30; for -3:30, -12600000 gives -3 and -30, made positive by Math.abs, so GMT-03:30.
     */
    public String timeZoneOffset() {
        TimeZone curTimeZone = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(curTimeZone);
        int offsetInMillis = curTimeZone.getOffset(calendar.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign comes from the whole offset because the hours alone can lose it: -1800000 gives
        // 0 hours and -30 minutes, formatted 00:30 and returned as GMT-00:30.
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
        return offset;

    }
}
