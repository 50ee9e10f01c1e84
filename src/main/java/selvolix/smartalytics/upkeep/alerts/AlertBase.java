/*
 * Shared base for device alerts that keep their settings in a per-prefix WorkerConfig file, show a
 * switchable card and raise notifications. A subclass constructor calls loadConfig, which fills
 * defaults into an empty config, reads the enabled flag and runs evaluate when that flag is set.
 * createHolder then builds the card, lets bindExtras add subclass rows and themes the TextViews
 * found after that. Toggling the card's switch runs evaluate, saveConfig and broadcastUpdate in
 * that order, and setState also broadcasts, so the widget refreshes on each state change.
 * isNotifDue and reset share lastNotifTime to throttle notifications.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.upkeep.activity.AlertsActivity;
import selvolix.smartalytics.upkeep.model.WorkerConfig;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.app.ui.widget.AlertsWidgetProvider;
import selvolix.smartalytics.alerts.AlertWatcher;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.List;

public abstract class AlertBase<D> implements AlertWatcher<D, DeviceWatcherCard> {

    /**
     * Base name for the config file: a prefix p is stored as p.wkcfg in internal storage.
     */
    protected String prefix;
    protected Drawable icon;
    @StringRes
    protected int titleRes;
    @StringRes
    protected int descriptionRes;
    /**
     * Alert level set through setState; the subclasses shown use 1 while watching, 31 for an early
     * warning and 127 for a critical condition.
     */
    protected byte state;

    protected boolean enabled;
    /**
     * Only reset assigns this, so once the interval has passed isNotifDue keeps returning true
     * until reset is called.
     */
    protected long lastNotifTime;

    protected WorkerConfig config;
    @StringRes
    protected int notifTitleRes;

    protected String category;
    protected String subject;

    /**
     * Analytics event name tracked by showNotification; it stays null until withKeys is called.
     */
    protected String eventPrefix;

    public AlertBase(String prefix, Drawable icon, int titleRes, int descriptionRes){
        this.prefix = prefix;
        this.icon = icon;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    /**
     * check if last notif interval expired, so the notification should be dispatched
     */
    public boolean isNotifDue(){

        // falls back to 30 minutes
        long interv = (Long) ObjectUtils.callOrDefaultLogged(() -> config.getNotifInterval(), 1800000L);

        Logger2.logObjects(">bswt notif interfal ", interv, " last notif ", lastNotifTime);
        // Equal counts as due, so with the 30-minute fallback a check exactly 1,800,000 ms after
        // reset already returns true.
        return TimeUtils.elapsedSince(lastNotifTime) >= interv;
    }

    protected File getConfigFile() {
        return FileOps.internalFile(prefix + ".wkcfg");
    }

    public String getTimestamp(){
        return Formats.formatTimeMillis(System.currentTimeMillis());
    }

    public Drawable getIcon() {
        return icon;
    }

    public byte getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies the enabled flag into config first, so the written file carries the current switch
     * position; any Throwable, including one from a null config, is logged and reported as false.
     */
    public boolean saveConfig(){

        boolean status = false;
        try {

            config.setWatcherEnabled(enabled);

            status = config.saveTo(getConfigFile());

        }catch(Throwable ex) {
            Logger2.logObjects(">bswtch failed saving cfg", ex);
        }
        return status;
    }

    /**
     * Explicit broadcast to AlertsWidgetProvider so the widget redraws after a state or toggle
     * change.
     */
    protected void broadcastUpdate(){
        Intent intent = new Intent("");
        intent.setComponent(new ComponentName(Session.getContext(), AlertsWidgetProvider.class));
        //flagged to ignore sampling, as it's caused by a state change
        intent.putExtra("widget_extra_no_sampling", "");

        ActivityLauncher.broadcast(intent);
    }
    @Override
    public void reset(){

        // Restarts the throttle window: the next notification waits a full interval from this
        // moment.
        lastNotifTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sets the grouping and analytics keys and returns this, so the call can be chained after
     * construction.
     */
    public AlertBase withKeys(String category, String subject, String prefixEvent){
        this.category = category;
        this.subject = subject;
        this.eventPrefix = prefixEvent;
        return this;
    }

    /**
     * Defaults are applied only when the loaded config is empty, so values from a saved file win
     * over them. A failure after loading is logged and the partly set up cfg is still returned,
     * leaving enabled unchanged if shouldEnableWatcher was not reached.
     */
    public WorkerConfig loadConfig(Pair<String, JsonElement>... defaultCfg){
        WorkerConfig cfg = WorkerConfig.loadFrom(getConfigFile());
        try {
            //if empty, set defaults
            if(cfg.isEmpty() && defaultCfg != null) {
                cfg.init( defaultCfg);
            }

            Logger2.logObjects(">bswtch loaded cfg: ", cfg.getValues().toString());

            enabled = cfg.shouldEnableWatcher();
            if(enabled){
                Logger2.logObjects(">bswtch enabling watcher " , prefix);
                evaluate();
            }
        }catch(Throwable ex){
            Logger2.logObjects(">bswtch config load failed: ", ex);
        }
        return cfg;
    }

    @Override
    public DeviceWatcherCard createHolder(){
        DeviceWatcherCard card = new DeviceWatcherCard();
        card.bindDevice(icon, UiUtils.getString2(titleRes), UiUtils.getString2(descriptionRes));

        // Tags the view with this alert so code that only holds the view can reach the watcher.
        card.getView().setTag(this);
        card.stateSwitch.setChecked(enabled);
        card.stateSwitch.setOnCheckedChangeListener((view, bVal) -> this.onToggle(card, bVal));

        // bindExtras has to run before applyTheme, because applyTheme collects TextViews at call
        // time; this way the rows added by subclasses get themed too.
        bindExtras(card);
        applyTheme(card);
        return card;
    }
    protected void bindExtras(DeviceWatcherCard card){
        // custom settings rows are added by subclasses
    }
    protected void applyTheme(DeviceWatcherCard card){

        List textviews = card.findChildrenOfType(TextView.class);
        ThreadHelper.runSafely(
                () -> {

                    ThemeRegistry.getTheme("upkeep_TextTheme")
                            .applyAll(textviews.toArray());

                    // The title is themed after the general pass so the bold style replaces the
                    // one just applied to every TextView.
                    ThemeRegistry.getTheme("common_TextPoppinsBoldTheme")
                            .applyAll(card.titleText);
                }
                , (error) -> {Logger2.logObjects(error);}
        );
    }

    public abstract void evaluate();

    @Override
    public String getLabel(int id) {

        // 1259463 identifies the title label
        if(id == 1259463){
            try{
                return UiUtils.getString2(notifTitleRes);
            }catch(Throwable ex){
                return "?";
            }
        }

        return "?";
    }

    /**
     * Order matters: evaluate sees the new enabled value, saveConfig persists it and the broadcast
     * lets the widget show the result.
     */
    protected void onToggle(DeviceWatcherCard card, boolean status){
        enabled = status;

        evaluate();
        saveConfig();
        broadcastUpdate();
    }

    /**
     * Re-evaluates on every bind; the card and parent arguments are not used.
     */
    @Override
    public void bind(@Nullable DeviceWatcherCard card, @Nullable ViewGroup parent) {
        evaluate();
    }

    protected void showNotification(Notification.Builder bldr, String message){
        bldr.setContentText(message);

        // Icon and the Icon overloads of setSmallIcon and setLargeIcon exist from API 23, so older
        // devices keep whatever icons the builder already has.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Icon smallIcon = (Icon)AppState.menuFactory.getResource("upkeep_NotificationIconSmall");
            if(smallIcon != null){
                bldr.setSmallIcon(smallIcon);
            }
            Icon largeIcon = (Icon)AppState.menuFactory.getResource("upkeep_NotificationIcon");
            if(largeIcon != null) {
                bldr.setLargeIcon(largeIcon);
            }
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing AlertsActivity forward instead of
        // stacking another instance when the notification is tapped.
        Intent intent = new Intent(Session.getContext(), AlertsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        bldr.setContentIntent(IntentFactory.activityPendingIntent(1, intent, 0));

        Analytics2.trackName(eventPrefix);
    }

    /**
     * Prefixes the current time and joins data with no separator: ("a", "b") gives "@ <time> ab",
     * and null data gives only the time prefix.
     */
    public String formatMessage(String... data) {

        return String.format("@ %s ",  Formats.formatTimeMillis(System.currentTimeMillis()))
                + (data == null ? "" : TextUtils.join("", data));

    }
    /**
     * Every call broadcasts, so a measurement that sets 1 and then 127 causes two widget updates.
     */
    public void setState(byte state) {
        this.state = state;

        broadcastUpdate();
    }

    /**
     * Stores the edited text under key as the number the transformer makes of it. runSafely
     * absorbs failures of the transformer and of put, and the analytics event is tracked either way.
     */
    protected static class ValueSaver implements Consumer<String> {

        WorkerConfig config;
        String key;
        Function<String, ?> transformer;

        public ValueSaver(WorkerConfig cfg, String key, Function<String, ?> transformer){

            this.key = key;
            config = cfg;
            this.transformer = transformer;
        }

        @Override
        public void accept(String data){
            // An entry such as "abc" with Integer::parseInt fails inside runSafely and leaves the
            // previous value stored under key.
            ThreadHelper.runSafely(
                    () -> config.put(key, new JsonPrimitive((Number) transformer.apply(data)))
                    , null);
            Analytics2.trackName("PA_alert_customize_values");
        }
    }


}
