package com.talrabex.android.input.riyu;

/**
 * This file is an excerpt of the R resource class. It holds the resource identifier
 * constants for layouts, integers and view IDs; the rest of the class is in other files.
 */
public final class R {
    public static final class integer {

        public static final int default_circle_indicator_orientation=0x7f0c0003;

        public static final int default_underline_indicator_fade_delay=0x7f0c0001;

        public static final int default_underline_indicator_fade_length=0x7f0c0002;

        public static final int google_play_services_version=0x7f0c0000;

    }
    public static final class layout {

        public static final int activity_auth_webview=0x7f030000;

        public static final int activity_cloudservice_dictdetail_layout=0x7f030001;

        public static final int activity_cloudservice_translate=0x7f030002;

        public static final int activity_cloudservices=0x7f030003;

        public static final int activity_cloudservices_list_item=0x7f030004;

        public static final int activity_cloudservices_listviewfoot=0x7f030005;

        public static final int activity_cloudservices_login=0x7f030006;

        public static final int activity_detail_news_content=0x7f030007;

        public static final int activity_main=0x7f030008;

        public static final int activity_popup_sync_contacts=0x7f030009;

        public static final int activity_ranking=0x7f03000a;

        public static final int activity_setting=0x7f03000b;

        public static final int activity_setting_crop=0x7f03000c;

        public static final int activity_setting_dic_sync_result=0x7f03000d;

        public static final int activity_setting_dictionary=0x7f03000e;

        public static final int activity_setting_dictionary_sync=0x7f03000f;

        public static final int activity_setting_ext_dictionary1=0x7f030010;

        public static final int activity_setting_ext_dictionary_del=0x7f030011;

        public static final int activity_setting_ext_dictionary_detail=0x7f030012;

        public static final int activity_setting_extdict_list_item=0x7f030013;

        public static final int activity_setting_extend_dictionary_item=0x7f030014;

        public static final int activity_setting_gallery_layout=0x7f030015;

        public static final int activity_setting_main=0x7f030016;

        public static final int activity_setting_main_list_item=0x7f030017;

        public static final int activity_setting_mushroom=0x7f030018;

        public static final int activity_setting_top=0x7f030019;

        public static final int activity_stamp_custom=0x7f03001a;

        public static final int activity_stamp_detail=0x7f03001b;

        public static final int activity_stamp_manager=0x7f03001c;

        public static final int activity_sync_contacts=0x7f03001d;

        public static final int app_theme_preview=0x7f03001e;

        public static final int behind_menu_item=0x7f03001f;

        public static final int bubble_text=0x7f030020;

        public static final int candidate_banner_item=0x7f030021;

        public static final int candidate_banner_item2=0x7f030022;

        public static final int candidate_scale_up=0x7f030023;

        public static final int candidates_without_ctrl=0x7f030024;

        public static final int cloud_guide_popup=0x7f030025;

        public static final int cloud_service_free_dialog=0x7f030026;

        public static final int cloud_translation_input=0x7f030027;

        public static final int cloud_translation_languages=0x7f030028;

        public static final int cloudservice_cloudword_guide_dialog=0x7f030029;

        public static final int cloudservice_dictdetail_header=0x7f03002a;

        public static final int cloudservice_dictdetail_listitem=0x7f03002b;

        public static final int cloudservice_head_login=0x7f03002c;

        public static final int cloudservice_translate_head=0x7f03002d;

        public static final int cloudservice_translate_listitem=0x7f03002e;

        public static final int cloudservice_userdict_guide_dialog=0x7f03002f;

        public static final int cloudservices_logout_dialog=0x7f030030;

        public static final int cloudservices_translate_dialog=0x7f030031;

        public static final int color_dialog=0x7f030032;

        public static final int com_facebook_friendpickerfragment=0x7f030033;

        public static final int com_facebook_login_activity_layout=0x7f030034;

        public static final int com_facebook_picker_activity_circle_row=0x7f030035;

        public static final int com_facebook_picker_checkbox=0x7f030036;

        public static final int com_facebook_picker_image=0x7f030037;

        public static final int com_facebook_picker_list_row=0x7f030038;

        public static final int com_facebook_picker_list_section_header=0x7f030039;

