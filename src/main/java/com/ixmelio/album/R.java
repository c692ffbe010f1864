package com.ixmelio.album;

public final class R {
    public static final class anim {
        public static final int interpolator_cycle = 0x7f040000;
        public static final int layout_in = 0x7f040001;
        public static final int layout_in_right = 0x7f040002;
        public static final int layout_out_right = 0x7f040003;
        public static final int layout_over = 0x7f040004;
        public static final int shake_x = 0x7f040005;
    }
    public static final class array {
        public static final int jazzy_effects = 0x7f0d0000;
    }
    public static final class attr {
        public static final int animationBitmapFormat2 = 0x7f010001;
        public static final int orientation2 = 0x7f010000;
        /**  lockpattern 
         */
        public static final int arrowGreenUp = 0x7f01000f;
        public static final int arrowRedUp = 0x7f010010;
        public static final int aspect = 0x7f010002;
        public static final int btnNormal = 0x7f010009;
        public static final int btnTouched = 0x7f01000a;
        public static final int circleGreen = 0x7f01000c;
        public static final int circleNormal = 0x7f01000b;
        public static final int circleRed = 0x7f01000d;
        public static final int circleScale = 0x7f01000e;
        public static final int count_color_right = 0x7f010006;
        public static final int count_color_wrong = 0x7f010007;
        public static final int count_size = 0x7f010008;
        public static final int line_Diameter = 0x7f010005;
        public static final int line_right = 0x7f010003;
        public static final int line_wrong = 0x7f010004;
        /**  JazzyViewpager 
         */
        public static final int fadeEnabled = 0x7f010012;
        public static final int outlineColor = 0x7f010014;
        public static final int outlineEnabled = 0x7f010013;
        public static final int style = 0x7f010011;
    }
    public static final class bool {
        public static final int show_action_bar_title = 0x7f090000;
    }
    public static final class color {
        public static final int antiquewhite = 0x7f0a001c;
        public static final int bg_blue = 0x7f0a0006;
        public static final int black = 0x7f0a0003;
        public static final int black_welcome_bg = 0x7f0a000e;
        public static final int blue = 0x7f0a0005;
        public static final int blue_dark = 0x7f0a0007;
        public static final int blue_font = 0x7f0a0008;
        public static final int blue_font_dark = 0x7f0a0009;
        public static final int blue_split = 0x7f0a000b;
        public static final int blue_split_dark = 0x7f0a000a;
        public static final int blue_welcome_bg = 0x7f0a000c;
        public static final int default_background = 0x7f0a0000;
        public static final int gray_bg = 0x7f0a000f;
        public static final int gray_circle = 0x7f0a0014;
        public static final int gray_divider = 0x7f0a0013;
        public static final int gray_edge = 0x7f0a0010;
        public static final int gray_font = 0x7f0a0011;
        public static final int gray_line = 0x7f0a0012;
        public static final int green_setting_bg = 0x7f0a000d;
        public static final int instanttool_bg = 0x7f0a0017;
        public static final int litgray = 0x7f0a0004;
        public static final int loginyun_bg = 0x7f0a0018;
        public static final int menu_bg = 0x7f0a0015;
        public static final int menu_hide = 0x7f0a0016;
        public static final int milk_white_bg = 0x7f0a001d;
        public static final int photopage_background = 0x7f0a0001;
        public static final int red = 0x7f0a0019;
        public static final int transparent = 0x7f0a001a;
        public static final int transparent_white = 0x7f0a001b;
        public static final int white = 0x7f0a0002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
        /**  albumset view **/
        public static final int albumset_barSpec_borderSize = 0x7f05000b;
        public static final int albumset_barSpec_fontSize = 0x7f05000f;
        public static final int albumset_barSpec_leftPadding = 0x7f05000c;
        public static final int albumset_barSpec_rightPading = 0x7f05000d;
        public static final int albumset_barSpec_topPadding = 0x7f05000e;
        public static final int albumset_hSlotGap = 0x7f050007;
        public static final int albumset_itemBarHeight = 0x7f050009;
        public static final int albumset_unitGap = 0x7f05000a;
        public static final int albumset_vSlotGap = 0x7f050008;
        public static final int appwidget_height = 0x7f050004;
        public static final int appwidget_width = 0x7f050003;
        public static final int board_slot_gap = 0x7f050051;
        public static final int cache_pin_margin = 0x7f050053;
        public static final int cache_pin_size = 0x7f050052;
        public static final int intantTool_button_fontSize = 0x7f05005b;
        public static final int intantTool_button_length = 0x7f050059;
        public static final int intantTool_button_padding = 0x7f05005a;
        public static final int intantTool_radius = 0x7f050058;
        public static final int lockpattern_count_size = 0x7f050065;
        public static final int loginyun_button_fontSize = 0x7f05005e;
        public static final int loginyun_button_length = 0x7f05005c;
        public static final int loginyun_button_padding = 0x7f05005d;
        public static final int manage_cache_bottom_height = 0x7f05005f;
        public static final int memo_fontSize = 0x7f050066;
        public static final int more_width = 0x7f050002;
        /**  photoboard 
         */
        public static final int photobaord_hSlotGap = 0x7f05003d;
        public static final int photobaord_posterViewGap = 0x7f05003f;
        public static final int photobaord_teamButton_fontSize = 0x7f050041;
        public static final int photobaord_teamButton_padding = 0x7f050040;
        public static final int photobaord_vSlotGap = 0x7f05003e;
        /**  photocard view 
         */
        public static final int photocard_hSlotGap = 0x7f050010;
        public static final int photocard_itemBarHeight = 0x7f050012;
        public static final int photocard_vSlotGap = 0x7f050011;
        public static final int posterSpec_barButtonPadding = 0x7f050039;
        public static final int posterSpec_bottomGap = 0x7f05003a;
        public static final int posterSpec_fontSize = 0x7f05003c;
        public static final int posterSpec_height = 0x7f050036;
        public static final int posterSpec_leftPadding = 0x7f050037;
        public static final int posterSpec_logosize = 0x7f05003b;
        public static final int posterSpec_rightPading = 0x7f050038;
        public static final int potocard_barSpec_borderSize = 0x7f050013;
        public static final int potocard_barSpec_leftMargin = 0x7f050017;
        public static final int potocard_barSpec_leftPadding = 0x7f050014;
        public static final int potocard_barSpec_rightMargin = 0x7f050018;
        public static final int potocard_barSpec_rightPading = 0x7f050015;
        public static final int potocard_barSpec_topMargin = 0x7f050019;
        public static final int potocard_barSpec_topPadding = 0x7f050016;
        public static final int potocard_teamButton_padding = 0x7f05001a;
        /**  recycle box bar 
         */
        public static final int recycle_hSlotGap = 0x7f050042;
        public static final int recycle_vSlotGap = 0x7f050043;
        /**  scrollbar 
         */
        public static final int scrollbar_fontSize = 0x7f050057;
        public static final int scrollbar_height = 0x7f050054;
        public static final int scrollbar_text_padding = 0x7f050056;
        public static final int scrollbar_width = 0x7f050055;
        /**  secreatwindow 
         */
        public static final int secretTitleSpec_barButtonPadding = 0x7f050034;
        public static final int secretTitleSpec_height = 0x7f050031;
        public static final int secretTitleSpec_leftPadding = 0x7f050032;
        public static final int secretTitleSpec_posterBottomGap = 0x7f050035;
        public static final int secretTitleSpec_rightPading = 0x7f050033;
        /**  selection bar
         */
        public static final int selection_hSlotGap = 0x7f050044;
        public static final int selection_vSlotGap = 0x7f050045;
        public static final int stack_photo_height = 0x7f050006;
        public static final int stack_photo_width = 0x7f050005;
        /**  teambar 
         */
        public static final int team_barGap = 0x7f05002a;
        public static final int team_barSpec_borderSize = 0x7f05002c;
        public static final int team_barSpec_fontSize = 0x7f05002b;
        public static final int team_barSpec_leftPadding = 0x7f05002d;
        public static final int team_barSpec_rightPading = 0x7f05002e;
        public static final int team_barSpec_textlengthLimit = 0x7f050030;
        public static final int team_barSpec_topPadding = 0x7f05002f;
        /**  team view
         */
        public static final int team_hSlotGap = 0x7f050026;
        public static final int team_itemBarHeight = 0x7f050028;
        public static final int team_unitGap = 0x7f050029;
        public static final int team_vSlotGap = 0x7f050027;
        public static final int teammanager_hSlotGap = 0x7f050046;
        public static final int teammanager_vSlotGap = 0x7f050047;
        /**  timeline bar */
        public static final int timeLine_barGap = 0x7f05001f;
        public static final int timeLine_barSpec_borderSize = 0x7f050021;
        public static final int timeLine_barSpec_fontSize = 0x7f050020;
        public static final int timeLine_barSpec_leftPadding = 0x7f050022;
        public static final int timeLine_barSpec_rightPading = 0x7f050023;
        public static final int timeLine_barSpec_textlengthLimit = 0x7f050025;
        public static final int timeLine_barSpec_topPadding = 0x7f050024;
        public static final int timeLine_hSlotGap = 0x7f05001b;
        public static final int timeLine_itemBarHeight = 0x7f05001d;
        public static final int timeLine_unitGap = 0x7f05001e;
        public static final int timeLine_vSlotGap = 0x7f05001c;
        public static final int titleBarSpec_barButtonPadding = 0x7f05004f;
        public static final int titleBarSpec_fontSize = 0x7f05004b;
        public static final int titleBarSpec_height = 0x7f05004a;
        public static final int titleBarSpec_leftPadding = 0x7f05004c;
        public static final int titleBarSpec_rightPading = 0x7f05004d;
        public static final int titleBarSpec_textlengthLimit = 0x7f050050;
        public static final int titleBarSpec_topPadding = 0x7f05004e;
        public static final int yunmanager_hSlotGap = 0x7f050048;
        public static final int yunmanager_vSlotGap = 0x7f050049;
        public static final int textsize_normal = 0x7f050061;
        public static final int textsize_small = 0x7f050060;
        public static final int textsize_big = 0x7f050062;
        public static final int textsize_huge = 0x7f050063;
        public static final int textsize_Large_huge = 0x7f050064;
    }
    public static final class drawable {
        public static final int actionbar_translucent = 0x7f020000;
        public static final int bg_main_menu = 0x7f020001;
        public static final int bg_pass_business = 0x7f020002;
        public static final int bg_pass_family = 0x7f020003;
        public static final int bg_pass_other = 0x7f020004;
        public static final int bg_pass_senior = 0x7f020005;
        public static final int bg_pass_shade = 0x7f020006;
        public static final int bg_setting = 0x7f020007;
        public static final int bg_setting_shade = 0x7f020008;
        public static final int bottom_btn_bg = 0x7f020009;
        public static final int btn_addtag_selector = 0x7f02000a;
        public static final int btn_menu_n = 0x7f02000b;
        public static final int btn_menu_s = 0x7f02000c;
        public static final int btn_trans_s = 0x7f02000d;
        public static final int btn_transparent_selector = 0x7f02000e;
        public static final int card_background_white = 0x7f02000f;
        public static final int circle_center = 0x7f020010;
        public static final int defaultimage = 0x7f020011;
        public static final int dialog_bg = 0x7f020012;
        public static final int dialog_lbtn_bg = 0x7f020013;
        public static final int dialog_left_n = 0x7f020014;
        public static final int dialog_left_s = 0x7f020015;
        public static final int dialog_rbtn_bg = 0x7f020016;
        public static final int dialog_right_n = 0x7f020017;
        public static final int dialog_right_s = 0x7f020018;
        public static final int dialog_shade = 0x7f020019;
        public static final int edit_bg = 0x7f02001a;
        public static final int eidttext_bg = 0x7f02001b;
        public static final int gesture_pattern_item_bg = 0x7f02001c;
        public static final int gesture_pattern_selected = 0x7f02001d;
        public static final int gesture_pattern_selected_wrong = 0x7f02001e;
        public static final int grid_pressed = 0x7f02001f;
        public static final int grid_selected = 0x7f020020;
        public static final int guide = 0x7f020021;
        public static final int guide_setting = 0x7f020022;
        public static final int ic_control_play = 0x7f020023;
        public static final int ic_frame_n = 0x7f020024;
        public static final int ic_frame_s = 0x7f020025;
        public static final int ic_gallery_play = 0x7f020026;
        public static final int ic_launcher = 0x7f020027;
        public static final int ic_menu_ptp_holo_light = 0x7f020028;
        public static final int ic_menu_revert_holo_dark = 0x7f020029;
        public static final int ic_menu_share_holo_light = 0x7f02002a;
        public static final int ic_menu_slideshow_holo_light = 0x7f02002b;
        public static final int ic_menu_trash_holo_light = 0x7f02002c;
        public static final int ic_pan_thumb = 0x7f02002d;
        public static final int ic_video_thumb = 0x7f02002e;
        public static final int icon_add_photo = 0x7f02002f;
        public static final int icon_bar_bg = 0x7f020030;
        public static final int icon_bar_dumpster = 0x7f020031;
        public static final int icon_bar_more_1 = 0x7f020032;
        public static final int icon_bar_more_2 = 0x7f020033;
        public static final int icon_bar_return = 0x7f020034;
        public static final int icon_bar_setting = 0x7f020035;
        public static final int icon_bar_time = 0x7f020036;
        public static final int icon_bindemail = 0x7f020037;
        public static final int icon_btn_recycle_n = 0x7f020038;
        public static final int icon_btn_recycle_s = 0x7f020039;
        public static final int icon_card_destry_n = 0x7f02003a;
        public static final int icon_card_destry_s = 0x7f02003b;
        public static final int icon_card_like_n = 0x7f02003c;
        public static final int icon_card_like_s = 0x7f02003d;
        public static final int icon_card_lock_n = 0x7f02003e;
        public static final int icon_card_lock_s = 0x7f02003f;
        public static final int icon_card_more_n = 0x7f020040;
        public static final int icon_card_more_s = 0x7f020041;
        public static final int icon_card_unlike_n = 0x7f020042;
        public static final int icon_card_unlike_s = 0x7f020043;
        public static final int icon_card_unlock_n = 0x7f020044;
        public static final int icon_card_unlock_s = 0x7f020045;
        public static final int icon_handle = 0x7f020046;
        public static final int icon_lock = 0x7f020047;
        public static final int icon_menu_btn_n = 0x7f020048;
        public static final int icon_menu_btn_s = 0x7f020049;
        public static final int icon_menu_camera = 0x7f02004a;
        public static final int icon_menu_cancel_n = 0x7f02004b;
        public static final int icon_menu_open_album = 0x7f02004c;
        public static final int icon_menu_private_album = 0x7f02004d;
        public static final int icon_menu_setting = 0x7f02004e;
        public static final int icon_pingzi = 0x7f02004f;
        public static final int icon_private_business = 0x7f020050;
        public static final int icon_private_family = 0x7f020051;
        public static final int icon_private_other = 0x7f020052;
        public static final int icon_right_bottom = 0x7f020053;
        public static final int icon_scorllbar = 0x7f020054;
        public static final int icon_scrollbar_text_bg = 0x7f020055;
        public static final int icon_set_more_s = 0x7f020056;
        public static final int icon_share = 0x7f020057;
        public static final int icon_team_build_n = 0x7f020058;
        public static final int icon_team_build_s = 0x7f020059;
        public static final int icon_team_cover = 0x7f02005a;
        public static final int icon_team_expand_n = 0x7f02005b;
        public static final int icon_team_expand_s = 0x7f02005c;
        public static final int icon_team_modify_n = 0x7f02005d;
        public static final int icon_team_part = 0x7f02005e;
        public static final int icon_team_shrink_n = 0x7f02005f;
        public static final int icon_team_shrink_s = 0x7f020060;
        public static final int icon_time_camera = 0x7f020061;
        public static final int icon_timeline = 0x7f020062;
        public static final int icon_unlock = 0x7f020063;
        public static final int logo = 0x7f020064;
        public static final int mainmenu_btn_bg = 0x7f020065;
        public static final int menu_btn_bg = 0x7f020066;
        public static final int menu_btn_cancel_bg = 0x7f020067;
        public static final int next = 0x7f020068;
        public static final int nophoto = 0x7f020069;
        public static final int overscroll_edge = 0x7f02006a;
        public static final int overscroll_glow = 0x7f02006b;
        public static final int panel_undo_holo = 0x7f02006c;
        public static final int pass_n = 0x7f02006d;
        public static final int pass_s = 0x7f02006e;
        public static final int positive_logo = 0x7f02006f;
        public static final int poster_title = 0x7f020070;
        public static final int reverse_logo = 0x7f020071;
        public static final int secret_poseter_normal = 0x7f020072;
        public static final int secret_poseter_senior = 0x7f020073;
        public static final int secret_title = 0x7f020074;
        public static final int select_off = 0x7f020075;
        public static final int select_on = 0x7f020076;
        public static final int send = 0x7f020077;
        public static final int sercreteidt_oval = 0x7f020078;
        public static final int sercretkeyboard_n_bg = 0x7f020079;
        public static final int sercretkeyboard_s_bg = 0x7f02007a;
        public static final int sercretkeyboard_selector = 0x7f02007b;
        public static final int setting_item = 0x7f02007c;
        public static final int setting_top_bg = 0x7f02007d;
        public static final int spinner_76_inner_holo = 0x7f02007e;
        public static final int spinner_76_outer_holo = 0x7f02007f;
        public static final int togglebutton_selector = 0x7f020080;
        public static final int unlock_normal_secret = 0x7f020081;
        public static final int welcomimage = 0x7f020082;
    }
    public static final class id {
        public static final int ARGB_4444 = 0x7f080003;
        public static final int ARGB_8888 = 0x7f080002;
        public static final int RGB_565 = 0x7f080004;
        public static final int ablumset_menu_ll = 0x7f08007d;
        public static final int aboutus = 0x7f08002d;
        public static final int accordion = 0x7f080013;
        public static final int action_addMemo = 0x7f080076;
        public static final int action_auto_build_team = 0x7f08006b;
        public static final int action_bindemail = 0x7f080072;
        public static final int action_crop = 0x7f080062;
        public static final int action_delete = 0x7f080067;
        public static final int action_details = 0x7f080065;
        public static final int action_download = 0x7f08006f;
        public static final int action_edit = 0x7f08005f;
        public static final int action_feedback = 0x7f080075;
        public static final int action_findpassword = 0x7f080074;
        public static final int action_import = 0x7f08005d;
        public static final int action_import_secret = 0x7f08006a;
        public static final int action_like = 0x7f080068;
        public static final int action_modifypassword = 0x7f080073;
        public static final int action_put_to_secret = 0x7f080069;
        public static final int action_recovery = 0x7f08005c;
        public static final int action_remove = 0x7f08006c;
        public static final int action_rotate_ccw = 0x7f080060;
        public static final int action_rotate_cw = 0x7f080061;
        public static final int action_setas = 0x7f080064;
        public static final int action_settings = 0x7f0800a6;
        public static final int action_share = 0x7f08005e;
        public static final int action_show_on_map = 0x7f080066;
        public static final int action_slideshow = 0x7f080063;
        public static final int action_sync = 0x7f080070;
        public static final int action_teamsetting = 0x7f08006d;
        public static final int action_upload = 0x7f08006e;
        public static final int action_yun_delete = 0x7f080071;
        public static final int album_name = 0x7f080018;
        public static final int album_photo1 = 0x7f080014;
        public static final int album_photo2 = 0x7f080015;
        public static final int album_photo3 = 0x7f080016;
        public static final int album_photo4 = 0x7f080017;
        public static final int app_context = 0x7f08009c;
        public static final int app_logo = 0x7f08009b;
        public static final int background1 = 0x7f08004e;
        public static final int background2 = 0x7f08004f;
        public static final int bar_more = 0x7f080040;
        public static final int bar_return = 0x7f080041;
        public static final int bar_title = 0x7f08003e;
        public static final int bar_title_text = 0x7f08003f;
        public static final int bind = 0x7f08001b;
        public static final int bottom = 0x7f08008d;
        public static final int btn_add = 0x7f080099;
        public static final int btn_left = 0x7f080077;
        public static final int btn_modifyemail = 0x7f080098;
        public static final int btn_modifypass = 0x7f080097;
        public static final int btn_modifyposter = 0x7f08009a;
        public static final int btn_right = 0x7f080078;
        public static final int button1 = 0x7f08007b;
        public static final int camera = 0x7f08002e;
        public static final int cancel = 0x7f08004b;
        public static final int cancel_senior = 0x7f08004c;
        public static final int card_menu_ll = 0x7f08007e;
        public static final int cinema_name = 0x7f080022;
        public static final int clearcache = 0x7f08002a;
        public static final int container = 0x7f080079;
        public static final int content = 0x7f080058;
        public static final int create_senior = 0x7f08004d;
        public static final int createalbum = 0x7f080031;
        public static final int cubein = 0x7f08000a;
        public static final int cubeout = 0x7f08000b;
        public static final int detailed = 0x7f08005b;
        public static final int dialog = 0x7f08008a;
        public static final int editText_string = 0x7f08007c;
        public static final int ensure = 0x7f08001a;
        public static final int et_email = 0x7f08001d;
        public static final int et_memo = 0x7f08001e;
        public static final int finish = 0x7f080039;
        public static final int fliphorizontal = 0x7f08000d;
        public static final int flipvertical = 0x7f08000c;
        public static final int forgetpass = 0x7f080054;
        public static final int forgetpass_normal = 0x7f080055;
        public static final int forgetpass_senior = 0x7f080056;
        public static final int fscreen = 0x7f0800a4;
        public static final int gesturepwd_create_lockview = 0x7f080080;
        public static final int gesturepwd_setting_preview_0 = 0x7f080081;
        public static final int gesturepwd_setting_preview_1 = 0x7f080082;
        public static final int gesturepwd_setting_preview_2 = 0x7f080083;
        public static final int gesturepwd_setting_preview_3 = 0x7f080084;
        public static final int gesturepwd_setting_preview_4 = 0x7f080085;
        public static final int gesturepwd_setting_preview_5 = 0x7f080086;
        public static final int gl_root_controller = 0x7f08008e;
        public static final int gl_root_cover = 0x7f080092;
        public static final int gl_root_view = 0x7f080091;
        public static final int go_on = 0x7f08004a;
        public static final int grid_smallphoto = 0x7f080038;
        public static final int guide = 0x7f080090;
        public static final int handle = 0x7f080057;
        public static final int help = 0x7f08002c;
        public static final int horizontal = 0x7f080001;
        public static final int image_top = 0x7f08009e;
        public static final int jump = 0x7f08003a;
        public static final int keyboard_title = 0x7f080037;
        public static final int later = 0x7f08001c;
        public static final int layout_content = 0x7f08008c;
        public static final int ll_createalbum = 0x7f0800a0;
        public static final int ll_secret_pass = 0x7f080045;
        public static final int ll_secret_senior = 0x7f080046;
        public static final int ll_share = 0x7f080042;
        public static final int lockHeight = 0x7f080007;
        public static final int lockWidth = 0x7f080006;
        public static final int logo_bg = 0x7f0800a5;
        public static final int more = 0x7f080019;
        public static final int notice_content = 0x7f080034;
        /**  notice */
        public static final int notice_title = 0x7f080033;
        public static final int onlylike = 0x7f080028;
        public static final int openalbum = 0x7f080030;
        public static final int panel_open = 0x7f080050;
        public static final int panel_put = 0x7f080052;
        public static final int panel_unlock = 0x7f080051;
        public static final int pass_head = 0x7f080047;
        public static final int pass_image = 0x7f080048;
        public static final int pass_notice = 0x7f080049;
        public static final int pass_preview = 0x7f08005a;
        public static final int pass_preview_notice = 0x7f080087;
        public static final int preview = 0x7f08003b;
        public static final int privatealbum = 0x7f08002f;
        public static final int progress_bar2 = 0x7f080094;
        public static final int put_head = 0x7f080096;
        public static final int put_photo = 0x7f080053;
        public static final int pwd_create_lockview = 0x7f080088;
        public static final int recommend = 0x7f080027;
        public static final int recommend_btn_submit = 0x7f080026;
        public static final int recommend_et_content = 0x7f080023;
        public static final int recommend_et_email = 0x7f080025;
        public static final int recommend_et_phone = 0x7f080024;
        public static final int recommend_layout = 0x7f080021;
        public static final int recyclebox = 0x7f08002b;
        public static final int rl_backgroud = 0x7f080044;
        public static final int rl_content = 0x7f08009d;
        public static final int root = 0x7f08008f;
        public static final int rotatedown = 0x7f080012;
        public static final int rotateup = 0x7f080011;
        public static final int secret_space = 0x7f080059;
        public static final int select_all = 0x7f08003c;
        public static final int serviceemail = 0x7f080043;
        public static final int serviceprotocol = 0x7f080093;
        public static final int settting = 0x7f080032;
        public static final int sharefriends = 0x7f080029;
        public static final int showResult = 0x7f08007a;
        public static final int slidingdrawer = 0x7f080095;
        public static final int square = 0x7f080005;
        public static final int stack = 0x7f08000e;
        public static final int standard = 0x7f080008;
        public static final int tablet = 0x7f080009;
        public static final int text1 = 0x7f080089;
        public static final int title = 0x7f08007f;
        public static final int top = 0x7f08008b;
        public static final int unlock_bottom = 0x7f0800a1;
        public static final int unlock_content = 0x7f08001f;
        public static final int unlock_viewgroup = 0x7f080020;
        public static final int use_normal_agin = 0x7f080035;
        public static final int use_senior_agin = 0x7f080036;
        public static final int vRevealBackground = 0x7f08009f;
        public static final int veiwpager_largephoto = 0x7f08003d;
        public static final int vertical = 0x7f080000;
        public static final int viewpager = 0x7f0800a2;
        public static final int web = 0x7f0800a3;
        public static final int zoomin = 0x7f08000f;
        public static final int zoomout = 0x7f080010;
    }
    public static final class integer {
        public static final int albumset_colsPort = 0x7f0b0001;
        public static final int albumset_itemBarPlace = 0x7f0b0002;
        public static final int albumset_rowsPort = 0x7f0b0000;
        public static final int albumset_unitColNum = 0x7f0b0003;
        /**  slotView board **/
        public static final int board_rows_land = 0x7f0b0019;
        public static final int board_rows_port = 0x7f0b001a;
        public static final int photobaord_colsPort = 0x7f0b0010;
        public static final int photobaord_rowsPort = 0x7f0b000f;
        /**  photocard view 
         */
        public static final int photocard_colsPort = 0x7f0b0005;
        public static final int photocard_itemBarPlace = 0x7f0b0006;
        public static final int photocard_rowsPort = 0x7f0b0004;
        /**  recyclebox 
         */
        public static final int recycle_colsPort = 0x7f0b0012;
        public static final int recycle_rowsPort = 0x7f0b0011;
        /**  select bar
         */
        public static final int selection_colsPort = 0x7f0b0014;
        public static final int selection_rowsPort = 0x7f0b0013;
        public static final int team_colsPort = 0x7f0b000c;
        public static final int team_itemBarPlace = 0x7f0b000d;
        /**  TeamView cols **/
        public static final int team_rowsPort = 0x7f0b000b;
        public static final int team_unitColNum = 0x7f0b000e;
        /**  team manager
         */
        public static final int teammanager_colsPort = 0x7f0b0016;
        public static final int teammanager_rowsPort = 0x7f0b0015;
        /**  TimeView cols **/
        public static final int timeLine_colsPort = 0x7f0b0008;
        public static final int timeLine_itemBarPlace = 0x7f0b0009;
        public static final int timeLine_rowsPort = 0x7f0b0007;
        public static final int timeLine_unitColNum = 0x7f0b000a;
        public static final int yunmanager_colsPort = 0x7f0b0018;
        public static final int yunmanager_rowsPort = 0x7f0b0017;
    }
    public static final class layout {
        public static final int action_bar_text = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int activity_test = 0x7f030002;
        public static final int add_largephoto = 0x7f030003;
        public static final int add_smallphoto = 0x7f030004;
        public static final int albumset_menu = 0x7f030005;
        public static final int bar_title_trans = 0x7f030006;
        public static final int bar_title_white = 0x7f030007;
        public static final int card_more_menu = 0x7f030008;
        public static final int create_album_bindemail = 0x7f030009;
        public static final int create_pass = 0x7f03000a;
        public static final int create_senior_pass = 0x7f03000b;
        public static final int details = 0x7f03000c;
        public static final int details_list = 0x7f03000d;
        public static final int details_protocol = 0x7f03000e;
        public static final int dialog = 0x7f03000f;
        public static final int edit_dialog = 0x7f030010;
        public static final int forget_pass = 0x7f030011;
        public static final int gl_main = 0x7f030012;
        public static final int gl_main_gallery = 0x7f030013;
        public static final int gl_root_group = 0x7f030014;
        public static final int gl_root_group_flip = 0x7f030015;
        public static final int modify_email_edit = 0x7f030016;
        public static final int modify_pass = 0x7f030017;
        public static final int progress = 0x7f030018;
        public static final int put_normal_secret = 0x7f030019;
        public static final int put_secret = 0x7f03001a;
        public static final int put_senior_secret = 0x7f03001b;
        public static final int recycle_bar = 0x7f03001c;
        public static final int result = 0x7f03001d;
        public static final int secret_menu = 0x7f03001e;
        public static final int secret_poster_menu = 0x7f03001f;
        public static final int selection_bar = 0x7f030020;
        public static final int set_about = 0x7f030021;
        public static final int set_recommend = 0x7f030022;
        public static final int set_share = 0x7f030023;
        public static final int settting = 0x7f030024;
        public static final int unlock_normal_secret = 0x7f030025;
        public static final int unlock_secret = 0x7f030026;
        public static final int unlock_senior_secret = 0x7f030027;
        public static final int view_group = 0x7f030028;
        public static final int webview = 0x7f030029;
        public static final int welcome = 0x7f03002a;
    }
    public static final class menu {
        public static final int main = 0x7f0e0000;
        public static final int photo = 0x7f0e0001;
    }
    public static final class plurals {
        public static final int delete_selection = 0x7f0c0000;
    }
    public static final class string {
        public static final int Import = 0x7f06003e;
        public static final int aboutus = 0x7f06006a;
        public static final int action_settings = 0x7f060001;
        public static final int add = 0x7f060051;
        public static final int add_photo_to_private = 0x7f060050;
        public static final int add_tag = 0x7f060075;
        public static final int album = 0x7f060005;
        public static final int always_use_this_album = 0x7f060073;
        public static final int always_use_this_albume = 0x7f060070;
        public static final int aperture = 0x7f06002d;
        public static final int app_name = 0x7f060000;
        public static final int auto = 0x7f06001c;
        public static final int auto_build_team = 0x7f06004a;
        public static final int bindemail = 0x7f060074;
        public static final int bindmail_notice = 0x7f060077;
        public static final int bindmail_notice2 = 0x7f060078;
        public static final int bindmail_notice3 = 0x7f060079;
        public static final int bindmail_notice4 = 0x7f06007a;
        public static final int build_team = 0x7f06009b;
        public static final int camera = 0x7f060012;
        public static final int cancel = 0x7f06000a;
        public static final int clearcache = 0x7f060066;
        public static final int close = 0x7f06001a;
        public static final int comfirmation = 0x7f060099;
        public static final int connecting = 0x7f060061;
        public static final int createalbum = 0x7f06000c;
        public static final int crop_action = 0x7f060045;
        public static final int date_unknown = 0x7f060014;
        public static final int delete = 0x7f060052;
        public static final int delete_all = 0x7f060093;
        public static final int delete_team = 0x7f06004b;
        public static final int deleted = 0x7f06008e;
        public static final int description = 0x7f060020;
        public static final int destroy = 0x7f060054;
        public static final int details = 0x7f060046;
        public static final int details_title = 0x7f060019;
        public static final int dialog_content = 0x7f060063;
        public static final int dialog_title = 0x7f060064;
        public static final int duration = 0x7f060027;
        public static final int edit = 0x7f060041;
        public static final int edited_photo_bucket_name = 0x7f06000f;
        public static final int email = 0x7f060059;
        public static final int empty_album = 0x7f060018;
        public static final int ensure = 0x7f060009;
        public static final int error_file_manager_not_found = 0x7f0600bf;
        public static final int error_invalid_file_manager_code = 0x7f0600bb;
        public static final int error_no_external_file_manager = 0x7f0600be;
        public static final int error_no_file_managers_found = 0x7f0600b9;
        public static final int error_no_file_managers_selected = 0x7f0600ba;
        public static final int export_file_dialog_title = 0x7f0600bc;
        public static final int exposure_time = 0x7f060030;
        public static final int fail_to_load_image = 0x7f060017;
        public static final int file_size = 0x7f060029;
        public static final int finish = 0x7f06007e;
        public static final int flash = 0x7f06002c;
        public static final int flash_off = 0x7f06001e;
        public static final int flash_on = 0x7f06001d;
        public static final int focal_length = 0x7f06002e;
        public static final int forget = 0x7f060087;
        public static final int forgetgesture = 0x7f060089;
        public static final int forgetpass = 0x7f060088;
        public static final int group_by = 0x7f06003d;
        public static final int group_by_album = 0x7f060036;
        public static final int group_by_faces = 0x7f060035;
        public static final int group_by_location = 0x7f060032;
        public static final int group_by_size = 0x7f060037;
        public static final int group_by_tags = 0x7f060034;
        public static final int group_by_time = 0x7f060033;
        public static final int height = 0x7f060025;
        public static final int hello_world = 0x7f060002;
        public static final int help = 0x7f060068;
        public static final int hight_privatealbum = 0x7f06006f;
        public static final int import_file_dialog_button = 0x7f0600bd;
        public static final int initializing = 0x7f060015;
        public static final int input_bindemail = 0x7f06007b;
        public static final int input_password = 0x7f06007c;
        public static final int into_private = 0x7f060081;
        public static final int into_senior = 0x7f060082;
        public static final int into_sercret = 0x7f060049;
        public static final int iso = 0x7f060031;
        public static final int jump = 0x7f06007d;
        public static final int kuaipan = 0x7f0600a1;
        public static final int like = 0x7f060060;
        public static final int loading = 0x7f060013;
        public static final int loading_failure = 0x7f06000d;
        public static final int loading_new = 0x7f060011;
        public static final int location = 0x7f060022;
        public static final int locations = 0x7f06003a;
        public static final int lockpattern_modify_confirm = 0x7f0600a8;
        public static final int lockpattern_modify_new = 0x7f0600a7;
        public static final int lockpattern_modify_old = 0x7f0600a4;
        public static final int lockpattern_modify_old_Valid = 0x7f0600a5;
        public static final int lockpattern_modify_old_wrong = 0x7f0600a6;
        public static final int lockpattern_modify_senior_confirm = 0x7f0600ad;
        public static final int lockpattern_modify_senior_new = 0x7f0600ac;
        public static final int lockpattern_modify_senior_old = 0x7f0600a9;
        public static final int lockpattern_modify_senior_old_Valid = 0x7f0600aa;
        public static final int lockpattern_modify_senior_old_wrong = 0x7f0600ab;
        public static final int lockpattern_need_to_confirm = 0x7f0600b2;
        public static final int lockpattern_need_to_unlock_wrong = 0x7f0600b3;
        public static final int lockpattern_pattern_entered_header = 0x7f0600b4;
        public static final int lockpattern_recording_incorrect_too_short = 0x7f0600b7;
        public static final int lockpattern_recording_inprogress = 0x7f0600b6;
        public static final int lockpattern_recording_intro_header = 0x7f0600b5;
        public static final int lockscreen_access_pattern_cell_added = 0x7f0600b0;
        public static final int lockscreen_access_pattern_cleared = 0x7f0600af;
        public static final int lockscreen_access_pattern_detected = 0x7f0600b1;
        public static final int lockscreen_access_pattern_start = 0x7f0600ae;
        public static final int lockscreen_pass_ensure = 0x7f0600a3;
        public static final int lockscreen_pass_setting = 0x7f0600a2;
        public static final int maker = 0x7f06002a;
        public static final int manual = 0x7f06001b;
        public static final int mimetype = 0x7f060028;
        public static final int model = 0x7f06002b;
        public static final int modfiyemail = 0x7f060076;
        public static final int modify_bindemail = 0x7f06004f;
        public static final int modify_pass = 0x7f06004e;
        public static final int modify_poster = 0x7f06004d;
        public static final int modify_team = 0x7f06004c;
        public static final int modifypass = 0x7f06008f;
        public static final int next_use = 0x7f060098;
        public static final int no_picture = 0x7f060004;
        public static final int no_sdcard = 0x7f060003;
        public static final int no_thumbnail = 0x7f060090;
        public static final int onlylike = 0x7f06005f;
        public static final int open = 0x7f060085;
        public static final int openalbum = 0x7f06006b;
        public static final int orientation = 0x7f060026;
        public static final int path = 0x7f060023;
        public static final int people = 0x7f06003b;
        public static final int phone_number = 0x7f060058;
        public static final int photo_saved = 0x7f060010;
        public static final int pingzi_version = 0x7f060062;
        public static final int preview = 0x7f06008a;
        public static final int private_senior_album = 0x7f06006e;
        public static final int put = 0x7f060071;
        public static final int qrcode = 0x7f06005a;
        public static final int qrcode_notice = 0x7f06005b;
        public static final int recommend = 0x7f060069;
        public static final int recoverpass = 0x7f060086;
        public static final int recovery = 0x7f060091;
        public static final int recovery_all = 0x7f060092;
        public static final int recyclebox = 0x7f060067;
        public static final int remove = 0x7f060053;
        public static final int return_private = 0x7f060083;
        public static final int return_senior = 0x7f060084;
        public static final int rotate_left = 0x7f060043;
        public static final int rotate_right = 0x7f060044;
        public static final int saving_failure = 0x7f06000e;
        public static final int secret_space = 0x7f06009a;
        public static final int secretalbum = 0x7f06006c;
        public static final int secretalbum_return = 0x7f06006d;
        public static final int select_all = 0x7f06008b;
        public static final int sendsuccess = 0x7f06008c;
        public static final int service_email = 0x7f060057;
        public static final int set_as = 0x7f060048;
        public static final int set_image = 0x7f060047;
        public static final int set_label_local_albums = 0x7f060016;
        public static final int setting = 0x7f060072;
        public static final int share = 0x7f06003f;
        public static final int sharefriends = 0x7f060065;
        public static final int show_on_map = 0x7f060042;
        public static final int slideshow = 0x7f060040;
        public static final int sms = 0x7f06005c;
        public static final int submit_recommend = 0x7f060056;
        public static final int success = 0x7f06007f;
        public static final int success_send = 0x7f060080;
        public static final int sync = 0x7f060008;
        public static final int tags = 0x7f06003c;
        public static final int team_build = 0x7f06009d;
        public static final int team_expand = 0x7f06009e;
        public static final int team_setting = 0x7f0600a0;
        public static final int team_shrink = 0x7f06009f;
        public static final int team_title = 0x7f06009c;
        public static final int text_business = 0x7f060094;
        public static final int text_family = 0x7f060095;
        public static final int text_others = 0x7f060096;
        public static final int text_secret_detail = 0x7f060097;
        public static final int time = 0x7f060021;
        public static final int times = 0x7f060039;
        public static final int title = 0x7f06001f;
        public static final int undo = 0x7f06008d;
        public static final int unknown = 0x7f06000b;
        public static final int upload = 0x7f0600b8;
        public static final int user_recommend = 0x7f060055;
        public static final int wechat = 0x7f06005d;
        public static final int weibo = 0x7f06005e;
        public static final int white_balance = 0x7f06002f;
        public static final int width = 0x7f060024;
        public static final int albums = 0x7f060038;
        public static final int all_album = 0x7f060006;
        public static final int albumset = 0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        /**  Application theme. **/
        public static final int AppTheme = 0x7f070001;
        public static final int AppTheme_SettingActivity = 0x7f070005;
        /**  sercret ui */
        public static final int sercretButton = 0x7f070006;
        public static final int sercretButton2 = 0x7f070007;
        public static final int text_small = 0x7f070008;
        public static final int text_normal = 0x7f070009;
        public static final int text_big = 0x7f07000a;
        /**  eidt dialog style */
        public static final int default_edit = 0x7f07000b;
        public static final int EditDialog = 0x7f07000d;
        public static final int MyDialog = 0x7f07000c;
        public static final int NoAnimationTheme = 0x7f07000e;
        public static final int noAnimation = 0x7f07000f;
        public static final int Holo_ActionBar = 0x7f070003;
        public static final int NoActionBar = 0x7f070004;
        public static final int Theme_Gallery = 0x7f070002;
    }
    public static final class styleable {
        /** Attributes that can be used with a JazzyViewPager.
           <p>Includes the following attributes:</p>
           <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #JazzyViewPager_style com.ixmelio.album.R.styleable.JazzyViewPager_style}</code></td><td></td></tr>
        <tr><td><code>{@link #JazzyViewPager_fadeEnabled com.ixmelio.album.R.styleable.JazzyViewPager_fadeEnabled}</code></td><td></td></tr>
        <tr><td><code>{@link #JazzyViewPager_outlineEnabled com.ixmelio.album.R.styleable.JazzyViewPager_outlineEnabled}</code></td><td></td></tr>
        <tr><td><code>{@link #JazzyViewPager_outlineColor com.ixmelio.album.R.styleable.JazzyViewPager_outlineColor}</code></td><td></td></tr>
        </table>
           @see #JazzyViewPager_fadeEnabled
           @see #JazzyViewPager_outlineColor
           @see #JazzyViewPager_outlineEnabled
           @see #JazzyViewPager_style
        */
        public static final int[] JazzyViewPager = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
        };
        /**  JazzyViewPager
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#fadeEnabled}
           attribute's value can be found in the {@link #JazzyViewPager} array.
           @attr description
        */
        public static final int JazzyViewPager_fadeEnabled = 1;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#outlineColor}
           attribute's value can be found in the {@link #JazzyViewPager} array.
           @attr description
        */
        public static final int JazzyViewPager_outlineColor = 3;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#outlineEnabled}
           attribute's value can be found in the {@link #JazzyViewPager} array.
           @attr description
        */
        public static final int JazzyViewPager_outlineEnabled = 2;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#style}
           attribute's value can be found in the {@link #JazzyViewPager} array.
           @attr description
        */
        public static final int JazzyViewPager_style = 0;
        /** Attributes that can be used with a LockPatternView.
           <p>Includes the following attributes:</p>
           <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #LockPatternView_aspect com.ixmelio.album.R.styleable.LockPatternView_aspect}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_line_right com.ixmelio.album.R.styleable.LockPatternView_line_right}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_line_wrong com.ixmelio.album.R.styleable.LockPatternView_line_wrong}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_line_Diameter com.ixmelio.album.R.styleable.LockPatternView_line_Diameter}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_count_color_right com.ixmelio.album.R.styleable.LockPatternView_count_color_right}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_count_color_wrong com.ixmelio.album.R.styleable.LockPatternView_count_color_wrong}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_count_size com.ixmelio.album.R.styleable.LockPatternView_count_size}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_btnNormal com.ixmelio.album.R.styleable.LockPatternView_btnNormal}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_btnTouched com.ixmelio.album.R.styleable.LockPatternView_btnTouched}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_circleNormal com.ixmelio.album.R.styleable.LockPatternView_circleNormal}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_circleGreen com.ixmelio.album.R.styleable.LockPatternView_circleGreen}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_circleRed com.ixmelio.album.R.styleable.LockPatternView_circleRed}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_circleScale com.ixmelio.album.R.styleable.LockPatternView_circleScale}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_arrowGreenUp com.ixmelio.album.R.styleable.LockPatternView_arrowGreenUp}</code></td><td></td></tr>
        <tr><td><code>{@link #LockPatternView_arrowRedUp com.ixmelio.album.R.styleable.LockPatternView_arrowRedUp}</code></td><td></td></tr>
        </table>
           @see #LockPatternView_aspect
           @see #LockPatternView_arrowGreenUp
           @see #LockPatternView_arrowRedUp
           @see #LockPatternView_btnNormal
           @see #LockPatternView_btnTouched
           @see #LockPatternView_circleGreen
           @see #LockPatternView_circleNormal
           @see #LockPatternView_circleRed
           @see #LockPatternView_circleScale
           @see #LockPatternView_count_color_right
           @see #LockPatternView_count_color_wrong
           @see #LockPatternView_count_size
           @see #LockPatternView_line_Diameter
           @see #LockPatternView_line_right
           @see #LockPatternView_line_wrong
        */
        public static final int[] LockPatternView = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        /**  The aspect ratio of the widget
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#aspect}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description
        */
        public static final int LockPatternView_aspect = 0;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#arrowGreenUp}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for an arrow symbol (correct state)
        */
        public static final int LockPatternView_arrowGreenUp = 13;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#arrowRedUp}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for an arrow symbol (error state)
        */
        public static final int LockPatternView_arrowRedUp = 14;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#btnNormal}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for the button when it is in a normal state
        */
        public static final int LockPatternView_btnNormal = 7;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#btnTouched}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for the button when it is touched
        */
        public static final int LockPatternView_btnTouched = 8;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#circleGreen}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for a circle node (correct state)
        */
        public static final int LockPatternView_circleGreen = 10;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#circleNormal}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for a circle node
        */
        public static final int LockPatternView_circleNormal = 9;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#circleRed}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The resource for a circle node (error state)
        */
        public static final int LockPatternView_circleRed = 11;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#circleScale}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  Should the circle nodes be scaled by diameter
        */
        public static final int LockPatternView_circleScale = 12;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#count_color_right}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The color of circle node count
        */
        public static final int LockPatternView_count_color_right = 4;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#count_color_wrong}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description
        */
        public static final int LockPatternView_count_color_wrong = 5;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#count_size}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The size of circle node count
        */
        public static final int LockPatternView_count_size = 6;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#line_Diameter}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The width of line between circle nodes
        */
        public static final int LockPatternView_line_Diameter = 3;
        /**  <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#line_right}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description  The color of line between circle nodes
        */
        public static final int LockPatternView_line_right = 1;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#line_wrong}
           attribute's value can be found in the {@link #LockPatternView} array.
           @attr description
        */
        public static final int LockPatternView_line_wrong = 2;
        /** Attributes that can be used with a MainViewGroup.
           <p>Includes the following attributes:</p>
           <table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #MainViewGroup_orientation2 com.ixmelio.album.R.styleable.MainViewGroup_orientation2}</code></td><td></td></tr>
        <tr><td><code>{@link #MainViewGroup_animationBitmapFormat2 com.ixmelio.album.R.styleable.MainViewGroup_animationBitmapFormat2}</code></td><td></td></tr>
        </table>
           @see #MainViewGroup_animationBitmapFormat2
           @see #MainViewGroup_orientation2
        */
        public static final int[] MainViewGroup = {
            0x7f010000, 0x7f010001
        };
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#animationBitmapFormat2}
           attribute's value can be found in the {@link #MainViewGroup} array.
           @attr description
        */
        public static final int MainViewGroup_animationBitmapFormat2 = 1;
        /**
           <p>This symbol is the offset where the {@link com.ixmelio.album.R.attr#orientation2}
           attribute's value can be found in the {@link #MainViewGroup} array.
           @attr description
        */
        public static final int MainViewGroup_orientation2 = 0;
    }
}
