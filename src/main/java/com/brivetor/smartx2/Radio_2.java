package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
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

import com.facebook.drawee.view.SimpleDraweeView;

import d5.a_2;
import d5.e_2;
import d5.g_2;

import g3.a0_2;
import g3.i0_2;
import g3.j0_2;
import g3.r_2;
import g3.x_2;
import g3.z_2;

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

import k4.f_2;

import k5.t_2;

import n4.d_2;
import n4.p_2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z3.h0_2;
import z3.q_2;

public class Radio_2 extends Activity {

    private Animatable loadingAnimation;
    private r_2 dataComponent;
    private l3.j_2 mediaFactory;
    private Handler handler;
    private d_2 httpComponent;
    private f_2.a_2 httpFactory;
    private n4.i_2.a_2 dataSourceFactory;
    private k4.h_2 trackSelector;
    private i0_2 player;
    private q_2 mediaSource;

    private int elapsedSeconds = 0;
    SharedPreferences prefs;
    ListView channelListView;
    ListView packListView;
    ArrayList<RadioPack> packs;
    ArrayList<RadioChannel> channels;
    RadioPackAdapter packAdapter;
    RadioChannelAdapter channelAdapter;
    File archiveFile, extractDir;
    Global app;
    String aesKeySource;
    RelativeLayout loadingLayout;
    TextView loadingText;
    TextView timerText;
    ImageView logoView;
    TextView titleText;
    TextView countryText;
    TextView statusText;
    int itemCount;
    LinearLayout searchContainer;
    SearchView searchView;
    String searchQuery = null;
    static String activeCode, uid, serial, model, msg, checkUrl;
    String updateFlag, streamLink;
    g_2 jsonParser;
    e_2 rootObject;
    a_2 dataArray;
    e_2 firstEntry;
    a_2 channelArray;
    a_2 packArray;
    String selectedPackId = "";
    int selectedChannelIndex = -1;
    int navLevel;
    Runnable timerRunnable;
    Handler timerHandler;

    private void loadPacks() {
        try {
            itemCount = 0;
            for (d5.b_2 arrayItem : packArray) {
                e_2 packJson = arrayItem.b();
                RadioPack packModel = new RadioPack();

                packModel.setId(packJson.k("id").d());
                packModel.setName(packJson.k("name").d());
                packModel.setLogo(packJson.k("logo").d());

                packs.add(packModel);
                itemCount++;
            }
        } catch (d5.f_2 ignored) {
        }
    }

    private void loadChannelsByCountry(String countryId) {
        try {
            itemCount = 0;
            for (d5.b_2 arrayItem : channelArray) {
                e_2 channelJson = arrayItem.b();
                if (channelJson.k("country").d().equals(countryId)) {
                    RadioChannel channelModel = new RadioChannel();

                    channelModel.setId(channelJson.k("id").d());
                    channelModel.setName(itemCount + 1 + ". " + channelJson.k("name").d());
                    channelModel.setLink(channelJson.k("link").d());
                    channelModel.setLogo(channelJson.k("logo").d());
                    channelModel.setCountry(channelJson.k("country").d());
                    channelModel.setLanguage(channelJson.k("language").d());

                    channels.add(channelModel);
                    itemCount++;
                }
            }
        } catch (d5.f_2 ignored) {
        }
    }

