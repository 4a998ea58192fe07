package com.zallerix.kostina;

public final class R {
    private R() {}

    public static final class anim {
        public static int dialog_enter=0x7f01001c;
        public static int dialog_exit=0x7f01001d;
        public static int popupwindow_in=0x7f010021;
        public static int popupwindow_out=0x7f010022;

        private anim() {}
    }

    public static final class attr {
        public static int disableResid=0x7f030195;
        public static int disableTextColor=0x7f030196;
        public static int donut_background_color=0x7f03019c;
        public static int donut_circle_starting_degree=0x7f03019d;
        public static int donut_clockWise=0x7f03019e;
        public static int donut_finished_color=0x7f03019f;
        public static int donut_finished_stroke_width=0x7f0301a0;
        public static int donut_inner_bottom_text=0x7f0301a1;
        public static int donut_inner_bottom_text_color=0x7f0301a2;
        public static int donut_inner_bottom_text_size=0x7f0301a3;
        public static int donut_inner_drawable=0x7f0301a4;
        public static int donut_max=0x7f0301a5;
        public static int donut_prefix_text=0x7f0301a6;
        public static int donut_progress=0x7f0301a7;
        public static int donut_show_text=0x7f0301a8;
        public static int donut_suffix_text=0x7f0301a9;
        public static int donut_text=0x7f0301aa;
        public static int donut_text_color=0x7f0301ab;
        public static int donut_text_size=0x7f0301ac;
        public static int donut_unfinished_color=0x7f0301ad;
        public static int donut_unfinished_stroke_width=0x7f0301ae;
        public static int fixWidth=0x7f0301ed;
        public static int fontFamily=0x7f030203;
        public static int image=0x7f03022d;
        public static int mode=0x7f0302db;
        public static int normalResid=0x7f0302ea;
        public static int orientation=0x7f0302f3;
        public static int sc_unchecked_tint_color=0x7f030330;
        public static int selectTextColor=0x7f030339;
        public static int selectedResid=0x7f03033c;
        public static int space=0x7f030352;
        public static int textBackgroundColor=0x7f0303ae;
        public static int textColor=0x7f0303af;
        public static int textSize=0x7f0303b6;
        public static int title=0x7f0303c9;
        public static int titleSize=0x7f0303d1;

        private attr() {}
    }

    public static final class color {
        public static int alertButtonTextColor=0x7f05001b;
        public static int ball1_color=0x7f050020;
        public static int ball2_color=0x7f050021;
        public static int ball3_color=0x7f050022;
        public static int ball4_color=0x7f050023;
        public static int black=0x7f050024;
        public static int button_border_color=0x7f05002b;
        public static int clearColor=0x7f050033;
        public static int colorAccent=0x7f050034;
        public static int colorBlack=0x7f050035;
        public static int colorPrimary=0x7f050036;
        public static int colorPrimaryDark=0x7f050037;
        public static int colorRed=0x7f050038;
        public static int colorWhite=0x7f050039;
        public static int config_wifi_editview_background=0x7f050045;
        public static int device_item_background=0x7f05006c;
        public static int disableStateColor=0x7f050071;
        public static int drawerSplitColor=0x7f050072;
        public static int file_type_tool_background=0x7f050075;
        public static int file_type_tool_selected_background=0x7f050076;
        public static int firmware_upload_disable_color=0x7f050077;
        public static int firmware_upload_state_color=0x7f050078;
        public static int generalCellBackgroundColor=0x7f05007b;
        public static int generalDetailTextColor=0x7f05007c;
        public static int generalSplitColor=0x7f05007d;
        public static int generalTextBlackColor=0x7f05007e;
        public static int generalTextColor=0x7f05007f;
        public static int general_background_color=0x7f050080;
        public static int general_highlight_color=0x7f050081;
        public static int general_highlight_color_h=0x7f050082;
        public static int general_page_background_color=0x7f050083;
        public static int ic_launcher_background=0x7f050086;
        public static int left_menu_background_color=0x7f050087;
        public static int light_blue=0x7f050088;
        public static int listviewBackgroundColor=0x7f050089;
        public static int liveivew_theam_color=0x7f05008a;
        public static int liveview_bottom_tool_background=0x7f05008b;
        public static int liveview_btn_select_background=0x7f05008c;
        public static int liveview_content_color=0x7f05008d;
        public static int liveview_toolview_background=0x7f05008e;
        public static int map_line_color=0x7f05008f;
        public static int progressbar_tint_color=0x7f0500e9;
        public static int theamColor=0x7f0500f8;

        private color() {}
    }

