package com.tencent.obdevio;

/** 资源清单类 */
public final class R {
    public static final class anim {
        public static final int anim_fade_in = 0x7f040000;
        public static final int anim_fade_out = 0x7f040001;
        public static final int anim_left_in = 0x7f040002;
        public static final int anim_left_out = 0x7f040003;
        public static final int anim_right_in = 0x7f040004;
        public static final int anim_right_out = 0x7f040005;
        public static final int grow_fade_in_center = 0x7f040006;
        public static final int shrink_fade_out_center = 0x7f040007;
    }

    public static final class attr {
        public static final int itemLayoutId = 0x7f010000;
        public static final int btnTextArray = 0x7f010001;
        public static final int btnImageArray = 0x7f010002;
        public static final int btnIdArray = 0x7f010003;
        public static final int leftMargin = 0x7f010004;
        public static final int rightMargin = 0x7f010005;
        public static final int btnWidth = 0x7f010006;
        public static final int btnHeight = 0x7f010007;
        public static final int horizontalSpace = 0x7f010008;
        public static final int distribute = 0x7f010009;
        public static final int filterBar = 0x7f01000a;
    }
    
    public static final class color {
        /**
         * 常用颜色
         */
        public static final int btn_opration_bg = 0x7f06000b;
        public static final int btn_opration_normal = 0x7f060000;
        public static final int btn_opration_pressed = 0x7f060001;
        public static final int dialog_blue = 0x7f060008;
        public static final int dialog_gray = 0x7f060009;
        public static final int effect_bg = 0x7f060004;
        public static final int filter_bg_color = 0x7f060003;
        public static final int filter_text_color = 0x7f060002;
        public static final int skin_tips = 0x7f06000c;
        public static final int transparent = 0x7f06000a;
        public static final int zebra_btn_common_nav_pressed_end_color = 0x7f060007;
        public static final int zebra_btn_common_nav_pressed_start_color = 0x7f060006;
        public static final int zebra_transparent = 0x7f060005;
    }
    
    public static final class dimen {
        public static final int fastscroll_overlay_size = 0x7f070006;
        public static final int fastscroll_thumb_height = 0x7f070008;
        public static final int fastscroll_thumb_width = 0x7f070007;
        public static final int filter_bar_h_space = 0x7f070003;
        public static final int filter_bar_left_margin = 0x7f070000;
        public static final int filter_bar_right_margin = 0x7f070001;
        public static final int filter_text_size = 0x7f070002;
        public static final int popup_win_height = 0x7f070005;
        public static final int title_bar_height = 0x7f070004;
        public static final int zebra_crop_corner_size = 0x7f070010;
        public static final int zebra_crop_image_btm_bar_bg_height = 0x7f070009;
        public static final int zebra_crop_operation_bar_height = 0x7f07000b;
        public static final int zebra_crop_pic_margin = 0x7f07000f;
        public static final int zebra_doodle_color_size = 0x7f07000d;
        public static final int zebra_doodle_operation_bar_height = 0x7f07000a;
        public static final int zebra_filter_operation_bar_height = 0x7f07000c;
        public static final int zebra_title_bar_button_horizontal_spacing = 0x7f07000e;
    }
    
