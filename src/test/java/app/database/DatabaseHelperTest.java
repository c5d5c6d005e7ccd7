/*
 * Checks the two favourites tables of DatabaseHelper. A toggle call adds or removes a row, a
 * lookup by id reflects it, and the list getter returns the stored model objects.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.Ringtone;
import model.Wallpaper;

/** The favourites tables through DatabaseHelper, as the app creates it at start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Built on the Robolectric application; Robolectric gives each test its own application, so
     * each test starts with no favourites.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void ringtoneFavouriteIsAddedListedAndRemoved() {
        // The server's song id and ringtone_id differ; the favourite is keyed on the latter.
        Ringtone song = new Ringtone("7", "2", "Tone 7", "1007", "http://x/t7.wav", "5", "1", "2",
                "Pop", "", "", "Author", "CC0", "", "");
        // toggleSong returns true when it added and false when it removed. Calling it twice with
        // the same song is therefore add, then delete.
        assertTrue(db.toggleSong(song));
        // Looked up by "1007", the ringtone_id, not by the song id "7".
        assertTrue(db.hasSongForRadio("1007"));
        assertEquals(1, db.getSongs().size());
        assertEquals("Tone 7", ((Ringtone) db.getSongs().get(0)).getTitle());

        assertFalse(db.toggleSong(song));
        assertFalse(db.hasSongForRadio("1007"));
        assertTrue(db.getSongs().isEmpty());
    }

    @Test
    public void wallpaperFavouriteIsAddedListedAndRemoved() {
        Wallpaper wallpaper = new Wallpaper("12", "3", "Nature", "http://x/w12.png", "http://x/w12t.png",
                "1,4", "20", "3", "4.5", "2", "sky", "Portrait", false);
        // Same toggle contract, keyed by the wallpaper's pid "12".
        assertTrue(db.toggleFav(wallpaper));
        assertTrue(db.isFav("12"));
        assertEquals("12", ((Wallpaper) db.getFavs().get(0)).getPid());

        assertFalse(db.toggleFav(wallpaper));
        assertFalse(db.isFav("12"));
        assertTrue(db.getFavs().isEmpty());
    }
}
