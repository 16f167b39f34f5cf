/*
 * Plays every episode of one series back to back in a full-screen ExoPlayer. onCreate reads the
 * pack and episode extras and loads the stored JSON catalogue. It keeps the entries whose parent
 * equals the PARENT extra and sorts them by numeric id, and initPlayer then builds one player over
 * a source per episode, starting at the window given by SELECTED_ID. A stored progress row for the
 * ID extra pauses playback behind resume and start buttons. Seeks and automatic episode changes
 * write resume points, and a second back press within 3000 ms writes watch history before closing.
 * The player, episodes and resumePosition fields are shared across the lifecycle methods and
 * listeners.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import database.DatabaseHelper;

import models.EpisodeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOD_player_serie_2 extends Activity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {

    private PlayerView playerView;
    /**
     * Holds the track buttons built by refreshTrackButtons. onClick treats a view as a track
     * button only when this layout is its direct parent, and onVisibilityChange keeps it shown or
     * hidden with the player controller.
     */
    private LinearLayout controlsRoot;

    /**
     * Builds the loader for each episode's progressive source in initPlayer, so it must be set
     * before initPlayer runs.
     */
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Default parameters, built once in onCreate and applied to each new track selector.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Last track group array seen by onTracksChanged. initPlayer sets it to null so the first
     * track change counts as new.
     */
    private TrackGroupArray lastTrackGroups;

    SharedPreferences prefs;

    RelativeLayout infoLayout;

    /**
     * Milliseconds within the current episode. initPlayer loads it from the progress table and
     * onPause overwrites it. It reaches the player through onResume, which runs after onCreate and
     * seeks the current window to it.
     */
    long resumePosition;

    /**
     * Reads the progress table in initPlayer and receives the resume point, episode and pack
     * writes.
     */
    DatabaseHelper database;

    /**
     * Kept in ascending numeric id order. Entry i backs window i of the media source, so
     * player.getCurrentWindowIndex() indexes this list directly.
     */
    ArrayList<EpisodeItem> episodes;

    /**
     * Null before initPlayer and after releasePlayer.
     */
    private SimpleExoPlayer player;

    /**
     * A window index into the sorted episodes, not an episode id. It is parsed as int for the
     * first seek in initPlayer.
     */
    String selectedId;
    /**
     * Prefix of every episode path. It is static, so each onCreate overwrites the value shared by
     * all instances of this activity.
     */
    static String movieBaseUrl;
    String activeCode;
    RelativeLayout movieNameLayout;
    TextView movieNameView;

    /**
     * videoId keys the progress lookup in initPlayer. parentId selects which catalogue entries
     * become episodes.
     */
    String videoId, parentId;
    /**
     * These pack values are only passed on to insertPack, and rate to insertEpisode, in
     * saveWatchHistory.
     */
    String packId, packName, packLogo, packParent, packType, packMain, packPoster, packRate, packDescription, packActors, packThumb, rate;
    String trailerUrl;

    /**
     * bufferingLayout is shown on buffering and hidden on ready. resumeLayout is shown when a
     * progress row exists and hidden by either button.
     */
    RelativeLayout bufferingLayout, resumeLayout;

    Button resumeButton, startButton;

    /**
     * Built once per player in initPlayer and cleared by releasePlayer.
     */
    private MediaSource mediaSource;

    /**
     * True for 3000 ms after a first back press. A second press in that time saves history and
     * closes the screen.
     */
    boolean backPressed = false;

    /********************************************** onCreate **********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for the whole time this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player_2);

        // Read only by the back-key handler, which hides this layout before anything else.
        infoLayout = (RelativeLayout) findViewById(R.id.vod_layout_info);

        /********************************************** DATABASE **********************************************/
        database = new DatabaseHelper(this);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.getString("MOVIE_NAME", null);
        prefs.getString("MOVIE_TEMPS", null);

        movieNameView = (TextView) findViewById(R.id.movie_name);

        movieNameLayout = (RelativeLayout) findViewById(R.id.vod_layout_movie_name);

        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering_vod);

        ProgressBar progressBarError = (ProgressBar) findViewById(R.id.progressBar_error_vod);
        TextView progressBarErrorMessage = (TextView) findViewById(R.id.progressBar_error_message_vod);
        resumeLayout = (RelativeLayout) findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = (Button) findViewById(R.id.vod_button_reseme);
        startButton = (Button) findViewById(R.id.vod_button_start);

        Intent intent = getIntent();
        // Every extra is read through getExtras(), so the activity must be started with a non-null
        // extras bundle.
        packId = intent.getExtras().getString("GLOBAL_PACK_ID");
        packName = intent.getExtras().getString("GLOBAL_PACK_NAME");
        packLogo = intent.getExtras().getString("GLOBAL_PACK_LOGO");
        packParent = intent.getExtras().getString("GLOBAL_PACK_PARENT");
        packType = intent.getExtras().getString("GLOBAL_PACK_TYPE");
        packMain = intent.getExtras().getString("GLOBAL_PACK_MAIN");
        packPoster = intent.getExtras().getString("GLOBAL_PACK_AFFICH");
        packRate = intent.getExtras().getString("GLOBAL_PACK_RATE");
        packDescription = intent.getExtras().getString("GLOBAL_PACK_DESCRIPTION");
        packActors = intent.getExtras().getString("GLOBAL_PACK_ACTORS");
        packThumb = intent.getExtras().getString("GLOBAL_PACK_THUMB");
        videoId = intent.getExtras().getString("ID");
        intent.getExtras().getString("NAME");
        parentId = intent.getExtras().getString("PARENT");
        intent.getExtras().getString("CH");
        intent.getExtras().getString("GENRE");
        intent.getExtras().getString("DESC");
        intent.getExtras().getString("ACTORS");
        intent.getExtras().getString("DATE");
        intent.getExtras().getString("DATEA");
        intent.getExtras().getString("LOGO");
        intent.getExtras().getString("THUMB");
        trailerUrl = intent.getExtras().getString("TRAILER");
        rate = intent.getExtras().getString("RATE");
        intent.getExtras().getString("LANG");
        selectedId = intent.getExtras().getString("SELECTED_ID");
        activeCode = intent.getExtras().getString("ACTIVECODE");
        movieBaseUrl = intent.getExtras().getString("S_VOD");
        intent.getExtras().getString("L_VOD");

        // A null transfer listener is passed, so no bandwidth meter observes these loads.
        dataSourceFactory = new DefaultDataSourceFactory(this.getBaseContext(), Util.getUserAgent(this.getBaseContext(), "exoplayer_video"), null);

        View rootView = findViewById(R.id.root);
        // A click on the root reaches onClick, which ignores it because its parent is not
        // controlsRoot.
        rootView.setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);

        playerView = findViewById(R.id.player_view);
        // Controller show and hide events arrive in onVisibilityChange.
        playerView.setControllerVisibilityListener(this);

        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        episodes = new ArrayList<>();

        try {
            // A missing "data" array, an empty one or a missing field goes to the JSONException
            // branch, which only logs. Episodes added before the failure stay in the list.
            // A missing or unreadable file (null text) goes there too, with no episode.
            JSONObject catalogueJson = new JSONObject(readJsonFile("getall_ser"));
            // The episode entries are read from data[0].c_ser.
            JSONArray episodeArray = catalogueJson.getJSONArray("data").getJSONObject(0).getJSONArray("c_ser");

            for (int i=0; i<episodeArray.length(); i++) {

                JSONObject episodeJson = episodeArray.getJSONObject(i);

                // Plain string equality, so a null PARENT extra matches no entry. The list then
                // stays empty and the screen closes below.
                if (episodeJson.getString("parent").equals(parentId)) {
                    EpisodeItem episodeItem = new EpisodeItem();

                    episodeItem.setId(episodeJson.getString("id"));
                    episodeItem.setName(episodeJson.getString("name"));
                    episodeItem.setParent(episodeJson.getString("parent"));
                    // the activation code fills the placeholder in the episode path
                    episodeItem.setCh(movieBaseUrl + episodeJson.getString("ch").replace("xxxx", activeCode));
                    episodeItem.setLang(episodeJson.getString("lang"));
                    episodeItem.setGenre(episodeJson.getString("genre"));
                    episodeItem.setDesc(episodeJson.getString("desc"));
                    episodeItem.setActors(episodeJson.getString("actors"));
                    episodeItem.setDate(episodeJson.getString("date"));
                    episodeItem.setDatea(episodeJson.getString("datea"));
                    episodeItem.setLogo(episodeJson.getString("logo"));
                    episodeItem.setThumb(episodeJson.getString("thumb"));

                    episodes.add(episodeItem);
                }
            }
        } catch (JSONException | NullPointerException e) {
            Log.v("json_exception", e.getLocalizedMessage());
        }

        // Ids are compared as numbers, so "10", "2" and "9" sort as 2, 9, 10 rather than 10, 2, 9.
        // A non-numeric id throws NumberFormatException, which is not caught here.
        Collections.sort(episodes, new Comparator<EpisodeItem>()
        {
            @Override
            public int compare(EpisodeItem v1, EpisodeItem v2)
            {
                return Integer.valueOf(v1.getId()).compareTo(Integer.valueOf(v2.getId()));
            }
        });

        // With no episode read there is nothing to play, and the screen closes.
        if (episodes.isEmpty()) {
            finish();
            return;
        }

        // The player must exist before the button listeners below can use it.
        initPlayer();

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Plays from the point onResume has already sought to, which is the stored
                // resumePosition.
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                // Restores the controller that initPlayer turned off while the resume choice was
                // shown.
                playerView.setUseController(true);
                hideControls();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Same steps as the resume button, with seekTo(0) called first.
                player.seekTo(0);
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideControls();
            }
        });
    }

    /************************************************ private void initPlayer() ************************************************/
    private void initPlayer() {
        // The setup inside runs once per player instance. The seekTo and prepare calls at the end
        // run on every call.
        if (player == null) {
            // The adaptive factory lets the selector switch among tracks of one group. The default
            // renderers factory supplies the standard renderers.
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            // Cleared so the first onTracksChanged for this player runs its block.
            lastTrackGroups = null;

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();

            // Only logs the video size, rotation and aspect ratio.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int rotationDeg, float widthHeightRatio) {
                    Log.v("okok_width", String.valueOf(width));
                    Log.v("okok_height", String.valueOf(height));
                    Log.v("okok_RotationDeg", String.valueOf(rotationDeg));
                    Log.v("okok_WidthHeightRatio", String.valueOf(widthHeightRatio));
                }
            });

            // Handles state changes, track changes and position discontinuities for this player.
            player.addListener(new PlayerEventListener());

            if (database.countProgress(videoId) != 0) {
                // Column 2 of each row is parsed as a long, and the last row read wins. Text that
                // is not numeric throws NumberFormatException.
                Cursor cur = database.getProgress(videoId);

                while (cur.moveToNext()) {
                    resumePosition = Long.parseLong(cur.getString(2));
                }
                cur.close();

                // Playback waits and the controller is off, so the resume and start buttons are
                // the only way to begin.
                player.setPlayWhenReady(false);
                resumeLayout.setVisibility(View.VISIBLE);
                playerView.setUseController(false);

            } else {
                // With no stored progress, playback starts as soon as the source is ready.
                player.setPlayWhenReady(true);
            }

            Log.v("status", "OLD");

            // Writes the player's events to logcat.
            player.addAnalyticsListener(new EventLogger(trackSelector));

            playerView.setPlayer(player);

            // One source per episode in sorted order, which keeps window i and episodes.get(i) in
            // step.
            MediaSource[] mediaSources = new MediaSource[episodes.size()];

            for (int i=0; i<episodes.size();i++) {
                // Each full path stored in the episode's ch field is parsed as a Uri.
                mediaSources[i] = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(episodes.get(i).getCh()));
            }

            // A single episode is passed on directly. Any other count, zero included, goes into
            // a ConcatenatingMediaSource.
            mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

            // Only logs track changes and bandwidth estimates.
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
        // selectedId must parse as int, so a null or non-numeric SELECTED_ID throws
        // NumberFormatException.
        player.seekTo(Integer.parseInt(selectedId), C.TIME_UNSET);
        // resetPosition false keeps the window chosen by the preceding seek. C.TIME_UNSET there
        // starts that window at its default position. Example: SELECTED_ID "2" starts the third
        // episode in id order.
        player.prepare(mediaSource, /* resetPosition= */ false, /* resetState= */ false);
        // Mapped track info may not exist yet right after prepare, leaving the row empty.
        // onTracksChanged rebuilds it once tracks are known.
        refreshTrackButtons();
    }

    /************************************************ private void releasePlayer() ************************************************/
    private void releasePlayer() {
        // The null check makes a second call a no-op. The double back press releases the player
        // and onDestroy then calls this again.
        if (player != null) {
            player.release();
            // Clearing these lets a later initPlayer build a fresh player, selector and source.
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /************************************************ private void saveResumePoint(int serie_id, int serie_point, int serie_duration) ************************************************/
    private void saveResumePoint(int serie_id, int serie_point, int serie_duration) {
        try {
            // Any exception from the insert is caught and dropped, so a failed write does not
            // reach the player callbacks.
            database.insertResumePoint(serie_id, serie_point, serie_duration);
        } catch (Exception e) {

        }
    }

    /************************************************ private void saveWatchHistory(int serie_id, int serie_point, int serie_duration) ************************************************/
    private void saveWatchHistory(int serie_id, int serie_point, int serie_duration) {
        try {
            // All three writes are skipped while player.getCurrentPosition() is 5000 or less. An
            // exception from any write silently drops the writes after it.
            if (player.getCurrentPosition() > 5000) {
                database.insertResumePoint(serie_id, serie_point, serie_duration);
                // Fields come from the episode at index player.getCurrentWindowIndex() in the sorted
                // list. Trailer and rate come from this activity's extras, not from the episode.
                database.insertEpisode(episodes.get(player.getCurrentWindowIndex()).getId(), episodes.get(player.getCurrentWindowIndex()).getName(), episodes.get(player.getCurrentWindowIndex()).getLogo(), episodes.get(player.getCurrentWindowIndex()).getCh(), episodes.get(player.getCurrentWindowIndex()).getGenre(), episodes.get(player.getCurrentWindowIndex()).getDesc(), episodes.get(player.getCurrentWindowIndex()).getActors(), episodes.get(player.getCurrentWindowIndex()).getDate(), episodes.get(player.getCurrentWindowIndex()).getDatea(), episodes.get(player.getCurrentWindowIndex()).getLang(), episodes.get(player.getCurrentWindowIndex()).getThumb(), trailerUrl, rate, null, null);

                // Records the pack details received in the extras together with the episode.
                database.insertPack(packId, packName, packLogo, packThumb, packType, packParent, packMain, packPoster, packRate, packDescription, packActors);
            }
        } catch (Exception e) {

        }
    }

    /************************************************ private void showControls() ************************************************/
    private void showControls() {
        // Called when playback ends, so the track buttons stay reachable.
        controlsRoot.setVisibility(View.VISIBLE);
    }

    /************************************************ private void hideControls() ************************************************/
    private void hideControls() {
        controlsRoot.setVisibility(View.GONE);
    }

    /************************************************ private void refreshTrackButtons() ************************************************/
    private void refreshTrackButtons() {
        // The row is cleared first so repeated calls do not stack duplicate buttons. It stays
        // empty while there is no player or no mapped info.
        controlsRoot.removeAllViews();

        if (player == null) {
            return;
        }

        // This stays null until the selector has mapped tracks for the current source.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        // Renderer index i doubles as the button tag that onClick reads back.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(this);
                int label;
                // Only audio and text renderers get a button. The default case skips to the next
                // renderer and drops the Button just made. Example: if renderers 0, 1 and 2 are
                // video, audio and text, two buttons appear, tagged 1 and 2.
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.DB_List_epg_player_exo_java_btn_audio;
                        break;
                    default:
                        continue;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                        break;
                }

                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                controlsRoot.addView(button);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Passes the controller's visibility value straight to the button row.
        controlsRoot.setVisibility(visibility);
    }

    /**
     * Listener for player state, metadata and load events. Most callbacks only log or do nothing.
     */
    private class PlayerEventListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener {

        /**
         * Playback errors change nothing on screen, and the buffering overlay keeps whatever state
         * it had.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        /************************************************ void onMetadata ************************************************/
        @Override
        public void onMetadata(Metadata metadata) {
            // Of all metadata entries, only ID3 text frames are logged.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame textMetadata = (TextInformationFrame) entry;
                    Log.v("onMetadata", "onMetadata" + ": [ "
                            + textMetadata.description + " - " + textMetadata.value + "]");
                }
            }
        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.v("onLoadCompleted", "onLoadCompleted: [ ]");
        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray ignored) {
            // The buttons are rebuilt on every call, before the reference check below.
            refreshTrackButtons();
            // Reference comparison, so the block runs only when a different track group object
            // arrives. The video and audio getTypeSupport results are discarded.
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
            // With the episodes concatenated, the ended state comes after the last one finishes.
            if (playbackState == Player.STATE_ENDED) {
                showControls();
            }

            if (playbackState == Player.STATE_BUFFERING) {
                // The spinner and the current window's episode name appear together. The name
                // layout hides again 5000 ms after each buffering start.
                bufferingLayout.setVisibility(View.VISIBLE);

                Log.v("loading", "now");
                movieNameView.setText(episodes.get(player.getCurrentWindowIndex()).getName());
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }

            // The overlay is hidden on ready whether or not playback is set to run.
            if (playbackState == Player.STATE_READY) {
                Log.v("status__", " is : " + playWhenReady);
                bufferingLayout.setVisibility(View.GONE);
            }

            // Rebuilt on each state change as well as on track changes.
            refreshTrackButtons();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                // Takes the entry before the current window, so this branch needs the window index
                // to be at least 1. A value of 0 would give index -1 and an
                // IndexOutOfBoundsException. Point and duration are both getDuration(), so the saved
                // point equals the duration.
                saveResumePoint(Integer.parseInt(episodes.get(player.getCurrentWindowIndex() - 1).getId()), (int) player.getDuration(), (int) player.getDuration());
            }

            // Duration is C.TIME_UNSET (negative) until known, so this check skips seeks made
            // before it is available. Example: a seek to 90000 in an episode of 2700000 saves (id,
            // 90000, 2700000). Millisecond values are cast to int.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && player.getDuration() > 0) {
                saveResumePoint(Integer.parseInt(episodes.get(player.getCurrentWindowIndex()).getId()), (int) player.getCurrentPosition(), (int) player.getDuration());
            }

            // An error still held by the player is logged on any discontinuity.
            if (player.getPlaybackError() != null) {
                Log.v("new_source", "true");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only direct children of controlsRoot, that is the track buttons, open a dialog.
        if (view.getParent() == controlsRoot) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                CharSequence title = ((Button) view).getText();
                // The tag set in refreshTrackButtons is unboxed to the renderer index.
                int rendererIndex = (int) view.getTag();
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                // adaptive selection for video, or for audio when there is no video
                boolean allowAdaptiveSelections =
                        rendererType == C.TRACK_TYPE_VIDEO
                                || (rendererType == C.TRACK_TYPE_AUDIO
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                // The dialog applies its choice through trackSelector for this renderer, and the
                // disable option lets the user turn the renderer off. Example: for an audio
                // renderer while the source has video, video support is not
                // RENDERER_SUPPORT_NO_TRACKS, so adaptive selection is off.
                new TrackSelectionDialogBuilder(this, title, trackSelector, rendererIndex)
                        .setShowDisableOption(true)
                        .setAllowAdaptiveSelections(allowAdaptiveSelections)
                        .build().show();
            }
        }
    }

    public String readJsonFile(String filename) {
        try {

            // Example: "getall_ser" resolves to getall_ser.json in the app's private files
            // directory.
            File f = new File(getApplicationContext().getFilesDir().getPath() + "/" + filename + ".json");

            InputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8.
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null on an I/O failure, and the caller then ends up with no episodes.
            return null;
        }
    }

    /**
     * Centre/enter and menu both show the title for 5000 ms and call
     * playerView.showController(). Only centre/enter also re-enables the controller. Back returns false even when it handled the
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is logged, including the ones not handled below.
        Log.v("KEYCODE_", String.valueOf(keyCode));
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:

                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);

                playerView.showController();
                // Re-enables the controller even while the resume choice is still shown and
                // playback is paused.
                playerView.setUseController(true);

                // Returning true consumes the key so the system does not act on it.
                return true;

            case KeyEvent.KEYCODE_MENU:

                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);

                playerView.showController();

                return true;
            case KeyEvent.KEYCODE_BACK:

                // An open info panel takes the first back press on its own, without arming the
                // double-press timer.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else if (! backPressed) {
                    Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.press_back_again_to_return),Toast.LENGTH_LONG).show();

                    backPressed = true;
                    // The reset runs 3000 ms later, so two presses further apart each only show
                    // the toast.
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressed = false;
                        }
                    }, 3000);
                } else {
                    // Saves the current window's episode with its position and duration before the
                    // player is released. Example: at 600000 of 2700000 ms in window 1, the id
                    // comes from episodes.get(1).
                    saveWatchHistory(Integer.parseInt(episodes.get(player.getCurrentWindowIndex()).getId()), (int) player.getCurrentPosition(), (int) player.getDuration());
                    releasePlayer();

                    this.finish();
                }
                return false;

            default:
                break;
        }
        // Other keys are left for default handling.
        return false;
    }

    /************************************************ void onPause() ************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        // The position is stored only when player.getPlayWhenReady() is true. Otherwise the
        // earlier value stays, which may be the one loaded from the database.
        if (player != null && player.getPlayWhenReady()) {
            resumePosition = player.getCurrentPosition();
            // Pausing here means that, after any pause, onResume finds playWhenReady false.
            player.setPlayWhenReady(false);
        }
    }

    /************************************************ void onResume() ************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // After onPause has run, the flag is false, so the second branch runs and the player
            // stays paused at resumePosition. At first start with no progress row, the flag is
            // true and playback begins at position 0.
            if (player.getPlayWhenReady()) {
                // Both branches pass resumePosition to seekTo. They differ only in the value passed
                // to setPlayWhenReady.
                player.seekTo(resumePosition);
                player.setPlayWhenReady(true);
            } else {
                player.seekTo(resumePosition);
                player.setPlayWhenReady(false);
            }
        } else {
            player.seekTo(resumePosition);
            player.setPlayWhenReady(false);
        }
    }

    /************************************************ void onDestroy() ************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by any way other than the double back press releases the player here.
        releasePlayer();
    }
}
