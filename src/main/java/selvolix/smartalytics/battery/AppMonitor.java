/*
 * Answers measurement requests for a fixed set of status codes. At construction each code is
 * mapped to a provider method; refresh then runs the requested providers and stores their string
 * results. Only two providers do real work. One counts the installed applications that are not
 * system apps through PackageManager. The other runs a shell find over external storage, and over
 * any SD card directory that StorageMonitor finds, and counts the matching image paths. The other
 * registered codes return a fixed N/A or Measurement.emptyValue, and a single lazily built
 * instance is shared.
 */
package selvolix.smartalytics.battery;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.device.ProcessOutputReader;
import selvolix.smartalytics.device.ShellRunner;
import selvolix.smartalytics.core.files.ImageTypes;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.time.CharCounter;
import selvolix.smartalytics.tool.models.StatusCode;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Counts installed apps and image files on the device storage.
 * Uses {@link PackageManager} to list the installed applications.
 */
public class AppMonitor extends Measurement<Measurement.ValueProvider> {

    /**
     * Created on the first getInstance call; the constructor reads the package manager from
     * Session.getContext(), so that call must not come before the context is available.
     */
    private static AppMonitor instance;

    private PackageManager packageManager;
    /**
     * Reused for both find commands in countMediaFiles; its output is read right after each exec2
     * call.
     */
    private ProcessOutputReader fileCounter;

    private AppMonitor() {
        this.packageManager = Session.getContext().getPackageManager();
        fileCounter = new ProcessOutputReader();

        // Only these registered codes produce values in refresh; any other requested parameter is
        // skipped without a record.
        register(StatusCode.CODE_810, this::countApps);
        register(StatusCode.CODE_808, this::countMediaFiles);
        register(StatusCode.CODE_809, this::getNotAvailable);

        register(StatusCode.CODE_807, Measurement::emptyValue);

        register(StatusCode.CODE_801, Measurement::emptyValue);
        register(StatusCode.CODE_802, Measurement::emptyValue);
        register(StatusCode.CODE_803, Measurement::emptyValue);
        register(StatusCode.CODE_804, Measurement::emptyValue);
        register(StatusCode.CODE_805, Measurement::emptyValue);
        register(StatusCode.CODE_806, Measurement::emptyValue);
    }

    public static synchronized AppMonitor getInstance() {
        if (instance == null) {
            instance = new AppMonitor();
        }
        return instance;
    }



    /**
     * Clears earlier records first, and returns true only when at least one requested parameter
     * had a registered provider, so an empty list or a list of unknown codes yields false with no
     * records.
     */
    @Override
    public boolean refresh(Collection<String> parameters) {
        records.clear();
        int collectedCount = 0;
        for (String param : parameters) {
            Measurement.ValueProvider method = measurementMethods.get(param);
            if (method != null) {
                measure(param, method);
                collectedCount ++;
            }
        }
        return collectedCount > 0;
    }

    public String countMediaFiles() {
        // Without read access to external storage the count is N/A and no shell command runs.
        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "N/A";
        }
        StringBuilder args = new StringBuilder();
        // Builds one find predicate per extension; for jpg and png this gives "-name *.jpg -o
        // -name *.png -o " before the trailing " -o " is cut.
        for (String fileType : ImageTypes.imageExtensions) {
            args.append("-name *.").append(fileType).append(" -o ");
        }
        String result = "N/A";
        // The prefix "-name *." alone is 8 characters, so a length above 8 means at least one
        // extension was appended; with no extensions the result stays N/A.
        if (args.length() > 8) {
            // remove last trailing " -o "
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                Logger2.logDebug("storage: " + sdCard);
                // Drops the last four characters, the trailing " -o ", so the or-chain ends on a
                // predicate.
                args.delete(args.length() - 4, args.length());
                final String argString = args.toString();
                // search in internal storage
                ShellRunner.exec2(
                        String.format("find %s -type f %s", sdCard.getAbsolutePath(), argString),
                        fileCounter
                );
                String filesInternal = fileCounter.getOutput().toString();
                Logger2.logDebug("image files (internal storage): " + filesInternal);
                // search in sd card if available
                String filesUsb = "";
                // The SD card search runs only when StorageMonitor reports an available card;
                // otherwise filesUsb stays empty and adds nothing.
                if (StorageMonitor.isSdCardAvailable()) {
                    ShellRunner.exec2(
                            String.format("find %s -type f %s", StorageMonitor.getSdCardDir().getAbsolutePath(), argString),
                            fileCounter
                    );
                    filesUsb = fileCounter.getOutput().toString();
                }
                // The total is the number of newline characters across both outputs, one per
                // printed path; e.g. 12 internal lines and 3 SD card lines give "15".
                Logger2.logDebug("image files (sd card): " + filesUsb);
                // count lines
                result = String.valueOf(
                        CharCounter.countChar('\n', filesInternal) +
                                CharCounter.countChar('\n', filesUsb)
                );
            } catch (Exception e) {
                // Any failure while running find or reading its output leaves the result at N/A.
                e.printStackTrace();
            }
        }
        return result;
    }

    public String countApps() {
        // The value returned is the number of installed applications minus the system ones, even
        // though it is held in a variable named systemApps.
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA
        );

        int systemApps = 0;

        // Above Android 7.0 the system apps come from a second MATCH_SYSTEM_ONLY query and are
        // subtracted from the full list; e.g. 120 installed and 90 system gives 30, and a null
        // list counts as 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            List<ApplicationInfo> systemPackages = packageManager.getInstalledApplications(
                 PackageManager.MATCH_SYSTEM_ONLY
            );

            int value1 = applications != null ? applications.size() : 0;
            int value2 = systemPackages != null ? systemPackages.size() : 0;
            systemApps = Math.abs(value1 - value2);
        } else {
            // On older releases each app with FLAG_SYSTEM is counted and that count is subtracted
            // from the total; with a null list the result is 0.
            if (applications != null) {
                for (ApplicationInfo app : applications) {
                    boolean isSystemApp = ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                    if (isSystemApp) {
                        systemApps++;
                    }
                }
                systemApps = Math.abs(applications.size() - systemApps);
            }
        }

        return String.valueOf(systemApps);
    }

    /**
     * Exceptions from a provider are not caught here and pass up through refresh.
     */
    protected void measure(String param, Measurement.ValueProvider method) {
        String value = method.get();
        store(param, value);
    }

    /**
     * Provider for CODE_809, which always reports N/A.
     */
    public String getNotAvailable() {
        return "N/A";
    }
}
