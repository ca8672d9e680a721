package com.valtalin.tingxiebao;

public final class R {

    public static final class array {
        public static final int api_types = 2131099648;
        public static final int examples = 2131099649;
        public static final int preference_entries_tts_music = 2131099652;
        public static final int preference_entries_tts_role = 2131099650;
        public static final int preference_values_tts_music = 2131099653;
        public static final int preference_values_tts_role = 2131099651;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int weibosdk_dialog_title_blue = 2131165186;
        public static final int weibosdk_text_num_gray = 2131165185;
        public static final int weibosdk_transparent = 2131165184;
    }

    public static final class dimen {
        public static final int btn_demo_margin_h = 2131230723;
        public static final int btn_demo_padding = 2131230724;
        public static final int common_view_margin = 2131230725;
        public static final int dialpad_header_btn_height = 2131230728;
        public static final int dialpad_header_btn_with = 2131230727;
        public static final int padding_large = 2131230722;
        public static final int padding_medium = 2131230721;
        public static final int padding_small = 2131230720;
        public static final int text_introduction_size = 2131230726;
        public static final int weibosdk_dialog_bottom_margin = 2131230732;
        public static final int weibosdk_dialog_left_margin = 2131230729;
        public static final int weibosdk_dialog_right_margin = 2131230731;
        public static final int weibosdk_dialog_top_margin = 2131230730;
    }

    public static final class drawable {
        public static final int backgroud = 2130837504;
        public static final int bg_btn = 2130837505;
        public static final int bg_content = 2130837506;
        public static final int bg_delwords = 2130837507;
        public static final int bg_delwords_nor = 2130837508;
        public static final int bg_delwords_sel = 2130837509;
        public static final int bg_title = 2130837510;
        public static final int close_normal = 2130837511;
        public static final int close_press = 2130837512;
        public static final int close_selector = 2130837513;
        public static final int correct_checked = 2130837514;
        public static final int correct_unchecked = 2130837515;
        public static final int del_pic = 2130837516;
        public static final int delete = 2130837517;
        public static final int dialog_bg = 2130837518;
        public static final int filedialog_file = 2130837519;
        public static final int filedialog_folder = 2130837520;
        public static final int filedialog_folder_up = 2130837521;
        public static final int filedialog_root = 2130837522;
        public static final int filedialog_wavfile = 2130837523;
        public static final int filedialog_wordfile = 2130837524;
        public static final int ic_action_search = 2130837525;
        public static final int ic_launcher = 2130837526;
        public static final int icon = 2130837527;
        public static final int icon_delwords = 2130837528;
        public static final int image_background = 2130837529;
        public static final int info_detail = 2130837530;
        public static final int itemcolor = 2130837531;
        public static final int listen = 2130837532;
        public static final int map_detail = 2130837533;
        public static final int minus = 2130837534;
        public static final int plus = 2130837535;
        public static final int preference = 2130837536;
        public static final int score100 = 2130837537;
        public static final int score60minus = 2130837538;
        public static final int score60plus = 2130837539;
        public static final int score70plus = 2130837540;
        public static final int score80plus = 2130837541;
        public static final int score90 = 2130837542;
        public static final int score91 = 2130837543;
        public static final int score92 = 2130837544;
        public static final int score93 = 2130837545;
        public static final int score94 = 2130837546;
        public static final int score95 = 2130837547;
        public static final int score96 = 2130837548;
        public static final int score97 = 2130837549;
        public static final int score98 = 2130837550;
        public static final int score99 = 2130837551;
        public static final int share2friends_icon = 2130837552;
        public static final int share2qq = 2130837553;
        public static final int share2sms = 2130837554;
        public static final int share2wechat = 2130837555;
        public static final int share2weibo = 2130837556;
        public static final int share_to_time_line_icon = 2130837557;
        public static final int tab_bg = 2130837558;
        public static final int tab_bg_selected = 2130837559;
        public static final int tab_bg_selector = 2130837560;
        public static final int tab_bg_unselected = 2130837561;
        public static final int tab_divider = 2130837562;
        public static final int tab_text_selector = 2130837563;
        public static final int title_logo = 2130837564;
        public static final int voipvoice_hangupgray = 2130837565;
        public static final int voipvoice_red_hangup_normal = 2130837566;
        public static final int wallet_checkbox_checked = 2130837567;
        public static final int wallet_checkbox_normal = 2130837568;
        public static final int weibosdk_bg_btn = 2130837569;
        public static final int weibosdk_bg_content = 2130837570;
        public static final int weibosdk_bg_delwords = 2130837571;
        public static final int weibosdk_bg_delwords_nor = 2130837572;
        public static final int weibosdk_bg_delwords_sel = 2130837573;
        public static final int weibosdk_bg_title = 2130837574;
        public static final int weibosdk_close_normal = 2130837575;
        public static final int weibosdk_close_press = 2130837576;
        public static final int weibosdk_close_selector = 2130837577;
        public static final int weibosdk_del_pic = 2130837578;
        public static final int weibosdk_dialog_bg = 2130837579;
        public static final int weibosdk_icon_delwords = 2130837580;
        public static final int weibosdk_image_background = 2130837581;
        public static final int weibosdk_title_logo = 2130837582;
        public static final int write = 2130837583;
        public static final int write0 = 2130837584;
        public static final int wrong_checked = 2130837585;
    }

