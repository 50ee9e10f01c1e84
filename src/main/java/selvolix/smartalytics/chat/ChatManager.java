/*
 * Holds process-wide chat state behind a lazily created singleton: the property store for chat
 * settings, a map from language codes to string resource ids, and a set of activity-event
 * listeners. init must run before getLanguages returns anything but null. getChatConfig works
 * either way, loading its own store on first use when init supplied none.
 */
package selvolix.smartalytics.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.binding.PropertyStore;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.app2.events.TypedEvent;
import selvolix.smartalytics.ui.activity.BaseActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChatManager {

    private static ChatManager instance;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot each create
     * their own instance.
     */
    public static synchronized ChatManager getInstance() {
        if (null == instance) {
            instance = new ChatManager();
        }
        return instance;
    }

    private PropertyStore chatConfig;
    private Map<String, Integer> languages;
    /**
     * A HashSet ignores a listener added twice. getListeners returns this same set, so changes
     * made through it affect everyone who reads it later.
     */
    private Set<Consumer<TypedEvent<BaseActivity>>> listeners = new HashSet<>();

    private ChatManager() {
    }

    /**
     * A null configStore keeps whatever store is already held. Each call rebuilds the language
     * map, and the TreeMap keeps the codes sorted, so iteration yields "de" before "en".
     */
    public void init(Context context, PropertyStore configStore) {
        if (configStore != null) {
            chatConfig = configStore;
        }
        languages = new TreeMap<>();
        languages.put("en", LangIds.lang_en);
        languages.put("ro", LangIds.lang_ro);
        languages.put("fr", LangIds.lang_fr);
        languages.put("de", LangIds.lang_de);
        languages.put("es", LangIds.lang_es);
        languages.put("hi", LangIds.lang_hi);
        languages.put("hu", LangIds.lang_hu);
        languages.put("it", LangIds.lang_it);
        languages.put("mr", LangIds.lang_mr);
        languages.put("nl", LangIds.lang_nl);
        languages.put("pl", LangIds.lang_pl);
        languages.put("pt", LangIds.lang_pt);
        languages.put("sv", LangIds.lang_sv);
        languages.put("te", LangIds.lang_te);
    }

    public Map<String, Integer> getLanguages() {
        return languages;
    }

    @Nullable
    public PropertyStore getChatConfig() {
        // This branch is reached only when init received no store or was never called. The file is
        // then loaded once and kept for later calls.
        if ( chatConfig == null ) {
            chatConfig = new PropertyStore();
            chatConfig.load("chat.properties");
        }
        return chatConfig;
    }

    public void addListener(Consumer<TypedEvent<BaseActivity>> listener) {
        this.listeners.add(listener);
    }

    @NonNull
    public Set<Consumer<TypedEvent<BaseActivity>>> getListeners() {
        return listeners;
    }
}
