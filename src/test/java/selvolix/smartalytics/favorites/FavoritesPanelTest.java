package selvolix.smartalytics.favorites;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import selvolix.smartalytics.activities.MainActivity;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.cards2.DashboardCards;
import selvolix.smartalytics.core.files.FileOps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPanelTest {

    /** J8: in edit mode a tapped favourite is removed, and the remaining keys are stored. */
    @Test
    public void editModeTapRemovesAndStoresKeys() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The favourites are a static registry that outlives one test's application: start from
        // the default ones, as on a fresh install.
        Favorites.replaceAll(new java.util.ArrayList<>());
        Favorites.loadFavorites(true);
        FavoritesPanel panel = new DashboardCards(main, 1080, 1920).favoritesPanel;
        String removed = Favorites.getFavorites().get(0).getText();

        panel.enterEditMode();
        assertTrue(panel.getGrid().isEditMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        panel.getGrid().performItemClick(null, 0, 0);
        assertFalse(Favorites.contains(removed));

        panel.exitEditMode();
        assertFalse(panel.getGrid().isEditMode());
        String stored = null;
        for (int i = 0; i < 500 && (stored == null || stored.contains(removed)); i++) {
            Thread.sleep(20);
            stored = FileOps.readPrivateFile("favorite.keys");
        }
        assertFalse(stored.contains(removed));
        assertTrue(stored.length() > 0);
    }

    /** J8: the chooser's search ignores case, so "Battery" finds the battery cards. */
    @Test
    public void chooserSearchIgnoresCase() {
        Robolectric.buildActivity(MainActivity.class).setup();
        FavoritesChooser chooser = new FavoritesChooser();
        chooser.searchField.setText("Battery");
        assertTrue(chooser.adapter.getCount() > 0);
        assertTrue(chooser.adapter.getItem(0).getText().toLowerCase().contains("battery"));
    }
}