    public static final class id {
        public static final int add_new_phrase = 2131492926;
        public static final int all_check_list_exit = 2131492893;
        public static final int all_check_list_view = 2131492894;
        public static final int all_check_result_delete_button = 2131492892;
        public static final int all_check_result_detail_button = 2131492891;
        public static final int apiCancel = 2131492879;
        public static final int auth = 2131492870;
        public static final int btnCancel = 2131492904;
        public static final int btnSave = 2131492917;
        public static final int btnSubmit = 2131492910;
        public static final int btn_share2friends = 2131492958;
        public static final int btn_share2timeline = 2131492959;
        public static final int btn_share2weibo = 2131492963;
        public static final int btnarea = 2131492868;
        public static final int btngiveup = 2131492916;
        public static final int button1 = 2131492901;
        public static final int button2 = 2131492902;
        public static final int button3 = 2131492900;
        public static final int cfmPwd = 2131492946;
        public static final int checkTextTitle = 2131492979;
        public static final int check_4_ciyu = 2131492973;
        public static final int check_button = 2131492974;
        public static final int check_result_str = 2131492890;
        public static final int chooseclasses = 2131492889;
        public static final int ciyu_list = 2131492981;
        public static final int classNumber = 2131492908;
        public static final int classShare2QQ = 2131492911;
        public static final int classShare2WeChat = 2131492913;
        public static final int classShare2Weibo = 2131492912;
        public static final int classType = 2131492899;
        public static final int content = 2131492922;
        public static final int course = 2131492919;
        public static final int delete_phrase = 2131492929;
        public static final int enterYear = 2131492907;
        public static final int fetachSmsRndomCodeBtn = 2131492932;
        public static final int fetchSmsRandomCodeEdit = 2131492931;
        public static final int filedialogitem_img = 2131492934;
        public static final int filedialogitem_name = 2131492935;
        public static final int filedialogitem_path = 2131492936;
        public static final int history_list_view = 2131492867;
        public static final int history_plan_delete_button = 2131492924;
        public static final int history_plan_detail_button = 2131492923;
        public static final int intervalSpinner = 2131492886;
        public static final int language = 2131492918;
        public static final int listenTimeSpinner = 2131492887;
        public static final int listenWeibo = 2131492878;
        public static final int listen_history_button = 2131492888;
        public static final int loginPhone = 2131492937;
        public static final int loginPwd = 2131492938;
        public static final int loginRandomCodeBtn = 2131492940;
        public static final int loginRandomCodeEdit = 2131492939;
        public static final int menu_settings = 2131492982;
        public static final int name = 2131492906;
        public static final int newPhraseBtn = 2131492865;
        public static final int newWordBtn = 2131492864;
        public static final int next = 2131492875;
        public static final int one_phrase = 2131492925;
        public static final int openFile = 2131492876;
        public static final int pause = 2131492874;
        public static final int phone = 2131492930;
        public static final int phrase = 2131492928;
        public static final int phrase_list_view = 2131492927;
        public static final int previous = 2131492872;
        public static final int pwd = 2131492945;
        public static final int qq_share2friends = 2131492955;
        public static final int qq_share2qqexit = 2131492954;
        public static final int qq_text2share = 2131492956;
        public static final int randomButton = 2131492881;
        public static final int regNickName = 2131492944;
        public static final int regPhone = 2131492943;
        public static final int relisten_all_button = 2131492977;
        public static final int relisten_wrong_button = 2131492978;
        public static final int rlTitle = 2131492948;
        public static final int rsbtnClose = 2131492949;
        public static final int rsbtnSend = 2131492951;
        public static final int rsetEdit = 2131492952;
        public static final int school = 2131492905;
        public static final int scoreView = 2131492953;
        public static final int seekbar = 2131492942;
        public static final int seekbar_container = 2131492941;
        public static final int share2wechatexit = 2131492957;
        public static final int share2weiboexit = 2131492962;
        public static final int shareapp2qq = 2131492966;
        public static final int shareapp2sms = 2131492969;
        public static final int shareapp2wechat = 2131492968;
        public static final int shareapp2weibo = 2131492967;
        public static final int show = 2131492884;
        public static final int smsVerfiyCode = 2131492947;
        public static final int spinner1 = 2131492896;
        public static final int spinner2 = 2131492897;
        public static final int spinner3 = 2131492898;
        public static final int spinnerarea = 2131492883;
        public static final int sso = 2131492871;
        public static final int staticsResult = 2131492980;
        public static final int stopListen = 2131492873;
        public static final int storeResultButton = 2131492976;
        public static final int submitWord = 2131492880;
        public static final int synchText = 2131492866;
        public static final int tabicon = 2131492971;
        public static final int tabsLayout = 2131492970;
        public static final int tabsText = 2131492972;
        public static final int text2share = 2131492960;
        public static final int textArea = 2131492882;
        public static final int textContent = 2131492921;
        public static final int textTile = 2131492950;
        public static final int textTitle = 2131492920;
        public static final int textViewName = 2131492914;
        public static final int textViewPcode = 2131492915;
        public static final int text_check_exit_button = 2131492975;
        public static final int tingxie = 2131492869;
        public static final int tingxiebao_sn4sync = 2131492895;
        public static final int tingxiebao_sn_button = 2131492903;
        public static final int tingxiebao_sn_edittext = 2131492909;
        public static final int vw1 = 2131492933;
        public static final int wechat_image2share = 2131492961;
        public static final int weibo_image2share = 2131492965;
        public static final int weibo_text2share = 2131492964;
        public static final int wordEdit = 2131492885;
        public static final int writeWord = 2131492877;
    }

