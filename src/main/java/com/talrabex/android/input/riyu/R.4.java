package com.talrabex.android.input.riyu;

/**
 * A resource class for accessing application resources.
 * 
 */
public final class R {
    /**
     * Resource identifiers for strings
     */
    public static final class string {

        public static final int popupsetting_title = 2131362590;
        public static final int popupsetting_keyboard = 2131362591;
        public static final int popupsetting_size = 2131362592;
        public static final int popupsetting_control = 2131362593;
        public static final int popupsetting_color = 2131362594;
        public static final int popupsetting_setting = 2131362595;
        public static final int popupsetting_tweet = 2131362596;
        public static final int popupsetting_close = 2131362597;
        public static final int popupsetting_cancel = 2131362598;
        public static final int popupsetting_inputmethod = 2131362599;
        public static final int popupsetting_align_left_or_right = 2131362600;
        public static final int popupsetting_ok = 2131362602;
        public static final int popupsetting_ja = 2131362603;
        public static final int popupsetting_en = 2131362604;
        public static final int popupsetting_num = 2131362605;

        //////////
        //Other configuration
        public static final int setting_dict_adduser_title = 2131362050;
        public static final int setting_dict_addtextstamp_title = 2131362054;
        public static final int setting_dict_edittextstamp_title = 2131362055;
        public static final int setting_dict_textstamp_candidate = 2131362056;
        //////////

        /**
         * Resource identifiers for preferences
         */
        
