package com.xiao.hardware.b10x;

public final class R {
	private R() {}

	public static final class xml {
		public static final int backup_rules = 0x7f120000;
		public static final int data_extraction_rules = 0x7f120001;
		public static final int file_paths = 0x7f120002;

		private xml() {}
	}

	public static final class anim {
		public static final int anim_home_video_load_anim = 0x7f130000;

		private anim() {}
	}

	public static final class dimen {
		public static final int dialog_button_text_size = 0x7f06008e;
		public static final int media_gallery_gridview_hs = 0x7f0601eb;
		public static final int media_gallery_gridview_padding = 0x7f0601ec;
		public static final int media_gallery_gridview_vs = 0x7f0601ed;
		public static final int popup_config_item_height = 0x7f0602c0;
		public static final int popup_control_item_text_size = 0x7f0602c1;
		public static final int popup_control_title_text_size = 0x7f0602c2;
		public static final int popup_devices_button_height = 0x7f0602c3;

		private dimen() {}
	}

	public static final class drawable {
		public static final int ic_launcher_background = 0x7f07009b;
		public static final int ic_launcher_foreground = 0x7f07009c;
		public static final int selector_home_blank_icon_background = 0x7f070136;
		public static final int selector_home_focusing_icon_background = 0x7f070137;
		public static final int selector_home_gallery_icon_background = 0x7f070138;
		public static final int selector_home_imagemode_icon_background = 0x7f070139;
		public static final int selector_home_menu_text_color = 0x7f07013a;
		public static final int selector_home_palette_icon_background = 0x7f07013b;
		public static final int selector_home_picture_icon_background = 0x7f07013c;
		public static final int selector_home_record_icon_background = 0x7f07013d;
		public static final int selector_home_setting_icon_background = 0x7f07013e;
		public static final int selector_home_zoom_icon_background = 0x7f07013f;
		public static final int selector_media_rotate_background = 0x7f070140;
		public static final int selector_media_search_background = 0x7f070141;
		public static final int selector_popup_focusing_item_background = 0x7f070142;
		public static final int selector_popup_focusing_lower_background = 0x7f070143;
		public static final int selector_popup_focusing_plus_background = 0x7f070144;
		public static final int selector_popup_imagemode_item_background = 0x7f070145;
		public static final int selector_popup_palette_item_background = 0x7f070146;
		public static final int selector_popup_setting_item_background = 0x7f070147;
		public static final int shape_diagnose_item_bg = 0x7f070148;
		public static final int shape_diagnose_item_press_bg = 0x7f070149;
		public static final int shape_gallery_menu_background = 0x7f07014a;
		public static final int shape_gallery_picture_info_background = 0x7f07014b;
		public static final int shape_home_record_time_background = 0x7f07014c;
		public static final int shape_media_item_background = 0x7f07014d;
		public static final int shape_popup_config_item_backgorund = 0x7f07014e;
		public static final int shape_popup_control_seekbar_background = 0x7f07014f;
		public static final int shape_zoom_background = 0x7f070150;

		private drawable() {}
	}

	public static final class style {
		public static final int Base_Theme_C640 = 0x7f100057;
		public static final int Theme_C640 = 0x7f100216;
		public static final int home_menu_image_style = 0x7f10044a;
		public static final int media_menu_style = 0x7f10044d;
		public static final int media_title_style = 0x7f10044e;
		public static final int popup_imagemode_image_style = 0x7f100450;
		public static final int popup_imagemode_select_style = 0x7f100451;
		public static final int popup_imagemode_text_style = 0x7f100452;
		public static final int popup_palette_image_style = 0x7f100453;
		public static final int popup_palette_select_style = 0x7f100454;
		public static final int popup_palette_text_style = 0x7f100455;
		public static final int popup_setting_item_style = 0x7f100456;
		public static final int popup_setting_select_style = 0x7f100457;
		public static final int popup_setting_title_style = 0x7f100458;

		private style() {}
	}

