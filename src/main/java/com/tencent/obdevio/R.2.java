package com.tencent.obdevio;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int anim_fade_in = 2097217536;
        public static final int anim_fade_out = 2097217537;
        public static final int anim_left_in = 2097217538;
        public static final int anim_left_out = 2097217539;
        public static final int anim_right_in = 2097217540;
        public static final int anim_right_out = 2097217541;
        public static final int grow_fade_in_center = 2097217542;
        public static final int shrink_fade_out_center = 2097217543;
    }

    public static final class attr {
        private attr() {
        }

        public static final int btnHeight = 2097283072;
        public static final int btnIdArray = 2097283073;
        public static final int btnImageArray = 2097283074;
        public static final int btnTextArray = 2097283075;
        public static final int btnWidth = 2097283076;
        public static final int distribute = 2097283077;
        public static final int filterBar = 2097283078;
        public static final int horizontalSpace = 2097283079;
        public static final int itemLayoutId = 2097283080;
        public static final int leftMargin = 2097283081;
        public static final int rightMargin = 2097283082;
    }

    public static final class color {
        private color() {
        }

        public static final int black_50 = 2097348608;
        public static final int btn_opration_bg = 2097348609;
        public static final int btn_opration_normal = 2097348610;
        public static final int btn_opration_pressed = 2097348611;
        public static final int clickable_text_blue = 2097348612;
        public static final int dialog_blue = 2097348613;
        public static final int dialog_gray = 2097348614;
        public static final int effect_bg = 2097348615;
        public static final int filter_bg_color = 2097348616;
        public static final int filter_text_color = 2097348617;
        public static final int skin_tips = 2097348618;
        public static final int transparent = 2097348619;
        public static final int zebra_btn_common_nav_pressed_end_color = 2097348620;
        public static final int zebra_btn_common_nav_pressed_start_color = 2097348621;
        public static final int zebra_transparent = 2097348622;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int bubble_icon_width = 2097414144;
        public static final int fastscroll_overlay_size = 2097414145;
        public static final int fastscroll_thumb_height = 2097414146;
        public static final int fastscroll_thumb_width = 2097414147;
        public static final int filter_bar_h_space = 2097414148;
        public static final int filter_bar_left_margin = 2097414149;
        public static final int filter_bar_right_margin = 2097414150;
        public static final int filter_text_size = 2097414151;
        public static final int popup_win_height = 2097414152;
        public static final int title_bar_height = 2097414153;
        public static final int zebra_crop_corner_size = 2097414154;
        public static final int zebra_crop_image_btm_bar_bg_height = 2097414155;
        public static final int zebra_crop_operation_bar_height = 2097414156;
        public static final int zebra_crop_pic_margin = 2097414157;
        public static final int zebra_doodle_color_margin = 2097414158;
        public static final int zebra_doodle_color_size = 2097414159;
        public static final int zebra_doodle_operation_bar_height = 2097414160;
        public static final int zebra_editor_button_margin = 2097414161;
        public static final int zebra_editor_button_width = 2097414162;
        public static final int zebra_editor_image_button_width = 2097414163;
        public static final int zebra_filter_operation_bar_height = 2097414164;
        public static final int zebra_title_bar_button_horizontal_spacing = 2097414165;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_crop_bg = 2097479680;
        public static final int btn_crop_disabled = 2097479681;
        public static final int btn_crop_normal = 2097479682;
        public static final int btn_crop_selected = 2097479683;
        public static final int btn_dialog_delete_normal = 2097479684;
        public static final int btn_dialog_horizontal_normal = 2097479685;
        public static final int btn_dialog_rotate_normal = 2097479686;
        public static final int btn_dialog_scale_normal = 2097479687;
        public static final int btn_dialog_scale_pressed = 2097479688;
        public static final int btn_dialog_vertical_normal = 2097479689;
        public static final int btn_doodle_bg = 2097479690;
        public static final int btn_doodle_disabled = 2097479691;
        public static final int btn_doodle_normal = 2097479692;
        public static final int btn_doodle_selected = 2097479693;
        public static final int btn_filter_bg = 2097479694;
        public static final int btn_filter_normal = 2097479695;
        public static final int btn_filter_selected = 2097479696;
        public static final int btn_paster_bg = 2097479697;
        public static final int btn_paster_disabled = 2097479698;
        public static final int btn_paster_normal = 2097479699;
        public static final int btn_paster_selected = 2097479700;
        public static final int btn_quit_editor = 2097479701;
        public static final int btn_rotate_left = 2097479702;
        public static final int btn_rotate_left_normal = 2097479703;
        public static final int btn_rotate_left_pressed = 2097479704;
        public static final int btn_rotate_right = 2097479705;
        public static final int btn_rotate_right_normal = 2097479706;
        public static final int btn_rotate_rigth_pressed = 2097479707;
        public static final int btn_sticker_bg = 2097479708;
        public static final int btn_sticker_normal = 2097479709;
        public static final int btn_sticker_selected = 2097479710;
        public static final int btn_tab_text = 2097479711;
        public static final int btn_text_normal = 2097479712;
        public static final int btn_text_selected = 2097479713;
        public static final int common_alert_icon = 2097479714;
        public static final int doodle_selected_bg = 2097479715;
        public static final int effect_layout_bg = 2097479716;
        public static final int filter_bg = 2097479717;
        public static final int filter_more_selected_bg = 2097479718;
        public static final int filter_selected_bg = 2097479719;
        public static final int ic_filter_origion = 2097479720;
        public static final int ic_filter_text_bg = 2097479721;
        public static final int ic_heibai = 2097479722;
        public static final int ic_mafair = 2097479723;
        public static final int ic_more = 2097479724;
        public static final int ic_pailide = 2097479725;
        public static final int ic_qingyi = 2097479726;
        public static final int ic_tab_indicator = 2097479727;
        public static final int ic_tianmei = 2097479728;
        public static final int ic_yuantu = 2097479729;
        public static final int icon_info = 2097479730;
        public static final int listview_header_shadow = 2097479731;
        public static final int overscroll_edge = 2097479732;
        public static final int overscroll_glow = 2097479733;
        public static final int paster_download_progress_style = 2097479734;
        public static final int paster_loading = 2097479735;
        public static final int pasters_panel_bg = 2097479736;
        public static final int pasters_panel_line = 2097479737;
        public static final int pasters_panel_paster_bg = 2097479738;
        public static final int pasters_panel_paster_failed = 2097479739;
        public static final int pull_up_arrow = 2097479740;
        public static final int push_down_arrow = 2097479741;
        public static final int qb_cur_born01 = 2097479742;
        public static final int qb_cur_born02 = 2097479743;
        public static final int qb_cur_born03 = 2097479744;
        public static final int qb_cur_born04 = 2097479745;
        public static final int qb_cur_born05 = 2097479746;
        public static final int qcamer_zebra_common_alert_bg = 2097479747;
        public static final int qcamer_zebra_common_alert_btn_left_pressed = 2097479748;
        public static final int qcamer_zebra_common_alert_btn_right_pressed = 2097479749;
        public static final int qcamer_zebra_common_dialog_btn_left = 2097479750;
        public static final int qcamer_zebra_common_dialog_btn_right = 2097479751;
        public static final int qcamer_zebra_common_loading2_0 = 2097479752;
        public static final int qcamer_zebra_image_progress = 2097479753;
        public static final int qcamer_zebra_tips_popup_win_bg = 2097479754;
        public static final int qz_image_tag_delete_icon = 2097479755;
        public static final int qz_image_tag_reversal_icon = 2097479756;
        public static final int qz_image_tag_scale_icon = 2097479757;
        public static final int setting_icons_correct = 2097479758;
        public static final int sticker_bg = 2097479759;
        public static final int sticker_selected_border = 2097479760;
        public static final int tab_arrow = 2097479761;
        public static final int template_thumb_bg_pressed = 2097479762;
        public static final int tips_popup_win_bg = 2097479763;
        public static final int zebra_btn_black = 2097479764;
        public static final int zebra_btn_black_normal = 2097479765;
        public static final int zebra_btn_black_pressed = 2097479766;
        public static final int zebra_btn_blue = 2097479767;
        public static final int zebra_btn_blue_normal = 2097479768;
        public static final int zebra_btn_blue_pressed = 2097479769;
        public static final int zebra_btn_common_nav_bg = 2097479770;
        public static final int zebra_btn_common_nav_bg_pressed = 2097479771;
        public static final int zebra_crop_pointer = 2097479772;
        public static final int zebra_doodle_blue_btn = 2097479773;
        public static final int zebra_doodle_eraser = 2097479774;
        public static final int zebra_doodle_eraser_btn = 2097479775;
        public static final int zebra_doodle_eraser_press = 2097479776;
        public static final int zebra_doodle_green_btn = 2097479777;
        public static final int zebra_doodle_mosaic = 2097479778;
        public static final int zebra_doodle_mosaic_btn = 2097479779;
        public static final int zebra_doodle_mosaic_press = 2097479780;
        public static final int zebra_doodle_orange_btn = 2097479781;
        public static final int zebra_doodle_pink_btn = 2097479782;
        public static final int zebra_doodle_red_btn = 2097479783;
        public static final int zebra_doodle_undo_btn = 2097479784;
        public static final int zebra_doodle_undo_enabled = 2097479785;
        public static final int zebra_doodle_undo_pressed = 2097479786;
        public static final int zebra_doodle_yellow_btn = 2097479787;
        public static final int zebra_doodlle_undo = 2097479788;
        public static final int zebra_eraser_sel_bg = 2097479789;
        public static final int zebra_rotate_left = 2097479790;
        public static final int zebra_rotate_right = 2097479791;
        public static final int zebra_white_btn = 2097479792;
    }

    public static final class id {
        private id() {
        }

        public static final int blue_btn = 2097545216;
        public static final int bottom_bar = 2097545217;
        public static final int btnLayout = 2097545218;
        public static final int btn_clear = 2097545219;
        public static final int btn_doodle = 2097545220;
        public static final int btn_edit_cancel = 2097545221;
        public static final int btn_edit_ok = 2097545222;
        public static final int btn_paster = 2097545223;
        public static final int btn_pick = 2097545224;
        public static final int btn_rotate = 2097545225;
        public static final int btn_rotate_left = 2097545226;
        public static final int btn_rotate_right = 2097545227;
        public static final int btn_sticker = 2097545228;
        public static final int btn_text = 2097545229;
        public static final int button2 = 2097545230;
        public static final int button3 = 2097545231;
        public static final int button4 = 2097545232;
        public static final int cancel = 2097545233;
        public static final int category_text = 2097545234;
        public static final int confirm = 2097545235;
        public static final int confirm_view = 2097545236;
        public static final int crop_bottom_bar = 2097545237;
        public static final int crop_cancel = 2097545238;
        public static final int crop_confirm = 2097545239;
        public static final int crop_container = 2097545240;
        public static final int dialogDivider = 2097545241;
        public static final int dialogLeftBtn = 2097545242;
        public static final int dialogRightBtn = 2097545243;
        public static final int dialogRoot = 2097545244;
        public static final int dialogText = 2097545245;
        public static final int dialogTitle = 2097545246;
        public static final int divider = 2097545247;
        public static final int doodle_blue_btn = 2097545248;
        public static final int doodle_container = 2097545249;
        public static final int doodle_eraser_btn = 2097545250;
        public static final int doodle_green_btn = 2097545251;
        public static final int doodle_mosaic_btn = 2097545252;
        public static final int doodle_orange_btn = 2097545253;
        public static final int doodle_pen_setting_layout = 2097545254;
        public static final int doodle_pink_btn = 2097545255;
        public static final int doodle_red_btn = 2097545256;
        public static final int doodle_undo_btn = 2097545257;
        public static final int doodle_yellow_btn = 2097545258;
        public static final int dynamic_tv = 2097545259;
        public static final int edit_text = 2097545260;
        public static final int green_btn = 2097545261;
        public static final int hb_filter = 2097545262;
        public static final int image = 2097545263;
        public static final int imageShuffle = 2097545264;
        public static final int imageView = 2097545265;
        public static final int image_frame = 2097545266;
        public static final int image_parent = 2097545267;
        public static final int image_paster1_progress = 2097545268;
        public static final int image_paster2_progress = 2097545269;
        public static final int image_paster3_progress = 2097545270;
        public static final int image_paster4_progress = 2097545271;
        public static final int image_paster_1 = 2097545272;
        public static final int image_paster_2 = 2097545273;
        public static final int image_paster_3 = 2097545274;
        public static final int image_paster_4 = 2097545275;
        public static final int image_paster_container_1 = 2097545276;
        public static final int image_paster_container_2 = 2097545277;
        public static final int image_paster_container_3 = 2097545278;
        public static final int image_paster_container_4 = 2097545279;
        public static final int imageview_delete = 2097545280;
        public static final int layout_effect_containner = 2097545281;
        public static final int layout_effect_opration_container = 2097545282;
        public static final int msg = 2097545283;
        public static final int orange_btn = 2097545284;
        public static final int paster_set_paster1_progress = 2097545285;
        public static final int paster_set_paster2_progress = 2097545286;
        public static final int paster_set_paster3_progress = 2097545287;
        public static final int paster_set_paster4_progress = 2097545288;
        public static final int paster_set_paster_1 = 2097545289;
        public static final int paster_set_paster_2 = 2097545290;
        public static final int paster_set_paster_3 = 2097545291;
        public static final int paster_set_paster_4 = 2097545292;
        public static final int paster_set_title = 2097545293;
        public static final int paster_tag_1 = 2097545294;
        public static final int paster_tag_2 = 2097545295;
        public static final int pasters_panel_category_layout = 2097545296;
        public static final int pasters_panel_pull_arrow = 2097545297;
        public static final int pasters_panel_view_pager = 2097545298;
        public static final int photo_iv = 2097545299;
        public static final int photo_prievew_progress_dialog_image = 2097545300;
        public static final int photoview = 2097545301;
        public static final int pink_btn = 2097545302;
        public static final int progress = 2097545303;
        public static final int progress_dialog_text = 2097545304;
        public static final int red_btn = 2097545305;
        public static final int rootView = 2097545306;
        public static final int root_container = 2097545307;
        public static final int selected_border = 2097545308;
        public static final int sticker_bubble_view = 2097545309;
        public static final int sticker_container = 2097545310;
        public static final int sticker_lv = 2097545311;
        public static final int tab_arrow_1 = 2097545312;
        public static final int tab_arrow_2 = 2097545313;
        public static final int tab_arrow_3 = 2097545314;
        public static final int tab_arrow_4 = 2097545315;
        public static final int tab_indicator_1 = 2097545316;
        public static final int tab_indicator_2 = 2097545317;
        public static final int tab_indicator_3 = 2097545318;
        public static final int tab_indicator_4 = 2097545319;
        public static final int text = 2097545320;
        public static final int text_container = 2097545321;
        public static final int thumb_iv = 2097545322;
        public static final int toast_icon = 2097545323;
        public static final int toast_msg = 2097545324;
        public static final int white_btn = 2097545325;
        public static final int yellow_btn = 2097545326;
    }

    public static final class interpolator {
        private interpolator() {
        }

        public static final int acelerate_quint = 2097610752;
        public static final int decelerate_cubic = 2097610753;
        public static final int decelerate_quint = 2097610754;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_pick = 2097676288;
        public static final int fragment_doodle2 = 2097676289;
        public static final int image_paster_list_item = 2097676290;
        public static final int layout_dynamic_text_photo_view = 2097676291;
        public static final int layout_edit_text = 2097676292;
        public static final int layout_effect_crop = 2097676293;
        public static final int layout_effect_doodle = 2097676294;
        public static final int layout_effect_filter = 2097676295;
        public static final int layout_effect_sticker = 2097676296;
        public static final int layout_effect_text = 2097676297;
        public static final int layout_filter_item = 2097676298;
        public static final int layout_pasters_panel = 2097676299;
        public static final int layout_photo_editor = 2097676300;
        public static final int layout_photoview = 2097676301;
        public static final int layout_sticker_photo_view = 2097676302;
        public static final int list_item_sticker_template = 2097676303;
        public static final int padqq_toast_base = 2097676304;
        public static final int paster_category_item = 2097676305;
        public static final int paster_set_paster_list_item = 2097676306;
        public static final int paster_set_title_list_item = 2097676307;
        public static final int qcamer_zebra_custom_dialog = 2097676308;
        public static final int qcamer_zebra_padqq_toast_base = 2097676309;
        public static final int qcamer_zebra_progress_dialog = 2097676310;
        public static final int qz_widget_comm_load_more = 2097676311;
        public static final int typing_filter = 2097676312;
        public static final int zebra_crop_activity = 2097676313;
        public static final int zebra_crop_activity_hide = 2097676314;
        public static final int zebra_demo = 2097676315;
        public static final int zebra_doodle_layout = 2097676316;
        public static final int zebra_photoedit_warn_dialog = 2097676317;
    }

    public static final class string {
        private string() {
        }

        public static final int access_db_error = 2097741824;
        public static final int alert_check_version = 2097741825;
        public static final int app_name = 2097741826;
        public static final int load_more = 2097741827;
        public static final int load_more_no_data = 2097741828;
        public static final int loading = 2097741829;
        public static final int loading_more = 2097741830;
        public static final int more = 2097741831;
        public static final int not_install = 2097741832;
        public static final int original_filter = 2097741833;
        public static final int paster_delete_dlg_summary = 2097741834;
        public static final int paster_delete_dlg_title = 2097741835;
        public static final int read_db_error = 2097741836;
        public static final int zebra_choose_picture = 2097741837;
        public static final int zebra_clear = 2097741838;
        public static final int zebra_crop_failed = 2097741839;
        public static final int zebra_crop_unsupport_fileformat_failed = 2097741840;
        public static final int zebra_cut_pic = 2097741841;
        public static final int zebra_dealing = 2097741842;
        public static final int zebra_doodle_cancel = 2097741843;
        public static final int zebra_doodle_canceltips = 2097741844;
        public static final int zebra_doodle_confirm = 2097741845;
        public static final int zebra_doodle_pic = 2097741846;
        public static final int zebra_file_erro = 2097741847;
        public static final int zebra_file_not_exsit_or_unvalid = 2097741848;
        public static final int zebra_inappropriate_proportion = 2097741849;
        public static final int zebra_loading = 2097741850;
        public static final int zebra_nav_bar_cancel = 2097741851;
        public static final int zebra_no_data = 2097741852;
        public static final int zebra_not_enough_memory = 2097741853;
        public static final int zebra_not_find_picture = 2097741854;
        public static final int zebra_not_suppoart_gif = 2097741855;
        public static final int zebra_save_pic_error = 2097741856;
        public static final int zebra_send_pic = 2097741857;
        public static final int zebra_smallpic_tip = 2097741858;
        public static final int zebra_sticker_over_limit_hint = 2097741859;
        public static final int zebra_text_hint = 2097741860;
        public static final int zebra_text_over_limit_hint = 2097741861;
        public static final int zebra_tips = 2097741862;
        public static final int zebra_tips_sure = 2097741863;
        public static final int zebra_tips_sure_alert = 2097741864;
        public static final int zebra_unknow_error = 2097741865;
    }

    public static final class style {
        private style() {
        }

        public static final int Animation_TypingFilter = 2097807360;
        public static final int Animation_TypingFilterRestore = 2097807361;
        public static final int AppBaseTheme = 2097807362;
        public static final int AppFloatTheme = 2097807363;
        public static final int AppTheme = 2097807364;
        public static final int TransparentWithoutTitle = 2097807365;
        public static final int qZoneInputDialog = 2097807366;
        public static final int zebra_NoAnimationTheme = 2097807367;
        public static final int zebra_buttonBlackStyle = 2097807368;
        public static final int zebra_buttonBlueStyle = 2097807369;
        public static final int zebra_buttonStyle = 2097807370;
        public static final int zebra_noAnimation = 2097807371;
    }

    public static final class styleable {
        public static final int[] HorizontalButtonView = {android.R.attr.gravity, R.attr.btnHeight, R.attr.btnIdArray, R.attr.btnImageArray, R.attr.btnTextArray, R.attr.btnWidth, R.attr.distribute, R.attr.horizontalSpace, R.attr.itemLayoutId, R.attr.leftMargin, R.attr.rightMargin};
        public static final int HorizontalButtonView_android_gravity = 0;
        public static final int HorizontalButtonView_btnHeight = 1;
        public static final int HorizontalButtonView_btnIdArray = 2;
        public static final int HorizontalButtonView_btnImageArray = 3;
        public static final int HorizontalButtonView_btnTextArray = 4;
        public static final int HorizontalButtonView_btnWidth = 5;
        public static final int HorizontalButtonView_distribute = 6;
        public static final int HorizontalButtonView_horizontalSpace = 7;
        public static final int HorizontalButtonView_itemLayoutId = 8;
        public static final int HorizontalButtonView_leftMargin = 9;
        public static final int HorizontalButtonView_rightMargin = 10;

        private styleable() {
        }
    }
}
