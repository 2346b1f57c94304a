package com.tencent.gcloud.msdk.firebase;

/**
 * Utility class which provides you access to all resources exposed by your package/application.
 * This class includes inner classes that contain some constants which you can use when working with many types of resources in
 * an Android package.
 */
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int buttonSize = 0x7f030040;
    public static final int colorScheme = 0x7f03005d;
    public static final int scopeUris = 0x7f0300e3;
    public static final int circleCrop = 0x7f03004e;
    public static final int imageAspectRatio = 0x7f0300a8;
    public static final int imageAspectRatioAdjust = 0x7f0300a9;
    public static final int font = 0x7f030093;
    public static final int fontProviderAuthority = 0x7f030095;
    public static final int fontProviderCerts = 0x7f030096;
    public static final int fontProviderFetchStrategy = 0x7f030097;
    public static final int fontProviderFetchTimeout = 0x7f030098;
    public static final int fontProviderPackage = 0x7f030099;
    public static final int fontProviderQuery = 0x7f03009a;
    public static final int fontStyle = 0x7f03009b;
    public static final int fontWeight = 0x7f03009d;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f040000;
  }

  public static final class color {
    private color() {}

    public static final int common_google_signin_btn_text_dark = 0x7f05004e;
    public static final int common_google_signin_btn_text_dark_default = 0x7f05004f;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f050050;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f050051;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f050052;
    public static final int common_google_signin_btn_text_light = 0x7f050053;
    public static final int common_google_signin_btn_text_light_default = 0x7f050054;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f050055;
    public static final int common_google_signin_btn_text_light_focused = 0x7f050056;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f050057;
    public static final int common_google_signin_btn_tint = 0x7f050058;
    public static final int notification_action_color_filter = 0x7f050090;
    public static final int notification_icon_bg_color = 0x7f050091;
    public static final int notification_material_background_media_default_color = 0x7f050092;
    public static final int primary_text_default_material_dark = 0x7f050097;
    public static final int ripple_material_light = 0x7f05009e;
    public static final int secondary_text_default_material_dark = 0x7f05009f;
    public static final int secondary_text_default_material_light = 0x7f0500a0;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f060063;
    public static final int compat_button_inset_vertical_material = 0x7f060064;
    public static final int compat_button_padding_horizontal_material = 0x7f060065;
    public static final int compat_button_padding_vertical_material = 0x7f060066;
    public static final int compat_control_corner_material = 0x7f060067;
    public static final int notification_action_icon_size = 0x7f0600c0;
    public static final int notification_action_text_size = 0x7f0600c1;
    public static final int notification_big_circle_margin = 0x7f0600c2;
    public static final int notification_content_margin_start = 0x7f0600c3;
    public static final int notification_large_icon_height = 0x7f0600c4;
    public static final int notification_large_icon_width = 0x7f0600c5;
    public static final int notification_main_column_padding_top = 0x7f0600c6;
    public static final int notification_media_narrow_margin = 0x7f0600c7;
    public static final int notification_right_icon_size = 0x7f0600c8;
    public static final int notification_right_side_padding_top = 0x7f0600c9;
    public static final int notification_small_icon_background_padding = 0x7f0600ca;
    public static final int notification_small_icon_size_as_large = 0x7f0600cb;
    public static final int notification_subtext_size = 0x7f0600cc;
    public static final int notification_top_pad = 0x7f0600cd;
    public static final int notification_top_pad_large_text = 0x7f0600ce;
  }

  public static final class drawable {
    private drawable() {}

    public static final int common_full_open_on_phone = 0x7f07006d;
    public static final int common_google_signin_btn_icon_dark = 0x7f07006e;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f07006f;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f070070;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070071;
    public static final int common_google_signin_btn_icon_disabled = 0x7f070072;
    public static final int common_google_signin_btn_icon_light = 0x7f070073;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f070074;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f070075;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070076;
    public static final int common_google_signin_btn_text_dark = 0x7f070077;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f070078;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f070079;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f07007a;
    public static final int common_google_signin_btn_text_disabled = 0x7f07007b;
    public static final int common_google_signin_btn_text_light = 0x7f07007c;
    public static final int common_google_signin_btn_text_light_focused = 0x7f07007d;
    public static final int common_google_signin_btn_text_light_normal = 0x7f07007e;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f07007f;
    public static final int googleg_disabled_color_18 = 0x7f070081;
    public static final int googleg_standard_color_18 = 0x7f070082;
    public static final int notification_action_background = 0x7f0700ae;
    public static final int notification_bg = 0x7f0700af;
    public static final int notification_bg_low = 0x7f0700b0;
    public static final int notification_bg_low_normal = 0x7f0700b1;
    public static final int notification_bg_low_pressed = 0x7f0700b2;
    public static final int notification_bg_normal = 0x7f0700b3;
    public static final int notification_bg_normal_pressed = 0x7f0700b4;
    public static final int notification_icon_background = 0x7f0700b6;
    public static final int notification_template_icon_bg = 0x7f0700b7;
    public static final int notification_template_icon_low_bg = 0x7f0700b8;
    public static final int notification_tile_bg = 0x7f0700b9;
    public static final int notify_panel_notification_icon_bg = 0x7f0700ba;
  }

  public static final class id {
    private id() {}

    public static final int action0 = 0x7f080006;
    public static final int action_container = 0x7f08000e;
    public static final int action_divider = 0x7f080010;
    public static final int action_image = 0x7f080011;
    public static final int action_text = 0x7f080017;
    public static final int actions = 0x7f080018;
    public static final int adjust_height = 0x7f08001b;
    public static final int adjust_width = 0x7f08001c;
    public static final int async = 0x7f080022;
    public static final int auto = 0x7f080023;
    public static final int blocking = 0x7f080028;
    public static final int cancel_action = 0x7f080035;
    public static final int chronometer = 0x7f08003b;
    public static final int dark = 0x7f08004e;
    public static final int end_padder = 0x7f080058;
    public static final int forever = 0x7f08005e;
    public static final int icon = 0x7f080064;
    public static final int icon_only = 0x7f080066;
    public static final int icon_group = 0x7f080065;
    public static final int info = 0x7f080069;
    public static final int italic = 0x7f08006b;
    public static final int light = 0x7f080073;
    public static final int line1 = 0x7f080074;
    public static final int line3 = 0x7f080075;
    public static final int media_actions = 0x7f080078;
    public static final int none = 0x7f0800ac;
    public static final int normal = 0x7f0800ad;
    public static final int notification_background = 0x7f0800af;
    public static final int notification_main_column = 0x7f0800b0;
    public static final int notification_main_column_container = 0x7f0800b1;
    public static final int right_icon = 0x7f0800c7;
    public static final int right_side = 0x7f0800c8;
    public static final int standard = 0x7f0800ee;
    public static final int status_bar_latest_event_content = 0x7f0800f1;
    public static final int text = 0x7f0800f9;
    public static final int text2 = 0x7f0800fa;
    public static final int time = 0x7f0800ff;
    public static final int title = 0x7f080101;
    public static final int wide = 0x7f080117;
  }

  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha = 0x7f090002;
    public static final int google_play_services_version = 0x7f090004;
    public static final int status_bar_notification_info_maxnum = 0x7f090005;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 0x7f0a0032;
    public static final int notification_action_tombstone = 0x7f0a0033;
    public static final int notification_media_action = 0x7f0a0034;
    public static final int notification_media_cancel_action = 0x7f0a0035;
    public static final int notification_template_big_media = 0x7f0a0036;
    public static final int notification_template_big_media_custom = 0x7f0a0037;
    public static final int notification_template_big_media_narrow = 0x7f0a0038;
    public static final int notification_template_big_media_narrow_custom = 0x7f0a0039;
    public static final int notification_template_custom_big = 0x7f0a003a;
    public static final int notification_template_icon_group = 0x7f0a003b;
    public static final int notification_template_lines_media = 0x7f0a003c;
    public static final int notification_template_media = 0x7f0a003d;
    public static final int notification_template_media_custom = 0x7f0a003e;
    public static final int notification_template_part_chronometer = 0x7f0a003f;
    public static final int notification_template_part_time = 0x7f0a0040;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0b0027;

    public static final int com_crashlytics_android_build_id = 0x7f0b002b;

    public static final int common_google_play_services_enable_button = 0x7f0b0043;
    public static final int common_google_play_services_enable_text = 0x7f0b0044;
    public static final int common_google_play_services_enable_title = 0x7f0b0045;
    public static final int common_google_play_services_install_button = 0x7f0b0046;
    public static final int common_google_play_services_install_text = 0x7f0b0047;
    public static final int common_google_play_services_install_title = 0x7f0b0048;
    public static final int common_google_play_services_notification_channel_name = 0x7f0b0049;
    public static final int common_google_play_services_notification_ticker = 0x7f0b004a;
    public static final int common_google_play_services_unknown_issue = 0x7f0b004b;
    public static final int common_google_play_services_unsupported_text = 0x7f0b004c;
    public static final int common_google_play_services_update_button = 0x7f0b004d;
    public static final int common_google_play_services_update_text = 0x7f0b004e;
    public static final int common_google_play_services_update_title = 0x7f0b004f;
    public static final int common_google_play_services_updating_text = 0x7f0b0050;
    public static final int common_google_play_services_wear_update_text = 0x7f0b0051;
    public static final int common_open_on_phone = 0x7f0b0052;
    public static final int common_signin_button_text = 0x7f0b0053;
    public static final int common_signin_button_text_long = 0x7f0b0054;
    public static final int default_web_client_id = 0x7f0b0059;
    public static final int fcm_fallback_notification_channel_label = 0x7f0b005c;
    public static final int firebase_database_url = 0x7f0b005d;
    public static final int gcm_defaultSenderId = 0x7f0b0064;
    public static final int google_api_key = 0x7f0b0065;
    public static final int google_app_id = 0x7f0b0066;
    public static final int google_crash_reporting_api_key = 0x7f0b0067;
    public static final int google_storage_bucket = 0x7f0b0068;
    public static final int project_id = 0x7f0b00af;
    public static final int status_bar_notification_info_overflow = 0x7f0b00e4;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = { 0x7f030095, 0x7f030096, 0x7f030097, 0x7f030098, 0x7f030099, 0x7f03009a };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030093, 0x7f03009b, 0x7f03009c, 0x7f03009d, 0x7f03012a };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int[] LoadingImageView = { 0x7f03004e, 0x7f0300a8, 0x7f0300a9 };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;

    public static final int[] SignInButton = { 0x7f030040, 0x7f03005d, 0x7f0300e3 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 0x7f0c010c;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0c010d;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c010e;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c010f;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0110;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0111;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0112;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0113;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0c0114;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c0115;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0180;
    public static final int Widget_Compat_NotificationActionText = 0x7f0c0181;
  }
}
