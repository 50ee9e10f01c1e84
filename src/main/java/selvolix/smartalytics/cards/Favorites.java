/*
 * Keeps up to eight favorite cards in memory, keyed by their item text and in insertion order. The
 * map is created lazily by initFavorites. Keys are saved as comma-joined text to the internal file
 * "favorite.keys", and loadFavorites turns them back into cards through KpiCards.getCard. Each
 * change to the map stamps lastChangeTime with elapsedRealtime, so callers can tell when their
 * copy is stale. The country and network codes set through setNetworkCodes feed the card style
 * used to build cards.
 */
package selvolix.smartalytics.cards;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.app2.items.TextItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.CardStyle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Favorites {
    private static Map<String, BaseItem> favoriteMap;
    private static volatile long lastChangeTime;
    private static int countryCode;
    private static int networkCode;

    /**
     * Returns false when the map already holds eight items or the text is null. A key that is
     * already present replaces its card, and a LinkedHashMap keeps the original position. Because
     * the size check comes first, even a replacement fails once the map is full.
     */
    public static boolean add(BaseItem item) {

        initFavorites();
        String key = item.getText();
        if (!isFull() && key != null) {

            favoriteMap.put(key, item);
            lastChangeTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * Returns a new Vector copy, so changes made later through add or remove don't affect a list a
     * caller already holds.
     */
    public static @Nullable List<BaseItem> getFavorites() {

        if (favoriteMap == null) return new Vector<>();
        return new Vector<>(favoriteMap.values());
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    public static @NonNull List<TextItem> getCards() {

        List<TextItem> list = new Vector<>();
        for (Function<CardStyle, BaseItem> cardFn : KpiCards.getAllCards()) {
            CardStyle cardStyle = EvalThemes.createCardDataGreenTheme(countryCode, networkCode);
            BaseItem card = cardFn.apply(cardStyle);
            try {
                list.add(new TextItem((DynamicItem) card));
            } catch (Throwable t) {
                Logger2.logError(">rmcrdmdl fav items threw ", t);
            }
        }
        // The headers go in at fixed indexes after all cards are built. Each insert shifts
        // everything after it, so every index counts the headers already placed; for example
        // "Memory" at 10 follows "Battery" plus nine cards. The last insert, at 49, needs at least
        // 42 cards to have been converted, or add throws IndexOutOfBoundsException. A card that
        // fails the DynamicItem cast is only logged and skipped, which moves every header after it
        // one card later.
        list.add(0, new TextItem("Battery"));
        list.add(10, new TextItem("Memory"));
        list.add(13, new TextItem("Storage"));
        list.add(18, new TextItem("Audio"));
        list.add(23, new TextItem("Display"));
        list.add(25, new TextItem("Internet"));
        list.add(44, new TextItem("Software"));
        list.add(49, new TextItem("Hardware"));
        return list;
    }

      /**
       * Synchronized lazy creation. It returns true only on the call that creates the map, and
       * loadFavorites relies on that to read the file once unless forced.
       */
      protected static synchronized boolean initFavorites() {

        if (favoriteMap == null) {
            favoriteMap = new LinkedHashMap<>();
            return true;
        }
        return false;
    }

    public static boolean isFull() {
        initFavorites();
        return favoriteMap.size() >= 8;
    }

    /**
     * Writes on a pool thread, so the key set is read when the task runs rather than at call time.
     * An empty or missing map writes nothing, and the file keeps its earlier keys.
     */
    public static void persistKeys() {

        if (favoriteMap != null && !favoriteMap.isEmpty()) {
            ThreadHelper.executeOnThreadPool(()->{
                String keys = Formats.joinCollection(favoriteMap.keySet(), ",");
                FileOps.writeFile(keys, FileOps.internalFile("favorite.keys"));
            });
        }
    }

    public static boolean remove(String tag) {

        boolean removed = false;
        if (favoriteMap != null && tag != null) {
            removed = favoriteMap.remove(tag) != null;
            if (removed) lastChangeTime = SystemClock.elapsedRealtime();
        }
        return removed;
    }

    public static void loadFavorites(boolean force) {

        // If the file can't be read or split, four default keys are used instead. Keys that
        // KpiCards.getCard can't resolve are skipped, and add still stops at eight. A forced
        // reload doesn't clear the map first, so it adds to or replaces the current entries.
        if (initFavorites() || force) {
            String[] keys = null;
            try {
                String text = FileOps.readPrivateFile("favorite.keys");
                Logger2.logObjects(">favctrl loaded keys ", text);
                keys = text.split(",");
            } catch (Throwable t) {
                Logger2.logError(">favctrl couldn't load persisted keys due to ", t);
                keys = new String[]{"Battery autonomy", "Free memory", "Free storage", "Internet Speed Test"};
            }

            CardStyle networkInfo = getNetworkInfo();
            for (String key : keys) {
                BaseItem item = KpiCards.getCard(key, networkInfo);
                if (item != null) add(item);
            }
        }
    }

    public static boolean contains(String tag) {

        // Returns false while the map hasn't been created yet.
        if (favoriteMap != null && !favoriteMap.isEmpty()) return favoriteMap.containsKey(tag);
        return false;
    }

    /**
     * Clears the map, then inserts only BaseItem entries whose text is non-null; other objects are
     * ignored. The eight-item limit that add enforces isn't checked here. The timestamp and file
     * are updated only if at least one item was inserted, so an empty list clears memory but
     * leaves the saved keys.
     */
    public static void replaceAll(@NonNull List newList) {

        initFavorites();
        favoriteMap.clear();
        boolean add = false;
        for (Object next : newList) {
            if (next instanceof BaseItem) {
                BaseItem card = (BaseItem) next;
                String key = card.getText();
                if (key != null) {
                    favoriteMap.put(key, card);
                    add = true;
                }
            }
        }
        if (add) {
            lastChangeTime = SystemClock.elapsedRealtime();
            persistKeys();
        }
    }

    public static void setNetworkCodes(int countryCode, int networkCode) {

        Favorites.countryCode = countryCode;
        Favorites.networkCode = networkCode;
    }

    public static CardStyle getNetworkInfo() {
        return EvalThemes.createCardDataGreenTheme(countryCode, networkCode);
    }

}