        public static final int preference_ime_setting_app = 2131361862;
        public static final int preference_ime_setting_app_skin = 2131361863;
        public static final int preference_main_cloudservices = 2131361864;
        public static final int preference_main_cloud = 2131361865;
        public static final int preference_main_safe = 2131361866;
        public static final int preference_main_base = 2131361867;
        public static final int preference_main_keyboard = 2131361868;
        public static final int preference_main_skingallery = 2131361869;
        public static final int preference_main_my_skin = 2131361870;
        public static final int preference_main_ask = 2131361871;
        public static final int preference_main_about = 2131361872;
        public static final int preference_main_mail = 2131361873;
        public static final int preference_main_online_manual = 2131361874;
        public static final int preference_user_dictionary = 2131361990;
        // menu
        public static final int preference_key_setting_menu = 2131361896;
        public static final int preference_key_sound_title = 2131361897;
        public static final int preference_key_sound_summary = 2131361898;
        public static final int preference_key_vibration_title = 2131361899;
        public static final int preference_key_vibration_summary = 2131361900;
        public static final int preference_preview_title = 2131361901;
        public static final int preference_preview_summary = 2131361902;
        public static final int preference_auto_caps_title = 2131361903;
        public static final int preference_auto_caps_summary = 2131361904;
        public static final int preference_auto_space_title = 2131361905;
        public static final int preference_auto_space_summary = 2131361906;
        public static final int preference_cursor_kbd_title = 2131361907;
        public static final int preference_cursor_kbd_summary = 2131361908;
        public static final int preference_control_candidate_kbd_title = 2131361909;
        public static final int preference_control_candidate_kbd_summary = 2131361910;
        public static final int preference_egg_title = 2131361911;
        public static final int preference_wiki_title = 2131361912;
        public static final int preference_kaomoji_title = 2131361913;
        public static final int preference_kaomoji_summary = 2131361914;
        public static final int preference_default_keyboard_mode_title = 2131361917;
        public static final int preference_default_keyboard_mode_summary = 2131361918;
        public static final int preference_keyboard_mode_ja = 2131361919;
        public static final int preference_keyboard_mode_alphabet = 2131361920;
        public static final int preference_japanese_input_style_title = 2131361921;
        public static final int preference_japanese_input_style_summary = 2131361922;
        public static final int preference_english_input_style_title = 2131361923;
        public static final int preference_english_input_style_summary = 2131361924;
        public static final int preference_english_key_brace_title = 2131361925;
        public static final int preference_english_key_brace_summary = 2131361926;
        public static final int preference_keyboard_skin_title = 2131361927;
        public static final int preference_keyboard_skin_summary = 2131361928;
        public static final int preference_keyboard_android_default = 2131361929;
        public static final int preference_keyboard_simeji_land = 2131361957;
        public static final int preference_keyboard_simeji_port = 2131361958;
        public static final int preference_keyboard_simeji_land_layout_setting = 2131361959;
        public static final int preference_keyboard_simeji_land_layout_setting_full = 2131361960;
        public static final int preference_keyboard_simeji_land_layout_setting_right = 2131361961;
        public static final int preference_keyboard_simeji_land_layout_setting_left = 2131361962;
        public static final int preference_keyboard_metal = 2131361931;
        public static final int preference_keyboard_simple = 2131361930;
        public static final int preference_candidate_size_title = 2131361932;
        public static final int preference_candidate_size_summary = 2131361933;
        public static final int preference_halfspace_key_title = 2131361934;
        public static final int preference_halfspace_key_summary = 2131361935;
        public static final int preference_keyboard_ja_menu = 2131361936;
        public static final int preference_keyboard_simeji_ja_flick = 2131361950;
        public static final int preference_keyboard_simeji_ja_flickguide = 2131361951;
        public static final int preference_keyboard_simeji_ja_bell = 2131361952;
        public static final int preference_keyboard_simeji_ja_toggle = 2131361953;
        public static final int preference_keyboard_simeji_ja_qwerty = 2131361954;
        public static final int preference_keyboard_simeji_ja_qwerty_ex = 2131361955;
        public static final int preference_keyboard_simeji_ja_azerty = 2131361956;
        public static final int preference_keyboard_en_menu = 2131361944;
        public static final int preference_keyboard_simeji_en_flick = 2131361964;
        public static final int preference_keyboard_simeji_en_flickguide = 2131361965;
        public static final int preference_keyboard_simeji_en_toggle = 2131361966;
        public static final int preference_keyboard_simeji_en_qwerty = 2131361967;
        public static final int preference_keyboard_simeji_en_qwerty_ex = 2131361968;
        public static final int preference_keyboard_simeji_en_azerty = 2131361969;
        public static final int preference_dictionary_menu = 2131361986;
        public static final int preference_dictionary_menu_cloud = 2131361987;
        public static final int preference_dictionary_menu_ja = 2131361988;
        public static final int preference_dictionary_menu_zhcn = 2131361989;
        public static final int preference_conversion_menu = 2131361970;
        public static final int preference_prediction_title = 2131361971;
        public static final int preference_prediction_summary = 2131361972;
        public static final int preference_prediction_en_title = 2131361973;
        public static final int preference_prediction_en_summary = 2131361974;
        public static final int preference_base_popup_notification_title = 2131362275;
        public static final int preference_base_popup_notification_summary = 2131362276;
        public static final int preference_qwerty_flick_title = 2131361977;
        public static final int preference_qwerty_flick__summary = 2131361978;
        public static final int preference_flick_toggle_simultaneous_title = 2131361975;
        public static final int preference_flick_toggle_simultaneous_summary = 2131361976;
        public static final int preference_auto_dict_title = 2131361991;
        public static final int preference_auto_dict_summary = 2131361992;
        public static final int preference_correct_spell_title = 2131361981;
        public static final int preference_correct_spell_summary = 2131361982;
        public static final int preference_ext_keyboard_title = 2131361979;
        public static final int preference_ext_keyboard_summary = 2131361980;
        public static final int preference_input_learning_title = 2131361983;
        public static final int preference_input_learning_summary = 2131361984;
        public static final int preference_user_dictionary_edit_words_title = 2131361993;
        public static final int preference_user_dictionary_edit_words_summary = 2131361994;
        public static final int preference_user_dictionary_edit_words_summary_cloud = 2131361995;
        public static final int preference_user_dictionary_edit_words_summary_ja = 2131361996;
        public static final int preference_user_dictionary_edit_words_summary_en = 2131361997;
        public static final int preference_user_dictionary_edit_words_summary_zhcn = 2131361998;
        public static final int preference_user_dictionary_clear_user_title = 2131362001;
        public static final int preference_user_dictionary_clear_user_summary = 2131362002;
        public static final int preference_user_dictionary_textstamp_title = 2131362003;
        public static final int preference_user_dictionary_textstamp_summary = 2131362004;
        public static final int preference_user_dictionary_clear_learning_title = 2131361999;
        public static final int preference_user_dictionary_clear_learning_summary = 2131362000;
        public static final int preference_aboutime_menu = 2131361985;
        public static final int preference_about_version = 2131361885;
        public static final int preference_about_system_info = 2131361886;
        public static final int preference_about_termofuse = 2131361887;
        public static final int preference_about_logsession = 2131361888;
        public static final int preference_about_logsession_detail = 2131361889;
        public static final int preference_about_privacy = 2131361890;
        public static final int preference_about_oss = 2131361891;
        public static final int preference_about_sendinfo = 2131361892;
        public static final int preference_about_privacypolicy = 2131361893;
        public static final int preference_about_facebook_page = 2131361894;
        public static final int preference_about_google_plus = 2131361895;
        public static final int preference_about_rate_title = 2131362771;
        public static final int preference_about_rate_summary = 2131362772;
        public static final int preference_my_skin_instruction = 2131362333;
        public static final int preference_my_skin_no_activity_gallery_found = 2131362334;
        public static final int preference_my_skin_no_activity_crop_found = 2131362335;
        public static final int preference_my_skin_no_selected_image_found = 2131362336;
        public static final int preference_local_skin_recently_used_skin_instruction = 2131362331;
        public static final int preference_local_skin_recently_used_skin_no_history = 2131362332;
        public static final int preference_local_skin_recently_used_skin_sub_title = 2131362330;
        public static final int preference_local_skin_recently_used_skin_title = 2131362329;
        public static final int preference_keyboard_preview = 2131361875;
        public static final int preference_keyboard_preview_dropdown_option_01 = 2131361879;
        public static final int preference_keyboard_preview_dropdown_option_02 = 2131361880;
        public static final int preference_keyboard_preview_dropdown_option_03 = 2131361881;
        public static final int preference_keyboard_preview_share_name = 2131361882;
        public static final int preference_keyboard_preview_share_local_skin_text = 2131361883;
        public static final int preference_keyboard_preview_share_change_skin_text = 2131361884;
        public static final int preference_yesno_dialog_button_yes = 2131361876;
        public static final int preference_yesno_dialog_button_no = 2131361877;
        public static final int preference_yesno_dialog_title_really_delete = 2131361878;
        public static final int preference_keyboard_preview_button_title_return = 2131362325;
        public static final int preference_keyboard_preview_button_title_share = 2131362326;
        public static final int preference_keyboard_preview_button_title_apply = 2131362327;
        public static final int preference_setting_if_cannot_show_image = 2131362337;
        public static final int preference_keyboard_preview_textview_change_color = 2131362328;
        public static final int preference_local_skin_title = 2131362313;
        public static final int preference_local_skin_sub_title = 2131362314;
        public static final int preference_local_skin_instruction = 2131362315;
        public static final int preference_local_skin_menu = 2131362312;
        public static final int preference_local_skin_explain = 2131362316;
        public static final int preference_local_skin_filepath = 2131362317;
        public static final int preference_local_skin_fordetail = 2131362318;
        public static final int preference_local_skin_howto = 2131362320;
        public static final int preference_local_skin_installed = 2131362321;
        public static final int preference_local_skin_is_max = 2131362322;
        public static final int preference_local_img_no = 2131362319;
        public static final int set_skin_dialog_title = 2131362323;
        public static final int set_skin_dialog_msg = 2131362324;
        public static final int preference_kana_key_title = 2131362338;
        public static final int preference_kana_key_summary = 2131362339;


