/*
 * Shared key names and codes for the dictation app: bundle extras passed between screens,
 * preference keys for stored account and class data, command and type codes, and fixed values used
 * when sharing.
 */
package com.valtalin.tingxiebao;

public class TingXieBaoConstants {
	//输入文本区字符串
	public final static String UPDATE_TEXT_INFO = "update_text_content";
	public final static String MODIFY_TEXT_CONTENT = "modify_text_content";
	
	//返回
	public static final int TEXT_CHECK_RETURN_NOTHING = 1;
	public static final int TEXT_CHECK_RETURN_RELISTEN = 0;
	public static final String TEXT_CHECK_RETURN_CMD = "text_check_return_cmd";
	
	//正在听写要验证的内容
	public static final String TEXT_CIYU_ARRAY_LIST = "text_ciyu_array_list";
	
	//指令
	public static final String TEXT_HANDLE_COMMAND = "text_handle_command";
	
	/**
	 * The check screen reads TEXT_CHECK_CMD with Bundle.getInt, so a missing key means TEXT_CHECK
	 * (0); in review mode TEXT_CHECK_RESULT_INDEX picks the stored result, also defaulting to 0.
	 */
	public static final String TEXT_CHECK_CMD = "text_check_cmd";
	public static final String TEXT_CHECK_RESULT_INDEX = "text_check_result_index";
	public static final int TEXT_CHECK = 0;
	public static final int TEXT_CHECK_RESULT_REVIEW = 1;
	
	//教学片段的种类
	public final static String TEXT_TYPE = "text_type";
	public final static int TEXT_TYPE_WORD = 0;		//词
	public final static int TEXT_TYPE_PHRASE = 1;	//词组
	
	//ID of teach location 
	public final static String TEXT_LOCATION_STR = "text_location";
	 
	//共享str
	public final static String CHOOSE_CONFIG_TAB = "TINGXIEBAO.CHOOSE.CONFIG.TAB";	//选择配置文件栏目
	public final static String RANDOM_MODE = "RANDOM.MODE";	//随机模式
	public final static String PICTURE_2_SHARE_URL = "picture_2_share_url";  //要分享的图片
	public final static String PICTURE_2_SHARE_IN_LOCAL = "picture_2_share_in_local"; //要分享的本地图片路径
	public final static String NO_REMINDER = "NO.REMINDER";
	public final static String NO_REMINDER_WEB_WRITING_WORD = "NO.REMINDER.WEB.WRITING.WORD";
	public final static String NO_REMINDER_WEB_WRITING_PHRASE = "NO.REMINDER.WEB.WRITING.PHRASE";
	public final static String TEXT_2_SHARE = "text_2_share";		//要分享的课文
	public final static String TEXT_2_SHARE_TITLE = "text_2_share_title";		//要分享的课文标题
	/**
	 * Keys for the total score and the JSON text of a checked result in the bundle returned by the
	 * check screen.
	 */
	public final static String LISTEN_SCORE = "TINGXIEBAO.LISTEN.SCORE";
	public final static String LISTEN_RESULT = "TINGXIEBAO.LISTEN.RESULT";
	public final static String STORED_TEXT_CHECK_RESULTS = "stored_text_check_results";
	
	public static final String CREATOR_NAME_STRING = "creator_name";		//创建者名字
	public static final String CREATOR_NICK_NAME_STRING = "creator_nickname";		//创建者昵称
	
    public static final String TEXT_CONTENT_STRING = "text_content";		//课文内容
    public static final String TEXT_CONTENT_ARRAY_LIST = "text_content_array_list";		//课文数组
    /**
     * One-letter key names for a word and its score.
     */
    public static final String TEXT_CIYU = "c"; //词语
    public static final String TEXT_CIYU_SCORE = "s"; //得分
    
    public static final String TEXT_CONTENT_COMPLICT = "text_content_complict";
    
    public static final String TEXT_LANGUAGE_STRING = "language";		//课文语言
    /**
     * Used for the text title both when opening the check screen and in the relisten bundle it
     * returns.
     */
    public static final String TEXT_TITLE_STRING = "text_title";		//课文标题
    /**
     * The check screen expects this field in a successful submit reply.
     */
    public static final String TEXT_ID_STRING = "text_id";				//课文ID
    public static final String CLASS_ID_STRING = "class_id";		//所属班级ID
	public static final String COURSE_STRING = "class_course";		//所属课程名称
    
    public static final String RECORD_TIME = "recored_time";		//发表时间
    public static final String DOWN_TEXT_IDS_STRING = "TINGXIEBAO.DOWN.TEXT.IDS"; //已经下载了的课文id	 	 
    
    public static final String CLASS_LIST_STRING_V07 = "class_list_v07";
    public static final String DELETE_FLAG_STRING = "delete_flag"; //删除标志
    public static final String USED_TIMES = "USED.TIMES"; //使用次数
    
    public static final String SFT_ICON_URL = "http://dictation.example/icon.png";
    public static final String SFT_DOWN_URI = "安卓下载地址: http://dictation.example/download.apk";
    
    //android store key
    public static final String LAST_LOGIN_TIME = "TINGXIEBAO.LAST.LOGIN.TIME"; //上次登陆时间
    public static final String STORED_NICK_NAME = "STORED_NAME";
    public static final String STORED_CLASS_NO = "STORED_CLASS_NO";
    public static final String STORED_CLASS_TYPE = "STORED_CLASS_TYPE";
    public static final String STORED_CITY = "STORED_CITY";
    public static final String STORED_SCHOOL = "STORED_SCHOOL";
    public static final String STORED_PROVINCE = "STORED_PROVINCE";
    public static final String STORED_DISTRICT = "STORED_DISTRICT";
    /**
     * Stored as a string preference and parsed as an integer class id when the check screen
     * starts.
     */
    public static final String STORED_CLASS_ID = "STORED_CLASS_ID";
    public static final String STORED_ENTER_YEAR = "STORED_ENTER_YEAR";
    
    /**
     * 1000 × 60 × 60 = 3,600,000, so this duration is in milliseconds.
     */
    public static final int RELOGIN_DURATION = 1000*60*60; //3600秒
    
    //网络命令请求码
    public static final int ASK_4_SHARE_INTERVAL = 1; //请求分享间隔
    public static final String ASK_4_LOGIN = "TINGXIEBAO.ASK.4.LOGIN";
    public static final String ASK_4_LOGIN_SILENT = "TINGXIEBAO.ASK.4.LOGIN.SILENT";
    public static final String ASK_4_CLASS_DETAIL = "TINGXIEBAO.ASK.4.CLASS.DETAIL";
    public static final String ASK_TAB_4_SYNC_TEXT = "TINGXIEBAO.ASK.TAB.4.SYNC.TEXT";
    public static final String TAB_SYNC_TEXT_FINISHED = "TINGXIEBAO.TAB.SYNC.TEXT.FINISHED";
    
    /**
     * Preference keys read when the check screen starts: user name, password and last login
     * status, the last read as a boolean.
     */
    public static final String USER_NAME_STRING = "TINGXIEBAO.USER.NAME";
    public static final String PASSWORD_STRING = "TINGXIEBAO.PASSWORD";
    public static final String LOGIN_STATUS_STRING = "TINGXIEBAO.STATUS";
  //微博分享
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "http://dictation.example";
    public static final String WEIBO_SCOPE = "all";
}
