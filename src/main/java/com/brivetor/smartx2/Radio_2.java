/*
 * Shows radio stations grouped into packs and plays the chosen station's stream with ExoPlayer. On
 * start it sends the activation code, uid and cached list size to a check URL, decrypts the AES
 * reply and reads a link and an update flag. "no" reuses getall_radio.json in the files directory;
 * any other value downloads a tar.gz from the link, extracts it over that file and parses it
 * again. AsyncTasks chain these steps through onPostExecute into shared JSON fields, which the
 * three loaders read to fill the lists behind the two adapters. navLevel records which list is
 * showing and drives the back key.
 */
package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import models.RadioChannel;
import models.RadioPack;

import adapters.RadioChannelAdapter;
import adapters.RadioPackAdapter;

import database.LogoTransformation;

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

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.rauschig.jarchivelib.ArchiverFactory;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

/**
 * Playback objects are built once in onCreate, and list state is rebuilt by the tasks below. Every
 * change to packs, channels and their adapters runs on the UI thread, either in onPostExecute or
 * through runOnUiThread.
 */
public class Radio_2 extends Activity {

    private Animatable loadingAnimation;
    private LoadControl playerLoadControl;
    private ExtractorsFactory extractorsFactory;
    private Handler handler;
    private BandwidthMeter playerBandwidthMeter;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private DataSource.Factory dataSourceFactory;
    private TrackSelector trackSelector;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    /**
     * Seconds shown by the playback timer. It is reset to 0 when playback becomes ready or fails,
     * and goes up by one on each tick.
     */
    private int elapsedSeconds = 0;
    SharedPreferences prefs;
    ListView channelListView;
    ListView packListView;
    ArrayList<RadioPack> packs;
    ArrayList<RadioChannel> channels;
    RadioPackAdapter packAdapter;
    RadioChannelAdapter channelAdapter;
    /**
     * archiveFile is radio.tar.gz in the app's files directory and is the download target.
     * extractDir is that directory itself, where getall_radio.json and its .old copy are kept.
     */
    File archiveFile, extractDir;
    Global app;
    /**
     * Key text decoded by Global from its encoded form, which buildAesKey hashes into the AES key
     * for the check reply. It stays null if decoding throws.
     */
    String aesKeySource;
    RelativeLayout loadingLayout;
    TextView loadingText;
    TextView timerText;
    ImageView logoView;
    TextView titleText;
    TextView countryText;
    TextView statusText;
    /**
     * Number of items the last loader call added. The channel loaders use it to number names from
     * 1.
     */
    int itemCount;
    LinearLayout searchContainer;
    SearchView searchView;
    String searchQuery = null;
    /**
     * These fields are static, so every instance of this activity shares them. The values from the
     * last onCreate are passed on to Choose_slider when the user leaves.
     */
    static String activeCode, uid, serial, model, msg, checkUrl;
    /**
     * Both come from the decrypted check reply. updateFlag stays null when the request, decryption
     * or parsing fails.
     */
    String updateFlag, streamLink;
    /**
     * Parsed cache data. channelArray is data[0].c_rad and packArray is data[0].b_rad of
     * getall_radio.json, and the three loaders share them.
     */
    JsonParser jsonParser;
    JsonObject rootObject;
    JsonArray dataArray;
    JsonObject firstEntry;
    JsonArray channelArray;
    JsonArray packArray;
    String selectedPackId = "";
    /**
     * Index of the channel now loaded into the player, or -1 for none. A click on the same index
     * again does not restart the stream.
     */
    int selectedChannelIndex = -1;
    /**
     * Set to 1 while the pack list shows and 2 while a pack's channel list shows. The back key
     * reads it to choose between going up a level and leaving.
     */
    int navLevel;
    Runnable timerRunnable;
    /**
     * timerHandler is null until playback first reaches READY. Any removeCallbacks call before
     * then throws, and the surrounding try blocks catch it.
     */
    Handler timerHandler;