	public static final class string {
		public static final int app_name = 0x7f0f001c;
		public static final int config_confirm_failed_notconnected = 0x7f0f0029;
		public static final int config_confirm_failed_pwd = 0x7f0f002a;
		public static final int config_confirm_failed_ssid = 0x7f0f002b;
		public static final int config_confirm_failed_ssid_2 = 0x7f0f002c;
		public static final int config_confirm_success = 0x7f0f002d;
		public static final int config_mode_ap = 0x7f0f002e;
		public static final int config_mode_ap_pwd_hint = 0x7f0f002f;
		public static final int config_mode_ap_ssid_hint = 0x7f0f0030;
		public static final int config_mode_sta = 0x7f0f0031;
		public static final int config_mode_sta_pwd_hint = 0x7f0f0032;
		public static final int config_mode_sta_ssid_hint = 0x7f0f0033;
		public static final int config_mode_title = 0x7f0f0034;
		public static final int config_popup_cancel = 0x7f0f0035;
		public static final int config_popup_ok = 0x7f0f0036;
		public static final int connection_device_failed = 0x7f0f0037;
		public static final int connection_failed_cancel = 0x7f0f0038;
		public static final int connection_failed_message = 0x7f0f0039;
		public static final int connection_failed_ok = 0x7f0f003a;
		public static final int connection_failed_tip = 0x7f0f003b;
		public static final int connection_failed_title = 0x7f0f003c;
		public static final int connection_success_tip = 0x7f0f003d;
		public static final int connection_wait_message = 0x7f0f003e;
		public static final int devices_list_search = 0x7f0f003f;
		public static final int devices_list_settings = 0x7f0f0040;
		public static final int disconnection_failed_cancel = 0x7f0f0041;
		public static final int disconnection_failed_message = 0x7f0f0042;
		public static final int disconnection_failed_ok = 0x7f0f0043;
		public static final int disconnection_failed_title = 0x7f0f0044;
		public static final int gallery_info_captime = 0x7f0f004a;
		public static final int gallery_info_duration = 0x7f0f004b;
		public static final int gallery_info_filename = 0x7f0f004c;
		public static final int gallery_info_filesize = 0x7f0f004d;
		public static final int gallery_info_resolution = 0x7f0f004e;
		public static final int gallery_info_storage = 0x7f0f004f;
		public static final int gallery_menu_delete = 0x7f0f0050;
		public static final int gallery_menu_deselect = 0x7f0f0051;
		public static final int gallery_menu_select = 0x7f0f0052;
		public static final int gallery_menu_share = 0x7f0f0053;
		public static final int gallery_menu_title = 0x7f0f0054;
		public static final int home_menu_blend = 0x7f0f0056;
		public static final int home_menu_capture = 0x7f0f0057;
		public static final int home_menu_focal = 0x7f0f0058;
		public static final int home_menu_gallery = 0x7f0f0059;
		public static final int home_menu_palette = 0x7f0f005a;
		public static final int home_menu_record_start = 0x7f0f005b;
		public static final int home_menu_record_stop = 0x7f0f005c;
		public static final int home_menu_refresh = 0x7f0f005d;
		public static final int home_menu_setting = 0x7f0f005e;
		public static final int home_menu_zoom = 0x7f0f005f;
		public static final int media_delete_cancel = 0x7f0f0083;
		public static final int media_delete_message = 0x7f0f0084;
		public static final int media_delete_ok = 0x7f0f0085;
		public static final int media_delete_tip_message = 0x7f0f0086;
		public static final int media_delete_title = 0x7f0f0087;
		public static final int media_search_message = 0x7f0f0088;
		public static final int media_tip_nofound_message = 0x7f0f0089;
		public static final int media_title_delete_message_1 = 0x7f0f008a;
		public static final int media_title_gallery_message = 0x7f0f008b;
		public static final int media_title_menu_message = 0x7f0f008c;
		public static final int media_title_menu_message2 = 0x7f0f008d;
		public static final int media_title_share_message_1 = 0x7f0f008e;
		public static final int media_title_title_message = 0x7f0f008f;
		public static final int picture_noplay_error = 0x7f0f00d4;
		public static final int picture_take_success = 0x7f0f00d5;
		public static final int picture_videsize_error = 0x7f0f00d6;
		public static final int play_failed_notconnected_cancel = 0x7f0f00d7;
		public static final int play_failed_notconnected_message = 0x7f0f00d8;
		public static final int play_failed_notconnected_ok = 0x7f0f00d9;
		public static final int play_failed_notconnected_title = 0x7f0f00da;
		public static final int play_video_address_error = 0x7f0f00db;
		public static final int popup_control_emissivity = 0x7f0f00dc;
		public static final int popup_control_gain = 0x7f0f00dd;
		public static final int popup_control_gain_high = 0x7f0f00de;
		public static final int popup_control_gain_low = 0x7f0f00df;
		public static final int popup_control_laser = 0x7f0f00e0;
		public static final int popup_control_synctime = 0x7f0f00e1;
		public static final int popup_control_tempunit = 0x7f0f00e2;
		public static final int popup_control_tempunit_celsius = 0x7f0f00e3;
		public static final int popup_control_tempunit_fahrenheit = 0x7f0f00e4;
		public static final int popup_focusing_title = 0x7f0f00e5;
		public static final int popup_imagemode_blend = 0x7f0f00e6;
		public static final int popup_imagemode_glimmer = 0x7f0f00e7;
		public static final int popup_imagemode_pip = 0x7f0f00e8;
		public static final int popup_imagemode_thermal = 0x7f0f00e9;
		public static final int popup_palette_blackhot = 0x7f0f00ea;
		public static final int popup_palette_cool = 0x7f0f00eb;
		public static final int popup_palette_iron = 0x7f0f00ec;
		public static final int popup_palette_rainbow = 0x7f0f00ed;
		public static final int popup_palette_whitehot = 0x7f0f00ee;
		public static final int popup_setting_devices = 0x7f0f00ef;
		public static final int popup_setting_language = 0x7f0f00f0;
		public static final int popup_setting_language_chinese = 0x7f0f00f1;
		public static final int popup_setting_language_english = 0x7f0f00f2;
		public static final int popup_setting_language_polish = 0x7f0f00f3;
		public static final int popup_setting_language_russian = 0x7f0f00f4;
		public static final int popup_setting_search = 0x7f0f00f5;
		public static final int popup_setting_synctime = 0x7f0f00f6;
		public static final int popup_setting_version = 0x7f0f00f7;
		public static final int popup_setting_version_cancel = 0x7f0f00f8;
		public static final int popup_setting_version_message = 0x7f0f00f9;
		public static final int popup_setting_version_ok = 0x7f0f00fa;
		public static final int popup_setting_version_title = 0x7f0f00fb;
		public static final int popup_settings_distance = 0x7f0f00fc;
		public static final int popup_settings_distance_continuous = 0x7f0f00fd;
		public static final int popup_settings_distance_failed = 0x7f0f00fe;
		public static final int popup_settings_distance_single = 0x7f0f00ff;
		public static final int record_video_init_error = 0x7f0f0100;
		public static final int record_video_noplay_error = 0x7f0f0101;
		public static final int record_video_nostart_error = 0x7f0f0102;
		public static final int record_video_nostart_error1 = 0x7f0f0103;
		public static final int record_video_videsize_error = 0x7f0f0104;
		public static final int search_failed_cancel = 0x7f0f0106;
		public static final int search_failed_message = 0x7f0f0107;
		public static final int search_failed_ok = 0x7f0f0108;
		public static final int search_failed_title = 0x7f0f0109;
		public static final int search_wait_message = 0x7f0f010b;
		public static final int support_failed_cancel = 0x7f0f0112;
		public static final int support_failed_message = 0x7f0f0113;
		public static final int support_failed_ok = 0x7f0f0114;
		public static final int support_failed_title = 0x7f0f0115;
		public static final int wlan_failed_cancel = 0x7f0f011a;
		public static final int wlan_failed_message = 0x7f0f011b;
		public static final int wlan_failed_ok = 0x7f0f011c;
		public static final int wlan_failed_title = 0x7f0f011d;

