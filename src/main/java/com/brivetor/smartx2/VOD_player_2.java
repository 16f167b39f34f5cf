/*
 * Plays one movie URL full screen and records where the viewer stopped. onCreate copies the movie
 * fields from the intent, builds the player and asks DatabaseHelper for a stored resume point. If
 * one exists, playback stays paused behind a resume/start choice until startAt seeks and plays. A
 * confirmed double Back runs saveWatchHistory before releasePlayer nulls the player. Reaching the
 * end of the media releases and finishes without saving anything.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import database.DatabaseHelper;

/**
 * Full-screen player for one movie, the CH extra. A saved resume point is offered before playback
 * starts; a double Back saves the resume point and the still-watching row of the movie.
 */
public class VOD_player_2 extends Activity {

    private PlayerView playerView;
    /**
     * Null after releasePlayer; onPause checks for that. saveWatchHistory must run while it is
     * still set.
     */
    private SimpleExoPlayer player;

    DatabaseHelper database;

    RelativeLayout movieNameLayout, resumeLayout;
    TextView movieNameView;
    Button resumeButton, startButton;

    /**
     * Copied from the intent extras. All but id, name and ch are used only to be passed to
     * insertMovie when history is saved.
     */
    String id, name, parent, ch, genre, desc, actors, date, datea, logo, thumb, trailer, rate, multiLang, multiSub;

    /**
     * Resume point in ms, read from the point_ms column of the progress row for this id; it stays
     * 0 when there is none.
     */
    long resumePosition;

    /**
     * True for 3000 ms after a first back press. A second press inside that window saves the
     * history and closes the activity.
     */
    boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player_2);

        database = new DatabaseHelper(this);

        Intent intent = getIntent();
        // Must hold an integer string, because saveWatchHistory parses it with Integer.parseInt.
        id = intent.getExtras().getString("ID");
        name = intent.getExtras().getString("NAME");
        parent = intent.getExtras().getString("PARENT");
        ch = intent.getExtras().getString("CH");
        genre = intent.getExtras().getString("GENRE");
        desc = intent.getExtras().getString("DESC");
        actors = intent.getExtras().getString("ACTORS");
        date = intent.getExtras().getString("DATE");
        datea = intent.getExtras().getString("DATEA");
        logo = intent.getExtras().getString("LOGO");
        thumb = intent.getExtras().getString("THUMB");
        trailer = intent.getExtras().getString("TRAILER");
        rate = intent.getExtras().getString("RATE");
        multiLang = intent.getExtras().getString("MULTI_LANG");
        multiSub = intent.getExtras().getString("MULTI_SUB");

        movieNameLayout = (RelativeLayout) findViewById(R.id.vod_layout_movie_name);
        movieNameView = (TextView) findViewById(R.id.movie_name);
        resumeLayout = (RelativeLayout) findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = (Button) findViewById(R.id.vod_button_reseme);
        startButton = (Button) findViewById(R.id.vod_button_start);
        playerView = findViewById(R.id.player_view);

        movieNameView.setText(name);
        // The name overlay is shown for 5000 ms at launch and again on Select, Enter or Menu.
        showName();

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // On STATE_ENDED the player is released and the screen closed; no resume point is written
        // on this path.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    releasePlayer();
                    finish();
                }
            }
        });

        // With a saved point the player waits, paused, until one of the two buttons is pressed.
        if (database.countProgress(id) > 0) {
            // Column 2 is point_ms (the table's order is _id, item_id, point_ms, duration_ms). The
            // loop keeps the last row, and insertResumePoint normally leaves one.
            Cursor cursor = database.getProgress(id);
            while (cursor.moveToNext()) {
                resumePosition = Long.parseLong(cursor.getString(2));
            }
            cursor.close();
            resumeLayout.setVisibility(View.VISIBLE);
            // With the controller off, the resume layout holds the only controls until startAt
            // turns the controller back on.
            playerView.setUseController(false);
            resumeButton.requestFocus();
        } else {
            player.setPlayWhenReady(true);
        }

        // The media is prepared on both branches. With playWhenReady still at its default false,
        // it loads but waits for a button.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_video"), null))
                .createMediaSource(MediaItem.fromUri(ch)));
        player.prepare();

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAt(resumePosition);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAt(0);
            }
        });
    }

    /**
     * Seeks to position in ms (0 from Start, resumePosition from Resume), starts playback, hides
     * the choice and restores the controller; for example, a saved 600000 resumes at 10 minutes.
     */
    private void startAt(long position) {
        player.seekTo(position);
        player.setPlayWhenReady(true);
        resumeLayout.setVisibility(View.GONE);
        playerView.setUseController(true);
    }

    /** Shows the movie name for 5000 ms. */
    private void showName() {
        movieNameLayout.setVisibility(View.VISIBLE);
        // The hide runs on the UI thread through the layout's handler, 5000 ms after this call.
        movieNameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                movieNameLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Saved only past the first 5000 ms and once the duration is known. */
    private void saveWatchHistory() {
        // Both values are in ms. For example, at 4000 nothing is saved; at 120000 of 5400000 both
        // the point and the movie row are written.
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // getDuration returns C.TIME_UNSET while the length is still unknown.
        if (position > 5000 && duration != C.TIME_UNSET) {
            database.insertResumePoint(Integer.parseInt(id), (int) position, (int) duration);
            // The movie row is keyed by id with replace-on-conflict, so watching again overwrites
            // it instead of adding a second row.
            database.insertMovie(id, name, parent, ch, genre, desc, actors, date, datea, logo, thumb, trailer, rate, multiLang, multiSub);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Select, Enter and Menu all re-show the name and the controls and are consumed.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
                showName();
                playerView.showController();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (!backPressed) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
                    backPressed = true;
                    // Clears the flag 3000 ms later, so a second press after that only shows the
                    // message again.
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressed = false;
                        }
                    }, 3000);
                } else {
                    // Saved before releasePlayer, which clears player.
                    saveWatchHistory();
                    releasePlayer();
                    finish();
                }
                // Back is always consumed, so a single press never reaches the default finish.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the double Back path saves history; destroying the activity any other way just
        // releases the player.
        releasePlayer();
        super.onDestroy();
    }
}
