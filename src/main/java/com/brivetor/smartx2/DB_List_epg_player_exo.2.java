package com.brivetor.smartx2;

import adapters.ChannelAdapter;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import database.DatabaseHelper;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import models.ChannelItem2;
import models.EpgEntry;
import models.EpgItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists channels by category and shows their EPG. Channel, settings and EPG data
 * come from JSON arrays.
 */
public class DB_List_epg_player_exo extends Activity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2 {

    static String categoryType;
    static String serverIp;
    static String localIp;
    static String apiBaseUrl;

    LinearLayout channelPanel, levelPanel, controlPanel, bottomContainer;

    ListView categoryList, epgListView, channelListView, epgList;

    Button submitButton;

    TextView channelNameText;

    EditText passwordInput;

    JSONArray channelsArray;
    JSONArray settingsArray;
    JSONArray epgArray;
    ChannelAdapter channelAdapter;

    DatabaseHelper appSettings;

    ArrayList<ChannelItem2> channelItems2;
    ArrayList<EpgItem> epgItems;
    ArrayList<EpgEntry> epgEntries;

    int channelCount;
    int selectedIndex;
    int categoryIndex;

    String channelKey;
    String currentKey;

    /**
     * Appends the channels of one category to channelItems2 without clearing it first, numbering
     * their names from "1. ". The "kids" and "sport" category types narrow the list further by the
     * channel's kids or sport flag. The locked flag is not used as a filter here, unlike in
     * searchChannels. categoryType must be non-null. loadSettings must have run before this, or
     * the logo URLs start with "null".
     */
    private void loadChannels2(String categoryId) {
        JSONObject channelData;
        ChannelItem2 channel2;
        int position = 1;

        try {
            for (int i = 0; i < channelsArray.length(); i++) {
                channelData = channelsArray.getJSONObject(i);
                channel2 = new ChannelItem2();
                if (categoryType.equals("kids")) {
                    if (channelData.getString("kids").equals("1")) {
                        if (channelData.getString("parent").equals(categoryId)) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setChannel(channelData.getString("ch"));
                            // Logo paths from the JSON are relative and get the local server
                            // address from settings prepended.
                            channel2.setLogo(localIp + channelData.getString("logo"));
                            channel2.setEpgId(channelData.getString("epgid"));
                            channel2.setKids(channelData.getString("kids"));
                            channel2.setSport(channelData.getString("sport"));
                            channel2.setLocked(channelData.getString("locked"));
                            // Concatenating a prefix and comparing to "vbb_null" matches only when
                            // vbb reads as the text "null", which is also how a JSON null comes
                            // back from getString. Such channels get the transparent replay icon
                            // and the placeholder vbb "ch0000"; any other value, including an
                            // empty string, counts as replayable.
                            if (("vbb_" + channelData.getString("vbb")).equals("vbb_null")) {
                                channel2.setReplayIcon(R.drawable.replay_trans);
                                channel2.setVbb("ch0000");
                            } else {
                                channel2.setVbb(channelData.getString("vbb"));
                                channel2.setReplayIcon(R.drawable.replay);
                            }
                            // Integer.valueOf throws NumberFormatException on a non-numeric id.
                            // The JSONException handler below does not catch it.
                            if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel2.setLockIcon(R.drawable.lock_empty);
                            }
                            channelItems2.add(channel2);
                            // Only channels actually added advance the position, so the numbering
                            // has no gaps.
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
                                channel2.setChannel(channelData.getString("ch"));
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
                                if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                                    channel2.setFavoriteIcon(R.drawable.star_fully);
                                } else {
                                    channel2.setFavoriteIcon(R.drawable.star_empty);
                                }
                                if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
                                    channel2.setLockIcon(R.drawable.lock_fully);
                                } else {
                                    channel2.setLockIcon(R.drawable.lock_empty);
                                }
                                channelItems2.add(channel2);
                                position++;
                            }
                        }
                    } else {
                        if (channelData.getString("parent").equals(categoryId)) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setChannel(channelData.getString("ch"));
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
                            if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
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
            // If a JSON field is missing, the items added before it stay in the list. channelCount
            // keeps its old value because the assignment above is skipped.
            Toast.makeText(getBaseContext(), R.string.refresh_from_settings, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Appends every channel whose name contains searchQuery, ignoring case, and whose locked flag
     * is "0". In "kids" and "sport" mode, the channel must also have that flag set. Each match
     * gets its current and next programme from epgArray. An empty query matches every name. The
     * whole EPG array is scanned once per matching channel.
     */
    private void searchChannels(String searchQuery) {
        JSONObject channelData;
        ChannelItem2 channel2;
        JSONObject nextEvent;
        int position = 1;

        try {
            int i;
            JSONObject epgEvent;
            for (i = 0; i < channelsArray.length(); i++) {
                channelData = channelsArray.getJSONObject(i);
                channel2 = new ChannelItem2();
                if (categoryType.equals("kids")) {
                    // The lowercase conversion is applied to both sides, so "BBC" matches the
                    // query "bb".
                    if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                            && channelData.getString("kids").equals("1")
                            && channelData.getString("locked").equals("0")) {
                        channel2.setId(channelData.getString("id"));
                        channel2.setName((position) + ". " + channelData.getString("name"));
                        channel2.setParent(channelData.getString("parent"));
                        channel2.setChannel(channelData.getString("ch"));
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
                        if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                            channel2.setFavoriteIcon(R.drawable.star_fully);
                        } else {
                            channel2.setFavoriteIcon(R.drawable.star_empty);
                        }
                        if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
                            channel2.setLockIcon(R.drawable.lock_fully);
                        } else {
                            channel2.setLockIcon(R.drawable.lock_empty);
                        }
                        // Every EPG event is scanned for each matching channel. The channel's id
                        // is compared with the event's ch.
                        for (int j = 0; j < epgArray.length(); j++) {
                            epgEvent = epgArray.getJSONObject(j);
                            // The entry right after the current one is taken as the next programme
                            // without checking its ch. The "next" fields are only right if
                            // epgArray lists each channel's events back to back in time order. For
                            // the last array entry, the current event itself is reused as "next".
                            if (j < epgArray.length() - 1) {
                                nextEvent = epgArray.getJSONObject(j + 1);
                            } else {
                                nextEvent = epgArray.getJSONObject(j);
                            }
                            if (channelData.getString("id").equals(epgEvent.getString("ch"))) {
                                // Timestamps are in seconds, so the current time is cut down from
                                // milliseconds to match begintime and endtime.
                                Long t = System.currentTimeMillis() / 1000;
                                Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                                Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                                // The test is half open, begin <= now < end, with all values in
                                // epoch seconds. With begintime 1000 and endtime 2000, t = 2000 is
                                // no longer current. Only one event can match per channel, unless
                                // events overlap, in which case the last match in array order
                                // wins.
                                if (t >= begintime && t < endtime) {
                                    channel2.setCurrentTitle(epgEvent.getString("title"));
                                    // Progress is recomputed from the same begin and end that were
                                    // just tested, passed as decimal strings.
                                    channel2.setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                                    channel2.setCurrentStart(formatTime(begintime));
                                    channel2.setCurrentEnd(formatTime(endtime));
                                    channel2.setNextTitle(nextEvent.getString("title"));
                                    Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                    channel2.setNextStart(formatTime(begintimeNext));
                                    Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                    channel2.setNextEnd(formatTime(endtimeNext));
                                }
                            }
                        }
                        channelItems2.add(channel2);
                        position++;
                    }
                    channelCount = position;
                } else {
                    if (categoryType.equals("sport")) {
                        if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                                && channelData.getString("sport").equals("1")
                                && channelData.getString("locked").equals("0")) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setChannel(channelData.getString("ch"));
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
                            if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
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
                                        channel2.setNextTitle(nextEvent.getString("title"));
                                        Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                        channel2.setNextStart(formatTime(begintimeNext));
                                        Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                        channel2.setNextEnd(formatTime(endtimeNext));
                                    }
                                }
                            }
                            channelItems2.add(channel2);
                            position++;
                        }
                    } else {
                        if (channelData.getString("name").toLowerCase().contains(searchQuery.toLowerCase())
                                && channelData.getString("locked").equals("0")) {
                            channel2.setId(channelData.getString("id"));
                            channel2.setName((position) + ". " + channelData.getString("name"));
                            channel2.setParent(channelData.getString("parent"));
                            channel2.setChannel(channelData.getString("ch"));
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
                            if (appSettings.isFavorite(Integer.valueOf(channelData.getString("id")))) {
                                channel2.setFavoriteIcon(R.drawable.star_fully);
                            } else {
                                channel2.setFavoriteIcon(R.drawable.star_empty);
                            }
                            if (appSettings.isLocked(Integer.valueOf(channelData.getString("id")))) {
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
                                        channel2.setNextTitle(nextEvent.getString("title"));
                                        Long begintimeNext = Long.valueOf(nextEvent.getString("begintime"));
                                        channel2.setNextStart(formatTime(begintimeNext));
                                        Long endtimeNext = Long.valueOf(nextEvent.getString("endtime"));
                                        channel2.setNextEnd(formatTime(endtimeNext));
                                    }
                                }
                            }
                            channelItems2.add(channel2);
                            position++;
                        }
                    }
                    channelCount = position;
                }
            }
        } catch (JSONException e) {
            // Matches already added stay in channelItems2 when parsing fails partway through.
            e.printStackTrace();
        }
    }

    /**
     * Appends the programmes of one EPG channel to epgItems, numbered from 1. Each one is marked
     * live and given its progress according to calcProgressPercent.
     */
    private void loadEpgList(String epgId) {
        EpgItem epgItem;
        JSONObject epgEvent;
        int currentIndex = 1;

        try {
            for (int i = 0; i < epgArray.length(); i++) {
                epgEvent = epgArray.getJSONObject(i);
                if (epgEvent.getString("epgid").equals(epgId)) {
                    // Events are kept only when par equals the current categoryIndex, compared as
                    // its decimal string. With categoryIndex 3, only par "3" matches.
                    if (epgEvent.getString("par").equals(String.valueOf(categoryIndex))) {
                        epgItem = new EpgItem();
                        epgItem.setIndex(String.valueOf(currentIndex));
                        epgItem.setTitle((currentIndex) + ". " + epgEvent.getString("title"));
                        Long begintime = Long.valueOf(epgEvent.getString("begintime"));
                        epgItem.setStartTime(formatTime(begintime));
                        Long endtime = Long.valueOf(epgEvent.getString("endtime"));
                        epgItem.setEndTime(formatTime(endtime));
                        // -1000: not started yet, 1000: already over
                        int progress = calcProgressPercent(epgEvent.getString("begintime"), epgEvent.getString("endtime"));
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
                        // Numbering counts only the events that passed both filters, so gaps in
                        // the array do not create gaps in the numbers.
                        currentIndex++;
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad event. The events added before it stay in epgItems.
            Log.v("excep", e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds epgEntries from the events of category categoryId, then writes the current and next
     * programme into the adapter's items in place.
     */
    private void updateCurrentPrograms(String categoryId) {
        JSONObject channelData;
        EpgEntry epgEntry1;

        try {
            // Cleared first so repeated calls do not pile up entries from earlier categories.
            epgEntries.clear();
            for (int i = 0; i < epgArray.length(); i++) {
                channelData = epgArray.getJSONObject(i);
                epgEntry1 = new EpgEntry();
                // Only entries whose par equals categoryId are kept, so channels from other
                // categories get no programme data.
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
            // Index i addresses both channelItems2 and channelAdapter. The adapter must hold the
            // same ChannelItem2 objects in the same order, or programme data lands on the wrong
            // row.
            for (int i = 0; i < channelItems2.size(); i++) {
                // Channels are matched to programmes by epgid, not by ch as in searchChannels. The
                // list is limited to entries whose par equals categoryId.
                for (int j = 0; j < epgEntries.size(); j++) {
                    if (channelItems2.get(i).getEpgId().equals(epgEntries.get(j).getEpgId())) {
                        Long t = System.currentTimeMillis() / 1000;
                        Long begintime = Long.valueOf(epgEntries.get(j).getBeginTime());
                        Long endtime = Long.valueOf(epgEntries.get(j).getEndTime());
                        if (t >= begintime && t < endtime) {
                            channelAdapter.getItem(i).setCurrentTitle(epgEntries.get(j).getTitle());
                            channelAdapter.getItem(i).setProgress(calcProgressPercent(String.valueOf(begintime), String.valueOf(endtime)));
                            channelAdapter.getItem(i).setCurrentStart(formatTime(begintime));
                            channelAdapter.getItem(i).setCurrentEnd(formatTime(endtime));
                            // Unlike searchChannels, the last entry gets no "next" values here at
                            // all. Whatever the item held before is left unchanged.
                            if (j < epgEntries.size() - 1) {
                                channelAdapter.getItem(i).setNextTitle(epgEntries.get(j + 1).getTitle());
                                channelAdapter.getItem(i).setNextStart(formatTime(Long.valueOf(epgEntries.get(j + 1).getBeginTime())));
                                channelAdapter.getItem(i).setNextEnd(formatTime(Long.valueOf(epgEntries.get(j + 1).getEndTime())));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // An exception leaves epgEntries partly filled and some adapter items already updated.
            e.printStackTrace();
        }
    }

    /**
     * Only the first settings object is read. A missing key stops the method at that point. Fields
     * assigned before it keep their new values, and the rest keep the old ones. The three fields
     * are static, so every instance of this activity sees the last values loaded.
     */
    private void loadSettings() {
        JSONObject settingsJson;
        try {
            // Throws JSONException when settingsArray is empty, and the catch below then leaves
            // all three fields unchanged.
            settingsJson = settingsArray.getJSONObject(0);
            serverIp = settingsJson.getString("s_ip");
            // localIp is prefixed to every channel logo path.
            localIp = settingsJson.getString("l_ip");
            // apiBaseUrl is read from the "vbb" key of the settings object.
            apiBaseUrl = settingsJson.getString("vbb");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the lowercase hex MD5 of str, always 32 characters, or an empty string if MD5 is
     * unavailable. getBytes uses the platform default charset, so the same text can hash
     * differently where that charset differs.
     */
    public static final String md5Hex(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte messageDigest[] = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte messageDigestByte : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255 before conversion. Byte -1
                // becomes "ff"; without the mask it would become "ffffffff".
                String hex = Integer.toHexString(0xFF & messageDigestByte);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Falls through to the empty-string return below.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Up and down on the password field and the submit button both point at each other. D-pad
     * navigation cycles between just these two views.
     */
    private void setupFocus() {
        // Moving either way from the password field goes to the submit button.
        passwordInput.setNextFocusDownId(R.id.btn_submit);
        passwordInput.setNextFocusUpId(R.id.btn_submit);
        // Moving either way from the submit button goes back to the password field.
        submitButton.setNextFocusDownId(R.id.password_lock);
        submitButton.setNextFocusUpId(R.id.password_lock);
    }
}