    /**
     * Appends one RadioPack per packArray entry in array order, reading id, name and logo as
     * strings. itemCount ends equal to the number of packs added.
     */
    private void loadPacks() {
        try {
            itemCount = 0;
            if (packArray == null) return; // no list could be read
            for (JsonElement arrayItem : packArray) {
                JsonObject packJson = arrayItem.getAsJsonObject();
                RadioPack packModel = new RadioPack();

                packModel.setId(packJson.get("id").getAsString());
                packModel.setName(packJson.get("name").getAsString());
                packModel.setLogo(packJson.get("logo").getAsString());

                packs.add(packModel);
                itemCount++;
            }
        } catch (JsonParseException ignored) {
        }
    }

    /**
     * Appends, in array order, each channel whose country string equals countryId exactly. The id
     * of the pack clicked in the pack list is what gets passed here, so a pack selects channels by
     * their country field.
     */
    private void loadChannelsByCountry(String countryId) {
        try {
            itemCount = 0;
            for (JsonElement arrayItem : channelArray) {
                JsonObject channelJson = arrayItem.getAsJsonObject();
                if (channelJson.get("country").getAsString().equals(countryId)) {
                    RadioChannel channelModel = new RadioChannel();

                    channelModel.setId(channelJson.get("id").getAsString());
                    // itemCount + 1 is added as numbers before the string join, so with itemCount
                    // 2 the prefix is "3. ", which gives "3. Jazz" for a channel named Jazz.
                    channelModel.setName(itemCount + 1 + ". " + channelJson.get("name").getAsString());
                    channelModel.setLink(channelJson.get("link").getAsString());
                    channelModel.setLogo(channelJson.get("logo").getAsString());
                    channelModel.setCountry(channelJson.get("country").getAsString());
                    channelModel.setLanguage(channelJson.get("language").getAsString());

                    channels.add(channelModel);
                    itemCount++;
                }
            }
        } catch (JsonParseException ignored) {
        }
    }

    /**
     * Case-insensitive substring match on every channel name, whatever its pack. For example, the
     * query "FM" matches "Radio fm" because both sides are lowercased. Numbering starts again at 1
     * for each search.
     */
    private void searchChannels(String query) {
        try {
            itemCount = 0;
            if (channelArray == null) return; // no list could be read
            for (JsonElement arrayItem : channelArray) {
                JsonObject channelJson = arrayItem.getAsJsonObject();
                if (channelJson.get("name").getAsString().toLowerCase().contains(query.toLowerCase())) {
                    RadioChannel channelModel = new RadioChannel();

                    channelModel.setId(channelJson.get("id").getAsString());
                    channelModel.setName(itemCount + 1 + ". " + channelJson.get("name").getAsString());
                    channelModel.setLink(channelJson.get("link").getAsString());
                    channelModel.setLogo(channelJson.get("logo").getAsString());
                    channelModel.setCountry(channelJson.get("country").getAsString());
                    channelModel.setLanguage(channelJson.get("language").getAsString());
                    Log.v("db_c_rad_searched", channelJson.get("name").getAsString());
                    channels.add(channelModel);
                    itemCount++;
                }
            }
        } catch (JsonParseException ignored) {
        }
    }