        public static final int com_facebook_picker_search_box=0x7f03003a;

        public static final int com_facebook_picker_title_bar=0x7f03003b;

        public static final int com_facebook_picker_title_bar_stub=0x7f03003c;

        public static final int com_facebook_placepickerfragment=0x7f03003d;

        public static final int com_facebook_placepickerfragment_list_row=0x7f03003e;

        public static final int com_facebook_search_bar_layout=0x7f03003f;

        public static final int com_facebook_tooltip_bubble=0x7f030040;

        public static final int com_facebook_usersettingsfragment=0x7f030041;

        public static final int commom_keytop_color_layout=0x7f030042;

        public static final int conpane_aa=0x7f030043;

        public static final int conpane_aa_alert=0x7f030044;

        public static final int conpane_aa_edit=0x7f030045;

        public static final int conpane_aa_items=0x7f030046;

        public static final int conpane_aa_no_history=0x7f030047;

        public static final int conpane_aa_palette_f=0x7f030048;

        public static final int conpane_en_keyboard=0x7f030049;

        public static final int conpane_ja_keyboard=0x7f03004a;

        public static final int conpane_num_keyboard=0x7f03004b;

        public static final int contacts_mushroom=0x7f03004c;

        public static final int contacts_picker=0x7f03004d;

        public static final int control_panel=0x7f03004e;

        public static final int copy_and_past_layout=0x7f03004f;

        public static final int crop_image_view=0x7f030050;

        public static final int design_dialog=0x7f030051;

        public static final int dialog_agreement_for_use_wiki=0x7f030052;

        public static final int dialog_cloud_translaction_tips=0x7f030053;

        public static final int dialog_dictdetail=0x7f030054;

        public static final int dialog_flick_toggle_guide=0x7f030055;

        public static final int dialog_jump_to_feedback=0x7f030056;

        public static final int dialog_jump_to_feedback_store=0x7f030057;

        public static final int dialog_jump_to_google_play=0x7f030058;

        public static final int dialog_jump_to_google_play_store=0x7f030059;

        public static final int dialog_mark=0x7f03005a;

        public static final int dialog_mark_store=0x7f03005b;

        public static final int dialog_material=0x7f03005c;

        public static final int dialog_share_layout=0x7f03005d;

        public static final int dialog_stamp_preview=0x7f03005e;

        public static final int dialog_sync_contacts_tips=0x7f03005f;

        public static final int dialog_update=0x7f030060;

        public static final int dic_sync_result_listview_item=0x7f030061;

        public static final int dictionary_listview_item=0x7f030062;

        public static final int dictionay_ranking_item=0x7f030063;

        public static final int ext_emojicon_grid=0x7f030064;

        public static final int ext_emojicons=0x7f030065;

        public static final int ext_emojicons_item=0x7f030066;

        public static final int fb_native_ad_for_aa_love=0x7f030067;

        public static final int fb_native_ad_for_control_panel=0x7f030068;

        public static final int fb_native_ad_for_default_view=0x7f030069;

        public static final int fb_native_ad_for_normal_view=0x7f03006a;

        public static final int fb_native_ad_for_panel_item=0x7f03006b;

        public static final int fb_native_ad_for_search=0x7f03006c;

        public static final int fb_native_ad_for_setting_main=0x7f03006d;

        public static final int fb_native_ad_for_symbol_emoji=0x7f03006e;

        public static final int fb_native_ad_for_symbol_kaomoji=0x7f03006f;

        public static final int fb_wall_ad_banner=0x7f030070;

        public static final int fb_wall_ad_item=0x7f030071;

        public static final int fb_wall_app_progress=0x7f030072;

        public static final int fb_wall_main=0x7f030073;

        public static final int feedback=0x7f030074;

        public static final int flick_popup_down=0x7f030075;

        public static final int flick_popup_left=0x7f030076;

        public static final int flick_popup_right=0x7f030077;

        public static final int flick_popup_up=0x7f030078;

        public static final int fragment_dictionary_ranking=0x7f030079;

        public static final int fragment_hot_news_ranking=0x7f03007a;

        public static final int fragment_new_kbd_skin_preview_setting_flick=0x7f03007b;

