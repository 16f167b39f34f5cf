package com.brivetor.smartx2;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import adapters.EpgAdapter;
import adapters.FavoriteItemData;
import adapters.ReplayPackAdapter;

import k4.e_2;

import k5.t_2;

import models.ChannelItem2;
import models.EpgItem;
import models.ReplayItem;
import models.ReplayPackItem;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z3.q_2;

public class DB_List_epg_player_exo extends Activity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2 {
    private LinearLayout controlsLayout;
    private PlayerView playerView;

    public class FetchEpgPackTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            DB_List_epg_player_exo.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DB_List_epg_player_exo.this.loadEpgList(params[0]);
                }
            });
            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result[0] != null) {
                DB_List_epg_player_exo.this.epgAdapter2.notifyDataSetChanged();
                DB_List_epg_player_exo.this.epgInfoLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            DB_List_epg_player_exo.this.epgInfoLayout.setVisibility(View.VISIBLE);
            DB_List_epg_player_exo.this.epgAdapter2.clear();
            super.onPreExecute();
        }
    }

    private void showChannelDetails(String itemCode, String channelName, String streamUrl, String channelIdentifier, String logoUrl, String currentProgram, String startTime, String endTime, int progressPercent, String duration, String nextStartTime, String nextEndTime, String channelKey, String channelId) {
        this.channelKey = channelKey;
        this.channelNumber = Integer.parseInt(channelIdentifier);
        this.channelId = channelId;
        releasePlayer();
        String resolvedURL;
        String streamUrlPlaceholder = streamUrl.replace("xxxx", DB_List_epg_player_exo.this.activeCode);
        resolvedURL = DB_List_epg_player_exo.this.deviceId + streamUrlPlaceholder;
        Log.v("chch", resolvedURL);
        this.categoryContainer.setVisibility(View.GONE);
        this.playerContainer.setVisibility(View.VISIBLE);
        getBaseContext();
        try {
            initPlayer(resolvedURL);
        } catch (Exception ex) {
            Log.e("MainAcvtivity", " exoplayer error " + ex.toString());
        }
        try {
            t_2.p(getBaseContext())
                    .k(logoUrl)
                    .g(R.drawable.logo)
                    .b()
                    .d(iconLeft);

            t_2.p(getBaseContext())
                    .k(logoUrl)
                    .g(R.drawable.logo)
                    .b()
                    .d(iconRight);
            t_2.p(getBaseContext())
                    .k(logoUrl)
                    .g(R.drawable.logo)
                    .b()
                    .d(logoImageMain);
            t_2.p(getBaseContext())
                    .k(logoUrl)
                    .g(R.drawable.logo)
                    .b()
                    .d(logoFullscreen);
        } catch (Exception ignored) {
        }
        channelTitleMain.setText(channelName);
        channelTitleOverlay.setText(channelName);

        this.channelTitleSmall.setText(channelName);
        channelNameText.setText(channelName);

        if (currentProgram != null) {
            epgNowText.setText(currentProgram);
            currentInfoFullscreen.setText(currentProgram);
        } else {
            epgNowText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
            currentInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
        }
        if (startTime != null) {
            countText.setText(startTime);
            currentStartFullscreen.setText(startTime);
        } else {
            currentStartFullscreen.setText("00:00");
            countText.setText("00:00");
        }
        if (endTime != null) {
            endTimeText.setText(endTime);
            currentEndFullscreen.setText(endTime);
        } else {
            currentEndFullscreen.setText("00:00");
            endTimeText.setText("00:00");
        }
        if (duration != null) {
            durationText.setText(duration);
            channelNameText2.setText(duration);
        } else {
            channelNameText2.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
            durationText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
        }
        if (nextStartTime != null) {
            ageText.setText(nextStartTime);
            nextStartFullscreen.setText(nextStartTime);
        } else {
            nextStartFullscreen.setText("00:00");
            ageText.setText("00:00");
        }
        if (nextEndTime != null) {
            categoryText.setText(nextEndTime);
            nextEndFullscreen.setText(nextEndTime);
        } else {
            nextEndFullscreen.setText("00:00");
            categoryText.setText("00:00");
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (progressPercent != 0) {
            if (currentapiVersion >= 24) {
                this.loadingBar.setProgress(progressPercent, true);
                this.progressBar.setProgress(progressPercent, true);
                errorText.setText(progressPercent + "%");
                return;
            }
            return;
        }
        if (currentapiVersion >= 24) {
            this.loadingBar.setProgress(0, true);
            this.progressBar.setProgress(0, true);
            errorText.setText("0%");
        }
    }

    // Returns 1000 once the programme has ended and -1000 before it has started.
    private int calcProgressPercent(String startedAtStr, String endedAtStr) {
        Long tsLong = Long.valueOf(System.currentTimeMillis() / 1000);
        if (tsLong.longValue() >= Long.valueOf(startedAtStr).longValue() && tsLong.longValue() < Long.valueOf(endedAtStr).longValue()) {
            Long remainPersantage = Long.valueOf(((100L * (Long.valueOf(endedAtStr).longValue() - Long.valueOf(tsLong.longValue()).longValue())) / (Long.valueOf(endedAtStr).longValue() - Long.valueOf(startedAtStr).longValue())));
            return 100 - Math.round(remainPersantage.longValue());
        }
        if (tsLong.longValue() > Long.valueOf(endedAtStr).longValue()) {
            return 1000;
        }
        return -1000;
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.w0();
            this.player = null;
            this.epgStore = null;
            this.playerControl = null;
            this.playerReady = false;
        }
    }

    public static SecretKey deriveAesKey(String seed) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] seedBytes = seed.getBytes("UTF-8");
            byte[] fullSha256 = md.digest(seedBytes);

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < fullSha256.length; i++) {
                String hex = Integer.toHexString(0xFF & fullSha256[i]);
                if (hex.length() == 1) hash.append('0');
                hash.append(hex);
            }
            byte[] raw = hexToBytes(hash.toString());

            return new SecretKeySpec(raw, "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void parseUpdateInfo(String response) {
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                this.channelUrl = jsonObject.getString("link");
                this.channelLogo = jsonObject.getString("update");
                this.channelEpgId = jsonObject.getString("hash");
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    private void buildTrackButtons() {
        this.controlsLayout.removeAllViews();
        if (this.player == null) {
            return;
        }
        e_2.a_2 trackInfo = this.playerControl.g();
        if (trackInfo == null) {
            return;
        }
        this.focusButton = new Button(this);
        this.focusButton.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_epg));
        this.focusButton.setTag(10);
        this.focusButton.setFocusable(true);
        this.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DB_List_epg_player_exo.this.bottomContainer.setVisibility(View.VISIBLE);
                DB_List_epg_player_exo.this.controlBar.setVisibility(View.GONE);
                DB_List_epg_player_exo.this.controlPanel.setVisibility(View.GONE);
                DB_List_epg_player_exo.this.epgItems = new ArrayList<>();
                DB_List_epg_player_exo.this.epgAdapter2 = new EpgAdapter(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg, DB_List_epg_player_exo.this.epgItems);
                DB_List_epg_player_exo.this.epgList.setAdapter(DB_List_epg_player_exo.this.epgAdapter2);
                DB_List_epg_player_exo.this.epgList.requestLayout();
                Log.v("pack_parent_channel", "/ " + DB_List_epg_player_exo.this.channelKey);
                new FetchEpgPackTask().execute(DB_List_epg_player_exo.this.channelKey);
            }
        });
        this.controlsLayout.addView(this.focusButton);
        for (int i = 0; i < trackInfo.c(); i++) {
            if (trackInfo.f(i).b != 0) {
                Button button = new Button(this);
                int trackType = this.player.R(i);
                int labelId;
                if (trackType != 1) {
                    if (trackType != 2) {
                        if (trackType != 3) {
                            continue;
                        }
                        labelId = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                    } else {
                        labelId = R.string.DB_List_epg_player_exo_java_btn_video;
                    }
                } else {
                    labelId = R.string.DB_List_epg_player_exo_java_btn_audio;
                }
                button.setText(labelId);
                button.setTag(Integer.valueOf(i));
                button.setOnClickListener(this);
                this.controlsLayout.addView(button);
            }
        }
        try {
            if (!this.channelId.equals("ch0000")) {
                this.aspectButton = new Button(this);
                this.aspectButton.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_replay));
                this.aspectButton.setTag(20);
                this.aspectButton.getBackground().setColorFilter(x.a_2.b(this, R.color.green_dark), PorterDuff.Mode.MULTIPLY);

                this.aspectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DB_List_epg_player_exo.this.bottomContainer.setVisibility(View.GONE);
                        DB_List_epg_player_exo.this.favoriteItem = new ReplayPackAdapter(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg_replay_pack, DB_List_epg_player_exo.this.replayDates);
                        DB_List_epg_player_exo.this.epgReplayPackList.setAdapter(DB_List_epg_player_exo.this.favoriteItem);
                        DB_List_epg_player_exo.this.epgAdapter = new FavoriteItemData(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg_replay, DB_List_epg_player_exo.this.replayItems);
                        DB_List_epg_player_exo.this.epgList2.setAdapter(DB_List_epg_player_exo.this.epgAdapter);

                        Log.v("asyncc_url", DB_List_epg_player_exo.this.apiBaseUrl + "/vbb.php?channel=" + DB_List_epg_player_exo.this.channelId);
                        new ReplayDateFetchTask().execute(DB_List_epg_player_exo.this.apiBaseUrl + "/vbb.php?channel=" + DB_List_epg_player_exo.this.channelId);
                    }
                });
                this.controlsLayout.addView(this.aspectButton);
            }
        } catch (Exception e) {
            Log.v("button_epg", e.getLocalizedMessage());
        }
    }

    private void parseVersionInfo(String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                this.channelName = jsonObject2.getString("link");
                this.apiUrl2 = jsonObject2.getString("update");
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    public void extractTarGz(File tarGzFile, File destDir) throws IOException {
        v6.d_2.a("tar", "gz").a(tarGzFile, destDir);
    }


    public String decryptAes(String encryptedBase64) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey key = deriveAesKey(this.aesKeySource);
        IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(keyFromSeed(this.uid)));
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        byte[] decodedBytes = Base64.decode(encryptedBase64, 0);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes);
    }

    public String getGmtOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        return "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
    }

    public String readJsonFile(String fileName) {
        String fullPath = getApplicationContext().getFilesDir().getPath() + "/" + fileName;
        File file = new File(fullPath + ".json");

        try {
            InputStream inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void stopPlayback() {
    }

    public void pausePlayback() {
    }

    public void selectPreviousChannel() {
        int i = this.currentIndex;
        this.currentIndex = (i == 0 ? this.channelCount : i) - 1;
        this.selectedIndex = this.currentIndex;

        if (this.channelItems2.get(this.selectedIndex).j() == R.drawable.lock_fully && this.currentKey.equals("1")) {
            this.groupContainer.setVisibility(View.VISIBLE);
            this.epgContainer.setVisibility(View.VISIBLE);
            this.channelPanel.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
            lp.setMargins(10, 0, 10, 10);
            this.playerContainer.setLayoutParams(lp);
            this.passwordLayout.setVisibility(View.VISIBLE);
            this.passwordInput.setFocusableInTouchMode(true);
            this.passwordInput.requestFocus();
            getBaseContext();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(this.passwordInput, 1);
            this.passwordInput.setText("");
            this.selectedIndex = this.currentIndex;
            this.isKids = true;
            releasePlayer();
        } else {
            if (this.channelItems2.get(this.currentIndex).t().equals("ch0000")) {
                this.channelButtonsLayout.setVisibility(View.INVISIBLE);
                this.channelInfoRight.setVisibility(View.INVISIBLE);
            } else {
                this.channelButtonsLayout.setVisibility(View.VISIBLE);
                this.channelInfoRight.setVisibility(View.VISIBLE);
            }
            showChannelDetails(this.channelItems2.get(this.currentIndex).i(), this.channelItems2.get(this.currentIndex).o(), this.channelItems2
                    .get(this.currentIndex).a(), this.channelItems2.get(this.currentIndex).p(), this.channelItems2.get(this.currentIndex).n(), this.channelItems2
                    .get(this.currentIndex).b(), this.channelItems2.get(this.currentIndex).c(), this.channelItems2.get(this.currentIndex).d(), this.channelItems2
                    .get(this.currentIndex).q(), this.channelItems2.get(this.currentIndex).e(), this.channelItems2.get(this.currentIndex).f(), this.channelItems2
                    .get(this.currentIndex).g(), this.channelItems2.get(this.currentIndex).h(), this.channelItems2.get(this.currentIndex).t());
        }
        this.channelNameText.setText(this.channelItems2.get(this.currentIndex).o());
        this.currentChannelId = this.channelItems2.get(this.currentIndex).a();
    }

    public void selectNextChannel() {
        if (this.currentIndex == this.channelCount - 1) {
            this.currentIndex = 0;
        } else {
            this.currentIndex++;
        }
        this.selectedIndex = this.currentIndex;

        if (this.channelItems2.get(this.selectedIndex).j() == R.drawable.lock_fully && this.currentKey.equals("1")) {
            this.groupContainer.setVisibility(View.VISIBLE);
            this.epgContainer.setVisibility(View.VISIBLE);
            this.channelPanel.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
            lp.setMargins(10, 0, 10, 10);
            this.playerContainer.setLayoutParams(lp);
            this.passwordLayout.setVisibility(View.VISIBLE);
            this.passwordInput.setFocusableInTouchMode(true);
            this.passwordInput.requestFocus();
            getBaseContext();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(this.passwordInput, 1);
            this.passwordInput.setText("");
            this.selectedIndex = this.currentIndex;
            this.isKids = true;
            releasePlayer();
        } else {
            if (this.channelItems2.get(this.currentIndex).t().equals("ch0000")) {
                this.channelButtonsLayout.setVisibility(View.INVISIBLE);
                this.channelInfoRight.setVisibility(View.INVISIBLE);
            } else {
                this.channelButtonsLayout.setVisibility(View.VISIBLE);
                this.channelInfoRight.setVisibility(View.VISIBLE);
            }
            showChannelDetails(this.channelItems2.get(this.currentIndex).i(), this.channelItems2.get(this.currentIndex).o(), this.channelItems2
                    .get(this.currentIndex).a(), this.channelItems2.get(this.currentIndex).p(), this.channelItems2.get(this.currentIndex).n(), this.channelItems2
                    .get(this.currentIndex).b(), this.channelItems2.get(this.currentIndex).c(), this.channelItems2.get(this.currentIndex).d(), this.channelItems2
                    .get(this.currentIndex).q(), this.channelItems2.get(this.currentIndex).e(), this.channelItems2.get(this.currentIndex).f(), this.channelItems2
                    .get(this.currentIndex).g(), this.channelItems2.get(this.currentIndex).h(), this.channelItems2.get(this.currentIndex).t());
        }
        this.channelNameText.setText(this.channelItems2.get(this.currentIndex).o());
        this.currentChannelId = this.channelItems2.get(this.currentIndex).a();
    }

    @Override
    public void a(int visibility) {
        this.controlsLayout.setVisibility(visibility);
    }

    public void downloadFile(String url, File outputFile) {
        try {
            URL u = new URL(url);
            InputStream is = u.openStream();

            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            FileOutputStream fos = new FileOutputStream(outputFile);
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);
        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);
        } catch (SecurityException se) {
            Log.e("SYNC getUpdate", "security error", se);
        }
    }

    public String readStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String text = "";
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                text = text + line;
            }
            inputStream.close();
            return text;
        } catch (Exception e) {
            return text;
        }
    }

    @Override
    public void onClick(View view) {
        if (this.groupContainer.getVisibility() != View.GONE || this.epgContainer.getVisibility() != View.GONE) {
            this.playerView.setUseController(true);
            this.groupContainer.setVisibility(View.GONE);
            this.epgContainer.setVisibility(View.GONE);
            this.channelPanel.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            this.playerContainer.setLayoutParams(lp);
            return;
        }
        if (view.getParent() != this.controlsLayout) {
            return;
        }
        this.bottomContainer.setVisibility(View.GONE);
        e_2.a_2 trackInfo = this.playerControl.g();
        if (trackInfo == null) {
            return;
        }
        CharSequence title = ((Button) view).getText();
        Log.v("title_view", title.toString());
        int rendererIndex = (Integer) view.getTag();
        int rendererType = trackInfo.e(rendererIndex);
        boolean allowAdaptiveSelections = rendererType == 2 || (rendererType == 1 && trackInfo.h(2) == 0);

        Pair<AlertDialog, TrackSelectionView> dialogPair
                = TrackSelectionView.d(this, title, this.playerControl, rendererIndex);
        dialogPair.second.setShowDisableOption(true);
        dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
        dialogPair.first.show();
    }

    TextView errorText;

    String currentKey;
    String aesKeySource;
    TextView durationText;
    TextView ageText;
    ImageView logoFullscreen;
    LinearLayout groupContainer;
    LinearLayout epgContainer;
    LinearLayout bottomContainer;
    LinearLayout playerContainer;
    LinearLayout channelButtonsLayout;
    LinearLayout channelInfoRight;
    TextView currentInfoFullscreen, currentStartFullscreen, currentEndFullscreen;
    TextView nextStartFullscreen, nextEndFullscreen;
    RelativeLayout passwordLayout;
    EditText passwordInput;
    LinearLayout channelPanel;
    TextView endTimeText;
    Boolean enabled = true;
    Boolean isKids;
    RelativeLayout epgInfoLayout;
    ArrayList<EpgItem> epgItems;
    Button focusButton, aspectButton;
    boolean controlsVisible = false;
    static String activeCode, uid, deviceId, apiBaseUrl;
    ArrayList<ReplayPackItem> replayDates;
    ArrayList<ReplayItem> replayItems;
    ArrayList<ChannelItem2> channelItems2;
    RelativeLayout channelLoadingLayout;
    int channelNumber;
    int currentIndex, selectedIndex, channelCount;
    JSONObject channelJson, epgJson;
    JSONArray allChannels, categoriesArray;
    String channelName, channelLogo, channelEpgId, channelUrl, apiUrl2;
    boolean playerReady = false;
    String currentChannelId = "", channelId, channelKey;
    EpgAdapter epgAdapter2;
    FavoriteItemData epgAdapter;
    ReplayPackAdapter favoriteItem;
    TextView channelNameText, epgNowText, countText, categoryText, channelNameText2;
    TextView channelTitleMain, channelTitleSmall, channelTitleOverlay, detailText, dateText;
    ImageView iconLeft, iconRight, logoImageMain;
    ListView channelList, groupList, epgList, epgList2, epgReplayPackList;
    LinearLayout categoryContainer;
    LinearLayout infoPanel;
    LinearLayout controlPanel;
    ProgressBar progressBar, loadingBar;
    LinearLayout controlBar;
    private g3.i0_2 player;
    private k4.c_2 playerControl;
    private q_2 epgStore;


}