    	/**
    	 * Share Skin Setting Start
    	 */
		public static final int preference_skin_menu = 2131362302;
		public static final int preference_skin_downloading = 2131362305;
		public static final int preference_skin_complete_downloading = 2131362306;
		public static final int preference_share_skin_title = 2131362303;
		public static final int preference_share_skin_summary = 2131362304;
		public static final int preference_installed_mushroom = 2131362189;
		public static final int preference_skin_installed = 2131362307;
		public static final int preference_skin_fail_downloading = 2131362308;
		public static final int preference_skin_fail_downloading2 = 2131362309;
		public static final int preference_skin_fail_downloading3 = 2131362310;
    	/**
    	 * Share Skin Setting End
    	 */

		
		
		/**
		 * Ranking Setting Start
		 */
		public static final int ranking_sys_title = 2131362781;
		public static final int ranking_sys_rank = 2131362782;
		public static final int ranking_sys_add = 2131362783;
		public static final int ranking_sys_title_one = 2131362784;
		public static final int ranking_sys_title_two = 2131362785;
		public static final int ranking_sys_shared = 2131362787;
		public static final int ranking_sys_add_dic = 2131362786;
		public static final int ranking_sys_up_text = 2131362788;
		public static final int ranking_sys_transfor_text = 2131362789;
		public static final int ranking_sys_load_full = 2131362790;
		public static final int ranking_sys_more = 2131362791;
		public static final int ranking_sys_download_fail = 2131362793;
		public static final int ranking_sys_download_again = 2131362792;
		public static final int ranking_touroku = 2131362797;
        public static final int ranking_add_dic_title = 2131362798;
        public static final int ranking_network_nosignal = 2131362801;
        public static final int ranking_btn_refresh = 2131362802;
        public static final int ranking_sys_last_result_date = 2131362804;
        public static final int ranking_sys_info_preference_title = 2131362805;
        public static final int ranking_sys_info_preference_text_1 = 2131362806;
        public static final int ranking_sys_info_preference_text_2 = 2131362807;
        public static final int preference_ranking_menu = 2131362795;
        public static final int preference_no_network = 2131362796;
        public static final int preference_fail_download = 2131362803;
        public static final int ranking_kaomoji_dialog_title = 2131363030;
        public static final int ranking_kaomoji_dialog_ok = 2131363031;
        public static final int ranking_kaomoji_dialog_cancel = 2131363032;
        public static final int ranking_kaomoji_dialog_content = 2131363033;
        public static final int ranking_kaomoji_add_tips = 2131363034;
        public static final int ranking_kaomoji_delete_tips = 2131363035;
        public static final int ranking_kaomoji_tips_ok_button = 2131363071;
        /**
         * Ranking Setting End
         */
        
