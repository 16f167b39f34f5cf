/*
 * Builds an ExoPlayer for one catch-up link given in the intent extras and attaches it to the
 * PlayerView. Playback starts as soon as the player is prepared. The player is released when the
 * screen stops, and Back closes the screen.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays one catch-up programme picked in the live-TV replay list: LINK, with the activation code in
 * place of "xxxx", under its TITLE, DATE and BEGINTIME - ENDTIME.
 */
public class Player_replay extends Activity {

    /**
     * Set in onCreate and released in onStop. It is not rebuilt if the screen becomes visible
     * again.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on during playback without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_replay);

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.replay_title)).setText(extras.getString("TITLE"));
        ((TextView) findViewById(R.id.replay_date)).setText(extras.getString("DATE"));
        ((TextView) findViewById(R.id.replay_time)).setText(extras.getString("BEGINTIME") + " - " + extras.getString("ENDTIME"));

        // Every "xxxx" in the link is replaced. LINK and ACTIVECODE must both be present, or this
        // line throws.
        String link = extras.getString("LINK").replace("xxxx", extras.getString("ACTIVECODE"));
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        // A progressive source plays the link as one plain media file or stream, not as an
        // adaptive manifest.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_video"), null))
                .createMediaSource(MediaItem.fromUri(link)));
        player.prepare();
        // Playback begins by itself once buffering allows, with no press of play.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Releasing frees the decoder and network resources, and nulling the field stops a
            // second release on a later stop.
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen, and onStop then releases the player.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
