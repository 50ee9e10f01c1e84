/*
 * Declares refreshing a collection of keys and returning a key collection.
 */
package selvolix.smartalytics.battery;

import java.util.Collection;

public interface ProviderContract {

    boolean refresh(Collection<String> keys);

    Collection<String> getKeys();
}
