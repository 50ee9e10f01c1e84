/*
 * Creates one shared Bootstrap on the first getInstance call, and that construction registers
 * fonts and then text themes. setup has an empty body.
 */
package selvolix.smartalytics.app2;

import android.content.Context;

import selvolix.smartalytics.config2.FontRegistry;
import selvolix.smartalytics.config2.TextThemes;
import selvolix.smartalytics.binding.PropertyStore;

public class Bootstrap {


    private static Bootstrap instance;

    private Bootstrap() {

        FontRegistry.registerFonts();
        TextThemes.registerThemes();
    }

    /**
     * Synchronized so that concurrent first calls cannot run the registrations twice.
     */
    public static synchronized Bootstrap getInstance() {
        if (instance == null)
            instance = new Bootstrap();

        return instance;
    }

    public void setup(Context context, PropertyStore propertyStore) {
    }

}