		private string() {}
	}

	public static final class mipmap {
		public static final int ic_app_icon = 0x7f0d0000;
		public static final int ic_gallery_menu_icon = 0x7f0d0001;
		public static final int ic_home_blank_focus = 0x7f0d0002;
		public static final int ic_home_blank_normal = 0x7f0d0003;
		public static final int ic_home_focusing_focus = 0x7f0d0004;
		public static final int ic_home_focusing_normal = 0x7f0d0005;
		public static final int ic_home_gallery_focus = 0x7f0d0006;
		public static final int ic_home_gallery_normal = 0x7f0d0007;
		public static final int ic_home_imagemode_focus = 0x7f0d0008;
		public static final int ic_home_imagemode_normal = 0x7f0d0009;
		public static final int ic_home_left_bg = 0x7f0d000a;
		public static final int ic_home_palette_focus = 0x7f0d000b;
		public static final int ic_home_palette_normal = 0x7f0d000c;
		public static final int ic_home_picture_focus = 0x7f0d000d;
		public static final int ic_home_picture_normal = 0x7f0d000e;
		public static final int ic_home_record_focus = 0x7f0d000f;
		public static final int ic_home_record_normal = 0x7f0d0010;
		public static final int ic_home_right_bg = 0x7f0d0011;
		public static final int ic_home_setting_focus = 0x7f0d0012;
		public static final int ic_home_setting_normal = 0x7f0d0013;
		public static final int ic_home_video_load_image = 0x7f0d0014;
		public static final int ic_home_video_play_image = 0x7f0d0015;
		public static final int ic_home_zoom_focus = 0x7f0d0016;
		public static final int ic_home_zoom_normal = 0x7f0d0017;
		public static final int ic_launcher = 0x7f0d0018;
		public static final int ic_launcher_round = 0x7f0d0019;
		public static final int ic_media_delete_select_focus = 0x7f0d001a;
		public static final int ic_media_delete_select_normal = 0x7f0d001b;
		public static final int ic_media_loading_default = 0x7f0d001c;
		public static final int ic_media_picture = 0x7f0d001d;
		public static final int ic_media_tip_notfound_image_focus = 0x7f0d001e;
		public static final int ic_media_tip_notfound_image_normal = 0x7f0d001f;
		public static final int ic_media_tip_rotate_image_focus = 0x7f0d0020;
		public static final int ic_media_tip_rotate_image_normal = 0x7f0d0021;
		public static final int ic_media_title_back = 0x7f0d0022;
		public static final int ic_media_video = 0x7f0d0023;
		public static final int ic_next_focus = 0x7f0d0024;
		public static final int ic_popup_config_select_focus = 0x7f0d0025;
		public static final int ic_popup_config_select_normal = 0x7f0d0026;
		public static final int ic_popup_devices_select_focuus = 0x7f0d0027;
		public static final int ic_popup_focusing_lower_focus = 0x7f0d0028;
		public static final int ic_popup_focusing_lower_normal = 0x7f0d0029;
		public static final int ic_popup_focusing_plus_focus = 0x7f0d002a;
		public static final int ic_popup_focusing_plus_normal = 0x7f0d002b;
		public static final int ic_popup_imagemode_blend_image = 0x7f0d002c;
		public static final int ic_popup_imagemode_glimmer_image = 0x7f0d002d;
		public static final int ic_popup_imagemode_pip_image = 0x7f0d002e;
		public static final int ic_popup_imagemode_select_focus = 0x7f0d002f;
		public static final int ic_popup_imagemode_select_normal = 0x7f0d0030;
		public static final int ic_popup_imagemode_thermal_image = 0x7f0d0031;
		public static final int ic_popup_palette_blackhot_image = 0x7f0d0032;
		public static final int ic_popup_palette_cool_image = 0x7f0d0033;
		public static final int ic_popup_palette_iron_image = 0x7f0d0034;
		public static final int ic_popup_palette_rainbow_image = 0x7f0d0035;
		public static final int ic_popup_palette_select_focus = 0x7f0d0036;
		public static final int ic_popup_palette_select_normal = 0x7f0d0037;
		public static final int ic_popup_palette_whitehot_image = 0x7f0d0038;
		public static final int ic_popup_setting_select_focus = 0x7f0d0039;
		public static final int ic_popup_setting_select_normal = 0x7f0d003a;
		public static final int ic_switch_off = 0x7f0d003b;
		public static final int ic_switch_on = 0x7f0d003c;