    private void searchChannels(String query) {
        try {
            itemCount = 0;
            for (d5.b_2 arrayItem : channelArray) {
                e_2 channelJson = arrayItem.b();
                if (channelJson.k("name").d().toLowerCase().contains(query.toLowerCase())) {
                    RadioChannel channelModel = new RadioChannel();

                    channelModel.setId(channelJson.k("id").d());
                    channelModel.setName(itemCount + 1 + ". " + channelJson.k("name").d());
                    channelModel.setLink(channelJson.k("link").d());
                    channelModel.setLogo(channelJson.k("logo").d());
                    channelModel.setCountry(channelJson.k("country").d());
                    channelModel.setLanguage(channelJson.k("language").d());
                    Log.v("db_c_rad_searched", channelJson.k("name").d());
                    channels.add(channelModel);
                    itemCount++;
                }
            }
        } catch (d5.f_2 ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        t1.b_2.a(this);
        setContentView(R.layout.radio_2);
        archiveFile = new File(getApplicationContext().getFilesDir().getPath() + "/radio.tar.gz");
        extractDir = new File(getApplicationContext().getFilesDir().getPath());
        app = (Global) getApplicationContext();
        try {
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
        navLevel = 1;

        SimpleDraweeView drawee = (SimpleDraweeView) findViewById(R.id.drawee);
        Uri gif = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.anim_gif)).build();
        drawee.setController(((t1.d_2) t1.b_2.d().b(Uri.parse(String.valueOf(gif))).x(false)).z(new w1.c_2<x2.f_2>() {
            @Override
            public void d(String id, x2.f_2 imageInfo, Animatable animatable) {
                if (animatable != null) {
                    loadingAnimation = animatable;
                }
            }
        }).a());

        Intent parentIntent = getIntent();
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

                    Radio_2.this.showSoftKeyboard(view.findFocus());
                }
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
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
                if (newText.length() > 2) {
                    searchQuery = newText;
                    new SearchTask().execute(new String[]{searchQuery});
                }
                return false;
            }
        });


        new g3.h_2(getApplicationContext());
        n4.n_2 bandwidthMeter = new n4.n_2();
        httpComponent = bandwidthMeter;
        httpFactory = new k4.a_2.a_3(bandwidthMeter);
        trackSelector = new k4.c_2(httpFactory);
        g3.f_2 loadControl = new g3.f_2();
        dataComponent = loadControl;
        player = g3.j_2.i(this, trackSelector, loadControl);
        player.w(new PlayerStateListener());
        player.e(true);
        n4.r_2 dataFactory = new n4.r_2(o4.i0_2.I(getApplicationContext(), "ExoplayerDemo"),
                null, 8000, 8000, true);
        dataSourceFactory = new p_2(getApplicationContext(), null, dataFactory);
        mediaFactory = new l3.e_2();
        handler = new Handler();

        try {
            int size = (hasCachedList() == true) ? cachedListSize() : 0;
            FetchCheckTask task = new FetchCheckTask();
            task.execute(new String[]{checkUrl + "?login=" + activeCode + "&uid=" + uid + "&type=rad&ne=" + size});
        } catch (Exception e) {
            Log.v("&&_&&_error_max_id", e.getLocalizedMessage());
        }


        channelAdapter = new RadioChannelAdapter(getBaseContext(), R.layout.row_radio_channel, channels);
        channelListView.setAdapter(channelAdapter);

        packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View view2, int index, long id) {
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
                        t_2 loader = t_2.p(getBaseContext());
                        loader.k(channels.get(index).getLogo()).i(new LogoTransformation()).g(R.drawable.logo)
                                .e(logoView, new k5.e_2() {
                                    @Override
                                    public void a() {
                                        Log.v("image loaded error ", "0");
                                    }

                                    @Override
                                    public void b() {
                                    }
                                });
                    } catch (Exception ignored) {
                    }
                    titleText.setText(channels.get(index).getName());
                    countryText.setText(channels.get(index).getCountry());
                    mediaSource = new z3.n_2(Uri.parse(channels.get(index).getLink()), dataSourceFactory, mediaFactory, handler, null);
                    player.u0(mediaSource);
                }
            }
        });
    }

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

    @Override
    protected void onStop() {
        if (player != null) {
            player.X();
            try {
                timerHandler.removeCallbacks(timerRunnable);
            } catch (Exception e) {
                Log.v("eee", e.getLocalizedMessage());
            }
        }
        super.onStop();
    }

    private void releasePlayer() {
        if (player != null) {
            player.w0();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    public static SecretKey buildAesKey(String aesKeySource) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digimei = md.digest(aesKeySource.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digimei.length; i++) {
                String hex = Integer.toHexString(0xff & digimei[i]);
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

    public void extractTarGz(File archiveIn, File destinationDirOut)
            throws IOException {
        v6.d_2.a("tar", "gz").a(archiveIn, destinationDirOut);
    }

    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    private void parseCheckResponse(String _data) {
        Log.v("&_&_&", "ReadJson_checkip");
        if (_data != null) {
            Log.v("decrypt_checkip", _data);
            try {
                JSONArray jSonStrings = new JSONObject(_data).getJSONArray("data");
                JSONObject obj = jSonStrings.getJSONObject(0);
                streamLink = obj.getString("link");
                updateFlag = obj.getString("update");
                Log.v("&&_&&_linikg", streamLink);
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    private void startPlaybackTimer() {
        timerHandler = new Handler();
        (timerRunnable = new Runnable() {
            @Override
            public void run() {
                int hours = elapsedSeconds / 3600;
                int minutes = (elapsedSeconds % 3600) / 60;
                int secs = elapsedSeconds % 60;

                // Format the seconds into hours, minutes,
                // and seconds.
                String time = String.format("%02d:%02d:%02d", hours, minutes, secs);

                // Set the text view text.
                timerText.setText(time);

                elapsedSeconds++;
                Log.e("seconds : ", String.valueOf(elapsedSeconds));
                // Post the code again
                // with a delay of 1 second.
                timerHandler.postDelayed(this, 1000);
            }
        }).run();
    }

    private boolean hasCachedList() {
        File f = new File(getApplicationContext().getFilesDir().getPath() + "/getall_radio.json");
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private int cachedListSize() {
        int sss = Integer.parseInt(String.valueOf(new File(getApplicationContext().getFilesDir().getPath() + "/getall_radio.json").length()));
        Log.v("len_c_radio", String.valueOf(sss));
        return sss;
    }

    public static byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            buffer[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return buffer;
    }

    public String readCachedJson(String DirName) {
        String json = null;
        try {
            File file = new File(getApplicationContext().getFilesDir().getPath() + "/" + DirName + ".json");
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

    public void downloadToFile(String link, File fileToSave) {
        String message = "security error";
        Exception ref = null;
        try {
            URL url = new URL(link);
            InputStream input = url.openStream();
            DataInputStream dis;
            byte[] fileData = new byte[1024];
            int readCount = 0;
            dis = new DataInputStream(input);
            FileOutputStream fos = new FileOutputStream(fileToSave);
            while ((readCount = dis.read(fileData)) > 0) {
                fos.write(fileData, 0, readCount);
            }
            return;
        } catch (MalformedURLException e) {
            message = "malformed url error";
            ref = e;
        } catch (IOException e) {
            message = "io error";
            ref = e;
        } catch (SecurityException e) {
            message = "security error";
            ref = e;
        }
        Log.e("SYNC getUpdate", message, ref);
    }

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

    public String decryptResponse(String encryptedData1) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey key = buildAesKey(aesKeySource);
        IvParameterSpec IV = new IvParameterSpec(hexToBytes(md5(uid)));
        cipher.init(Cipher.DECRYPT_MODE, key, IV);
        byte[] plainText = cipher.doFinal(Base64.decode(encryptedData1, Base64.DEFAULT));
        return new String(plainText);
    }

    //    _   _                  _
    //   / \   ___ _   _ _ __   ___| |__  _ __ ___  _ __   ___  ___
    //  / _ \ / __| | | | '_ \ / __| '_ \| '__/ _ \| '_ \ / _ \/ __|
    // / ___ \\__ \ |_| | | | | (__| | | | | | (_) | | | |  __/\__ \
    ///_/   \_\___/\__, |_| |_|\___|_| |_|_|  \___/|_| |_|\___||___/
    //             |___/

    public class ExtractArchiveTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                extractTarGz(archiveFile, extractDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String param) {
            archiveFile.delete();
            new ParseCacheTask().execute();
            super.onPostExecute(param);
        }
    }

    public class DownloadListTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            File fileToDelete = new File(extractDir + "/getall_radio.json");
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }
            downloadToFile(urls[0], archiveFile);
            return null;
        }

        protected void onPostExecute(String param) {
            new ExtractArchiveTask().execute();
            super.onPostExecute(param);
        }

    }

    public class FetchCheckTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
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
                if (updateFlag.equals("no")) {
                    Log.v("&&_&&_get_from_server", "non");
                    try {
                        jsonParser = new g_2();
                        rootObject = jsonParser.c(readCachedJson("getall_radio")).b();
                        dataArray = rootObject.l("data");
                        firstEntry = dataArray.j(0).b();
                        channelArray = firstEntry.l("c_rad");
                        packArray = firstEntry.l("b_rad");
                    } catch (d5.f_2 je) {
                        Log.v("JsonParseException", je.getLocalizedMessage());
                    }
                    new LoadChannelsTask().execute();


                } else {
                    new DownloadListTask().execute(streamLink);
                    Log.v("&&_&&_get_from_server", "oui");
                }
            } catch (Exception e) {
                try {
                    jsonParser = new g_2();
                    rootObject = jsonParser.c(readCachedJson("getall_radio")).b();
                    dataArray = rootObject.l("data");
                    firstEntry = dataArray.j(0).b();
                    channelArray = firstEntry.l("c_rad");
                    packArray = firstEntry.l("b_rad");
                } catch (d5.f_2 je) {
                    Log.v("JsonParseException", je.getLocalizedMessage());
                }
                new LoadChannelsTask().execute();
                Toast.makeText(getBaseContext(), " *** ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ParseCacheTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                jsonParser = new g_2();
                rootObject = jsonParser.c(readCachedJson("getall_radio")).b();
                dataArray = rootObject.l("data");
                firstEntry = dataArray.j(0).b();
                channelArray = firstEntry.l("c_rad");
                packArray = firstEntry.l("b_rad");
            } catch (d5.f_2 je) {
                Log.v("JsonParseException", je.getLocalizedMessage());
            }

            return null;
        }

        protected void onPostExecute(String param) {
            new LoadChannelsTask().execute();
            super.onPostExecute(param);
        }
    }

    public class LoadChannelsTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            Log.v("&_&_&", "BEGIN (async_json_get_b_iptv)");
            packAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            loadPacks();

            return null;
        }

        protected void onPostExecute(String param) {
            loadingLayout.setVisibility(View.GONE);
            packAdapter.notifyDataSetChanged();
            Log.v("&_&_&", "END (async_json_get_b_iptv)");
            super.onPostExecute(param);
        }

    }

    public class CountryChannelsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.v("&_&_&", "BEGIN (async_json_get_b_iptv)");
            channelAdapter.clear();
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

    public class SearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            channelAdapter.clear();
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

    private class PlayerStateListener implements a0_2.a_2 {

        @Override
        public void c(int state) {
            z_2.d(this, state);
        }

        @Override
        public void n() {
            z_2.e(this);
        }

        @Override
        public void o(j0_2 timeline, Object manifest, int reason) {
            z_2.g(this, timeline, manifest, reason);
        }

        @Override
        public void K(h0_2 trackGroups, k4.g_2 trackSelections) {
            z_2.h(this, trackGroups, trackSelections);
        }

        @Override
        public void B(boolean isLoading) {
            z_2.f(this, isLoading);
        }

        @Override
        public void L(g3.i_2 error) {
            loadingAnimation.stop();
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
        public void e(boolean playWhenReady, int playbackState) {
            if (playbackState == 2) {
                loadingAnimation.stop();
                statusText.setText(getResources().getString(R.string.Radio_java_status_buffering));
                statusText.setTextColor(getResources().getColor(R.color.yellow));
            }
            if (playbackState == 3) {
                statusText.setText(getResources().getString(R.string.Radio_java_status_playing));
                statusText.setTextColor(getResources().getColor(R.color.green));
                loadingAnimation.start();
                elapsedSeconds = 0;
                try {
                    timerHandler.removeCallbacks(timerRunnable);
                } catch (Exception e) {

                }
                startPlaybackTimer();
            }

        }

        @Override
        public void g(int reason) {
            player.s();
        }

        @Override
        public void f(boolean isLoading) {
            z_2.a(this, isLoading);
        }

        @Override
        public void d(x_2 playbackParameters) {
            z_2.b(this, playbackParameters);
        }
    }
}