    public static final class layout {
        public static final int activity_book = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int all_text_check_list = 2130903042;
        public static final int all_text_check_main = 2130903043;
        public static final int check_4_serial_no_sync = 2130903044;
        public static final int city_db = 2130903045;
        public static final int city_db_item = 2130903046;
        public static final int class_text = 2130903047;
        public static final int class_text_list = 2130903048;
        public static final int class_text_phrase = 2130903049;
        public static final int class_text_phrase_list_item = 2130903050;
        public static final int fetch_sms_verify_code = 2130903051;
        public static final int filedialogitem = 2130903052;
        public static final int login = 2130903053;
        public static final int myspinner = 2130903054;
        public static final int preference_dialog_seekbar = 2130903055;
        public static final int preference_seekbar = 2130903056;
        public static final int register = 2130903057;
        public static final int risesuggestion_view = 2130903058;
        public static final int score100_dialog = 2130903059;
        public static final int share2qq = 2130903060;
        public static final int share2wechat = 2130903061;
        public static final int share2weibo = 2130903062;
        public static final int share_app2sns_dialog = 2130903063;
        public static final int tab_buttom_view = 2130903064;
        public static final int tabs_bg = 2130903065;
        public static final int text_check_list = 2130903066;
        public static final int text_check_main = 2130903067;
    }

    public static final class menu {
        public static final int activity_main = 2131427328;
    }

    public static final class raw {
        public static final int city = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int menu_settings = 2131296257;
        public static final int preference_default_tts_music = 2131296293;
        public static final int preference_default_tts_role = 2131296281;
        public static final int preference_default_tts_speed = 2131296285;
        public static final int preference_default_tts_volume = 2131296289;
        public static final int preference_dialog_title_tts_music = 2131296294;
        public static final int preference_dialog_title_tts_role = 2131296282;
        public static final int preference_dialog_title_tts_speed = 2131296286;
        public static final int preference_dialog_title_tts_volume = 2131296290;
        public static final int preference_key_tts_music = 2131296291;
        public static final int preference_key_tts_role = 2131296279;
        public static final int preference_key_tts_show = 2131296277;
        public static final int preference_key_tts_speed = 2131296283;
        public static final int preference_key_tts_volume = 2131296287;
        public static final int preference_title_tts = 2131296276;
        public static final int preference_title_tts_music = 2131296292;
        public static final int preference_title_tts_role = 2131296280;
        public static final int preference_title_tts_show = 2131296278;
        public static final int preference_title_tts_speed = 2131296284;
        public static final int preference_title_tts_volume = 2131296288;
        public static final int testcontent = 2131296275;
        public static final int title_activity_main = 2131296258;
        public static final int weibosdk_app_name = 2131296263;
        public static final int weibosdk_attention = 2131296259;
        public static final int weibosdk_cancel = 2131296262;
        public static final int weibosdk_close = 2131296266;
        public static final int weibosdk_comment = 2131296272;
        public static final int weibosdk_del_pic = 2131296271;
        public static final int weibosdk_delete_all = 2131296260;
        public static final int weibosdk_fav = 2131296274;
        public static final int weibosdk_forward = 2131296273;
        public static final int weibosdk_ok = 2131296261;
        public static final int weibosdk_photo = 2131296265;
        public static final int weibosdk_please_login = 2131296268;
        public static final int weibosdk_send = 2131296264;
        public static final int weibosdk_send_failed = 2131296270;
        public static final int weibosdk_send_sucess = 2131296269;
        public static final int weibosdk_share_dialog_title = 2131296267;
    }

    public static final class style {
        public static final int AppTheme = 2131361792;
    }

    public static final class xml {
        public static final int preference_tts = 2130968576;
    }
}
