/*
 * Static helpers that read private fields and call private methods through reflection, and that
 * merge Android settings tables into one map. Errors never propagate: a failed field read returns
 * null, method call errors are logged and failed queries are printed and skipped.
 */
package selvolix.smartalytics.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectionHelper {

  /**
   * Only fields declared on clazz itself are found, not inherited ones, and target may be null for
   * static fields. Any failure, including a missing field, yields null.
   */
  public static <T> T getField(Class clazz, @Nullable Object target, String fieldName) {
    T result = null;
    try {
      Field field = clazz.getDeclaredField(fieldName);
      field.setAccessible(true);
      result = (T) field.get(target);
    } catch (Exception e) {

    }
    return result;
  }

  /**
   * Matches by name and parameter count only, so every overload with that arity is invoked and the
   * last result is returned. Null args counts as zero arguments.
   */
  public static <T> T invokeMethod(Class clazz, @Nullable Object target, String name, Object... args) {
    int argsNo = args != null ? args.length : 0;
    Method[] methods = clazz.getDeclaredMethods();
    T result = null;
    for (Method method : methods) {
      String methodName = method.getName();
      try {
        if (methodName.equals(name) && method.getParameterTypes().length == argsNo) {
          method.setAccessible(true);
          result = (T) method.invoke(target, args);
        }
      } catch (Throwable t) {
        Logger2.logObjects(">pnch invoke threw ", t);
      }
    }

    return result;
  }

  @NonNull
  public static Map<String, String> readSettings(@Nullable Uri... uris) {
    Map<String, String> result = new HashMap<>();
    ContentResolver cr = Session.getContentResolver();
    String[] projection = {Settings.NameValueTable.NAME, Settings.NameValueTable.VALUE};

    if (uris == null || uris.length == 0) {
      if (Build.VERSION.SDK_INT >= 17) {
        uris = new Uri[]{Settings.System.CONTENT_URI, Settings.Global.CONTENT_URI,
            Settings.Secure.CONTENT_URI};
      } else {
        uris = new Uri[]{Settings.System.CONTENT_URI, Settings.Secure.CONTENT_URI};
      }
    }
    Cursor cursor = null;
    for (Uri uri : uris) {
      try {
        // If a table fails to query, the exception is caught and printed and the loop moves on to
        // the next uri.
        cursor = cr.query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
          do {
            result.put(cursor.getString(0), cursor.getString(1));
          } while (cursor.moveToNext());
        }
      } catch (Exception ignored) {
        ignored.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return result;
  }
}
