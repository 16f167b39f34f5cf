/*
 * Robolectric tests of DatabaseHelper, each on a new helper that is closed afterwards. The first
 * test runs add, check and delete for the four favourite and lock lists. The others check that
 * resume points keep one row per id, that still-watching movies are filtered by pack with repeats
 * folded into one row, and that clearHistory removes history but leaves favourites.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void lockedAndFavouriteChannelsAndPacksAreFoundAndRemoved() {
        assertTrue(db.addChannelToFavorites("12", "News", "3", "ch/xxxx/12", "logo12", "epg12", "ch0012", "0", "1", "0"));
        assertTrue(db.addChannelToLock("13", "Late", "3", "ch/xxxx/13", "logo13", "epg13", "ch0000", "0", "0", "1"));
        assertTrue(db.addPackToHome("3", "Sport", "logo3", "1", "0", "0", "1", "0"));
        assertTrue(db.addPackToLock("4", "Adult", "logo4", "1", "0", "0", "0", "1"));
        // Each id is looked up in the list it was added to here, and in the other list of its kind
        // on the next line, so channels or packs written to the wrong list fail the test.
        assertTrue(db.isChannelFavorite(12) && db.isChannelLocked(13) && db.isPackInHome(3) && db.isPackLocked(4));
        assertFalse(db.isChannelFavorite(13) || db.isChannelLocked(12) || db.isPackInHome(4) || db.isPackLocked(3));
        assertTrue(db.hasFavorites());

        assertTrue(db.deleteChannelFromFavorites(12));
        assertTrue(db.deleteChannelFromLock(13));
        assertTrue(db.deletePackFromHome(3));
        assertTrue(db.deletePackFromLock(4));
        assertFalse(db.isChannelFavorite(12) || db.isChannelLocked(13) || db.isPackInHome(3) || db.isPackLocked(4));
        // Deleting rows that are already gone must return false, so each delete reports whether it
        // removed a row rather than always returning true.
        assertFalse(db.deleteChannelFromFavorites(12) || db.deleteChannelFromLock(13) || db.deletePackFromHome(3) || db.deletePackFromLock(4));
        // Only channel 12 was a favourite, so this holds only if the test started with no
        // favourites.
        assertFalse(db.hasFavorites());
    }

    @Test
    public void resumePointsKeepOneRowPerIdAndIgnoreUnknownDurations() {
        // With a duration of 1, no row is stored, so the count stays 0.
        db.insertResumePoint(7, 1000, 1);
        assertEquals(0, db.countProgress("7"));
        db.insertResumePoint(7, 1000, 60000);
        // Both calls use id 7, and the count of 1 shows the later call replaced the earlier row
        // rather than adding a second one.
        db.insertResumePoint(7, 30000, 60000);
        assertEquals(1, db.countProgress("7"));
        Cursor progress = db.getProgress("7");
        assertTrue(progress.moveToFirst());
        // Columns 2 and 3 hold the position and the duration; "30000/60000" proves the second
        // write's position won.
        assertEquals("30000/60000", progress.getString(2) + "/" + progress.getString(3));
    }

    @Test
    public void stillWatchingRowsComeBackInColumnOrderFilteredByPackNewestFirst() {
        db.insertMovie("1", "First", "20", "ch1", "Drama", "d", "a", "2020", "2021-01-01", "logo1", "thumb1", "tr1", "7", "fr", "en");
        db.insertMovie("2", "Second", "20", "ch2", "Comedy", "d", "a", "2021", "2021-02-01", "logo2", "thumb2", "tr2", "6", "en", "fr");
        // This movie is in pack 21, so getStillWatching(20) must leave it out.
        db.insertMovie("3", "Other pack", "21", "ch3", "Drama", "d", "a", "2022", "2022-01-01", "logo3", "thumb3", "tr3", "5", "en", "");
        // Inserting movie 1 again makes it the newest, so the order is 1 then 2, not the insertion
        // order 1, 2. The count of 2 shows the repeat does not add a row.
        db.insertMovie("1", "First", "20", "ch1", "Drama", "d", "a", "2020", "2021-01-01", "logo1", "thumb1", "tr1", "7", "fr", "en");
        Cursor movies = db.getStillWatching(20);
        assertEquals(2, movies.getCount());
        movies.moveToFirst();
        String[] row = new String[15];
        for (int i = 0; i < 15; i++) {
            row[i] = movies.getString(i);
        }
        // All 15 columns come back in the same order as insertMovie's arguments.
        assertEquals("1|First|20|ch1|Drama|d|a|2020|2021-01-01|logo1|thumb1|tr1|7|fr|en", String.join("|", row));
        movies.moveToNext();
        assertEquals("2", movies.getString(0));
    }

    @Test
    public void clearHistoryEmptiesHistory() {
        db.insertResumePoint(7, 1000, 60000);
        db.insertMovie("1", "First", "20", "ch1", "Drama", "d", "a", "2020", "2021-01-01", "logo1", "thumb1", "tr1", "7", "fr", "en");
        db.insertEpisode("5", "Ep", "logo", "ch", "g", "d", "a", "2020", "2020-01-01", "fr", "thumb", "tr", "7", null, null);
        db.insertPack("9", "Show", "logo", "thumb", "1", "0", "1", "poster", "7", "d", "a");
        db.addChannelToFavorites("12", "News", "3", "ch/xxxx/12", "logo12", "epg12", "ch0012", "0", "1", "0");
        db.clearHistory();
        assertEquals(0, db.countProgress("7"));
        // Movies are cleared too; the inserted episode and pack are not checked.
        assertEquals(0, db.getStillWatching(20).getCount());
        assertTrue(db.isChannelFavorite(12));
    }
}
