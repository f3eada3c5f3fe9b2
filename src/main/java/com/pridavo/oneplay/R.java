package com.pridavo.oneplay;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int activity_circular_reveal_enter = 2130771980;

    public static int activity_circular_reveal_exit = 2130771981;

    public static int activity_expand_enter = 2130771982;

    public static int activity_expand_exit = 2130771983;

    public static int activity_flip_enter = 2130771984;

    public static int activity_flip_exit = 2130771985;

    public static int activity_zoom_enter = 2130771986;

    public static int activity_zoom_exit = 2130771987;

    public static int slide_in_left = 2130772026;

    public static int slide_in_up = 2130772027;

    public static int slide_out_down = 2130772028;

    public static int slide_out_left = 2130772029;

    public static int zoom_in = 2130772030;

    public static int zoom_out = 2130772031;
  }

  public static final class animator {
    private animator() {}

    public static int pin_adjacent_number_enter = 2130837563;

    public static int pin_adjacent_number_exit = 2130837564;

    public static int pin_focused_number_enter = 2130837565;

    public static int pin_focused_number_exit = 2130837566;
  }

  public static final class array {
    private array() {}

    public static int app_layout_entries = 2130903040;

    public static int app_layout_values = 2130903041;

    public static int epg_refresh_interval_entries = 2130903042;

    public static int epg_refresh_interval_values = 2130903043;

    public static int genres = 2130903045;

    public static int language_entries = 2130903046;

    public static int language_values = 2130903047;

    public static int player_type_entries = 2130903048;

    public static int player_type_values = 2130903049;

    public static int sort_order_entries = 2130903050;

    public static int sort_order_values = 2130903051;

    public static int startup_page_entries = 2130903052;

    public static int startup_page_values = 2130903053;

    public static int stream_format_entries = 2130903054;

    public static int stream_format_values = 2130903055;
  }

  public static final class color {
    private color() {}

    public static int accent_grey = 2131099673;

    public static int accent_grey_dark = 2131099674;

    public static int badge_new_episode = 2131099683;

    public static int black_50 = 2131099685;

    public static int black_80 = 2131099686;

    public static int black_90 = 2131099687;

    public static int border_grey = 2131099688;

    public static int bottom_nav_item_color = 2131099689;

    public static int btn_icon_tint = 2131099696;

    public static int btn_live_text_color = 2131099697;

    public static int button_icon_tint_state2 = 2131099698;

    public static int button_text_state2 = 2131099701;

    public static int card_background = 2131099704;

    public static int catchup_control_icon_tint = 2131099709;

    public static int catchup_text_color = 2131099710;

    public static int catchup_time_text_color = 2131099711;

    public static int category_text_color = 2131099712;

    public static int design_disabled_surface = 2131099757;

    public static int design_focus_fill = 2131099766;

    public static int design_on_focus = 2131099768;

    public static int design_selected_surface = 2131099769;

    public static int dialog_background = 2131099771;

    public static int epg_accent = 2131099776;

    public static int epg_secondary_text = 2131099777;

    public static int epg_surface = 2131099778;

    public static int error_color = 2131099779;

    public static int gray_dark = 2131099792;

    public static int gray_light = 2131099793;

    public static int gray_medium = 2131099794;

    public static int hero_text_secondary = 2131099795;

    public static int ic_banner_background = 2131099798;

    public static int ic_launcher_background = 2131099799;

    public static int icon_tint_dialog_selector = 2131099800;

    public static int live_indicator = 2131099861;

    public static int mobile_library_accent = 2131100461;

    public static int mobile_library_background = 2131100462;

    public static int mobile_library_elevated = 2131100463;

    public static int mobile_library_muted = 2131100464;

    public static int mobile_library_panel = 2131100465;

    public static int nav_item_app = 2131100521;

    public static int navigation_item_icon_tint = 2131100522;

    public static int navigation_item_icon_tint_open = 2131100523;

    public static int navigation_item_text_color = 2131100524;

    public static int netflix_red = 2131100525;

    public static int option_text = 2131100529;

    public static int pin_number_picker_focused_background = 2131100530;

    public static int pin_picker_text_color = 2131100531;

    public static int player_controls_gradient_start = 2131100532;

    public static int player_controls_scrim = 2131100533;

    public static int player_controls_transparent = 2131100534;

    public static int primary = 2131100536;

    public static int primary_background = 2131100537;

    public static int primary_dark = 2131100538;

    public static int primary_light = 2131100541;

    public static int programguide_button_default = 2131100548;

    public static int programguide_button_focused = 2131100549;

    public static int programguide_channel_background = 2131100550;

    public static int programguide_channel_item_background_color_default = 2131100551;

    public static int programguide_channel_item_background_color_focused = 2131100552;

    public static int programguide_channel_item_background_color_selected = 2131100553;

    public static int programguide_channel_text_color = 2131100554;

    public static int programguide_content_background = 2131100555;

    public static int programguide_current_time_indicator = 2131100556;

    public static int programguide_default_gap_color = 2131100557;

    public static int programguide_default_schedule_color = 2131100558;

    public static int programguide_filter_background_default = 2131100560;

    public static int programguide_filter_background_focused = 2131100561;

    public static int programguide_filter_border_default = 2131100562;

    public static int programguide_filter_border_focused = 2131100563;

    public static int programguide_filter_icon_color = 2131100564;

    public static int programguide_footer_background = 2131100565;

    public static int programguide_header_background = 2131100566;

    public static int programguide_item_text_color = 2131100569;

    public static int programguide_past_schedule_color = 2131100570;

    public static int programguide_program_background = 2131100572;

    public static int programguide_program_background_focused = 2131100573;

    public static int programguide_progress_background_default = 2131100574;

    public static int programguide_progress_background_focused = 2131100575;

    public static int programguide_progress_foreground_default = 2131100576;

    public static int programguide_progress_foreground_focused = 2131100577;

    public static int programguide_selected_gap_color = 2131100578;

    public static int programguide_selected_schedule_color = 2131100579;

    public static int programguide_text_primary = 2131100580;

    public static int programguide_text_secondary = 2131100581;

    public static int programguide_time_indicator_line = 2131100582;

    public static int programguide_time_indicator_triangle = 2131100583;

    public static int programguide_time_text_color = 2131100584;

    public static int programguide_title_text_color_default = 2131100585;

    public static int programguide_title_text_color_focused = 2131100586;

    public static int programguide_title_text_color_in_past = 2131100587;

    public static int red = 2131100588;

    public static int season_button_text = 2131100591;

    public static int secondary_background = 2131100592;

    public static int server_action_text = 2131100597;

    public static int setting_text = 2131100598;

    public static int settings_tv_icon_tint = 2131100599;

    public static int settings_tv_primary_text = 2131100600;

    public static int settings_tv_secondary_text = 2131100601;

    public static int success_color = 2131100602;

    public static int surface_grey = 2131100603;

    public static int text_disabled = 2131100610;

    public static int text_overlay_primary_selector = 2131100611;

    public static int text_overlay_secondary_selector = 2131100612;

    public static int text_primary = 2131100613;

    public static int text_secondary = 2131100614;

    public static int text_tertiary = 2131100615;

    public static int warning_color = 2131100618;

    public static int white = 2131100619;
  }

  public static final class dimen {
    private dimen() {}

    public static int categories_drawer_width = 2131165269;

    public static int category_item_spacing = 2131165270;

    public static int channel_icon_padding = 2131165271;

    public static int design_control_height = 2131165297;

    public static int design_corner = 2131165298;

    public static int design_panel_corner = 2131165315;

    public static int design_section_title = 2131165316;

    public static int dot_margin = 2131165335;

    public static int dot_size = 2131165336;

    public static int genre_spacing = 2131165375;

    public static int header_icon_size = 2131165376;

    public static int header_max_width = 2131165377;

    public static int header_padding = 2131165378;

    public static int header_padding_bottom = 2131165379;

    public static int header_padding_top = 2131165380;

    public static int header_subtitle_text_size = 2131165381;

    public static int header_title_text_size = 2131165382;

    public static int home_margin = 2131165390;

    public static int home_spacing = 2131165391;

    public static int movies_spacing = 2131166079;

    public static int pin_alpha_for_adjacent_number = 2131166297;

    public static int pin_alpha_for_focused_number = 2131166298;

    public static int pin_number_picker_height = 2131166299;

    public static int pin_number_picker_text_size = 2131166300;

    public static int pin_number_picker_text_view_height = 2131166301;

    public static int pin_number_picker_text_view_width = 2131166302;

    public static int pin_number_picker_width = 2131166303;

    public static int programguide_bottom_detail_height = 2131166312;

    public static int programguide_button_corner_radius = 2131166313;

    public static int programguide_channel_column_width = 2131166314;

    public static int programguide_channel_height = 2131166315;

    public static int programguide_current_time_indicator_top_height = 2131166316;

    public static int programguide_filter_spacing = 2131166317;

    public static int programguide_gap_item_corner_radius = 2131166318;

    public static int programguide_item_padding = 2131166319;

    public static int programguide_item_spacing = 2131166320;

    public static int programguide_minimum_item_width_sticking_out_behind_channel_column = 2131166321;

    public static int programguide_page_left_padding = 2131166322;

    public static int programguide_page_top_margin_menu_visible = 2131166323;

    public static int programguide_program_margin = 2131166324;

    public static int programguide_program_row_height = 2131166325;

    public static int programguide_program_row_height_with_empty_space = 2131166326;

    public static int programguide_table_width_per_hour = 2131166327;

    public static int programguide_time_row_height = 2131166328;

    public static int programguide_time_row_negative_margin = 2131166329;

    public static int providers_spacing = 2131166330;

    public static int search_spacing = 2131166331;

    public static int season_episodes_spacing = 2131166332;

    public static int spacing_small = 2131166334;

    public static int tv_card_caption_padding = 2131166343;

    public static int tv_continue_caption_height = 2131166344;

    public static int tv_continue_card_width = 2131166345;

    public static int tv_row_title_gap = 2131166346;

    public static int tv_shows_spacing = 2131166347;

    public static int watch_history_left_offset = 2131166348;
  }

  public static final class drawable {
    private drawable() {}

    public static int backdrop_fallback = 2131230841;

    public static int badge_background = 2131230842;

    public static int badge_live_background = 2131230843;

    public static int banner_320x180 = 2131230844;

    public static int banner_400x240 = 2131230845;

    public static int banner_800x480 = 2131230846;

    public static int bg_action_button_delete = 2131230847;

    public static int bg_action_button_edit = 2131230848;

    public static int bg_action_button_state2 = 2131230849;

    public static int bg_auth_button_primary = 2131230850;

    public static int bg_auth_button_secondary = 2131230851;

    public static int bg_auth_input_field = 2131230852;

    public static int bg_btn_back_fullscreen = 2131230853;

    public static int bg_btn_exoplayer_tv = 2131230854;

    public static int bg_btn_pill = 2131230855;

    public static int bg_btn_player_mobile = 2131230856;

    public static int bg_btn_round = 2131230857;

    public static int bg_btn_round_large = 2131230858;

    public static int bg_btn_round_small = 2131230859;

    public static int bg_button_outlined = 2131230860;

    public static int bg_button_pin = 2131230861;

    public static int bg_button_pin_secondary = 2131230862;

    public static int bg_button_primary = 2131230863;

    public static int bg_button_read_more = 2131230864;

    public static int bg_button_tv = 2131230865;

    public static int bg_catchup_item = 2131230866;

    public static int bg_category_filter_tv = 2131230867;

    public static int bg_category_item = 2131230868;

    public static int bg_channel_card = 2131230869;

    public static int bg_channel_card_focused = 2131230870;

    public static int bg_channel_info_overlay = 2131230871;

    public static int bg_channel_logo_container = 2131230872;

    public static int bg_channel_overlay = 2131230873;

    public static int bg_channel_title_focused = 2131230874;

    public static int bg_chip_selected = 2131230875;

    public static int bg_chip_unselected = 2131230876;

    public static int bg_close_button = 2131230877;

    public static int bg_content_badge = 2131230878;

    public static int bg_continue_watching_gradient = 2131230879;

    public static int bg_delete_button = 2131230880;

    public static int bg_delete_dialog_button = 2131230881;

    public static int bg_dialog = 2131230882;

    public static int bg_disclaimer_agree_button = 2131230883;

    public static int bg_disclaimer_dialog = 2131230884;

    public static int bg_disclaimer_exit_button = 2131230885;

    public static int bg_dot_indicator = 2131230886;

    public static int bg_epg_channel_item = 2131230887;

    public static int bg_epg_preview_panel = 2131230888;

    public static int bg_epg_program_item = 2131230889;

    public static int bg_epg_update_overlay = 2131230890;

    public static int bg_episode_focus_border = 2131230891;

    public static int bg_episode_placeholder = 2131230892;

    public static int bg_episode_state2 = 2131230893;

    public static int bg_error_button = 2131230894;

    public static int bg_exit_button_primary = 2131230895;

    public static int bg_exit_button_secondary = 2131230896;

    public static int bg_eye_button_selector = 2131230897;

    public static int bg_featured_channel_card = 2131230898;

    public static int bg_featured_channel_card_focused = 2131230899;

    public static int bg_header_fade_bottom = 2131230900;

    public static int bg_header_fade_left = 2131230901;

    public static int bg_home_fragment_mobile = 2131230902;

    public static int bg_home_fragment_tv = 2131230903;

    public static int bg_info_card_rounded = 2131230904;

    public static int bg_item_episode_image_tv = 2131230905;

    public static int bg_item_genre = 2131230906;

    public static int bg_item_movie_tv = 2131230907;

    public static int bg_item_movie_tv_focused = 2131230908;

    public static int bg_item_option = 2131230909;

    public static int bg_item_people_image = 2131230910;

    public static int bg_item_season_image = 2131230911;

    public static int bg_item_setting = 2131230912;

    public static int bg_item_setting_color = 2131230913;

    public static int bg_item_tv_show_tv = 2131230914;

    public static int bg_link_selector = 2131230915;

    public static int bg_live_indicator = 2131230916;

    public static int bg_menu_item = 2131230917;

    public static int bg_modern_player_scrim = 2131230918;

    public static int bg_movie_banner_gradient = 2131230919;

    public static int bg_movie_title_container = 2131230920;

    public static int bg_movie_title_container_focused = 2131230921;

    public static int bg_multiscreen_menu = 2131230922;

    public static int bg_navigation_header_tv = 2131230923;

    public static int bg_next_episode_button = 2131230924;

    public static int bg_onboarding_card_selected = 2131230925;

    public static int bg_onboarding_card_unselected = 2131230926;

    public static int bg_overlay_date_item = 2131230927;

    public static int bg_overlay_item_focused = 2131230928;

    public static int bg_overlay_item_selector = 2131230929;

    public static int bg_overview_dialog = 2131230930;

    public static int bg_player_bottom_gradient = 2131230931;

    public static int bg_player_indicator = 2131230932;

    public static int bg_player_peer_count = 2131230933;

    public static int bg_player_top_gradient = 2131230934;

    public static int bg_programs_gradient = 2131230935;

    public static int bg_provider_flow_control = 2131230936;

    public static int bg_rating_badge = 2131230937;

    public static int bg_recording_detail_card = 2131230938;

    public static int bg_recording_dot = 2131230939;

    public static int bg_recording_dot_dark = 2131230940;

    public static int bg_recording_list_item = 2131230941;

    public static int bg_recording_list_item_focused = 2131230942;

    public static int bg_search_edittext = 2131230943;

    public static int bg_season_button = 2131230944;

    public static int bg_season_dropdown_focus = 2131230945;

    public static int bg_seekbar_focus_tv = 2131230946;

    public static int bg_server_action = 2131230947;

    public static int bg_server_active = 2131230948;

    public static int bg_server_add = 2131230949;

    public static int bg_server_card = 2131230950;

    public static int bg_server_primary_tv = 2131230951;

    public static int bg_server_row_tv = 2131230952;

    public static int bg_servers_tv = 2131230953;

    public static int bg_settings_tv_icon = 2131230954;

    public static int bg_settings_tv_item = 2131230955;

    public static int bg_spinner_focus_tv = 2131230956;

    public static int bg_splash_screen = 2131230957;

    public static int bg_swiper_gradient_mobile = 2131230958;

    public static int bg_time_remaining = 2131230959;

    public static int bg_tv_provider_field = 2131230960;

    public static int bg_tv_provider_page = 2131230961;

    public static int bg_tv_provider_panel = 2131230962;

    public static int bg_tv_provider_primary = 2131230963;

    public static int bg_tv_provider_secondary = 2131230964;

    public static int bg_tv_show_banner_gradient = 2131230965;

    public static int bg_type_badge = 2131230966;

    public static int bg_type_badge_live = 2131230967;

    public static int bg_watch_history_card = 2131230968;

    public static int btn_live_background = 2131230973;

    public static int button_update_later_selector = 2131230978;

    public static int button_update_now_selector = 2131230979;

    public static int catchup_progress_drawable = 2131230980;

    public static int catchup_progress_thumb = 2131230981;

    public static int channel_info_background = 2131230982;

    public static int color_button_text = 2131230983;

    public static int dot_indicator_active = 2131231008;

    public static int dot_indicator_inactive = 2131231009;

    public static int exo_styled_controls_aspect_ratio = 2131231067;

    public static int exo_styled_controls_external_player = 2131231070;

    public static int exo_styled_controls_fastforward = 2131231071;

    public static int exo_styled_controls_lock = 2131231074;

    public static int exo_styled_controls_next = 2131231075;

    public static int exo_styled_controls_pause = 2131231078;

    public static int exo_styled_controls_picture_in_picture = 2131231079;

    public static int exo_styled_controls_play = 2131231080;

    public static int exo_styled_controls_previous = 2131231081;

    public static int exo_styled_controls_rewind = 2131231085;

    public static int exo_styled_controls_settings = 2131231086;

    public static int exo_styled_controls_unlock = 2131231092;

    public static int fg_item_episode_image_tv = 2131231094;

    public static int fg_item_genre_tv = 2131231095;

    public static int fg_item_people_image_tv = 2131231096;

    public static int fg_item_provider_image_tv = 2131231097;

    public static int fg_item_season_image_tv = 2131231098;

    public static int fg_navigation_header_icon_tv = 2131231099;

    public static int gradient_bottom_overlay = 2131231102;

    public static int ic_add_to_list = 2131231103;

    public static int ic_arrow_back = 2131231104;

    public static int ic_arrow_forward = 2131231107;

    public static int ic_audio = 2131231108;

    public static int ic_brightness = 2131231109;

    public static int ic_catchup = 2131231116;

    public static int ic_channel_placeholder = 2131231117;

    public static int ic_check_circle = 2131231118;

    public static int ic_chevron_right = 2131231119;

    public static int ic_clock_timeshift = 2131231122;

    public static int ic_close = 2131231123;

    public static int ic_epg_check_circle = 2131231124;

    public static int ic_error = 2131231125;

    public static int ic_external_player = 2131231126;

    public static int ic_favorite_disable = 2131231127;

    public static int ic_favorite_enable = 2131231128;

    public static int ic_file_download = 2131231129;

    public static int ic_filter = 2131231130;

    public static int ic_filter_list = 2131231131;

    public static int ic_folder = 2131231132;

    public static int ic_folder_large = 2131231133;

    public static int ic_forward_30 = 2131231134;

    public static int ic_handlebar = 2131231135;

    public static int ic_hd = 2131231136;

    public static int ic_home = 2131231137;

    public static int ic_language = 2131231139;

    public static int ic_live = 2131231140;

    public static int ic_live_text = 2131231141;

    public static int ic_live_text_thin = 2131231142;

    public static int ic_lock = 2131231143;

    public static int ic_lock_open = 2131231144;

    public static int ic_menu_catchup = 2131231148;

    public static int ic_menu_home = 2131231149;

    public static int ic_menu_home_white = 2131231150;

    public static int ic_menu_live = 2131231151;

    public static int ic_menu_live_white = 2131231152;

    public static int ic_menu_movie = 2131231153;

    public static int ic_menu_movie_white = 2131231154;

    public static int ic_menu_recordings = 2131231155;

    public static int ic_menu_search = 2131231156;

    public static int ic_menu_series = 2131231157;

    public static int ic_menu_series_white = 2131231158;

    public static int ic_menu_settings = 2131231159;

    public static int ic_menu_settings_white = 2131231160;

    public static int ic_menu_tv = 2131231161;

    public static int ic_menu_tv_white = 2131231162;

    public static int ic_mobile_account = 2131231163;

    public static int ic_mobile_film = 2131231164;

    public static int ic_mobile_home = 2131231165;

    public static int ic_mobile_more = 2131231166;

    public static int ic_mobile_play = 2131231167;

    public static int ic_mobile_shows = 2131231168;

    public static int ic_mobile_tv = 2131231169;

    public static int ic_movies = 2131231170;

    public static int ic_movies_placeholder = 2131231171;

    public static int ic_multiscreen = 2131231176;

    public static int ic_pause = 2131231177;

    public static int ic_person_placeholder = 2131231178;

    public static int ic_pin_dot_empty = 2131231179;

    public static int ic_pin_dot_filled = 2131231180;

    public static int ic_pip = 2131231181;

    public static int ic_play = 2131231182;

    public static int ic_play_filled = 2131231183;

    public static int ic_player_back = 2131231184;

    public static int ic_player_setting_arrow_right = 2131231185;

    public static int ic_player_setting_check = 2131231186;

    public static int ic_player_settings_audio = 2131231187;

    public static int ic_player_settings_back = 2131231188;

    public static int ic_player_settings_close = 2131231189;

    public static int ic_player_settings_playback_speed = 2131231190;

    public static int ic_player_settings_quality = 2131231191;

    public static int ic_player_settings_servers = 2131231192;

    public static int ic_player_settings_subtitle_off = 2131231193;

    public static int ic_player_settings_subtitle_on = 2131231194;

    public static int ic_provider_account = 2131231195;

    public static int ic_provider_code = 2131231196;

    public static int ic_provider_default_logo = 2131231197;

    public static int ic_provider_logo = 2131231198;

    public static int ic_provider_logo_large = 2131231199;

    public static int ic_providers_language = 2131231200;

    public static int ic_quality = 2131231201;

    public static int ic_recording_active = 2131231202;

    public static int ic_recording_delete = 2131231203;

    public static int ic_replay_30 = 2131231204;

    public static int ic_search = 2131231205;

    public static int ic_search_clear = 2131231207;

    public static int ic_security = 2131231208;

    public static int ic_security_white = 2131231209;

    public static int ic_server = 2131231210;

    public static int ic_settings = 2131231211;

    public static int ic_settings_about = 2131231212;

    public static int ic_settings_close = 2131231213;

    public static int ic_settings_help = 2131231214;

    public static int ic_shield_check = 2131231215;

    public static int ic_smartphone = 2131231216;

    public static int ic_speed = 2131231217;

    public static int ic_star = 2131231218;

    public static int ic_subtitles = 2131231219;

    public static int ic_success = 2131231220;

    public static int ic_system_update = 2131231221;

    public static int ic_system_update_white = 2131231222;

    public static int ic_trailer = 2131231223;

    public static int ic_tv = 2131231224;

    public static int ic_tv_placeholder = 2131231225;

    public static int ic_update_arrow_right = 2131231226;

    public static int ic_visibility = 2131231227;

    public static int ic_visibility_off = 2131231228;

    public static int ic_visibility_off_small = 2131231229;

    public static int ic_visibility_small = 2131231230;

    public static int ic_volume = 2131231231;

    public static int ic_warning = 2131231232;

    public static int mobile_detail_gradient = 2131231306;

    public static int mobile_home_explore = 2131231307;

    public static int mobile_home_hero_gradient = 2131231308;

    public static int mobile_home_rating = 2131231309;

    public static int multiscreen_selection_border = 2131231347;

    public static int notfound = 2131231349;

    public static int pin_number_picker_focused_background = 2131231363;

    public static int placeholder_poster_movie = 2131231364;

    public static int placeholder_poster_tv = 2131231365;

    public static int programguide_item_program_background = 2131231374;

    public static int progress_bar_overlay = 2131231379;

    public static int progress_episode = 2131231380;

    public static int rounded_background = 2131231381;

    public static int rounded_preview_background = 2131231382;

    public static int seekbar_progress = 2131231383;

    public static int seekbar_progress_focused = 2131231384;

    public static int seekbar_thumb = 2131231385;

    public static int seekbar_thumb_focused = 2131231386;

    public static int setup_surface = 2131231387;

    public static int shape_circle = 2131231388;

    public static int small_progress_bar = 2131231389;

    public static int title_banner = 2131231391;

    public static int tv_button_selector = 2131231394;

    public static int update_dialog_gradient_background = 2131231395;

    public static int update_icon_background = 2131231396;

    public static int vertical_progress_bar = 2131231397;
  }

  public static final class font {
    private font() {}

    public static int open_sans_bold = 2131296256;

    public static int open_sans_regular = 2131296257;
  }

  public static final class id {
    private id() {}

    public static int action_catchup_to_player = 2131427394;

    public static int action_genre_to_movie = 2131427401;

    public static int action_genre_to_tv_show = 2131427402;

    public static int action_global_providers = 2131427403;

    public static int action_home_to_movie = 2131427404;

    public static int action_home_to_tv_show = 2131427405;

    public static int action_movie_to_movie = 2131427412;

    public static int action_movie_to_people = 2131427413;

    public static int action_movie_to_player = 2131427414;

    public static int action_movie_to_tv_show = 2131427415;

    public static int action_movies_to_movie = 2131427416;

    public static int action_people_to_movie = 2131427417;

    public static int action_people_to_tv_show = 2131427418;

    public static int action_player_self = 2131427419;

    public static int action_providers_to_home = 2131427420;

    public static int action_search_to_movie = 2131427421;

    public static int action_search_to_tv_show = 2131427422;

    public static int action_season_to_player = 2131427423;

    public static int action_settings_to_settings_about = 2131427424;

    public static int action_tv_show_to_movie = 2131427426;

    public static int action_tv_show_to_people = 2131427427;

    public static int action_tv_show_to_player = 2131427428;

    public static int action_tv_show_to_season = 2131427429;

    public static int action_tv_show_to_tv_show = 2131427430;

    public static int action_tv_shows_to_tv_show = 2131427431;

    public static int activation_back = 2131427434;

    public static int activation_code = 2131427435;

    public static int activation_code_container = 2131427436;

    public static int activation_continue = 2131427437;

    public static int activation_domain = 2131427438;

    public static int activation_domain_container = 2131427439;

    public static int activation_error = 2131427440;

    public static int activation_name = 2131427441;

    public static int activation_name_container = 2131427442;

    public static int adult_content_message = 2131427447;

    public static int app_bar = 2131427458;

    public static int audio_settings = 2131427462;

    public static int auth_activation_option = 2131427463;

    public static int auth_credentials_option = 2131427464;

    public static int b_people_birthday = 2131427470;

    public static int b_people_deathday = 2131427471;

    public static int badge_audio = 2131427476;

    public static int badge_fhd = 2131427477;

    public static int badge_fps = 2131427478;

    public static int badge_live = 2131427479;

    public static int barrier1 = 2131427484;

    public static int barrier2 = 2131427485;

    public static int blur_overlay = 2131427492;

    public static int bottom_controls = 2131427494;

    public static int bottom_gradient = 2131427495;

    public static int bottom_navigation = 2131427496;

    public static int brightness_icon = 2131427502;

    public static int brightness_indicator = 2131427503;

    public static int brightness_progress = 2131427504;

    public static int brightness_text = 2131427505;

    public static int btn0 = 2131427515;

    public static int btn1 = 2131427516;

    public static int btn2 = 2131427517;

    public static int btn3 = 2131427518;

    public static int btn4 = 2131427519;

    public static int btn5 = 2131427520;

    public static int btn6 = 2131427521;

    public static int btn7 = 2131427522;

    public static int btn8 = 2131427523;

    public static int btn9 = 2131427524;

    public static int btn_1hr = 2131427525;

    public static int btn_2_screens = 2131427526;

    public static int btn_2hr = 2131427527;

    public static int btn_30min = 2131427528;

    public static int btn_3_screens = 2131427529;

    public static int btn_3hr = 2131427530;

    public static int btn_4_screens = 2131427531;

    public static int btn_account_close = 2131427532;

    public static int btn_activation_code = 2131427533;

    public static int btn_add = 2131427534;

    public static int btn_add_server = 2131427535;

    public static int btn_agree = 2131427536;

    public static int btn_aspect_ratio = 2131427537;

    public static int btn_audio = 2131427538;

    public static int btn_audio_track = 2131427539;

    public static int btn_back = 2131427540;

    public static int btn_cancel = 2131427541;

    public static int btn_cancel_download = 2131427542;

    public static int btn_cancel_install = 2131427543;

    public static int btn_cancel_update = 2131427544;

    public static int btn_category_view_all = 2131427545;

    public static int btn_clear = 2131427546;

    public static int btn_clear_search = 2131427547;

    public static int btn_close = 2131427548;

    public static int btn_close_dialog = 2131427549;

    public static int btn_continue = 2131427550;

    public static int btn_continue_update = 2131427551;

    public static int btn_credentials = 2131427552;

    public static int btn_custom = 2131427553;

    public static int btn_date_filter = 2131427554;

    public static int btn_delete = 2131427555;

    public static int btn_delete_provider = 2131427556;

    public static int btn_done = 2131427557;

    public static int btn_edit_provider = 2131427558;

    public static int btn_empty_add_server = 2131427559;

    public static int btn_exit = 2131427560;

    public static int btn_expiration_dismiss = 2131427561;

    public static int btn_external_player = 2131427562;

    public static int btn_favorite = 2131427563;

    public static int btn_favorite_container = 2131427564;

    public static int btn_finish = 2131427565;

    public static int btn_forward = 2131427566;

    public static int btn_get_started = 2131427567;

    public static int btn_go_live = 2131427568;

    public static int btn_grant = 2131427569;

    public static int btn_grant_permission = 2131427570;

    public static int btn_grant_permissions = 2131427571;

    public static int btn_guide = 2131427572;

    public static int btn_install = 2131427573;

    public static int btn_install_now = 2131427574;

    public static int btn_is_loading_retry = 2131427575;

    public static int btn_lock = 2131427576;

    public static int btn_manage_servers = 2131427577;

    public static int btn_movie_favorite = 2131427578;

    public static int btn_movie_overview_expand = 2131427579;

    public static int btn_movie_trailer = 2131427580;

    public static int btn_movie_watch_now = 2131427581;

    public static int btn_multiscreen = 2131427582;

    public static int btn_multiscreen_back = 2131427583;

    public static int btn_my_list = 2131427584;

    public static int btn_next = 2131427585;

    public static int btn_next_episode = 2131427586;

    public static int btn_option_cancel = 2131427587;

    public static int btn_option_cancel_scheduled = 2131427588;

    public static int btn_option_channel_favorite = 2131427589;

    public static int btn_option_program_clear = 2131427590;

    public static int btn_option_record_program = 2131427591;

    public static int btn_option_record_timed = 2131427592;

    public static int btn_option_show_favorite = 2131427593;

    public static int btn_option_show_watched = 2131427594;

    public static int btn_option_stop_recording = 2131427595;

    public static int btn_option_watch_archive = 2131427596;

    public static int btn_pip = 2131427597;

    public static int btn_play = 2131427598;

    public static int btn_play_pause = 2131427599;

    public static int btn_player = 2131427600;

    public static int btn_previous = 2131427601;

    public static int btn_previous_episode = 2131427602;

    public static int btn_quality = 2131427603;

    public static int btn_reset = 2131427604;

    public static int btn_retry = 2131427605;

    public static int btn_rewind = 2131427606;

    public static int btn_search = 2131427607;

    public static int btn_season_selector = 2131427608;

    public static int btn_see_more = 2131427609;

    public static int btn_seek_backward = 2131427610;

    public static int btn_seek_forward = 2131427611;

    public static int btn_servers_back = 2131427612;

    public static int btn_settings = 2131427613;

    public static int btn_speed = 2131427614;

    public static int btn_subtitles = 2131427615;

    public static int btn_swiper_watch_now = 2131427616;

    public static int btn_swiper_watch_now_mobile = 2131427617;

    public static int btn_timed_cancel = 2131427618;

    public static int btn_toggle_password = 2131427619;

    public static int btn_trailer = 2131427620;

    public static int btn_trailer_container = 2131427621;

    public static int btn_tv_show_favorite = 2131427622;

    public static int btn_tv_show_overview_expand = 2131427623;

    public static int btn_tv_show_trailer = 2131427624;

    public static int btn_unlock = 2131427625;

    public static int btn_update = 2131427626;

    public static int btn_update_cancel = 2131427627;

    public static int btn_update_later = 2131427628;

    public static int btn_update_now = 2131427629;

    public static int btn_vlc_aspect_ratio = 2131427630;

    public static int btn_vlc_back = 2131427631;

    public static int btn_vlc_external_player = 2131427632;

    public static int btn_vlc_forward = 2131427633;

    public static int btn_vlc_lock = 2131427634;

    public static int btn_vlc_pip = 2131427635;

    public static int btn_vlc_play = 2131427636;

    public static int btn_vlc_play_pause = 2131427637;

    public static int btn_vlc_rewind = 2131427638;

    public static int btn_vlc_settings = 2131427639;

    public static int btn_vlc_unlock = 2131427640;

    public static int btn_watch_live = 2131427641;

    public static int btn_watch_now = 2131427642;

    public static int card_container = 2131427650;

    public static int card_mobile_layout = 2131427651;

    public static int card_tv_layout = 2131427652;

    public static int catchup = 2131427654;

    public static int catchup_controls_root = 2131427655;

    public static int catchup_guidedstep_container = 2131427656;

    public static int catchup_icon = 2131427657;

    public static int categories_container = 2131427658;

    public static int categories_drawer = 2131427659;

    public static int channel_header = 2131427668;

    public static int channel_header_logo = 2131427669;

    public static int channel_header_logo_stage2 = 2131427670;

    public static int channel_header_name = 2131427671;

    public static int channel_header_name_stage2 = 2131427672;

    public static int channel_header_stage2 = 2131427673;

    public static int channel_header_subtitle = 2131427674;

    public static int channel_header_subtitle_stage2 = 2131427675;

    public static int channel_info_content = 2131427676;

    public static int channel_info_overlay = 2131427677;

    public static int channel_logo = 2131427678;

    public static int channel_name = 2131427679;

    public static int channel_overlay = 2131427680;

    public static int channel_overlay_root = 2131427681;

    public static int channel_preview = 2131427682;

    public static int channels_container = 2131427683;

    public static int channels_header = 2131427684;

    public static int channels_list = 2131427685;

    public static int channels_list_container = 2131427686;

    public static int channels_loading = 2131427687;

    public static int chip_all = 2131427690;

    public static int chip_live = 2131427691;

    public static int chip_movies = 2131427692;

    public static int chip_scroll = 2131427693;

    public static int chip_tv_shows = 2131427694;

    public static int cl_controller = 2131427698;

    public static int cl_vlc_controller = 2131427699;

    public static int container = 2131427710;

    public static int content_container = 2131427714;

    public static int content_info_card = 2131427717;

    public static int controls_background = 2131427723;

    public static int controls_root = 2131427728;

    public static int credentials_back = 2131427733;

    public static int credentials_continue = 2131427734;

    public static int credentials_domain = 2131427735;

    public static int credentials_domain_container = 2131427736;

    public static int credentials_error = 2131427737;

    public static int credentials_name = 2131427738;

    public static int credentials_name_container = 2131427739;

    public static int credentials_password = 2131427740;

    public static int credentials_password_container = 2131427741;

    public static int credentials_remember_password = 2131427742;

    public static int credentials_show_password = 2131427743;

    public static int credentials_username = 2131427744;

    public static int credentials_username_container = 2131427745;

    public static int current_program_container = 2131427747;

    public static int cv_episode_poster_card = 2131427752;

    public static int cv_movie_poster = 2131427753;

    public static int cv_movie_poster_card = 2131427754;

    public static int cv_permission_status = 2131427755;

    public static int cv_permission_steps = 2131427756;

    public static int cv_tv_show_poster = 2131427757;

    public static int cv_tv_show_poster_card = 2131427758;

    public static int cv_version_info = 2131427759;

    public static int date_day = 2131427762;

    public static int date_header_text = 2131427763;

    public static int date_text = 2131427765;

    public static int date_time = 2131427766;

    public static int dates_container = 2131427767;

    public static int dates_list = 2131427768;

    public static int day_of_week = 2131427769;

    public static int detail_card = 2131427785;

    public static int detail_panel = 2131427786;

    public static int dialog_content = 2131427799;

    public static int divider = 2131427807;

    public static int domain_input_container = 2131427808;

    public static int domain_label = 2131427809;

    public static int dot1 = 2131427810;

    public static int dot2 = 2131427811;

    public static int dot3 = 2131427812;

    public static int dot4 = 2131427813;

    public static int dot_indicators = 2131427814;

    public static int drawer_content = 2131427824;

    public static int drawer_layout = 2131427825;

    public static int duration_separator = 2131427828;

    public static int empty_state = 2131427838;

    public static int empty_state_container = 2131427839;

    public static int epg_container = 2131427845;

    public static int epg_content_container = 2131427846;

    public static int epg_fragment_container = 2131427847;

    public static int epg_update_checkmark = 2131427848;

    public static int epg_update_overlay = 2131427849;

    public static int epg_update_spinner = 2131427850;

    public static int epg_update_text = 2131427851;

    public static int error_icon = 2131427853;

    public static int error_message_text = 2131427854;

    public static int error_overlay = 2131427855;

    public static int error_progress = 2131427856;

    public static int error_status_text = 2131427857;

    public static int et_activation_code = 2131427859;

    public static int et_domain = 2131427860;

    public static int et_password = 2131427861;

    public static int et_provider_domain = 2131427862;

    public static int et_provider_domain_activation = 2131427863;

    public static int et_provider_name = 2131427864;

    public static int et_provider_password = 2131427865;

    public static int et_provider_username = 2131427866;

    public static int et_search = 2131427867;

    public static int et_username = 2131427868;

    public static int fab_add_provider = 2131427923;

    public static int fab_filter = 2131427924;

    public static int fl_channel_logo_container = 2131427940;

    public static int fl_episode_poster_container = 2131427941;

    public static int fl_movie_poster_container = 2131427942;

    public static int fl_tv_show_poster_container = 2131427943;

    public static int fragment_container = 2131427949;

    public static int g_is_loading_retry = 2131427953;

    public static int g_people_birthday = 2131427954;

    public static int g_people_birthplace = 2131427955;

    public static int g_people_deathday = 2131427956;

    public static int genre = 2131427957;

    public static int grid_numbers = 2131427965;

    public static int guidance_description = 2131427971;

    public static int guidance_title = 2131427973;

    public static int guidedstep_container = 2131427993;

    public static int guideline_backdrop_start = 2131427995;

    public static int guideline_text_end = 2131427996;

    public static int header_container = 2131427997;

    public static int hgv_category = 2131427999;

    public static int hgv_episodes = 2131428000;

    public static int hgv_leanback_category = 2131428001;

    public static int hgv_movie_cast = 2131428002;

    public static int hgv_movie_recommendations = 2131428003;

    public static int hgv_season_episodes = 2131428004;

    public static int hgv_tv_show_cast = 2131428005;

    public static int hgv_tv_show_recommendations = 2131428006;

    public static int home = 2131428009;

    public static int icons_container = 2131428019;

    public static int info_card = 2131428031;

    public static int info_catchup_icon = 2131428032;

    public static int info_container = 2131428033;

    public static int info_description = 2131428034;

    public static int info_duration = 2131428035;

    public static int info_progress = 2131428037;

    public static int info_time = 2131428038;

    public static int info_title = 2131428039;

    public static int is_loading = 2131428043;

    public static int is_loading_mobile = 2131428044;

    public static int iv_action_icon = 2131428048;

    public static int iv_add_provider_background = 2131428049;

    public static int iv_add_provider_icon = 2131428050;

    public static int iv_cast_image = 2131428051;

    public static int iv_catchup_icon = 2131428052;

    public static int iv_catchup_timeshift_clock = 2131428053;

    public static int iv_channel_logo = 2131428054;

    public static int iv_channel_logo_overlay = 2131428055;

    public static int iv_check = 2131428056;

    public static int iv_content_logo = 2131428057;

    public static int iv_custom_provider_background = 2131428058;

    public static int iv_custom_provider_icon = 2131428059;

    public static int iv_download_icon = 2131428060;

    public static int iv_episode_poster = 2131428061;

    public static int iv_episode_thumbnail = 2131428062;

    public static int iv_episode_tv_show_poster = 2131428063;

    public static int iv_error_icon = 2131428064;

    public static int iv_favorite = 2131428065;

    public static int iv_header_backdrop = 2131428066;

    public static int iv_home_background = 2131428067;

    public static int iv_home_background_mobile = 2131428068;

    public static int iv_icon = 2131428069;

    public static int iv_logo = 2131428070;

    public static int iv_movie_banner = 2131428071;

    public static int iv_movie_poster = 2131428072;

    public static int iv_movie_rating_icon = 2131428073;

    public static int iv_multiscreen_channel_logo = 2131428074;

    public static int iv_navigation_header_icon = 2131428075;

    public static int iv_navigation_item_icon = 2131428076;

    public static int iv_next_episode_icon = 2131428077;

    public static int iv_onboarding_logo = 2131428078;

    public static int iv_options_channel_logo = 2131428079;

    public static int iv_options_show_poster = 2131428080;

    public static int iv_people_image = 2131428081;

    public static int iv_permission_icon = 2131428082;

    public static int iv_play_icon = 2131428083;

    public static int iv_poster = 2131428084;

    public static int iv_privacy_icon = 2131428085;

    public static int iv_program_channel_logo = 2131428086;

    public static int iv_provider_icon = 2131428087;

    public static int iv_provider_logo = 2131428088;

    public static int iv_season_dropdown_arrow = 2131428089;

    public static int iv_season_poster = 2131428090;

    public static int iv_setting_enter = 2131428091;

    public static int iv_setting_icon = 2131428092;

    public static int iv_setting_is_selected = 2131428093;

    public static int iv_settings = 2131428094;

    public static int iv_swiper_backdrop = 2131428095;

    public static int iv_swiper_backdrop_mobile = 2131428096;

    public static int iv_swiper_rating_icon_mobile = 2131428097;

    public static int iv_terms_icon = 2131428098;

    public static int iv_tv_show_banner = 2131428099;

    public static int iv_tv_show_poster = 2131428100;

    public static int iv_tv_show_rating_icon = 2131428101;

    public static int iv_update_arrow = 2131428102;

    public static int iv_update_icon = 2131428103;

    public static int iv_warning_icon = 2131428104;

    public static int layout_account_content = 2131428110;

    public static int live = 2131428154;

    public static int live_browse_panel = 2131428155;

    public static int live_categories = 2131428156;

    public static int live_channels = 2131428157;

    public static int live_empty = 2131428158;

    public static int live_guide_toggle = 2131428159;

    public static int live_heading = 2131428160;

    public static int live_icon = 2131428161;

    public static int live_stage = 2131428162;

    public static int live_toolbar = 2131428163;

    public static int live_watch = 2131428164;

    public static int ll_action_buttons = 2131428165;

    public static int ll_badge_container = 2131428166;

    public static int ll_button_container = 2131428167;

    public static int ll_buttons = 2131428168;

    public static int ll_dots_indicator = 2131428169;

    public static int ll_dots_indicator_mobile = 2131428170;

    public static int ll_empty_state = 2131428171;

    public static int ll_permission_buttons = 2131428172;

    public static int ll_top_buttons = 2131428173;

    public static int loading_container = 2131428174;

    public static int loading_indicator = 2131428175;

    public static int loading_more_indicator = 2131428176;

    public static int loading_spinner = 2131428177;

    public static int location_list = 2131428179;

    public static int logo_container = 2131428181;

    public static int menu_container = 2131428227;

    public static int menu_item_text = 2131428228;

    public static int mobile_empty_library = 2131428234;

    public static int mobile_fragment_container = 2131428235;

    public static int mobile_home_hero_card = 2131428236;

    public static int mobile_home_hero_content = 2131428237;

    public static int movie = 2131428246;

    public static int movies = 2131428247;

    public static int movies_container = 2131428248;

    public static int multiscreen_channel_info = 2131428273;

    public static int multiscreen_container = 2131428274;

    public static int multiscreen_player_view = 2131428275;

    public static int multiscreen_selection_border = 2131428276;

    public static int nav_host_fragment = 2131428278;

    public static int nav_host_fragment_mobile = 2131428280;

    public static int nav_host_fragment_settings = 2131428281;

    public static int nav_main_fragment = 2131428282;

    public static int nav_main_graph = 2131428283;

    public static int nav_main_graph_mobile = 2131428284;

    public static int nav_search_mobile = 2131428285;

    public static int nav_settings_mobile = 2131428286;

    public static int nav_view_categories = 2131428287;

    public static int navigation_catchup = 2131428294;

    public static int navigation_home = 2131428296;

    public static int navigation_live = 2131428297;

    public static int navigation_more = 2131428298;

    public static int navigation_movies = 2131428299;

    public static int navigation_my_list = 2131428300;

    public static int navigation_radio = 2131428301;

    public static int navigation_settings = 2131428302;

    public static int navigation_slide_header = 2131428303;

    public static int navigation_slide_view = 2131428304;

    public static int navigation_tv_shows = 2131428305;

    public static int next_episode_container = 2131428310;

    public static int next_program_container = 2131428311;

    public static int no_programs_message = 2131428314;

    public static int now_playing_icon = 2131428321;

    public static int number_pad_container = 2131428322;

    public static int onboarding_container = 2131428328;

    public static int onboarding_mobile_container = 2131428330;

    public static int overlay_view = 2131428348;

    public static int pb_current_program_progress = 2131428362;

    public static int pb_download_progress = 2131428363;

    public static int pb_episode_progress = 2131428364;

    public static int pb_is_loading = 2131428365;

    public static int pb_load_more_is_loading = 2131428366;

    public static int pb_loading = 2131428367;

    public static int pb_loading_more = 2131428368;

    public static int pb_movie_progress = 2131428369;

    public static int pb_program_progress = 2131428370;

    public static int pb_program_progress_small = 2131428371;

    public static int pb_progress = 2131428372;

    public static int pb_tv_show_progress = 2131428373;

    public static int pb_update_is_loading = 2131428374;

    public static int pb_update_progress = 2131428375;

    public static int people = 2131428377;

    public static int pin_current_number = 2131428381;

    public static int pin_dots = 2131428382;

    public static int pin_focused_background = 2131428383;

    public static int pin_guidedstep_container = 2131428384;

    public static int pin_next2_number = 2131428385;

    public static int pin_next_number = 2131428386;

    public static int pin_number_view_holder = 2131428387;

    public static int pin_picker_1 = 2131428388;

    public static int pin_picker_2 = 2131428389;

    public static int pin_picker_3 = 2131428390;

    public static int pin_picker_4 = 2131428391;

    public static int pin_previous2_number = 2131428392;

    public static int pin_previous_number = 2131428393;

    public static int play_icon = 2131428394;

    public static int playback_controls = 2131428395;

    public static int player = 2131428400;

    public static int player_container = 2131428401;

    public static int player_view = 2131428403;

    public static int poster_container = 2131428408;

    public static int preview_section = 2131428413;

    public static int program_description = 2131428414;

    public static int program_info_card = 2131428415;

    public static int program_info_container = 2131428416;

    public static int program_progress = 2131428417;

    public static int program_remaining_time = 2131428418;

    public static int program_subtitle = 2131428419;

    public static int program_time = 2131428420;

    public static int program_title = 2131428421;

    public static int programs_container = 2131428442;

    public static int programs_empty = 2131428443;

    public static int programs_list = 2131428444;

    public static int programs_loading = 2131428445;

    public static int progress_account_loading = 2131428447;

    public static int progress_bar = 2131428448;

    public static int progress_container = 2131428450;

    public static int progress_recording = 2131428452;

    public static int progress_seekbar = 2131428453;

    public static int provider_info_container = 2131428454;

    public static int provider_name_input_container = 2131428455;

    public static int providers = 2131428456;

    public static int pv_player = 2131428457;

    public static int quality_badges_container = 2131428458;

    public static int recordings = 2131428462;

    public static int recordings_container = 2131428463;

    public static int recycler_view = 2131428465;

    public static int root = 2131428475;

    public static int row_header = 2131428479;

    public static int rv_cast = 2131428483;

    public static int rv_categories = 2131428484;

    public static int rv_category_mobile = 2131428485;

    public static int rv_channel_picker = 2131428486;

    public static int rv_channels = 2131428487;

    public static int rv_dates = 2131428488;

    public static int rv_episodes = 2131428489;

    public static int rv_episodes_mobile = 2131428490;

    public static int rv_home_mobile = 2131428491;

    public static int rv_movie_mobile = 2131428492;

    public static int rv_movies = 2131428493;

    public static int rv_movies_mobile = 2131428494;

    public static int rv_people_filmography_mobile = 2131428495;

    public static int rv_programs = 2131428496;

    public static int rv_providers = 2131428497;

    public static int rv_recommendations = 2131428498;

    public static int rv_search_results = 2131428499;

    public static int rv_settings = 2131428500;

    public static int rv_tv_show_mobile = 2131428501;

    public static int rv_tv_shows = 2131428502;

    public static int rv_tv_shows_mobile = 2131428503;

    public static int screen_count_selector = 2131428511;

    public static int scroll_content = 2131428516;

    public static int scroll_overview = 2131428517;

    public static int search = 2131428519;

    public static int search_bar = 2131428521;

    public static int season = 2131428531;

    public static int season_dropdown_container = 2131428532;

    public static int season_selector_container = 2131428533;

    public static int seek_icon = 2131428535;

    public static int seek_indicator = 2131428536;

    public static int seek_text = 2131428537;

    public static int seekbar_progress = 2131428539;

    public static int selected_channels_summary = 2131428543;

    public static int server_actions = 2131428547;

    public static int server_address = 2131428548;

    public static int server_initial = 2131428549;

    public static int server_name = 2131428550;

    public static int server_status = 2131428551;

    public static int setting_audio = 2131428552;

    public static int setting_quality = 2131428553;

    public static int setting_server = 2131428554;

    public static int setting_speed = 2131428555;

    public static int setting_subtitles = 2131428556;

    public static int settings = 2131428557;

    public static int settingsAboutMobileFragment = 2131428558;

    public static int settingsMobileFragment = 2131428559;

    public static int settings_about = 2131428560;

    public static int spinner_seasons = 2131428584;

    public static int sv_release_notes = 2131428612;

    public static int swipe_refresh = 2131428613;

    public static int sync_activity = 2131428615;

    public static int sync_back = 2131428616;

    public static int sync_counts = 2131428617;

    public static int sync_done = 2131428618;

    public static int sync_elapsed = 2131428619;

    public static int sync_library_hint = 2131428620;

    public static int sync_progress_panel = 2131428621;

    public static int sync_result_actions = 2131428622;

    public static int sync_retry = 2131428623;

    public static int sync_stage = 2131428624;

    public static int tab_layout = 2131428626;

    public static int thumbnail_container = 2131428662;

    public static int title_container = 2131428668;

    public static int toolbar = 2131428673;

    public static int toolbar_title = 2131428674;

    public static int top_gradient = 2131428677;

    public static int top_header = 2131428678;

    public static int tvPrivacyLink = 2131428694;

    public static int tvTermsLink = 2131428695;

    public static int tv_account_active_connections = 2131428696;

    public static int tv_account_created_at = 2131428697;

    public static int tv_account_error = 2131428698;

    public static int tv_account_expiration_date = 2131428699;

    public static int tv_account_max_connections = 2131428700;

    public static int tv_account_output_formats = 2131428701;

    public static int tv_account_status = 2131428702;

    public static int tv_account_time_remaining = 2131428703;

    public static int tv_account_username = 2131428704;

    public static int tv_add_provider_subtitle = 2131428705;

    public static int tv_add_provider_title = 2131428706;

    public static int tv_adult_badge = 2131428707;

    public static int tv_audio_current = 2131428708;

    public static int tv_browse_heading = 2131428709;

    public static int tv_card_status_icon = 2131428710;

    public static int tv_card_subtitle = 2131428711;

    public static int tv_card_time = 2131428712;

    public static int tv_card_title = 2131428713;

    public static int tv_cast_character = 2131428714;

    public static int tv_cast_label = 2131428715;

    public static int tv_cast_name = 2131428716;

    public static int tv_category_name = 2131428717;

    public static int tv_category_subtitle = 2131428718;

    public static int tv_category_title = 2131428719;

    public static int tv_channel_info = 2131428720;

    public static int tv_channel_name = 2131428721;

    public static int tv_channel_name_overlay = 2131428722;

    public static int tv_channel_name_top = 2131428723;

    public static int tv_channel_number = 2131428724;

    public static int tv_content_badge = 2131428725;

    public static int tv_current_program = 2131428726;

    public static int tv_current_program_title = 2131428727;

    public static int tv_current_time = 2131428728;

    public static int tv_current_time_overlay = 2131428729;

    public static int tv_current_version = 2131428730;

    public static int tv_custom_provider_domain = 2131428731;

    public static int tv_custom_provider_name = 2131428732;

    public static int tv_date_header = 2131428733;

    public static int tv_datetime_top = 2131428734;

    public static int tv_description = 2131428735;

    public static int tv_detail_datetime = 2131428736;

    public static int tv_detail_description = 2131428737;

    public static int tv_detail_title = 2131428738;

    public static int tv_dialog_message = 2131428739;

    public static int tv_dialog_title = 2131428740;

    public static int tv_download_title = 2131428741;

    public static int tv_duration = 2131428742;

    public static int tv_duration_combined = 2131428743;

    public static int tv_empty_state = 2131428744;

    public static int tv_empty_subtitle = 2131428745;

    public static int tv_empty_title = 2131428746;

    public static int tv_epg_info = 2131428747;

    public static int tv_episode_count = 2131428748;

    public static int tv_episode_info = 2131428749;

    public static int tv_episode_plot = 2131428750;

    public static int tv_episode_released = 2131428751;

    public static int tv_episode_status = 2131428752;

    public static int tv_episode_subtitle = 2131428753;

    public static int tv_episode_title = 2131428754;

    public static int tv_error = 2131428755;

    public static int tv_error_message = 2131428756;

    public static int tv_expiration_date = 2131428757;

    public static int tv_expiration_message = 2131428758;

    public static int tv_expiration_time_remaining = 2131428759;

    public static int tv_expiration_title = 2131428760;

    public static int tv_expiration_username = 2131428761;

    public static int tv_genre_name = 2131428762;

    public static int tv_header_cast = 2131428763;

    public static int tv_header_category_label = 2131428764;

    public static int tv_header_count = 2131428765;

    public static int tv_header_description = 2131428766;

    public static int tv_header_director = 2131428767;

    public static int tv_header_meta = 2131428768;

    public static int tv_header_rating = 2131428769;

    public static int tv_header_title = 2131428770;

    public static int tv_home_metadata = 2131428771;

    public static int tv_home_rating = 2131428772;

    public static int tv_info = 2131428773;

    public static int tv_is_loading_error = 2131428774;

    public static int tv_latest_version = 2131428775;

    public static int tv_live_badge = 2131428776;

    public static int tv_live_indicator = 2131428777;

    public static int tv_loading_error = 2131428778;

    public static int tv_loading_error_message = 2131428779;

    public static int tv_loading_text = 2131428780;

    public static int tv_movie_cast_label = 2131428781;

    public static int tv_movie_duration = 2131428782;

    public static int tv_movie_genres = 2131428783;

    public static int tv_movie_info = 2131428784;

    public static int tv_movie_overview = 2131428785;

    public static int tv_movie_plot = 2131428786;

    public static int tv_movie_quality = 2131428787;

    public static int tv_movie_rating = 2131428788;

    public static int tv_movie_recommendations_label = 2131428789;

    public static int tv_movie_released = 2131428790;

    public static int tv_movie_runtime = 2131428791;

    public static int tv_movie_title = 2131428792;

    public static int tv_multiscreen_channel_name = 2131428793;

    public static int tv_name = 2131428794;

    public static int tv_navigation_header_subtitle = 2131428795;

    public static int tv_navigation_header_title = 2131428796;

    public static int tv_navigation_item_label = 2131428797;

    public static int tv_new_version = 2131428798;

    public static int tv_next_episode_label = 2131428799;

    public static int tv_next_episode_title = 2131428800;

    public static int tv_next_program_time = 2131428801;

    public static int tv_next_program_title = 2131428802;

    public static int tv_options_channel_name = 2131428803;

    public static int tv_options_show_title = 2131428804;

    public static int tv_overview_text = 2131428805;

    public static int tv_p2p_seeders = 2131428806;

    public static int tv_page_title = 2131428807;

    public static int tv_path = 2131428808;

    public static int tv_people_birthday = 2131428809;

    public static int tv_people_birthday_label = 2131428810;

    public static int tv_people_birthplace = 2131428811;

    public static int tv_people_birthplace_label = 2131428812;

    public static int tv_people_deathday = 2131428813;

    public static int tv_people_deathday_label = 2131428814;

    public static int tv_people_name = 2131428815;

    public static int tv_percentage = 2131428816;

    public static int tv_permission_description = 2131428817;

    public static int tv_permission_status = 2131428818;

    public static int tv_permission_title = 2131428819;

    public static int tv_pin_error = 2131428820;

    public static int tv_pin_hint = 2131428821;

    public static int tv_privacy_content = 2131428822;

    public static int tv_privacy_link = 2131428823;

    public static int tv_program_count = 2131428824;

    public static int tv_program_duration = 2131428825;

    public static int tv_program_end_time = 2131428826;

    public static int tv_program_info = 2131428827;

    public static int tv_program_start_time = 2131428828;

    public static int tv_program_time = 2131428829;

    public static int tv_program_time_range = 2131428830;

    public static int tv_program_title = 2131428831;

    public static int tv_progress_percent = 2131428832;

    public static int tv_progress_text = 2131428833;

    public static int tv_provider_language = 2131428834;

    public static int tv_provider_name = 2131428835;

    public static int tv_providers_label = 2131428836;

    public static int tv_quality_current = 2131428837;

    public static int tv_recommendations_label = 2131428838;

    public static int tv_recording_time = 2131428839;

    public static int tv_recording_title = 2131428840;

    public static int tv_release_notes = 2131428841;

    public static int tv_release_notes_header = 2131428842;

    public static int tv_remaining_time = 2131428843;

    public static int tv_row_header_count = 2131428844;

    public static int tv_season_label = 2131428845;

    public static int tv_season_number = 2131428846;

    public static int tv_season_title = 2131428847;

    public static int tv_selected_layout = 2131428848;

    public static int tv_server_current = 2131428849;

    public static int tv_servers_count = 2131428850;

    public static int tv_servers_empty = 2131428851;

    public static int tv_servers_footer = 2131428852;

    public static int tv_servers_hint = 2131428853;

    public static int tv_setting_main_text = 2131428854;

    public static int tv_setting_sub_text = 2131428855;

    public static int tv_settings_header = 2131428856;

    public static int tv_show = 2131428857;

    public static int tv_show_subtitle = 2131428858;

    public static int tv_shows = 2131428859;

    public static int tv_shows_container = 2131428860;

    public static int tv_slot_label = 2131428861;

    public static int tv_speed_current = 2131428862;

    public static int tv_status = 2131428863;

    public static int tv_subtitle = 2131428864;

    public static int tv_subtitles_current = 2131428865;

    public static int tv_swiper_metadata_mobile = 2131428866;

    public static int tv_swiper_overview = 2131428867;

    public static int tv_swiper_overview_mobile = 2131428868;

    public static int tv_swiper_quality = 2131428869;

    public static int tv_swiper_quality_mobile = 2131428870;

    public static int tv_swiper_rating = 2131428871;

    public static int tv_swiper_rating_mobile = 2131428872;

    public static int tv_swiper_released = 2131428873;

    public static int tv_swiper_released_mobile = 2131428874;

    public static int tv_swiper_title = 2131428875;

    public static int tv_swiper_title_mobile = 2131428876;

    public static int tv_swiper_tv_show_last_episode = 2131428877;

    public static int tv_swiper_tv_show_last_episode_mobile = 2131428878;

    public static int tv_terms_content = 2131428879;

    public static int tv_terms_link = 2131428880;

    public static int tv_time = 2131428881;

    public static int tv_time_info = 2131428882;

    public static int tv_time_range = 2131428883;

    public static int tv_time_separator = 2131428884;

    public static int tv_timed_title = 2131428885;

    public static int tv_title = 2131428886;

    public static int tv_title_top = 2131428887;

    public static int tv_toolbar_channel_name = 2131428888;

    public static int tv_total_time = 2131428889;

    public static int tv_tv_show_cast_label = 2131428890;

    public static int tv_tv_show_genres = 2131428891;

    public static int tv_tv_show_info = 2131428892;

    public static int tv_tv_show_overview = 2131428893;

    public static int tv_tv_show_plot = 2131428894;

    public static int tv_tv_show_quality = 2131428895;

    public static int tv_tv_show_rating = 2131428896;

    public static int tv_tv_show_recommendations_label = 2131428897;

    public static int tv_tv_show_released = 2131428898;

    public static int tv_tv_show_runtime = 2131428899;

    public static int tv_tv_show_title = 2131428900;

    public static int tv_type = 2131428901;

    public static int tv_update_current_version = 2131428902;

    public static int tv_update_current_version_label = 2131428903;

    public static int tv_update_description = 2131428904;

    public static int tv_update_message = 2131428905;

    public static int tv_update_new_version = 2131428906;

    public static int tv_update_new_version_label = 2131428907;

    public static int tv_update_release_notes = 2131428908;

    public static int tv_update_title = 2131428909;

    public static int tv_version_info = 2131428910;

    public static int tv_vlc_subtitle = 2131428911;

    public static int tv_vlc_title = 2131428912;

    public static int tv_welcome_description = 2131428913;

    public static int tv_welcome_title = 2131428914;

    public static int utility_buttons = 2131428920;

    public static int v_active_indicator = 2131428921;

    public static int v_setting_color = 2131428922;

    public static int vgv_categories = 2131428925;

    public static int vgv_genre = 2131428926;

    public static int vgv_home = 2131428927;

    public static int vgv_movie = 2131428928;

    public static int vgv_movies = 2131428929;

    public static int vgv_people_filmography = 2131428930;

    public static int vgv_recordings = 2131428931;

    public static int vgv_seasons = 2131428932;

    public static int vgv_tv_show = 2131428933;

    public static int vgv_tv_shows = 2131428934;

    public static int video_preview_container = 2131428936;

    public static int view_bottom_fade = 2131428939;

    public static int view_header_fade_bottom = 2131428940;

    public static int view_header_gradient = 2131428941;

    public static int view_pager = 2131428943;

    public static int view_recording_dot = 2131428944;

    public static int view_swiper_fade_bottom = 2131428945;

    public static int view_swiper_gradient = 2131428946;

    public static int vlc_bottom_bar = 2131428955;

    public static int vlc_bottom_controls = 2131428956;

    public static int vlc_controls = 2131428957;

    public static int vlc_controls_background = 2131428958;

    public static int vlc_duration = 2131428959;

    public static int vlc_player = 2131428960;

    public static int vlc_position = 2131428961;

    public static int vlc_progress = 2131428962;

    public static int vlc_settings = 2131428963;

    public static int vlc_surface_container = 2131428964;

    public static int vod_controls = 2131428965;

    public static int volume_icon = 2131428966;

    public static int volume_indicator = 2131428967;

    public static int volume_progress = 2131428968;

    public static int volume_text = 2131428969;
  }

  public static final class integer {
    private integer() {}

    public static int pin_number_scroll_anim_duration = 2131492967;

    public static int pin_number_scroll_duration = 2131492968;

    public static int programguide_max_recycled_view_pool_table_item = 2131492971;

    public static int programguide_max_recycled_view_pool_time_row_item = 2131492972;

    public static int programguide_selection_row = 2131492973;
  }

  public static final class layout {
    private layout() {}

    public static int activity_add_provider_guided = 2131623964;

    public static int activity_add_provider_mobile = 2131623965;

    public static int activity_catchup_guided = 2131623966;

    public static int activity_fullscreen_player = 2131623967;

    public static int activity_layout_onboarding = 2131623968;

    public static int activity_layout_onboarding_mobile = 2131623969;

    public static int activity_main_mobile = 2131623970;

    public static int activity_main_tv = 2131623971;

    public static int activity_pin_picker = 2131623972;

    public static int activity_player = 2131623973;

    public static int activity_providers_mobile = 2131623974;

    public static int activity_search_mobile = 2131623975;

    public static int activity_settings_mobile = 2131623976;

    public static int activity_splash = 2131623977;

    public static int activity_update_guided = 2131623978;

    public static int activity_update_mobile = 2131623979;

    public static int bottom_sheet_channel_epg = 2131623980;

    public static int bottom_sheet_player_settings = 2131623981;

    public static int bottom_sheet_vlc_player_settings = 2131623982;

    public static int catchup_player_controls = 2131623983;

    public static int catchup_player_fullscreen = 2131623984;

    public static int channel_info_overlay = 2131623985;

    public static int channel_preview_layout = 2131623986;

    public static int content_category_swiper_mobile = 2131623987;

    public static int content_category_swiper_tv = 2131623988;

    public static int content_header_menu_main_tv = 2131623989;

    public static int content_movie_cast_tv = 2131623990;

    public static int content_movie_recommendations_tv = 2131623991;

    public static int content_movie_tv = 2131623992;

    public static int content_player_controller_mobile = 2131623993;

    public static int content_tv_show_cast_tv = 2131623994;

    public static int content_tv_show_recommendations_tv = 2131623995;

    public static int content_tv_show_seasons_mobile = 2131623996;

    public static int content_tv_show_seasons_tv = 2131623997;

    public static int content_tv_show_tv = 2131623998;

    public static int content_vlc_controller_mobile = 2131623999;

    public static int content_vlc_controller_tv = 2131624000;

    public static int dialog_account_details = 2131624017;

    public static int dialog_add_provider = 2131624018;

    public static int dialog_app_update_modern = 2131624019;

    public static int dialog_channel_list = 2131624020;

    public static int dialog_channel_options_tv = 2131624021;

    public static int dialog_delete_provider = 2131624022;

    public static int dialog_disclaimer = 2131624023;

    public static int dialog_disclaimer_mobile = 2131624024;

    public static int dialog_download_progress = 2131624025;

    public static int dialog_error_tv = 2131624026;

    public static int dialog_exit_confirmation = 2131624027;

    public static int dialog_expiration_warning = 2131624028;

    public static int dialog_install_permission = 2131624029;

    public static int dialog_multiscreen_menu = 2131624030;

    public static int dialog_multiscreen_picker = 2131624031;

    public static int dialog_overview_tv = 2131624032;

    public static int dialog_pin_entry = 2131624033;

    public static int dialog_pin_management = 2131624034;

    public static int dialog_privacy_policy = 2131624035;

    public static int dialog_privacy_policy_mobile = 2131624036;

    public static int dialog_show_options_tv = 2131624037;

    public static int dialog_terms_of_use = 2131624038;

    public static int dialog_terms_of_use_mobile = 2131624039;

    public static int dialog_timed_recording = 2131624040;

    public static int dialog_update_app_tv = 2131624041;

    public static int dialog_update_permission_check = 2131624042;

    public static int fragment_activation_code_auth_mobile = 2131624055;

    public static int fragment_add_provider_sync_mobile = 2131624056;

    public static int fragment_auth_method_selection_mobile = 2131624057;

    public static int fragment_catchup = 2131624058;

    public static int fragment_catchup_mobile = 2131624059;

    public static int fragment_credentials_auth_mobile = 2131624060;

    public static int fragment_genre_tv = 2131624061;

    public static int fragment_home_mobile = 2131624062;

    public static int fragment_home_tv = 2131624063;

    public static int fragment_layout_onboarding_mobile = 2131624064;

    public static int fragment_live_mobile = 2131624065;

    public static int fragment_live_tv = 2131624066;

    public static int fragment_movie_mobile = 2131624067;

    public static int fragment_movie_tv = 2131624068;

    public static int fragment_movies_mobile = 2131624069;

    public static int fragment_movies_tv = 2131624070;

    public static int fragment_new_epg_tv = 2131624071;

    public static int fragment_people_tv = 2131624072;

    public static int fragment_player_mobile = 2131624073;

    public static int fragment_player_tv = 2131624074;

    public static int fragment_providers_mobile = 2131624075;

    public static int fragment_providers_tv = 2131624076;

    public static int fragment_recordings_tv = 2131624077;

    public static int fragment_season_tv = 2131624078;

    public static int fragment_settings_mobile = 2131624079;

    public static int fragment_tv_show_mobile = 2131624080;

    public static int fragment_tv_show_tv = 2131624081;

    public static int fragment_tv_shows_mobile = 2131624082;

    public static int fragment_tv_shows_tv = 2131624083;

    public static int fragment_update_download_mobile = 2131624084;

    public static int fragment_update_info_mobile = 2131624085;

    public static int fragment_update_install_mobile = 2131624086;

    public static int fragment_update_location_mobile = 2131624087;

    public static int fragment_update_permission_mobile = 2131624088;

    public static int fragment_vlc_player_mobile = 2131624089;

    public static int fragment_vlc_player_tv = 2131624090;

    public static int fullscreen_player_controls = 2131624091;

    public static int item_add_provider_tv = 2131624095;

    public static int item_buttons_row = 2131624096;

    public static int item_cast_mobile = 2131624097;

    public static int item_catchup_channel = 2131624098;

    public static int item_catchup_channel_mobile = 2131624099;

    public static int item_catchup_date = 2131624100;

    public static int item_catchup_date_header = 2131624101;

    public static int item_catchup_program = 2131624102;

    public static int item_catchup_program_mobile = 2131624103;

    public static int item_category_filter = 2131624104;

    public static int item_category_leanback_tv = 2131624105;

    public static int item_category_mobile = 2131624106;

    public static int item_category_tv = 2131624107;

    public static int item_channel_home_mobile = 2131624108;

    public static int item_channel_list = 2131624109;

    public static int item_channel_mobile = 2131624110;

    public static int item_channel_search_tv = 2131624111;

    public static int item_channel_tv = 2131624112;

    public static int item_custom_provider_mobile = 2131624113;

    public static int item_custom_provider_tv = 2131624114;

    public static int item_dialog_channel = 2131624115;

    public static int item_dialog_date = 2131624116;

    public static int item_dialog_program = 2131624117;

    public static int item_episode_continue_watching_tv = 2131624118;

    public static int item_episode_home_mobile = 2131624119;

    public static int item_episode_mobile = 2131624120;

    public static int item_episode_state2 = 2131624121;

    public static int item_episode_tv = 2131624122;

    public static int item_featured_channel_tv = 2131624123;

    public static int item_genre_grid_tv = 2131624124;

    public static int item_loading = 2131624125;

    public static int item_location_option = 2131624126;

    public static int item_movie_continue_watching_tv = 2131624127;

    public static int item_movie_grid_tv = 2131624128;

    public static int item_movie_home_mobile = 2131624129;

    public static int item_movie_mobile = 2131624130;

    public static int item_movie_tv = 2131624131;

    public static int item_multiscreen_cell = 2131624132;

    public static int item_multiscreen_menu = 2131624133;

    public static int item_navigation = 2131624134;

    public static int item_overlay_channel = 2131624135;

    public static int item_overlay_date = 2131624136;

    public static int item_overlay_date_header = 2131624137;

    public static int item_overlay_program = 2131624138;

    public static int item_people_tv = 2131624139;

    public static int item_program_epg = 2131624140;

    public static int item_provider_tv = 2131624141;

    public static int item_recording_card = 2131624142;

    public static int item_recording_date_header = 2131624143;

    public static int item_recording_list = 2131624144;

    public static int item_search_channel_mobile = 2131624145;

    public static int item_search_movie_mobile = 2131624146;

    public static int item_search_result_mobile = 2131624147;

    public static int item_search_row_header = 2131624148;

    public static int item_season_button = 2131624149;

    public static int item_season_row = 2131624150;

    public static int item_season_tv = 2131624151;

    public static int item_server_tv = 2131624152;

    public static int item_setting_tv = 2131624153;

    public static int item_tv_show_grid = 2131624154;

    public static int item_tv_show_home_mobile = 2131624155;

    public static int item_tv_show_mobile = 2131624156;

    public static int item_tv_show_tv = 2131624157;

    public static int item_watch_history_channel = 2131624158;

    public static int layout_is_loading_mobile = 2131624159;

    public static int layout_is_loading_tv = 2131624160;

    public static int loading_actions_view = 2131624235;

    public static int onboarding_mobile_page_all_set = 2131624302;

    public static int onboarding_mobile_page_layout_selection = 2131624303;

    public static int onboarding_mobile_page_welcome = 2131624304;

    public static int onboarding_page_all_set = 2131624305;

    public static int onboarding_page_layout_selection = 2131624306;

    public static int onboarding_page_welcome = 2131624307;

    public static int overlay_channel_info = 2131624308;

    public static int overlay_search_detail = 2131624309;

    public static int pin_guidance = 2131624310;

    public static int pin_number_picker = 2131624311;

    public static int player_error_overlay = 2131624312;

    public static int preference_settings_tv_category = 2131624325;

    public static int preference_settings_tv_item = 2131624326;

    public static int tab_provider_activation = 2131624345;

    public static int tab_provider_credentials = 2131624346;

    public static int unified_player_controls_tv = 2131624348;

    public static int view_auth_method_tv = 2131624350;

    public static int view_channel_overlay = 2131624351;

    public static int view_player_settings_tv = 2131624352;

    public static int view_provider_activation_tv = 2131624353;

    public static int view_provider_credentials_tv = 2131624354;

    public static int view_provider_sync_progress_tv = 2131624355;

    public static int vod_player_controls_tv = 2131624357;

    public static int widget_epg_update_overlay = 2131624358;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_navigation_menu = 2131755008;

    public static int menu_main_activity_tv = 2131755009;

    public static int menu_main_mobile = 2131755010;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_banner = 2131820544;

    public static int ic_banner_foreground = 2131820545;

    public static int ic_launcher = 2131820546;

    public static int ic_launcher_foreground = 2131820547;

    public static int ic_launcher_round = 2131820548;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_main_graph_mobile = 2131886080;

    public static int nav_main_graph_tv = 2131886081;

    public static int nav_search_mobile = 2131886082;

    public static int nav_settings_mobile = 2131886083;
  }

  public static final class plurals {
    private plurals() {}

    public static int servers_saved_count = 2131951619;
  }

  public static final class string {
    private string() {}

    public static int account_active_connections = 2132082716;

    public static int account_allowed_formats = 2132082717;

    public static int account_cached_data = 2132082718;

    public static int account_created = 2132082719;

    public static int account_details = 2132082720;

    public static int account_error_connection = 2132082721;

    public static int account_error_failed = 2132082722;

    public static int account_error_loading = 2132082723;

    public static int account_expires = 2132082724;

    public static int account_label = 2132082725;

    public static int account_max_connections = 2132082726;

    public static int account_status = 2132082727;

    public static int account_status_active = 2132082728;

    public static int account_time_remaining = 2132082729;

    public static int account_username = 2132082730;

    public static int add = 2132082731;

    public static int adult_content_blocked = 2132082732;

    public static int app_layout = 2132082734;

    public static int app_layout_apply = 2132082735;

    public static int app_layout_auto = 2132082736;

    public static int app_layout_description = 2132082737;

    public static int app_layout_mobile = 2132082738;

    public static int app_layout_tv = 2132082739;

    public static int app_name = 2132082740;

    public static int aspect_ratio = 2132082742;

    public static int audio_track = 2132082743;

    public static int auth_activation_code = 2132082744;

    public static int auth_activation_code_desc = 2132082745;

    public static int auth_add_custom_provider = 2132082746;

    public static int auth_add_provider = 2132082747;

    public static int auth_choose_auth_method = 2132082748;

    public static int auth_choose_method = 2132082749;

    public static int auth_connection_failed = 2132082750;

    public static int auth_continue = 2132082751;

    public static int auth_credentials = 2132082752;

    public static int auth_credentials_desc = 2132082753;

    public static int auth_custom_provider = 2132082754;

    public static int auth_domain = 2132082755;

    public static int auth_edit_activation = 2132082756;

    public static int auth_edit_credentials = 2132082757;

    public static int auth_edit_provider = 2132082758;

    public static int auth_enter_activation = 2132082759;

    public static int auth_enter_activation_code = 2132082760;

    public static int auth_enter_activation_to_auth = 2132082761;

    public static int auth_enter_credentials = 2132082762;

    public static int auth_enter_password = 2132082763;

    public static int auth_enter_provider_name = 2132082764;

    public static int auth_enter_server_domain = 2132082765;

    public static int auth_enter_username = 2132082766;

    public static int auth_enter_username_password = 2132082767;

    public static int auth_fill_all_fields = 2132082768;

    public static int auth_hide_password = 2132082769;

    public static int auth_name_optional = 2132082770;

    public static int auth_password = 2132082771;

    public static int auth_please_wait = 2132082772;

    public static int auth_provider_name = 2132082773;

    public static int auth_remember_password = 2132082774;

    public static int auth_remember_password_failed = 2132082775;

    public static int auth_server_domain = 2132082776;

    public static int auth_show_password = 2132082777;

    public static int auth_tv_activation_hint = 2132082778;

    public static int auth_tv_choose_method = 2132082779;

    public static int auth_tv_credentials = 2132082780;

    public static int auth_tv_credentials_hint = 2132082781;

    public static int auth_tv_sign_in = 2132082782;

    public static int auth_unknown_error = 2132082783;

    public static int auth_username = 2132082784;

    public static int auth_validating_activation = 2132082785;

    public static int auth_validating_credentials = 2132082786;

    public static int auth_validation_failed = 2132082787;

    public static int back = 2132082788;

    public static int btn_activating = 2132082795;

    public static int btn_authenticating = 2132082796;

    public static int cancel = 2132082806;

    public static int cast = 2132082807;

    public static int catchup_check_provider = 2132082808;

    public static int catchup_choose_program = 2132082809;

    public static int catchup_go_back = 2132082810;

    public static int catchup_no_channels = 2132082811;

    public static int catchup_no_past_programs = 2132082812;

    public static int catchup_no_programs = 2132082813;

    public static int catchup_no_programs_available = 2132082814;

    public static int catchup_no_programs_for_channel = 2132082815;

    public static int catchup_play = 2132082816;

    public static int catchup_play_desc = 2132082817;

    public static int catchup_program_date = 2132082818;

    public static int catchup_ready_to_play = 2132082819;

    public static int catchup_select_channel = 2132082820;

    public static int catchup_select_different = 2132082821;

    public static int catchup_select_program = 2132082822;

    public static int catchup_step_1_of_3 = 2132082823;

    public static int catchup_step_2_of_3 = 2132082824;

    public static int catchup_step_3_of_3 = 2132082825;

    public static int catchup_tv = 2132082826;

    public static int catchup_unknown = 2132082827;

    public static int category_all = 2132082828;

    public static int category_continue_watching = 2132082829;

    public static int category_history = 2132082830;

    public static int category_movies = 2132082831;

    public static int category_my_list = 2132082832;

    public static int category_name = 2132082833;

    public static int category_tv_shows = 2132082834;

    public static int channel_guide_action = 2132082835;

    public static int channel_guide_description = 2132082836;

    public static int channel_name = 2132082837;

    public static int channel_number = 2132082838;

    public static int clear = 2132082842;

    public static int close = 2132082844;

    public static int content_desc_add_provider = 2132082863;

    public static int content_desc_back = 2132082864;

    public static int content_desc_catchup_available = 2132082865;

    public static int content_desc_channel_logo = 2132082866;

    public static int content_desc_clear = 2132082867;

    public static int content_desc_close = 2132082868;

    public static int content_desc_close_dialog = 2132082869;

    public static int content_desc_close_settings = 2132082870;

    public static int content_desc_error_icon = 2132082871;

    public static int content_desc_filter = 2132082872;

    public static int content_desc_filter_by_category = 2132082873;

    public static int content_desc_filter_by_date = 2132082874;

    public static int content_desc_filter_channels = 2132082875;

    public static int content_desc_live_now = 2132082876;

    public static int content_desc_play_pause = 2132082877;

    public static int content_desc_playing = 2132082878;

    public static int content_desc_poster = 2132082879;

    public static int content_desc_provider_icon = 2132082880;

    public static int content_desc_search = 2132082881;

    public static int content_desc_seek_backward = 2132082882;

    public static int content_desc_seek_forward = 2132082883;

    public static int content_desc_show_hide_password = 2132082884;

    public static int content_desc_view_programs = 2132082885;

    public static int content_desc_warning_icon = 2132082886;

    public static int current = 2132082888;

    public static int current_program_title = 2132082889;

    public static int default_value = 2132082890;

    public static int delete = 2132082891;

    public static int delete_provider = 2132082892;

    public static int delete_provider_confirm = 2132082893;

    public static int demo_connect = 2132082894;

    public static int demo_description = 2132082895;

    public static int demo_hint = 2132082896;

    public static int demo_leave = 2132082897;

    public static int demo_license_title = 2132082898;

    public static int demo_name = 2132082899;

    public static int demo_open_failed = 2132082900;

    public static int demo_opening = 2132082901;

    public static int demo_try = 2132082902;

    public static int description = 2132082903;

    public static int disclaimer_accordance = 2132082905;

    public static int disclaimer_agree = 2132082906;

    public static int disclaimer_and = 2132082907;

    public static int disclaimer_consent = 2132082908;

    public static int disclaimer_exit = 2132082909;

    public static int disclaimer_privacy = 2132082910;

    public static int disclaimer_terms = 2132082911;

    public static int disclaimer_text = 2132082912;

    public static int done = 2132082913;

    public static int double_tap_to_unlock = 2132082914;

    public static int download_failed = 2132082915;

    public static int download_in_progress = 2132082916;

    public static int download_initializing = 2132082917;

    public static int download_please_wait = 2132082918;

    public static int downloading_update = 2132082919;

    public static int epg_channel_name = 2132082920;

    public static int epg_current_program = 2132082921;

    public static int epg_grid_view = 2132082922;

    public static int epg_navigate_channels = 2132082923;

    public static int epg_play_channel = 2132082924;

    public static int epg_program_desc_placeholder = 2132082925;

    public static int epg_program_description = 2132082926;

    public static int epg_program_title = 2132082927;

    public static int epg_time_format = 2132082928;

    public static int episode_format = 2132082929;

    public static int episode_item_info = 2132082930;

    public static int episode_item_info_episode_only = 2132082931;

    public static int episode_number = 2132082932;

    public static int episodes = 2132082933;

    public static int error = 2132082934;

    public static int error_loading_privacy = 2132082937;

    public static int error_loading_terms = 2132082938;

    public static int error_message_placeholder = 2132082939;

    public static int exit_app_cancel = 2132082940;

    public static int exit_app_confirm = 2132082941;

    public static int exit_app_message = 2132082942;

    public static int exit_app_title = 2132082943;

    public static int expiration_account = 2132082998;

    public static int expiration_expires = 2132082999;

    public static int expiration_time_remaining = 2132083000;

    public static int expires_label = 2132083001;

    public static int filter_all = 2132083005;

    public static int filter_by_category = 2132083006;

    public static int filter_categories = 2132083007;

    public static int forward = 2132083008;

    public static int genre_header_name = 2132083009;

    public static int get_started = 2132083010;

    public static int grant_permission = 2132083011;

    public static int home_continue_watching = 2132083013;

    public static int home_favorite_channels = 2132083014;

    public static int home_favorite_movies = 2132083015;

    public static int home_favorite_tv_shows = 2132083016;

    public static int home_recently_watched_channels = 2132083017;

    public static int home_swiper_watch_now = 2132083018;

    public static int home_watch_now = 2132083019;

    public static int install_now = 2132083021;

    public static int install_permission_description = 2132083022;

    public static int install_steps = 2132083023;

    public static int install_steps_details = 2132083024;

    public static int later = 2132083026;

    public static int latest = 2132083027;

    public static int live = 2132083066;

    public static int live_browse = 2132083067;

    public static int live_categories = 2132083068;

    public static int live_discover = 2132083069;

    public static int live_empty = 2132083070;

    public static int live_full_guide = 2132083071;

    public static int live_loading = 2132083072;

    public static int live_no_program = 2132083073;

    public static int live_now_on = 2132083074;

    public static int live_preview_hint = 2132083075;

    public static int live_stream = 2132083076;

    public static int live_tv = 2132083077;

    public static int live_tv_categories = 2132083078;

    public static int live_tv_menu_hint = 2132083079;

    public static int live_watch = 2132083080;

    public static int loading = 2132083081;

    public static int loading_catchup_content = 2132083082;

    public static int loading_error_retry = 2132083083;

    public static int loading_error_title = 2132083084;

    public static int loading_more_channels = 2132083085;

    public static int loading_privacy_policy = 2132083086;

    public static int loading_terms_of_use = 2132083087;

    public static int lock_controls = 2132083088;

    public static int main_menu_catchup = 2132083105;

    public static int main_menu_change_provider = 2132083106;

    public static int main_menu_home = 2132083107;

    public static int main_menu_live = 2132083108;

    public static int main_menu_movies = 2132083109;

    public static int main_menu_search = 2132083110;

    public static int main_menu_settings = 2132083111;

    public static int main_menu_tv_shows = 2132083112;

    public static int mobile_live_title = 2132083135;

    public static int mobile_more = 2132083136;

    public static int mobile_my_list = 2132083137;

    public static int more_like_this = 2132083138;

    public static int movie_cast = 2132083139;

    public static int movie_item_type = 2132083140;

    public static int movie_runtime_hours_minutes = 2132083141;

    public static int movie_runtime_minutes = 2132083142;

    public static int movie_trailer = 2132083143;

    public static int movie_watch_now = 2132083144;

    public static int movie_you_may_also_like = 2132083145;

    public static int movies_menu_hint = 2132083146;

    public static int my_list = 2132083209;

    public static int nav_catchup = 2132083212;

    public static int nav_home = 2132083213;

    public static int nav_live = 2132083214;

    public static int nav_movies = 2132083215;

    public static int nav_settings = 2132083216;

    public static int nav_tv_shows = 2132083217;

    public static int next_label = 2132083218;

    public static int next_program_title = 2132083219;

    public static int no_channels_available = 2132083220;

    public static int no_information = 2132083221;

    public static int no_program = 2132083222;

    public static int no_program_info = 2132083223;

    public static int no_programs_available = 2132083224;

    public static int no_results_found = 2132083225;

    public static int normal = 2132083226;

    public static int off = 2132083228;

    public static int ok = 2132083229;

    public static int onboarding_change_in_settings = 2132083230;

    public static int onboarding_layout_description = 2132083231;

    public static int onboarding_layout_title = 2132083232;

    public static int onboarding_mobile_description = 2132083233;

    public static int onboarding_ready_description = 2132083234;

    public static int onboarding_ready_title = 2132083235;

    public static int onboarding_selected_layout = 2132083236;

    public static int onboarding_tv_description = 2132083237;

    public static int onboarding_welcome_description = 2132083238;

    public static int onboarding_welcome_title = 2132083239;

    public static int option_cancel = 2132083240;

    public static int option_channel_favorite = 2132083241;

    public static int option_channel_unfavorite = 2132083242;

    public static int option_clear_program = 2132083243;

    public static int option_episode_open_tv_show = 2132083244;

    public static int option_show_favorite = 2132083245;

    public static int option_show_mark_all_previous_unwatched = 2132083246;

    public static int option_show_mark_all_previous_watched = 2132083247;

    public static int option_show_unfavorite = 2132083248;

    public static int option_show_unwatched = 2132083249;

    public static int option_show_watched = 2132083250;

    public static int overview_placeholder = 2132083252;

    public static int people_biography = 2132083258;

    public static int people_birthday = 2132083259;

    public static int people_birthplace = 2132083260;

    public static int people_deathday = 2132083261;

    public static int people_read_more = 2132083262;

    public static int permission_required = 2132083263;

    public static int picture_in_picture = 2132083264;

    public static int pin_change_description = 2132083265;

    public static int pin_change_enter_current = 2132083266;

    public static int pin_change_enter_new = 2132083267;

    public static int pin_change_success = 2132083268;

    public static int pin_change_title = 2132083269;

    public static int pin_confirm_description = 2132083270;

    public static int pin_confirm_title = 2132083271;

    public static int pin_entry_cancel = 2132083272;

    public static int pin_entry_description = 2132083273;

    public static int pin_entry_error = 2132083274;

    public static int pin_entry_hint = 2132083275;

    public static int pin_entry_title = 2132083276;

    public static int pin_hint_remove = 2132083277;

    public static int pin_mismatch_error = 2132083278;

    public static int pin_remove_description = 2132083279;

    public static int pin_remove_success = 2132083280;

    public static int pin_remove_title = 2132083281;

    public static int pin_setup_description = 2132083282;

    public static int pin_setup_success = 2132083283;

    public static int pin_setup_title = 2132083284;

    public static int play = 2132083285;

    public static int play_pause = 2132083286;

    public static int playback_go_back = 2132083287;

    public static int playback_recovered = 2132083288;

    public static int playback_recovery_message = 2132083289;

    public static int playback_recovery_title = 2132083290;

    public static int playback_retry = 2132083291;

    public static int playback_retrying = 2132083292;

    public static int playback_speed = 2132083293;

    public static int player_aspect_ratio_fill = 2132083294;

    public static int player_aspect_ratio_fit = 2132083295;

    public static int player_aspect_ratio_zoom = 2132083296;

    public static int player_external_player_error_video = 2132083297;

    public static int player_external_player_title = 2132083298;

    public static int player_next_episode = 2132083299;

    public static int player_peer_transfer_status = 2132083300;

    public static int player_picture_in_picture_not_supported = 2132083301;

    public static int player_playback_error = 2132083302;

    public static int player_press_back_to_exit = 2132083303;

    public static int player_previous_episode = 2132083304;

    public static int player_retrying_format = 2132083305;

    public static int player_setting_auto = 2132083306;

    public static int player_setting_default = 2132083307;

    public static int player_setting_na = 2132083308;

    public static int player_setting_normal = 2132083309;

    public static int player_setting_off = 2132083310;

    public static int player_setting_on = 2132083311;

    public static int player_setting_unknown = 2132083312;

    public static int player_settings = 2132083313;

    public static int player_settings_audio_label = 2132083314;

    public static int player_settings_audio_title = 2132083315;

    public static int player_settings_caption_style_background_color_black = 2132083316;

    public static int player_settings_caption_style_background_color_blue = 2132083317;

    public static int player_settings_caption_style_background_color_cyan = 2132083318;

    public static int player_settings_caption_style_background_color_green = 2132083319;

    public static int player_settings_caption_style_background_color_label = 2132083320;

    public static int player_settings_caption_style_background_color_magenta = 2132083321;

    public static int player_settings_caption_style_background_color_red = 2132083322;

    public static int player_settings_caption_style_background_color_title = 2132083323;

    public static int player_settings_caption_style_background_color_white = 2132083324;

    public static int player_settings_caption_style_background_color_yellow = 2132083325;

    public static int player_settings_caption_style_background_opacity_0 = 2132083326;

    public static int player_settings_caption_style_background_opacity_0_25 = 2132083327;

    public static int player_settings_caption_style_background_opacity_0_5 = 2132083328;

    public static int player_settings_caption_style_background_opacity_0_75 = 2132083329;

    public static int player_settings_caption_style_background_opacity_1 = 2132083330;

    public static int player_settings_caption_style_background_opacity_label = 2132083331;

    public static int player_settings_caption_style_background_opacity_title = 2132083332;

    public static int player_settings_caption_style_edge_style_depressed = 2132083333;

    public static int player_settings_caption_style_edge_style_drop_shadow = 2132083334;

    public static int player_settings_caption_style_edge_style_label = 2132083335;

    public static int player_settings_caption_style_edge_style_none = 2132083336;

    public static int player_settings_caption_style_edge_style_outline = 2132083337;

    public static int player_settings_caption_style_edge_style_raised = 2132083338;

    public static int player_settings_caption_style_edge_style_title = 2132083339;

    public static int player_settings_caption_style_font_color_black = 2132083340;

    public static int player_settings_caption_style_font_color_blue = 2132083341;

    public static int player_settings_caption_style_font_color_cyan = 2132083342;

    public static int player_settings_caption_style_font_color_green = 2132083343;

    public static int player_settings_caption_style_font_color_label = 2132083344;

    public static int player_settings_caption_style_font_color_magenta = 2132083345;

    public static int player_settings_caption_style_font_color_red = 2132083346;

    public static int player_settings_caption_style_font_color_title = 2132083347;

    public static int player_settings_caption_style_font_color_white = 2132083348;

    public static int player_settings_caption_style_font_color_yellow = 2132083349;

    public static int player_settings_caption_style_font_opacity_0_5 = 2132083350;

    public static int player_settings_caption_style_font_opacity_0_75 = 2132083351;

    public static int player_settings_caption_style_font_opacity_1 = 2132083352;

    public static int player_settings_caption_style_font_opacity_label = 2132083353;

    public static int player_settings_caption_style_font_opacity_title = 2132083354;

    public static int player_settings_caption_style_label = 2132083355;

    public static int player_settings_caption_style_reset_style_label = 2132083356;

    public static int player_settings_caption_style_sub_label = 2132083357;

    public static int player_settings_caption_style_text_size_0_5 = 2132083358;

    public static int player_settings_caption_style_text_size_0_75 = 2132083359;

    public static int player_settings_caption_style_text_size_1 = 2132083360;

    public static int player_settings_caption_style_text_size_1_25 = 2132083361;

    public static int player_settings_caption_style_text_size_1_5 = 2132083362;

    public static int player_settings_caption_style_text_size_2 = 2132083363;

    public static int player_settings_caption_style_text_size_3 = 2132083364;

    public static int player_settings_caption_style_text_size_label = 2132083365;

    public static int player_settings_caption_style_text_size_title = 2132083366;

    public static int player_settings_caption_style_title = 2132083367;

    public static int player_settings_caption_style_window_color_black = 2132083368;

    public static int player_settings_caption_style_window_color_blue = 2132083369;

    public static int player_settings_caption_style_window_color_cyan = 2132083370;

    public static int player_settings_caption_style_window_color_green = 2132083371;

    public static int player_settings_caption_style_window_color_label = 2132083372;

    public static int player_settings_caption_style_window_color_magenta = 2132083373;

    public static int player_settings_caption_style_window_color_red = 2132083374;

    public static int player_settings_caption_style_window_color_title = 2132083375;

    public static int player_settings_caption_style_window_color_white = 2132083376;

    public static int player_settings_caption_style_window_color_yellow = 2132083377;

    public static int player_settings_caption_style_window_opacity_0 = 2132083378;

    public static int player_settings_caption_style_window_opacity_0_25 = 2132083379;

    public static int player_settings_caption_style_window_opacity_0_5 = 2132083380;

    public static int player_settings_caption_style_window_opacity_0_75 = 2132083381;

    public static int player_settings_caption_style_window_opacity_1 = 2132083382;

    public static int player_settings_caption_style_window_opacity_label = 2132083383;

    public static int player_settings_caption_style_window_opacity_title = 2132083384;

    public static int player_settings_local_subtitles_label = 2132083385;

    public static int player_settings_open_subtitles_label = 2132083386;

    public static int player_settings_open_subtitles_title = 2132083387;

    public static int player_settings_quality = 2132083388;

    public static int player_settings_quality_auto = 2132083389;

    public static int player_settings_quality_auto_selected = 2132083390;

    public static int player_settings_quality_label = 2132083391;

    public static int player_settings_quality_sub_label_auto = 2132083392;

    public static int player_settings_quality_title = 2132083393;

    public static int player_settings_servers_label = 2132083394;

    public static int player_settings_servers_title = 2132083395;

    public static int player_settings_speed_0_25 = 2132083396;

    public static int player_settings_speed_0_5 = 2132083397;

    public static int player_settings_speed_0_75 = 2132083398;

    public static int player_settings_speed_1 = 2132083399;

    public static int player_settings_speed_1_25 = 2132083400;

    public static int player_settings_speed_1_5 = 2132083401;

    public static int player_settings_speed_1_75 = 2132083402;

    public static int player_settings_speed_2 = 2132083403;

    public static int player_settings_speed_label = 2132083404;

    public static int player_settings_speed_title = 2132083405;

    public static int player_settings_subtitles_label = 2132083406;

    public static int player_settings_subtitles_off = 2132083407;

    public static int player_settings_subtitles_title = 2132083408;

    public static int player_settings_title = 2132083409;

    public static int player_subtitle_tv_show = 2132083410;

    public static int player_subtitle_tv_show_episode_only = 2132083411;

    public static int privacy_policy = 2132083413;

    public static int privacy_policy_mobile_text = 2132083414;

    public static int program_info_placeholder = 2132083415;

    public static int program_title = 2132083416;

    public static int programguide_button_jump_to_live = 2132083417;

    public static int programguide_categories = 2132083418;

    public static int programguide_content_description_channel_logo = 2132083419;

    public static int programguide_content_description_dropdown_icon = 2132083420;

    public static int programguide_content_description_large_thumbnail = 2132083421;

    public static int programguide_day_selector_title = 2132083422;

    public static int programguide_day_time_selector_title = 2132083423;

    public static int programguide_day_today = 2132083424;

    public static int programguide_day_tomorrow = 2132083425;

    public static int programguide_day_yesterday = 2132083426;

    public static int programguide_error_fetching_content = 2132083427;

    public static int programguide_part_of_day_afternoon = 2132083428;

    public static int programguide_part_of_day_evening = 2132083429;

    public static int programguide_part_of_day_morning = 2132083430;

    public static int programguide_title_no_program = 2132083431;

    public static int provider = 2132083432;

    public static int provider_logo = 2132083433;

    public static int providers = 2132083434;

    public static int providers_all_languages = 2132083435;

    public static int providers_choose_title = 2132083436;

    public static int quality = 2132083437;

    public static int quality_hd = 2132083438;

    public static int recently_watched = 2132083439;

    public static int reset = 2132083440;

    public static int retry = 2132083441;

    public static int rewind = 2132083442;

    public static int search_all = 2132083443;

    public static int search_chip_all = 2132083444;

    public static int search_chip_live = 2132083445;

    public static int search_chip_movies = 2132083446;

    public static int search_chip_tv_shows = 2132083447;

    public static int search_error = 2132083448;

    public static int search_for_content = 2132083449;

    public static int search_hint = 2132083450;

    public static int search_input_hint = 2132083451;

    public static int search_live_tv = 2132083452;

    public static int search_movies = 2132083454;

    public static int search_no_results = 2132083455;

    public static int search_start_typing = 2132083456;

    public static int search_try_different = 2132083457;

    public static int search_tv_shows = 2132083458;

    public static int search_type_movie = 2132083459;

    public static int search_type_tv_show = 2132083460;

    public static int season_label = 2132083464;

    public static int season_number = 2132083465;

    public static int security_shield = 2132083466;

    public static int see_less = 2132083467;

    public static int see_more = 2132083468;

    public static int select_audio_track = 2132083469;

    public static int select_quality = 2132083470;

    public static int select_season = 2132083471;

    public static int select_server = 2132083472;

    public static int select_subtitles = 2132083473;

    public static int server = 2132083474;

    public static int server_1 = 2132083475;

    public static int servers_active = 2132083476;

    public static int servers_add = 2132083477;

    public static int servers_add_summary = 2132083478;

    public static int servers_delete = 2132083479;

    public static int servers_delete_named = 2132083480;

    public static int servers_edit = 2132083481;

    public static int servers_edit_named = 2132083482;

    public static int servers_empty = 2132083483;

    public static int servers_hint_mobile = 2132083484;

    public static int servers_hint_tv = 2132083485;

    public static int servers_manage = 2132083486;

    public static int servers_manage_summary = 2132083487;

    public static int servers_title = 2132083488;

    public static int servers_tv_connect = 2132083489;

    public static int servers_tv_current = 2132083490;

    public static int servers_tv_empty_body = 2132083491;

    public static int servers_tv_empty_title = 2132083492;

    public static int servers_tv_private = 2132083493;

    public static int servers_tv_remote_hint = 2132083494;

    public static int servers_tv_subtitle = 2132083495;

    public static int settings = 2132083496;

    public static int settings_about = 2132083497;

    public static int settings_about_donate = 2132083498;

    public static int settings_about_summary = 2132083499;

    public static int settings_about_user_agent = 2132083500;

    public static int settings_about_version = 2132083501;

    public static int settings_about_version_name = 2132083502;

    public static int settings_account = 2132083503;

    public static int settings_account_details = 2132083504;

    public static int settings_account_details_summary = 2132083505;

    public static int settings_app_layout_summary = 2132083506;

    public static int settings_auto_update = 2132083507;

    public static int settings_auto_update_summary = 2132083508;

    public static int settings_category_streamingcommunity = 2132083509;

    public static int settings_category_streamingcommunity_dnsOverHttps = 2132083510;

    public static int settings_category_streamingcommunity_domain = 2132083511;

    public static int settings_change_pin = 2132083512;

    public static int settings_change_pin_summary = 2132083513;

    public static int settings_check_updates = 2132083514;

    public static int settings_check_updates_summary = 2132083515;

    public static int settings_close_app = 2132083516;

    public static int settings_content_protection = 2132083517;

    public static int settings_content_refresh = 2132083518;

    public static int settings_content_sorting = 2132083519;

    public static int settings_debug_window = 2132083520;

    public static int settings_debug_window_disabled = 2132083521;

    public static int settings_debug_window_summary = 2132083522;

    public static int settings_epg_refresh_interval = 2132083523;

    public static int settings_epg_refresh_interval_summary = 2132083524;

    public static int settings_general = 2132083525;

    public static int settings_help = 2132083526;

    public static int settings_help_summary = 2132083527;

    public static int settings_information = 2132083528;

    public static int settings_install_permissions = 2132083529;

    public static int settings_install_permissions_summary = 2132083530;

    public static int settings_language = 2132083531;

    public static int settings_language_restart_later = 2132083532;

    public static int settings_language_restart_message = 2132083533;

    public static int settings_language_restart_now = 2132083534;

    public static int settings_language_restart_title = 2132083535;

    public static int settings_language_summary = 2132083536;

    public static int settings_layout_restart_message = 2132083537;

    public static int settings_logout = 2132083538;

    public static int settings_logout_confirm = 2132083539;

    public static int settings_logout_failed = 2132083540;

    public static int settings_logout_summary = 2132083541;

    public static int settings_movies_player = 2132083542;

    public static int settings_movies_player_summary = 2132083543;

    public static int settings_movies_sort = 2132083544;

    public static int settings_movies_sort_summary = 2132083545;

    public static int settings_p2p = 2132083546;

    public static int settings_p2p_summary = 2132083547;

    public static int settings_player = 2132083548;

    public static int settings_refresh_all = 2132083549;

    public static int settings_refresh_all_summary = 2132083550;

    public static int settings_refresh_epg = 2132083551;

    public static int settings_refresh_epg_summary = 2132083552;

    public static int settings_refresh_live_tv = 2132083553;

    public static int settings_refresh_live_tv_summary = 2132083554;

    public static int settings_refresh_movies = 2132083555;

    public static int settings_refresh_movies_summary = 2132083556;

    public static int settings_refresh_tv_shows = 2132083557;

    public static int settings_refresh_tv_shows_summary = 2132083558;

    public static int settings_remove_pin = 2132083559;

    public static int settings_remove_pin_summary = 2132083560;

    public static int settings_set_pin = 2132083561;

    public static int settings_set_pin_summary = 2132083562;

    public static int settings_startup_page = 2132083563;

    public static int settings_startup_page_summary = 2132083564;

    public static int settings_stream_format = 2132083565;

    public static int settings_stream_format_summary = 2132083566;

    public static int settings_tv_shows_player = 2132083567;

    public static int settings_tv_shows_player_summary = 2132083568;

    public static int settings_tv_shows_sort = 2132083569;

    public static int settings_tv_shows_sort_summary = 2132083570;

    public static int settings_update = 2132083571;

    public static int setup_subtitle = 2132083572;

    public static int setup_welcome = 2132083573;

    public static int subscription_expiring_message = 2132083577;

    public static int subscription_expiring_soon = 2132083578;

    public static int subtitle_number = 2132083579;

    public static int subtitles = 2132083580;

    public static int sync_all_content_synced = 2132083582;

    public static int sync_authenticating = 2132083583;

    public static int sync_categories = 2132083584;

    public static int sync_complete = 2132083585;

    public static int sync_connecting = 2132083586;

    public static int sync_count_channels = 2132083587;

    public static int sync_count_guide = 2132083588;

    public static int sync_count_movies = 2132083589;

    public static int sync_count_shows = 2132083590;

    public static int sync_done = 2132083591;

    public static int sync_elapsed_time = 2132083592;

    public static int sync_failed = 2132083593;

    public static int sync_fetching = 2132083594;

    public static int sync_in_progress = 2132083595;

    public static int sync_large_library_hint = 2132083596;

    public static int sync_library_ready = 2132083597;

    public static int sync_please_wait = 2132083598;

    public static int sync_please_wait_content = 2132083599;

    public static int sync_stage_categories = 2132083600;

    public static int sync_stage_channels = 2132083601;

    public static int sync_stage_guide = 2132083602;

    public static int sync_stage_movies = 2132083603;

    public static int sync_stage_saving = 2132083604;

    public static int sync_stage_shows = 2132083605;

    public static int sync_start_watching = 2132083606;

    public static int sync_syncing_provider = 2132083607;

    public static int sync_updating_provider = 2132083608;

    public static int syncing_provider_data = 2132083609;

    public static int tab_activation_code = 2132083610;

    public static int tab_credentials = 2132083611;

    public static int terms_of_service = 2132083612;

    public static int terms_of_service_text = 2132083613;

    public static int terms_of_use = 2132083614;

    public static int time_remaining_label = 2132083615;

    public static int title_providers = 2132083616;

    public static int title_settings = 2132083617;

    public static int toast_about_not_available = 2132083618;

    public static int toast_added_to_favorites = 2132083619;

    public static int toast_aspect_ratio = 2132083620;

    public static int toast_channel_not_found = 2132083621;

    public static int toast_controls_locked = 2132083622;

    public static int toast_controls_unlocked = 2132083623;

    public static int toast_error_catchup = 2132083624;

    public static int toast_error_catchup_player = 2132083625;

    public static int toast_error_favorites = 2132083626;

    public static int toast_error_generic = 2132083627;

    public static int toast_error_loading = 2132083628;

    public static int toast_error_loading_channels = 2132083629;

    public static int toast_error_pin_dialog = 2132083630;

    public static int toast_error_playback = 2132083631;

    public static int toast_error_player = 2132083632;

    public static int toast_error_playing = 2132083633;

    public static int toast_error_switching_channel = 2132083634;

    public static int toast_incorrect_pin = 2132083635;

    public static int toast_info_controls = 2132083636;

    public static int toast_no_channels = 2132083637;

    public static int toast_no_pin_set = 2132083638;

    public static int toast_no_pin_set_change = 2132083639;

    public static int toast_pin_already_set = 2132083640;

    public static int toast_pip_not_available = 2132083641;

    public static int toast_playback_error = 2132083642;

    public static int toast_playback_interrupted = 2132083643;

    public static int toast_player_not_ready = 2132083644;

    public static int toast_provider_deleted = 2132083645;

    public static int toast_removed_from_favorites = 2132083646;

    public static int toast_vlc_error = 2132083647;

    public static int toast_vlc_init_failed = 2132083648;

    public static int track_number = 2132083649;

    public static int trailer = 2132083650;

    public static int tv_show_cast = 2132083651;

    public static int tv_show_categories = 2132083652;

    public static int tv_show_item_episode_number = 2132083653;

    public static int tv_show_item_season_number_episode_number = 2132083654;

    public static int tv_show_item_type = 2132083655;

    public static int tv_show_runtime_hours_minutes = 2132083656;

    public static int tv_show_runtime_minutes = 2132083657;

    public static int tv_show_seasons = 2132083658;

    public static int tv_show_trailer = 2132083659;

    public static int tv_show_watch_episode = 2132083660;

    public static int tv_show_watch_season_episode = 2132083661;

    public static int tv_show_you_may_also_like = 2132083662;

    public static int tv_shows_menu_hint = 2132083663;

    public static int unlock_controls = 2132083664;

    public static int update = 2132083665;

    public static int update_access_denied = 2132083666;

    public static int update_available = 2132083667;

    public static int update_available_title = 2132083668;

    public static int update_back = 2132083669;

    public static int update_back_desc = 2132083670;

    public static int update_browse_folders = 2132083671;

    public static int update_browse_folders_desc = 2132083672;

    public static int update_browsing_folder = 2132083673;

    public static int update_cancel = 2132083674;

    public static int update_cancel_browse = 2132083675;

    public static int update_cancel_desc = 2132083676;

    public static int update_cancel_download_desc = 2132083677;

    public static int update_change_location = 2132083678;

    public static int update_change_location_desc = 2132083679;

    public static int update_close = 2132083680;

    public static int update_close_after_install_desc = 2132083681;

    public static int update_close_desc = 2132083682;

    public static int update_continue = 2132083683;

    public static int update_continue_desc = 2132083684;

    public static int update_continue_to_location = 2132083685;

    public static int update_current = 2132083686;

    public static int update_current_version_label = 2132083687;

    public static int update_download_complete = 2132083688;

    public static int update_download_failed = 2132083689;

    public static int update_download_to_location = 2132083690;

    public static int update_downloading_desc = 2132083691;

    public static int update_downloading_please_wait = 2132083692;

    public static int update_downloading_progress = 2132083693;

    public static int update_downloading_title = 2132083694;

    public static int update_exit_app = 2132083695;

    public static int update_folder_icon = 2132083696;

    public static int update_grant_permission = 2132083697;

    public static int update_grant_permission_desc = 2132083698;

    public static int update_grant_permissions = 2132083699;

    public static int update_initializing = 2132083700;

    public static int update_install_error = 2132083701;

    public static int update_install_now = 2132083702;

    public static int update_install_now_desc = 2132083703;

    public static int update_installer_started = 2132083704;

    public static int update_installing = 2132083705;

    public static int update_installing_desc = 2132083706;

    public static int update_later = 2132083707;

    public static int update_location_app_downloads = 2132083708;

    public static int update_location_changed = 2132083709;

    public static int update_location_desc = 2132083710;

    public static int update_location_downloads = 2132083711;

    public static int update_location_error = 2132083712;

    public static int update_location_internal = 2132083713;

    public static int update_location_not_writable = 2132083714;

    public static int update_location_sdcard = 2132083715;

    public static int update_location_title = 2132083716;

    public static int update_location_usb = 2132083717;

    public static int update_message = 2132083718;

    public static int update_new_version = 2132083719;

    public static int update_new_version_label = 2132083720;

    public static int update_no_file_error = 2132083721;

    public static int update_now = 2132083722;

    public static int update_parent_folder = 2132083723;

    public static int update_permission_check = 2132083724;

    public static int update_permission_description = 2132083725;

    public static int update_permission_granted = 2132083726;

    public static int update_permission_granted_toast = 2132083727;

    public static int update_permission_required = 2132083728;

    public static int update_permission_settings_error = 2132083729;

    public static int update_permission_status = 2132083730;

    public static int update_permission_title = 2132083731;

    public static int update_ready_to_install = 2132083732;

    public static int update_ready_to_install_desc = 2132083733;

    public static int update_release_notes = 2132083734;

    public static int update_release_notes_tap = 2132083735;

    public static int update_retry = 2132083736;

    public static int update_retry_desc = 2132083737;

    public static int update_retry_install = 2132083738;

    public static int update_retry_install_desc = 2132083739;

    public static int update_select_folder = 2132083740;

    public static int update_select_from_list = 2132083741;

    public static int update_select_this_folder = 2132083742;

    public static int update_start_download = 2132083743;

    public static int update_start_download_desc = 2132083744;

    public static int update_step_download = 2132083745;

    public static int update_step_info = 2132083746;

    public static int update_step_install = 2132083747;

    public static int update_step_location = 2132083748;

    public static int update_step_location_browse = 2132083749;

    public static int update_step_permission = 2132083750;

    public static int update_subscription_expired = 2132083751;

    public static int update_title = 2132083752;

    public static int update_version_info = 2132083753;

    public static int update_version_info_short = 2132083754;

    public static int vlc_audio_track = 2132083757;

    public static int vlc_playback_speed = 2132083758;

    public static int vlc_player_settings = 2132083759;

    public static int vlc_server = 2132083760;

    public static int vlc_subtitles = 2132083761;

    public static int watch_live = 2132083762;
  }

  public static final class style {
    private style() {}

    public static int AppTheme_Button_Secondary_Tv = 2132148235;

    public static int AppTheme_FullscreenPlayer = 2132148236;

    public static int AppTheme_Mobile = 2132148237;

    public static int AppTheme_MultiscreenSearch = 2132148238;

    public static int AppTheme_SplashScreen = 2132148239;

    public static int AppTheme_Tv = 2132148240;

    public static int AppTheme_Widget_Tv_Button = 2132148241;

    public static int AuthDialog_Button_Primary = 2132148242;

    public static int AuthDialog_Button_Primary_Mobile = 2132148243;

    public static int AuthDialog_Button_Secondary = 2132148244;

    public static int AuthDialog_Button_Secondary_Mobile = 2132148245;

    public static int BottomSheetDialogTheme = 2132148523;

    public static int BottomSheetStyle = 2132148524;

    public static int ExitDialog_Button_Primary = 2132148528;

    public static int ExitDialog_Button_Secondary = 2132148529;

    public static int MobileLibraryNavLabel = 2132148596;

    public static int OverviewDialogAnimation = 2132148597;

    public static int PreferenceThemeOverlay = 2132148642;

    public static int ProgramGuide = 2132148648;

    public static int ProgramGuide_Button = 2132148649;

    public static int ProgramGuide_Button_JumpToLive = 2132148650;

    public static int ProgramGuide_ErrorMessage = 2132148651;

    public static int ProgramGuide_Image = 2132148652;

    public static int ProgramGuide_Image_Channel = 2132148653;

    public static int ProgramGuide_Image_Detail = 2132148654;

    public static int ProgramGuide_Text = 2132148655;

    public static int ProgramGuide_Text_Channel = 2132148656;

    public static int ProgramGuide_Text_Detail = 2132148657;

    public static int ProgramGuide_Text_Detail_Description = 2132148658;

    public static int ProgramGuide_Text_Detail_Metadata = 2132148659;

    public static int ProgramGuide_Text_Detail_Title = 2132148660;

    public static int ProgramGuide_Text_Filter = 2132148661;

    public static int ProgramGuide_Text_Program = 2132148662;

    public static int ProgramGuide_Text_Program_Title = 2132148663;

    public static int ProgramGuide_Text_Time = 2132148664;

    public static int RoundedTopCorners = 2132148665;

    public static int ServerAction = 2132148683;

    public static int TextInputLayout_HintText = 2132148902;

    public static int TvProviderButton = 2132149144;

    public static int TvProviderField = 2132149145;

    public static int TvProviderLabel = 2132149146;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132344832;

    public static int provider_paths = 2132344833;

    public static int settings_about_mobile = 2132344834;

    public static int settings_about_tv = 2132344835;

    public static int settings_mobile = 2132344836;

    public static int settings_tv = 2132344837;
  }
}