        public static final int fragment_new_kbd_skin_preview_setting_image_filter=0x7f03007c;

        public static final int fragment_new_kbd_skin_preview_setting_text=0x7f03007d;

        public static final int fragment_share_skin_dialog=0x7f03007e;

        public static final int gif_popup=0x7f03007f;

        public static final int gpsubs_billing_list=0x7f030080;

        public static final int header_stamp_detail=0x7f030081;

        public static final int header_stamp_list=0x7f030082;

        public static final int header_stamp_local=0x7f030083;

        public static final int hot_news_control_panel=0x7f030084;

        public static final int icon_title_item_layout=0x7f030085;

        public static final int include_view_pager_title_view=0x7f030086;

        public static final int install_skin_activity=0x7f030087;

        public static final int instruction_ad_detail_layout=0x7f030088;

        public static final int instruction_ad_layout=0x7f030089;

        public static final int instruction_ad_page_layout=0x7f03008a;

        public static final int instruction_agreement=0x7f03008b;

        public static final int instruction_close_dialog=0x7f03008c;

        public static final int instruction_cloud=0x7f03008d;

        public static final int instruction_deatil_keyboard=0x7f03008e;

        public static final int instruction_detail=0x7f03008f;

        public static final int instruction_detail_clouddic=0x7f030090;

        public static final int instruction_detail_skin=0x7f030091;

        public static final int instruction_extdict=0x7f030092;

        public static final int instruction_init=0x7f030093;

        public static final int instruction_instroduce=0x7f030094;

        public static final int instruction_keyboardview=0x7f030095;

        public static final int instruction_page5=0x7f030096;

        public static final int item_fixed_phrase=0x7f030097;

        public static final int item_popup_menu=0x7f030098;

        public static final int item_popup_mushroom=0x7f030099;

        public static final int item_provider_setting=0x7f03009a;

        public static final int item_stamp=0x7f03009b;

        public static final int item_stamp_detail=0x7f03009c;

        public static final int item_stamp_dialog=0x7f03009d;

        public static final int item_stamp_local_download=0x7f03009e;

        public static final int item_stmap_custom=0x7f03009f;

        public static final int keyboard_behind_ad_pannel_item=0x7f0300a0;

        public static final int keyboard_behind_nendad_pannel_item=0x7f0300a1;

        public static final int keyboard_behind_pannel_item=0x7f0300a2;

        public static final int keyboard_default_main=0x7f0300a3;

        public static final int keyboard_default_sub=0x7f0300a4;

        public static final int keyboard_gallery_item=0x7f0300a5;

        public static final int keyboard_height_adjust_layout=0x7f0300a6;

        public static final int keyboard_key_preview=0x7f0300a7;

        public static final int keyboard_popup_keyboard=0x7f0300a8;

        public static final int keyboard_qwerty_key_preview=0x7f0300a9;

        public static final int keyboard_qwerty_longclick_preview=0x7f0300aa;

        public static final int keyboard_simeji_bell=0x7f0300ab;

        public static final int keyboard_simeji_flick=0x7f0300ac;

        public static final int keyboard_simeji_preview=0x7f0300ad;

        public static final int keyboard_simeji_qwerty_ja=0x7f0300ae;

        public static final int keyboard_simeji_toggle=0x7f0300af;

        public static final int layout_gif=0x7f0300b0;

        public static final int layout_item_dictionary=0x7f0300b1;

        public static final int layout_stamp_custom=0x7f0300b2;

        public static final int layout_stamp_list=0x7f0300b3;

        public static final int layout_stamp_local=0x7f0300b4;

        public static final int layout_stamp_popup=0x7f0300b5;

        public static final int list_item=0x7f0300b6;

        public static final int manage_space_item=0x7f0300b7;

        public static final int manage_space_view=0x7f0300b8;

        public static final int media_chooser_view_grid_bucket_item=0x7f0300b9;

        public static final int media_chooser_view_grid_item=0x7f0300ba;

        public static final int media_chooser_view_grid_layout=0x7f0300bb;

        public static final int media_chooser_view_loading=0x7f0300bc;

        public static final int mushroom_list_item=0x7f0300bd;

        public static final int my_box_custom_skin=0x7f0300be;

