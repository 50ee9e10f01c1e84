/*
 * Holds int constants that name string resource ids, listed in ascending value order, so code can
 * pass a name instead of a bare number. Each is a static final int with a constant initializer, so
 * the compiler copies the value into every class that reads it; a changed value reaches those
 * classes only when they are rebuilt, and a value that no longer matches the built resources
 * points at the wrong string or at none.
 */
package selvolix.smartalytics.config;

public final class AppStringIds {

   public static final int common_google_play_services_enable_button = 2131755230;
   public static final int common_google_play_services_enable_text = 2131755231;
   public static final int common_google_play_services_enable_title = 2131755232;
   public static final int common_google_play_services_install_button = 2131755233;
   public static final int common_google_play_services_install_text = 2131755234;
   public static final int common_google_play_services_install_title = 2131755235;
   public static final int common_google_play_services_notification_channel_name = 2131755236;
   public static final int common_google_play_services_notification_ticker = 2131755237;
   public static final int common_google_play_services_unknown_issue = 2131755238;
   public static final int common_google_play_services_unsupported_text = 2131755239;
   public static final int common_google_play_services_update_button = 2131755240;
   public static final int common_google_play_services_update_text = 2131755241;
   public static final int common_google_play_services_update_title = 2131755242;
   public static final int common_google_play_services_updating_text = 2131755243;
   public static final int common_google_play_services_wear_update_text = 2131755244;
   public static final int common_open_on_phone = 2131755245;
   public static final int common_signin_button_text = 2131755246;
   public static final int common_signin_button_text_long = 2131755247;
   /**
    * The three fg_notif ids sit next to each other, one each for the content, ticker and title
    * strings.
    */
   public static final int fg_notif_content = 2131755450;
   public static final int fg_notif_ticker = 2131755451;
   public static final int fg_notif_title = 2131755452;

   /**
    * The blank line splits the list only visually; the values keep rising across it.
    */
   public static final int google_play_url_template = 2131755493;
   public static final int library_name = 2131755643;
   /**
    * The report_ ids form prefix groups for email text, file name, chooser titles and summary
    * fields, each a separate string resource.
    */
   public static final int report_email_subject_template = 2131755856;
   public static final int report_email_text_end = 2131755857;
   public static final int report_email_text_intro = 2131755858;
   public static final int report_file_name_template = 2131755859;
   public static final int report_open_chooser_title = 2131755862;
   public static final int report_send_chooser_title = 2131755864;
   public static final int report_summary_field_brand = 2131755876;
   public static final int report_summary_field_imei1 = 2131755877;
   public static final int report_summary_field_model = 2131755878;
   public static final int service_name_jobd = 2131755952;
   public static final int service_name_monitor = 2131755953;
   public static final int service_name_nettransfer = 2131755954;
   public static final int service_name_sampling_agent = 2131755955;
   public static final int service_name_supervisor = 2131755956;
   public static final int status_bar_notification_info_overflow = 2131755993;

}
