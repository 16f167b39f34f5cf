package com.brivetor.smartx2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import adapters.ChannelAdapter;
import adapters.EpgAdapter;
import adapters.EpgItemAdapter;
import adapters.ReplayAdapter;
import adapters.ReplayPackAdapter;

import database.DatabaseHelper;

import g3.h_2;
import g3.j_2;

import k4.g_2;

import models.ChannelItem;
import models.EpgEntry;
import models.EpgItem;
import models.FavoriteItem;
import models.ReplayItem;
import models.ReplayPackItem;

import n4.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z3.n_2;
import z3.q_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Channel-list and player screen built around an ExoPlayer PlayerView. It keeps the JSON channel
 * data, list adapters and on-screen widgets as fields shared by the methods below.
 */
public class DB_List_epg_player_exo extends Activity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2 {

    private g3.i0_2 player;
    private h_2 eventLogger;
    private k4.c_2 playerControl;
    private k4.c_2.d_2 playerTrackSelector;
    private z3.h0_2 currentTimeline;
    private LinearLayout controlsLayout;
    private i_2.a_2 mediaSourceFactory;
    private q_2 epgStore;


    static String serial;
    static String model;
    static String apiUrl;
    static String deviceId;
    static String message;
    static String categoryType;
    static String uid;
    static String hashValue;
    static String apiBaseUrl;
    static String localIp;
    static String serverUrl;

    private PlayerView playerView;

    Button focusButton;
    Button menuButton;

    int channelIndex;


    SimpleDateFormat timeFormat;
    Handler uiHandler;
    GestureDetector gestureDetector;


    Long startTimestamp;
    ArrayList<EpgEntry> epgEntries;
    ArrayList<EpgItem> epgItems;

    ImageView logoImageMain;
    ImageView logoFullscreen;
    TextView channelTitleMain;
    TextView channelTitleOverlay;
    TextView channelTitleSmall;
    TextView groupEpg;
    TextView groupEpgReplay;
    TextView epgNowText;
    TextView epgText;

    SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;

    String apiUrl2;
    String channelUrl;
    String channelKey;
    String channelName;
    String channelLogo;
    String channelEpgId;
    String channelId;
    String currentTitle;
    TextView dateText;
    TextView timeText;

    DatabaseHelper appSettings;
    String devicePassword;
    String currentKey;

    TextView lastPasswordPrompt;
    TextView channelNamePrompt;
    RelativeLayout passwordOverlay;
    RelativeLayout playerLayout;

    Boolean enabled = true;
    boolean falseFlagC = false;

    EpgAdapter epgAdapter;
    EpgItemAdapter epgItemAdapter;

    LinearLayout infoPanel;
    LinearLayout bottomContainer;
    LinearLayout epgContainer;
    LinearLayout epgContainer2;
    LinearLayout channelInfoRight;
    LinearLayout searchPanel;
    LinearLayout lockPanel;


    ChannelAdapter channelAdapter;
    ReplayPackAdapter replayPackAdapter;
    ReplayAdapter replayAdapter;

    ArrayList<ChannelItem> channelItems;
    ArrayList<ReplayPackItem> replayDates;
    ArrayList<ReplayItem> replayItems;
    ArrayList<FavoriteItem> favoriteItems;

    Boolean isFavoriteMode = false;
    String searchQuery;


    String lastKeyword;
    boolean loading;

    int channelCount;


    JSONArray channelArray;
    JSONObject channelJson;
    JSONArray favoritesJson;
    JSONArray epgArray;
    JSONObject epgJson;
    JSONArray allChannels;
    JSONArray categoryArray;

    Global globalState;

    TextView bufferText;
    TextView countText;
    TextView epgInfoText;

    Button addFavoriteButton;
    Button removeFavoriteButton;
    Button addHomeButton;
    Button addLockButton;
    Button removeLockButton;
    Button prevButton;
    Button backButton;
    Button aspectButton;


    boolean controlsVisible = false;

    ListView channelList;
    ListView categoryList;
    ListView epgList;
    ListView epgReplayPackList;

    ListView epgList2;
    ListView epgChannelList;
    ListView favoriteList;

