/*
 * Holds integer resource identifiers as constants. activity_transition_duration is set in the
 * static initializer rather than inline, so it is not a compile-time constant and is read from the
 * class instead of being inlined into callers.
 */
package selvolix.smartalytics.app2;

public final class IntegerRes {

    public static final int abc_config_activityDefaultDur = 2131361792;

    public static final int abc_config_activityShortDur = 2131361793;

    public static final int activity_transition_duration;

    public static final int cancel_button_image_alpha = 2131361795;

    public static final int config_tooltipAnimTime = 2131361796;

    public static final int google_play_services_version = 2131361797;

    public static final int status_bar_notification_info_maxnum = 2131361798;

    static {
        activity_transition_duration = 2131361794;
    }
}
