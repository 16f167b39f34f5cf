package com.brivetor.smartx2;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;

import adapters.ChannelAdapterData;
import adapters.FavoriteItemData;
import adapters.ReplayPackAdapter;
import database.DatabaseHelper;
import models.ChannelItem;
import models.ReplayItem;
import models.ReplayPackItem;

import g3.a0_2;
import g3.x_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import k4.e_2;
import k4.g_2;

import n4.i_2;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z3.q_2;
import z3.z_2;

/**
 * Full-screen ExoPlayer activity with channel, EPG and replay lists. Network and file work runs in
 * AsyncTasks, and results reach the lists through shared fields and adapters.
 */
public class DB_List_epg_player_exo extends Activity implements View.OnClickListener, com.google.android.exoplayer2.ui.a_2.c_2 {

    /**
     * These are static, so they hold the same values for every instance of this activity in the
     * process.
     */
    static String activeCode,uid,apiUrl,apiBaseUrl;
    String channelName,channelId,channelUrl,currentKey,channelEpgId,channelLogo,currentTitle,epgUrl;
    JSONArray channelArray,allChannels,categoriesArray,epgArray,favoritesJson;
    JSONObject channelJson,categoryJson;
    int endIndex,selectedIndex,channelIndex,durationMs;
    DatabaseHelper appSettings;
    LinearLayout controlPanel,levelPanel,channelPanel,epgContainer,infoPanel,categoryContainer,epgContainer2,groupContainer,controlBar;
    private LinearLayout controlsLayout;
    RelativeLayout bufferingLayout,overlayLayout,channelLoadingLayout;
    TextView epgText,lockText,bufferText,currentStart,currentEnd,bufferingInfoFullscreen;
    ListView categoryList,epgList2,channelList;
    private PlayerView playerView;
    private i_2.a_2 mediaSourceFactory;
    private g3.i0_2 player;
    private q_2 mediaSource;
    private k4.c_2 playerControl;
    private z3.h0_2 currentTimeline;
    ArrayList<ChannelItem> channelItems;
    ArrayList<ReplayPackItem> replayDates;
    ArrayList<ReplayItem> replayItems;
    ReplayPackAdapter favoriteItem;
    FavoriteItemData epgAdapter;
    ChannelAdapterData bouquetAdapter;
    Boolean enabled      = true;
    boolean controlsVisible = false, isEditMode = false;


    /**
     * Player listener. The overlay logic here only shows controls when neither the channel panel
     * nor the EPG container is visible, so an open list is never covered.
     */
    private class PlayerEventListener implements a0_2.a_2, v3.e_2, z_2 {

        @Override
        public void B(boolean flag) {
            g3.z_2.f(this, flag);
        }

        @Override
        public void C(int windowIndex, q_2.a_2 mediaPeriodId) {}

        @Override
        public void G(int windowIndex, q_2.a_2 mediaPeriodId) {}

        @Override
        public void K(z3.h0_2 trackGroups, g_2 trackSelections) {
            buildTrackButtons();
            // This compares by reference. The track group object must differ from the last one
            // seen; buildTrackButtons still runs on every call.
            if (trackGroups != currentTimeline) {
                e_2.a_2 mappedTrackInfo = playerControl.g();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.h(2);
                    mappedTrackInfo.h(1);
                }
                currentTimeline = trackGroups;
            }
        }

