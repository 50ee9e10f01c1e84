/*
 * Reads display-related values (screen on or off, brightness, density, real pixel size, lock
 * security level and font scale) from the default display and from system services, keyed by
 * status codes. refresh returns false below API 17 or when no default display is found. Otherwise
 * it clears earlier records, runs the provider for each requested key it knows, stores the string,
 * and returns whether anything was stored. Values that cannot be read are reported as N/A.
 */
package selvolix.smartalytics.battery;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.util.ReflectionHelper;

import java.util.Collection;
import java.util.Map;

import static selvolix.smartalytics.tool.models.StatusCode.CODE_301;
import static selvolix.smartalytics.tool.models.StatusCode.CODE_304;
import static selvolix.smartalytics.tool.models.StatusCode.CODE_311;
import static selvolix.smartalytics.tool.models.StatusCode.CODE_321;
import static selvolix.smartalytics.tool.models.StatusCode.CODE_322;
import static selvolix.smartalytics.tool.models.StatusCode.CODE_323;

public class DisplayCollector  extends Measurement<Measurement.KeyedProvider<Display>>{

  private static DisplayCollector instance;
  /**
   * Set in init and used by lockType, so init must run before any refresh.
   */
  private KeyguardManager keyguardManager;

  private DisplayCollector() {
    register(CODE_301, this::screenState);
    register(CODE_304, this::brightness);
    register(CODE_311, this::density);
    register(CODE_322, this::pixelSize);
    register(CODE_321, this::lockType);
    register(CODE_323, this::fontScale);
    init();
  }

  public static synchronized DisplayCollector getInstance() {
    return instance == null ? (instance = new DisplayCollector()) : instance;
  }

  @Override
  public boolean refresh(Collection<String> keys) {
    if (Build.VERSION.SDK_INT < 17) return false;
    // Cleared so values from a previous refresh do not remain for keys that were not requested
    // this time.
    records.clear();
    Display display = DisplayInfo.getDefaultDisplay2();
    if (display == null) return false;
    boolean stored = false;
    for (String key : keys) {
       KeyedProvider<Display> provider = measurementMethods.get(key);
       if (provider != null) {
         store(key, provider.get(display));
         stored = true;
       }
    }
    return stored;
  }

  public String density(Display display) {
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics( metrics );
    int density = metrics.densityDpi;
    // A density of zero or less is reported as N/A.
    return density > 0 ? String.valueOf(density) : "N/A";
  }

  public String fontScale(Display display) {
    String fontScale = "N/A";
    try {
      Resources resources = Session.getResources();
      fontScale = Formats.formatDoubleFixed(resources.getConfiguration().fontScale, 1);
    } catch (Exception e) {
    }
    return fontScale;
  }

  protected void init() {
    if (Build.VERSION.SDK_INT >= 17) {
      DisplayManager dm = (DisplayManager) Session.getSystemService(Context.DISPLAY_SERVICE);
    }
    keyguardManager = (KeyguardManager) Session.getSystemService(Context.KEYGUARD_SERVICE);
  }

  // 0: no secure lock, 1: secure lock, 3: secure lock with autolock setting
  public String lockType(Display display) {
    // If reading the settings fails, the error is logged and the value stays 1.
    boolean lockSet = keyguardManager.isKeyguardSecure();
    int security = 0;
    if (lockSet) {
      security = 1;
      try {
        Map<?, ?> settings = ReflectionHelper.readSettings();
        String val = (String) settings.get("lock_pattern_autolock");
        if ("1".equals(val)) security = 3;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return String.valueOf(security);
  }

  @SuppressWarnings("deprecation")
  public String screenState(Display display) {
    boolean screenOff;
    // Display.getState exists from API 20; older levels ask PowerManager whether the screen is on.
    if (Build.VERSION.SDK_INT >= 20) {
      screenOff = display.getState() == Display.STATE_OFF;
    } else {
      screenOff = !((PowerManager) Session.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }
    return screenOff ? "OFF" : "ON";
  }

  public String pixelSize(Display display) {
    if (Build.VERSION.SDK_INT < 17) return "N/A";
    Point point = DisplayInfo.getRealSize(display);
    // A null size or a non-positive side gives N/A.
    if (   point == null
        || point.x <= 0
        || point.y <= 0 ) return "N/A";
    else return point.x + "x" + point.y ;
  }

  // real size with the longer side first
  public String landscapePixelSize(Display display) {
    if (Build.VERSION.SDK_INT < 17) return "N/A";
    Point point = new Point();
    display.getRealSize(point);
    if (point.x <= 0 || point.y <= 0) return "N/A";
    else if (point.x > point.y) {
      return point.x + "x" + point.y;
    } else return point.y + "x" + point.x;
  }

  public String brightness(Display display) {
    int brightness = Settings.System.getInt(Session.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,0);
    // The setting ranges from 0 to 255 and is scaled to a percentage with integer division, so 128
    // gives 12800/255 = 50. A value of 0, or a missing setting read as the default 0, gives N/A.
    return brightness > 0 ? Formats.formatFloat(brightness*100/255,0) : "N/A";
  }

}