        public static final int mycontacts=0x7f0300bf;

        public static final int native_ad_normal=0x7f0300c0;

        public static final int network_error=0x7f0300c1;

        public static final int network_error_land=0x7f0300c2;

        public static final int new_skin_kbd_preview=0x7f0300c3;

        public static final int operation_hint_arrow=0x7f0300c4;

        public static final int operation_hint_en=0x7f0300c5;

        public static final int operation_hint_ja2en=0x7f0300c6;

        public static final int popin_control_panel=0x7f0300c7;

        public static final int popin_grid_layout=0x7f0300c8;

        public static final int popin_item_layout=0x7f0300c9;

        public static final int popin_item_view=0x7f0300ca;

        public static final int popin_main_activity=0x7f0300cb;

        public static final int popin_webview=0x7f0300cc;

        public static final int popup_menu=0x7f0300cd;

        public static final int popup_mushroom=0x7f0300ce;

        public static final int popupsetting=0x7f0300cf;

        public static final int popupsetting_cloud_introduction=0x7f0300d0;

        public static final int popupsetting_color=0x7f0300d1;

        public static final int popupsetting_extdict_introduction=0x7f0300d2;

        public static final int popupsetting_keyboard=0x7f0300d3;

        public static final int popupsetting_mainview=0x7f0300d4;

        public static final int popupsetting_new_introduction=0x7f0300d5;

        public static final int popupwindow_hot_info=0x7f0300d6;

        public static final int preview_control_panel=0x7f0300d7;

        public static final int provider_setting=0x7f0300d8;

        public static final int provider_setting_key_top_color__quick_content=0x7f0300d9;

        public static final int provider_setting_keyboard_setting=0x7f0300da;

        public static final int quick_switch_layout=0x7f0300db;

        public static final int quick_switch_list_item=0x7f0300dc;

        public static final int quick_switch_list_radioitem=0x7f0300dd;

        public static final int ranking_candidate_text_view=0x7f0300de;

        public static final int ranking_hot_news_layout=0x7f0300df;

        public static final int ranking_kaomoji_tips_view=0x7f0300e0;

        public static final int ranking_listview_loader=0x7f0300e1;

        public static final int ranking_sys_info=0x7f0300e2;

        public static final int reward_notice_view=0x7f0300e3;

        public static final int reward_notice_view_holder=0x7f0300e4;

        public static final int reward_present_dialog=0x7f0300e5;

        public static final int setting_base_candidatesize_df=0x7f0300e6;

        public static final int setting_base_defaultkeyboard_df=0x7f0300e7;

        public static final int setting_base_settings_io_df=0x7f0300e8;

        public static final int setting_category=0x7f0300e9;

        public static final int setting_category_view=0x7f0300ea;

        public static final int setting_checkbox=0x7f0300eb;

        public static final int setting_checkbox_disable=0x7f0300ec;

        public static final int setting_cloud_df=0x7f0300ed;

        public static final int setting_cloud_f=0x7f0300ee;

        public static final int setting_dialog_confirm=0x7f0300ef;

        public static final int setting_dic_sync_progress_dialog=0x7f0300f0;

        public static final int setting_dictionary_add_fixedphrase_df=0x7f0300f1;

        public static final int setting_dictionary_add_textstamp_df=0x7f0300f2;

        public static final int setting_dictionary_add_user_df=0x7f0300f3;

        public static final int setting_dictionary_clear_learning_df=0x7f0300f4;

        public static final int setting_dictionary_fixed_phrase=0x7f0300f5;

        public static final int setting_dictionary_io_df=0x7f0300f6;

        public static final int setting_dictionary_textstamp_f=0x7f0300f7;

        public static final int setting_item=0x7f0300f8;

        public static final int setting_item_view=0x7f0300f9;

        public static final int setting_keyboard=0x7f0300fa;

        public static final int setting_keyboard_bell_detail=0x7f0300fb;

        public static final int setting_keyboard_flick_detail=0x7f0300fc;

        public static final int setting_keyboard_gallery=0x7f0300fd;

        public static final int setting_keyboard_preview_f=0x7f0300fe;

        public static final int setting_keyboard_theme_preview_f=0x7f0300ff;