    public static final class drawable {
        public static final int btn_crop_bg = 0x7f020000;
        public static final int btn_crop_disabled = 0x7f020001;
        public static final int btn_crop_normal = 0x7f020002;
        public static final int btn_crop_selected = 0x7f020003;
        public static final int btn_doodle_bg = 0x7f020004;
        public static final int btn_doodle_disabled = 0x7f020005;
        public static final int btn_doodle_normal = 0x7f020006;
        public static final int btn_doodle_selected = 0x7f020007;
        public static final int btn_filter_bg = 0x7f020008;
        public static final int btn_filter_normal = 0x7f020009;
        public static final int btn_filter_selected = 0x7f02000a;
        public static final int btn_paster_bg = 0x7f02000b;
        public static final int btn_paster_disabled = 0x7f02000c;
        public static final int btn_paster_normal = 0x7f02000d;
        public static final int btn_paster_selected = 0x7f02000e;
        public static final int btn_quit_editor = 0x7f02000f;
        public static final int btn_rotate_left = 0x7f020010;
        public static final int btn_rotate_left_normal = 0x7f020011;
        public static final int btn_rotate_left_pressed = 0x7f020012;
        public static final int btn_rotate_right = 0x7f020013;
        public static final int btn_rotate_right_normal = 0x7f020014;
        public static final int btn_rotate_rigth_pressed = 0x7f020015;
        public static final int common_alert_icon = 0x7f020016;
        public static final int doodle_selected_bg = 0x7f020017;
        public static final int effect_layout_bg = 0x7f020018;
        public static final int filter_bg = 0x7f020019;
        public static final int filter_more_selected_bg = 0x7f02001a;
        public static final int filter_selected_bg = 0x7f02001b;
        public static final int heibai = 0x7f02001c;
        public static final int ic_filter_origion = 0x7f02001d;
        public static final int ic_filter_text_bg = 0x7f02001e;
        public static final int ic_heibai = 0x7f02001f;
        public static final int ic_mafair = 0x7f020020;
        public static final int ic_more = 0x7f020021;
        public static final int ic_pailide = 0x7f020022;
        public static final int ic_qingyi = 0x7f020023;
        public static final int ic_tab_indicator = 0x7f020024;
        public static final int ic_tianmei = 0x7f020025;
        public static final int ic_yuantu = 0x7f020026;
        public static final int listview_header_shadow = 0x7f020027;
        public static final int overscroll_edge = 0x7f020028;
        public static final int overscroll_glow = 0x7f020029;
        public static final int paster_download_progress_style = 0x7f02002a;
        public static final int paster_loading = 0x7f02002b;
        public static final int pasters_panel_bg = 0x7f02002c;
        public static final int pasters_panel_line = 0x7f02002d;
        public static final int pasters_panel_paster_bg = 0x7f02002e;
        public static final int pasters_panel_paster_failed = 0x7f02002f;
        public static final int pull_up_arrow = 0x7f020030;
        public static final int push_down_arrow = 0x7f020031;
        public static final int qb_cur_born01 = 0x7f020032;
        public static final int qb_cur_born02 = 0x7f020033;
        public static final int qb_cur_born03 = 0x7f020034;
        public static final int qb_cur_born04 = 0x7f020035;
        public static final int qb_cur_born05 = 0x7f020036;
        public static final int qcamer_zebra_common_alert_bg = 0x7f020037;
        public static final int qcamer_zebra_common_alert_btn_left_pressed = 0x7f020038;
        public static final int qcamer_zebra_common_alert_btn_right_pressed = 0x7f020039;
        public static final int qcamer_zebra_common_dialog_btn_left = 0x7f02003a;
        public static final int qcamer_zebra_common_dialog_btn_right = 0x7f02003b;
        public static final int qcamer_zebra_common_loading2_0 = 0x7f02003c;
        public static final int qcamer_zebra_image_progress = 0x7f02003d;
        public static final int qcamer_zebra_tips_popup_win_bg = 0x7f02003e;

        /***
         *  qq空间 paster删除 旋转缩放键图片
         */
        public static final int qz_image_tag_delete_icon = 0x7f02003f;
        public static final int qz_image_tag_reversal_icon = 0x7f020040;
        public static final int qz_image_tag_scale_icon = 0x7f020041;
        public static final int setting_icons_correct = 0x7f020042;
        public static final int tab_arrow = 0x7f020043;
        public static final int template_thumb_bg_pressed = 0x7f020044;
        public static final int tips_popup_win_bg = 0x7f020045;
        public static final int zebra_btn_black = 0x7f020046;
        public static final int zebra_btn_black_normal = 0x7f020047;
        public static final int zebra_btn_black_pressed = 0x7f020048;
        public static final int zebra_btn_blue = 0x7f020049;
        public static final int zebra_btn_blue_normal = 0x7f02004a;
        public static final int zebra_btn_blue_pressed = 0x7f02004b;
        public static final int zebra_btn_common_nav_bg = 0x7f02004c;
        public static final int zebra_btn_common_nav_bg_pressed = 0x7f02004d;
        /***
         *  裁剪图片
         */
        public static final int zebra_crop_pointer = 0x7f02004e;
        
