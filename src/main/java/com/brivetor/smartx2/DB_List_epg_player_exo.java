package com.brivetor.smartx2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.squareup.picasso.Picasso;

import adapters.ChannelAdapter;
import adapters.ChannelAdapterData;
import adapters.EpgAdapter;
import adapters.FavoriteItemData;
import adapters.ReplayPackAdapter;

import database.DatabaseHelper;

import models.ChannelItem;
import models.ChannelItem2;
import models.EpgEntry;
import models.EpgItem;
import models.ReplayItem;
import models.ReplayPackItem;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rauschig.jarchivelib.ArchiverFactory;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DB_List_epg_player_exo extends Activity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {

    /**
     * Created anew by initPlayer and set to null by releasePlayer. Every null check in the key,
     * lifecycle and track code relies on that pairing, so a released player must never be kept in
     * this field.
     */
    private SimpleExoPlayer player;
    /**
     * Rebuilt, with extension renderers enabled, each time initPlayer builds a player. It is only
     * passed to the player builder.
     */
    private DefaultRenderersFactory liveRenderersFactory;
    /**
     * Selector of the current player. buildTrackButtons, onClick and onTracksChanged all read its
     * mapped track info, so it must belong to the same player as the buttons on screen.
     */
    private DefaultTrackSelector liveTrackSelector;
    /**
     * Default parameters built once in onCreate and given to every new selector. Each new player
     * therefore starts from these defaults, not from choices made earlier in the track dialog.
     */
    private DefaultTrackSelector.Parameters liveTrackParameters;
    /**
     * Track groups last reported to onTracksChanged. It is reset to null for each new player, so
     * the first report counts as a change.
     */
    private TrackGroupArray lastSeenTrackGroups;
    private LinearLayout controlsLayout;
    /**
     * Built in onCreate with the app's user agent. initPlayer wraps every stream URL with it.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Progressive source of the current stream. initPlayer prepares it, and releasePlayer clears
     * it together with the player.
     */
    private MediaSource liveMediaSource;


    /**
     * These static fields outlive the activity instance. activeCode, uid, serial, model, message
     * and categoryType come from the launching intent's extras, apiUrl and hashValue from MyPrefs,
     * and serverIp, localIp and apiBaseUrl are filled by loadSettings from the live list.
     */
    static String serial;
    static String model;
    /**
     * Base URL of the status checks, read from the MyPrefs key CHECK. LiveFetchTask and
     * EpgFetchTask2 append the login, uid, type and ne parameters to it.
     */
    static String apiUrl;
    static String message;
    static String categoryType;
    /**
     * Device id from the intent. It is sent with the checks, and decryptAes also hashes it with
     * MD5 to form the 16-byte IV, so a different uid means a different IV.
     */
    static String uid;
    /**
     * Read from HASH in MyPrefs and sent as the ne parameter of the EPG check. EpgExtractTask
     * overwrites HASH with liveHash after a good extraction, so the next launch sends that value.
     */
    static String hashValue;
    /**
     * Replay base URL from the settings' vbb key. Replay requests append "/vbb.php?channel=" and
     * the channel's vbb value to it.
     */
    static String apiBaseUrl;
    /**
     * Prefix put in front of every logo path from the live list. loadSettings must have set it
     * before the pack and channel loaders run, or the logos get a null prefix.
     */
    static String localIp;
    static String serverUrl;
    /**
     * Activation code from the intent. showChannelDetails puts it in place of "xxxx" in stream
     * paths, and it is passed on to the replay player and to Choose_slider.
     */
    static String activeCode;
    /**
     * Prefix of every stream URL built in showChannelDetails, read from the s_ip setting.
     */
    static String serverIp;

    private PlayerView playerView;

    /**
     * Created by buildTrackButtons, but only once tracks are mapped, so it is null before the
     * first playback. The key handler checks for null, and the list click catches the exception
     * and only logs it.
     */
    Button epgButton;
    Button menuButton;

    /**
     * Length of the whole vbb array in the last EpgFetchTask response, not the number of
     * programmes kept for the chosen day.
     */
    int replayEntryCount;


    /**
     * Recreated on every clock tick with clockZone applied. The field only holds the formatter
     * from the most recent tick.
     */
    SimpleDateFormat timeFormat;
    Handler uiHandler;
    GestureDetector gestureDetector;


    /**
     * Launch time in seconds since the epoch.
     */
    Long startTimestamp;
    /**
     * Programme rows of one pack. updateCurrentPrograms rebuilds it from the epgArray entries
     * whose par equals the pack id.
     */
    ArrayList<EpgEntry> epgEntries;
    /**
     * Backing list given to programAdapter. The EPG button replaces both the list and the adapter
     * with new objects before each load.
     */
    ArrayList<EpgItem> epgItems;

    ImageView logoImageMain;
    ImageView logoFullscreen;
    TextView channelTitleMain;
    TextView channelTitleOverlay;
    TextView channelTitleSmall;
    TextView groupEpg;
    TextView groupEpgReplay;
    TextView epgNowText;
    TextView bufferingMessage;

    /**
     * The MyPrefs store, which holds STORAGE_PASSWORD, CHECK and HASH. The new-password dialogs
     * write to the same store.
     */
    SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;

    /**
     * update value from the EPG check. It is null when the check failed or returned no data, and
     * that selects the cached EPG file.
     */
    String epgUpdateFlag;
    /**
     * Archive link from the live check. LiveJsonDownloadTask downloads from it when liveUpdateFlag
     * is set and is not "no".
     */
    String liveArchiveUrl;
    String playingEpgId;
    String epgArchiveUrl;
    /**
     * update value from the live check. LiveFetchTask.onPostExecute decides from it whether to use
     * the cached list or download a new one.
     */
    String liveUpdateFlag;
    /**
     * hash value from the live check. EpgExtractTask stores it as HASH in MyPrefs after a
     * successful EPG extraction.
     */
    String liveHash;
    /**
     * vbb value of the playing channel. "ch0000" marks a channel without replay, and
     * buildTrackButtons then adds no replay button. Otherwise it is the channel parameter of the
     * replay requests.
     */
    String replayChannelId;
    /**
     * Reread from STORAGE_PASSWORD by the lock buttons and by the password panel. It is empty
     * while no password has been saved.
     */
    String lockPassword;
    TextView groupNameFullscreen;
    TextView timeText;

    /**
     * Local store of favorite channels, locked channels, locked packs and home packs. Every list
     * loader asks it for each row's icons.
     */
    DatabaseHelper channelDb;
    /**
     * Device passcode from the application object. Every password check in this screen also
     * accepts it.
     */
    String devicePassword;
    /**
     * Value of security_list. With "1", an item showing the full lock icon asks for a password;
     * any other value lets such items open freely. A pack the server marks locked asks either way.
     */
    String lockPromptsSetting;

    TextView lastPasswordPrompt;
    TextView channelNamePrompt;
    RelativeLayout passwordOverlay;
    RelativeLayout playerLayout;

    /**
     * True while a pack list, rather than a pack's channel list, is showing. A search then runs
     * SearchTask over every channel. When it is false, the search filters the channels already
     * listed.
     */
    Boolean packListOpen = true;
    /**
     * Set from the locked flag of the last clicked pack. When it is true, the channel long-press
     * panel shows its favorite buttons disabled.
     */
    boolean adultPackOpened = false;

    /**
     * Adapter of replayList over replayItems. The replay button recreates it.
     */
    FavoriteItemData replayListAdapter;
    /**
     * Adapter of epgList over epgItems. The EPG button recreates it.
     */
    EpgAdapter programAdapter;

    LinearLayout infoPanel;
    LinearLayout epgPanel;
    LinearLayout epgContainer;
    LinearLayout channelOptionsPanel;
    LinearLayout channelInfoRight;
    LinearLayout searchPanel;
    LinearLayout lockPanel;


    /**
     * Adapter of channelListView over channelItems2. Navigation and search replace it, and code
     * that writes through getItem(i) assumes that item i is element i of channelItems2.
     */
    ChannelAdapter channelAdapter;
    ReplayPackAdapter replayPackAdapter;

    /**
     * Rows of whichever pack list is showing. The three pack lists share this one list through
     * bouquetAdapter, and after a pack long-press selectedIndex indexes into it.
     */
    ArrayList<ChannelItem> packItems;
    /**
     * Replay day groups shown by replayDateList. ReplayDateFetchTask appends them.
     */
    ArrayList<ReplayPackItem> replayDates;
    /**
     * Replay programmes of the chosen day. EpgFetchTask appends them, and the replay list click
     * reads them by position.
     */
    ArrayList<ReplayItem> replayItems;

    /**
     * Set when the channel list was opened from subPackList or from a deeper list. Back from level
     * 4 uses it, with inSubSubPack, to choose which list to reopen.
     */
    Boolean inSubPack = false;
    /**
     * Last search text: at least three characters typed, or at least two submitted.
     */
    String searchQuery;


    /**
     * Zone id such as GMT+05:30, built once in onCreate. The clock keeps that offset for the whole
     * life of the activity.
     */
    String clockZone;
    /**
     * Set when the player goes fullscreen because the playing channel was clicked a second time.
     */
    boolean loading;

    /**
     * Number of rows the last channel loader built. Channel switching wraps with it, so it must
     * equal channelItems2.size(). A value of 0 makes the switch code index -1.
     */
    int channelCount;


    /**
     * The b_iptv array of the live list, holding every pack. loadPackRows filters it.
     */
    JSONArray packsJson;
    /**
     * The whole parsed getall_live document.
     */
    JSONObject channelJson;
    /**
     * serverSettings is read from the "url" key of the live list, not from the favorites store.
     */
    JSONArray serverSettings;
    /**
     * The epg array of the EPG document: one object per programme, with ch, epgid, par, begintime,
     * endtime and title. It is set to an empty array when EPG extraction fails.
     */
    JSONArray epgArray;
    /**
     * liveListEntry holds element 0 of the live list's "data" array, which supplies
     * the category, channel and "url" arrays.
     */
    JSONObject liveListEntry;
    /**
     * The data array of the live list. Only element 0 is read.
     */
    JSONArray liveListData;
    JSONArray categoryArray;

    /**
     * The application object, which must be Global. It supplies the encoded key and the passcode,
     * and it keeps the parsed EPG document.
     */
    Global globalState;

    TextView replayDateText;
    TextView currentStartText;
    TextView epgInfoText;

    Button addFavoriteButton;
    Button removeFavoriteButton;
    Button addHomeButton;
    Button addLockButton;
    Button removeLockButton;
    Button removeHomeButton;
    Button submitPasswordButton;
    Button replayButton;


    /**
     * Set true once initPlayer has run. Nothing in this screen clears it.
     */
    boolean controlsVisible = false;

    ListView subSubPackList;
    ListView categoryList;
    ListView epgList;
    ListView replayDateList;

    ListView replayList;
    ListView epgChannelList;
    ListView favoriteList;

    EditText passwordInput;

    ProgressBar programProgress;
    ProgressBar epgProgressBar;
    RelativeLayout channelLoadingLayout;
    TextView loadingText;

    TextView currentEndText;
    TextView progressPercentText;

    SearchView searchView;

    /**
     * Overlay shown while an EPG list loads. It is hidden when the task finishes with a non-null
     * epg id.
     */
    RelativeLayout epgInfoLayout;

    LinearLayout controlPanel;
    TextView channelNameText;
    TextView nextInfoFullscreen;

    TextView currentStartFullscreen;
    TextView currentEndFullscreen;
    TextView nextStartFullscreen;
    TextView nextEndFullscreen;
    TextView currentInfoFullscreen;
    TextView nextInfoText;
    String currentTime;
    LinearLayout packOptionsPanel;

    Button aspectButton2;
    /**
     * Number of day groups built by the last ReplayDateFetchTask. 0 means no replay was found.
     */
    int replayDateCount;


    TextView nextStartText;
    TextView nextEndText;

    /**
     * Fullscreen info bar. Several handlers show it and post a task that hides it again after 5000
     * ms.
     */
    LinearLayout controlBar;
    /**
     * Index in channelItems2 of the playing channel. Up, down and swipes move it with wraparound
     * and copy it into selectedIndex.
     */
    int currentIndex = 0;
    int focusPosition;
    /**
     * Id of the last opened pack, passed as text to the loader tasks. It is set to 0 when back
     * returns to the first list.
     */
    int categoryIndex;


    /**
     * Container padded by 10 while the lists show and by 0 in fullscreen. onPlayerError and
     * onPlayerStateChanged test whether it is gone.
     */
    LinearLayout channelPanel;
    /**
     * Row of replay buttons. For channels whose vbb is "ch0000" it is made invisible rather than
     * gone, so the layout keeps its space.
     */
    LinearLayout channelButtonsLayout;

    ImageView iconLeft;
    ImageView iconRight;
    /**
     * Seed of the AES key, decoded in onCreate. It stays null if decoding throws, and every
     * decryption then fails.
     */
    String aesKeySource;
    /**
     * Password panel. When it is submitted, submitPasswordButton acts on unlockToPlay and
     * selectedIndex.
     */
    RelativeLayout passwordLayout;

    File dataFile;
    File cacheFile;
    File exportFile;

    /**
     * Clock refresh that reposts itself through uiHandler every second.
     */
    Runnable clockTask;
    /**
     * Set when a channel list was opened from subSubPackList. Back from level 4 then reopens
     * subSubPackList.
     */
    Boolean inSubSubPack = false;
    Boolean isSearchMode = false;
    /**
     * Row of the last long-pressed or clicked item. The pack panel and its home and lock buttons
     * use it as an index into packItems. The channel panel, the password panel and submitPasswordButton
     * use it as an index into channelItems2. It is therefore meaningful only for the list that set
     * it last.
     */
    int selectedIndex = 0;
    int lastIndex = 0;
    int daysPast;

    String epgChannelLogo;
    String epgTitle;
    String selectedCategory = "";
    String enteredPassword = "";
    /**
     * Rows of the channel list, each name carrying a "N. " prefix. selectedIndex and currentIndex
     * index into it, and channelCount must match its size.
     */
    ArrayList<ChannelItem2> channelItems2;
    ListView subPackList;
    ListView channelListView;
    LinearLayout categoryContainer;
    LinearLayout groupContainer;
    LinearLayout playerContainer;
    TextView clockText;
    ProgressBar progressBar;
    /**
     * The c_iptv array of the live list, holding every channel. loadChannels2 and searchChannels
     * filter it.
     */
    JSONArray liveChannelsJson;
    /**
     * Parent pack of the playing channel, parsed from its parent field. loadEpgList keeps only
     * programmes whose par matches it.
     */
    int playingPackId;
    /**
     * Cleared by releasePlayer.
     */
    boolean playerReady = false;
    ReplayPackAdapter replayDateAdapter;
    ListView groupList;
    /**
     * ch of the playing channel. A list click on the same ch goes fullscreen instead of restarting
     * playback. Focusing the search box empties it, so the next click always plays.
     */
    String currentChannelId = "";
    /**
     * True when the password panel was opened to play a locked channel. False when it was opened
     * to remove a channel's lock. submitPasswordButton chooses its action from this flag.
     */
    Boolean unlockToPlay;
    /**
     * Records which list is showing: 1 categoryList, 2 subPackList, 3 subSubPackList, 4
     * channelListView (channels of one pack or a search). Every navigation step sets it together
     * with inSubPack and inSubSubPack and logs all three.
     */
    int level;
    /**
     * Shown while the player is buffering and hidden once it is ready.
     */
    RelativeLayout bufferingLayout;
    /**
     * Value of curent_time_list. "1" shows infoPanel when the player goes fullscreen.
     */
    String clockPanelSetting;
    String listModeSetting;
    /**
     * While no password has been stored this is null, and typed text never equals null. Until a
     * password is saved, only the device passcode opens these dialogs.
     */
    String storedPassword;
    /**
     * Archive used by the EPG chain: EpgDownloadTask writes it, and EpgExtractTask unpacks and
     * deletes it. Its path, set in onCreate, ends in live.tar.gz.
     */
    File epgArchiveFile;
    TextView packTitleText;
    /*Live archive file*/
    File liveArchiveFile;
    /**
     * Directory where the archives are unpacked and where readJsonFile finds getall_live.json and
     * getall_epg.json.
     */
    File appFilesDir;
    /**
     * Pack lock buttons in packOptionsPanel. They are separate from the channel lock buttons in
     * channelOptionsPanel.
     */
    Button addLockButtonB;
    Button removeLockButtonB;
    JSONObject infoJson;
    int categoryCount;
    /**
     * Adapter over packItems, set on whichever pack list is showing. Many handlers create a new
     * one before reloading.
     */
    ChannelAdapterData bouquetAdapter;
    TextView clockFullscreen;
    String devicePattern;
    TextView bufferingInfoFullscreen;
    /**
     * Parent id of the pack opened from categoryList. Back from level 3 reloads subPackList with
     * it.
     */
    int currentPackId;
    RelativeLayout loadingLayout;
    TextView statusText;
    ListView bouquetList;
    String liveUrl;
    private MediaSource mediaSource;
    String epgUrl;
    JSONObject categoryJson;
    /**
     * Raw length of the array in the last replay-day response, counting entries that share a day.
     */
    int replayRawCount;
    boolean isEditMode = false;
    RelativeLayout overlayLayout;
    TextView currentStart, currentEnd;

    /**
     * Sets D-pad focus links between the favorite button and the lock button of the channel panel,
     * for whichever pair is visible. The favorite button sends down to the lock button and the
     * lock button sends up to the favorite button. Left and right point back to the button itself,
     * so focus cannot leave the pair sideways. The long-press listener shows one button of each
     * pair, so exactly one block applies.
     */
    private void updateFocusLinks() {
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
     * True when getall_live.json exists in the files directory. This is the same file that
     * readJsonFile("getall_live") reads.
     */
    private boolean hasLiveCache() {
        File jsonFile = new File(getApplicationContext().getFilesDir().getPath() + "/getall_live.json");
        return jsonFile.exists();
    }


    /**
     * Turns epoch seconds into a short day label in the device's zone and locale.
     * ReplayDateFetchTask groups by these labels and EpgFetchTask compares them as strings, so
     * both sides must keep this one pattern.
     */
    private String formatDay(Long timestamp) {
        Long milliseconds = timestamp *1000L;
        Date date = new Date(milliseconds);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
        return sdf.format(date);
    }

    /**
     * Turns epoch seconds into a 24-hour HH:mm label in the default time zone. A time 90 seconds
     * after local midnight gives 00:01.
     */
    private String formatTime(Long timestamp) {
        Long milliseconds = timestamp *1000L;
        Date date = new Date(milliseconds);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Turns a hex string into bytes, two characters per byte, high digit first: "0aff" gives 0x0A
     * and 0xFF. The length must be even, or charAt(i+1) throws on the last character.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                 + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    // Builds the player on first use (or when no url is given), then prepares the media source.
    private void initPlayer(String url) {
        // The only caller in this file, showChannelDetails, releases the player first, so each
        // call builds a new player, selector and source. If a player were still set, it would
        // instead be prepared again with its old source.
        if (player == null || url == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

            liveRenderersFactory = new DefaultRenderersFactory(this);
            // Extension renderers are allowed alongside the built-in ones.
            liveRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            liveTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            liveTrackSelector.setParameters(liveTrackParameters);
            lastSeenTrackGroups = null;

            player = new SimpleExoPlayer.Builder(this, liveRenderersFactory).setTrackSelector(liveTrackSelector).build();

            // Logs each reported video size. Nothing else reacts to it.
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Log.v("okok_width", String.valueOf(width));
                    Log.v("okok_height", String.valueOf(height));
                    Log.v("okok_RotationDeg", String.valueOf(unappliedRotationDegrees));
                    Log.v("okok_WidthHeightRatio", String.valueOf(pixelWidthHeightRatio));
                }
            });
            // This listener drives the buffering overlay, the status text and the track buttons.
            player.addListener(new PlayerEventListener());
            // Playback starts by itself once preparation has buffered enough.
            player.setPlayWhenReady(true);

            // Attached before prepare, so the first frames render into the view.
            playerView.setPlayer(player);
            // The URL is treated as one progressive stream, not as an adaptive manifest.
            liveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

            // Only logs bandwidth and track events.
            player.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    Log.v("ok2_eventTime", String.valueOf(eventTime));
                    Log.v("ok2_totalLoadTimeMs", String.valueOf(totalLoadTimeMs));
                    Log.v("ok2_totalBytesLoaded", String.valueOf(totalBytesLoaded));
                    Log.v("ok2_bitrateEstimate", String.valueOf(bitrateEstimate));
                }

                @Override
                public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.v("ok3_bitrateEstimate", String.valueOf(eventTime));
                    Log.v("ok3_trackGroups", String.valueOf(trackGroups));
                    Log.v("ok3_trackSelections", String.valueOf(trackSelections));
                }
            });
        }
        // Both flags are false, so the current position and state are kept.
        player.prepare(liveMediaSource, false, false);
        // If no tracks are mapped yet, buildTrackButtons leaves the row empty. The listener
        // rebuilds the row on every track and state change.
        buildTrackButtons();

        controlsVisible = true;
    }

    // Collects the packs of the current category: kids, sport, or those whose parent matches parentPackId.
    private void loadPackRows(String parentPackId) {
        try {
            // Appends to packItems without clearing it. Calling this twice without clearing
            // lists every channel twice.
            for (int i = 0; i < packsJson.length(); i++) {
                // A missing key in any pack throws JSONException, which ends the whole walk. Rows
                // added before that point stay in packItems.
                JSONObject channel = packsJson.getJSONObject(i);
                ChannelItem channelItem = new ChannelItem();

                // The kids and sport categories ignore parentPackId and filter on a flag instead. The
                // parent match applies only to other category types.
                if (categoryType.equals("kids")) {
                    if (channel.getString("kids").equals("1")){
                        channelItem.setId(channel.getString("id"));
                        channelItem.setName(channel.getString("name"));
                        // Logo paths are relative, so localIp must already hold the server prefix.
                        channelItem.setLogo(localIp + channel.getString("logo"));
                        channelItem.setType(channel.getString("type"));
                        channelItem.setParent(channel.getString("parent"));
                        channelItem.setKids(channel.getString("kids"));
                        channelItem.setSport(channel.getString("sport"));
                        channelItem.setLocked(channel.getString("locked"));
                        // The pack shows as locked when the local lock table has it or the server
                        // marks it locked with "1".
                        if (channelDb.isPackLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                            channelItem.setLockIcon(R.drawable.lock_fully);
                        }else {
                            channelItem.setLockIcon(R.drawable.lock_empty);
                        }
                        if (channelDb.isPackInHome(Integer.valueOf(channel.getString("id")))) {
                            channelItem.setHomeIcon(R.drawable.home);
                        }else {
                            channelItem.setHomeIcon(R.drawable.home_empty);
                        }
                        channelItem.setSwitchIcon(R.drawable.switch_empty);

                        packItems.add(channelItem);
                    }
                }else {
                    // Same copy as the kids branch, keyed on the sport flag.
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
                            if (channelDb.isPackLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                                channelItem.setLockIcon(R.drawable.lock_fully);
                            }else {
                                channelItem.setLockIcon(R.drawable.lock_empty);
                            }
                            if (channelDb.isPackInHome(Integer.valueOf(channel.getString("id")))) {
                                channelItem.setHomeIcon(R.drawable.home);
                            }else {
                                channelItem.setHomeIcon(R.drawable.home_empty);
                            }
                            channelItem.setSwitchIcon(R.drawable.switch_empty);

                            packItems.add(channelItem);
                        }
                    }else {
                        // Parent "0" lists the top-level packs, and both FavoritesLoadTask and the
                        // All Bouquet entry pass that value.
                        if (channel.getString("parent").equals(parentPackId)) {
                            channelItem.setId(channel.getString("id"));
                            channelItem.setName(channel.getString("name"));
                            channelItem.setLogo(localIp + channel.getString("logo"));
                            channelItem.setType(channel.getString("type"));
                            channelItem.setParent(channel.getString("parent"));
                            channelItem.setKids(channel.getString("kids"));
                            channelItem.setSport(channel.getString("sport"));
                            channelItem.setLocked(channel.getString("locked"));
                            if (channelDb.isPackLocked(Integer.valueOf(channel.getString("id"))) || channelItem.getLocked().equals("1")) {
                                channelItem.setLockIcon(R.drawable.lock_fully);
                            }else {
                                channelItem.setLockIcon(R.drawable.lock_empty);
                            }
                            if (channelDb.isPackInHome(Integer.valueOf(channel.getString("id")))) {
                                channelItem.setHomeIcon(R.drawable.home);
                            }else {
                                channelItem.setHomeIcon(R.drawable.home_empty);
                            }
                            channelItem.setSwitchIcon(R.drawable.switch_empty);

                            packItems.add(channelItem);
                        }
                    }
                }
            }
        }catch (JSONException error) {error.printStackTrace();}
    }

    /**
     * Appends to channelItems2 the channels of pack categoryId, numbers their names from 1 and
     * sets channelCount to the number added. In the kids and sport categories a channel needs both
     * its flag set to "1" and the matching parent. The pack loader, by contrast, ignores the
     * parent in those categories.
     */
    private void loadChannels2(String categoryId) {
        JSONObject channelData;
        ChannelItem2 channel2;
        // Display number of the next row. It only advances when a row is added.
        int position = 1;

        try {
            for (int i = 0; i < liveChannelsJson.length(); i++) {
                channelData = liveChannelsJson.getJSONObject(i);
                channel2 = new ChannelItem2();
                if (categoryType.equals("kids")) {
                    if (channelData.getString("kids").equals("1")) {
                        if (channelData.getString("parent").equals(categoryId)) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setCh(channelData.getString("ch"));
                            channel2.setLogo(localIp + channelData.getString("logo"));
                            channel2.setEpgId(channelData.getString("epgid"));
                            channel2.setKids(channelData.getString("kids"));
                            channel2.setSport(channelData.getString("sport"));
                            channel2.setLocked(channelData.getString("locked"));
                            // org.json returns the text "null" for a JSON null. A channel without
                            // replay therefore gets vbb "ch0000", the marker that other code
                            // tests, and the faded replay icon.
                            if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                channel2.setReplayIcon(R.drawable.replay_trans);
                                channel2.setVbb("ch0000");
                            } else {
                                channel2.setVbb(channelData.getString("vbb"));
                                channel2.setReplayIcon(R.drawable.replay);
                            }
                            // Favorite and lock icons come from the local store. A non-numeric id
                            // makes Integer.valueOf throw NumberFormatException, which the
                            // JSONException catch below does not handle.
                            if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel2.setLockIcon(R.drawable.lock_empty);
                            }
                            channelItems2.add(channel2);
                            position++;
                        }

                    }
                } else {
                    if (categoryType.equals("sport")) {
                        if (channelData.getString("sport").equals("1")) {
                            if (channelData.getString("parent").equals(categoryId)) {
                                channel2.setId(channelData.getString("id"));
                                channel2.setName((position) + ". " + channelData.getString("name"));
                                channel2.setParent(channelData.getString("parent"));
                                channel2.setCh(channelData.getString("ch"));
                                channel2.setLogo(localIp + channelData.getString("logo"));
                                channel2.setEpgId(channelData.getString("epgid"));
                                channel2.setKids(channelData.getString("kids"));
                                channel2.setSport(channelData.getString("sport"));
                                channel2.setLocked(channelData.getString("locked"));
                                if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                    channel2.setReplayIcon(R.drawable.replay_trans);
                                    channel2.setVbb("ch0000");
                                } else {
                                    channel2.setVbb(channelData.getString("vbb"));
                                    channel2.setReplayIcon(R.drawable.replay);
                                }
                                if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                                    channel2.setFavoriteIcon(R.drawable.star_fully);
                                } else {
                                    channel2.setFavoriteIcon(R.drawable.star_empty);
                                }
                                if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                                    channel2.setLockIcon(R.drawable.lock_fully);
                                } else {
                                    channel2.setLockIcon(R.drawable.lock_empty);
                                }
                                channelItems2.add(channel2);
                                position++;
                            }
                        }
                    } else {
                        // Other categories match on parent alone.
                        if (channelData.getString("parent").equals(categoryId)) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setCh(channelData.getString("ch"));
                            channel2.setLogo(localIp + channelData.getString("logo"));
                            channel2.setEpgId(channelData.getString("epgid"));
                            channel2.setKids(channelData.getString("kids"));
                            channel2.setSport(channelData.getString("sport"));
                            channel2.setLocked(channelData.getString("locked"));
                            if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                channel2.setReplayIcon(R.drawable.replay_trans);
                                channel2.setVbb("ch0000");
                            } else {
                                channel2.setVbb(channelData.getString("vbb"));
                                channel2.setReplayIcon(R.drawable.replay);
                            }
                            if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel2.setLockIcon(R.drawable.lock_empty);
                            }
                            channelItems2.add(channel2);
                            position++;
                        }
                    }
                }
            }

            // number of channels added
            channelCount = position - 1;
        } catch (JSONException e) {
            // A broken live list shows a hint to refresh from settings, and channelCount keeps its
            // earlier value.
            Toast.makeText(getBaseContext(), R.string.refresh_from_settings, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Appends to channelItems2 every channel whose name contains the query, ignoring case, and
     * whose locked flag is "0". It also sets each match's current and next programme from
     * epgArray. Kids and sport also require their own flag, and there is no parent filter, so the
     * whole live list is searched. Each match scans all of epgArray, so the cost is channels times
     * programmes.
     */
    private void searchChannels(String searchQuery) {
        JSONObject channelData;
        ChannelItem2 channel2;
        JSONObject nextEvent;
        int position = 1;

        try {
            int i;
            JSONObject epgEvent;
            // channelCount is reassigned on every pass, so after the loop it equals the number of
            // matches. With an empty live list it keeps its old value.
            for (i = 0; i < liveChannelsJson.length(); i++) {
                channelData = liveChannelsJson.getJSONObject(i);
                channel2 = new ChannelItem2();
                if (categoryType.equals("kids")) {
                    // Both sides are lowercased, so the query "NEW" matches "Newsline" as well as
                    // "Brand new".
                    if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                            && channelData.getString("kids").equals("1")
                            && channelData.getString("locked").equals("0")) {
                        channel2.setId(channelData.getString("id"));
                        channel2.setName((position) + ". " + channelData.getString("name"));
                        channel2.setParent(channelData.getString("parent"));
                        channel2.setCh(channelData.getString("ch"));
                        channel2.setLogo(localIp + channelData.getString("logo"));
                        channel2.setEpgId(channelData.getString("epgid"));
                        channel2.setKids(channelData.getString("kids"));
                        channel2.setSport(channelData.getString("sport"));
                        channel2.setLocked(channelData.getString("locked"));
                        if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                            channel2.setReplayIcon(R.drawable.replay_trans);
                            channel2.setVbb("ch0000");
                        } else {
                            channel2.setVbb(channelData.getString("vbb"));
                            channel2.setReplayIcon(R.drawable.replay);
                        }
                        if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                            channel2.setFavoriteIcon(R.drawable.star_fully);
                        } else {
                            channel2.setFavoriteIcon(R.drawable.star_empty);
                        }
                        if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                            channel2.setLockIcon(R.drawable.lock_fully);
                        } else {
                            channel2.setLockIcon(R.drawable.lock_empty);
                        }
                        for (int j = 0; j < epgArray.length(); j++) {
                            epgEvent = epgArray.getJSONObject(j);
                            // The entry right after the current one is the next programme when it
                            // has the same ch. The last array entry, and one followed by another
                            // channel's entry, leave the "next" fields empty.
                            if (j < epgArray.length() - 1) {
                                nextEvent = epgArray.getJSONObject(j + 1);
                            } else {
                                nextEvent = epgArray.getJSONObject(j);
                            }
                            // A programme belongs to this channel when its ch equals the channel's
                            // id.
                            if (channelData.getString("id").equals(epgEvent.getString("ch"))) {
                                Long t = System.currentTimeMillis() / 1000;
                                Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                                Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                                // Only the entry covering now becomes current, with begin
                                // inclusive and end exclusive. Inside this window
                                // calcProgressPercent returns 0 to 100, never its ±1000 markers.
                                // If several entries overlap, the last one wins.
                                if (t >= begintime && t < endtime) {
                                    channel2.setCurrentTitle(epgEvent.getString("title"));
                                    channel2.setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                                    channel2.setCurrentStart(formatTime(begintime));
                                    channel2.setCurrentEnd(formatTime(endtime));
                                    if (j < epgArray.length() - 1 && nextEvent.getString("ch").equals(epgEvent.getString("ch"))) {
                                        channel2.setNextTitle(nextEvent.getString("title"));
                                        Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                        channel2.setNextStart(formatTime(begintimeNext));
                                        Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                        channel2.setNextEnd(formatTime(endtimeNext));
                                    }
                                }
                            }
                        }
                        channelItems2.add(channel2);
                        position++;
                    }
                    channelCount = position - 1;
                } else {
                    // Same flow for sport.
                    if (categoryType.equals("sport")) {
                        if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                                && channelData.getString("sport").equals("1")
                                && channelData.getString("locked").equals("0")) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setCh(channelData.getString("ch"));
                            channel2.setLogo(localIp + channelData.getString("logo"));
                            channel2.setEpgId(channelData.getString("epgid"));
                            channel2.setKids(channelData.getString("kids"));
                            channel2.setSport(channelData.getString("sport"));
                            channel2.setLocked(channelData.getString("locked"));
                            if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                channel2.setReplayIcon(R.drawable.replay_trans);
                                channel2.setVbb("ch0000");
                            } else {
                                channel2.setVbb(channelData.getString("vbb"));
                                channel2.setReplayIcon(R.drawable.replay);
                            }
                            if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel2.setLockIcon(R.drawable.lock_empty);
                            }
                            for (int j = 0; j < epgArray.length(); j++) {
                                epgEvent = epgArray.getJSONObject(j);
                                if (j < epgArray.length() - 1) {
                                    nextEvent = epgArray.getJSONObject(j + 1);
                                } else {
                                    nextEvent = epgArray.getJSONObject(j);
                                }
                                if (channelData.getString("id").equals(epgEvent.getString("ch"))) {
                                    Long t = System.currentTimeMillis() / 1000;
                                    Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                                    Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                                    if (t >= begintime && t < endtime) {
                                        channel2.setCurrentTitle(epgEvent.getString("title"));
                                        channel2.setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                                        channel2.setCurrentStart(formatTime(begintime));
                                        channel2.setCurrentEnd(formatTime(endtime));
                                        if (j < epgArray.length() - 1 && nextEvent.getString("ch").equals(epgEvent.getString("ch"))) {
                                            channel2.setNextTitle(nextEvent.getString("title"));
                                            Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                            channel2.setNextStart(formatTime(begintimeNext));
                                            Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                            channel2.setNextEnd(formatTime(endtimeNext));
                                        }
                                    }
                                }
                            }
                            channelItems2.add(channel2);
                            position++;
                        }
                    } else {
                        // Other categories search every unlocked channel.
                        if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                                && channelData.getString("locked").equals("0")) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setCh(channelData.getString("ch"));
                            channel2.setLogo(localIp + channelData.getString("logo"));
                            channel2.setEpgId(channelData.getString("epgid"));
                            channel2.setKids(channelData.getString("kids"));
                            channel2.setSport(channelData.getString("sport"));
                            channel2.setLocked(channelData.getString("locked"));
                            if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                channel2.setReplayIcon(R.drawable.replay_trans);
                                channel2.setVbb("ch0000");
                            } else {
                                channel2.setVbb(channelData.getString("vbb"));
                                channel2.setReplayIcon(R.drawable.replay);
                            }
                            if (channelDb.isChannelFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (channelDb.isChannelLocked(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel2.setLockIcon(R.drawable.lock_empty);
                            }
                            for (int j = 0; j < epgArray.length(); j++) {
                                epgEvent = epgArray.getJSONObject(j);
                                if (j < epgArray.length() - 1) {
                                    nextEvent = epgArray.getJSONObject(j + 1);
                                } else {
                                    nextEvent = epgArray.getJSONObject(j);
                                }
                                if (channelData.getString("id").equals(epgEvent.getString("ch"))) {
                                    Long t = System.currentTimeMillis() / 1000;
                                    Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                                    Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                                    if (t >= begintime && t < endtime) {
                                        channel2.setCurrentTitle(epgEvent.getString("title"));
                                        channel2.setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                                        channel2.setCurrentStart(formatTime(begintime));
                                        channel2.setCurrentEnd(formatTime(endtime));
                                        if (j < epgArray.length() - 1 && nextEvent.getString("ch").equals(epgEvent.getString("ch"))) {
                                            channel2.setNextTitle(nextEvent.getString("title"));
                                            Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                            channel2.setNextStart(formatTime(begintimeNext));
                                            Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                            channel2.setNextEnd(formatTime(endtimeNext));
                                        }
                                    }
                                }
                            }
                            channelItems2.add(channel2);
                            position++;
                        }
                    }
                    channelCount = position - 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills epgItems with the programmes of one epgid that belong to the playing channel's pack.
     * They are numbered from 1 in epgArray order and carry their times and a live flag. The caller
     * must clear the adapter first, as both EPG tasks do in onPreExecute.
     */
    private void loadEpgList(String epgId) {
        EpgItem epgItem;
        JSONObject epgEvent;
        int currentIndex = 1;

        try {
            for (int i = 0; i < epgArray.length(); i++) {
                epgEvent = epgArray.getJSONObject(i);
                if (epgEvent.getString("epgid").equals(epgId)) {
                    // Events are kept only when par equals the playing channel's pack, compared as
                    // its decimal string. With playingPackId 3, only par "3" matches.
                    if (epgEvent.getString("par").equals(String.valueOf(playingPackId))) {
                        epgItem = new EpgItem();
                        epgItem.setIndex(String.valueOf(currentIndex));
                        epgItem.setTitle((currentIndex) + ". " + epgEvent.getString("title"));
                        Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                        epgItem.setStartTime(formatTime(begintime));
                        Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                        epgItem.setEndTime(formatTime(endtime));
                        // -1000: not started yet, 1000: already over
                        int progress = calcProgressPercent(epgEvent.getString("begintime"), epgEvent.getString("endtime"));
                        // The ±1000 markers become 0 or 100, both not live, and a value from 1 to
                        // 100 is live. A programme that has just begun computes 0, falls to the
                        // last branch and shows as not live. For begin 1000, end 2000 and now
                        // 1500, the item shows 50 and is live.
                        if (progress == -1000) {
                            epgItem.setProgress(0);
                            epgItem.setLive(false);
                        } else if (progress == 1000) {
                            epgItem.setProgress(100);
                            epgItem.setLive(false);
                        } else if (progress > 0 && progress <= 100) {
                            epgItem.setProgress(progress);
                            epgItem.setLive(true);
                        } else {
                            epgItem.setProgress(0);
                            epgItem.setLive(false);
                        }

                        epgItems.add(epgItem);
                        currentIndex++;
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("excep", e.getLocalizedMessage());
        }
    }

    /**
     * Refreshes the current and next programme of every listed channel for pack categoryId. It
     * first copies the pack's programmes, selected by par, into epgEntries, then matches each
     * channel to them by epgid. It runs on ChannelListUpdateTask's worker thread and only changes
     * item fields; that task notifies the adapter afterwards.
     */
    private void updateCurrentPrograms(String categoryId) {
        JSONObject channelData;
        EpgEntry epgEntry1;

        try {
            // Cleared first, so entries from an earlier pack never match.
            epgEntries.clear();
            for (int i = 0; i < epgArray.length(); i++) {
                channelData = epgArray.getJSONObject(i);
                epgEntry1 = new EpgEntry();
                if (channelData.getString("par").equals(categoryId)) {
                    epgEntry1.setChannel(channelData.getString("ch"));
                    epgEntry1.setEpgId(channelData.getString("epgid"));
                    epgEntry1.setParent(channelData.getString("par"));
                    epgEntry1.setBeginTime(channelData.getString("begintime"));
                    epgEntry1.setEndTime(channelData.getString("endtime"));
                    epgEntry1.setTitle(channelData.getString("title"));
                    epgEntries.add(epgEntry1);
                }
            }
            for (int i = 0; i < channelItems2.size(); i++) {
                for (int j = 0; j < epgEntries.size(); j++) {
                    // Here the match is by epgid, while searchChannels and the favorites loader
                    // match the channel id against ch.
                    if (channelItems2.get(i).getEpgId().equals(epgEntries.get(j).getEpgId())) {
                        Long t = System.currentTimeMillis() / 1000;
                        Long begintime = Long.valueOf(epgEntries.get(j).getBeginTime());
                        Long endtime = Long.valueOf(epgEntries.get(j).getEndTime());
                        if (t >= begintime && t < endtime) {
                            // Writes through the adapter's item i, which must be the same object
                            // as element i of channelItems2.
                            channelAdapter.getItem(i).setCurrentTitle(epgEntries.get(j).getTitle());
                            channelAdapter.getItem(i).setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                            channelAdapter.getItem(i).setCurrentStart(formatTime(begintime));
                            channelAdapter.getItem(i).setCurrentEnd(formatTime(endtime));
                            // As in searchChannels, the last entry, and one followed by another
                            // channel's entry, set no "next" values. Whatever the item held before
                            // is left unchanged.
                            if (j < epgEntries.size() - 1 && epgEntries.get(j + 1).getEpgId().equals(epgEntries.get(j).getEpgId())) {
                                channelAdapter.getItem(i).setNextTitle(epgEntries.get(j + 1).getTitle());
                                channelAdapter.getItem(i).setNextStart(formatTime(Long.valueOf(epgEntries.get(j + 1).getBeginTime())));
                                channelAdapter.getItem(i).setNextEnd(formatTime(Long.valueOf(epgEntries.get(j + 1).getEndTime())));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads element 0 of the live list's url array: s_ip becomes serverIp, l_ip becomes localIp
     * and vbb becomes apiBaseUrl. FavoritesLoadTask posts it ahead of the pack loaders, which need
     * localIp for logos.
     */
    private void loadSettings() {
        JSONObject settingsJson;
        try {
            // Throws JSONException when serverSettings is empty, and the catch below then leaves
            // all three fields unchanged.
            settingsJson = serverSettings.getJSONObject(0);
            serverIp = settingsJson.getString("s_ip");
            localIp = settingsJson.getString("l_ip");
            apiBaseUrl = settingsJson.getString("vbb");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or "" when
     * MD5 is unavailable. decryptAes turns these 32 digits back into the 16 bytes that an AES CBC
     * IV needs.
     */
    public static final String md5Hex(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte messageDigest[] = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte messageDigestByte : messageDigest) {
                // 0xFF & widens the signed byte without sign extension, so byte -1 gives "ff", not
                // "ffffffff". The padding below adds the zero that toHexString drops for values
                // under 16.
                String hex = Integer.toHexString(0xFF & messageDigestByte);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Makes up and down move between the password field and the submit button, so a remote can
     * reach both.
     */
    private void setupFocus() {
        passwordInput.setNextFocusDownId(R.id.btn_submit);
        passwordInput.setNextFocusUpId(R.id.btn_submit);
        submitPasswordButton.setNextFocusDownId(R.id.password_lock);
        submitPasswordButton.setNextFocusUpId(R.id.password_lock);
    }

    /**
     * Loads the EPG list for the epg id in params[0]. onPreExecute shows the overlay and clears
     * programAdapter, doInBackground posts loadEpgList to the main thread, and onPostExecute
     * notifies the adapter. The posted work runs first, because onPostExecute is queued only after
     * doInBackground returns.
     */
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
            // With a null epg id the overlay is left showing.
            if (result[0] != null) {
                DB_List_epg_player_exo.this.programAdapter.notifyDataSetChanged();
                DB_List_epg_player_exo.this.epgInfoLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            DB_List_epg_player_exo.this.epgInfoLayout.setVisibility(View.VISIBLE);
            DB_List_epg_player_exo.this.programAdapter.clear();
            super.onPreExecute();
        }
    }

    /**
     * Starts playback of one channel and fills both the side panel and the fullscreen bar with its
     * name, logo and programme times. It records the epg id, pack and replay id that the EPG and
     * replay buttons use, releases the old player, builds the stream URL and shows the player
     * area. itemCode is not read. parentPackId must be numeric: parseInt runs before the release,
     * so a bad value throws while the old stream keeps playing.
     */
    private void showChannelDetails(String itemCode, String channelName, String streamUrl, String parentPackId, String logoUrl, String currentProgram, String startTime, String endTime, int progressPercent, String nextProgram, String nextStartTime, String nextEndTime, String playingEpgId, String replayChannelId) {
        this.playingEpgId = playingEpgId;
        this.playingPackId = Integer.parseInt(parentPackId);
        this.replayChannelId = replayChannelId;
        releasePlayer();
        String resolvedURL;
        // Every "xxxx" in the path becomes the activation code, and serverIp is put in front: the
        // path /a/xxxx/b with code K gives serverIp + "/a/K/b".
        String streamUrlPlaceholder = streamUrl.replace("xxxx", DB_List_epg_player_exo.this.activeCode);
        resolvedURL = DB_List_epg_player_exo.this.serverIp + streamUrlPlaceholder;
        Log.v("chch", resolvedURL);
        this.categoryContainer.setVisibility(View.GONE);
        this.playerContainer.setVisibility(View.VISIBLE);
        getBaseContext();
        try {
            // Errors while building or preparing the player are logged, so the panel text below is
            // still filled in.
            initPlayer(resolvedURL);
        } catch (Exception ex) {
            Log.e("MainAcvtivity", " exoplayer error " + ex.toString());
        }
        // The same logo goes to four image views, with the app logo as placeholder. Any Picasso
        // error is ignored.
        try {
            Picasso.with(getBaseContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .fit()
                    .into(iconLeft);

            Picasso.with(getBaseContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .fit()
                    .into(iconRight);
            Picasso.with(getBaseContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .fit()
                    .into(logoImageMain);
            Picasso.with(getBaseContext())
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .fit()
                    .into(logoFullscreen);
        } catch (Exception ignored) {
        }
        channelTitleMain.setText(channelName);
        channelTitleOverlay.setText(channelName);

        this.channelTitleSmall.setText(channelName);
        channelNameText.setText(channelName);

        // Missing programme data falls back to the no-EPG text and to 00:00 times.
        if (currentProgram != null) {
            epgNowText.setText(currentProgram);
            currentInfoFullscreen.setText(currentProgram);
        } else {
            epgNowText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
            currentInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
        }
        if (startTime != null) {
            currentStartText.setText(startTime);
            currentStartFullscreen.setText(startTime);
        } else {
            currentStartFullscreen.setText("00:00");
            currentStartText.setText("00:00");
        }
        if (endTime != null) {
            currentEndText.setText(endTime);
            currentEndFullscreen.setText(endTime);
        } else {
            currentEndFullscreen.setText("00:00");
            currentEndText.setText("00:00");
        }
        if (nextProgram != null) {
            nextInfoText.setText(nextProgram);
            nextInfoFullscreen.setText(nextProgram);
        } else {
            nextInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
            nextInfoText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
        }
        if (nextStartTime != null) {
            nextStartText.setText(nextStartTime);
            nextStartFullscreen.setText(nextStartTime);
        } else {
            nextStartFullscreen.setText("00:00");
            nextStartText.setText("00:00");
        }
        if (nextEndTime != null) {
            nextEndText.setText(nextEndTime);
            nextEndFullscreen.setText(nextEndTime);
        } else {
            nextEndFullscreen.setText("00:00");
            nextEndText.setText("00:00");
        }
        // Animated setProgress exists from API 24, so on older systems the bars and the percent
        // text are not updated at all.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // A non-zero percent is shown as it is, so 37 gives "37%". Zero resets both bars to 0.
        if (progressPercent != 0) {
            if (currentapiVersion >= 24) {
                this.programProgress.setProgress(progressPercent, true);
                this.progressBar.setProgress(progressPercent, true);
                progressPercentText.setText(progressPercent + "%");
                return;
            }
            return;
        }
        if (currentapiVersion >= 24) {
            this.programProgress.setProgress(0, true);
            this.progressBar.setProgress(0, true);
            progressPercentText.setText("0%");
        }
    }

    // Returns 1000 once the programme has ended and -1000 before it has started.
    private int calcProgressPercent(String startedAtStr, String endedAtStr) {
        Long tsLong = Long.valueOf(System.currentTimeMillis() / 1000);
        if (tsLong.longValue() >= Long.valueOf(startedAtStr).longValue() && tsLong.longValue() < Long.valueOf(endedAtStr).longValue()) {
            // Integer division gives the percent remaining, which is then turned into the percent
            // elapsed. Begin 1000, end 2000 and now 1250 give 100*750/1000 = 75 remaining, so the
            // method returns 25. The window test guarantees end > begin, so the divisor is
            // positive and the result stays between 0 and 100.
            Long remainPersantage = Long.valueOf(((100L * (Long.valueOf(endedAtStr).longValue() - Long.valueOf(tsLong.longValue()).longValue())) / (Long.valueOf(endedAtStr).longValue() - Long.valueOf(startedAtStr).longValue())));
            return 100 - Math.round(remainPersantage.longValue());
        }
        if (tsLong.longValue() > Long.valueOf(endedAtStr).longValue()) {
            return 1000;
        }
        return -1000;
    }

    /**
     * Releases the player and drops it with its source and selector; a second call does nothing.
     * Every channel switch, password prompt and exit to Choose_slider goes through here before a
     * new player can be built.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.liveMediaSource = null;
            this.liveTrackSelector = null;
            this.playerReady = false;
        }
    }

    /**
     * Makes a 256-bit AES key from the SHA-256 of the seed's UTF-8 bytes. The round trip through
     * hex and hexToBytes gives back the same 32 digest bytes. Any failure, including a null seed,
     * becomes a RuntimeException.
     */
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

    /**
     * Asks the input method to show the keyboard for view. Nothing happens when the service is
     * missing.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Reads link, update and hash from element 0 of the data array in the live check answer. A
     * missing key stops at that point, and the fields after it keep their earlier values. While
     * liveUpdateFlag stays null, the cached list is used.
     */
    private void parseUpdateInfo(String response) {
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                this.liveArchiveUrl = jsonObject.getString("link");
                this.liveUpdateFlag = jsonObject.getString("update");
                this.liveHash = jsonObject.getString("hash");
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Rebuilds the control row. It holds an EPG button, one button for each renderer that has
     * audio, video or text tracks, and a replay button when the channel has replay. It runs after
     * prepare and on every track or state change, so the row follows the current player. Without a
     * player or mapped tracks the row stays empty.
     */
    private void buildTrackButtons() {
        this.controlsLayout.removeAllViews();
        if (this.player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = this.liveTrackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        this.epgButton = new Button(this);
        this.epgButton.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_epg));
        // The EPG and replay buttons have their own listeners. This activity's onClick, which
        // reads a tag as a renderer index, therefore only receives the track buttons.
        this.epgButton.setTag(10);
        this.epgButton.setFocusable(true);
        this.epgButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DB_List_epg_player_exo.this.epgPanel.setVisibility(View.VISIBLE);
                DB_List_epg_player_exo.this.controlBar.setVisibility(View.GONE);
                DB_List_epg_player_exo.this.controlPanel.setVisibility(View.GONE);
                // A fresh list and adapter each time, so no rows of an earlier channel remain.
                DB_List_epg_player_exo.this.epgItems = new ArrayList<>();
                DB_List_epg_player_exo.this.programAdapter = new EpgAdapter(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg, DB_List_epg_player_exo.this.epgItems);
                DB_List_epg_player_exo.this.epgList.setAdapter(DB_List_epg_player_exo.this.programAdapter);
                DB_List_epg_player_exo.this.epgList.requestLayout();
                Log.v("pack_parent_channel", "/ " + DB_List_epg_player_exo.this.playingEpgId);
                // Loads the programmes for the playing channel's epg id.
                new FetchEpgPackTask().execute(DB_List_epg_player_exo.this.playingEpgId);
            }
        });
        this.controlsLayout.addView(this.epgButton);
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            // Renderers without tracks get no button, and renderers of other track types are
            // skipped by the continue.
            if (trackInfo.getTrackGroups(i).length != 0) {
                Button button = new Button(this);
                int trackType = this.player.getRendererType(i);
                int labelId;
                if (trackType != C.TRACK_TYPE_AUDIO) {
                    if (trackType != C.TRACK_TYPE_VIDEO) {
                        if (trackType != C.TRACK_TYPE_TEXT) {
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
                // The tag is the renderer index that onClick hands to the track dialog.
                button.setTag(Integer.valueOf(i));
                button.setOnClickListener(this);
                this.controlsLayout.addView(button);
            }
        }
        try {
            // A null replayChannelId throws here. The catch logs it, and the row keeps its other
            // buttons.
            if (!this.replayChannelId.equals("ch0000")) {
                this.replayButton = new Button(this);
                this.replayButton.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_replay));
                this.replayButton.setTag(20);
                // Tints the button background by multiplying it with the dark green colour.
                this.replayButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.green_dark), PorterDuff.Mode.MULTIPLY);

                this.replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DB_List_epg_player_exo.this.epgPanel.setVisibility(View.GONE);
                        // New adapters over the shared replay lists, which the fetch tasks then
                        // fill.
                        DB_List_epg_player_exo.this.replayDateAdapter = new ReplayPackAdapter(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg_replay_pack, DB_List_epg_player_exo.this.replayDates);
                        DB_List_epg_player_exo.this.replayDateList.setAdapter(DB_List_epg_player_exo.this.replayDateAdapter);
                        DB_List_epg_player_exo.this.replayListAdapter = new FavoriteItemData(DB_List_epg_player_exo.this.getBaseContext(), R.layout.db_epg_replay, DB_List_epg_player_exo.this.replayItems);
                        DB_List_epg_player_exo.this.replayList.setAdapter(DB_List_epg_player_exo.this.replayListAdapter);

                        Log.v("asyncc_url", DB_List_epg_player_exo.this.apiBaseUrl + "/vbb.php?channel=" + DB_List_epg_player_exo.this.replayChannelId);
                        // Asks the replay service for the channel's programmes.
                        // ReplayDateFetchTask groups them by day and then loads the first day.
                        new ReplayDateFetchTask().execute(DB_List_epg_player_exo.this.apiBaseUrl + "/vbb.php?channel=" + DB_List_epg_player_exo.this.replayChannelId);
                    }
                });
                this.controlsLayout.addView(this.replayButton);
            }
        } catch (Exception e) {
            Log.v("button_epg", e.getLocalizedMessage());
        }
    }

    /**
     * Reads link and update from element 0 of the data array in the EPG check answer. A missing
     * key leaves the remaining field unchanged.
     */
    private void parseVersionInfo(String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                this.epgArchiveUrl = jsonObject2.getString("link");
                this.epgUpdateFlag = jsonObject2.getString("update");
            } catch (JSONException e) {
                Log.v("error_readjson", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Unpacks a gzip-compressed tar archive into destDir with jarchivelib. Failures come back as
     * IOException.
     */
    public void extractTarGz(File tarGzFile, File destDir) throws IOException {
        ArchiverFactory.createArchiver("tar", "gz").extract(tarGzFile, destDir);
    }


    /**
     * Decrypts a base64 AES/CBC/PKCS5 body. The key comes from aesKeySource through deriveAesKey,
     * and the IV is the 16 bytes of the MD5 of uid. The plain bytes are read in the default
     * charset. The check tasks catch every exception, so a wrong key or bad padding leaves the
     * update flags null and the cached files are used.
     */
    public String decryptAes(String encryptedBase64) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey key = deriveAesKey(this.aesKeySource);
        IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(md5Hex(this.uid)));
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // Flag 0 is base64 DEFAULT.
        byte[] decodedBytes = Base64.decode(encryptedBase64, 0);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes);
    }

    /**
     * Builds a GMT+hh:mm zone id from the current offset. For +5:30 the offset is 19800000 ms,
     * which gives 5 hours and 330 % 60 = 30 minutes, so "GMT+05:30". For -3:30 both parts come out
     * negative, and abs makes "GMT-03:30".
     */
    public String getGmtOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        return "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
    }

    /**
     * Reads fileName plus ".json" from the files directory as UTF-8 text. It returns null when the
     * file cannot be opened or read. The whole file is read with a single read of available()
     * bytes.
     */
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

    /**
     * Moves to the channel before currentIndex, wrapping from the first to the last, and either
     * plays it or asks for its password. With channelCount 5, index 0 becomes 4 and index 3
     * becomes 2. channelCount must be above 0, since 0 gives index -1.
     */
    public void selectPreviousChannel() {
        int i = this.currentIndex;
        this.currentIndex = (i == 0 ? this.channelCount : i) - 1;
        this.selectedIndex = this.currentIndex;

        // A locked channel with prompts on brings the lists back, opens the password panel with
        // unlockToPlay true and stops playback. submitPasswordButton later plays selectedIndex.
        if (this.channelItems2.get(this.selectedIndex).getLockIcon() == R.drawable.lock_fully && this.lockPromptsSetting.equals("1")) {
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
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(this.passwordInput, InputMethodManager.SHOW_IMPLICIT);
            this.passwordInput.setText("");
            this.selectedIndex = this.currentIndex;
            this.unlockToPlay = true;
            releasePlayer();
        } else {
            // Channels without replay hide the replay rows but keep their space.
            if (this.channelItems2.get(this.currentIndex).getVbb().equals("ch0000")) {
                this.channelButtonsLayout.setVisibility(View.INVISIBLE);
                this.channelInfoRight.setVisibility(View.INVISIBLE);
            } else {
                this.channelButtonsLayout.setVisibility(View.VISIBLE);
                this.channelInfoRight.setVisibility(View.VISIBLE);
            }
            showChannelDetails(this.channelItems2.get(this.currentIndex).getId(), this.channelItems2.get(this.currentIndex).getName(), this.channelItems2
                    .get(this.currentIndex).getCh(), this.channelItems2.get(this.currentIndex).getParent(), this.channelItems2.get(this.currentIndex).getLogo(), this.channelItems2
                    .get(this.currentIndex).getCurrentTitle(), this.channelItems2.get(this.currentIndex).getCurrentStart(), this.channelItems2.get(this.currentIndex).getCurrentEnd(), this.channelItems2
                    .get(this.currentIndex).getProgress(), this.channelItems2.get(this.currentIndex).getNextTitle(), this.channelItems2.get(this.currentIndex).getNextStart(), this.channelItems2
                    .get(this.currentIndex).getNextEnd(), this.channelItems2.get(this.currentIndex).getEpgId(), this.channelItems2.get(this.currentIndex).getVbb());
        }
        this.channelNameText.setText(this.channelItems2.get(this.currentIndex).getName());
        // currentChannelId follows the new index even when the password panel opened instead of
        // playback.
        this.currentChannelId = this.channelItems2.get(this.currentIndex).getCh();
    }

    /**
     * Moves to the channel after currentIndex, wrapping from the last to the first: with
     * channelCount 5, index 4 becomes 0. Lock handling and playback work as in
     * selectPreviousChannel.
     */
    public void selectNextChannel() {
        if (this.currentIndex == this.channelCount - 1) {
            this.currentIndex = 0;
        } else {
            this.currentIndex++;
        }
        this.selectedIndex = this.currentIndex;

        if (this.channelItems2.get(this.selectedIndex).getLockIcon() == R.drawable.lock_fully && this.lockPromptsSetting.equals("1")) {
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
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(this.passwordInput, InputMethodManager.SHOW_IMPLICIT);
            this.passwordInput.setText("");
            this.selectedIndex = this.currentIndex;
            this.unlockToPlay = true;
            releasePlayer();
        } else {
            if (this.channelItems2.get(this.currentIndex).getVbb().equals("ch0000")) {
                this.channelButtonsLayout.setVisibility(View.INVISIBLE);
                this.channelInfoRight.setVisibility(View.INVISIBLE);
            } else {
                this.channelButtonsLayout.setVisibility(View.VISIBLE);
                this.channelInfoRight.setVisibility(View.VISIBLE);
            }
            showChannelDetails(this.channelItems2.get(this.currentIndex).getId(), this.channelItems2.get(this.currentIndex).getName(), this.channelItems2
                    .get(this.currentIndex).getCh(), this.channelItems2.get(this.currentIndex).getParent(), this.channelItems2.get(this.currentIndex).getLogo(), this.channelItems2
                    .get(this.currentIndex).getCurrentTitle(), this.channelItems2.get(this.currentIndex).getCurrentStart(), this.channelItems2.get(this.currentIndex).getCurrentEnd(), this.channelItems2
                    .get(this.currentIndex).getProgress(), this.channelItems2.get(this.currentIndex).getNextTitle(), this.channelItems2.get(this.currentIndex).getNextStart(), this.channelItems2
                    .get(this.currentIndex).getNextEnd(), this.channelItems2.get(this.currentIndex).getEpgId(), this.channelItems2.get(this.currentIndex).getVbb());
        }
        this.channelNameText.setText(this.channelItems2.get(this.currentIndex).getName());
        this.currentChannelId = this.channelItems2.get(this.currentIndex).getCh();
    }

    /**
     * Shows and hides the track button row together with the player's built-in controller.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        this.controlsLayout.setVisibility(visibility);
    }

    /**
     * Copies the body at url into outputFile in 1 KB chunks. An I/O error deletes the partial
     * file, so later steps see either a whole download or no file. Errors are logged, never
     * thrown.
     */
    public void downloadFile(String url, File outputFile) {
        DataInputStream dis = null;
        FileOutputStream fos = null;
        try {
            URL u = new URL(url);
            InputStream is = u.openStream();

            dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            fos = new FileOutputStream(outputFile);
            // read returns -1 at the end of the stream. With a 1024-byte buffer it never returns
            // 0.
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();
            dis.close();

        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);
        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);
            // no part of an archive is left to extract
            outputFile.delete();
        } catch (SecurityException se) {
            Log.e("SYNC getUpdate", "security error", se);
        } finally {
            // a failed download closes its streams as well
            try {
                if (fos != null) fos.close();
                if (dis != null) dis.close();
            } catch (IOException e) {
                Log.e("SYNC getUpdate", "io error", e);
            }
        }
    }

    /**
     * Reads the stream as default-charset lines and joins them without separators, so "ab\ncd"
     * becomes "abcd". On an error it returns what it had read so far.
     */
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

    /**
     * Handles two kinds of click. While the lists are showing, a click on the root or a track
     * button switches to fullscreen with the built-in controller. In fullscreen, only buttons
     * inside controlsLayout go on, and they open the track selection dialog for the renderer in
     * their tag.
     */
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
        this.epgPanel.setVisibility(View.GONE);
        MappingTrackSelector.MappedTrackInfo trackInfo = this.liveTrackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        CharSequence title = ((Button) view).getText();
        Log.v("title_view", title.toString());
        int rendererIndex = (Integer) view.getTag();
        int rendererType = trackInfo.getRendererType(rendererIndex);
        // Adaptive selection is offered for video, and for audio only when there are no video
        // tracks.
        boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO || (rendererType == C.TRACK_TYPE_AUDIO && trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

        // The dialog writes the choice into liveTrackSelector, and it also offers to disable the
        // renderer.
        new TrackSelectionDialogBuilder(this, title, this.liveTrackSelector, rendererIndex)
                .setShowDisableOption(true)
                .setAllowAdaptiveSelections(allowAdaptiveSelections)
                .build().show();
    }

    /**
     * Loads a pack's channel list through loadChannels2, then starts ChannelListUpdateTask to fill
     * in the current programmes. doInBackground only posts the load to the main thread.
     * onPostExecute is queued after it, so the rows exist when onPostExecute notifies the adapter.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannels2(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelAdapter.notifyDataSetChanged();
            channelLoadingLayout.setVisibility(View.GONE);
            // categoryIndex is the pack just opened, and its programmes are selected by par.
            new ChannelListUpdateTask().execute(String.valueOf(categoryIndex));
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            // Cleared before the posted load appends, so rows of the previous pack do not remain.
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    /**
     * Runs searchChannels for the query in params[0] while the loading overlay is up. As in
     * CategoryLoadTask, doInBackground only posts the search to the main thread, so it has run
     * before onPostExecute notifies the adapter.
     */
    public class SearchTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchChannels(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelLoadingLayout.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while the activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_epg_player_exo);

        // Archive path of the EPG chain, kept in epgArchiveFile.
        epgArchiveFile = new File(getApplicationContext().getFilesDir().getPath() +
                "/live.tar.gz");
        // Archive path of the live chain, kept in liveArchiveFile.
        liveArchiveFile = new File(getApplicationContext().getFilesDir().getPath() +
                "/epg.tar.gz");
        appFilesDir = new File(getApplicationContext().getFilesDir().getPath());
        // Fed by the player view's touch listener, and only in fullscreen.
        gestureDetector = new GestureDetector(getBaseContext(), new SwipeGestureListener());
        startTimestamp = System.currentTimeMillis() / 1000L;
        startTimestamp.toString();
        channelDb = new DatabaseHelper(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "1" enables the lock prompts checked in the list listeners; the default "2" lets locked
        // items open without a password. It is read here into a field, which the new-password
        // dialogs set to the "1" they write.
        lockPromptsSetting = defaultPrefs.getString("security_list", "2");
        // With curent_time_list set to "1", the clock panel shows in fullscreen. mode_list is only
        // logged.
        clockPanelSetting = defaultPrefs.getString("curent_time_list", "1");
        listModeSetting = defaultPrefs.getString("mode_list", "1");
        Log.v("iptv_mode", listModeSetting);
        appPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // lockPassword and storedPassword both read STORAGE_PASSWORD. lockPassword defaults to ""
        // and is re-read by the lock buttons. storedPassword defaults to null, is read here and
        // follows the new-password dialogs, and is what the pack and pack-lock dialogs compare
        // against.
        lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
        apiUrl = appPrefs.getString("CHECK", "");
        hashValue = appPrefs.getString("HASH", "");
        storedPassword = appPrefs.getString("STORAGE_PASSWORD", null);
        Log.v("HASH_2", hashValue);
        // With a null transfer listener, the data source reports no bandwidth.
        dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);

        // Bind the player to the view.
        findViewById(R.id.root).setOnClickListener(this);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        playerView = (PlayerView) findViewById(R.id.player_view);
        // Showing and hiding the controller drives the track row through onVisibilityChange.
        playerView.setControllerVisibilityListener(this);

        channelButtonsLayout = (LinearLayout) findViewById(R.id.epg_bottom_replay);
        channelInfoRight = (LinearLayout) findViewById(R.id.epg_bottom_replay_fs);
        liveTrackParameters = new DefaultTrackSelector.ParametersBuilder().build();

        loadingText = (TextView) findViewById(R.id.loading_epg_text);
        TextView loadingText2 = (TextView) findViewById(R.id.num_channel);

        passwordInput = (EditText) findViewById(R.id.password_lock);
        addFavoriteButton = (Button) findViewById(R.id.btn_add_favorite);
        removeFavoriteButton = (Button) findViewById(R.id.btn_supp_favorite);
        addLockButton = (Button) findViewById(R.id.btn_add_lock);
        removeLockButton = (Button) findViewById(R.id.btn_supp_lock);

        addHomeButton = (Button) findViewById(R.id.btn_add_home);
        removeHomeButton = (Button) findViewById(R.id.btn_supp_home);
        addLockButtonB = (Button) findViewById(R.id.btn_add_lock_b);
        removeLockButtonB = (Button) findViewById(R.id.btn_supp_lock_b);

        submitPasswordButton = (Button) findViewById(R.id.btn_submit);

        bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering);
        passwordLayout = (RelativeLayout) findViewById(R.id.relative_password_lock);

        channelPanel = (LinearLayout) findViewById(R.id.container_list_epg_player);
        groupContainer = (LinearLayout) findViewById(R.id.container_list);
        LinearLayout epgPlayerContainer = (LinearLayout) findViewById(R.id.container_epg_player);
        playerContainer = (LinearLayout) findViewById(R.id.container_player);
        epgContainer = (LinearLayout) findViewById(R.id.container_epg);
        categoryContainer = (LinearLayout) findViewById(R.id.container_image_thumbnail);

        channelOptionsPanel = (LinearLayout) findViewById(R.id.linearLayout_options);
        packOptionsPanel = (LinearLayout) findViewById(R.id.linearLayout_options_pack);
        infoPanel = (LinearLayout) findViewById(R.id.time_fullscreen_linearlayout);

        replayList = (ListView) findViewById(R.id.listview_epg_replay);
        replayDateList = (ListView) findViewById(R.id.listview_epg_replay_pack);
        categoryList = (ListView) findViewById(R.id.listview_pack);
        subPackList = (ListView) findViewById(R.id.listview_pack_2);
        subSubPackList = (ListView) findViewById(R.id.listview_pack_3);
        channelListView = (ListView) findViewById(R.id.listview_channels);

        epgList = (ListView) findViewById(R.id.listview_epg);
        channelTitleSmall = (TextView) findViewById(R.id.channel_name_epg);
        epgNowText = (TextView) findViewById(R.id.textView_current_info);
        nextInfoText = (TextView) findViewById(R.id.textView_next_info);

        logoImageMain = (ImageView) findViewById(R.id.image_logo);
        logoFullscreen = (ImageView) findViewById(R.id.image_logo_fullscreen);

        packTitleText = (TextView) findViewById(R.id.groupe_epg);
        groupNameFullscreen = (TextView) findViewById(R.id.channel_name_group_fullscreen);
        currentStartText = (TextView) findViewById(R.id.textView_current_time_start);
        currentEndText = (TextView) findViewById(R.id.textView_current_time_end);
        nextStartText = (TextView) findViewById(R.id.textView_next_time_start);
        nextEndText = (TextView) findViewById(R.id.textView_next_time_end);

        programProgress = (ProgressBar) findViewById(R.id.progressBar_epg_00);
        progressPercentText = (TextView) findViewById(R.id.progressBar_epg_00_txt);
        bufferingMessage = (TextView) findViewById(R.id.progressBar_error_message);

        controlBar = (LinearLayout) findViewById(R.id.epg_fullscreen);
        LinearLayout controlPanel1 = (LinearLayout) findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout controlPanel2 = (LinearLayout) findViewById(R.id.sous_epg_fullscreen);
        LinearLayout controlPanel3 = (LinearLayout) findViewById(R.id.sous_epg_2_fullscreen);

        channelNameText = (TextView) findViewById(R.id.channel_name_epg_fullscreen);
        currentInfoFullscreen = (TextView) findViewById(R.id.textView_current_info_fullscreen);
        currentStartFullscreen = (TextView) findViewById(R.id.textView_current_time_start_fullscreen);
        currentEndFullscreen = (TextView) findViewById(R.id.textView_current_time_end_fullscreen);
        nextInfoFullscreen = (TextView) findViewById(R.id.textView_next_info_fullscreen);
        nextStartFullscreen = (TextView) findViewById(R.id.textView_next_time_start_fullscreen);
        nextEndFullscreen = (TextView) findViewById(R.id.textView_next_time_end_fullscreen);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_epg_00_fullscreen);
        bufferingInfoFullscreen = (TextView) findViewById(R.id.textView_buffering_info_fullscreen);
        clockFullscreen = (TextView) findViewById(R.id.time_fullscreen_txt);
        clockText = (TextView) findViewById(R.id.epg_time_fullscreen);
        epgPanel = (LinearLayout) findViewById(R.id.epg_info_replay);
        controlPanel = (LinearLayout) findViewById(R.id.epg_info);
        iconRight = (ImageView) findViewById(R.id.image_epg_replay);

        iconLeft = (ImageView) findViewById(R.id.image_epg);
        channelTitleMain = (TextView) findViewById(R.id.name_epg);
        groupEpg = (TextView) findViewById(R.id.group_epg);
        channelTitleOverlay = (TextView) findViewById(R.id.name_epg_replay);
        groupEpgReplay = (TextView) findViewById(R.id.group_epg_replay);
        replayDateText = (TextView) findViewById(R.id.date_epg_replay);

        epgInfoLayout = (RelativeLayout) findViewById(R.id.relative_layout_epg_info);
        RelativeLayout epgInfoLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_container_list);
        channelLoadingLayout = (RelativeLayout) findViewById(R.id.relative_layout_container_list_epg);
        LinearLayout listviewPackLayout = (LinearLayout) findViewById(R.id.listview_pack_linearLayuot);

        searchView = (SearchView) findViewById(R.id.iptv_search);
        // getApplicationContext() must return the Global application object, or this cast throws.
        globalState = ((Global) getApplicationContext());
        try {
            // The stored key text is base64-decoded here. An encoding error leaves aesKeySource
            // null.
            aesKeySource = globalState.decodeBase64(globalState.getKeyEncoded());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        devicePassword = globalState.getPasscode();

        clockZone = getGmtOffsetString();

        uiHandler = new Handler();
        clockTask = new Runnable() {
            @Override
            public void run() {
                // Formats in clockZone rather than the default zone, so the offset fixed at start
                // is used.
                timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone(clockZone));
                currentTime = timeFormat.format(new Date());
                clockFullscreen.setText(currentTime);
                clockText.setText(currentTime);
                // Reposts itself, so the clock updates every second until onDestroy removes the
                // callback.
                uiHandler.postDelayed(clockTask, 1000);
            }
        };

        // The first tick runs synchronously on this thread, so clockFullscreen and clockText must
        // already be bound before this line.
        clockTask.run(); // Start the clock

        Intent extra = getIntent();
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        activeCode = extra.getExtras().getString("ACTIVECODE");
        uid = extra.getExtras().getString("UID");
        serial = extra.getExtras().getString("SERIAL");
        model = extra.getExtras().getString("MODEL");
        extra.getExtras().getString("PACK_ID");
        message = extra.getExtras().getString("MSG");
        // With MODE "kids" or "sport", every loader filters on that flag. Any other value uses the
        // pack tree.
        categoryType = extra.getExtras().getString("MODE");

        // Replay //
        replayDates = new ArrayList<>();
        replayItems = new ArrayList<>();
        // List TV //
        packItems = new ArrayList<>();
        channelItems2 = new ArrayList<>();
        // EPG //
        epgEntries = new ArrayList<>();
        // Categories List //
        bouquetAdapter = new ChannelAdapterData(this, R.layout.db_b_iptv_home, packItems);
        categoryList.setAdapter(bouquetAdapter);
        categoryList.setVisibility( View.VISIBLE);
        subPackList.setVisibility(View.GONE);
        subSubPackList.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        level = 1;
        Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);

        // Click at level 1. A locked pack asks for the password first. After that, or straight
        // away, the pack opens either as a channel list or as a list of sub-packs.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, final int position, long id) {
                // Remembered so the channel panel can disable the favorite buttons for this pack's
                // channels.
                if (packItems.get(position).getLocked().equals("1")) {
                    adultPackOpened = true;
                } else {
                    adultPackOpened = false;
                }
                // A pack the server marks locked asks even when lock prompts are off. A pack
                // locked only locally asks only when prompts are on.
                if(((packItems.get(position).getLockIcon()==R.drawable.lock_fully) && (lockPromptsSetting.equals("1"))) || (packItems.get(position).getLocked().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // storedPassword stays null until a password is saved, and
                                    // equals(null) is false, so until then only the device
                                    // passcode passes.
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        // A pack flagged with channels opens its channel list at
                                        // level 4. Any other pack opens its sub-packs in
                                        // subPackList at level 2.
                                        if(packItems.get(position).getType().equals("1")) {
                                            // A channel list is now showing, so search filters
                                            // these channels.
                                            packListOpen = false;
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                                            categoryIndex = Integer.parseInt(packItems.get(position).getId());
                                            channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                            channelListView.setAdapter(channelAdapter);

                                            categoryList.setVisibility(View.GONE);
                                            subPackList.setVisibility(View.GONE);
                                            subSubPackList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.VISIBLE);
                                            inSubPack = false; inSubSubPack = false; level = 4;
                                            groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            groupNameFullscreen.setText(packItems.get(position).getName());
                                            // -9999 is the Favorites entry, whose channels come
                                            // from the local favorites table.
                                            if (packItems.get(position).getId().equals("-9999")) {
                                                ChannelDbLoadTask task = new ChannelDbLoadTask();
                                                task.execute();
                                            } else {
                                                CategoryLoadTask task = new CategoryLoadTask();
                                                task.execute(String.valueOf(categoryIndex));
                                            }
                                        } else {
                                            packListOpen = true;
                                            categoryIndex = Integer.parseInt(packItems.get(position).getId());
                                            // The parent is kept so that back from level 3 can
                                            // reload this level.
                                            currentPackId = Integer.parseInt(packItems.get(position).getParent());
                                            bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, packItems);
                                            subPackList.setAdapter(bouquetAdapter);

                                            // 8888 is the All Bouquet entry, which lists the
                                            // top-level packs, those with parent "0".
                                            if (packItems.get(position).getId().equals("8888")) {
                                                ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                                task2.execute("0");
                                            } else {
                                                ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                                task2.execute(String.valueOf(categoryIndex));
                                            }

                                            categoryList.setVisibility(View.GONE);
                                            subPackList.setVisibility(View.VISIBLE);
                                            subSubPackList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            level = 2;
                                            inSubPack = true; inSubSubPack = false;
                                        }

                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);

                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                } else {
                    // The same two outcomes, without asking for a password.
                    if (packItems.get(position).getType().equals("1")) {
                        packListOpen = false;
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                        categoryIndex = Integer.parseInt(packItems.get(position).getId());
                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                        channelListView.setAdapter(channelAdapter);

                        categoryList.setVisibility(View.GONE);
                        subPackList.setVisibility(View.GONE);
                        subSubPackList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        inSubPack = false; inSubSubPack = false; level = 4;
                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        groupNameFullscreen.setText(packItems.get(position).getName());
                        if (packItems.get(position).getId().equals("-9999")) {
                            ChannelDbLoadTask task = new ChannelDbLoadTask();
                            task.execute();
                        } else {
                            CategoryLoadTask task = new CategoryLoadTask();
                            task.execute(String.valueOf(categoryIndex));
                        }
                    } else {
                        packListOpen = true;
                        categoryIndex = Integer.parseInt(packItems.get(position).getId());
                        currentPackId = Integer.parseInt(packItems.get(position).getParent());
                        bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, packItems);
                        subPackList.setAdapter(bouquetAdapter);

                        if (packItems.get(position).getId().equals("8888")) {
                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                            task2.execute("0");
                        } else {
                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                            task2.execute(String.valueOf(categoryIndex));
                        }

                        categoryList.setVisibility(View.GONE);
                        subPackList.setVisibility(View.VISIBLE);
                        subSubPackList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        level = 2;
                        inSubPack = true;
                        inSubSubPack = false;
                    }

                    Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);

                }
            }
        });
        // Click at level 2. A pack with channels opens its channel list at level 4. Otherwise its
        // sub-packs open in subSubPackList at level 3. There is no special case here for -9999 or
        // 8888.
        subPackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, final int position, long id) {
                if (packItems.get(position).getLocked().equals("1")) {
                    adultPackOpened = true;
                } else {
                    adultPackOpened = false;
                }
                if(((packItems.get(position).getLockIcon()==R.drawable.lock_fully) && (lockPromptsSetting.equals("1"))) || (packItems.get(position).getLocked().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        if(packItems.get(position).getType().equals("1")) {
                                            packListOpen = false;
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                                            categoryIndex = Integer.parseInt(packItems.get(position).getId());
                                            channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                            channelListView.setAdapter(channelAdapter);
                                            CategoryLoadTask task = new CategoryLoadTask();
                                            task.execute(String.valueOf(categoryIndex));

                                            categoryList.setVisibility(View.GONE);
                                            subPackList.setVisibility(View.GONE);
                                            subSubPackList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.VISIBLE);
                                            groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                            groupNameFullscreen.setText(packItems.get(position).getName());
                                            // inSubPack stays true, so back from the channel list
                                            // returns to subPackList.
                                            inSubPack = true;
                                            inSubSubPack = false;
                                            level = 4;
                                        } else {
                                            // The pack's sub-packs open in subSubPackList, loaded
                                            // with its id.
                                            packListOpen = true;
                                            categoryIndex = Integer.parseInt(packItems.get(position).getId());
                                            bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, packItems);
                                            subSubPackList.setAdapter(bouquetAdapter);

                                            ChannelLoadTask2 task2 = new ChannelLoadTask2();
                                            task2.execute(String.valueOf(categoryIndex));

                                            categoryList.setVisibility(View.GONE);
                                            subPackList.setVisibility(View.GONE);
                                            subSubPackList.setVisibility(View.VISIBLE);
                                            channelListView.setVisibility(View.GONE);
                                            inSubPack = true;
                                            inSubSubPack = true;
                                            level = 3;

                                        }
                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                }  else {
                    if (packItems.get(position).getType().equals("1")) {
                        packListOpen = false;
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();

                        categoryIndex = Integer.parseInt(packItems.get(position).getId());
                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                        channelListView.setAdapter(channelAdapter);
                        CategoryLoadTask task = new CategoryLoadTask();
                        task.execute(String.valueOf(categoryIndex));

                        categoryList.setVisibility(View.GONE);
                        subPackList.setVisibility(View.GONE);
                        subSubPackList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                        groupNameFullscreen.setText(packItems.get(position).getName());
                        inSubPack = true;
                        inSubSubPack = false;
                        level = 4;
                    } else {
                        packListOpen = true;
                        categoryIndex = Integer.parseInt(packItems.get(position).getId());
                        bouquetAdapter = new ChannelAdapterData(getBaseContext(), R.layout.db_b_iptv_home, packItems);
                        subSubPackList.setAdapter(bouquetAdapter);

                        ChannelLoadTask2 task2 = new ChannelLoadTask2();
                        task2.execute(String.valueOf(categoryIndex));

                        categoryList.setVisibility(View.GONE);
                        subPackList.setVisibility(View.GONE);
                        subSubPackList.setVisibility(View.VISIBLE);
                        channelListView.setVisibility(View.GONE);
                        inSubPack = true;
                        inSubSubPack = true;
                        level = 3;

                    }
                    Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
                }
            }
        });
        // Click at level 3. Every pack here opens as a channel list at level 4, whatever its type,
        // after the password when it is locked.
        subSubPackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, final int position, long id) {
                if (packItems.get(position).getLocked().equals("1")) {
                    adultPackOpened = true;
                } else {
                    adultPackOpened = false;
                }
                if(((packItems.get(position).getLockIcon()==R.drawable.lock_fully) && (lockPromptsSetting.equals("1"))) || (packItems.get(position).getLocked().equals("1"))) {
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);
                    builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();
                                        packListOpen = false;
                                        categoryIndex = Integer.parseInt(packItems.get(position).getId());
                                        channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                                        channelListView.setAdapter(channelAdapter);
                                        CategoryLoadTask task = new CategoryLoadTask();
                                        task.execute(String.valueOf(categoryIndex));

                                        categoryList.setVisibility(View.GONE);
                                        subPackList.setVisibility(View.GONE);
                                        subSubPackList.setVisibility(View.GONE);
                                        channelListView.setVisibility(View.VISIBLE);
                                        groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                        packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                                        groupNameFullscreen.setText(packItems.get(position).getName());
                                        inSubPack = true;
                                        // Both flags are set, so back returns to subSubPackList.
                                        inSubSubPack = true;
                                        level = 4;
                                        Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(dialogLayout)
                            .show();
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_long_press_options), Toast.LENGTH_LONG).show();
                    packListOpen = false;
                    categoryIndex = Integer.parseInt(packItems.get(position).getId());
                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    CategoryLoadTask task = new CategoryLoadTask();
                    task.execute(String.valueOf(categoryIndex));

                    categoryList.setVisibility(View.GONE);
                    subPackList.setVisibility(View.GONE);
                    subSubPackList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);
                    groupEpgReplay.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                    groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                    packTitleText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only)+" : "+packItems.get(position).getName());
                    groupNameFullscreen.setText(packItems.get(position).getName());
                    inSubPack = true;
                    inSubSubPack = true;
                    level = 4;
                    Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
                }
            }
        });
        // Long press at level 1. Only packs of type "1", other than Favorites, get the options
        // panel. Other rows still consume the press, and nothing opens.
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((packItems.get(position).getType().equals("1")) && (!packItems.get(position).getId().equals("-9999"))) {
                    Log.v("code_parental_status", lockPromptsSetting);
                    // selectedIndex now points into packItems, for the home and pack lock buttons.
                    selectedIndex = position;
                    packOptionsPanel.setVisibility(View.VISIBLE);
                    packOptionsPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = packOptionsPanel.getLayoutParams();
                    // The panel takes the list's width and sits 100 pixels below the pressed row.
                    layoutParams.width = categoryList.getWidth();
                    packOptionsPanel.setLayoutParams(layoutParams);
                    packOptionsPanel.setTranslationX(view.getX());
                    packOptionsPanel.setTranslationY(view.getY() + 100);

                    // The home and lock buttons show whichever action fits the pack's stored
                    // state, and focus goes to the visible home button.
                    boolean packInHome = channelDb.isPackInHome(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    boolean packLocked = channelDb.isPackLocked(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    if (packInHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (packLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                // Returning true stops the press from also counting as a click.
                return true;
            }
        });
        // The same panel for level 2.
        subPackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((packItems.get(position).getType().equals("1")) && (!packItems.get(position).getId().equals("-9999"))) {
                    selectedIndex = position;
                    packOptionsPanel.setVisibility(View.VISIBLE);
                    packOptionsPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = packOptionsPanel.getLayoutParams();
                    layoutParams.width = subPackList.getWidth();
                    packOptionsPanel.setLayoutParams(layoutParams);
                    packOptionsPanel.setTranslationX(view.getX());
                    packOptionsPanel.setTranslationY(view.getY() + 100);

                    boolean packInHome = channelDb.isPackInHome(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    boolean packLocked = channelDb.isPackLocked(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    if (packInHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (packLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // The same panel for level 3.
        subSubPackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ((packItems.get(position).getType().equals("1")) && (!packItems.get(position).getId().equals("-9999"))) {
                    selectedIndex = position;
                    packOptionsPanel.setVisibility(View.VISIBLE);
                    packOptionsPanel.bringToFront();
                    ViewGroup.LayoutParams layoutParams = packOptionsPanel.getLayoutParams();
                    layoutParams.width = subSubPackList.getWidth();
                    packOptionsPanel.setLayoutParams(layoutParams);
                    packOptionsPanel.setTranslationX(view.getX());
                    packOptionsPanel.setTranslationY(view.getY() + 100);

                    boolean packInHome = channelDb.isPackInHome(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    boolean packLocked = channelDb.isPackLocked(Integer.valueOf(packItems.get(selectedIndex).getId()));

                    if (packInHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (packLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Long press on a channel opens the channel panel at the row, with favorite and lock
        // buttons that match the local store. selectedIndex now indexes channelItems2.
        channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the track row so it does not sit over the panel.
                controlsLayout.setVisibility(View.GONE);
                selectedIndex = position;
                channelOptionsPanel.setVisibility(View.VISIBLE);
                channelOptionsPanel.bringToFront();
                ViewGroup.LayoutParams layoutParams = channelOptionsPanel.getLayoutParams();
                layoutParams.width = channelListView.getWidth();
                channelOptionsPanel.setLayoutParams(layoutParams);
                channelOptionsPanel.setTranslationX(view.getX());
                channelOptionsPanel.setTranslationY(view.getY());

                boolean channelFavorite = channelDb.isChannelFavorite(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                boolean channelLocked = channelDb.isChannelLocked(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                // Channels of an adult pack cannot be added to or removed from favorites
                if(adultPackOpened) {
                    if (channelFavorite) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setEnabled(false);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.setEnabled(false);
                        addFavoriteButton.requestFocus();
                    }
                    if (channelLocked) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                } else {
                    if (channelFavorite) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setEnabled(true);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.setEnabled(true);
                        addFavoriteButton.requestFocus();
                    }
                    if (channelLocked) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Saves the long-pressed pack to the home table and gives its row the filled home icon.
        // The buttons and the panel hide only when the store reports success.
        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDb.addPackToHome(packItems.get(selectedIndex).getId(), packItems.get(selectedIndex).getName(), packItems.get(selectedIndex).getLogo()
                        , packItems.get(selectedIndex).getType(), packItems.get(selectedIndex).getParent(), packItems.get(selectedIndex).getKids(),
                        packItems.get(selectedIndex).getSport(), packItems.get(selectedIndex).getLocked())) {
                    Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_home), Toast.LENGTH_SHORT).show();
                    addHomeButton.setVisibility(View.GONE);
                    removeHomeButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButtonB.setVisibility(View.GONE);
                    packOptionsPanel.setVisibility(View.GONE);
                    bouquetAdapter.getItem(selectedIndex).setHomeIcon(R.drawable.home);
                    bouquetAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "N. " number of the displayed name is dropped before storing it. The lock
                // table receives the full name.
                if (channelDb.addChannelToFavorites(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName().substring(channelItems2.get(selectedIndex).getName().indexOf(". ") + 2),
                        channelItems2.get(selectedIndex).getParent(), channelItems2.get(selectedIndex).getCh(), channelItems2.get(selectedIndex).getLogo(),
                        channelItems2.get(selectedIndex).getEpgId(), channelItems2.get(selectedIndex).getVbb(), channelItems2.get(selectedIndex).getKids(), channelItems2.get(selectedIndex).getSport(),
                        channelItems2.get(selectedIndex).getLocked())) {
                    // The toast shows the numbered name. The stored name drops the number: "3.
                    // News" has ". " at index 1, so substring(3) gives "News". Every loader here
                    // builds names with that prefix.
                    Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" "+getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    channelOptionsPanel.setVisibility(View.GONE);
                    // Only the adapter item's icon changes, and notifying redraws the row.
                    channelAdapter.getItem(selectedIndex).setFavoriteIcon(R.drawable.star_fully);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(),channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_fav), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Deletes the pack from the home table and shows the empty home icon on success.
        removeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDb.deletePackFromHome(Integer.valueOf(packItems.get(selectedIndex).getId()))) {
                    Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_home), Toast.LENGTH_SHORT).show();
                    addHomeButton.setVisibility(View.GONE);
                    removeHomeButton.setVisibility(View.GONE);
                    packOptionsPanel.setVisibility(View.GONE);
                    bouquetAdapter.getItem(selectedIndex).setHomeIcon(R.drawable.home_empty);
                    bouquetAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Deletes the channel from favorites by id and shows the empty star on success. The row
        // stays in the list, even in the Favorites pack, until the list reloads.
        removeFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDb.deleteChannelFromFavorites(Integer.valueOf(channelItems2.get(selectedIndex).getId()))) {
                    Toast.makeText(getBaseContext(),  channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    channelOptionsPanel.setVisibility(View.GONE);
                    channelAdapter.getItem(selectedIndex).setFavoriteIcon(R.drawable.star_empty);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Locks the long-pressed channel. If a password is already saved it locks at once.
        // Otherwise it first asks for a new password twice, saves it, turns lock prompts on and
        // then locks.
        addLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reread so that a password saved since onCreate counts.
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDb.addChannelToLock(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getParent(),
                            channelItems2.get(selectedIndex).getCh(), channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getEpgId(),
                            channelItems2.get(selectedIndex).getVbb(), channelItems2.get(selectedIndex).getKids(), channelItems2.get(selectedIndex).getSport(),
                            channelItems2.get(selectedIndex).getLocked())) {
                        Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();

                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.GONE);
                        channelOptionsPanel.setVisibility(View.GONE);

                        // The new icon takes effect on the next click or switch, which test it
                        // together with lockPromptsSetting.
                        channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                        channelAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No password yet: ask for a new one before locking
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getBaseContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);

                    final EditText input2 = new EditText(getBaseContext());
                    input2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input2);
                    builder.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both fields must match, and two empty fields also count as a
                                    // match.
                                    if(input.getText().toString().equals(input2.getText().toString())) {
                                        SharedPreferences appPrefs = getBaseContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", input2.getText().toString());
                                        // commit writes synchronously, so the password is stored
                                        // before the lock is added.
                                        editor.commit();

                                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor editor2 = defaultPrefs.edit();
                                        // Turns the lock prompts on, in preferences and here.
                                        editor2.putString("security_list", "1");
                                        editor2.commit();
                                        storedPassword = input2.getText().toString();
                                        lockPromptsSetting = "1";

                                        if (channelDb.addChannelToLock(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getParent(),
                                                channelItems2.get(selectedIndex).getCh(), channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getEpgId(),
                                                channelItems2.get(selectedIndex).getVbb(), channelItems2.get(selectedIndex).getKids(), channelItems2.get(selectedIndex).getSport(),
                                                channelItems2.get(selectedIndex).getLocked())) {
                                            Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();

                                            addFavoriteButton.setVisibility(View.GONE);
                                            removeFavoriteButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButton.setVisibility(View.GONE);
                                            channelOptionsPanel.setVisibility(View.GONE);
                                            channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                                            channelAdapter.notifyDataSetChanged();
                                        }  else {
                                            Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(dialogLayout)
                            .show();


                }

            }
        });
        // Removing a channel lock needs the password. This opens the password panel with unlockToPlay
        // false, so submitPasswordButton deletes the lock instead of playing. The player is released while
        // the panel is up.
        removeLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                channelOptionsPanel.setVisibility(View.GONE);
                unlockToPlay = false;
                passwordLayout.setVisibility(View.VISIBLE);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                passwordInput.getText().toString();
                releasePlayer();
                categoryContainer.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as addLockButton, but for the long-pressed pack in packItems, and it
        // updates bouquetAdapter.
        addLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDb.addPackToLock(packItems.get(selectedIndex).getId(), packItems.get(selectedIndex).getName(), packItems.get(selectedIndex).getLogo()
                            , packItems.get(selectedIndex).getType(), packItems.get(selectedIndex).getParent(), packItems.get(selectedIndex).getKids(),
                            packItems.get(selectedIndex).getSport(), packItems.get(selectedIndex).getLocked())) {
                        Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.GONE);
                        packOptionsPanel.setVisibility(View.GONE);
                        bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                        bouquetAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No password yet: ask for a new one before locking
                    AlertDialog.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                    }
                    final LinearLayout dialogLayout = new LinearLayout(getBaseContext());
                    dialogLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input);

                    final EditText input2 = new EditText(getBaseContext());
                    input2.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialogLayout.addView(input2);
                    builder.setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(input.getText().toString().equals(input2.getText().toString())) {
                                        SharedPreferences appPrefs = getBaseContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", input2.getText().toString());
                                        editor.commit();

                                        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor editor2 = defaultPrefs.edit();
                                        editor2.putString("security_list", "1");
                                        editor2.commit();
                                        storedPassword = input2.getText().toString();
                                        lockPromptsSetting = "1";

                                        if (channelDb.addPackToLock(packItems.get(selectedIndex).getId(), packItems.get(selectedIndex).getName(), packItems.get(selectedIndex).getLogo()
                                                , packItems.get(selectedIndex).getType(), packItems.get(selectedIndex).getParent(), packItems.get(selectedIndex).getKids(),
                                                packItems.get(selectedIndex).getSport(), packItems.get(selectedIndex).getLocked())) {
                                            Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_lock), Toast.LENGTH_SHORT).show();
                                            addHomeButton.setVisibility(View.GONE);
                                            removeHomeButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButtonB.setVisibility(View.GONE);
                                            packOptionsPanel.setVisibility(View.GONE);
                                            bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_fully);
                                            bouquetAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(dialogLayout)
                            .show();


                }

            }
        });
        // Removes the long-pressed pack's lock after its password. The panel closes before the
        // dialog opens, and selectedIndex still names the pack when the positive button runs.
        removeLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHomeButton.setVisibility(View.GONE);
                removeHomeButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButtonB.setVisibility(View.GONE);
                packOptionsPanel.setVisibility(View.GONE);

                AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(DB_List_epg_player_exo.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(DB_List_epg_player_exo.this);
                }
                final LinearLayout dialogLayout = new LinearLayout(getApplicationContext());
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                final EditText input = new EditText(getApplicationContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                dialogLayout.addView(input);
                builder.setTitle(getResources().getString(R.string.Settings_java_confirmation_password))
                        .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // storedPassword also holds a password first saved during this
                                // session.
                                if(input.getText().toString().equals(storedPassword) || input.getText().toString().equals(devicePassword)) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_correct), Toast.LENGTH_SHORT).show();

                                    // On success only the icon changes to the empty lock. A pack
                                    // the server marks locked still asks when clicked.
                                    if (channelDb.deletePackFromLock(Integer.valueOf(packItems.get(selectedIndex).getId()))) {
                                        Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_lock), Toast.LENGTH_SHORT).show();
                                        bouquetAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_empty);
                                        bouquetAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getBaseContext(), packItems.get(selectedIndex).getName()+" " +getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_lock), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(dialogLayout)
                        .show();
            }
        });
        // Click on a channel. A locked channel with prompts on opens the password panel. Any other
        // channel starts playing in the small player, and the channel already playing goes
        // fullscreen.
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // selectedIndex is the row that submitPasswordButton plays after the password.
                selectedIndex = position;
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                // Only the local lock icon and the prompt setting are tested here.
                if((channelItems2.get(position).getLockIcon()==R.drawable.lock_fully) && (lockPromptsSetting.equals("1"))) {
                    unlockToPlay = true;
                    releasePlayer();
                    currentChannelId = channelItems2.get(position).getCh();
                    passwordLayout.setVisibility(View.VISIBLE);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                    passwordInput.setText("");
                    categoryContainer.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                } else {
                    Log.v("chch_01", "not lock");
                    // currentChannelId holds the playing channel's ch, so a different ch starts
                    // playback.
                    if (!currentChannelId.equals(channelItems2.get(position).getCh())) {
                        Log.v("chch_01", "not lock mode normal");
                        // Hide default controller since we use custom controller.
                        playerView.setUseController(false);
                        if (channelItems2.get(position).getVbb().equals("ch0000")) {
                            channelButtonsLayout.setVisibility(View.INVISIBLE);
                            channelInfoRight.setVisibility(View.INVISIBLE);
                        } else {
                            channelButtonsLayout.setVisibility(View.VISIBLE);
                            channelInfoRight.setVisibility(View.VISIBLE);
                        }
                        showChannelDetails(channelItems2.get(position).getId(), channelItems2.get(position).getName(), channelItems2.get(position).getCh(), channelItems2.get(position).getParent(),
                                channelItems2.get(position).getLogo(), channelItems2.get(position).getCurrentTitle(), channelItems2.get(position).getCurrentStart(), channelItems2.get(position).getCurrentEnd(), channelItems2.get(position).getProgress(),
                                channelItems2.get(position).getNextTitle(), channelItems2.get(position).getNextStart(), channelItems2.get(position).getNextEnd(), channelItems2.get(position).getEpgId(), channelItems2.get(position).getVbb());

                        currentChannelId = channelItems2.get(position).getCh();
                        // Keeps channel switching in step with the clicked row.
                        currentIndex = position;
                        passwordLayout.setVisibility(View.GONE);
                    } else {
                        // Same channel clicked again: switch to fullscreen
                        try {
                            // epgButton may not be bound; the exception is caught and only
                            // logged so fullscreen still opens.
                            epgButton.requestFocus();
                        } catch (Exception e) {
                            Log.v("no_request", "btn_null");
                        }
                        if (clockPanelSetting.equals("1")) {
                            infoPanel.setVisibility(View.VISIBLE);
                        } else{
                            infoPanel.setVisibility(View.GONE);
                        }
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlBar.setVisibility(View.VISIBLE);

                        // Hide the controller after 5 seconds
                        controlBar.postDelayed(new Runnable() {
                            public void run() {
                                controlBar.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                            }
                        }, 5000);

                        // Fullscreen uses the built-in controller, which the small player above
                        // had turned off.
                        playerView.setUseController(true);
                        currentIndex = position;
                        // Hiding the lists and zeroing padding and margins makes the player fill
                        // the screen. The back key reverses these same steps.
                        groupContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        channelPanel.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParameter = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParameter.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(layoutParameter);
                        loading = true;
                    }
                }
            }
        });

        // Submit of the password panel. The entry is compared with lockPassword, which the lock
        // buttons refresh, or with the device passcode.
        submitPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read, so a password first saved in this visit is accepted too.
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                String password = passwordInput.getText().toString();
                if(password.equals(lockPassword) || password.equals(devicePassword)) {
                    // Password asked to play a locked channel
                    if(unlockToPlay) {
                        // Unlocks for this play only. The lock stays in the store, so the channel
                        // asks again next time.
                        channelListView.setSelection(selectedIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLayout.setVisibility(View.GONE);
                        showChannelDetails(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getCh(), channelItems2.get(selectedIndex).getParent(),
                                channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getCurrentTitle(), channelItems2.get(selectedIndex).getCurrentStart(), channelItems2.get(selectedIndex).getCurrentEnd(), channelItems2.get(selectedIndex).getProgress(),
                                channelItems2.get(selectedIndex).getNextTitle(), channelItems2.get(selectedIndex).getNextStart(), channelItems2.get(selectedIndex).getNextEnd(), channelItems2.get(selectedIndex).getEpgId(), channelItems2.get(selectedIndex).getVbb());

                        currentChannelId = channelItems2.get(selectedIndex).getCh();
                        // After the password, the player goes fullscreen.
                        groupContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        channelPanel.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParameter = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParameter.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(layoutParameter);
                    } else {
                        // unlockToPlay false: remove this channel's lock, and on success clear its icon
                        // and play it.
                        boolean lockRemoved = channelDb.deleteChannelFromLock(Integer.valueOf(channelItems2.get(selectedIndex).getId()));

                        if (lockRemoved) {
                            Toast toast = Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_deleted_from_lock), Toast.LENGTH_SHORT);
                            toast.show();

                            // With the icon changed, later clicks play this channel without
                            // asking.
                            channelAdapter.getItem(selectedIndex).setLockIcon(R.drawable.lock_empty);
                            channelAdapter.notifyDataSetChanged();
                            showChannelDetails(channelItems2.get(selectedIndex).getId(), channelItems2.get(selectedIndex).getName(), channelItems2.get(selectedIndex).getCh(), channelItems2.get(selectedIndex).getParent(),
                                    channelItems2.get(selectedIndex).getLogo(), channelItems2.get(selectedIndex).getCurrentTitle(), channelItems2.get(selectedIndex).getCurrentStart(), channelItems2.get(selectedIndex).getCurrentEnd(), channelItems2.get(selectedIndex).getProgress(),
                                    channelItems2.get(selectedIndex).getNextTitle(), channelItems2.get(selectedIndex).getNextStart(), channelItems2.get(selectedIndex).getNextEnd(), channelItems2.get(selectedIndex).getEpgId(), channelItems2.get(selectedIndex).getVbb());

                            currentChannelId = channelItems2.get(selectedIndex).getCh();
                            channelListView.setSelection(selectedIndex);
                            channelAdapter.notifyDataSetChanged();
                            passwordLayout.setVisibility(View.GONE);
                        }
                        else {
                            Toast toast = Toast.makeText(getBaseContext(), channelItems2.get(selectedIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_lock), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_password_incorect), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        // Focusing the search box opens the keyboard and clears currentChannelId.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    showKeyboard(view.findFocus());
                    currentChannelId = "";
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String keyword) {
                // Searching starts from the third character typed. Each change replaces the
                // adapter and shows the channel list at level 4 with both sub flags cleared, so
                // back then returns to categoryList.
                if (keyword.length()>2){
                    level = 4; inSubSubPack = false; inSubPack = false;
                    categoryList.setVisibility(View.GONE);
                    subPackList.setVisibility(View.GONE);
                    subSubPackList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);

                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    searchQuery = keyword;

                    // From a pack list the search runs over all channels. From a channel list it
                    // filters the rows already shown, through the adapter's filter.
                    if (packListOpen) {
                        Log.v("filtre_is", "all");
                        SearchTask task = new SearchTask();
                        task.execute(searchQuery);
                    } else {
                        try {
                            Log.v("filtre_is", "selected");
                            channelAdapter.getFilter().filter(keyword);
                        } catch (Exception e) {
                            Toast.makeText(getBaseContext(), "No Result was found !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Returning false lets the SearchView apply its default handling.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query needs only two characters.
                if (query.length()>1){
                    level = 4; inSubSubPack = false; inSubPack = false;
                    categoryList.setVisibility(View.GONE);
                    subPackList.setVisibility(View.GONE);
                    subSubPackList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);

                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems2);
                    channelListView.setAdapter(channelAdapter);
                    searchQuery = query;

                    if (packListOpen) {
                        Log.v("filtre_is", "all");
                        SearchTask task = new SearchTask();
                        task.execute(searchQuery);
                    } else {
                        try {
                            Log.v("filtre_is", "selected");
                            channelAdapter.getFilter().filter(query);
                        } catch (Exception e) {
                            Toast.makeText(getBaseContext(), "No Result was found !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return false;
            }
        });

        // Swipes are read only in fullscreen. While the lists are showing, the touch goes to the
        // view unchanged.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((groupContainer.getVisibility() == View.GONE) && (epgContainer.getVisibility() == View.GONE)) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // Starts Player_replay for the clicked programme, with its link, times and day, plus the
        // replay base, the replay id and the activation code.
        replayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent d_player = new Intent(DB_List_epg_player_exo.this, Player_replay.class);
                // ID carries the "N. " number text that EpgFetchTask set.
                d_player.putExtra("ID", replayItems.get(position).getNumber());
                d_player.putExtra("TITLE", replayItems.get(position).getTitle());
                d_player.putExtra("BEGINTIME", replayItems.get(position).getStartTime());
                d_player.putExtra("ENDTIME", replayItems.get(position).getEndTime());
                d_player.putExtra("LINK", replayItems.get(position).getLink());
                d_player.putExtra("DATE", replayItems.get(position).getDate());
                d_player.putExtra("VBB", apiBaseUrl);
                d_player.putExtra("replay_id", replayChannelId);
                d_player.putExtra("ACTIVECODE", activeCode);

                startActivity(d_player);
            }
        });

        replayDateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgFetchTask task = new EpgFetchTask();
                // First parameter is the URL, second the chosen date. replayChannelId is taken as it is
                // at click time.
                task.execute(apiBaseUrl + "/vbb.php?channel=" + replayChannelId, replayDates.get(position).getDate());
                // Shows the chosen day above the list.
                replayDateText.setText(replayDates.get(position).getDate());
            }
        });
        // First step of the loading chain.
        LiveLengthTask task = new LiveLengthTask();
        task.execute();
    }
    
	   /**
	    * Unpacks the downloaded archive into appFilesDir. An IOException is printed and the result
	    * is "failed", for onPostExecute.
	    */
	   public class EpgExtractTask extends AsyncTask<String, String, String> 
	    {
			@Override
			protected String doInBackground(String... arg0) 
			{
				try 
				{
					// Runs on the worker thread. After a failed download the archive is missing,
					// and that also throws IOException here.
					extractTarGz(epgArchiveFile, appFilesDir);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					return "failed";
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				// The archive is deleted even when extraction threw. Only after a good extraction
				// is liveHash saved as HASH, before the EPG JSON is read.
				epgArchiveFile.delete();
				if (result != null) 
				{
					// No EPG this time, and HASH keeps the old version, so the next start downloads
					// the EPG again.
					epgArray = new JSONArray();
					(new FavoritesLoadTask()).execute(new String[0]);
					return;
				}
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("HASH", liveHash);
				editor.commit(); 
				
				Log.v("hash_saved","yes");
				
				(new EpgFetchTask3()).execute(new String[0]);
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				// The number of dots shows the chain step: one to three for the live list steps,
				// four to six for the EPG steps.
				loadingText.setText(getString(R.string.loading)+".....");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * Parses the extracted getall_epg JSON into the global config and takes its "epg" array. On
	    * a JSONException epgArray keeps its earlier value and FavoritesLoadTask still starts.
	    */
	   public class EpgFetchTask3 extends AsyncTask<String, String, String> 
	    {

			@Override
			protected String doInBackground(String... arg0) 
			{
				try 
				{Log.v("getting_epg","yes_4318");
					// Parses the freshly extracted getall_epg file and keeps the whole document in
					// the application object.
					globalState.setConfig(new JSONObject(readJsonFile("getall_epg")));
					epgArray=globalState.getConfig().getJSONArray("epg");
				}
				catch (JSONException e) 
				{
					Log.v("epg json error",e.getLocalizedMessage());
				}
				return null;
				
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				(new FavoritesLoadTask()).execute(new String[0]);
				
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				loadingText.setText(getString(R.string.loading)+"......");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * First step of the EPG refresh chain: download, then EpgExtractTask, then EpgFetchTask3,
	    * then FavoritesLoadTask. Each step starts the next from onPostExecute, so the steps never
	    * overlap.
	    */
	   public class EpgDownloadTask extends AsyncTask<String, String, String> 
	    {

			@Override
			protected String doInBackground(String... link) 
			{
				// The previous EPG file is removed before downloading. A failed download or
				// extraction then leaves no EPG rather than an old one.
				File f2=new File(appFilesDir+"/getall_epg.json");
				if(f2.exists())
				{f2.delete();}
				
				// Blocks this worker thread until the download ends or fails.
				downloadFile(link[0], epgArchiveFile);
				
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				(new EpgExtractTask()).execute(new String[0]);
				
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				loadingText.setText(getString(R.string.loading)+"....");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * Only the loading is queued from doInBackground: loadPackRows itself runs on the UI
	    * thread, because it is posted with runOnUiThread.
	    */
	   public class ChannelLoadTask2 extends AsyncTask<String, String, String>
		{
		
		@Override
		protected String doInBackground(final String... data) 
		{
			 runOnUiThread(new Runnable() 
		        {
		            @Override
		            public void run() 
		            {
		               loadPackRows(data[0]);
		            }
		        });
			 
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) 
        {
			// The posted loadPackRows has run by now, so its rows are already in packItems.
			channelLoadingLayout.setVisibility(View.GONE);
			bouquetAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() 
		{
			// AsyncTask runs onPreExecute synchronously inside execute on the calling thread, so
			// the adapter is already empty when execute returns.
			bouquetAdapter.clear();
			super.onPreExecute();
		}
		}
	        
	        /**
	         * Pauses playback without releasing the player, and onResume restarts it.
	         */
	        @Override
	    	protected void onPause() 
	        {
	    		super.onPause();
	    		if (player != null && player.getPlayWhenReady()) 
	            {
	                        player.setPlayWhenReady(false);
	            }
	    		
	    	}
	    	/**
	    	 * Resumes any existing player and hides the built-in controller and the info bar.
	    	 */
	    	@Override
	    	protected void onResume() 
	        {
	    		super.onResume();
	                    
	                    try 
	                    {
	                        if (this.player != null) 
	                        {
	                            this.player.setPlayWhenReady(true);
	                            this.playerView.hideController();
	                            this.controlBar.setVisibility(View.GONE);
	                        } 
	         
	                        Log.v("testing","resuming");
	                    }
	                    catch (Exception e) 
	                    {Log.v("onresume",e.getLocalizedMessage());
	                        }
	        }
	        @Override
	        protected void onDestroy() 
	        {
	    		// The clock reposts itself every second until its posts are removed here.
	    		uiHandler.removeCallbacks(clockTask);
	    		super.onDestroy();
	        }
	        @Override
	        public boolean onKeyDown(int pressedKey, KeyEvent event) 
	         {
	          Log.v("keycode",""+pressedKey);
	            // Back closes one layer per press. In full screen the order is epgPanel,
	            // controlPanel, controlsLayout, controlBar, and then the grid is reopened. With
	            // the grid open, back closes the password, EPG and level panels first, then moves
	            // up one level.
	            if(pressedKey==KeyEvent.KEYCODE_BACK)
	          	  {
	          		  // Fullscreen means both list containers are gone.
	          		  if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	          		  {
	     	     		 if(epgPanel.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			 epgPanel.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlPanel.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			controlPanel.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlsLayout.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			 controlsLayout.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlBar.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			controlBar.setVisibility(View.GONE);
	     	     		 }
	     	     		 else
	     	     		 {
	     	     			     // Posted so the scroll runs after the lists are visible again,
	     	     			     // bringing the playing row into view.
	     	     			     channelListView.post(new Runnable() 
	     	     					{
	     	     							@Override
	     	     							public void run() 
	     	     							{
	     	     								channelListView.smoothScrollToPosition(selectedIndex);
	     	     								channelListView.setSelection(selectedIndex);
	     	     							}
	     	     					});
	     	     			 
	     	     					Log.v("position_fixed_now",""+selectedIndex);
			          	   
			          	   		// Turning the controller off and restoring padding and margins
			          	   		// undoes the fullscreen steps of the list click.
			          	   		playerView.setUseController(false);
					          	   groupContainer.setVisibility(View.VISIBLE);
					          		epgContainer.setVisibility(View.VISIBLE);
					          		channelPanel.setPadding(10, 10, 10, 10);
					          		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
					          		containerParams.setMargins(10, 0, 10, 10);
					          		playerContainer.setLayoutParams(containerParams);
	     	     		 }
	          		  }
	          		  else
	          		  {
	          			 // With the grid open, overlays close first, in this order, before any
	          			 // level change.
	          			 if(passwordLayout.getVisibility()==View.VISIBLE)
		          		  {
	          				passwordLayout.setVisibility(View.GONE);
		          		  }
		          		  else if(channelOptionsPanel.getVisibility()==View.VISIBLE)
		          		  {
		          			channelOptionsPanel.setVisibility(View.GONE);
		          		  }
		          		  else if(packOptionsPanel.getVisibility()==View.VISIBLE)
		          		  {
		          			packOptionsPanel.setVisibility(View.GONE);
		          		  }
		          		  else if(level==4)
	           			  {
	           				 packListOpen = true; // a pack list shows again: search looks through all channels
		           				 // From channelListView, back goes to subSubPackList when inSubSubPack is
		           				 // set, to subPackList when inSubPack is set, and otherwise
		           				 // to categoryList.
		           				 if(inSubSubPack)
		           				 {
					           			categoryList.setVisibility(View.GONE);
					           			subPackList.setVisibility(View.GONE);
					        			subSubPackList.setVisibility(View.VISIBLE);
					        			 channelListView.setVisibility(View.GONE);
					        			
					        			level=3;
			           			 }
				   	    			else if(inSubPack)
				   	    			{
				   	    				categoryList.setVisibility(View.GONE);
				   	    				subPackList.setVisibility(View.VISIBLE);
					        			subSubPackList.setVisibility(View.GONE);
					        			channelListView.setVisibility(View.GONE);
				   	    				
					        			level=2;				   	    			
				   	    			}
				   	    			else
				   	    			{
				   	    				categoryList.setVisibility(View.VISIBLE);
				      					subPackList.setVisibility(View.GONE);
				      					 subSubPackList.setVisibility(View.GONE);
				      					 channelListView.setVisibility(View.GONE);
		           			 
					  	    			level=1;
			           			 }
	           				 
							Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
	           	
			                 return false;
	           			  }
	           			 else if(level==3)
	           			{
		           					// Back from level 3 reloads subPackList with the packs whose
		           					// parent is currentPackId.
		           					categoryIndex=currentPackId;
				           			bouquetAdapter = new ChannelAdapterData(DB_List_epg_player_exo.this,R.layout.db_b_iptv_home,packItems);
				           		    subPackList.setAdapter(bouquetAdapter);
				           			
				           			(new ChannelLoadTask2()).execute(String.valueOf(categoryIndex));
				           			
				           			 categoryList.setVisibility(View.GONE);
					  	 	      subPackList.setVisibility(View.VISIBLE);
					  	 	    subSubPackList.setVisibility(View.GONE);
					  	 	  channelListView.setVisibility(View.GONE);
					  	 	 level=2;
							
							Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
			          	     
			                 return false;
	           			}
	           			else 
	           			{
	           								if(level==2)
	           								{
	           									// Back from level 2 rebuilds the first list from
	           									// scratch.
	           									categoryIndex=0;
	           	        	 	           bouquetAdapter = new ChannelAdapterData(DB_List_epg_player_exo.this,R.layout.db_b_iptv_home,packItems);
	           	        	 	       	categoryList.setAdapter(bouquetAdapter);
	           	             	      categoryList.setVisibility(View.VISIBLE);
	           	    	              subPackList.setVisibility(View.GONE);
	           	    	             subSubPackList.setVisibility(View.GONE);
	           	    	            channelListView.setVisibility(View.GONE);
	           	    	            
	           	    	           // With favorites, FavoritesLoadTask adds its Favorites entry
	           	    	           // and the home packs. Without them, the top-level packs load
	           	    	           // and the entry below is added.
	           	    	           if(channelDb.hasFavorites())
	           	                   {
	           	    	        	bouquetAdapter.clear();
	           	    	        	 (new FavoritesLoadTask()).execute(new String[0]);
	           	                   }
	           	                   else
	           	                   {
	           	                 	 (new ChannelLoadTask2()).execute(String.valueOf(categoryIndex));
	           	                   }
	           	    	   
		           	    	// The Favorites entry is appended only after the adapter has been
		           	    	// cleared by one of the paths above, so that clear does not remove it;
		           	    	// FavoritesLoadTask appends its own.
		           	    	ChannelItem favoritesPack = new ChannelItem();
		  			    				 favoritesPack.setId("-9999");
		  			    				 favoritesPack.setName("Favorites");
		  			    				 favoritesPack.setLogo("android.resource://" + getPackageName() + "/2131230908");
		  			    				favoritesPack.setType("1");
		  			    				favoritesPack.setParent("0");
		  			    				favoritesPack.setHomeIcon(R.drawable.home);
		  			    				favoritesPack.setSwitchIcon(R.drawable.switch_empty);
		  			    				favoritesPack.setLockIcon(R.drawable.lock_empty);
		  			    				favoritesPack.setLocked("0");
		  			    			
		  			    				if (!channelDb.hasFavorites())
		  			    				packItems.add(favoritesPack);
				          	   
				          	     level=1;
						Log.v("info_position","Level = "+level+" / Sub_pack = "+inSubPack+" / sub_sub_pack = "+inSubSubPack);
		         	    	          
			                 return false;
	           								}
	           								else
	           								{
		           								 // Leaving from level 1 stops playback, returns to
		           								 // Choose_slider with the same identity extras and
		           								 // closes this screen.
		           								 releasePlayer();
				           	                  	   
				           	                  	   Intent intent=new Intent(DB_List_epg_player_exo.this,Choose_slider.class);
					           	                  	intent.putExtra("ACTIVECODE",activeCode);
					           	                  	intent.putExtra("UID",uid);
					           	                  	intent.putExtra("SERIAL",serial);
					           	                  	intent.putExtra("MODEL",model);
					           	                  	intent.putExtra("MSG",message);
				           	    		           startActivity(intent);
				           	    		           finish();
			           	    		        
			           	    		           return false;
	           								}
	           			}
	           		  }
	    	       return false;
	                 }
	            else if (pressedKey == KeyEvent.KEYCODE_DPAD_DOWN) 
	            {
	            	// In fullscreen with every panel closed, down switches to the previous
	            	// channel, as selectPreviousChannel does. Otherwise it moves focus in the list
	            	// or the panels.
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	         		     && epgPanel.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE
	         			 && controlsLayout.getVisibility()==View.GONE)
	                {
	                	playerView.setUseController(false);
	                	// wrap around to the last channel
	                	if(currentIndex==0)
	                	{
	                		currentIndex=channelCount;
	                	}
	                	// From index 0 with channelCount 5, the index becomes 5 and then 4. From
	                	// index 3 it becomes 2.
	                	currentIndex--;
	                	selectedIndex=currentIndex;
	                	// Because of &&, lockPromptsSetting is only read for a channel with the lock_fully
	                	// icon. Such a channel opens the password overlay and releases the player
	                	// instead of showing its details.
	                	if((channelItems2.get(currentIndex).getLockIcon()==R.drawable.lock_fully && lockPromptsSetting.equals("1")))
	                	{
	                			groupContainer.setVisibility(View.VISIBLE);
	                			epgContainer.setVisibility(View.VISIBLE);
	    						channelPanel.setPadding(10, 10, 10, 10);
	    						LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	    		          		containerParams.setMargins(10, 0, 10, 10);
	    		          		playerContainer.setLayoutParams(containerParams);
	                        passwordLayout.setVisibility(View.VISIBLE);
						// auto focus on password EditText and open keyboard
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						this.getBaseContext();
	    				InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		    		mgr.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
	    		    		passwordInput.setText("");

	                        	selectedIndex=currentIndex;
						
						unlockToPlay=true;
						
						 // unlockToPlay is set and playback is stopped until the password step is
						 // completed.
						 releasePlayer();
                	}
	                	else
	                	{
	                	
	                	// Same replay row rule as a list click.
	                	if(channelItems2.get(currentIndex).getVbb().equals("ch0000"))
	    				{
	    					channelButtonsLayout.setVisibility(View.INVISIBLE);
	    					channelInfoRight.setVisibility(View.INVISIBLE);
	    				}
	    				else
	    				{
	    					channelButtonsLayout.setVisibility(View.VISIBLE);
	    					channelInfoRight.setVisibility(View.VISIBLE);
	    				}
	                	
	                	showChannelDetails(channelItems2.get(currentIndex).getId(), channelItems2.get(currentIndex).getName(), channelItems2.get(currentIndex).getCh(), channelItems2.get(currentIndex).getParent(), channelItems2.get(currentIndex).getLogo(), channelItems2.get(currentIndex).getCurrentTitle(), channelItems2.get(currentIndex).getCurrentStart(), channelItems2.get(currentIndex).getCurrentEnd(), channelItems2.get(currentIndex).getProgress(), channelItems2.get(currentIndex).getNextTitle(), channelItems2.get(currentIndex).getNextStart(), channelItems2.get(currentIndex).getNextEnd(), channelItems2.get(currentIndex).getEpgId(),channelItems2.get(currentIndex).getVbb());
	                	}
	                	// The name and the current ch follow the new index in both branches.
	                	channelNameText.setText(channelItems2.get(currentIndex).getName());
	    		           
	    		           currentChannelId=channelItems2.get(currentIndex).getCh();
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			// Keeps remote focus cycling inside the password panel.
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(channelOptionsPanel.getVisibility()==View.GONE)
	            			{
	            			// Without the channel panel, down jumps the list selection to the last
	            			// channel.
	            			channelListView.smoothScrollToPosition((channelCount-1));
	            			channelListView.setSelection((channelCount-1));
	            			}
	            			else
	            			{
	            				// With the channel panel open, focus links are set for its
	            				// buttons.
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                return false;
	            } 
	            else if (pressedKey == KeyEvent.KEYCODE_DPAD_UP) 
	            {
	            	// Up mirrors down. In fullscreen it plays the next channel, wrapping from the
	            	// last one to index 0. In the grid it jumps to the first row.
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	                		     && epgPanel.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE
	                			 && controlsLayout.getVisibility()==View.GONE)
	                {
	                	playerView.setUseController(false);
	                	// With channelCount 5, index 4 becomes 0, and any other index goes up by
	                	// one.
	                	if(currentIndex==channelCount-1)
	                	{
	                		currentIndex=0;
	                	}
	                	else
	                	{
	                		currentIndex++;
	                	}
	                	selectedIndex=currentIndex;
	                	
	                	if(channelItems2.get(currentIndex).getLockIcon()==R.drawable.lock_fully && lockPromptsSetting.equals("1"))
	                	{
	                			groupContainer.setVisibility(View.VISIBLE);
	                			epgContainer.setVisibility(View.VISIBLE);
	    						channelPanel.setPadding(10, 10, 10, 10);
	    						LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	    		          		containerParams.setMargins(10, 0, 10, 10);
	    		          		playerContainer.setLayoutParams(containerParams);
	                        passwordLayout.setVisibility(View.VISIBLE);
						// auto focus on password EditText and open keyboard
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						this.getBaseContext();
	    				InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		    		mgr.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
	    		    		 passwordInput.setText("");

	                        	selectedIndex=currentIndex;
						
						unlockToPlay=true;

						 releasePlayer();
                	}
	                	else
	                	{
	                	if(channelItems2.get(currentIndex).getVbb().equals("ch0000"))
	    				{
	    					channelButtonsLayout.setVisibility(View.INVISIBLE);
	    					channelInfoRight.setVisibility(View.INVISIBLE);
	    				}
	    				else
	    				{
	    					channelButtonsLayout.setVisibility(View.VISIBLE);
	    					channelInfoRight.setVisibility(View.VISIBLE);
	    				}
	                	
	                	showChannelDetails(channelItems2.get(currentIndex).getId(), channelItems2.get(currentIndex).getName(), channelItems2.get(currentIndex).getCh(), channelItems2.get(currentIndex).getParent(), channelItems2.get(currentIndex).getLogo(), channelItems2.get(currentIndex).getCurrentTitle(), channelItems2.get(currentIndex).getCurrentStart(), channelItems2.get(currentIndex).getCurrentEnd(), channelItems2.get(currentIndex).getProgress(), channelItems2.get(currentIndex).getNextTitle(), channelItems2.get(currentIndex).getNextStart(), channelItems2.get(currentIndex).getNextEnd(), channelItems2.get(currentIndex).getEpgId(),channelItems2.get(currentIndex).getVbb());
	                	}
	                	channelNameText.setText(channelItems2.get(currentIndex).getName());
	    		           
	    		           currentChannelId=channelItems2.get(currentIndex).getCh();
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(channelOptionsPanel.getVisibility()==View.GONE)
	            			{
	            			channelListView.smoothScrollToPosition(0);
	            			channelListView.setSelection(0);
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	  	        	                return false;
	            } 
	            else if(pressedKey == KeyEvent.KEYCODE_DPAD_RIGHT)
	            {
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	                {
	                	if(controlsLayout.getVisibility()!=View.GONE || epgPanel.getVisibility()!=View.GONE
	                			|| controlPanel.getVisibility()!=View.GONE
	                			|| groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
		            	{
	                		return false;
		            	}
	                	if(passwordLayout.getVisibility()==View.VISIBLE)
	              	    {
	                		setupFocus();
	              	    }
	              	    else if(channelOptionsPanel.getVisibility()==View.GONE)
	              	    {
	              	    	channelListView.smoothScrollToPosition(0);
	              	    	channelListView.setSelection(0);
	              	    }
	              	    else
	              	    {
	              	    	updateFocusLinks();
	              	    }
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(channelOptionsPanel.getVisibility()==View.GONE)
	            			{
	                			Log.v("global_channel_lenght_2",String.valueOf(channelCount));
	                			// Right jumps six rows down: selected 3 gives 9, which is clamped
	                			// to 6 when channelCount is 7. With nothing selected the position
	                			// is -1, so the jump lands on row 5.
	                			int jumpTarget= channelListView.getSelectedItemPosition()+6;
	                			Log.v("get_item_01",String.valueOf(jumpTarget));
	                			if(jumpTarget>=channelCount)
	                			{
	                				channelListView.smoothScrollToPosition((channelCount-1));
		                			channelListView.setSelection((channelCount-1));
	                			}
	                			else
	                			{
	        	                	channelListView.smoothScrollToPosition(jumpTarget);
	        	                	channelListView.setSelection(jumpTarget);
	                			}
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                
	            	    return false;
	            } 
	            else if(pressedKey == KeyEvent.KEYCODE_DPAD_LEFT)
	            {
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	                {
	            		if(controlsLayout.getVisibility()!=View.GONE || epgPanel.getVisibility()!=View.GONE
	            				|| controlPanel.getVisibility()!=View.GONE
	            				|| groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
		            	{
	            			return false;
		            	}
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	              	    {
	            			setupFocus();
	              	    }
	              	    else if(channelOptionsPanel.getVisibility()==View.GONE)
	              	    {
	              	    	channelListView.smoothScrollToPosition((channelCount-1));
	              	    	channelListView.setSelection((channelCount-1));
	              	    }
	              	    else
	              	    {
	              	    	updateFocusLinks();
	              	    }
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(channelOptionsPanel.getVisibility()==View.GONE)
	            			{
	              	    		Log.v("global_channel_lenght_3",String.valueOf(channelCount));
	              	    		Log.v("get_item_left",String.valueOf(channelListView.getSelectedItemPosition()));
	                			// Left jumps six rows up and stops at 0: selected 10 gives 4, and
	                			// selected 4 gives -2, so row 0.
	                			int jumpTarget= channelListView.getSelectedItemPosition()-6;
	                			if(jumpTarget<=0)
	                			{
	                				channelListView.smoothScrollToPosition(0);
		                			channelListView.setSelection(0);
	                			}
	                			else 
	                			{
	        	                	channelListView.smoothScrollToPosition(jumpTarget);
	        	                	channelListView.setSelection(jumpTarget);
	                			}
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                
	            	    return false;
	            } 
	            else if(pressedKey==KeyEvent.KEYCODE_ENTER || pressedKey==KeyEvent.KEYCODE_DPAD_CENTER)
	            {
	            // OK or Enter in full screen shows the controls and focuses epgButton. Only
	            // controlBar hides itself after 5000 ms; controlsLayout stays until back is
	            // pressed.
	            if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	           		     && epgPanel.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE)
	               {
	            	if (epgButton != null)
	            	epgButton.requestFocus();
	        		controlsLayout.setVisibility(View.VISIBLE);
	        		controlBar.setVisibility(View.VISIBLE);
	        		controlBar.postDelayed(new Runnable() 
	                {
	                    @Override
	                    public void run()
	                    {
	                   controlBar.setVisibility(View.GONE);
	                    }
	                 }, 5000L);
	            }
	            	return false;
	            }
	            else if(pressedKey == KeyEvent.KEYCODE_MENU)
	            {
	            	// Menu always goes fullscreen and shows the control row and the bar. Only the
	            	// bar hides itself after 5000 ms.
	            	groupContainer.setVisibility(View.GONE);
	        		epgContainer.setVisibility(View.GONE);
	        		channelPanel.setPadding(0, 0, 0, 0);
	        		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	          		containerParams.setMargins(0, 0, 0, 0);
	          		playerContainer.setLayoutParams(containerParams);
	            	
	            	if (epgButton != null)
	            	epgButton.requestFocus();
	            	controlsLayout.setVisibility(View.VISIBLE);
	            	controlBar.setVisibility(View.VISIBLE);
	            	
	            	controlBar.postDelayed(new Runnable() 
	                {
	                    @Override
	                    public void run()
	                    {
	            	controlBar.setVisibility(View.GONE);
	                    }
	                 }, 5000L);
	    	       return false;
	                 }
	            else if (pressedKey == KeyEvent.KEYCODE_MENU) 
	            {
	            	if(controlsVisible)
	            	{
	            		 playerView.setUseController(true);
	 	            	groupContainer.setVisibility(View.GONE);
	 					epgContainer.setVisibility(View.GONE);
	 					channelPanel.setPadding(0, 0, 0, 0);
	 					LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
		          		containerParams .setMargins(0, 0, 0, 0);
		          		playerContainer.setLayoutParams(containerParams);
	            	}
          
                  return true;
	            } 
	          // Other keys keep the default handling.
	          return super.onKeyDown(pressedKey, event);
	         }

    /*Favorites_adapter*/
    public class FavoritesLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Posts loadSettings to the main thread. It runs before onPostExecute, so localIp is
            // set before the pack loaders below.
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
            // Last step of the loading chain, which builds the first pack list. Outside kids and
            // sport, when favorites exist the Favorites entry is added first, then ChannelLoadTask
            // appends the home packs and All Bouquet last. Otherwise ChannelLoadTask2 lists the
            // top-level packs.
            if (!categoryType.equals("kids") && !categoryType.equals("sport")) {
                if (channelDb.hasFavorites()) {

                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/2131230908");
                    ch.setType("1");
                    ch.setLocked("0");
                    ch.setParent("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    packItems.add(ch);

                    // When favorites exist, ChannelLoadTask replaces ChannelLoadTask2, so
                    // channel loading with "0" is skipped on this path.
                    new ChannelLoadTask().execute();

                } else {
                    // execute runs onPreExecute at once, so the adapter is cleared before the
                    // Favorites entry below is added, and the posted pack rows come after it.
                    new ChannelLoadTask2().execute("0");

                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.logo_fav);
                    ch.setType("1");
                    ch.setLocked("0");
                    ch.setParent("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    packItems.add(ch);
                }
            } else {
                // Kids and sport also pass "0", but in those categories loadPackRows filters on
                // the flag and ignores the value.
                new ChannelLoadTask2().execute("0");

                    ChannelItem ch = new ChannelItem();
                    ch.setId("-9999");
                    ch.setName("Favorites");
                    ch.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.logo_fav);
                    ch.setType("1");
                    ch.setLocked("0");
                    ch.setParent("0");
                    ch.setHomeIcon(R.drawable.home);
                    ch.setSwitchIcon(R.drawable.switch_empty);
                    ch.setLockIcon(R.drawable.lock_empty);
                    packItems.add(ch);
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

            // Empty text when the entity has no stream. Decrypting that fails, and the cached list
            // is used.
            String responseText = "";
            try {
                // Apache HttpClient GET on this worker thread. Any exception is logged and leaves
                // liveUpdateFlag null.
                HttpClient httpCleint = new DefaultHttpClient();

                HttpGet getRequest = new HttpGet(params[0]);

                HttpResponse getResponse = httpCleint.execute(getRequest);

                InputStream inputStream = getResponse.getEntity().getContent();

                if (inputStream != null) {
                    responseText = readStreamToString(inputStream);
                }

                // The answer is encrypted, so parseUpdateInfo reads the decrypted JSON.
                parseUpdateInfo(decryptAes(responseText));//App update info

                publishProgress(responseText);
            } catch (Exception e) {
                Log.v("background_problem_5", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The value "no", or no answer from the check, selects the cached getall_live file.
            // Anything else downloads a new archive from liveArchiveUrl.
            if(liveUpdateFlag == null || liveUpdateFlag.equals("no")){
                Log.v("cheking_test", "old_live");
                try {

                    // The cached list is parsed on the main thread. A JSONException leaves the
                    // fields from any earlier parse.
                    channelJson = new JSONObject(readJsonFile("getall_live"));

                    liveListData = channelJson.getJSONArray("data");
                    liveListEntry = liveListData.getJSONObject(0);
                    liveChannelsJson = liveListEntry.getJSONArray("c_iptv");
                    packsJson = liveListEntry.getJSONArray("b_iptv");
                    serverSettings = liveListEntry.getJSONArray("url");

                }catch (JSONException e){}
                // Next step, the EPG check, which sends the stored HASH as ne.
                new EpgFetchTask2().execute(apiUrl + "?login=" + activeCode + "&uid=" + uid + "&type=epg&ne=" + hashValue);
            }else{
                Log.v("cheking_test", "new_live");
                new LiveJsonDownloadTask().execute(liveArchiveUrl);
            }
        }
    }

    /**
     * Second live step when an update is announced. It downloads the archive, sets the old list
     * aside and then starts ArchiveExtractTask, which runs even after a failed download.
     */
    public class LiveJsonDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            File file = new File(appFilesDir+"/getall_live.json");
            // The download goes to liveArchiveFile, the archive. The readable list only appears after
            // ArchiveExtractTask unpacks it into appFilesDir.
            downloadFile(strings[0], liveArchiveFile);
            // The old extracted list is set aside once the whole archive is in: a failed download
            // keeps it, and ArchiveExtractTask brings it back if the archive does not extract.
            if (file.exists() && liveArchiveFile.exists()) {
                file.renameTo(new File(appFilesDir+"/getall_live.json.old"));
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            new ArchiveExtractTask().execute();
            super.onPostExecute(s);
        }
    }

    /**
     * Unpacks the live archive into appFilesDir and restores the set-aside list on failure.
     * Afterwards it deletes the archive and starts LiveListParseTask.
     */
    public class ArchiveExtractTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            File setAside = new File(appFilesDir+"/getall_live.json.old");
            try {
                // On an IOException the list set aside comes back. The archive is still deleted
                // afterwards and parsing still starts.
                extractTarGz(liveArchiveFile, appFilesDir);
                setAside.delete();

            } catch (IOException e) {
                e.printStackTrace();
                setAside.renameTo(new File(appFilesDir+"/getall_live.json"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            liveArchiveFile.delete();
            new LiveListParseTask().execute();
            super.onPostExecute(s);
        }
    }

    /**
     * Parses getall_live into the live JSON fields on a worker thread, then starts the EPG check.
     * A JSONException is swallowed, and the fields keep any earlier values.
     */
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

                liveListData = channelJson.getJSONArray("data");
                liveListEntry = liveListData.getJSONObject(0);
                liveChannelsJson = liveListEntry.getJSONArray("c_iptv");
                packsJson = liveListEntry.getJSONArray("b_iptv");
                serverSettings = liveListEntry.getJSONArray("url");

            }catch (JSONException e){}

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            new EpgFetchTask2().execute(apiUrl + "?login=" + activeCode + "&uid=" + uid + "&type=epg&ne=" + hashValue);

            super.onPostExecute(s);
        }
    }


    /**
     * Same steps as SearchTask, except that searchChannels runs on the worker thread and appends
     * to channelItems2 there.
     */
    public class ChannelSearchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            channelLoadingLayout.setVisibility(View.VISIBLE);
            channelAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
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


    /**
     * Runs updateCurrentPrograms for a pack id on a worker thread, then notifies channelAdapter so
     * the new programme texts show.
     */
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
            programAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... strings) {

            // Same flow as FetchEpgPackTask. The posted loadEpgList runs before onPostExecute
            // notifies the adapter.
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
            if (s[0] != null) {
                programAdapter.notifyDataSetChanged();
                epgInfoLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(s);
        }
    }



    /*ChannelDbLoadTask*/
    public class ChannelDbLoadTask extends AsyncTask<String, String, String[]> {
        /**
         * Builds the Favorites channel list from the local store. This step shows the overlay and
         * clears the adapter, the rows are read and built on the main thread, and onPostExecute
         * removes the overlay.
         */
        @Override
        protected void onPreExecute() {
            channelAdapter.clear();
            channelLoadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... strings) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cursor channelRows = null;
                    try {
                        // Kids and sport read their own favorites queries, and other categories
                        // read all favorites.
                        if (categoryType.equals("kids")) {
                            channelRows = channelDb.getKidsChannels();
                        } else if (categoryType.equals("sport")) {
                            channelRows = channelDb.getSportChannels();
                        } else {
                            channelRows = channelDb.getAllChannels();
                        }

                        int channelNo = 0;

                        while (channelRows.moveToNext()) {
                            // channelNo numbers the names from 1 and ends up as channelCount.
                            channelNo = channelNo + 1;

                            ChannelItem2 ch = new ChannelItem2();
                            // Columns are read by position: 0 id, 1 name, 2 logo, 3 ch, 4 parent,
                            // 5 epgid, 6 vbb, 7 kids, 8 sport, 9 locked.
                            ch.setId(channelRows.getString(0));
                            ch.setName(channelNo + ". " + channelRows.getString(1));
                            ch.setLogo(channelRows.getString(2));
                            ch.setCh(channelRows.getString(3));
                            ch.setParent(channelRows.getString(4));
                            // Every row here is a favorite, so its star is always full.
                            ch.setFavoriteIcon(R.drawable.star_fully);
                            ch.setEpgId(channelRows.getString(5));
                            ch.setVbb(channelRows.getString(6));
                            ch.setKids(channelRows.getString(7));
                            ch.setSport(channelRows.getString(8));
                            ch.setLocked(channelRows.getString(9));

                            // The stored vbb is used as it is, and "ch0000" gives the faded replay
                            // icon.
                            if (!channelRows.getString(6).equals("ch0000")) {
                                ch.setReplayIcon(R.drawable.replay);
                            } else {
                                ch.setReplayIcon(R.drawable.replay_trans);
                            }
                            if (channelDb.isChannelLocked(Integer.valueOf(channelRows.getString(0)))) {
                                ch.setLockIcon(R.drawable.lock_fully);
                            } else {
                                ch.setLockIcon(R.drawable.lock_empty);
                            }

                            JSONObject epgEntry;
                            JSONObject nextEntry;

                            try {

                                for (int j = 0; j < epgArray.length(); j++) {

                                    epgEntry = epgArray.getJSONObject(j);

                                    // The following entry holds the next program, if there is one
                                    if (j < epgArray.length() - 1) {
                                        nextEntry = epgArray.getJSONObject(j+1);
                                    } else {
                                        nextEntry = epgArray.getJSONObject(j);
                                    }

                                    // As in searchChannels, the programme belongs to the channel
                                    // when its ch equals the channel id.
                                    if (epgEntry.getString("ch").equals(channelRows.getString(0))) {
                                        Long tsLong = System.currentTimeMillis() / 1000;
                                        Long tsBeginLong = Long.valueOf(epgEntry.getString("begintime"));
                                        Long tsEndLong = Long.valueOf(epgEntry.getString("endtime"));

                                        if (tsLong >= tsBeginLong && tsLong < tsEndLong) {
                                            ch.setCurrentTitle(epgEntry.getString("title"));
                                            ch.setProgress(calcProgressPercent(String.valueOf(tsBeginLong), String.valueOf(tsEndLong)));
                                            ch.setCurrentStart(formatTime(tsBeginLong));
                                            ch.setCurrentEnd(formatTime(tsEndLong));

                                            // Only a following entry of the same channel is its next programme.
                                            if (j < epgArray.length() - 1 && nextEntry.getString("ch").equals(epgEntry.getString("ch"))) {
                                                ch.setNextTitle(nextEntry.getString("title"));
                                                ch.setNextStart(formatTime(Long.valueOf(nextEntry.getString("begintime"))));
                                                ch.setNextEnd(formatTime(Long.valueOf(nextEntry.getString("endtime"))));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            channelItems2.add(ch);
                        }
                        // Not reached if an exception ends the walk. The empty catch then leaves
                        // the old channelCount and the rows built so far.
                        channelCount = channelNo;
                    } catch (Exception e) {
                    } finally {
                        // closed also when a row ends the walk early
                        if (channelRows != null) channelRows.close();
                    }
                    channelAdapter.notifyDataSetChanged();
                }
            });

            return strings;
        }

        @Override
        protected void onPostExecute(String[] s) {
            // execute() with no arguments passes an empty array, which is not null, so this branch
            // always runs.
            if (s != null) {
                channelLoadingLayout.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }


    /**
     * EPG check. It GETs the given URL, decrypts the body and reads link and update. It then
     * either parses the cached getall_epg or starts EpgDownloadTask, and both paths end in
     * FavoritesLoadTask.
     */
    public class EpgFetchTask2 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String responseText = "";
            try {
                HttpClient httpCleint = new DefaultHttpClient();

                HttpGet getRequest = new HttpGet(params[0]);

                HttpResponse getResponse = httpCleint.execute(getRequest);

                InputStream inputStream = getResponse.getEntity().getContent();

                if (inputStream != null) {
                    responseText = readStreamToString(inputStream);
                }

                parseVersionInfo(decryptAes(responseText));

                publishProgress(responseText);
            } catch (Exception e) {
                Log.v("background_probleme_6", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The value "no", or no answer from the check, selects the cached getall_epg file.
            // Otherwise the EPG is downloaded from epgArchiveUrl.
            if (epgUpdateFlag == null || epgUpdateFlag.equals("no")) {
                Log.v("cheking_test", "old_epg");

                try {
                    Log.v("getting_epg", "yes_4318");
                    // The cached EPG is parsed on the main thread. A JSONException leaves epgArray
                    // as it was.
                    globalState.setConfig(new JSONObject(readJsonFile("getall_epg")));
                    epgArray = globalState.getConfig().getJSONArray("epg");
                } catch (JSONException e) {
                    Log.v("epg json error", e.getLocalizedMessage());
                }

                new FavoritesLoadTask().execute();

            } else {
                Log.v("cheking_test", "new_epg");
                new EpgDownloadTask().execute(epgArchiveUrl);
            }
        }
    }


    private class PlayerEventListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The row is rebuilt on every report, before the groups are compared.
            buildTrackButtons();
            if (trackGroups != lastSeenTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = liveTrackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroups = trackGroups;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // With channelPanel and epgContainer gone, the control row and bar are shown along
            // with the red failure text.
            if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE); }
            bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
            bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.rouge));
        }

        // Playback state: 2 buffering, 3 ready, 4 ended
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // At the end of a stream in fullscreen, the controls are shown.
            if(playbackState == Player.STATE_ENDED && channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                controlsLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.VISIBLE);
            }
            // Buffering shows the overlay and the yellow loading text, and in fullscreen also the
            // bar.
            if(playbackState == Player.STATE_BUFFERING){
                bufferingLayout.setVisibility(View.VISIBLE);
                bufferingMessage.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                Log.v("loading", "now");
                bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.yellow));
                if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE)
                controlBar.setVisibility(View.VISIBLE);
            }
            // Ready hides the overlay and shows green text. In fullscreen it also shows the bar
            // and hides the bar and row after 5000 ms.
            if(playbackState == Player.STATE_READY){
                bufferingLayout.setVisibility(View.GONE);
                bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_playing));

                bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.green));
                if(channelPanel.getVisibility()== View.GONE && epgContainer.getVisibility() == View.GONE) {
                    controlBar.setVisibility(View.VISIBLE);
                    controlBar.postDelayed(() -> {
                        controlBar.setVisibility(View.GONE);controlsLayout.setVisibility(View.GONE);
                    }, 5000);
                }
            }
            // Also rebuilt on every state change, which picks up tracks mapped since the last
            // build.
            buildTrackButtons();

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlaybackError();
        }

        @Override
        public void onMetadata(Metadata metadata) {
            // Logs ID3 text frames and ignores other metadata entries.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                    Log.v("onMetadata","onMetadata: [ "+ textInformationFrame.description +" - " + textInformationFrame.value+"]");

                }
            }
        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                      MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                      LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.v("onLoadCompleted", "onLoadCompleted: [ ]");
            Log.v("onLoad_Compelted",String.valueOf(loadEventInfo.uri));
        }

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                      LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            Log.v("onLoad_Started", String.valueOf(loadEventInfo.uri));
        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                      LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    }


    /**
     * Loads the channel table into packItems, then appends the "All Bouquet" entry. The result
     * is the same argument array passed to execute.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // Hides the loading overlay once the rows posted by doInBackground are in place.
            channelLoadingLayout.setVisibility(View.GONE);
            // param is never null here, since execute() passes an empty array.
            if (result != null) {
            // Appends All Bouquet last. Its id 8888 and type "2" make a click open the top-level
            // packs.
            ChannelItem bouquet = new ChannelItem();
            bouquet.setId("8888");
            bouquet.setName("All Bouquet");
                bouquet.setLogo("android.resource://"+DB_List_epg_player_exo.this.getPackageName()+"/2131230902");
            bouquet.setType("2");
            bouquet.setParent("0");
            bouquet.setLocked("0");
            bouquet.setHomeIcon(R.drawable.home);
            bouquet.setSwitchIcon(R.drawable.switch_empty);
            bouquet.setLockIcon(R.drawable.lock_empty);
            packItems.add(bouquet);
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
                         Cursor homePackRows = null;
                         try {

                             // Columns are read by position: 1 id, 2 name, 3 logo, 4 type, 5
                             // parent, 8 locked. Column 0 is not read.
                             homePackRows = channelDb.getChannelCursor();
                             while (homePackRows.moveToNext()) {
                                 ChannelItem packItem = new ChannelItem();
                                 packItem.setId(homePackRows.getString(1));
                                 packItem.setName(homePackRows.getString(2));
                                 packItem.setLogo(homePackRows.getString(3));
                                 packItem.setType(homePackRows.getString(4));
                                 packItem.setParent(homePackRows.getString(5));
                                 packItem.setLocked(homePackRows.getString(8));
                                 // Every row gets the filled home icon.
                                 packItem.setHomeIcon(R.drawable.home);
                                 packItem.setSwitchIcon(R.drawable.switch_empty);
                                // The pack shows as locked when the pack lock table has it or its
                                // locked column is "1".
                                if(channelDb.isPackLocked(Integer.valueOf(homePackRows.getString(1)))|| packItem.getLocked().equals("1")) {
                                     packItem.setLockIcon(R.drawable.lock_fully);
                                }else{
                                    packItem.setLockIcon(R.drawable.lock_empty);
                                 }

                                 // packItems is only changed on the UI thread, both here and in
                                 // onPostExecute.
                                 packItems.add(packItem);
                             }
                         }catch (Exception e){

                         } finally {
                             // closed also when a row ends the walk early
                             if (homePackRows != null) homePackRows.close();
                         }
                     }
                     });


            return param;
        }
    }

    /**
     * First step of the chain. It measures the cached live list and sends its size with the live
     * check.
     */
    public class LiveLengthTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            // The overlay stays up through the chain until ChannelLoadTask2 or ChannelLoadTask,
            // started by FavoritesLoadTask, hides it.
            channelLoadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // With type=ip, ne carries the cached file size, which is 0 when there is no cached
            // file.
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

    /**
     * Fetches a channel's replay programmes, groups them by day and shows the day list. It then
     * loads the first day through EpgFetchTask.
     */
    public class ReplayDateFetchTask extends AsyncTask<String, String, String> {

        // The dates read in the background; they join replayDates on the UI thread.
        private final ArrayList<ReplayPackItem> dates = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // The adapter is cleared and the count reset on the main thread, before the request.
            replayDateAdapter.clear();
            replayDateCount = 0;
        }


        @Override
        protected void onPostExecute(final String result) {

            replayDates.addAll(dates);
            // replayDateCount here is the number of date groups built in doInBackground.
            if (replayDateCount != 0) {

                channelOptionsPanel.setVisibility(View.VISIBLE);
                replayDateAdapter.notifyDataSetChanged();
                // The first day group loads right away and is shown as the chosen day.
                new EpgFetchTask().execute(apiBaseUrl+"/vbb.php?channel="+replayChannelId,replayDates.get(0).getDate());
                replayDateText.setText(replayDates.get(0).getDate());

            } else {
                Toast.makeText(getBaseContext(), "No replay was found", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(final String... param) {

            try {

                HttpClient client = new DefaultHttpClient();
                // GET on the worker thread. This answer is parsed as plain JSON, without
                // decryption.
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
                    // replayRawCount is the raw entry count, including entries that share a date.
                    replayRawCount = mainArray.length();

                    // A starting value that no formatDay label equals, so the first entry always
                    // opens a group.
                    String topDate = "00/00/0000";

                    replayDateCount = 0;
                    for (int q=0; q < mainArray.length(); q++){
                        JSONObject object = mainArray.getJSONObject(q);
                        // Only consecutive repeats collapse. Begin days A, A, B, A give the dates
                        // A, B, A and replayDateCount = 3.
                        if (!topDate.equals(formatDay(Long.valueOf(object.getString("begintime"))))) {
                            ReplayPackItem dateItem = new ReplayPackItem();
                            dateItem.setDate(formatDay(Long.valueOf(object.getString("begintime"))));
                            dates.add(dateItem);
                            topDate = formatDay(Long.valueOf(object.getString("begintime")));
                            replayDateCount++;
                        }

                    }

                } catch (JSONException e) {
                    Log.v("error_readjson",e.getLocalizedMessage());
                }


            } catch (Exception e) {
                Log.v("background_probleme_1",e.getMessage());
            }
            // This always returns null. The outcome is read from replayDateCount and replayDates.
            return null;
        }


    }


    /**
     * Fetches the channel's replay programmes and keeps those whose begin day label equals
     * params[1], numbering them from 1. It then shows and focuses the list.
     */
    public class EpgFetchTask extends AsyncTask<String, String, String> {
        // The programmes read in the background; they join replayItems on the UI thread.
        private final ArrayList<ReplayItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            replayListAdapter.clear();
            replayEntryCount = 0;
        }


        @Override
        protected void onPostExecute(final String result) {

            replayItems.addAll(items);
            // replayEntryCount is the count of all entries in the response, not of those matching the
            // date. The list opens even when no entry fell on that day.
            if (replayEntryCount != 0) {
                channelOptionsPanel.setVisibility(View.VISIBLE);
                replayListAdapter.notifyDataSetChanged();
                // The focus and the scroll to the first row are posted to run 500 ms after the
                // adapter is notified.
                replayList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replayList.requestFocus();
                        replayList.smoothScrollToPosition(0);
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
                    replayEntryCount = mainArray.length();
                    int index = 1;
                    for (int q=0; q < mainArray.length(); q++){
                        JSONObject channelObject = mainArray.getJSONObject(q);
                        // Both sides use formatDay, so a programme matches when its begin time
                        // falls on the chosen day in the device's zone.
                        if (param[1].equals(formatDay(Long.valueOf(channelObject.getString("begintime")))) ){
                            ReplayItem replayEntry = new ReplayItem();
                            // Number text such as "1. ", passed to the replay player as ID.
                            replayEntry.setNumber(index+". ");
                            replayEntry.setTitle(channelObject.getString("title"));
                            replayEntry.setLink(channelObject.getString("link"));
                            replayEntry.setStartTime(formatTime(Long.valueOf(channelObject.getString("begintime"))));
                            replayEntry.setEndTime(formatTime(Long.valueOf(channelObject.getString("endtime"))));
                            replayEntry.setDate(formatDay(Long.valueOf(channelObject.getString("begintime"))));
                            items.add(replayEntry);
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
     * Turns flings on the fullscreen player into channel switches and into the vertical actions.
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
                // The larger axis decides, and a fling must travel more than 100 pixels at more
                // than 100 pixels per second. dx 150, dy 40 and vx 500 switch to the next channel,
                // and dx -150 switches to the previous one.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            selectNextChannel();
                        } else {
                            selectPreviousChannel();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    // Downward flings call stopPlayback, and upward flings call pausePlayback.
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