    public static final class dimen {
        public static int album_tool_height=0x7f06004f;
        public static int alert_dialog_button_corners_radio=0x7f060050;
        public static int alert_dialog_button_height=0x7f060051;
        public static int bubble_view_width=0x7f060053;
        public static int config_wifi_editview_height=0x7f06005e;
        public static int device_file_item_height=0x7f06008e;
        public static int device_file_item_operate_width=0x7f06008f;
        public static int device_file_item_preview_width=0x7f060090;
        public static int device_file_item_subtitle_height=0x7f060091;
        public static int device_file_item_title_height=0x7f060092;
        public static int device_file_tool_height=0x7f060093;
        public static int device_list_item_alarm_state_width=0x7f060094;
        public static int device_list_item_devid_height=0x7f060095;
        public static int device_list_item_height=0x7f060096;
        public static int device_list_item_preview_height=0x7f060097;
        public static int device_list_item_preview_width=0x7f060098;
        public static int device_list_item_setting_width=0x7f060099;
        public static int dialog_bottom_height=0x7f06009a;
        public static int dialog_bottom_text_size=0x7f06009b;
        public static int dialog_input_height=0x7f06009c;
        public static int dialog_title_height=0x7f06009d;
        public static int download_file_progressbar_height=0x7f0600a0;
        public static int fab_margin=0x7f0600a1;
        public static int firmware_update_upload_state_width=0x7f0600a5;
        public static int fragment_lu_bottom_offset=0x7f0600a6;
        public static int fragment_lu_device_item_corners_radio=0x7f0600a7;
        public static int fragment_lu_device_item_offset=0x7f0600a8;
        public static int fragment_lu_device_item_split_space=0x7f0600a9;
        public static int fragment_lu_device_item_title_height=0x7f0600aa;
        public static int general_button_corners_radio=0x7f0600ab;
        public static int general_button_height=0x7f0600ac;
        public static int general_button_height_underline=0x7f0600ad;
        public static int general_detail_text_font=0x7f0600ae;
        public static int general_detail_text_font_11=0x7f0600af;
        public static int general_detail_text_font_12=0x7f0600b0;
        public static int general_detail_text_font_13=0x7f0600b1;
        public static int general_detail_text_font_14=0x7f0600b2;
        public static int general_detail_text_font_15=0x7f0600b3;
        public static int general_detail_text_font_16=0x7f0600b4;
        public static int general_detail_text_font_17=0x7f0600b5;
        public static int general_detail_text_font_18=0x7f0600b6;
        public static int general_detail_text_font_19=0x7f0600b7;
        public static int general_detail_text_font_20=0x7f0600b8;
        public static int general_detail_text_font_36=0x7f0600b9;
        public static int general_dialog_left_margin=0x7f0600ba;
        public static int general_left_margin=0x7f0600bb;
        public static int general_listview_bottomline_height=0x7f0600bc;
        public static int general_listview_button_item_height=0x7f0600bd;
        public static int general_listview_fileitem_download_btn_width=0x7f0600be;
        public static int general_listview_fileitem_height=0x7f0600bf;
        public static int general_listview_item_arrow_width=0x7f0600c0;
        public static int general_listview_item_height=0x7f0600c1;
        public static int general_listview_item_icon_width=0x7f0600c2;
        public static int general_listview_item_switcher_width=0x7f0600c3;
        public static int general_listview_item_tipstring_textsize=0x7f0600c4;
        public static int general_listview_left_offset=0x7f0600c5;
        public static int general_listview_msgitem_download_btn_width=0x7f0600c6;
        public static int general_listview_msgitem_height=0x7f0600c7;
        public static int general_listview_msgitem_height_half=0x7f0600c8;
        public static int general_listview_msgitem_preview_width=0x7f0600c9;
        public static int general_listview_slider_item_height=0x7f0600ca;
        public static int general_listview_slider_item_image_width=0x7f0600cb;
        public static int general_listview_slider_item_title_height=0x7f0600cc;
        public static int general_listview_split_item_height=0x7f0600cd;
        public static int general_margin_1=0x7f0600ce;
        public static int general_margin_10=0x7f0600cf;
        public static int general_margin_100=0x7f0600d0;
        public static int general_margin_108=0x7f0600d1;
        public static int general_margin_11=0x7f0600d2;
        public static int general_margin_110=0x7f0600d3;
        public static int general_margin_12=0x7f0600d4;
        public static int general_margin_120=0x7f0600d5;
        public static int general_margin_13=0x7f0600d6;
        public static int general_margin_132=0x7f0600d7;
        public static int general_margin_14=0x7f0600d8;
        public static int general_margin_140=0x7f0600d9;
        public static int general_margin_15=0x7f0600da;
        public static int general_margin_150=0x7f0600db;
        public static int general_margin_16=0x7f0600dc;
        public static int general_margin_2=0x7f0600dd;
        public static int general_margin_20=0x7f0600de;
        public static int general_margin_200=0x7f0600df;
        public static int general_margin_22=0x7f0600e0;
        public static int general_margin_221=0x7f0600e1;
        public static int general_margin_24=0x7f0600e2;
        public static int general_margin_25=0x7f0600e3;
        public static int general_margin_264=0x7f0600e4;
        public static int general_margin_27=0x7f0600e5;
        public static int general_margin_28=0x7f0600e6;
        public static int general_margin_3=0x7f0600e7;
        public static int general_margin_30=0x7f0600e8;
        public static int general_margin_300=0x7f0600e9;
        public static int general_margin_32=0x7f0600ea;
        public static int general_margin_35=0x7f0600eb;
        public static int general_margin_36=0x7f0600ec;
        public static int general_margin_4=0x7f0600ed;
        public static int general_margin_40=0x7f0600ee;
        public static int general_margin_44=0x7f0600ef;
        public static int general_margin_45=0x7f0600f0;
        public static int general_margin_48=0x7f0600f1;
        public static int general_margin_5=0x7f0600f2;
        public static int general_margin_50=0x7f0600f3;
        public static int general_margin_54=0x7f0600f4;
        public static int general_margin_55=0x7f0600f5;
        public static int general_margin_6=0x7f0600f6;
        public static int general_margin_60=0x7f0600f7;
        public static int general_margin_65=0x7f0600f8;
        public static int general_margin_66=0x7f0600f9;
        public static int general_margin_7=0x7f0600fa;
        public static int general_margin_70=0x7f0600fb;
        public static int general_margin_72=0x7f0600fc;
        public static int general_margin_75=0x7f0600fd;
        public static int general_margin_8=0x7f0600fe;
        public static int general_margin_80=0x7f0600ff;
        public static int general_split_line_height=0x7f060100;
        public static int general_support_view_height=0x7f060101;
        public static int general_text_font=0x7f060102;
        public static int global_notification_content_height=0x7f060103;
        public static int global_notification_height=0x7f060104;
        public static int global_notification_title_height=0x7f060105;
        public static int home_add_btn_height=0x7f06010d;
        public static int home_add_btn_height_corner=0x7f06010e;
        public static int home_add_btn_width=0x7f06010f;
        public static int left_cell_height=0x7f060115;
        public static int left_menu_width=0x7f060116;
        public static int liveview_right_view_width=0x7f060117;
        public static int loading_indicator_width=0x7f060118;
        public static int loading_padding=0x7f060119;
        public static int loading_padding_12=0x7f06011a;
        public static int loading_padding_8=0x7f06011b;
        public static int loading_text_height=0x7f06011c;
        public static int login_logo_height=0x7f06011d;
        public static int login_smscode_btn_height=0x7f06011e;
        public static int login_smscode_btn_width=0x7f06011f;
        public static int main_center_view_offset=0x7f060120;
        public static int main_center_view_title_height=0x7f060121;
        public static int main_configm_width=0x7f060122;
        public static int main_guide_corners_radio=0x7f060123;
        public static int main_left_margin=0x7f060124;
        public static int nav_header_height=0x7f0601cd;
        public static int nav_header_logo_width=0x7f0601ce;
        public static int nav_header_text_font=0x7f0601cf;
        public static int nav_header_top_spacing=0x7f0601d0;
        public static int nav_width=0x7f0601d1;
        public static int navigaion_back_item_width=0x7f0601d2;
        public static int navigaion_title_maxwidth=0x7f0601d3;
        public static int navigaion_title_minwidth=0x7f0601d4;
        public static int navigaion_title_textsize=0x7f0601d5;
        public static int select_device_type_item_height=0x7f0601e5;
        public static int select_device_type_item_space=0x7f0601e6;
        public static int select_device_type_left_margin=0x7f0601e7;
        public static int select_device_type_title_height=0x7f0601e8;
        public static int share_qrcode_image_width=0x7f0601e9;
        public static int title_view_vertical_margin_bottom=0x7f0601ef;
        public static int title_view_vertical_margin_top=0x7f0601f0;