        public static final int zebra_doodle_blue_btn = 0x7f02004f;
        public static final int zebra_doodle_eraser = 0x7f020050;
        public static final int zebra_doodle_eraser_btn = 0x7f020051;
        public static final int zebra_doodle_eraser_press = 0x7f020052;
        public static final int zebra_doodle_green_btn = 0x7f020053;
        public static final int zebra_doodle_mosaic = 0x7f020054;
        public static final int zebra_doodle_mosaic_btn = 0x7f020055;
        public static final int zebra_doodle_mosaic_press = 0x7f020056;
        public static final int zebra_doodle_orange_btn = 0x7f020057;
        public static final int zebra_doodle_pink_btn = 0x7f020058;
        public static final int zebra_doodle_red_btn = 0x7f020059;
        public static final int zebra_doodle_undo_btn = 0x7f02005a;
        public static final int zebra_doodle_undo_enabled = 0x7f02005b;
        public static final int zebra_doodle_undo_pressed = 0x7f02005c;
        public static final int zebra_doodle_yellow_btn = 0x7f02005d;
        public static final int zebra_doodlle_undo = 0x7f02005e;
        public static final int zebra_eraser_sel_bg = 0x7f02005f;
        public static final int zebra_rotate_left = 0x7f020060;
        public static final int zebra_rotate_right = 0x7f020061;
    }
    
    public static final class id {
        public static final int btnLayout = 0x7f080046;
        public static final int btn_doodle = 0x7f08002b;
        public static final int btn_filter = 0x7f080031;
        public static final int btn_paster = 0x7f080032;
        public static final int btn_pick = 0x7f080002;
        public static final int btn_rotate = 0x7f08002e;
        public static final int btn_rotate_left = 0x7f08000f;
        public static final int btn_rotate_right = 0x7f080010;
        public static final int button2 = 0x7f08004d;
        public static final int button3 = 0x7f08004e;
        public static final int button4 = 0x7f08004f;
        public static final int cancel = 0x7f080052;
        public static final int category_text = 0x7f080038;
        public static final int confirm = 0x7f080053;
        public static final int crop_bottom_bar = 0x7f080028;
        public static final int crop_cancel = 0x7f080029;
        public static final int crop_confirm = 0x7f080034;
        public static final int dialogDivider = 0x7f080045;
        public static final int dialogLeftBtn = 0x7f080047;
        public static final int dialogRightBtn = 0x7f080048;
        public static final int dialogRoot = 0x7f080042;
        public static final int dialogText = 0x7f080043;
        public static final int dialogTitle = 0x7f080044;
        public static final int divider = 0x7f08004b;
        public static final int doodle_blue_btn = 0x7f080019;
        public static final int doodle_eraser_btn = 0x7f080013;
        public static final int doodle_green_btn = 0x7f080018;
        public static final int doodle_mosaic_btn = 0x7f080014;
        public static final int doodle_orange_btn = 0x7f080016;
        public static final int doodle_pen_setting_layout = 0x7f080011;
        public static final int doodle_pink_btn = 0x7f08001a;
        public static final int doodle_red_btn = 0x7f080015;
        public static final int doodle_undo_btn = 0x7f080012;
        public static final int doodle_yellow_btn = 0x7f080017;
        public static final int hb_filter = 0x7f08001b;
        public static final int image = 0x7f08001d;
        public static final int imageShuffle = 0x7f08001e;
        public static final int imageView = 0x7f080051;
        public static final int image_frame = 0x7f08001c;
        public static final int image_parent = 0x7f080024;
        public static final int image_paster1_progress = 0x7f080005;
        public static final int image_paster2_progress = 0x7f080008;
        public static final int image_paster3_progress = 0x7f08000b;
        public static final int image_paster4_progress = 0x7f08000e;
        public static final int image_paster_1 = 0x7f080004;
        public static final int image_paster_2 = 0x7f080007;
        public static final int image_paster_3 = 0x7f08000a;
        public static final int image_paster_4 = 0x7f08000d;
        public static final int image_paster_container_1 = 0x7f080003;
        public static final int image_paster_container_2 = 0x7f080006;
        public static final int image_paster_container_3 = 0x7f080009;
        public static final int image_paster_container_4 = 0x7f08000c;
        public static final int imageview_delete = 0x7f080025;
        public static final int layout_effect_containner = 0x7f080026;
        public static final int layout_effect_opration_container = 0x7f080027;
        public static final int msg = 0x7f080054;
        public static final int paster_set_paster1_progress = 0x7f08003a;
        public static final int paster_set_paster2_progress = 0x7f08003c;
        public static final int paster_set_paster3_progress = 0x7f08003e;
        public static final int paster_set_paster4_progress = 0x7f080040;
        public static final int paster_set_paster_1 = 0x7f080039;
        public static final int paster_set_paster_2 = 0x7f08003b;
        public static final int paster_set_paster_3 = 0x7f08003d;
        public static final int paster_set_paster_4 = 0x7f08003f;
        public static final int paster_set_title = 0x7f080041;
        public static final int paster_tag_1 = 0x7f080000;
        public static final int paster_tag_2 = 0x7f080001;
        public static final int pasters_panel_category_layout = 0x7f080020;
        public static final int pasters_panel_pull_arrow = 0x7f080021;
        public static final int pasters_panel_view_pager = 0x7f080022;
        public static final int photo_prievew_progress_dialog_image = 0x7f080049;
        public static final int photoview = 0x7f080035;
        public static final int progress = 0x7f08004c;
        public static final int progress_dialog_text = 0x7f08004a;
        public static final int rootView = 0x7f080050;
        public static final int root_container = 0x7f080023;
        public static final int tab_arrow_1 = 0x7f08002a;
        public static final int tab_arrow_2 = 0x7f08002d;
        public static final int tab_arrow_3 = 0x7f080030;
        public static final int tab_indicator_1 = 0x7f08002c;
        public static final int tab_indicator_2 = 0x7f08002f;
        public static final int tab_indicator_3 = 0x7f080033;
        public static final int text = 0x7f08001f;
        public static final int toast_icon = 0x7f080036;
        public static final int toast_msg = 0x7f080037;
    }
    