    EditText passwordInput;

    ProgressBar loadingBar;
    ProgressBar epgProgressBar;
    RelativeLayout channelLoadingLayout;
    TextView loadingText;

    TextView endTimeText;
    TextView errorText;

    SearchView searchView;

    RelativeLayout epgInfoLayout;

    LinearLayout controlPanel;
    TextView channelNameText;
    TextView channelNameText2;

    TextView currentStartFullscreen;
    TextView currentEndFullscreen;
    TextView nextStartFullscreen;
    TextView nextEndFullscreen;
    TextView currentInfoFullscreen;
    TextView durationText;
    String currentTime;
    LinearLayout levelPanel;

    Button aspectButton2;
    int durationMs;


    TextView ageText;
    TextView categoryText;

    LinearLayout controlBar;
    int currentIndex = 0;
    int focusPosition;
    int categoryIndex;


    LinearLayout channelPanel;
    LinearLayout channelButtonsLayout;

    ImageView iconLeft;
    ImageView iconRight;
    String aesKeySource;
    LinearLayout passwordLayout;

    File dataFile;
    File cacheFile;
    File exportFile;

    Runnable clockTask;
    Boolean isLocked = false;
    Boolean isSearchMode = false;
    int selectedIndex = 0;
    int lastIndex = 0;
    int daysPast;

    String epgChannelLogo;
    String epgTitle;
    String selectedCategory = "";
    String enteredPassword = "";

    /**
     * Sets D-pad focus between the favorite button and the lock button that are currently visible.
     * Down always leads to the lock button and up to the favorite button. Left and right point
     * back at the button itself, so horizontal keys cannot move focus out of the pair.
     */
    private void updateFocusLinks() {
        // If more than one pair matches, the blocks run in order and the later one's links win.
        if (addFavoriteButton.getVisibility() == View.VISIBLE && addLockButton.getVisibility() == View.VISIBLE) {
            addFavoriteButton.setNextFocusDownId(R.id.btn_add_lock);
            addFavoriteButton.setNextFocusUpId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusRightId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusLeftId(R.id.btn_add_favorite);

            addLockButton.setNextFocusDownId(R.id.btn_add_lock);
            addLockButton.setNextFocusUpId(R.id.btn_add_favorite);
            addLockButton.setNextFocusRightId(R.id.btn_add_lock);
            addLockButton.setNextFocusLeftId(R.id.btn_add_lock);
        }

        if (addFavoriteButton.getVisibility() == View.VISIBLE && removeLockButton.getVisibility() == View.VISIBLE) {
            addFavoriteButton.setNextFocusDownId(R.id.btn_supp_lock);
            addFavoriteButton.setNextFocusUpId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusRightId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusLeftId(R.id.btn_add_favorite);

            removeLockButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusUpId(R.id.btn_add_favorite);
            removeLockButton.setNextFocusRightId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusLeftId(R.id.btn_supp_lock);
        }

        if (removeFavoriteButton.getVisibility() == View.VISIBLE && addLockButton.getVisibility() == View.VISIBLE) {
            removeFavoriteButton.setNextFocusDownId(R.id.btn_add_lock);
            removeFavoriteButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusRightId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusLeftId(R.id.btn_supp_favorite);

            addLockButton.setNextFocusDownId(R.id.btn_add_lock);
            addLockButton.setNextFocusUpId(R.id.btn_supp_favorite);
            addLockButton.setNextFocusRightId(R.id.btn_add_lock);
            addLockButton.setNextFocusLeftId(R.id.btn_add_lock);
        }

        if (removeFavoriteButton.getVisibility() == View.VISIBLE && removeLockButton.getVisibility() == View.VISIBLE) {
            removeFavoriteButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeFavoriteButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusRightId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusLeftId(R.id.btn_supp_favorite);

            removeLockButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeLockButton.setNextFocusRightId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusLeftId(R.id.btn_supp_lock);
        }
    }