        public static final int setting_keyboard_toggle_detail=0x7f030100;

        public static final int setting_main=0x7f030101;

        public static final int setting_mina_agreement_df=0x7f030102;

        public static final int setting_mina_info_df=0x7f030103;

        public static final int setting_mina_upload_df=0x7f030104;

        public static final int setting_mushroom_item=0x7f030105;

        public static final int setting_progress_df=0x7f030106;

        public static final int setting_radiobutton=0x7f030107;

        public static final int setting_ranking_upload_df=0x7f030108;

        public static final int setting_safe_f=0x7f030109;

        public static final int setting_skin_kbd_preview_f=0x7f03010a;

        public static final int setting_toast=0x7f03010b;

        public static final int simeji_mushroom_proxy=0x7f03010c;

        public static final int simple_list_item_1=0x7f03010d;

        public static final int skin_extapk_theme_framelayout=0x7f03010e;

        public static final int skin_gallery_sub_fragment=0x7f03010f;

        public static final int skin_notification=0x7f030110;

        public static final int skinstore_detail=0x7f030111;

        public static final int skinstore_detail_item=0x7f030112;

        public static final int skinstore_homepage=0x7f030113;

        public static final int skinstore_homepage_ad=0x7f030114;

        public static final int skinstore_homepage_item_category_more=0x7f030115;

        public static final int skinstore_homepage_kbdpreview=0x7f030116;

        public static final int skinstore_horizontal_views=0x7f030117;

        public static final int skinstore_item_progress=0x7f030118;

        public static final int skinstore_item_top=0x7f030119;

        public static final int skinstore_item_type=0x7f03011a;

        public static final int skinstore_item_view=0x7f03011b;

        public static final int skinstore_main=0x7f03011c;

        public static final int skinstore_more=0x7f03011d;

        public static final int skinstore_present=0x7f03011e;

        public static final int skinstore_progress=0x7f03011f;

        public static final int skinstore_progress_networkerror=0x7f030120;

        public static final int skinstore_progress_networkerror_notopbar=0x7f030121;

        public static final int skinstore_progress_sub=0x7f030122;

        public static final int skinstore_progressbar=0x7f030123;

        public static final int skinstore_root=0x7f030124;

        public static final int skinstore_share_new_page=0x7f030125;

        public static final int skinstore_share_page=0x7f030126;

        public static final int skinstore_spacial=0x7f030127;

        public static final int skinstore_spacial_header=0x7f030128;

        public static final int skinstore_tab_homepage=0x7f030129;

        public static final int skinstore_tab_myskin=0x7f03012a;

        public static final int skinstore_tab_top=0x7f03012b;

        public static final int skinstore_topbar=0x7f03012c;

        public static final int slide_info_activity=0x7f03012d;

        public static final int stamp_page_download=0x7f03012e;

        public static final int startup_instruction=0x7f03012f;

        public static final int symbol_list_item=0x7f030130;

        public static final int symbol_list_item_fixed_phrase=0x7f030131;

        public static final int symbol_list_view=0x7f030132;

        public static final int symbol_list_view_aa=0x7f030133;

        public static final int symbol_list_view_fixed_phrase=0x7f030134;

        public static final int symbol_root_view=0x7f030135;

        public static final int theme_browse_main=0x7f030136;

        public static final int theme_browse_online_item=0x7f030137;

        public static final int uninstaller_activity=0x7f030138;

        public static final int view_liked_empty=0x7f030139;

        public static final int view_setting_extend_dictionary_item=0x7f03013a;

        public static final int view_setting_keyboard_color=0x7f03013b;

        public static final int view_setting_keyboard_place=0x7f03013c;

        public static final int view_setting_keyboard_size=0x7f03013d;

        public static final int wiki_container_view=0x7f03013e;

        public static final int ydn_ad_in_setting=0x7f03013f;

        public static final int yesno_dialog_fragment_layout=0x7f030140;

    }
    public static final class id {

        public static final int ClodePopupDesText1=0x7f0700e9;

        public static final int ClodePopupDesText2=0x7f0700ea;

        public static final int CloudPopupButtonText=0x7f0700e7;

        public static final int CloudPopupCheckbox=0x7f0700e8;

