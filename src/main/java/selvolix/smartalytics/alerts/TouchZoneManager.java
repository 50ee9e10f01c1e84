package selvolix.smartalytics.alerts;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.Prefs;

import java.util.List;
import java.util.Vector;

/**
 * Dead touch-screen zones: a scan records pending zones at the touched points; displayZones()
 * turns them into the saved zones and covers each with an overlay that swallows touches there.
 * Zone points are in the scan layer's coordinates; topOffset (px) moves them to screen
 * coordinates.
 */
public class TouchZoneManager {
    static final String PREF_ZONES = "touchShieldZones";

    public static int topOffset;
    static int zoneColor = 0x80FF0000;

    static final List<Point> pendingZones = new Vector<>();
    static List<Point> zones;
    static final List<View> zoneViews = new Vector<>();

    public static void setZoneColor(int color) {
        zoneColor = color;
    }

    public static int getZoneSize() {
        return UiUtils.dpToPx(24f);
    }

    public static void addPendingZone(int x, int y) {
        pendingZones.add(new Point(x, y));
    }

    public static void clearPendingZones() {
        pendingZones.clear();
    }

    public static boolean isPendingEmpty() {
        return pendingZones.isEmpty();
    }

    public static synchronized boolean hasZones() {
        return !loadZones().isEmpty();
    }

    static synchronized List<Point> loadZones() {
        if (zones == null) {
            zones = new Vector<>();
            String saved = Prefs.getValue(PREF_ZONES);
            if (saved != null && !saved.isEmpty()) {
                for (String point : saved.split(";")) {
                    String[] xy = point.split(",");
                    zones.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                }
            }
        }
        return zones;
    }

    static synchronized void saveZones() {
        StringBuilder saved = new StringBuilder();
        for (Point zone : zones) {
            if (saved.length() > 0) saved.append(';');
            saved.append(zone.x).append(',').append(zone.y);
        }
        Prefs.putValue(PREF_ZONES, saved.toString());
    }

    /**
     * Pending zones of the last scan, if any, replace the saved ones; then every saved zone is
     * covered. Needs the overlay permission.
     */
    public static synchronized void displayZones() {
        loadZones();
        if (!pendingZones.isEmpty()) {
            zones = new Vector<>(pendingZones);
            pendingZones.clear();
            saveZones();
        }
        final List<Point> shown = new Vector<>(zones);
        ThreadHelper.runOnMainThread(() -> {
            removeZoneViews();
            WindowManager windowManager = (WindowManager) Session.getSystemService(Context.WINDOW_SERVICE);
            int size = getZoneSize();
            for (Point zone : shown) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                        Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = zone.x;
                params.y = zone.y + topOffset;
                View view = new View(Session.getContext());
                view.setBackgroundColor(zoneColor);
                // touches on the zone end here
                view.setOnTouchListener((v, e) -> true);
                try {
                    windowManager.addView(view, params);
                    zoneViews.add(view);
                } catch (Exception e) {
                    Logger2.logObjects(">tchz overlay refused ", e);
                }
            }
        });
    }

    /**
     * Removes the overlays and forgets the saved zones.
     */
    public static synchronized void clearZones() {
        zones = new Vector<>();
        saveZones();
        ThreadHelper.runOnMainThread(TouchZoneManager::removeZoneViews);
    }

    static void removeZoneViews() {
        WindowManager windowManager = (WindowManager) Session.getSystemService(Context.WINDOW_SERVICE);
        for (View view : zoneViews) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Logger2.logObjects(">tchz remove failed ", e);
            }
        }
        zoneViews.clear();
    }
}