        private dimen() {}
    }

    public static final class drawable {
        public static int dialog_loading_animal=0x7f070081;
        public static int zallerix_album_check_style=0x7f07008f;
        public static int zallerix_alert_cancel_btn_bg=0x7f070090;
        public static int zallerix_alert_confirm_btn_bg=0x7f070091;
        public static int zallerix_confirm_button_style=0x7f070092;
        public static int zallerix_dialog_bg_style=0x7f070093;
        public static int zallerix_download_progress_bar_style=0x7f070094;
        public static int zallerix_file_check_style=0x7f070095;
        public static int zallerix_file_download_style=0x7f070096;
        public static int zallerix_file_lock_style=0x7f070097;
        public static int zallerix_guide_connect_btn_bg=0x7f070098;
        public static int zallerix_mic_land_state_selector=0x7f070099;
        public static int zallerix_mic_state_selector=0x7f07009a;
        public static int zallerix_operate_button_style=0x7f07009b;
        public static int zallerix_play_button_style=0x7f07009c;
        public static int zallerix_progress_bar_style=0x7f07009d;
        public static int zallerix_record_state_selector=0x7f07009e;
        public static int zallerix_sd_state_selector=0x7f07009f;
        public static int zallerix_seek_progress_style=0x7f0700a0;
        public static int zallerix_seek_thumb_normal=0x7f0700a1;
        public static int zallerix_seek_thumb_pressed=0x7f0700a2;
        public static int zallerix_seek_thumb_style=0x7f0700a3;
        public static int zallerix_segment_button_style=0x7f0700a4;
        public static int zallerix_segment_button_text_color=0x7f0700a5;
        public static int zallerix_segment_normal_style=0x7f0700a6;
        public static int zallerix_segment_select_style=0x7f0700a7;
        public static int zallerix_switcher_style=0x7f0700a8;
        public static int zallerix_textfield_bg_style=0x7f0700a9;
        public static int zallerix_tip_corner_bg_style=0x7f0700aa;
        public static int zallerix_white_card_bg_style=0x7f0700ab;
        public static int zallerix_white_card_bottom_bg_style=0x7f0700ac;
        public static int zallerix_white_card_top_bg_style=0x7f0700ad;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_control_layout=0x7f08005d;
        public static int btn_back=0x7f080062;
        public static int btn_block_video=0x7f080063;
        public static int btn_cancel=0x7f080064;
        public static int btn_close=0x7f080065;
        public static int btn_confirm=0x7f080066;
        public static int btn_connect=0x7f080067;
        public static int btn_delete=0x7f080068;
        public static int btn_download=0x7f080069;
        public static int btn_exit=0x7f08006a;
        public static int btn_exit_full=0x7f08006b;
        public static int btn_external_camera=0x7f08006c;
        public static int btn_file=0x7f08006d;
        public static int btn_format=0x7f08006e;
        public static int btn_full=0x7f08006f;
        public static int btn_fullscreen=0x7f080070;
        public static int btn_help=0x7f080071;
        public static int btn_land_mic=0x7f080072;
        public static int btn_land_pipe=0x7f080073;
        public static int btn_lock=0x7f080074;
        public static int btn_main_camera=0x7f080075;
        public static int btn_mic=0x7f080076;
        public static int btn_parking=0x7f080077;
        public static int btn_photos=0x7f080078;
        public static int btn_pipe=0x7f080079;
        public static int btn_play=0x7f08007a;
        public static int btn_record=0x7f08007b;
        public static int btn_reset=0x7f08007c;
        public static int btn_right=0x7f08007d;
        public static int btn_save=0x7f08007e;
        public static int btn_saved_files=0x7f08007f;
        public static int btn_sd_state=0x7f080080;
        public static int btn_segment_gps=0x7f080081;
        public static int btn_segment_lock=0x7f080082;
        public static int btn_segment_radar=0x7f080083;
        public static int btn_segment_system=0x7f080084;
        public static int btn_segment_video=0x7f080085;
        public static int btn_setting=0x7f080086;
        public static int btn_share=0x7f080087;
        public static int btn_snap=0x7f080088;
        public static int btn_switch=0x7f080089;
        public static int btn_update=0x7f08008a;
        public static int card_preview=0x7f08008e;
        public static int constraint_layout=0x7f0800a2;
        public static int display_manager=0x7f0800bc;
        public static int display_view=0x7f0800bd;
        public static int donut_progress=0x7f0800be;
        public static int emptyview=0x7f0800ca;
        public static int et_input=0x7f0800cf;
        public static int girdview=0x7f0800e0;
        public static int guideline1=0x7f0800e7;
        public static int guideline2=0x7f0800e8;
        public static int guideline3=0x7f0800e9;
        public static int imageview=0x7f0800f6;
        public static int zallerix_check_btn=0x7f0800f8;
        public static int zallerix_size_label=0x7f0800f9;
        public static int iv_arrow=0x7f0800fd;
        public static int iv_check=0x7f0800fe;
        public static int iv_icon=0x7f0800ff;
        public static int iv_land_back=0x7f080100;
        public static int iv_left=0x7f080101;
        public static int iv_logo=0x7f080102;
        public static int iv_preview=0x7f080103;
        public static int iv_right=0x7f080104;
        public static int iv_update_flag=0x7f080105;
        public static int iv_video_flag=0x7f080106;
        public static int jz_video=0x7f080109;
        public static int jz_video_layout=0x7f08010a;
        public static int layout_display=0x7f08010f;
        public static int layout_root=0x7f080110;
        public static int layout_tool=0x7f080111;
        public static int listview=0x7f08011b;
        public static int ll_bottom=0x7f08011c;
        public static int ll_content=0x7f08011d;
        public static int ll_guide=0x7f08011e;
        public static int ll_land_right=0x7f08011f;
        public static int ll_progress=0x7f080120;
        public static int ll_root=0x7f080121;
        public static int ll_seek=0x7f080122;
        public static int ll_segment=0x7f080123;
        public static int ll_top=0x7f080124;
        public static int loading=0x7f080125;
        public static int loading_view=0x7f080126;
        public static int map=0x7f080127;
        public static int progress_bar=0x7f080164;
        public static int rl_bgview=0x7f080174;
        public static int rl_display=0x7f080175;
        public static int rl_edit=0x7f080176;
        public static int rl_map=0x7f080177;
        public static int rl_map_cover=0x7f080178;
        public static int rl_normal=0x7f080179;
        public static int rl_root=0x7f08017a;
        public static int seek_progress=0x7f080192;
        public static int title_textview=0x7f0801d7;
        public static int tv_cancel=0x7f0801e6;
        public static int tv_detail=0x7f0801e8;
        public static int tv_edit_cancel=0x7f0801ea;
        public static int tv_edit_select=0x7f0801eb;
        public static int tv_edit_title=0x7f0801ec;
        public static int tv_load_tip=0x7f0801ed;
        public static int tv_name=0x7f0801ee;
        public static int tv_progress=0x7f0801ef;
        public static int tv_size=0x7f0801f0;
        public static int tv_state=0x7f0801f1;
        public static int tv_time=0x7f0801f2;
        public static int tv_tip=0x7f0801f3;
        public static int tv_title=0x7f0801f4;
        public static int view_split=0x7f0801ff;
        public static int viewpager=0x7f080200;
        public static int zoom_image_view=0x7f08020b;

