/*
 * Gathers drawable resource ids as static final int constants in ascending value order, so code
 * can name images instead of using bare numbers. Being compile-time constants, the values are
 * copied into each class that reads them, so a change is seen only after those classes are
 * rebuilt, and a value that no longer matches the built resources refers to the wrong image or
 * none.
 */
package selvolix.smartalytics.config;

public final class ImageIds {

   public static final int common_full_open_on_phone = 2131230882;
   /**
    * The sign-in button ids come in an icon set and a text set, each with dark and light variants
    * plus focused, normal and normal_background forms, and one disabled id per set.
    */
   public static final int common_google_signin_btn_icon_dark = 2131230883;
   public static final int common_google_signin_btn_icon_dark_focused = 2131230884;
   public static final int common_google_signin_btn_icon_dark_normal = 2131230885;
   public static final int common_google_signin_btn_icon_dark_normal_background = 2131230886;
   public static final int common_google_signin_btn_icon_disabled = 2131230887;
   public static final int common_google_signin_btn_icon_light = 2131230888;
   public static final int common_google_signin_btn_icon_light_focused = 2131230889;
   public static final int common_google_signin_btn_icon_light_normal = 2131230890;
   public static final int common_google_signin_btn_icon_light_normal_background = 2131230891;
   public static final int common_google_signin_btn_text_dark = 2131230892;
   public static final int common_google_signin_btn_text_dark_focused = 2131230893;
   public static final int common_google_signin_btn_text_dark_normal = 2131230894;
   public static final int common_google_signin_btn_text_dark_normal_background = 2131230895;
   public static final int common_google_signin_btn_text_disabled = 2131230896;
   public static final int common_google_signin_btn_text_light = 2131230897;
   public static final int common_google_signin_btn_text_light_focused = 2131230898;
   public static final int common_google_signin_btn_text_light_normal = 2131230899;
   public static final int common_google_signin_btn_text_light_normal_background = 2131230900;
   /**
    * Only the two googleg ids carry a size suffix, 18, in their names.
    */
   public static final int googleg_disabled_color_18 = 2131230906;
   public static final int googleg_standard_color_18 = 2131230907;
   public static final int ic_display = 2131230981;
   /**
    * The notification ids share one prefix; the low and normal backgrounds each have a pressed
    * variant, and bg_low also has a normal one.
    */
   public static final int notification_action_background = 2131231218;
   public static final int notification_bg = 2131231219;
   public static final int notification_bg_low = 2131231220;
   public static final int notification_bg_low_normal = 2131231221;
   public static final int notification_bg_low_pressed = 2131231222;
   public static final int notification_bg_normal = 2131231223;
   public static final int notification_bg_normal_pressed = 2131231224;
   public static final int notification_icon_background = 2131231225;
   public static final int notification_template_icon_bg = 2131231226;
   public static final int notification_template_icon_low_bg = 2131231227;
   public static final int notification_tile_bg = 2131231228;
   public static final int notify_panel_notification_icon_bg = 2131231229;

}
