/*
 * Shows the movie name and plays one trailer URL from the intent full screen, with the screen kept
 * on, through an ExoPlayer progressive source. onCreate either leaves through noTrailer when the
 * URL is null or empty, or builds the player, attaches it to the view and starts it at once. The
 * player field is shared by the lifecycle methods. onPause only pauses it, while Back, noTrailer
 * and onDestroy release it through releasePlayer, which nulls the field so a later release does
 * nothing.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays the TRAILER extra of a movie full screen, under its NAME. A missing trailer or a playback
 * error closes the screen with a message.
 */
public class VOD_Trailer extends Activity {

    /**
     * Null until the player is built, when there is no trailer, and after releasePlayer; every
     * later use checks for null first.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_trailer);

        String trailer = getIntent().getExtras().getString("TRAILER");
        ((TextView) findViewById(R.id.movie_name)).setText(getIntent().getExtras().getString("NAME"));

        // An empty string counts as missing; returning here leaves player null, so the lifecycle
        // methods skip it.
        if (trailer == null || trailer.equals("")) {
            noTrailer();
            return;
        }

        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        // A playback error takes the same path as a missing trailer: message, release, finish.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                noTrailer();
            }
        });
        // A progressive source reads the URL as a single media file; the null argument passes no
        // transfer listener.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_video"), null))
                .createMediaSource(MediaItem.fromUri(trailer)));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Reached either before the player exists or from its error callback; releasePlayer handles
     * both.
     */
    private void noTrailer() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.Movie_modern_movies_horizantal_no_trailer), Toast.LENGTH_SHORT).show();
        releasePlayer();
        finish();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the player is released here, before finish, instead of waiting for
        // onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player stays built until Back or onDestroy.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Does nothing if Back or noTrailer already released the player, since the field is then
        // null.
        releasePlayer();
        super.onDestroy();
    }
}