        private id() {}
    }

    public static final class layout {
        public static int activity_zallerix_device_file=0x7f0b001c;
        public static int activity_zallerix_device_setting=0x7f0b001d;
        public static int activity_zallerix_file_root=0x7f0b001e;
        public static int activity_zallerix_image_preview=0x7f0b001f;
        public static int activity_zallerix_liveview=0x7f0b0020;
        public static int activity_zallerix_local_album=0x7f0b0021;
        public static int activity_zallerix_main=0x7f0b0022;
        public static int activity_zallerix_playback=0x7f0b0023;
        public static int activity_zallerix_splash=0x7f0b0024;
        public static int dialog_help_popup=0x7f0b0038;
        public static int dialog_zallerix_sheet=0x7f0b0039;
        public static int dialog_loading=0x7f0b003a;
        public static int fragment_gran_album=0x7f0b003b;
        public static int item_album_gird=0x7f0b003c;
        public static int item_general_listview=0x7f0b003d;
        public static int item_help_listview=0x7f0b003e;
        public static int item_zallerix_device_file_listview=0x7f0b003f;
        public static int item_pager_image=0x7f0b0040;
        public static int item_section_listview=0x7f0b0041;
        public static int item_setting_expand_listview=0x7f0b0042;
        public static int item_sheet_listview=0x7f0b0043;
        public static int view_zallerix_action_bar=0x7f0b0085;
        public static int view_zallerix_album_header=0x7f0b0086;
        public static int view_zallerix_album_tool=0x7f0b0087;
        public static int view_zallerix_alert_dialog=0x7f0b0088;
        public static int view_zallerix_alert_dialog_yes=0x7f0b0089;
        public static int view_zallerix_display_manager=0x7f0b008a;
        public static int view_zallerix_guide_popup=0x7f0b008b;
        public static int view_zallerix_text_alert_dialog=0x7f0b008c;
        public static int view_zallerix_update_popup=0x7f0b008d;
        public static int view_linear_layout_h=0x7f0b008e;
        public static int view_linear_layout_v=0x7f0b008f;