    /**
     * Only checks that the cached file exists. An empty or partly written file still counts as a
     * cache.
     */
    private boolean hasLiveCache() {
        File jsonFile = new File(getApplicationContext().getFilesDir().getPath() + "/getall_live.json");
        return jsonFile.exists();
    }


    /**
     * The timestamp is in seconds, so it is scaled to milliseconds first. For example, 86400
     * becomes 86,400,000 ms, which is "Fri, 2 Jan" in UTC. Output follows the device's default
     * time zone and locale. A null timestamp throws on unboxing.
     */
    private String formatDay(Long timestamp) {
        Long milliseconds = timestamp *1000L;
        Date date = new Date(milliseconds);

        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
        return sdf.format(date);
    }

    /**
     * Same seconds-to-milliseconds scaling as formatDay, shown on a 24-hour clock. For example,
     * 3600 gives "01:00" in UTC and 45000 gives "12:30".
     */
    private String formatTime(Long timestamp) {
        Long milliseconds = timestamp *1000L;
        Date date = new Date(milliseconds);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first. For example, "0aFF" gives
     * {0x0A, (byte) 0xFF}, i.e. {10, -1}. Digits may be upper or lower case. The length must be
     * even: with an odd length, the last charAt(i+1) is out of range and throws.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The first digit is shifted into the upper four bits and the second fills the lower
            // four. The sum is then narrowed to a signed byte.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                 + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    // Builds the player on first use (or when no url is given), then prepares the media source.
    private void initPlayer(String url) {
        // The media source is built only inside this block. A later call that finds a player and
        // gets a non-null url skips the block and prepares the source built earlier.
        if (player == null || url == null) {
            k4.a_2.a_3 videoTrackSelectionFactory = new k4.a_2.a_3();

            eventLogger = new h_2(this);
            eventLogger.i(1);
            playerControl = new k4.c_2(videoTrackSelectionFactory);
            // Track-selection parameters are applied to the selector before the player is created
            // from it.
            playerControl.K(playerTrackSelector);
            // Cleared so that track data from a previous player is not reused with the new one.
            currentTimeline = null;

            player = j_2.c(this, eventLogger, playerControl);

            // Only logs the video size and aspect values; nothing is changed on the player.
            player.r(new p4.i_2() {
                @Override
                public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Log.v("okok_width", String.valueOf(width));
                    Log.v("okok_height", String.valueOf(height));
                    Log.v("okok_RotationDeg", String.valueOf(unappliedRotationDegrees));
                    Log.v("okok_WidthHeightRatio", String.valueOf(pixelWidthHeightRatio));
                }
            });
            player.w(new PlayerEventListener());
            player.e(true);

            // The view is bound before the source is prepared, so the first frames have a surface
            // to render to.
            playerView.setPlayer(player);
            epgStore = new n_2.d_2(mediaSourceFactory).a(Uri.parse(url));

            // Analytics callbacks that only write load, bitrate and track data to the log.
            player.q0(new h3.c_2() {
                @Override
                public void o(h3.c_2.a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    Log.v("ok2_eventTime", String.valueOf(eventTime));
                    Log.v("ok2_totalLoadTimeMs", String.valueOf(totalLoadTimeMs));
                    Log.v("ok2_totalBytesLoaded", String.valueOf(totalBytesLoaded));
                    Log.v("ok2_bitrateEstimate", String.valueOf(bitrateEstimate));
                }

                @Override
                public void b(h3.c_2.a_2 eventTime, z3.h0_2 trackGroups, g_2 trackSelections) {
                    Log.v("ok3_bitrateEstimate", String.valueOf(eventTime));
                    Log.v("ok3_trackGroups", String.valueOf(trackGroups));
                    Log.v("ok3_trackSelections", String.valueOf(trackSelections));
                }
            });
        }
        // Runs on every call, whether or not the block above created a new player.
        player.v0(epgStore, false, false);
        // Called after preparing so the buttons are built for the newly prepared source.
        buildTrackButtons();

        controlsVisible = true;
    }

