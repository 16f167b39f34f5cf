package com.brivetor.smartx2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import database.DatabaseHelper;

import g3.a0_2;
import g3.h_2;
import g3.i0_2;
import g3.j0_2;
import g3.o_2;
import g3.x_2;

import j3.d_2;

import k4.e_2;

import models.EpisodeItem;

import n4.p_2;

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

import x3.l_2;

import z3.g_2;
import z3.h0_2;
import z3.n_2;
import z3.q_2;
import z3.z_2;

/**
 * Full-screen player for one series. Every episode whose "parent" matches the PARENT extra is read
 * from the local getall_ser file, ordered by numeric id and queued as one playlist. The activity
 * is also the controller visibility listener of the player view.
 */
public class VOD_player_serie_2 extends Activity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2 {

    private PlayerView playerView;
    private LinearLayout controlsRoot;

    private n4.i_2.a_2 mediaSourceFactory;
    private k4.c_2 trackSelector;
    private k4.c_2.d_2 trackSelectorParameters;
    private h0_2 lastTrackGroups;

    SharedPreferences prefs;

    RelativeLayout infoLayout;

    long resumePosition;

    DatabaseHelper database;

    ArrayList<EpisodeItem> episodes;

    private i0_2 player;

    String selectedId;
    /**
     * Static, so every instance of this activity shares it. Each onCreate overwrites it with the
     * S_VOD extra before the episode URLs are built.
     */
    static String movieBaseUrl;
    String activeCode;
    RelativeLayout movieNameLayout;
    TextView movieNameView;

    String videoId, parentId;
    String packId, packName, packLogo, packParent, packType, packMain, packPoster, packRate, packDescription, packActors, packThumb, rate;
    String trailerUrl;

    RelativeLayout bufferingLayout, resumeLayout;

    Button resumeButton, startButton;

    private q_2 mediaSource;

    /**
     * True for 3000 ms after a first back press. A second press inside that window saves history
     * and closes the activity.
     */
    boolean backPressed = false;

    /********************************************** onCreate **********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player_2);

        infoLayout = (RelativeLayout) findViewById(R.id.vod_layout_info);

        /********************************************** DATABASE **********************************************/
        database = new DatabaseHelper(this);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Both reads discard their result and change nothing.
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
        // getExtras() must not be null here. A key that is absent just yields a null string.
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
        // These reads discard their result.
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