        private layout() {}
    }

    public static final class mipmap {
        public static int dialog_loading_img=0x7f0c0000;
        public static int ic_launcher=0x7f0c0001;
        public static int ic_launcher_foreground=0x7f0c0002;
        public static int ic_launcher_round=0x7f0c0003;
        public static int zallerix_close=0x7f0c0004;
        public static int zallerix_file_block_video=0x7f0c0005;
        public static int zallerix_file_checked=0x7f0c0006;
        public static int zallerix_file_delete=0x7f0c0007;
        public static int zallerix_file_download=0x7f0c0008;
        public static int zallerix_file_download_s=0x7f0c0009;
        public static int zallerix_file_edit=0x7f0c000a;
        public static int zallerix_file_empty=0x7f0c000b;
        public static int zallerix_file_end=0x7f0c000c;
        public static int zallerix_file_external_camera=0x7f0c000d;
        public static int zallerix_file_full=0x7f0c000e;
        public static int zallerix_file_lock=0x7f0c000f;
        public static int zallerix_file_main_camera=0x7f0c0010;
        public static int zallerix_file_parking=0x7f0c0011;
        public static int zallerix_file_pause=0x7f0c0012;
        public static int zallerix_file_photos=0x7f0c0013;
        public static int zallerix_file_play=0x7f0c0014;
        public static int zallerix_file_preview=0x7f0c0015;
        public static int zallerix_file_save=0x7f0c0016;
        public static int zallerix_file_saved_files=0x7f0c0017;
        public static int zallerix_file_share=0x7f0c0018;
        public static int zallerix_file_start=0x7f0c0019;
        public static int zallerix_file_thumb=0x7f0c001a;
        public static int zallerix_file_uncheck=0x7f0c001b;
        public static int zallerix_file_unlock=0x7f0c001c;
        public static int zallerix_file_video_flag=0x7f0c001d;
        public static int zallerix_global_help=0x7f0c001e;
        public static int zallerix_help_mail=0x7f0c001f;
        public static int zallerix_help_max=0x7f0c0020;
        public static int zallerix_help_phone=0x7f0c0021;
        public static int zallerix_help_telegramm=0x7f0c0022;
        public static int zallerix_help_website=0x7f0c0023;
        public static int zallerix_help_whatsapp=0x7f0c0024;
        public static int zallerix_launch=0x7f0c0025;
        public static int zallerix_live_back=0x7f0c0026;
        public static int zallerix_live_file=0x7f0c0027;
        public static int zallerix_live_firmware=0x7f0c0028;
        public static int zallerix_live_firmware_new=0x7f0c0029;
        public static int zallerix_live_full=0x7f0c002a;
        public static int zallerix_live_full_s=0x7f0c002b;
        public static int zallerix_live_land_micphone=0x7f0c002c;
        public static int zallerix_live_land_micphone_s=0x7f0c002d;
        public static int zallerix_live_land_pipe=0x7f0c002e;
        public static int zallerix_live_micphone=0x7f0c002f;
        public static int zallerix_live_micphone_s=0x7f0c0030;
        public static int zallerix_live_pipe=0x7f0c0031;
        public static int zallerix_live_pipe_s=0x7f0c0032;
        public static int zallerix_live_record=0x7f0c0033;
        public static int zallerix_live_record_s=0x7f0c0034;
        public static int zallerix_live_sd_abnormal=0x7f0c0035;
        public static int zallerix_live_sd_normal=0x7f0c0036;
        public static int zallerix_live_setting=0x7f0c0037;
        public static int zallerix_live_snap=0x7f0c0038;
        public static int zallerix_local_checked=0x7f0c0039;
        public static int zallerix_local_uncheck=0x7f0c003a;
        public static int zallerix_main_access=0x7f0c003b;
        public static int zallerix_main_connect=0x7f0c003c;
        public static int zallerix_main_exit=0x7f0c003d;
        public static int zallerix_main_file=0x7f0c003e;
        public static int zallerix_main_help=0x7f0c003f;
        public static int zallerix_main_logo=0x7f0c0040;
        public static int zallerix_navigation_back=0x7f0c0041;
        public static int zallerix_setting_access=0x7f0c0042;
        public static int zallerix_switch_off=0x7f0c0043;
        public static int zallerix_switch_on=0x7f0c0044;

