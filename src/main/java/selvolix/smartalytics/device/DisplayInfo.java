/*
 * Reads properties of the device's displays: physical diagonal in inches, real pixel size, DPI,
 * density, refresh rates and HDR support. Most getters start from the default display, which
 * getDefaultDisplay2 takes from the window service through Session. Several getters hand a lambda
 * and a fallback value to ObjectUtils.callOrDefaultLogged instead of catching errors themselves.
 * getLargestDisplay ties getDisplays2, getScreenSizeInches and getRealSize together to pick one
 * display. Density is kept in a static field after its first nonzero read.
 */
package selvolix.smartalytics.device;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Pair;

@SuppressWarnings("deprecation")
public class DisplayInfo {

    /**
     * Density cache; 0 means not yet read, so getDensity reads the metrics again for as long as
     * the stored value is 0.
     */
    private static float cachedDensity;

    /**
     * Diagonal of the display in inches, or -1 if it cannot be determined.
     */
    public static double getScreenSizeInches(@Nullable Display display)
    {
        if(display != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

                // xdpi and ydpi are the physical pixels per inch along each axis, which turn pixel
                // counts into inches.
                float dx = dm.xdpi, dy = dm.ydpi;
                int wPix = dm.widthPixels, hPix = dm.heightPixels;
                // From API 17 the real size replaces widthPixels/heightPixels, since getMetrics
                // may leave out areas taken by system decorations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    Point size = new Point();
                    display.getRealSize(size);
                    wPix = size.x;
                    hPix = size.y;
                }

                // Guards the divisions below against a zero DPI.
                if(dx > 0 && dy > 0)
                {
                    double wi = wPix / dx;
                    double hi = hPix / dy;
                    // Example: 1080 x 2400 pixels at 400 dpi gives 2.7 in and 6.0 in, so sqrt(7.29
                    // + 36) = about 6.58 in.
                    double x = Math.sqrt(wi * wi + hi * hi);
                    Logger2.logDebug("scr size [in] " + x + " @ " + wPix + " x " + hPix);
                    // Diagonals of 1 inch or less, or 200 inches or more, are treated as
                    // implausible and reported as -1.
                    return (x > 1 && x < 200) ? x : -1;
                }
        }
        return -1;
    }

    @RequiresApi
    @Nullable
    public static Display[] getDisplays2()
    {
        // Both the lookup and the call are gated on API 17, so older devices get null.
        DisplayManager dm = Build.VERSION.SDK_INT >= 17 ? (DisplayManager)
                Session.getSystemService(Context.DISPLAY_SERVICE) : null;
        return Build.VERSION.SDK_INT >= 17 ? dm.getDisplays() : null;
    }

    /**
     * Wrapper for getDefaultDisplay
     */
    @Nullable
    public static Display getDefaultDisplay2()
    {
        return ((WindowManager)Session.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
    }

    @Nullable
    @RequiresApi
    public static Point getRealSize(Display d){
        // The Point is created only on API 17+, so older devices get null back.
        Point pointDims = (Build.VERSION.SDK_INT >= 17) ? new Point() : null;
        if(pointDims != null && Build.VERSION.SDK_INT >= 17)
            d.getRealSize(pointDims);
        return pointDims;
    }

    public static Display.Mode[] getSupportedModes2() {
        return ObjectUtils.callOrDefaultLogged(()
                -> getDefaultDisplay2().getSupportedModes(), null);
    }

    public static String getHdrTypes() {
        // Builds a comma-separated list; for HDR10 and HLG it returns "HDR 10, HLG HDR".
        StringBuilder sb = new StringBuilder();
        try {
            int[] hdrTypes = getDefaultDisplay2().getHdrCapabilities().getSupportedHdrTypes();
            for(int t : hdrTypes){
                String type = null;
                // Type codes other than the four listed leave type null and are skipped.
                switch (t) {
                    case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION:
                        type = "Dolby Vision";
                        break;
                    case Display.HdrCapabilities.HDR_TYPE_HDR10:
                        type = "HDR 10";
                        break;
                    case Display.HdrCapabilities.HDR_TYPE_HLG:
                        type = "HLG HDR";
                        break;
                    case Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS:
                        type = "HDR 10+";
                        break;
                }
                if(type != null) {
                    if(sb.length() > 0) sb.append(", ");
                    sb.append(type);
                }
            }
        }catch (Throwable e){} // failures keep the types collected so far
        return sb.toString();
    }

    @RequiresApi
    public static Pair<Double, Point> getLargestDisplay()
    {
        // lg.first starts unset, so the first display is always taken; later ones replace it only
        // when strictly larger, so ties keep the earlier display.
        Pair<Double, Point> lg = new Pair<>();
        Display[] displays = getDisplays2();
        if(displays != null && displays.length > 0)
        {
            for(Display dp : displays)
            {
                double iu = getScreenSizeInches(dp);
                Point si = getRealSize(dp);
                if(lg.first == null || iu > lg.first) { // we take the largest display
                    lg.first= iu; lg.second = si;
                }
            }
        }
        // With no displays, the pair comes back just as it was constructed.
        return lg;
    }

    public static float getDesiredMaxLuminance2()
    {
        return ObjectUtils.callOrDefaultLogged(() ->
                        getDefaultDisplay2().getHdrCapabilities().getDesiredMaxLuminance(), 0f);
    }

    public static float getRefreshRate2() {
        return ObjectUtils.callOrDefaultLogged(
                () -> getDefaultDisplay2().getRefreshRate(), 0f);
    }

    public static boolean isWideColorGamut2()
    {
        return ObjectUtils.callOrDefaultLogged(() ->
                getDefaultDisplay2().isWideColorGamut(), false);
    }

    public static DisplayMetrics getDisplayMetrics2(){
        // Comes from Session resources, not from any particular Display.
        return Session.getResources().getDisplayMetrics();
    }

    @Nullable
    public static Float getMaxRefreshRate(Display d){
        Float maxScr = null;
        Display.Mode[] modes = d.getSupportedModes();
        // Keeps the highest rate seen; modes at 60, 90 and 120 give 120, and an empty array gives
        // null.
        for(Display.Mode m : modes){
            float r = m.getRefreshRate();
            if(maxScr == null || maxScr < r) maxScr = r;
        }
        return maxScr;
    }


    public static @Nullable Pair<Float, Float> getDpi(Display defaultDisplay) {
        Pair<Float, Float> dpi = null;
        if(defaultDisplay != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            float x = metrics.xdpi;
            float y = metrics.ydpi;
            dpi = new Pair<>(x, y);
        }
        return dpi;
    }

    public static Pair<Integer, Integer> getScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses getMetrics rather than getRealSize, so the result can be smaller than getRealSize
        // reports.
        getDefaultDisplay2().getMetrics(dm);
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static float getDensity() {
        if(cachedDensity == 0){
            cachedDensity = getDisplayMetrics2().density;
        }
        return cachedDensity;
    }
}
