package com.brivetor.smartx2;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import g3.h_2;
import g3.i0_2;

import adapters.ChannelAdapter;
import adapters.ChannelAdapterData;
import adapters.EpgAdapter;

import database.DatabaseHelper;

import models.ChannelItem;
import models.ChannelItem2;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import n4.i_2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import z3.h0_2;
import z3.q_2;

/**
 * Task chain: LiveFetchTask, then either the cached live list or download, extract and parse, then
 * EpgFetchTask2, then either the cached EPG and FavoritesLoadTask or EpgDownloadTask. Each step
 * starts the next from its onPostExecute, so steps run one after another on the main thread.
 */
public class DB_List_epg_player_exo extends Activity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2 {

    /**
     * These are static, so their values outlive a single activity instance. They must be set
     * before the request URLs are built, and categoryType must be non-null before any task
     * compares it.
     */
    static String activeCode, uid, categoryType, apiUrl, hashValue;

    private h_2 eventLogger;

    RelativeLayout bufferingLayout, passwordLayout, epgInfoLayout, channelLoadingLayout;

    LinearLayout controlPanel, channelPanel, playerContainer, epgContainer, epgContainer2, groupContainer, bottomContainer, levelPanel, categoryContainer;

    /*Live archive file*/
    File epgFile;

    File cacheDir2;

    ListView bouquetList, channelList, categoryList, epgListView;

    TextView channelNameText;
    int channelCount;

    /**
     * Despite its name, epgJson holds element 0 of the live list's "data" array, which supplies
     * the category, channel and "url" arrays.
     */
    JSONObject channelJson, epgJson;
    DatabaseHelper appSettings;
    int selectedIndex;

    /**
     * favoritesJson is read from the "url" key of the live list, not from the favorites store.
     */
    JSONArray allChannels, categoriesArray, channelArray, favoritesJson, epgArray;

    TextView loadingText;

    String currentKey, channelKey;
    String liveUrl, channelName, channelUrl, channelLogo, channelEpgId;

    ArrayList<ChannelItem> channelItems;
    ChannelAdapterData bouquetAdapter;
    ArrayList<ChannelItem2> channelItems2;
    ChannelAdapter channelAdapter;

    private PlayerView playerView;
    EpgAdapter epgAdapter2;
    TextView groupEpg;

    private LinearLayout controlsLayout;

    private i_2.a_2 mediaSourceFactory;

    Global globalState;

    private i0_2 player;
    private q_2 mediaSource;
    private k4.c_2.d_2 playerTrackSelector;
    private h0_2 currentTimeline;

    Boolean enabled = true;
    boolean controlsVisible = false;
    boolean falseFlagC = false;

    int categoryIndex;