        private mipmap() {}
    }

    public static final class string {
        public static int gcm_defaultSenderId=0x7f0f003b;
        public static int google_api_key=0x7f0f003c;
        public static int google_app_id=0x7f0f003d;
        public static int google_crash_reporting_api_key=0x7f0f003e;
        public static int google_storage_bucket=0x7f0f003f;
        public static int zallerix_all=0x7f0f0042;
        public static int zallerix_app_name=0x7f0f0043;
        public static int zallerix_cancel=0x7f0f0044;
        public static int zallerix_confirm_delete=0x7f0f0045;
        public static int zallerix_confirm_exit_app=0x7f0f0046;
        public static int zallerix_continue=0x7f0f0047;
        public static int zallerix_crash_tip=0x7f0f0048;
        public static int zallerix_delete_failed=0x7f0f0049;
        public static int zallerix_delete_succeed=0x7f0f004a;
        public static int zallerix_device_disconnect=0x7f0f004b;
        public static int zallerix_device_neterror=0x7f0f004c;
        public static int zallerix_device_poweroff=0x7f0f004d;
        public static int zallerix_did_download=0x7f0f004e;
        public static int zallerix_doing_download=0x7f0f004f;
        public static int zallerix_error_card=0x7f0f0050;
        public static int zallerix_exit_confirm=0x7f0f0051;
        public static int zallerix_file_block_video=0x7f0f0052;
        public static int zallerix_file_block_video_tip=0x7f0f0053;
        public static int zallerix_file_empty=0x7f0f0054;
        public static int zallerix_file_external_camera=0x7f0f0055;
        public static int zallerix_file_external_camera_tip=0x7f0f0056;
        public static int zallerix_file_lock_succeed=0x7f0f0057;
        public static int zallerix_file_main_camera=0x7f0f0058;
        public static int zallerix_file_main_camera_tip=0x7f0f0059;
        public static int zallerix_file_parking=0x7f0f005a;
        public static int zallerix_file_parking_tip=0x7f0f005b;
        public static int zallerix_file_photos=0x7f0f005c;
        public static int zallerix_file_photos_tip=0x7f0f005d;
        public static int zallerix_file_save_failed=0x7f0f005e;
        public static int zallerix_file_save_ok=0x7f0f005f;
        public static int zallerix_file_saved_files=0x7f0f0060;
        public static int zallerix_file_saved_files_tip=0x7f0f0061;
        public static int zallerix_file_select_none=0x7f0f0062;
        public static int zallerix_file_unlock_succeed=0x7f0f0063;
        public static int zallerix_format_sd_succeed=0x7f0f0064;
        public static int zallerix_full_card=0x7f0f0065;
        public static int zallerix_guide_connect=0x7f0f0066;
        public static int zallerix_guide_connect_device=0x7f0f0067;
        public static int zallerix_guide_connect_internet=0x7f0f0068;
        public static int zallerix_live_file=0x7f0f0069;
        public static int zallerix_live_firmware=0x7f0f006a;
        public static int zallerix_live_setting=0x7f0f006b;
        public static int zallerix_live_snap=0x7f0f006c;
        public static int zallerix_local_file=0x7f0f006d;
        public static int zallerix_main_connect=0x7f0f006e;
        public static int zallerix_main_exit=0x7f0f006f;
        public static int zallerix_main_file=0x7f0f0070;
        public static int zallerix_main_help=0x7f0f0071;
        public static int zallerix_micphone_closed=0x7f0f0072;
        public static int zallerix_micphone_opened=0x7f0f0073;
        public static int zallerix_need_download=0x7f0f0074;
        public static int zallerix_need_start_record=0x7f0f0075;
        public static int zallerix_need_stop_record=0x7f0f0076;
        public static int zallerix_no_card=0x7f0f0077;
        public static int zallerix_none=0x7f0f0078;
        public static int zallerix_not_support_upgrade=0x7f0f0079;
        public static int zallerix_ok=0x7f0f007a;
        public static int zallerix_operation_failed=0x7f0f007b;
        public static int zallerix_operation_succeed=0x7f0f007c;
        public static int zallerix_photo_album_permission_denied_hint=0x7f0f007d;
        public static int zallerix_record_started=0x7f0f007e;
        public static int zallerix_record_stoped=0x7f0f007f;
        public static int zallerix_reset_device_with_reboot=0x7f0f0080;
        public static int zallerix_reset_device_without_reboot=0x7f0f0081;
        public static int zallerix_segment_photo=0x7f0f0082;
        public static int zallerix_segment_video=0x7f0f0083;
        public static int zallerix_send_email_failed=0x7f0f0084;
        public static int zallerix_send_email_title=0x7f0f0085;
        public static int zallerix_setting_describ_12h=0x7f0f0086;
        public static int zallerix_setting_describ_1fps=0x7f0f0087;
        public static int zallerix_setting_describ_24h=0x7f0f0088;
        public static int zallerix_setting_describ_2fps=0x7f0f0089;
        public static int zallerix_setting_describ_3fps=0x7f0f008a;
        public static int zallerix_setting_describ_48h=0x7f0f008b;
        public static int zallerix_setting_describ_6h=0x7f0f008c;
        public static int zallerix_setting_high=0x7f0f008d;
        public static int zallerix_setting_low=0x7f0f008e;
        public static int zallerix_setting_medium=0x7f0f008f;
        public static int zallerix_setting_minute=0x7f0f0090;
        public static int zallerix_setting_minutes=0x7f0f0091;
        public static int zallerix_setting_minutes2=0x7f0f0092;
        public static int zallerix_setting_mirror_all=0x7f0f0093;
        public static int zallerix_setting_mirror_preview=0x7f0f0094;
        public static int zallerix_setting_mirror_video=0x7f0f0095;
        public static int zallerix_setting_off=0x7f0f0096;
        public static int zallerix_setting_on=0x7f0f0097;
        public static int zallerix_setting_park_gsr_sensitivity=0x7f0f0098;
        public static int zallerix_setting_park_record_time=0x7f0f0099;
        public static int zallerix_setting_second=0x7f0f009a;
        public static int zallerix_setting_seconds=0x7f0f009b;
        public static int zallerix_setting_segment_gps=0x7f0f009c;
        public static int zallerix_setting_segment_radar=0x7f0f009d;
        public static int zallerix_setting_segment_system=0x7f0f009e;
        public static int zallerix_setting_segment_video=0x7f0f009f;
        public static int zallerix_setting_sync_time=0x7f0f00a0;
        public static int zallerix_setting_timelapse_rate=0x7f0f00a1;
        public static int zallerix_setting_title_app_version=0x7f0f00a2;
        public static int zallerix_setting_title_back_mirror=0x7f0f00a3;
        public static int zallerix_setting_title_boot_sound=0x7f0f00a4;
        public static int zallerix_setting_title_car_number_enable=0x7f0f00a5;
        public static int zallerix_setting_title_car_number_str=0x7f0f00a6;
        public static int zallerix_setting_title_cycle_record=0x7f0f00a7;
        public static int zallerix_setting_title_dateimprint=0x7f0f00a8;
        public static int zallerix_setting_title_exposure=0x7f0f00a9;
        public static int zallerix_setting_title_format=0x7f0f00aa;
        public static int zallerix_setting_title_frequency=0x7f0f00ab;
        public static int zallerix_setting_title_gsensor=0x7f0f00ac;
        public static int zallerix_setting_title_key_tone=0x7f0f00ad;
        public static int zallerix_setting_title_language=0x7f0f00ae;
        public static int zallerix_setting_title_motion_detect=0x7f0f00af;
        public static int zallerix_setting_title_motion_level=0x7f0f00b0;
        public static int zallerix_setting_title_motion_time=0x7f0f00b1;
        public static int zallerix_setting_title_moviesize=0x7f0f00b2;
        public static int zallerix_setting_title_parking=0x7f0f00b3;
        public static int zallerix_setting_title_photosize=0x7f0f00b4;
        public static int zallerix_setting_title_record_audio=0x7f0f00b5;
        public static int zallerix_setting_title_reset=0x7f0f00b6;
        public static int zallerix_setting_title_screen_standby=0x7f0f00b7;
        public static int zallerix_setting_title_sd_free_size=0x7f0f00b8;
        public static int zallerix_setting_title_sd_section_title=0x7f0f00b9;
        public static int zallerix_setting_title_sd_total_size=0x7f0f00ba;
        public static int zallerix_setting_title_speaker=0x7f0f00bb;
        public static int zallerix_setting_title_sub_unit=0x7f0f00bc;
        public static int zallerix_setting_title_tv_mode=0x7f0f00bd;
        public static int zallerix_setting_title_version=0x7f0f00be;
        public static int zallerix_setting_title_wdr=0x7f0f00bf;
        public static int zallerix_sync_time_succeed=0x7f0f00c0;
        public static int zallerix_system_email_invalid=0x7f0f00c1;
        public static int zallerix_tip=0x7f0f00c2;
        public static int zallerix_unit_km=0x7f0f00c3;
        public static int zallerix_update_checking=0x7f0f00c4;
        public static int zallerix_update_do_check=0x7f0f00c5;
        public static int zallerix_update_do_download=0x7f0f00c6;
        public static int zallerix_update_do_upload=0x7f0f00c7;
        public static int zallerix_update_download_failed=0x7f0f00c8;
        public static int zallerix_update_downloaded=0x7f0f00c9;
        public static int zallerix_update_downloading=0x7f0f00ca;
        public static int zallerix_update_no_new=0x7f0f00cb;
        public static int zallerix_update_title=0x7f0f00cc;
        public static int zallerix_update_upload_failed=0x7f0f00cd;
        public static int zallerix_update_uploaded=0x7f0f00ce;
        public static int zallerix_update_uploading=0x7f0f00cf;
        public static int zallerix_wait_download=0x7f0f00d0;
        public static int zallerix_will_change_player_ok=0x7f0f00d1;
        public static int zallerix_will_change_player_succeed=0x7f0f00d2;
        public static int zallerix_will_change_player_tip=0x7f0f00d3;
        public static int zallerix_will_format_device=0x7f0f00d4;
        public static int zallerix_will_reset_device=0x7f0f00d5;
        public static int project_id=0x7f0f00ff;

        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f10000b;
        public static int AppTheme_AppBarOverlay=0x7f10000c;
        public static int AppTheme_NoActionBar=0x7f10000d;
        public static int AppTheme_PopupOverlay=0x7f10000e;
        public static int BottomSheetEdit=0x7f1000e7;
        public static int LoadingDialogStyle=0x7f1000ec;
        public static int PopWindowAnimStyle=0x7f100105;
        public static int StartAppTheme=0x7f10012c;
        public static int bottomSheetStyleWrapper=0x7f1002c6;
        public static int popup_window_anim=0x7f1002c9;

