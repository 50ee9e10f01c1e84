package selvolix.smartalytics.binding;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Holds key/value properties that are persisted as a file in internal storage, at the path last
 * given to load.
 */
public class PropertyStore {
    /** file path of the stored properties, set by {@link #load(String)} */
    protected String path;
    /** properties that will be serialized */
    protected Properties properties = new Properties();

    /** persists the properties to the internal storage, using the current path.
     * Returns false if the file couldn't be opened or written **/
    public boolean save() {
        boolean valid = false;

        // The stream is closed by try-with-resources whether or not store succeeds.
        try (
           OutputStream output = new FileOutputStream(FileOps.internalFile(path))
        ) {
            properties.store(output, "");
            valid = true;

            // debug output
            Logger2.logObjects(">mdlstg ", getClass().getCanonicalName(), " saved to ", path);
        }
        catch (Throwable t) {
            Logger2.logObjects(">mdlstg prop save failed: ", t);
        }
        return valid;
    }

    /** loads the properties from the given filepath and keeps it as the current path */
    public boolean load(String filepath) {
        // The path is kept even if loading fails, so a later save still writes to this file.
        this.path = filepath;
        boolean valid = false;

        try (
            InputStream m = new FileInputStream(FileOps.internalFile(path))
        ) {
            // Loaded entries are added to the current properties, and keys missing from the file
            // keep their values.
            properties.load(m);
            valid = true;

            // debug output
            Logger2.logObjects(">mdlstg ", getClass().getCanonicalName(), " loaded from ", path);
        }
        catch (Throwable t) {
            Logger2.logObjects(">mdlstg prop load failed: ", t);
        }
        return valid;
    }

    /** looks up the property for the given key, with the default value as fallback. */
    public String getProperty(String key, @Nullable String defaultValue) {
        return ObjectUtils.callOrDefaultLogged(() -> properties.getProperty(key), defaultValue);
    }

    /**
     * Returns the previous value for the key, or null if it had none.
     */
    public Object setProperty(String key, String value) {
        return properties.setProperty(key, value);
    }
}