    public static final class interpolator {
        public static final int acelerate_quint = 0x7f050000;
        public static final int decelerate_cubic = 0x7f050001;
        public static final int decelerate_quint = 0x7f050002;
    }
    
    public static final class layout {
        public static final int activity_pick = 0x7f030000;
        public static final int fragment_doodle2 = 0x7f030001;
        public static final int image_paster_list_item = 0x7f030002;
        public static final int layout_effect_crop = 0x7f030003;
        public static final int layout_effect_doodle = 0x7f030004;
        public static final int layout_effect_filter = 0x7f030005;
        public static final int layout_filter_item = 0x7f030006;
        public static final int layout_pasters_panel = 0x7f030007;
        public static final int layout_photo_editor = 0x7f030008;
        public static final int layout_photoview = 0x7f030009;
        /**
         *  toast Dialog提示
         */
        public static final int padqq_toast_base = 0x7f03000a;
        public static final int paster_category_item = 0x7f03000b;
        public static final int paster_set_paster_list_item = 0x7f03000c;
        public static final int paster_set_title_list_item = 0x7f03000d;
        /***
         *  Dialog
         */
        public static final int qcamer_zebra_custom_dialog = 0x7f03000e;
        public static final int qcamer_zebra_padqq_toast_base = 0x7f03000f;
        public static final int qcamer_zebra_progress_dialog = 0x7f030010;
        public static final int qz_widget_comm_load_more = 0x7f030011;
        public static final int typing_filter = 0x7f030012;
        public static final int zebra_crop_activity = 0x7f030013;
        public static final int zebra_crop_activity_hide = 0x7f030014;
        public static final int zebra_demo = 0x7f030015;
        public static final int zebra_doodle_layout = 0x7f030016;
        public static final int zebra_photoedit_warn_dialog = 0x7f030017;
    }
    