    /**
     * Builds the views, player and listeners, then sends the check request. The list data arrives
     * later through the task chain, so packs stays empty until LoadChannelsTask finishes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fresco must be initialised before setContentView inflates the layout's SimpleDraweeView.
        Fresco.initialize(this);
        setContentView(R.layout.radio_2);
        archiveFile = new File(getApplicationContext().getFilesDir().getPath() + "/radio.tar.gz");
        extractDir = new File(getApplicationContext().getFilesDir().getPath());
        app = (Global) getApplicationContext();
        try {
            // If decoding throws, aesKeySource stays null. The later buildAesKey call then fails
            // inside FetchCheckTask, whose catch sends the flow to the cached list.
            aesKeySource = app.decodeBase64(app.getKeyEncoded());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.relative_layout_loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        logoView = (ImageView) findViewById(R.id.image_logo_center);
        titleText = (TextView) findViewById(R.id.image_text_center);
        countryText = (TextView) findViewById(R.id.country_name);
        statusText = (TextView) findViewById(R.id.image_text_center_status);
        timerText = (TextView) findViewById(R.id.image_text_center_timer);

        packListView = (ListView) findViewById(R.id.listview_pack_radio);
        channelListView = (ListView) findViewById(R.id.listview_channels_radio);
        searchContainer = (LinearLayout) findViewById(R.id.linearLayout_search);
        packs = new ArrayList<>();
        channels = new ArrayList<>();
        packAdapter = new RadioPackAdapter(this, R.layout.row_radio_pack, packs);
        packListView.setAdapter(packAdapter);
        // The pack list is the first screen, so navigation starts at level 1.
        navLevel = 1;

        SimpleDraweeView drawee = (SimpleDraweeView) findViewById(R.id.drawee);
        loadingAnimation = new AnimationDrawable(); // no frames: start and stop do nothing until Fresco delivers the GIF
        // The GIF is addressed by its resource id through a res URI that Fresco can load. Autoplay
        // is off, so the animation runs only when the player listener starts it.
        Uri gif = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.anim_gif)).build();
        drawee.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setUri(Uri.parse(String.valueOf(gif))).setAutoPlayAnimations(false)).setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Only an animated image gives an Animatable; for anything else the empty
                // AnimationDrawable stays in place.
                if (animatable != null) {
                    loadingAnimation = animatable;
                }
            }
        }).build());

        Intent parentIntent = getIntent();
        // These calls expect the launching intent to carry extras; without any, getExtras()
        // returns null and they throw.
        activeCode = parentIntent.getExtras().getString("ACTIVECODE");
        uid = parentIntent.getExtras().getString("UID");
        serial = parentIntent.getExtras().getString("SERIAL");
        model = parentIntent.getExtras().getString("MODEL");
        parentIntent.getExtras().getString("PACK_ID");
        msg = parentIntent.getExtras().getString("MSG");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        checkUrl = prefs.getString("CHECK", "");

        searchView = (SearchView) findViewById(R.id.search_movie);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {

                    // findFocus returns the focused child inside the SearchView, which is the
                    // query text field, and that view is passed to the keyboard request.
                    Radio_2.this.showSoftKeyboard(view.findFocus());
                }
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Gaining focus switches to the channel list so search results can be seen. Losing
                // focus only resets the background and leaves both lists as they are.
                if (focused) {
                    searchContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    channelListView.setVisibility(View.VISIBLE);
                    packListView.setVisibility(View.GONE);
                } else {
                    searchContainer.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A search starts at three characters. For example, "ro" leaves the lists alone,
                // while "roc" shows the channel list and runs SearchTask. Returning false keeps
                // the SearchView's default handling.
                if (newText.length() > 2) {
                    channelListView.setVisibility(View.VISIBLE);
                    packListView.setVisibility(View.GONE);
                    searchQuery = newText;
                    new SearchTask().execute(new String[]{searchQuery});
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting runs the same search but does not switch lists itself.
                if (newText.length() > 2) {
                    searchQuery = newText;
                    new SearchTask().execute(new String[]{searchQuery});
                }
                return false;
            }
        });


        new DefaultRenderersFactory(getApplicationContext());
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        playerBandwidthMeter = bandwidthMeter;
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        playerLoadControl = loadControl;
        // The player gets the same track selector, load control and bandwidth meter held in the
        // fields, so both refer to one set of components.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        player.addListener(new PlayerStateListener());
        // Because playWhenReady is set once here, each later prepare from a channel click starts
        // sound as soon as enough data is buffered.
        player.setPlayWhenReady(true);
        // HTTP source with 8000 ms connect and read timeouts and cross-protocol redirects allowed.
        // DefaultDataSourceFactory wraps it so that non-HTTP URIs such as files also resolve.
        DefaultHttpDataSourceFactory dataFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getApplicationContext(), "ExoplayerDemo"),
                null, 8000, 8000, true);
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, dataFactory);
        extractorsFactory = new DefaultExtractorsFactory();
        handler = new Handler();

        try {
            // ne carries the cached getall_radio.json size in bytes, or 0 when there is no cache.
            // For example, a 48213-byte file sends ne=48213.
            int size = hasCachedList() ? cachedListSize() : 0;
            FetchCheckTask task = new FetchCheckTask();
            task.execute(new String[]{checkUrl + "?login=" + activeCode + "&uid=" + uid + "&type=rad&ne=" + size});
        } catch (Exception e) {
            Log.v("&&_&&_error_max_id", e.getLocalizedMessage());
        }


        // The adapter wraps the shared channels list. Pack clicks replace the adapter but keep the
        // same list.
        channelAdapter = new RadioChannelAdapter(getBaseContext(), R.layout.row_radio_channel, channels);
        channelListView.setAdapter(channelAdapter);

        packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View view2, int index, long id) {
                // The pack's id becomes the country filter for its channels.
                selectedPackId = packs.get(index).getId();
                channelAdapter = new RadioChannelAdapter(getBaseContext(), R.layout.row_radio_channel, channels);
                channelListView.setAdapter(channelAdapter);
                new CountryChannelsTask().execute(new String[]{selectedPackId});
                packListView.setVisibility(View.GONE);
                channelListView.setVisibility(View.VISIBLE);
                navLevel = 2;
                Log.d("level", navLevel + "");
            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> _view, View view, int index, long id) {
                if (selectedChannelIndex != index) {
                    selectedChannelIndex = index;
                    try {
                        // The logo loads asynchronously. The placeholder shows until it arrives,
                        // and a failure is only logged.
                        Picasso loader = Picasso.with(getBaseContext());
                        loader.load(channels.get(index).getLogo()).transform(new LogoTransformation()).placeholder(R.drawable.logo)
                                .into(logoView, new Callback() {
                                    @Override
                                    public void onError() {
                                        Log.v("image loaded error ", "0");
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } catch (Exception ignored) {
                    }
                    titleText.setText(channels.get(index).getName());
                    countryText.setText(channels.get(index).getCountry());
                    // A progressive source reads the link as one continuous stream. prepare
                    // replaces the previous source and leads to the buffering and ready callbacks
                    // in PlayerStateListener.
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(channels.get(index).getLink())));
                    player.prepare(mediaSource);
                }
            }
        });
    }

    /**
     * Back at level 2 returns to the pack list and keeps playing. At level 1 it stops the timer,
     * releases the player and opens Choose_slider with the same activation extras, then finishes.
     * Other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("keycode", "" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (navLevel == 2) {
                    channelListView.setVisibility(View.GONE);
                    packListView.setVisibility(View.VISIBLE);
                    navLevel = 1;
                } else {
                    try {
                        timerHandler.removeCallbacks(timerRunnable);
                    } catch (Exception e) {
                        Log.v("eee", e.getLocalizedMessage());
                    }
                    // The player is released before leaving because this activity is finished
                    // right after, and a released player no longer holds decoders or network
                    // connections.
                    releasePlayer();
                    Intent intent = new Intent(this, Choose_slider.class);
                    intent.putExtra("ACTIVECODE", activeCode);
                    intent.putExtra("UID", uid);
                    intent.putExtra("SERIAL", serial);
                    intent.putExtra("MODEL", model);
                    intent.putExtra("MSG", msg);
                    startActivity(intent);
                    finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops rather than releases the player, so after the activity returns a new channel click can
     * prepare the same player again.
     */
    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
            selectedChannelIndex = -1; // a click on the stopped station plays it again
            try {
                timerHandler.removeCallbacks(timerRunnable);
            } catch (Exception e) {
                Log.v("eee", e.getLocalizedMessage());
            }
        }
        super.onStop();
    }

    /**
     * The references are set to null after release so that the null check in onStop skips the
     * released player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /**
     * Hashes the key text with SHA-256 and turns the 32 digest bytes into an AES-256 key. The hex
     * string built in the loop is decoded straight back by hexToBytes, so the key bytes equal the
     * digest; for example, byte 0x0a becomes "0a" and then 10 again. Any failure, including a null
     * input, is rethrown as an unchecked exception.
     */
    public static SecretKey buildAesKey(String aesKeySource) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] keyDigest = md.digest(aesKeySource.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < keyDigest.length; i++) {
                String hex = Integer.toHexString(0xff & keyDigest[i]);
                // Integer.toHexString drops leading zeros, so 0x05 gives "5". The padding keeps
                // every byte at two characters, which hexToBytes needs.
                if (hex.length() == 1) {
                    hexString.append('0');
                }

                hexString.append(hex);
            }
            byte[] result = hexToBytes(hexString.toString());
            SecretKeySpec keySpec = new SecretKeySpec(result, "AES");
            return keySpec;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of s, with bytes taken in the platform default
     * charset. decryptResponse decodes it back to 16 bytes for the CBC IV, which is one AES block.
     * The result is "" only if MD5 is not available.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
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
     * Extracts every entry of a gzip-compressed tar into destinationDirOut through jarchivelib.
     * ParseCacheTask then reads getall_radio.json from that directory, so the archive must carry a
     * file by that name at its top level.
     */
    public void extractTarGz(File archiveIn, File destinationDirOut)
            throws IOException {
        ArchiverFactory.createArchiver("tar", "gz").extract(archiveIn, destinationDirOut);
    }

    /**
     * Asks the input method to show the keyboard for the given view; if there is no
     * InputMethodManager it does nothing.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    /**
     * Reads link and update from the first entry of the decrypted reply's data array. On malformed
     * JSON both fields keep their previous values, which are null on the first request, and
     * FetchCheckTask then takes the cached-list path.
     */
    private void parseCheckResponse(String responseData) {
        Log.v("&_&_&", "ReadJson_checkip");
        if (responseData != null) {
            Log.v("decrypt_checkip", responseData);
            try {
                JSONArray dataEntries = new JSONObject(responseData).getJSONArray("data");
                JSONObject obj = dataEntries.getJSONObject(0);
                streamLink = obj.getString("link");
                updateFlag = obj.getString("update");
                Log.v("&&_&&_linikg", streamLink);
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Creates a new handler on the calling thread and runs the runnable once at once. That run
     * shows the current count and schedules itself on the handler's looper.
     */
    private void startPlaybackTimer() {
        timerHandler = new Handler();
        (timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Splits elapsedSeconds into fields. For example, 3725 gives 1 hour, 2 minutes and
                // 5 seconds and shows "01:02:05"; hours above 99 print more than two digits.
                int hours = elapsedSeconds / 3600;
                int minutes = (elapsedSeconds % 3600) / 60;
                int secs = elapsedSeconds % 60;

                // Format the seconds into hours, minutes,
                // and seconds.
                String time = String.format("%02d:%02d:%02d", hours, minutes, secs);

                // Set the text view text.
                timerText.setText(time);

                // The text shows the count before this increment, so the first tick after a reset
                // shows 00:00:00.
                elapsedSeconds++;
                Log.e("seconds : ", String.valueOf(elapsedSeconds));
                // Post the code again
                // with a delay of 1 second.
                timerHandler.postDelayed(this, 1000);
            }
        }).run();
    }

    /**
     * Only checks that the file exists, so an empty file still counts as cached.
     */
    private boolean hasCachedList() {
        File f = new File(getApplicationContext().getFilesDir().getPath() + "/getall_radio.json");
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the file length in bytes, not a count of entries. A length past int range makes
     * parseInt throw; onCreate's catch then logs it and no check request is sent.
     */
    private int cachedListSize() {
        int cachedSize = Integer.parseInt(String.valueOf(new File(getApplicationContext().getFilesDir().getPath() + "/getall_radio.json").length()));
        Log.v("len_c_radio", String.valueOf(cachedSize));
        return cachedSize;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; for example, "0aff" gives
     * {10, -1}. The input must have an even number of digits, and a non-hex character adds -1 from
     * Character.digit, which corrupts that byte.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            buffer[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return buffer;
    }

    /**
     * Reads <cacheName>.json from the files directory in one read, sized by available(), which for
     * a file stream is the remaining length. It returns null when the file cannot be opened, and
     * the callers' JsonParser.parse then throws a NullPointerException.
     */
    public String readCachedJson(String cacheName) {
        String json = null;
        try {
            File file = new File(getApplicationContext().getFilesDir().getPath() + "/" + cacheName + ".json");
            InputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Copies the URL's stream to fileToSave in 1 KB chunks and returns on success. On a malformed
     * URL, IO or security error it closes what was opened, logs the message with the exception and
     * removes the file, so DownloadListTask finds no archive.
     */
    public void downloadToFile(String link, File fileToSave) {
        String message = "security error";
        Exception downloadError = null;
        DataInputStream dis = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(link);
            InputStream input = url.openStream();
            byte[] fileData = new byte[1024];
            int readCount = 0;
            dis = new DataInputStream(input);
            fos = new FileOutputStream(fileToSave);
            while ((readCount = dis.read(fileData)) > 0) {
                fos.write(fileData, 0, readCount);
            }
            fos.close();
            dis.close();
            return;
        } catch (MalformedURLException e) {
            message = "malformed url error";
            downloadError = e;
        } catch (IOException e) {
            message = "io error";
            downloadError = e;
        } catch (SecurityException e) {
            message = "security error";
            downloadError = e;
        }
        // a failed download closes its streams as well
        try {
            if (fos != null) fos.close();
            if (dis != null) dis.close();
        } catch (IOException e) {
            Log.e("SYNC getUpdate", "io error", e);
        }
        Log.e("SYNC getUpdate", message, downloadError);
        fileToSave.delete(); // no partial archive to extract
    }

    /**
     * Joins lines without separators, which suits a single Base64 body; for example, "ab\ncd"
     * becomes "abcd". Errors are swallowed and whatever was read so far is returned.
     */
    public String readStreamToString(InputStream in) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String myResponse = "";
        try {
            for (String line = null; (line = reader.readLine()) != null; ) {
                myResponse += line;
            }
            in.close();
        } catch (Exception e) {

        }
        return myResponse;
    }

    /**
     * Base64-decodes the reply and decrypts it with AES/CBC/PKCS5Padding, using the SHA-256 key
     * from aesKeySource and the 16 bytes of md5(uid) as IV. A wrong key, wrong IV or cut-off input
     * throws, often as BadPaddingException. The plaintext is turned into a String with the
     * platform default charset.
     */
    public String decryptResponse(String encryptedData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey key = buildAesKey(aesKeySource);
        IvParameterSpec IV = new IvParameterSpec(hexToBytes(md5(uid)));
        cipher.init(Cipher.DECRYPT_MODE, key, IV);
        byte[] plainText = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
        return new String(plainText);
    }

    //    _   _                  _
    //   / \   ___ _   _ _ __   ___| |__  _ __ ___  _ __   ___  ___
    //  / _ \ / __| | | | '_ \ / __| '_ \| '__/ _ \| '_ \ / _ \/ __|
    // / ___ \\__ \ |_| | | | | (__| | | | | | (_) | | | |  __/\__ \
    ///_/   \_\___/\__, |_| |_|\___|_| |_|_|  \___/|_| |_|\___||___/
    //             |___/

    public class ExtractArchiveTask extends AsyncTask<String, String, String> {
        /**
         * The dots after the loading text mark the step reached: one for download, two for
         * extraction and three for parsing.
         */
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Extraction writes a fresh getall_radio.json. On success the set-aside .old copy is
            // dropped; on IOException it is renamed back so the previous list survives.
            File setAside = new File(extractDir + "/getall_radio.json.old");
            try {
                extractTarGz(archiveFile, extractDir);
                setAside.delete();
            } catch (IOException e) {
                e.printStackTrace();
                setAside.renameTo(new File(extractDir + "/getall_radio.json"));
            }
            return null;
        }

        protected void onPostExecute(String param) {
            // The archive is deleted and parsing runs whether or not extraction succeeded, reading
            // whichever getall_radio.json is there now.
            archiveFile.delete();
            new ParseCacheTask().execute();
            super.onPostExecute(param);
        }
    }

    /**
     * First step when the server reports an update. It downloads the archive from streamLink, sets
     * the current list aside, then hands over to ExtractArchiveTask.
     */
    public class DownloadListTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            downloadToFile(urls[0], archiveFile);
            File fileToDelete = new File(extractDir + "/getall_radio.json");
            // a failed download keeps the cached list, and a failed extraction gets it back
            if (fileToDelete.exists() && archiveFile.exists()) {
                // For example, if a cache exists and the download succeeded, getall_radio.json
                // becomes getall_radio.json.old until the extraction result decides whether it is
                // kept.
                fileToDelete.renameTo(new File(extractDir + "/getall_radio.json.old"));
            }
            return null;
        }

        protected void onPostExecute(String param) {
            // Extraction starts even after a failed download. With no archive present the .old
            // rename above was skipped, so the cached list stays in place.
            new ExtractArchiveTask().execute();
            super.onPostExecute(param);
        }

    }

    /**
     * Sends the check request, then decrypts and parses the reply in the background. On the UI
     * thread it uses updateFlag to choose between the cached list and a fresh download.
     */
    public class FetchCheckTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            // The loading overlay stays up until LoadChannelsTask hides it at the end of either
            // path.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            final String link = urls[0];

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(new HttpGet(link));
                InputStream in = response.getEntity().getContent();
                String myResponse = "";
                if (in != null) {
                    myResponse = readStreamToString(in);
                }
                // Any failure here, from the network, decryption or parsing, leaves updateFlag
                // null, and onPostExecute treats that as a reason to use the cached list.
                String responseStr = decryptResponse(myResponse);

                parseCheckResponse(responseStr);
                publishProgress(myResponse);

            } catch (Exception e) {
                Log.v("background_probleme", e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(String param) {
            try {
                // updateFlag "no" means the cached list is current. A null flag throws here and
                // the outer catch loads the cache instead. Any other value starts a download.
                if (updateFlag.equals("no")) {
                    Log.v("&&_&&_get_from_server", "non");
                    try {
                        jsonParser = new JsonParser();
                        // A missing cache makes readCachedJson return null. The
                        // NullPointerException from parse is not caught here, so it reaches the
                        // outer catch, which tries the cache again.
                        rootObject = jsonParser.parse(readCachedJson("getall_radio")).getAsJsonObject();
                        dataArray = rootObject.getAsJsonArray("data");
                        firstEntry = dataArray.get(0).getAsJsonObject();
                        channelArray = firstEntry.getAsJsonArray("c_rad");
                        packArray = firstEntry.getAsJsonArray("b_rad");
                    } catch (JsonParseException je) {
                        Log.v("JsonParseException", je.getLocalizedMessage());
                    }
                    new LoadChannelsTask().execute();


                } else {
                    new DownloadListTask().execute(streamLink);
                    Log.v("&&_&&_get_from_server", "oui");
                }
            } catch (Exception e) {
                // Fallback path, also taken when the server cannot be reached. It loads whatever
                // cache exists, fills the pack list and shows a short toast.
                try {
                    jsonParser = new JsonParser();
                    rootObject = jsonParser.parse(readCachedJson("getall_radio")).getAsJsonObject();
                    dataArray = rootObject.getAsJsonArray("data");
                    firstEntry = dataArray.get(0).getAsJsonObject();
                    channelArray = firstEntry.getAsJsonArray("c_rad");
                    packArray = firstEntry.getAsJsonArray("b_rad");
                } catch (JsonParseException | NullPointerException je) { // no cached list
                    Log.v("JsonParseException", je.getLocalizedMessage());
                }
                new LoadChannelsTask().execute();
                Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses getall_radio.json into the shared fields off the UI thread, then LoadChannelsTask
     * fills the pack list from them.
     */
    public class ParseCacheTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                jsonParser = new JsonParser();
                rootObject = jsonParser.parse(readCachedJson("getall_radio")).getAsJsonObject();
                dataArray = rootObject.getAsJsonArray("data");
                firstEntry = dataArray.get(0).getAsJsonObject();
                channelArray = firstEntry.getAsJsonArray("c_rad");
                packArray = firstEntry.getAsJsonArray("b_rad");
            } catch (JsonParseException | NullPointerException je) { // no cached list
                Log.v("JsonParseException", je.getLocalizedMessage());
            }

            return null;
        }

        protected void onPostExecute(String param) {
            new LoadChannelsTask().execute();
            super.onPostExecute(param);
        }
    }

    /**
     * Does no background work. It runs the pack refresh on the UI thread after the JSON fields
     * have been set.
     */
    public class LoadChannelsTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            Log.v("&_&_&", "BEGIN (async_json_get_b_iptv)");
            // packAdapter is cleared first so that loadPacks fills the pack list from empty.
            packAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        protected void onPostExecute(String param) {
            // Hides the overlay that FetchCheckTask showed. If no list was parsed, packArray is
            // null and the pack list stays empty.
            loadingLayout.setVisibility(View.GONE);
            loadPacks();
            packAdapter.notifyDataSetChanged();
            Log.v("&_&_&", "END (async_json_get_b_iptv)");
            super.onPostExecute(param);
        }

    }

    /**
     * Refills the channel list for one pack id. The filter is posted back to the UI thread because
     * it changes channels, the list behind channelAdapter.
     */
    public class CountryChannelsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.v("&_&_&", "BEGIN (async_json_get_b_iptv)");
            channelAdapter.clear();
            // Resetting the selection means the first click in the new list always plays, even on
            // an index that was selected in the old list.
            selectedChannelIndex = -1;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannelsByCountry(params[0]);
                }
            });
            return null;
        }

        protected void onPostExecute(String param) {

            channelAdapter.notifyDataSetChanged();
            Log.v("&_&_&", "END (async_json_get_b_iptv)");
            super.onPostExecute(param);
        }
    }

    /**
     * Works like CountryChannelsTask, with searchChannels as the filter. Each query longer than
     * two characters starts a new task that clears the previous results.
     */
    public class SearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            channelAdapter.clear();
            selectedChannelIndex = -1;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchChannels(params[0]);
                }
            });
            return null;
        }

        protected void onPostExecute(String param) {

            channelAdapter.notifyDataSetChanged();
            Log.v("&_&_&", "END (async_json_get_b_iptv)");
            super.onPostExecute(param);
        }
    }

    /**
     * Maps player states to the status line, the loading GIF and the timer. Buffering stops the
     * animation, ready starts it and restarts the timer from zero, and an error stops both and
     * shows the failure text.
     */
    private class PlayerStateListener implements Player.EventListener {

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            loadingAnimation.stop();
            // The count is reset here so the next successful start counts from 00:00:00.
            elapsedSeconds = 0;
            try {
                timerHandler.removeCallbacks(timerRunnable);
            } catch (Exception e) {

            }
            statusText.setText(getResources().getString(R.string.Radio_java_status_failed));
            statusText.setTextColor(getResources().getColor(R.color.rouge));
            Log.e("&&&", "onPlayerError : " + error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering leaves the timer running; only an error or a new ready state resets it.
            if (playbackState == Player.STATE_BUFFERING) {
                loadingAnimation.stop();
                statusText.setText(getResources().getString(R.string.Radio_java_status_buffering));
                statusText.setTextColor(getResources().getColor(R.color.yellow));
            }
            if (playbackState == Player.STATE_READY) {
                statusText.setText(getResources().getString(R.string.Radio_java_status_playing));
                statusText.setTextColor(getResources().getColor(R.color.green));
                loadingAnimation.start();
                // Every READY, including a return after a buffering pause, resets the count. The
                // timer therefore shows the time since playback last became ready.
                elapsedSeconds = 0;
                try {
                    timerHandler.removeCallbacks(timerRunnable);
                } catch (Exception e) {

                }
                startPlaybackTimer();
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }
    }
}