        mediaSourceFactory = new p_2(this.getBaseContext(), o4.i0_2.I(this.getBaseContext(), "exoplayer_video"), null);

        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);

        trackSelectorParameters = new k4.c_2.e_2().a();

        episodes = new ArrayList<>();

        try {
            // A missing "data" array, an empty one or a missing field goes to the JSONException
            // branch, which only logs. Episodes added before the failure stay in the list.
            JSONObject series_list = new JSONObject(readJsonFile("getall_ser"));
            JSONArray series_list_array = series_list.getJSONArray("data").getJSONObject(0).getJSONArray("c_ser");

            for (int i=0; i<series_list_array.length(); i++) {

                JSONObject serie_item = series_list_array.getJSONObject(i);

                // With a null PARENT extra, equals never matches and the list stays empty.
                if (serie_item.getString("parent").equals(parentId)) {
                    EpisodeItem episodeItem = new EpisodeItem();

                    episodeItem.setId(serie_item.getString("id"));
                    episodeItem.setName(serie_item.getString("name"));
                    episodeItem.setParent(serie_item.getString("parent"));
                    // the activation code fills the placeholder in the episode path
                    episodeItem.setCh(movieBaseUrl + serie_item.getString("ch").replace("xxxx", activeCode));
                    episodeItem.setLang(serie_item.getString("lang"));
                    episodeItem.setGenre(serie_item.getString("genre"));
                    episodeItem.setDesc(serie_item.getString("desc"));
                    episodeItem.setActors(serie_item.getString("actors"));
                    episodeItem.setDate(serie_item.getString("date"));
                    episodeItem.setDatea(serie_item.getString("datea"));
                    episodeItem.setLogo(serie_item.getString("logo"));
                    episodeItem.setThumb(serie_item.getString("thumb"));

                    episodes.add(episodeItem);
                }
            }
        } catch (JSONException e) {
            Log.v("json_exception", e.getLocalizedMessage());
        }

        // Ids must parse as int, or NumberFormatException escapes onCreate. The sorted order is
        // the playlist order, so SELECTED_ID and every index passed to episodes.get refer to
        // positions in this order. Equal ids keep their JSON order because Collections.sort is
        // stable.
        Collections.sort(episodes, new Comparator<EpisodeItem>()
        {
            @Override
            public int compare(EpisodeItem v1, EpisodeItem v2)
            {
                return Integer.valueOf(v1.getId()).compareTo(Integer.valueOf(v2.getId()));
            }
        });

        // Must run after the list is filled, because initPlayer builds one media source per
        // episode.
        initPlayer();

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                player.e(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideControls();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Same steps as the resume button, with W(0) called first.
                player.W(0);
                player.e(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideControls();
            }
        });
    }

    /************************************************ private void initPlayer() ************************************************/
    private void initPlayer() {
        // The setup inside runs once per player instance. The j and v0 calls at the end run on
        // every call.
        if (player == null) {
            k4.a_2.a_3 trackSelectionFactory = new k4.a_2.a_3();
            h_2 renderersFactory =
                    new h_2(this,
                            null);
            trackSelector = new k4.c_2(trackSelectionFactory);
            trackSelector.K(trackSelectorParameters);
            lastTrackGroups = null;

            player = g3.j_2.c(this, renderersFactory, trackSelector);

            player.r(new p4.i_2() {
                @Override
                public void m() {
                    p4.h_2.a(this);
                }

                @Override
                public void b(int width, int height, int RotationDeg, float WidthHeightRatio) {
                    Log.v("okok_width", String.valueOf(width));
                    Log.v("okok_height", String.valueOf(height));
                    Log.v("okok_RotationDeg", String.valueOf(RotationDeg));
                    Log.v("okok_WidthHeightRatio", String.valueOf(WidthHeightRatio));
                }

                @Override
                public void E(int width, int height) {
                    p4.h_2.b(this, width, height);
                }
            });

            player.w(new PlayerEventListener());

            // Only the last row of the cursor counts, since each pass overwrites resumePosition
            // with column 2. That column must hold a string that Long.parseLong accepts.
            if (database.getResumeCount(videoId) != 0) {
                Cursor cur = database.getResumeCursor(videoId);

                while (cur.moveToNext()) {
                    resumePosition = Long.parseLong(cur.getString(2));
                }

                // When a saved point exists, the controller is switched off and the resume/start
                // layout stays up until one of its buttons is pressed.
                player.e(false);
                resumeLayout.setVisibility(View.VISIBLE);
                playerView.setUseController(false);

            } else {
                player.e(true);
            }

            Log.v("status", "OLD");

            player.q0(new o4.j_2(trackSelector));

            playerView.setPlayer(player);

            // Entry i is episode i, so playlist positions match list indexes.
            q_2[] mediaSources = new q_2[episodes.size()];

            for (int i=0; i<episodes.size();i++) {
                mediaSources[i] = new n_2.d_2(mediaSourceFactory).a(Uri.parse(episodes.get(i).getCh()));
            }

            // A single episode is passed on directly. Any other count, zero included, goes into
            // g_2.
            mediaSource = mediaSources.length == 1 ? mediaSources[0] : new g_2(mediaSources);

            player.q0(new h3.c_2() {
                @Override
                public void a(h3.c_2.a_2 eventTime, boolean isLoading) {
                    h3.b_2.E(this, eventTime, isLoading);
                }

                @Override
                public void b(h3.c_2.a_2 eventTime, h0_2 trackGroups, k4.g_2 trackSelections) {
                    Log.v("ok3_bitrateEstimate", String.valueOf(eventTime));
                    Log.v("ok3_trackGroups", String.valueOf(trackGroups));
                    Log.v("ok3_trackSelections", String.valueOf(trackSelections));
                }

                @Override
                public void c(h3.c_2.a_2 eventTime) {
                    h3.b_2.i(this, eventTime);
                }

                @Override
                public void d(h3.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
                    h3.b_2.n(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void e(h3.c_2.a_2 eventTime, int i) {
                    h3.b_2.G(this, eventTime, i);
                }

                @Override
                public void f(h3.c_2.a_2 eventTime, Exception e) {
                    h3.b_2.k(this, eventTime, e);
                }

                @Override
                public void g(h3.c_2.a_2 eventTime, z_2.c_2 mediaLoadData) {
                    h3.b_2.g(this, eventTime, mediaLoadData);
                }

                @Override
                public void h(h3.c_2.a_2 eventTime) {
                    h3.b_2.l(this, eventTime);
                }

                @Override
                public void i(h3.c_2.a_2 eventTime) {
                    h3.b_2.z(this, eventTime);
                }

                @Override
                public void j(h3.c_2.a_2 eventTime, int droppedFrames, int elapsedMs) {
                    h3.b_2.F(this, eventTime, droppedFrames, elapsedMs);
                }

                @Override
                public void k(h3.c_2.a_2 eventTime) {
                    h3.b_2.j(this, eventTime);
                }

                @Override
                public void l(h3.c_2.a_2 eventTime, int trackType, d_2 counters) {
                    h3.b_2.d(this, eventTime, trackType, counters);
                }

                @Override
                public void m(h3.c_2.a_2 eventTime, int droppedFrames, long elapsedMs, long bitrateEstimate) {
                    h3.b_2.b(this, eventTime, droppedFrames, elapsedMs, bitrateEstimate);
                }

                @Override
                public void n(h3.c_2.a_2 eventTime, int trackType, d_2 counters) {
                    h3.b_2.c(this, eventTime, trackType, counters);
                }

                @Override
                public void o(h3.c_2.a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    Log.v("ok2_eventTime", String.valueOf(eventTime));
                    Log.v("ok2_totalLoadTimeMs", String.valueOf(totalLoadTimeMs));
                    Log.v("ok2_totalBytesLoaded", String.valueOf(totalBytesLoaded));
                    Log.v("ok2_bitrateEstimate", String.valueOf(bitrateEstimate));
                }

                @Override
                public void p(h3.c_2.a_2 eventTime) {
                    h3.b_2.D(this, eventTime);
                }

                @Override
                public void q(h3.c_2.a_2 eventTime, int reason) {
                    h3.b_2.B(this, eventTime, reason);
                }

                @Override
                public void r(h3.c_2.a_2 eventTime, x_2 playbackParameters) {
                    h3.b_2.v(this, eventTime, playbackParameters);
                }

                @Override
                public void s(h3.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
                    h3.b_2.p(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
                }

                @Override
                public void t(h3.c_2.a_2 eventTime, g3.i_2 error) {
                    h3.b_2.w(this, eventTime, error);
                }

                @Override
                public void u(h3.c_2.a_2 eventTime) {
                    h3.b_2.h(this, eventTime);
                }

                @Override
                public void v(h3.c_2.a_2 eventTime) {
                    h3.b_2.t(this, eventTime);
                }

                @Override
                public void w(h3.c_2.a_2 eventTime, boolean shuffleModeEnabled) {
                    h3.b_2.r(this, eventTime, shuffleModeEnabled);
                }

                @Override
                public void x(h3.c_2.a_2 eventTime) {
                    h3.b_2.C(this, eventTime);
                }

                @Override
                public void y(h3.c_2.a_2 eventTime, int value) {
                    h3.b_2.a(this, eventTime, value);
                }

                @Override
                public void z(h3.c_2.a_2 eventTime, int trackType, o_2 format) {
                    h3.b_2.f(this, eventTime, trackType, format);
                }

                @Override
                public void A(h3.c_2.a_2 eventTime, Surface surface) {
                    h3.b_2.A(this, eventTime, surface);
                }

                @Override
                public void B(h3.c_2.a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    h3.b_2.H(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void C(h3.c_2.a_2 eventTime, boolean playWhenReady, int playbackState) {
                    h3.b_2.x(this, eventTime, playWhenReady, playbackState);
                }

                @Override
                public void D(h3.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
                    h3.b_2.q(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void E(h3.c_2.a_2 eventTime) {
                    h3.b_2.s(this, eventTime);
                }

                @Override
                public void F(h3.c_2.a_2 eventTime, v3.a_2 metadata) {
                    h3.b_2.u(this, eventTime, metadata);
                }

                @Override
                public void G(h3.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
                    h3.b_2.o(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void H(h3.c_2.a_2 eventTime, int trackType, String decoderName, long initializationDurationMs) {
                    h3.b_2.e(this, eventTime, trackType, decoderName, initializationDurationMs);
                }

                @Override
                public void I(h3.c_2.a_2 eventTime, int value) {
                    h3.b_2.y(this, eventTime, value);
                }

                @Override
                public void J(h3.c_2.a_2 eventTime, int reason, long value) {
                    h3.b_2.m(this, eventTime, reason, value);
                }
            });
        }
        // selectedId must parse as int, so a null or non-numeric SELECTED_ID throws
        // NumberFormatException. The second argument equals Long.MIN_VALUE + 1.
        player.j(Integer.parseInt(selectedId), -9223372036854775807L);
        player.v0(mediaSource, /* resetPosition= */ false, /* resetState= */ false);
        refreshTrackButtons();
    }

    /************************************************ private void releasePlayer() ************************************************/
    private void releasePlayer() {
        // Nulling the fields lets other methods test player == null after release.
        if (player != null) {
            player.w0();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /************************************************ private void saveResumePoint(int serie_id, int serie_point, int serie_duration) ************************************************/
    private void saveResumePoint(int serie_id, int serie_point, int serie_duration) {
        // Any database failure is swallowed, and nothing is saved.
        try {
            database.insertResumePoint(serie_id, serie_point, serie_duration);
        } catch (Exception e) {

        }
    }

    /************************************************ private void saveWatchHistory(int serie_id, int serie_point, int serie_duration) ************************************************/
    private void saveWatchHistory(int serie_id, int serie_point, int serie_duration) {
        try {
            // All three writes are skipped while player.S() is 5000 or less. An exception from any
            // write silently drops the writes after it.
            if (player.S() > 5000) {
                database.insertResumePoint(serie_id, serie_point, serie_duration);
                // Fields come from the episode at index player.O() in the sorted list. Trailer and
                // rate come from this activity's extras, not from the episode.
                database.insertEpisode(episodes.get(player.O()).getId(), episodes.get(player.O()).getName(), episodes.get(player.O()).getLogo(), episodes.get(player.O()).getCh(), episodes.get(player.O()).getGenre(), episodes.get(player.O()).getDesc(), episodes.get(player.O()).getActors(), episodes.get(player.O()).getDate(), episodes.get(player.O()).getDatea(), episodes.get(player.O()).getLang(), episodes.get(player.O()).getThumb(), trailerUrl, rate, null, null);

                database.insertPack(packId, packName, packLogo, packThumb, packType, packParent, packMain, packPoster, packRate, packDescription, packActors);
            }
        } catch (Exception e) {

        }
    }

    /************************************************ private void showControls() ************************************************/
    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    /************************************************ private void hideControls() ************************************************/
    private void hideControls() {
        controlsRoot.setVisibility(View.GONE);
    }

    /************************************************ private void refreshTrackButtons() ************************************************/
    private void refreshTrackButtons() {
        // Clearing first keeps repeated calls from stacking duplicate buttons. It also leaves no
        // buttons once the player is released.
        controlsRoot.removeAllViews();

        if (player == null) {
            return;
        }

        e_2.a_2 mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.c(); i++) {
            h0_2 trackGroups = mappedTrackInfo.f(i);
            if (trackGroups.b != 0) {
                Button button = new Button(this);
                int label;
                // 1 = audio renderer, 3 = text renderer
                switch (player.R(i)) {
                    case 1:
                        label = R.string.DB_List_epg_player_exo_java_btn_audio;
                        break;
                    default:
                        continue;
                    case 3:
                        label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                        break;
                }

                button.setText(label);
                // The renderer index stored here is read back in onClick with an int cast.
                button.setTag(i);
                button.setOnClickListener(this);
                controlsRoot.addView(button);
            }
        }
    }

    @Override
    public void a(int visibility) {
        controlsRoot.setVisibility(visibility);
    }

    /**
     * Listener for player state, metadata and load events. Most callbacks only log, do nothing or
     * forward to a default helper.
     */
    private class PlayerEventListener implements a0_2.a_2, v3.e_2, z_2 {

        @Override
        public void L(g3.i_2 error) {
        }

        /************************************************ void onMetadata ************************************************/
        @Override
        public void k(v3.a_2 metadata) {
            for (int i = 0; i < metadata.b(); i++) {
                v3.a_2.b_2 entry = metadata.a(i);
                if (entry instanceof l_2) {
                    l_2 textMetadata = (l_2) entry;
                    Log.v("onMetadata", "onMetadata" + ": [ "
                            + textMetadata.b + " - " + textMetadata.d + "]");
                }
            }
        }

        @Override
        public void s(int windowIndex, q_2.a_2 mediaPeriodId, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
            Log.v("onLoadCompleted", "onLoadCompleted: [ ]");
        }

        @Override
        public void i(int windowIndex, q_2.a_2 mediaPeriodId) {

        }

        @Override
        public void C(int windowIndex, q_2.a_2 mediaPeriodId) {

        }

        @Override
        public void t(int windowIndex, q_2.a_2 mediaPeriodId, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {

        }

        @Override
        public void z(int windowIndex, q_2.a_2 mediaPeriodId, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {

        }

        @Override
        public void G(int windowIndex, q_2.a_2 mediaPeriodId) {

        }

        @Override
        public void p(int windowIndex, q_2.a_2 mediaPeriodId, z_2.c_2 mediaLoadData) {

        }

        @Override
        public void l(int windowIndex, q_2.a_2 mediaPeriodId, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {

        }

        @Override
        public void o(j0_2 timeline, Object manifest, int reason) {
            g3.z_2.g(this, timeline, manifest, reason);
        }

        @Override
        public void K(h0_2 trackGroups, k4.g_2 ignored) {
            refreshTrackButtons();
            // Reference comparison, so the block runs only when a different track group object
            // arrives. The h(2) and h(1) results are discarded.
            if (trackGroups != lastTrackGroups) {
                e_2.a_2 mappedTrackInfo = trackSelector.g();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.h(2);
                    mappedTrackInfo.h(1);
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void B(boolean isLoading) {
            g3.z_2.f(this, isLoading);
        }

        @Override
        public void e(boolean playWhenReady, int playbackState) {
            // 4 = ended
            if (playbackState == 4) {
                showControls();
            }

            // 2 = buffering
            if (playbackState == 2) {
                // Each buffering start posts another 5000 ms hide task. Earlier tasks still run,
                // so the name can vanish sooner than 5 s after the latest buffering.
                bufferingLayout.setVisibility(View.VISIBLE);

                Log.v("loading", "now");
                movieNameView.setText(episodes.get(player.O()).getName());
                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }

            // 3 = ready
            if (playbackState == 3) {
                Log.v("status__", " is : " + playWhenReady);
                bufferingLayout.setVisibility(View.GONE);
            }

            refreshTrackButtons();
        }

        @Override
        public void c(int repeatMode) {
            g3.z_2.d(this, repeatMode);
        }

        @Override
        public void f(boolean shuffleModeEnabled) {
            g3.z_2.a(this, shuffleModeEnabled);
        }

        @Override
        public void n() {
            g3.z_2.e(this);
        }

        @Override
        public void g(int reason) {
            if (reason == 0) {
                // Takes the entry before player.O(), so this branch needs O() to be at least 1. A
                // value of 0 would give index -1 and an IndexOutOfBoundsException. Point and
                // duration are both I(), so the saved point equals the duration.
                saveResumePoint(Integer.parseInt(episodes.get(player.O() - 1).getId()), (int) player.I(), (int) player.I());
            }

            if (reason == 1) {
                // The long values are cast to int. Values up to 2,147,483,647 pass unchanged, and
                // larger ones wrap.
                saveResumePoint(Integer.parseInt(episodes.get(player.O()).getId()), (int) player.S(), (int) player.I());
            }

            if (player.s() != null) {
                Log.v("new_source", "true");
            }
        }

        @Override
        public void d(x_2 playbackParameters) {
            g3.z_2.b(this, playbackParameters);
        }
    }

    @Override
    public void onClick(View view) {
        // Only buttons built by refreshTrackButtons pass this test. Clicks on the root view fall
        // through and do nothing.
        if (view.getParent() == controlsRoot) {
            e_2.a_2 mappedTrackInfo = trackSelector.g();
            if (mappedTrackInfo != null) {
                CharSequence title = ((Button) view).getText();
                int rendererIndex = (int) view.getTag();
                int rendererType = mappedTrackInfo.e(rendererIndex);
                // adaptive selection for video, or for audio when there is no video
                boolean allowAdaptiveSelections =
                        rendererType == 2
                                || (rendererType == 1
                                && mappedTrackInfo.h(2)
                                == 0);
                // The dialog works on trackSelector for the chosen renderer index. Its title is
                // the label of the pressed button.
                Pair<AlertDialog, TrackSelectionView> dialogPair =
                        TrackSelectionView.d(this, title, trackSelector, rendererIndex);
                dialogPair.second.setShowDisableOption(true);
                dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                dialogPair.first.show();
            }
        }
    }

    public String readJsonFile(String filename) {
        try {

            // For "getall_ser" this opens getall_ser.json in the app files directory. Any
            // IOException returns null.
            File f = new File(getApplicationContext().getFilesDir().getPath() + "/" + filename + ".json");

            InputStream is = new FileInputStream(f);
            // available() is taken as the whole file size, and a single read fills the buffer. The
            // bytes are decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Centre/enter and menu both show the title for 5000 ms and call playerView.F(). Only
     * centre/enter also re-enables the controller. Back returns false even when it handled the
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

                playerView.F();
                playerView.setUseController(true);

                return true;

            case KeyEvent.KEYCODE_MENU:

                movieNameLayout.setVisibility(View.VISIBLE);
                movieNameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movieNameLayout.setVisibility(View.GONE);
                    }
                }, 5000);

                playerView.F();

                return true;
            case KeyEvent.KEYCODE_BACK:

                // An open info panel takes the first back press without arming the exit window.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else if (! backPressed) {
                    Toast.makeText(this.getBaseContext(), this.getResources().getString(R.string.press_back_again_to_return),Toast.LENGTH_LONG).show();

                    backPressed = true;
                    // The reset is posted through movieNameLayout, and the view itself is not
                    // changed.
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressed = false;
                        }
                    }, 3000);
                } else {
                    // History must be saved before releasePlayer, which nulls player and would
                    // make these calls fail.
                    saveWatchHistory(Integer.parseInt(episodes.get(player.O()).getId()), (int) player.S(), (int) player.I());
                    releasePlayer();

                    this.finish();
                }
                return false;

            default:
                break;
        }
        return false;
    }

    /************************************************ void onPause() ************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        // The position is stored only when player.m() is true. Otherwise the earlier value stays,
        // which may be the one loaded from the database.
        if (player != null && player.m()) {
            resumePosition = player.S();
            player.e(false);
        }
    }

    /************************************************ void onResume() ************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            if (player.m()) {
                // Both branches pass resumePosition to W. They differ only in the value passed to
                // e.
                player.W(resumePosition);
                player.e(true);
            } else {
                player.W(resumePosition);
                player.e(false);
            }
        } else {
            player.W(resumePosition);
            player.e(false);
        }
    }
}
