/*
 * Lists the movies from the catalogue JSON cached in the app's files directory and plays the
 * chosen one in an embedded player. onCreate parses getall_mov.json into three parallel lists of
 * names, logo URLs and stream URLs, prefixing paths with the L_VOD and S_VOD base strings. One
 * list position indexes all three. A click swaps the player's media source and starts it, reusing
 * one player and one data source factory. Back releases and finishes, onPause pauses and onDestroy
 * releases.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every movie of the cached catalogue beside a player; a click plays that movie.
 */
public class VOD_player_multi_2 extends Activity {

    private SimpleExoPlayer player;
    /**
     * Built once in onCreate and reused for every selected movie.
     */
    private DataSource.Factory dataSourceFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player_multi_2);

        String activeCode = getIntent().getExtras().getString("ACTIVECODE");
        String sVod = getIntent().getExtras().getString("S_VOD");
        String lVod = getIntent().getExtras().getString("L_VOD");

        // Parallel lists: index i in each belongs to the same movie, which both the adapter and
        // the click listener rely on.
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> logos = new ArrayList<>();
        final ArrayList<String> links = new ArrayList<>();
        try {
            // Expects an object whose "data" array starts with an element holding "c_movie"; later
            // elements of "data" are ignored.
            JSONArray movies = new JSONObject(readJsonFile("getall_mov")).getJSONArray("data").getJSONObject(0).getJSONArray("c_movie");
            for (int i = 0; i < movies.length(); i++) {
                JSONObject movie = movies.getJSONObject(i);
                names.add(movie.getString("name"));
                logos.add(lVod + movie.getString("logo"));
                // the activation code fills the placeholder in the movie path
                links.add(sVod + movie.getString("ch").replace("xxxx", activeCode));
            }
        } catch (Exception e) {
            // Any failure is only logged, and the lists keep the movies added before it.
            // String.valueOf turns a null message into text, since Log.v needs a message.
            Log.v("json_exception", String.valueOf(e.getLocalizedMessage()));
        }

        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_video"), null);
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);

        ListView list = (ListView) findViewById(R.id.list_movies);
        // ArrayAdapter fills the R.id.name text of each row from names; getView adds the logo.
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.vod_player_multi_2_row, R.id.name, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Picasso loads the logo asynchronously with the placeholder shown meanwhile; a
                // recycled row's new request cancels the old one for that ImageView.
                Picasso.with(getContext()).load(logos.get(position)).placeholder(R.drawable.logo_out).into((ImageView) row.findViewById(R.id.logo));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setMediaSource replaces whatever was playing, so only the latest clicked movie
                // is loaded.
                player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(links.get(position))));
                player.prepare();
                player.setPlayWhenReady(true);
            }
        });
        // Gives the list initial D-pad focus.
        list.requestFocus();
    }

    /**
     * Reads filesDir/<filename>.json whole into memory and decodes it as UTF-8; returns null on an
     * IOException.
     */
    public String readJsonFile(String filename) {
        try {
            File f = new File(getApplicationContext().getFilesDir().getPath() + "/" + filename + ".json");
            InputStream is = new FileInputStream(f);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // Only pauses; the player is kept for the next click until Back or onDestroy.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