    // Collects the channels of the current category: kids, sport, or those whose parent matches epgId.
    private void loadChannels(String epgId) {
        try {
            // Appends to channelItems without clearing it. Calling this twice without clearing
            // lists every channel twice.
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channel = channelArray.getJSONObject(i);
                ChannelItem channelItem = new ChannelItem();

                // The kids and sport categories ignore epgId and filter on a flag instead. The
                // parent match applies only to other category types.
                if (categoryType.equals("kids")) {
                    if (channel.getString("kids").equals("1")){
                        channelItem.setId(channel.getString("id"));
                        channelItem.setName(channel.getString("name"));
                        // The logo field holds a path that is appended to localIp to form the full
                        // address.
                        channelItem.setLogo(localIp + channel.getString("logo"));
                        channelItem.setType(channel.getString("type"));
                        channelItem.setParent(channel.getString("parent"));
                        channelItem.setKids(channel.getString("kids"));
                        channelItem.setSport(channel.getString("sport"));
                        channelItem.setLocked(channel.getString("locked"));
                        // A channel shows as locked if either the local database marks it or the
                        // server's "locked" field is "1". The id must be numeric: Integer.valueOf
                        // throws a NumberFormatException, which the JSONException handler below
                        // does not catch.
                        if (appSettings.isChannelLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                            channelItem.setLockIcon(R.drawable.lock_fully);
                        }else {
                            channelItem.setLockIcon(R.drawable.lock_empty);
                        }
                        // The home icon reflects only the local database, not the server data.
                        if (appSettings.isHomeChannel(Integer.valueOf(channel.getString("id")))) {
                            channelItem.setHomeIcon(R.drawable.home);
                        }else {
                            channelItem.setHomeIcon(R.drawable.home_empty);
                        }
                        // Every item starts with the empty switch icon.
                        channelItem.setSwitchIcon(R.drawable.switch_empty);

                        channelItems.add(channelItem);
                    }
                }else {
                    if (categoryType.equals("sport")) {
                        if (channel.getString("sport").equals("1")){
                            channelItem.setId(channel.getString("id"));
                            channelItem.setName(channel.getString("name"));
                            channelItem.setLogo(localIp + channel.getString("logo"));
                            channelItem.setType(channel.getString("type"));
                            channelItem.setParent(channel.getString("parent"));
                            channelItem.setKids(channel.getString("kids"));
                            channelItem.setSport(channel.getString("sport"));
                            channelItem.setLocked(channel.getString("locked"));
                            if (appSettings.isChannelLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                                channelItem.setLockIcon(R.drawable.lock_fully);
                            }else {
                                channelItem.setLockIcon(R.drawable.lock_empty);
                            }
                            if (appSettings.isHomeChannel(Integer.valueOf(channel.getString("id")))) {
                                channelItem.setHomeIcon(R.drawable.home);
                            }else {
                                channelItem.setHomeIcon(R.drawable.home_empty);
                            }
                            channelItem.setSwitchIcon(R.drawable.switch_empty);

                            channelItems.add(channelItem);
                        }
                    }else {
                        // Plain string comparison, so "07" and "7" do not match.
                        if (channel.getString("parent").equals(epgId)) {
                            channelItem.setId(channel.getString("id"));
                            channelItem.setName(channel.getString("name"));
                            channelItem.setLogo(localIp + channel.getString("logo"));
                            channelItem.setType(channel.getString("type"));
                            channelItem.setParent(channel.getString("parent"));
                            channelItem.setKids(channel.getString("kids"));
                            channelItem.setSport(channel.getString("sport"));
                            channelItem.setLocked(channel.getString("locked"));
                            if (appSettings.isChannelLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                                channelItem.setLockIcon(R.drawable.lock_fully);
                            }else {
                                channelItem.setLockIcon(R.drawable.lock_empty);
                            }
                            if (appSettings.isHomeChannel(Integer.valueOf(channel.getString("id")))) {
                                channelItem.setHomeIcon(R.drawable.home);
                            }else {
                                channelItem.setHomeIcon(R.drawable.home_empty);
                            }
                            channelItem.setSwitchIcon(R.drawable.switch_empty);

                            channelItems.add(channelItem);
                        }
                    }
                }
            }
        }catch (JSONException error) {error.printStackTrace();}
    }

}
