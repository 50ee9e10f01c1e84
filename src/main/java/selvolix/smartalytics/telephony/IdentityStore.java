/*
 * Process-wide store of identity strings held in one static ConcurrentHashMap: the token, the smid
 * claim taken from it, a temporary id and values put by other code. storeToken parses the token
 * and records both values. getOrCreateTempId reuses the stored temporary id once one exists.
 */
package selvolix.smartalytics.telephony;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdentityStore {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why storeToken checks both before
     * putting them.
     */
    private static volatile Map<String, String> values;
    static{
        values =  new ConcurrentHashMap<>();
    }

    @Nullable
    public static String extractSmid(String token) {
        String smid = null;
        try {
            // Expects three dot-separated parts: header, body and signature. For example, "a.b"
            // returns null.
            String[] parts = (token).split("\\.");
            if (parts == null || parts.length != 3) {
                return smid;
            }

            // The body uses the URL-safe Base64 alphabet, so - and _ are mapped back to + and /
            // before decoding.
            byte[] codedBody = Base64.decode(parts[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            String body = new String(codedBody, Charset.forName("UTF-8"));
            smid = JsonMapper.getTree().parse(body).getAsJsonObject().get("smid").getAsString();
        } catch (Exception e) {
            // Any failure ends here and yields null, including a null token, a bad encoding or a
            // missing smid field.
            Logger2.logAt("execution", "smid extraction failed: " + e.toString(), (byte) 4);
        }
        return smid;
    }

    @Nullable
    public static String getValue(@NonNull String key) {
        return values.get(key);
    }


    @Nullable
    public static String storeToken(@Nullable String token){
        String smid = extractSmid(token);
        if(smid != null)
            IdentityStore.values.put("smid", smid);
        if(token != null)
            IdentityStore.values.put("token", token);

        return smid;
    }

    public static String getOrCreateTempId(){
        String value = IdentityStore.getValue("tempId");
        Logger2.logDebug("> getTempId " + value);
        if(value == null){
            // generateTempId stores the new id, so later calls return the same value.
            value = IdentityStore.generateTempId();
            Logger2.logDebug("generated tempId " + value);
        }
        return value;
    }

    public static boolean hasImei(){
        return IdentityStore.getValue("imei") != null;
    }

    public static boolean isPhoneStateRestricted() {
        // && binds tighter than ||, so the result is true without telephony, or above Android P
        // when the privileged phone state permission is not granted.
        return !DeviceInfoUtils.hasTelephony()
            || (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                && !PermissionUtils.isGranted("android.permission.READ_PRIVILEGED_PHONE_STATE");
    }

    @Nullable
    public static String getSmid(){
        return IdentityStore.values.get("smid");
    }

    @Nullable
    public static String getToken(){
        return IdentityStore.values.get("token");
    }

    public static void putValue(@NonNull String key, @NonNull String value){
        IdentityStore.values.put(key, value);
    }

    @NonNull
    public static String generateTempId() {
        String partialId = UUID.randomUUID().toString().replaceAll("-","");
        // Example result: "temp" followed by the 32 hex digits of a random UUID, 36 characters in
        // all.
        String tempId = String.format("temp%s", partialId);
        values.put("tempId", tempId);
        return tempId;
    }
}