    public static final class string {
        /***
         *  以下为 res/values/strings 中所有字符串 
         */
        public static final int access_db_error = 0x7f090005;
        public static final int alert_check_version = 0x7f090004;
        public static final int app_name = 0x7f090000;
        public static final int load_more = 0x7f090007;
        public static final int load_more_no_data = 0x7f090009;
        public static final int loading = 0x7f09000a;
        public static final int loading_more = 0x7f090008;
        public static final int more = 0x7f090003;
        public static final int not_install = 0x7f090001;
        public static final int original_filter = 0x7f090002;
        public static final int read_db_error = 0x7f090006;
        public static final int zebra_choose_picture = 0x7f090017;
        public static final int zebra_crop_failed = 0x7f09001f;
        public static final int zebra_crop_unsupport_fileformat_failed = 0x7f090020;
        public static final int zebra_cut_pic = 0x7f09000c;
        public static final int zebra_dealing = 0x7f09001b;
        public static final int zebra_doodle_cancel = 0x7f090014;
        public static final int zebra_doodle_canceltips = 0x7f090015;
        public static final int zebra_doodle_confirm = 0x7f090013;
        public static final int zebra_doodle_pic = 0x7f09000d;
        public static final int zebra_file_erro = 0x7f090011;
        public static final int zebra_file_not_exsit_or_unvalid = 0x7f090019;
        public static final int zebra_inappropriate_proportion = 0x7f09000f;
        public static final int zebra_loading = 0x7f09001c;
        public static final int zebra_nav_bar_cancel = 0x7f090016;
        public static final int zebra_no_data = 0x7f090022;
        public static final int zebra_not_enough_memory = 0x7f09001a;
        public static final int zebra_not_find_picture = 0x7f090018;
        public static final int zebra_not_suppoart_gif = 0x7f090010;
        public static final int zebra_send_pic = 0x7f09000b;
        public static final int zebra_smallpic_tip = 0x7f09000e;
        public static final int zebra_tips = 0x7f09001d;
        public static final int zebra_tips_sure = 0x7f09001e;
        public static final int zebra_tips_sure_alert = 0x7f090021;
        public static final int zebra_unknow_error = 0x7f090012;
    }
    
    public static final class style {
        public static final int Animation_TypingFilter = 0x7f0a0003;
        public static final int Animation_TypingFilterRestore = 0x7f0a0004;
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
        public static final int TransparentWithoutTitle = 0x7f0a0002;
        public static final int qZoneInputDialog = 0x7f0a000a;
        public static final int zebra_NoAnimationTheme = 0x7f0a0006;
        public static final int zebra_buttonBlackStyle = 0x7f0a0009;
        public static final int zebra_buttonBlueStyle = 0x7f0a0008;
        public static final int zebra_buttonStyle = 0x7f0a0007;
        public static final int zebra_noAnimation = 0x7f0a0005;
    }
    
    public static final class styleable {
        public static final int HorizontalButtonView[] = { android.R.attr.gravity, R.attr.itemLayoutId, R.attr.btnTextArray, R.attr.btnImageArray, R.attr.btnIdArray, R.attr.leftMargin, R.attr.rightMargin, R.attr.btnWidth, R.attr.btnHeight, R.attr.horizontalSpace, R.attr.distribute, };
        public static final int HorizontalButtonView_android_gravity = 0;
        public static final int HorizontalButtonView_btnHeight = 8;
        public static final int HorizontalButtonView_btnIdArray = 4;
        public static final int HorizontalButtonView_btnImageArray = 3;
        public static final int HorizontalButtonView_btnTextArray = 2;
        public static final int HorizontalButtonView_btnWidth = 7;
        public static final int HorizontalButtonView_distribute = 10;
        public static final int HorizontalButtonView_horizontalSpace = 9;
        public static final int HorizontalButtonView_itemLayoutId = 1;
        public static final int HorizontalButtonView_leftMargin = 5;
        public static final int HorizontalButtonView_rightMargin = 6;
    }
}