        @Override
        public void L(g3.i_2 error) {
            // On a playback error the controls appear only while no list panel is open. The status
            // line turns red in either case.
            if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE); }
            bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
            bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.rouge));
        }

        @Override
        public void c(int reason) {
            g3.z_2.d(this, reason);
        }

        @Override
        public void d(x_2 parameters) {
            g3.z_2.b(this, parameters);
        }

        // Playback state: 2 buffering, 3 ready, 4 ended
        @Override
        public void e(boolean playWhenReady, int playbackState) {

            // When playback ends, the controls are brought back so the user is not left on a blank
            // player.
            if(playbackState == 4 && channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE);
            }
            if(playbackState == 2){
                bufferingLayout.setVisibility(View.VISIBLE);
                epgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                Log.v("loading", "now");
                bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.yellow));
                // The bar is shown while buffering, but only when no list panel is open.
                if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE)
                controlBar.setVisibility(View.VISIBLE);
            }
            if(playbackState == 3){
                bufferingLayout.setVisibility(View.GONE);
                bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_playing));

                bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.green));
                if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                    controlBar.setVisibility(View.VISIBLE);
                    // Each ready report posts its own hide, and earlier hides are not removed. A
                    // hide can fire 5 s after any ready state, even if buffering started again
                    // since. It also hides controlsLayout.
                    controlBar.postDelayed(() -> {
                        controlBar.setVisibility(View.GONE);controlsLayout.setVisibility(View.GONE);
                    }, 5000);
                }
            }
            // Buttons are rebuilt on every state change, not only on track changes.
            buildTrackButtons();

        }

        @Override
        public void f(boolean flag) {
            g3.z_2.a(this, flag);
        }

        @Override
        public void g(int reason) {
            player.s();
        }

        @Override
        public void i(int windowIndex, q_2.a_2 mediaPeriodId) {}

        @Override
        public void k(v3.a_2 metadata) {
            // Only text information frames are logged. Other entry types are skipped.
            for (int i = 0; i < metadata.b(); i++) {
                v3.a_2.b_2 entry = metadata.a(i);
                if (entry instanceof x3.l_2) {
                    x3.l_2 textInformationFrame = (x3.l_2) entry;
                    Log.v("onMetadata","onMetadata: [ "+ textInformationFrame.b +" - " + textInformationFrame.d+"]");

                }
            }
        }

        @Override
        public void l(int windowIndex, q_2.a_2 mediaPeriodId, z_2.b_2 loadEventInfo,
                      z_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {}

        @Override
        public void n() {
            g3.z_2.e(this);
        }

        @Override
        public void o(g3.j0_2 timeline, Object manifest, int reason) {
            g3.z_2.g(this, timeline, manifest, reason);
        }

        @Override
        public void p(int windowIndex, q_2.a_2 mediaPeriodId, z_2.c_2 mediaLoadData) {}

        @Override
        public void s(int windowIndex, q_2.a_2 mediaPeriodId,
                      z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
            Log.v("onLoadCompleted", "onLoadCompleted: [ ]");
            Log.v("onLoad_Compelted",String.valueOf(loadEventInfo.a));
        }

        @Override
        public void t(int windowIndex, q_2.a_2 mediaPeriodId,
                      z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
            Log.v("onLoad_Started", String.valueOf(loadEventInfo.a));
        }

        @Override
        public void z(int windowIndex, q_2.a_2 mediaPeriodId,
                      z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {}
    }


    /**
     * Loads the channel table into channelItems, then appends the "All Bouquet" entry. The result
     * is the same argument array passed to execute.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final String[] result) {
            channelLoadingLayout.setVisibility(View.GONE);
            if (result != null) {
            // The rows are posted to the UI thread before doInBackground returns, so they are
            // queued ahead of onPostExecute. This entry therefore lands after the table rows.
            ChannelItem bouquet = new ChannelItem();
            bouquet.setId("8888");
            bouquet.setName("All Bouquet");
                bouquet.setLogo("android.resource://"+DB_List_epg_player_exo.this.getPackageName()+"/2131230902");
            bouquet.setType("2");
            bouquet.setCategory("0");
            bouquet.setEpgId("0");
            bouquet.setLiveIcon(R.drawable.home);
            bouquet.setSwitchIcon(R.drawable.switch_empty);
            bouquet.setLockIcon(R.drawable.lock_empty);
            channelItems.add(bouquet);
            bouquetAdapter.notifyDataSetChanged();

            }


        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected String[] doInBackground(final String... param) {

            // The channel table is read on the UI thread
            DB_List_epg_player_exo.this.runOnUiThread(new Runnable()
                     {
                     public void run()
                     {
                         try {

                             Cursor favorites = appSettings.getChannelCursor();
                             while (favorites.moveToNext()) {
                                 ChannelItem connectedUser2 = new ChannelItem();
                                 connectedUser2.setId(favorites.getString(1));
                                 connectedUser2.setName(favorites.getString(2));
                                 connectedUser2.setLogo(favorites.getString(3));
                                 connectedUser2.setType(favorites.getString(4));
                                 connectedUser2.setCategory(favorites.getString(5));
                                 connectedUser2.setEpgId(favorites.getString(8));
                                 connectedUser2.setLiveIcon(R.drawable.home);
                                 connectedUser2.setSwitchIcon(R.drawable.switch_empty);
                                // A row whose id is not an integer throws here. The catch ends the
                                // loop, and rows added before it are kept.
                                if(appSettings.isLockedChannel(Integer.valueOf(favorites.getString(1)))|| connectedUser2.getLockState().equals("1")) {
                                     connectedUser2.setLockIcon(R.drawable.lock_fully);
                                }else{
                                    connectedUser2.setLockIcon(R.drawable.lock_empty);
                                 }

                                 // channelItems is only changed on the UI thread, both here and in
                                 // onPostExecute.
                                 channelItems.add(connectedUser2);
                             }
                         }catch (Exception e){

                         }
                     }
                     });


            // This returns without waiting for the posted Runnable.
            return param;
        }
    }

    public class LiveLengthTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The cached file length goes to the server as "ne"; it is 0 when there is no cache.
            new LiveFetchTask().execute(apiUrl+"?login="+activeCode+"&uid="+uid+"&type=ip&ne="+result);

            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(String... param) {
            int liveLen=0;
            // Size of the cached live list, 0 when there is none
            if (hasLiveCache()){liveLen = Integer.parseInt(String.valueOf(new File(DB_List_epg_player_exo.this.getApplicationContext().getFilesDir().getPath() + "/getall_live.json").length()));
            Log.v("len_c_live",String.valueOf(liveLen));}

            return liveLen;


        }
    }

    public class ReplayDateFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            favoriteItem.clear();
        }


        @Override
        protected void onPostExecute(final String result) {

            // durationMs here is the number of date groups built in doInBackground, not a time.
            if (durationMs != 0) {

                epgContainer2.setVisibility(View.VISIBLE);
                favoriteItem.notifyDataSetChanged();
                // The EPG list opens on the first date. EpgFetchTask filters by that formatted
                // day.
                new EpgFetchTask().execute(apiBaseUrl+"/vbb.php?channel="+channelId,replayDates.get(0).getDate());
                bufferText.setText(replayDates.get(0).getDate());

            } else {
                Toast.makeText(getBaseContext(), "No replay was found", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(final String... param) {

            try {

                HttpClient client = new DefaultHttpClient();
                InputStream content = client.execute(new HttpGet(param[0])).getEntity().getContent();

                String serverResponse;

                if (content != null) {

                    serverResponse = readStreamToString(content);
                } else {
                    serverResponse = "";
                }
                publishProgress(serverResponse);

                Log.v("decrypt_checkip",serverResponse);
                try {
                    JSONObject arrayObject = new JSONObject(serverResponse);
                    JSONArray mainArray = arrayObject.getJSONArray("vbb");
                    // endIndex is the raw entry count, including entries that share a date.
                    endIndex = mainArray.length();

                    // This is the starting value compared against the first formatted day, so the
                    // first entry normally opens a new date.
                    String topDate = "00/00/0000";

                    // The count is reset before parsing. If the request throws before this line,
                    // the previous value stays.
                    durationMs = 0;
                    for (int q=0; q < mainArray.length(); q++){
                        JSONObject object = mainArray.getJSONObject(q);
                        // Only consecutive repeats collapse. Begin days A, A, B, A give the dates
                        // A, B, A and durationMs = 3.
                        if (!topDate.equals(formatDay(Long.valueOf(object.getString("begintime"))))) {
                            ReplayPackItem favs = new ReplayPackItem();
                            favs.setDate(formatDay(Long.valueOf(object.getString("begintime"))));
                            replayDates.add(favs);
                            topDate = formatDay(Long.valueOf(object.getString("begintime")));
                            durationMs++;
                        }

                    }

                } catch (JSONException e) {
                    Log.v("error_readjson",e.getLocalizedMessage());
                }


            } catch (Exception e) {
                Log.v("background_probleme_1",e.getMessage());
            }
            // This always returns null. The outcome is read from durationMs and replayDates.
            return null;
        }


    }


    public class EpgFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            epgAdapter.clear();
        }


        @Override
        protected void onPostExecute(final String result) {

            // channelIndex is the count of all entries in the response, not of those matching the
            // date. The list opens even when no entry fell on that day.
            if (channelIndex != 0) {
                epgContainer2.setVisibility(View.VISIBLE);
                epgAdapter.notifyDataSetChanged();
                epgList2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        epgList2.requestFocus();
                        epgList2.smoothScrollToPosition(0);
                    }
                }, 500);
            }
        }

        @Override
        protected String doInBackground(final String... param) {

            try {
                HttpClient client = new DefaultHttpClient();
                InputStream content = client.execute(new HttpGet(param[0])).getEntity().getContent();

                String serverResponse;

                if (content != null) {

                    serverResponse = readStreamToString(content);
                } else {
                    serverResponse = "";
                }
                publishProgress(serverResponse);

                try {
                    JSONObject arrayObject = new JSONObject(serverResponse);
                    JSONArray mainArray = arrayObject.getJSONArray("vbb");
                    channelIndex = mainArray.length();
                    // Numbering restarts at 1 for each fetch and counts only matched entries,
                    // giving "1. ", "2. ", and so on.
                    int index = 1;
                    for (int q=0; q < mainArray.length(); q++){
                        JSONObject channelObject = mainArray.getJSONObject(q);
                        // param[1] must be a string in formatDay's format. Entries are matched by
                        // begin day only, so one that ends on the next day still belongs to its
                        // start day.
                        if (param[1].equals(formatDay(Long.valueOf(channelObject.getString("begintime")))) ){
                            ReplayItem favs = new ReplayItem();
                            favs.setNumber(index+". ");
                            favs.setTitle(channelObject.getString("title"));
                            favs.setLink(channelObject.getString("link"));
                            favs.setStartTime(formatTime(Long.valueOf(channelObject.getString("begintime"))));
                            favs.setEndTime(formatTime(Long.valueOf(channelObject.getString("endtime"))));
                            favs.setDate(formatDay(Long.valueOf(channelObject.getString("begintime"))));
                            replayItems.add(favs);
                            index++;
                        }

                    }

                } catch (JSONException e) {
                    Log.v("error_readjson",e.getLocalizedMessage());
                }


            } catch (Exception e) {
                Log.v("background_probleme_2",e.getMessage());
            }
            return null;
        }


    }


    /**
     * Swipes control playback. Horizontal swipes switch channel; vertical swipes stop or pause.
     */
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // The larger axis wins. A move with equal dx and dy is treated as vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both distance and speed must exceed 100 on the chosen axis. For example, dx
                    // = 150 at 80 px/s is ignored.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        // A swipe to the right selects the next channel, and a swipe to the left
                        // the previous one.
                        if (diffX > 0) {
                            selectNextChannel();
                        } else {
                            selectPreviousChannel();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    // A swipe down stops playback, and a swipe up pauses it.
                    if (diffY > 0) {
                        stopPlayback();
                    } else {
                        pausePlayback();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

}