		private mipmap() {}
	}

	public static final class color {
		public static final int black = 0x7f050021;
		public static final int dialog_button_text_color = 0x7f050061;
		public static final int home_menu_color_text_focus = 0x7f05007e;
		public static final int home_menu_color_text_normal = 0x7f05007f;
		public static final int white = 0x7f0502a0;

		private color() {}
	}

	public static final class id {
		public static final int gallery_info_captime = 0x7f0800df;
		public static final int gallery_info_captime_layout = 0x7f0800e0;
		public static final int gallery_info_duration = 0x7f0800e1;
		public static final int gallery_info_duration_layout = 0x7f0800e2;
		public static final int gallery_info_filename = 0x7f0800e3;
		public static final int gallery_info_filesize = 0x7f0800e4;
		public static final int gallery_info_resolution = 0x7f0800e5;
		public static final int gallery_info_storage = 0x7f0800e6;
		public static final int home_blank_icon = 0x7f0800f4;
		public static final int home_blank_text = 0x7f0800f5;
		public static final int home_distance_view = 0x7f0800f6;
		public static final int home_focusing_icon = 0x7f0800f7;
		public static final int home_focusing_text = 0x7f0800f8;
		public static final int home_gallery_icon = 0x7f0800f9;
		public static final int home_gallery_text = 0x7f0800fa;
		public static final int home_imagemode_icon = 0x7f0800fb;
		public static final int home_imagemode_text = 0x7f0800fc;
		public static final int home_leftmenu_layout = 0x7f0800fd;
		public static final int home_leftmenu_root = 0x7f0800fe;
		public static final int home_palette_icon = 0x7f0800ff;
		public static final int home_palette_text = 0x7f080100;
		public static final int home_picture_icon = 0x7f080101;
		public static final int home_picture_text = 0x7f080102;
		public static final int home_record_icon = 0x7f080103;
		public static final int home_record_text = 0x7f080104;
		public static final int home_rightmenu_layout = 0x7f080105;
		public static final int home_rightmenu_root = 0x7f080106;
		public static final int home_setting_icon = 0x7f080107;
		public static final int home_setting_text = 0x7f080108;
		public static final int home_video_play_image = 0x7f080109;
		public static final int home_video_record_time = 0x7f08010a;
		public static final int home_zoom_icon = 0x7f08010b;
		public static final int home_zoom_text = 0x7f08010c;
		public static final int media_gallery_image = 0x7f08014c;
		public static final int media_gallery_infolayout = 0x7f08014d;
		public static final int media_gallery_layout = 0x7f08014e;
		public static final int media_gallery_play = 0x7f08014f;
		public static final int media_gallery_rotate = 0x7f080150;
		public static final int media_grid_view = 0x7f080151;
		public static final int media_item_gallery_image = 0x7f080152;
		public static final int media_item_gallery_play = 0x7f080153;
		public static final int media_item_gallery_select = 0x7f080154;
		public static final int media_tip_layout = 0x7f080155;
		public static final int media_tip_message = 0x7f080156;
		public static final int media_tip_search = 0x7f080157;
		public static final int media_title_back = 0x7f080158;
		public static final int media_title_layout = 0x7f080159;
		public static final int media_title_menu = 0x7f08015a;
		public static final int media_title_title = 0x7f08015b;
		public static final int media_video_layout = 0x7f08015c;
		public static final int popup_config_ap = 0x7f0801a3;
		public static final int popup_config_ap_inputlayout = 0x7f0801a4;
		public static final int popup_config_ap_pwd_input = 0x7f0801a5;
		public static final int popup_config_ap_select = 0x7f0801a6;
		public static final int popup_config_ap_ssid_input = 0x7f0801a7;
		public static final int popup_config_cancel = 0x7f0801a8;
		public static final int popup_config_confirm = 0x7f0801a9;
		public static final int popup_config_sta = 0x7f0801aa;
		public static final int popup_config_sta_inputlayout = 0x7f0801ab;
		public static final int popup_config_sta_pwd_input = 0x7f0801ac;
		public static final int popup_config_sta_select = 0x7f0801ad;
		public static final int popup_config_sta_ssid_input = 0x7f0801ae;
		public static final int popup_devices_device_host = 0x7f0801af;
		public static final int popup_devices_device_select = 0x7f0801b0;
		public static final int popup_devices_listview = 0x7f0801b1;
		public static final int popup_devices_search = 0x7f0801b2;
		public static final int popup_devices_settings = 0x7f0801b3;
		public static final int popup_focusing_layout = 0x7f0801b4;
		public static final int popup_focusing_lower = 0x7f0801b5;
		public static final int popup_focusing_plus = 0x7f0801b6;
		public static final int popup_gallery_menu_delete = 0x7f0801b7;
		public static final int popup_gallery_menu_select = 0x7f0801b8;
		public static final int popup_gallery_menu_share = 0x7f0801b9;
		public static final int popup_imagemode_blend = 0x7f0801ba;
		public static final int popup_imagemode_blend_image = 0x7f0801bb;
		public static final int popup_imagemode_blend_select = 0x7f0801bc;
		public static final int popup_imagemode_glimmer = 0x7f0801bd;
		public static final int popup_imagemode_glimmer_image = 0x7f0801be;
		public static final int popup_imagemode_glimmer_select = 0x7f0801bf;
		public static final int popup_imagemode_layout = 0x7f0801c0;
		public static final int popup_imagemode_pip = 0x7f0801c1;
		public static final int popup_imagemode_pip_image = 0x7f0801c2;
		public static final int popup_imagemode_pip_select = 0x7f0801c3;
		public static final int popup_imagemode_thermal = 0x7f0801c4;
		public static final int popup_imagemode_thermal_image = 0x7f0801c5;
		public static final int popup_imagemode_thermal_select = 0x7f0801c6;
		public static final int popup_palette_blackhot = 0x7f0801c7;
		public static final int popup_palette_blackhot_image = 0x7f0801c8;
		public static final int popup_palette_blackhot_select = 0x7f0801c9;
		public static final int popup_palette_cool = 0x7f0801ca;
		public static final int popup_palette_cool_image = 0x7f0801cb;
		public static final int popup_palette_cool_select = 0x7f0801cc;
		public static final int popup_palette_iron = 0x7f0801cd;
		public static final int popup_palette_iron_image = 0x7f0801ce;
		public static final int popup_palette_iron_select = 0x7f0801cf;
		public static final int popup_palette_layout = 0x7f0801d0;
		public static final int popup_palette_rainbow = 0x7f0801d1;
		public static final int popup_palette_rainbow_image = 0x7f0801d2;
		public static final int popup_palette_rainbow_select = 0x7f0801d3;
		public static final int popup_palette_whitehot = 0x7f0801d4;
		public static final int popup_palette_whitehot_image = 0x7f0801d5;
		public static final int popup_palette_whitehot_select = 0x7f0801d6;
		public static final int popup_setting_devices = 0x7f0801d7;
		public static final int popup_setting_language_chinese = 0x7f0801d8;
		public static final int popup_setting_language_chinese_select = 0x7f0801d9;
		public static final int popup_setting_language_english = 0x7f0801da;
		public static final int popup_setting_language_english_select = 0x7f0801db;
		public static final int popup_setting_language_polish = 0x7f0801dc;
		public static final int popup_setting_language_polish_select = 0x7f0801dd;
		public static final int popup_setting_language_russian = 0x7f0801de;
		public static final int popup_setting_language_russian_select = 0x7f0801df;
		public static final int popup_setting_layout = 0x7f0801e0;
		public static final int popup_setting_search = 0x7f0801e1;
		public static final int popup_setting_synctime = 0x7f0801e2;
		public static final int popup_setting_version = 0x7f0801e3;
		public static final int popup_settings_distance = 0x7f0801e4;
		public static final int popup_settings_distance_continuous = 0x7f0801e5;
		public static final int popup_settings_distance_continuous_layout = 0x7f0801e6;
		public static final int popup_settings_distance_continuous_next = 0x7f0801e7;
		public static final int popup_settings_distance_single = 0x7f0801e8;
		public static final int popup_settings_distance_single_layout = 0x7f0801e9;
		public static final int popup_settings_distance_single_next = 0x7f0801ea;
		public static final int popup_zoom_1x = 0x7f0801eb;
		public static final int popup_zoom_1x_image = 0x7f0801ec;
		public static final int popup_zoom_1x_select = 0x7f0801ed;
		public static final int popup_zoom_2x = 0x7f0801ee;
		public static final int popup_zoom_2x_image = 0x7f0801ef;
		public static final int popup_zoom_2x_select = 0x7f0801f0;
		public static final int popup_zoom_3x = 0x7f0801f1;
		public static final int popup_zoom_3x_image = 0x7f0801f2;
		public static final int popup_zoom_3x_select = 0x7f0801f3;
		public static final int popup_zoom_4x = 0x7f0801f4;
		public static final int popup_zoom_4x_image = 0x7f0801f5;
		public static final int popup_zoom_4x_select = 0x7f0801f6;
		public static final int popup_zoom_5x = 0x7f0801f7;
		public static final int popup_zoom_5x_image = 0x7f0801f8;
		public static final int popup_zoom_5x_select = 0x7f0801f9;
		public static final int popup_zoom_6x = 0x7f0801fa;
		public static final int popup_zoom_6x_image = 0x7f0801fb;
		public static final int popup_zoom_6x_select = 0x7f0801fc;
		public static final int popup_zoom_layout = 0x7f0801fd;
		public static final int video_frame_view = 0x7f0802a1;
		public static final int video_jzvd = 0x7f0802a3;

		private id() {}
	}

	public static final class integer {
		public static final int media_gallery_gridview_numcolumns = 0x7f090025;

		private integer() {}
	}

	public static final class layout {
		public static final int activity_gallery = 0x7f0b001c;
		public static final int activity_home = 0x7f0b001d;
		public static final int activity_main = 0x7f0b001e;
		public static final int activity_media = 0x7f0b001f;
		public static final int activity_media_item_layout = 0x7f0b0020;
		public static final int activity_play = 0x7f0b0021;
		public static final int popup_config_layout = 0x7f0b0088;
		public static final int popup_devices_item_layout = 0x7f0b0089;
		public static final int popup_devices_layout = 0x7f0b008a;
		public static final int popup_focusing_layout = 0x7f0b008b;
		public static final int popup_gallery_menu_layout = 0x7f0b008c;
		public static final int popup_imagemode_layout = 0x7f0b008d;
		public static final int popup_palette_layout = 0x7f0b008e;
		public static final int popup_settings_layout = 0x7f0b008f;
		public static final int popup_zoom_layout = 0x7f0b0090;

		private layout() {}
	}
}