        /**
         * Preference Cloud Input Engine
         */
        public static final int preference_hard_keyboard = 2131362217;
        public static final int preference_hard_input_verifier_title = 2131362218;
        public static final int preference_hard_input_verifier_summary = 2131362219;
        public static final int preference_single_candidats_line_title = 2131362220;
        public static final int preference_single_candidats_line_summary = 2131362221;
        public static final int preference_full_screen_land_title = 2131362222;
        public static final int preference_full_screen_land_summary = 2131362223;
        
        public static final int preference_cloud_engine_title = 2131362224;
        public static final int preference_cloud_engine_summary = 2131362225;
        public static final int preference_cloud_service = 2131362908;
        
        /**
         *  Preference conversion base
         */
        public static final int preference_funny_convert_title = 2131361915;
        public static final int preference_funny_convert_summary = 2131361916;
        
        public static final int preference_social_ime_title = 2131362226;
        public static final int preference_social_ime_summary = 2131362227;
        
        public static final int preference_key_off = 2131362228;
        public static final int preference_key_sound_simple = 2131362229;
        public static final int preference_key_sound_typewriter = 2131362230;
        public static final int preference_key_sound_system = 2131362231;
        
        //Setting Simeji keyboard
        
        public static final int preference_keyboard_advanced_title = 2131361946;
        public static final int preference_keyboard_advanced_summary = 2131361947;
        public static final int preference_candy_key_title = 2131362341;
        public static final int preference_candy_key_summary = 2131362342;
        