        private style() {}
    }

    public static final class styleable {
        public static int[] DonutProgress=new int[]{
                0x7f03019c,0x7f03019d,0x7f03019e,0x7f03019f,0x7f0301a0,0x7f0301a1,
                0x7f0301a2,0x7f0301a3,0x7f0301a4,0x7f0301a5,0x7f0301a6,0x7f0301a7,
                0x7f0301a8,0x7f0301a9,0x7f0301aa,0x7f0301ab,0x7f0301ac,0x7f0301ad,
                0x7f0301ae
        };
        public static int DonutProgress_donut_background_color=0;
        public static int DonutProgress_donut_circle_starting_degree=1;
        public static int DonutProgress_donut_clockWise=2;
        public static int DonutProgress_donut_finished_color=3;
        public static int DonutProgress_donut_finished_stroke_width=4;
        public static int DonutProgress_donut_inner_bottom_text=5;
        public static int DonutProgress_donut_inner_bottom_text_color=6;
        public static int DonutProgress_donut_inner_bottom_text_size=7;
        public static int DonutProgress_donut_inner_drawable=8;
        public static int DonutProgress_donut_max=9;
        public static int DonutProgress_donut_prefix_text=10;
        public static int DonutProgress_donut_progress=11;
        public static int DonutProgress_donut_show_text=12;
        public static int DonutProgress_donut_suffix_text=13;
        public static int DonutProgress_donut_text=14;
        public static int DonutProgress_donut_text_color=15;
        public static int DonutProgress_donut_text_size=16;
        public static int DonutProgress_donut_unfinished_color=17;
        public static int DonutProgress_donut_unfinished_stroke_width=18;

