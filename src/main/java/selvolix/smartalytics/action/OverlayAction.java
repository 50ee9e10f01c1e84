package selvolix.smartalytics.action;

import androidx.annotation.Nullable;

/**
 * Plugin id, title and message are stored as generic string extras, so they survive toBundle and
 * loadFromIntent unchanged.
 */
public class OverlayAction extends GenericAction {

    private static final String DLG_ACTION_PLUGIN_EXTRA = "dlgActK_PluginId";
    private static final String DLG_ACTION_MSG_EXTRA = "dlgActK_Msg";
    /**
     * These strings become intent extra names, so the sender and the receiver must use the same
     * keys.
     */
    private static final String DLG_ACTION_TITLE_EXTRA = "oActK_Title";

    public OverlayAction() {
        // No action type is set, so under GenericAction.equals any two overlay actions are equal
        // regardless of title or message.
        super(Action.SA_OVERLAY_ACTION_NAME, null, null);
    }

    /**
     * @param plugInclazzId ID of the plugin targeted by this action
     */
    public OverlayAction(@Nullable String plugInclazzId) {
        this(plugInclazzId, null, null);
    }

    /**
     * @param message The message to be shown
     */
    public OverlayAction(@Nullable String title, @Nullable String message) {
        this(null, title, message);
    }

    /**
     * @param message The message to be shown
     */
    public OverlayAction(@Nullable String plugInclazzId, @Nullable String title, @Nullable String message) {
        super(Action.SA_OVERLAY_ACTION_NAME, null, null);

        // A null argument adds no key, so the matching getter returns null.
        if (plugInclazzId != null) {
            extras.put(DLG_ACTION_PLUGIN_EXTRA, plugInclazzId);
        }
        if (title != null) {
            extras.put(DLG_ACTION_TITLE_EXTRA, title);
        }
        if (message != null) {
            extras.put(DLG_ACTION_MSG_EXTRA, message);
        }
    }

    /**
     * @return The title, or null if not set
     */
    public @Nullable String getTitle() {
        return extras.get(DLG_ACTION_TITLE_EXTRA);
    }

    /**
     * The dialog text/message
     */
    @Nullable
    public String getDialogMessage() {
        return extras.get(DLG_ACTION_MSG_EXTRA);
    }

    /**
     * ID of plugin that you want to delegate this dialog action to.
     *
     * @return The plugin where you want to target your action to or null if that target ain't set yet
     */
    public @Nullable String getPluginId() {
        return extras.get(DLG_ACTION_PLUGIN_EXTRA);
    }
}