        //setting num keyboard
        public static final int preference_keyboard_simeji_num_qwerty = 2131362234;
        public static final int preference_keyboard_simeji_num_tenkey = 2131362235;
        public static final int preference_num_input_style_title = 2131362236;
        public static final int preference_num_keyboard = 2131362232;

		//Import and export dictionary
		public static final int preference_import_dictionary_title = 2131362243;
		public static final int preference_import_dictionary_summary = 2131362244;
		public static final int preference_export_dictionary_title = 2131362245;
		public static final int preference_export_dictionary_summary = 2131362246;
        public static final int preference_sync_dictionary_title = 2131362241;
        public static final int preference_sync_dictionary_summary = 2131362242;
        public static final int preference_menber_dictionary_title = 2131362239;
        public static final int preference_menber_dictionary_summary = 2131362240;

        public static final int preference_broadcast_receiver_menu = 2131362287;
        public static final int preference_external_connection_title = 2131362288;
        public static final int preference_external_connection_summary = 2131362289;
        public static final int preference_social_dictionary_menu = 2131362290;
        public static final int preference_social_dictionary_title = 2131362291;
        public static final int preference_social_dictionary_summary = 2131362292;
        public static final int preference_motion_launcher_menu = 2131362007;
        public static final int preference_motion_launcher_title = 2131362008;
        public static final int preference_motion_launcher_summary = 2131362009;
        public static final int preference_mushroom_menu = 2131362010;
        public static final int preference_mimiyori_summary = 2131362773;
        public static final int preference_item_name = 2131362982;