        public static final int CloudPopupClose=0x7f0700e4;

        public static final int CloudPopupSetting=0x7f0700e6;

        public static final int CloudPopupText=0x7f0700e5;

        public static final int CropOverlayView=0x7f07015d;

        public static final int Emoji_GridView=0x7f070191;

        public static final int FrameLayout1=0x7f07026c;

        public static final int ImageView_image=0x7f07015c;

        public static final int aa_content=0x7f070052;

        public static final int aa_item1=0x7f070138;

        public static final int aa_item2=0x7f07013a;

        public static final int aa_item3=0x7f07013b;

        public static final int aa_listview=0x7f07013d;

        public static final int aa_view=0x7f070139;

        public static final int action=0x7f0701ab;

        public static final int activity_cloudservices_list=0x7f07003b;

        public static final int activity_cloudservices_terminate=0x7f070042;

        public static final int activity_setting_main=0x7f070087;

        public static final int activity_setting_main_about=0x7f07009b;

        public static final int activity_setting_main_cloud=0x7f070095;

        public static final int activity_setting_main_dictionary=0x7f070092;

        public static final int activity_setting_main_keyboard=0x7f07008b;

        public static final int activity_setting_main_list=0x7f07009c;

        public static final int activity_setting_main_mushroom=0x7f070098;

        public static final int activity_setting_main_myskin=0x7f07008f;

        public static final int adLayout=0x7f07038f;

        public static final int adLayoutSub=0x7f070390;

        public static final int adRootView=0x7f070299;

        public static final int adUnit=0x7f07019e;

        public static final int adView=0x7f0703c2;

        public static final int ad_container=0x7f0700a1;

        public static final int add=0x7f0701b8;

        public static final int add_button=0x7f0703df;

        public static final int add_dic_introduction=0x7f070326;

        public static final int adicon=0x7f0701a6;

        public static final int adviewpager=0x7f0703ad;

        public static final int agree=0x7f070164;

        public static final int align_adjust_layout=0x7f070264;

        public static final int alt=0x7f070267;

        public static final int author=0x7f0703a3;

        public static final int author_v=0x7f0703a4;

        public static final int auto=0x7f070022;

        public static final int back=0x7f07005d;

        public static final int back_layer=0x7f07035e;

        public static final int backicon=0x7f07004e;

        public static final int badge=0x7f07008a;

        public static final int banner_gif_instruction_ad=0x7f07020d;

        public static final int banner_instrction_ad=0x7f07020e;

        public static final int banner_type_ad_wrapper=0x7f07020c;

        public static final int bannerpager=0x7f070030;

        public static final int behindPannelItemBG=0x7f07025d;

        public static final int behind_menu_item_icon=0x7f0700ce;

        public static final int behind_menu_item_label=0x7f0700cf;

        public static final int behind_panel=0x7f07025f;

        public static final int book_now=0x7f070012;

        public static final int bottom=0x7f070017;

        public static final int bottom_ok_layout=0x7f0700b9;

        public static final int btnDicOperate=0x7f070082;

        public static final int btnInstructionCloseCancel=0x7f070218;

        public static final int btnInstructionCloseOK=0x7f070217;

        public static final int btnSkinFinish=0x7f070248;

        public static final int btn_cancel=0x7f070060;

        public static final int btn_choose=0x7f070061;

        public static final int btnagree=0x7f070214;

        public static final int btnback=0x7f07021f;

        public static final int btnclouddicback=0x7f07022a;

        public static final int btndetail=0x7f070235;

        public static final int btndetailkeyboard=0x7f070221;

        public static final int btndetailskin=0x7f070223;

        public static final int btndisagree=0x7f070215;

        public static final int btnenable=0x7f070233;

        public static final int btnfinish=0x7f070226;

        public static final int btnloginopencloud=0x7f070039;

        public static final int btnnext=0x7f070238;

        public static final int btnopencloudservices=0x7f070031;

        public static final int btnselect=0x7f070234;

        public static final int btnskipcloud=0x7f07021c;

        public static final int btnskipextdict=0x7f070231;

        public static final int btnusecloud=0x7f07021b;

        public static final int btnuseextdict=0x7f070230;

    }
}