        public static int[] ZALLERIX_MainButton=new int[]{0x7f03022d,0x7f0303c9};
        public static int ZALLERIX_MainButton_image=0;
        public static int ZALLERIX_MainButton_title=1;

        public static int[] ZALLERIX_SegmentedGroup=new int[]{0x7f030330};
        public static int ZALLERIX_SegmentedGroup_sc_unchecked_tint_color=0;

        public static int[] Playme_LinearButton=new int[]{
                0x7f030195,0x7f030196,0x7f0301ed,0x7f030203,0x7f0302db,0x7f0302ea,
                0x7f0302f3,0x7f030339,0x7f03033c,0x7f030352,0x7f0303ae,0x7f0303af,
                0x7f0303c9,0x7f0303d1
        };
        public static int Playme_LinearButton_disableResid=0;
        public static int Playme_LinearButton_disableTextColor=1;
        public static int Playme_LinearButton_fixWidth=2;
        public static int Playme_LinearButton_fontFamily=3;
        public static int Playme_LinearButton_mode=4;
        public static int Playme_LinearButton_normalResid=5;
        public static int Playme_LinearButton_orientation=6;
        public static int Playme_LinearButton_selectTextColor=7;
        public static int Playme_LinearButton_selectedResid=8;
        public static int Playme_LinearButton_space=9;
        public static int Playme_LinearButton_textBackgroundColor=10;
        public static int Playme_LinearButton_textColor=11;
        public static int Playme_LinearButton_title=12;
        public static int Playme_LinearButton_titleSize=13;

        private styleable() {}
    }

    public static final class xml {
        public static int file_paths=0x7f120000;

        private xml() {}
    }
}
