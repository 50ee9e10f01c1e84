package selvolix.smartalytics.tool.core;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.tool.models.License;
import selvolix.smartalytics.tool.models.ServerConfig;

public class LicenseManager {

    /**
     * Stays null until init runs, and every method below dereferences it.
     */
    protected static License license;

    private static final PrefItem<Boolean> expiredFlag = new PrefItem<>(Keys.EXPIRED_FLAG, Boolean.class);

    private static final PrefItem<Long> expirationTs = new PrefItem<>(Keys.EXPIRATION_TIMESTAMP, Long.class);

    /**
     * Must be called before any other method here.
     */
    public static void init(String token) {
        // create a licence based on token
        license = new License(token);
        // update expiration flag and timestamp
        syncLicenseState();
        // log license has been inited
        Logger2.log(">licman license inited ", license);
    }

    @Nullable
    public static Long getExpirationTs() {
        // Milliseconds since the epoch, or null.
        return (Long) ObjectUtils.callOrDefaultLogged(() -> license.getExpirationTimestamp(), null);
    }

    /**
     * Either a set expired flag or a past expiration timestamp counts as expired.
     */
    public static boolean isExpired() {
        // verify the license internal
        boolean isExpiredFlag = (Boolean) ObjectUtils.callOrDefaultLogged(() -> license.isExpired(), false);
        // get expiration timestamp
        // and compare it to current date
        Long lT = license.getExpirationTimestamp();
        Logger2.log(">licman expTs ", lT);
        // When lT is null, unboxing throws inside the lambda, not on this line.
        boolean isTs = (Boolean) ObjectUtils.callOrDefaultLogged(
                () -> System.currentTimeMillis() > lT,
                false);

        return isExpiredFlag || isTs;
    }

    /**
     * Copies the preference values into the in-memory license. Its only callers are init and
     * updateFromConfig.
     */
    private static void syncLicenseState() {
        license.setExpired(expiredFlag.getValue());
        license.setExpirationTimestamp(expirationTs.getValue());
        license.setLastUpdateTimestamp(System.currentTimeMillis());
    }

    public static void updateFromConfig(ServerConfig config) {
        Boolean flag = config.getLicenceExpired();
        Long lT = config.getLicenceExp();

        Logger2.log(">licman updating license from cfg ",
                config.getId(),
                " [expired, expTs]: ",
                flag,
                ", ",
                lT);

        // update expired state flag
        ThreadHelper.runSafely((ThrowingRunnable) () -> expiredFlag.setValue(flag), null);
        // update expiration date in milliseconds
        ThreadHelper.runSafely((ThrowingRunnable) () -> expirationTs.setValue(lT), null);

        // sync local license changes with preferences!
        syncLicenseState();
    }

    public static String getLicenseKey() {
        return license.getEncodedToken();
    }

    /**
     * These preference names key stored values, so renaming them orphans existing data.
     */
    static class Keys {

        static final String EXPIRED_FLAG = "pk_licenseExpired";
        static final String EXPIRATION_TIMESTAMP = "pk_licenseExpirationTs";

    }
}