        public static final int provider_setting_item_title_cloud_input = 2131362988;
        public static final int provider_setting_item_title_dictionary = 2131362993;
        public static final int provider_setting_item_title_flick_only = 2131362990;
        public static final int provider_setting_item_title_height = 2131362992;
        public static final int provider_setting_item_title_key_top_font_color = 2131362994;
        public static final int provider_setting_item_title_keyboard_layout = 2131362989;
        public static final int provider_setting_item_title_left_right = 2131362991;
        public static final int provider_setting_item_title_setting_detail = 2131362997;
        public static final int provider_setting_item_title_translation = 2131362995;
        public static final int provider_setting_item_title_twitter = 2131362996;
        public static final int provider_setting_keyboard_layout_en_9_key = 2131363002;
        public static final int provider_setting_keyboard_layout_en_qwerty = 2131363003;
        public static final int provider_setting_keyboard_layout_en_title = 2131363001;
        public static final int provider_setting_keyboard_layout_ja_9_key = 2131362999;
        public static final int provider_setting_keyboard_layout_ja_qwerty = 2131363000;
        public static final int provider_setting_keyboard_layout_ja_title = 2131362998;
        public static final int provider_setting_keyboard_layout_more = 2131363004;
        public static final int provider_setting_toast_cloud_input_off = 2131363006;
        public static final int provider_setting_toast_cloud_input_on = 2131363005;
        public static final int provider_setting_toast_flick_only_off = 2131363008;
        public static final int provider_setting_toast_flick_only_on = 2131363007;
        public static final int purchase_not_available = 2131362829;
        public static final int query_try_again_later = 2131362831;
        public static final int quick_switch_cancel = 2131362539;
        public static final int quick_switch_close = 2131362542;
        public static final int quick_switch_detail = 2131362543;
        public static final int quick_switch_keyboard = 2131362545;
        public static final int quick_switch_keyboard_left = 2131362546;
        public static final int quick_switch_keyboard_right = 2131362547;
        public static final int quick_switch_menu_cloud_tag = 2131362544;
        public static final int quick_switch_on = 2131362540;
        public static final int quick_switch_safe_text = 2131362541;
        public static final int record_no_internet = 2131362410;
        public static final int removead_dialog_lbtn = 2131362946;
        public static final int removead_dialog_lbtn_bought = 2131362948;
        public static final int removead_dialog_msg = 2131362944;
        public static final int removead_dialog_msg_bought = 2131362947;
        public static final int removead_dialog_rbtn = 2131362945;
        public static final int removead_dialog_title = 2131362943;
        public static final int reset_skin = 2131362297;
        public static final int resource_name = 2131362385;
        public static final int reward_archive = 2131362825;
        public static final int reward_dialog_share_text = 2131362894;
        public static final int reward_dialog_text = 2131362893;
        public static final int reward_notice_button = 2131362889;
        public static final int reward_notice_text_bottom = 2131362891;
        public static final int reward_notice_text_expiry_date = 2131362892;
        public static final int reward_notice_text_top = 2131362890;
        public static final int reward_share_button = 2131362895;
        public static final int safe_detail_text = 2131362551;
        public static final int safe_mode_btn_off_text = 2131362549;
        public static final int safe_mode_btn_on_text = 2131362548;
        public static final int safe_toast_disable_text = 2131362552;
        public static final int safe_toast_text = 2131362550;
        public static final int security_mode_on = 2131362662;
        public static final int select_all = 2131363097;
        public static final int select_delete = 2131363098;
        public static final int setting_aadictionary = 2131362759;
        public static final int setting_aadictionarysummary = 2131362760;
        public static final int setting_about_about = 2131362666;
        public static final int setting_about_category_feedback = 2131362668;
        public static final int setting_about_feedback_title = 2131362667;
        public static final int setting_about_infor = 2131362663;
        public static final int setting_about_known = 2131362664;
        public static final int setting_about_mimiyori = 2131362665;
        public static final int setting_about_mimiyori_detail = 2131362669;
        public static final int setting_autocap = 2131362711;
        public static final int setting_autoenter = 2131362712;
        public static final int setting_autoentersummary = 2131362713;
        public static final int setting_cloud_endhint = 2131362922;
        public static final int setting_cloud_isopen = 2131362921;
        public static final int setting_cloud_openhint = 2131362923;
        public static final int setting_cloud_opensoon = 2131362920;
        public static final int setting_cloud_purchse_cancel = 2131362928;
        public static final int setting_cloud_purchse_m1 = 2131362925;
        public static final int setting_cloud_purchse_ok = 2131362927;
        public static final int setting_cloud_purchse_report = 2131362926;
        public static final int setting_cloud_purchse_report_fail = 2131362929;
        public static final int setting_cloud_purchse_title = 2131362924;
        public static final int setting_cloud_removead = 2131362690;
        public static final int setting_cloud_removead_summary = 2131362691;
        public static final int setting_cloud_renew = 2131362919;
        public static final int setting_cloud_services = 2131362682;
        public static final int setting_cloud_servicessummary = 2131362683;
        public static final int setting_cloud_skin_summary = 2131362693;
        public static final int setting_cloud_skin_title = 2131362692;
        public static final int setting_cloud_syn = 2131362686;
        public static final int setting_cloud_syn_summary = 2131362687;
        public static final int setting_cloud_tran = 2131362688;
        public static final int setting_cloud_tran_summary = 2131362689;
        public static final int setting_cloud_words = 2131362684;
        public static final int setting_cloud_words_summary = 2131362685;
        public static final int setting_clouddictionary = 2131362715;
        public static final int setting_clouddictionary_update_finish = 2131362717;
        public static final int setting_clouddictionarysummary = 2131362716;
        public static final int setting_convert = 2131362671;
        public static final int setting_convert_cloud = 2131362696;
        public static final int setting_convert_cloudsummary = 2131362697;
        public static final int setting_convert_common = 2131362695;
        public static final int setting_convert_social_ime_message = 2131362058;
        public static final int setting_convert_social_ime_title = 2131362057;
        public static final int setting_convertenglish = 2131362709;
        public static final int setting_convertjapanese = 2131362706;
        
    }
}