    /*Favorites_adapter*/
    public class FavoritesLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // loadSettings is posted to the main thread, ahead of this task's result, so it runs
            // before onPostExecute. The background thread itself does no work.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSettings();
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // For "kids" and "sport" the favorites store is never consulted, and ChannelLoadTask2
            // always runs with category "0".
            if (!categoryType.equals("kids") && !categoryType.equals("sport")) {
                if (appSettings.hasFavorites()) {

                    // The Favorites entry uses id "-9999" and parent "0" so it sits in the bouquet
                    // list beside real categories.
                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/2131230908");
                    ch.setStatus("1");
                    ch.setPosition("0");
                    ch.setParentId("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    channelItems.add(ch);

                    // When favorites exist, FavoriteChannelsLoadTask replaces ChannelLoadTask2, so
                    // channel loading with "0" is skipped on this path.
                    new FavoriteChannelsLoadTask().execute();

                } else {
                    // execute() runs onPreExecute immediately, so bouquetAdapter is cleared before
                    // the Favorites entry below is appended.
                    new ChannelLoadTask2().execute("0");

                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.logo_fav);
                    ch.setStatus("1");
                    ch.setPosition("0");
                    ch.setParentId("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    channelItems.add(ch);
                }
            } else {
                new ChannelLoadTask2().execute("0");

                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.logo_fav);
                    ch.setStatus("1");
                    ch.setPosition("0");
                    ch.setParentId("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    channelItems.add(ch);
                }

            super.onPostExecute(s);
        }
    }


    /*Fetch update info*/
    public class LiveFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String fileUrl = "";
            try {
                HttpClient httpCleint = new DefaultHttpClient();

                HttpGet getRequest = new HttpGet(params[0]);

                HttpResponse getResponse = httpCleint.execute(getRequest);

                InputStream inputStream = getResponse.getEntity().getContent();

                if (inputStream != null) {
                    fileUrl = readStreamToString(inputStream);
                }

                // The response body is decrypted before parsing. Any exception only logs, and
                // onPostExecute still runs and continues the chain.
                parseUpdateInfo(decryptAes(fileUrl));//App update info

                publishProgress(fileUrl);
            } catch (Exception e) {
                Log.v("background_problem_5", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The value "no" selects the cached getall_live file. Anything else downloads a new
            // archive from liveUrl.
            if(channelName.equals("no")){
                Log.v("cheking_test", "old_live");
                try {

                    // A JSONException here is swallowed, leaving the list fields with their
                    // previous values. The EPG request is still sent.
                    channelJson = new JSONObject(readJsonFile("getall_live"));

                    allChannels = channelJson.getJSONArray("data");
                    epgJson = allChannels.getJSONObject(0);
                    categoriesArray = epgJson.getJSONArray("c_iptv");
                    channelArray = epgJson.getJSONArray("b_iptv");
                    favoritesJson = epgJson.getJSONArray("url");

                }catch (JSONException e){}
                new EpgFetchTask2().execute(apiUrl + "?login=" + activeCode + "&uid=" + uid + "&type=epg&ne=" + hashValue);
            }else{
                Log.v("cheking_test", "new_live");
                new LiveJsonDownloadTask().execute(liveUrl);
            }
        }
    }

    public class LiveJsonDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dots on the loading text count the stage: one for download, two for extract,
            // three for parse, four for the EPG download.
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The old extracted list is deleted first, so a failed download or extraction can't
            // leave a stale getall_live.json to be read as new.
            File file = new File(cacheDir2+"/getall_live.json");
            if (file.exists()) {
                file.delete();
            }
            // The download goes to epgFile, the archive. The readable list only appears after
            // ArchiveExtractTask unpacks it into cacheDir2.
            downloadFile(strings[0], epgFile);

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            new ArchiveExtractTask().execute();
            super.onPostExecute(s);
        }
    }

    public class ArchiveExtractTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // An IOException is only printed. The archive is still deleted afterwards and
                // parsing still starts.
                extractTarGz(epgFile, cacheDir2);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The archive is removed whether or not extraction succeeded.
            epgFile.delete();
            new LiveListParseTask().execute();
            super.onPostExecute(s);
        }
    }

    public class LiveListParseTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                channelJson = new JSONObject(readJsonFile("getall_live"));

                allChannels = channelJson.getJSONArray("data");
                epgJson = allChannels.getJSONObject(0);
                categoriesArray = epgJson.getJSONArray("c_iptv");
                channelArray = epgJson.getJSONArray("b_iptv");
                favoritesJson = epgJson.getJSONArray("url");

            }catch (JSONException e){}

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            new EpgFetchTask2().execute(apiUrl + "?login=" + activeCode + "&uid=" + uid + "&type=epg&ne=" + hashValue);

            super.onPostExecute(s);
        }
    }


    public class ChannelSearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            channelAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This runs on the background thread. The adapter is cleared before it and notified
            // once after it finishes.
            searchChannels(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            channelLoadingLayout.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }


    public class ChannelListUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            updateCurrentPrograms(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }



    /*EPG_Adapter*/
    public class ProgramLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            epgInfoLayout.setVisibility(View.VISIBLE);
            epgAdapter2.clear();
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... strings) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadEpgList(strings[0]);
                }
            });
            return strings;
        }

        @Override
        protected void onPostExecute(String[] s) {
            // doInBackground returns its own arguments, so a null id leaves epgInfoLayout visible.
            if (s[0] != null) {
                epgAdapter2.notifyDataSetChanged();
                epgInfoLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(s);
        }
    }


    public class CategoryLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            channelAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannels2(args[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            channelAdapter.notifyDataSetChanged();
            channelLoadingLayout.setVisibility(View.GONE);
            // Current programs are refreshed for categoryIndex only after the category's channels
            // are loaded.
            new ChannelListUpdateTask().execute(String.valueOf(categoryIndex));
            super.onPostExecute(s);
        }

    }


    /*ChannelDbLoadTask*/
    public class ChannelDbLoadTask extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPreExecute() {
            channelAdapter.clear();
            channelLoadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... strings) {

            // The whole cursor walk runs on the main thread. doInBackground returns right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cursor chanelListData;
                        if (categoryType.equals("kids")) {
                            chanelListData = appSettings.getKidsChannels();
                        } else if (categoryType.equals("sport")) {
                            chanelListData = appSettings.getSportChannels();
                        } else {
                            chanelListData = appSettings.getAllChannels();
                        }

                        // Numbering starts at 1 and becomes part of the displayed name, for
                        // example "3. " plus the name. channelCount ends as the number of rows
                        // read.
                        int channelNo = 0;

                        while (chanelListData.moveToNext()) {
                            channelNo = channelNo + 1;

                            ChannelItem2 ch = new ChannelItem2();
                            ch.setId(chanelListData.getString(0));
                            ch.setName(channelNo + ". " + chanelListData.getString(1));
                            ch.setLogo(chanelListData.getString(2));
                            ch.setStreamUrl(chanelListData.getString(3));
                            ch.setCategoryId(chanelListData.getString(4));
                            ch.setFavoriteIcon(R.drawable.star_fully);
                            ch.setType(chanelListData.getString(5));
                            ch.setArchiveId(chanelListData.getString(6));
                            ch.setArchiveDays(chanelListData.getString(7));
                            ch.setArchiveUrl(chanelListData.getString(8));
                            ch.setGroup(chanelListData.getString(9));

                            // Archive id "ch0000" marks a channel without replay and gets the
                            // transparent icon.
                            if (!chanelListData.getString(6).equals("ch0000")) {
                                ch.setReplayIcon(R.drawable.replay);
                            } else {
                                ch.setReplayIcon(R.drawable.replay_trans);
                            }
                            // Column 0 must parse as an integer. Otherwise NumberFormatException
                            // reaches the outer catch, ending the loop and skipping channelCount.
                            if (appSettings.isLocked(Integer.valueOf(chanelListData.getString(0)))) {
                                ch.setLockIcon(R.drawable.lock_fully);
                            } else {
                                ch.setLockIcon(R.drawable.lock_empty);
                            }

                            JSONObject jsonDetail;
                            JSONObject jsonDetail_Temp;

                            try {

                                // Every EPG entry is scanned for every channel. If epgArray is
                                // null, the NullPointerException escapes the JSONException catch
                                // and ends the whole loop.
                                for (int j = 0; j < epgArray.length(); j++) {

                                    jsonDetail = epgArray.getJSONObject(j);

                                    // The following entry holds the next program, if there is one
                                    if (j < epgArray.length() - 1) {
                                        // The next program is taken from the next array position,
                                        // so this relies on each channel's entries being
                                        // consecutive and in time order. The last entry is used as
                                        // its own successor.
                                        jsonDetail_Temp = epgArray.getJSONObject(j+1);
                                    } else {
                                        jsonDetail_Temp = epgArray.getJSONObject(j);
                                    }

                                    if (jsonDetail.getString("ch").equals(chanelListData.getString(0))) {
                                        // Times are Unix seconds, and the match is half-open. With
                                        // begin 1000 and end 4600, now 2800 matches, while now
                                        // 4600 falls to the entry starting at 4600.
                                        Long tsLong = System.currentTimeMillis() / 1000;
                                        Long tsBeginLong = Long.valueOf(jsonDetail.getString("begintime"));
                                        Long tsEndLong = Long.valueOf(jsonDetail.getString("endtime"));

                                        if (tsLong >= tsBeginLong && tsLong < tsEndLong) {
                                            ch.setProgramTitle(jsonDetail.getString("title"));
                                            ch.setProgress(calcProgressPercent(String.valueOf(tsBeginLong), String.valueOf(tsEndLong)));
                                            ch.setStartTime(formatTime(tsBeginLong));
                                            ch.setEndTime(formatTime(tsEndLong));

                                            ch.setNextTitle(jsonDetail_Temp.getString("title"));
                                            ch.setNextStartTime(formatTime(Long.valueOf(jsonDetail_Temp.getString("begintime"))));
                                            ch.setNextEndTime(formatTime(Long.valueOf(jsonDetail_Temp.getString("endtime"))));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            channelItems2.add(ch);
                        }
                        channelCount = channelNo;
                    } catch (Exception e) {
                    }
                    channelAdapter.notifyDataSetChanged();
                }
            });

            return strings;
        }

        @Override
        protected void onPostExecute(String[] s) {
            // s is the varargs array and is non-null even for execute() with no arguments, so this
            // branch always runs.
            if (s != null) {
                channelLoadingLayout.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }



    /*ChannelLoadTask2*/
    public class ChannelLoadTask2 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            bouquetAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannels(args[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            channelLoadingLayout.setVisibility(View.GONE);
            bouquetAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }


    public class EpgFetchTask2 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String fileUrl = "";
            try {
                HttpClient httpCleint = new DefaultHttpClient();

                HttpGet getRequest = new HttpGet(params[0]);

                HttpResponse getResponse = httpCleint.execute(getRequest);

                InputStream inputStream = getResponse.getEntity().getContent();

                if (inputStream != null) {
                    fileUrl = readStreamToString(inputStream);
                }

                // The decrypted body goes to parseVersionInfo. Failures only log and do not stop
                // onPostExecute.
                parseVersionInfo(decryptAes(fileUrl));

                publishProgress(fileUrl);
            } catch (Exception e) {
                Log.v("background_probleme_6", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The value "no" selects the cached getall_epg file. Otherwise the EPG is downloaded
            // from channelUrl.
            if (channelLogo.equals("no")) {
                Log.v("cheking_test", "old_epg");

                try {
                    Log.v("getting_epg", "yes_4318");
                    // The parsed EPG is stored in globalState, and epgArray is taken from its
                    // "epg" array. On a JSON error epgArray keeps its previous value, which may be
                    // null, and FavoritesLoadTask still starts.
                    globalState.setConfig(new JSONObject(readJsonFile("getall_epg")));
                    epgArray = globalState.getConfig().getJSONArray("epg");
                } catch (JSONException e) {
                    Log.v("epg json error", e.getLocalizedMessage());
                }

                new FavoritesLoadTask().execute();

            } else {
                Log.v("cheking_test", "new_epg");
                new EpgDownloadTask().execute(channelUrl);
            }
        }
    }


    /*EPG Download progress*/
    public class EpgDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "....");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The old extracted EPG is deleted before downloading into channelFile, so a stale
            // copy is never read after a failure.
            File file = new File(cacheDir2+"/getall_epg.json");
            if (file.exists()) {
                file.delete();
            }
            downloadFile(strings[0], channelFile);

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            new EpgFetchTask3().execute();
            super.onPostExecute(s);
        }
    }

}
