/*
 * Hosts a three-tab screen and runs the account and content flows behind it: silent or
 * dialog-driven login, SMS-verified registration, syncing a class's texts into the local database,
 * and a background update download. Network calls run on plain threads and post their response
 * strings through sendResult to mHandler, whose handleMessage dispatches on the UI thread to the
 * matching handle or parse method. Those methods share state in fields such as mUserName, mPwd,
 * mLastLogin, loginSilent, mSyncTexts and the mDownloadingTextIDs queue. initMsgHandle must run
 * before any request starts, and text downloads are chained so that each result starts the next
 * one.
 */
package com.valtalin.tingxiebao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.androidextra.Base64;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.share.ShareBase;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;
import com.valtalin.util.sms.Send;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TingXieBaoTab extends TabActivity {
	/**
	 * Created in initMsgHandle during onCreate on the main thread, so its handleMessage runs on
	 * the UI thread. sendResult dereferences it without a null check, so no worker thread may post
	 * before initMsgHandle has run.
	 */
	private Handler mHandler;
	/**
	 * Message codes in msg.what: each worker thread posts exactly one of these, with the response
	 * string as msg.obj, and handleMessage switches on them.
	 */
	private static final int MSG_VERIFY_CODE_RESULT = 0;
	private static final int MSG_REGISTER_RESULT = 1;
	private static final int MSG_LOGIN_RESULT = 2;
	private static final int MSG_DOWN_TEXT_RESULT = 3;
	private static final int MSG_SYNC_TEXTS_RESULT = 4;
	private static final int MSG_NEW_VERSION_READY = 5;
	
	private TabHost mTabHost;
	/**
	 * Holds the phone number used as the account name; filled from preferences by tryLoginSilently
	 * or from whichever dialog was last confirmed.
	 */
	String mUserName;
	String mPwd;
	String mNickName;
	String mCfmPwd;
	/**
	 * Compared case-insensitively with mGenRandomCode, the six-digit code shown on the dialog
	 * button.
	 */
	String mInputRandomCode;
	EditText mPhoneEdit;
	EditText mPwdEdit;
	EditText mRandomCodeEdit;
	EditText mNickNameEdit;
	EditText mCfmPwdEdit;
	EditText mSmsVerifyCodeEdit;
	String mCreateAt;
	/**
	 * Set by parseSendResult from the SMS response and passed to register as the identifier for
	 * the SMS code.
	 */
	String mIdentifier;
	String mSmsVerifyCode;
	String mGenRandomCode;
	String mLastCityName = "";
	TingXieBaoTabReceiver mTabReceiver = null;
	/**
	 * Time of the last successful SMS request, used for a two-minute throttle; reset to 0 when the
	 * request fails so the user can retry at once.
	 */
	long sendTimeStamp = 0;
	/**
	 * True only after writeLoginInfo or when read as stored status; login clears it while a
	 * request is pending, and text sync requires it.
	 */
	Boolean mLastLogin = false;
	String mToken;
	String mAccessToken;
	ClassTextInDB mClassTextInDB;
	
	/**
	 * Safe to build from myFolderName here because static fields are initialized before any
	 * instance field initializer runs.
	 */
	File mNewVersionApkFile = new File(myFolderName+"/tingxiebao.apk");
	String downloadLink = "http://dictation.example/tingxiebao.apk";
	ProgressDialog mProgressDialog;
	static String myFolderName =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/tingxiebao";
	
	/**
	 * Queue of text IDs to fetch; an entry is set to 0 once its download has been started, so
	 * nonzero means still pending.
	 */
	int[] mDownloadingTextIDs;
	/**
	 * True only while a sync requested through handleSyncTextsResult is running; when the queue
	 * drains it triggers the completion toast and broadcast.
	 */
	private boolean mSyncTexts = false;
	/**
	 * When true, login and text downloads show no progress dialog and a successful login shows no
	 * toast.
	 */
	private boolean loginSilent = false;
	/**
	 * Last request built by login, sync, register or text download; login and text download copy
	 * it into a final local so a later request cannot swap it under the running thread.
	 */
	HttpGet httpGet;
	Activity mActivity;
	Boolean testflag = true;

	/**
	 * Lets other screens ask this activity for login, silent login, the detail form or a text sync
	 * by broadcasting an action string; every exception is swallowed so a bad broadcast cannot
	 * crash the tab host.
	 */
	public class TingXieBaoTabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				String action = intent.getAction();
				// The registered filters only deliver these exact actions; equalsIgnoreCase just
				// selects the branch.
				if (action.equalsIgnoreCase("TINGXIEBAO.ASK.4.LOGIN")) {
					ask4Login("请登陆,未注册用户请先注册！");
				}else if (action.equalsIgnoreCase("TINGXIEBAO.ASK.4.LOGIN.SILENT")) {
					tryLoginSilently();
				}else if (action.equalsIgnoreCase("TINGXIEBAO.CHOOSE.CONFIG.TAB")) {
					mTabHost.setCurrentTabByTag(CONFIG_TAB_TAG);
					Toast.makeText(mActivity, "请完成注册并登陆后再编写课文", Toast.LENGTH_LONG).show();
					ask4Login("请登陆,未注册用户请先注册！");
				}else if (action.equalsIgnoreCase("TINGXIEBAO.ASK.4.CLASS.DETAIL")) {
					// The detail form needs credentials in memory; without them the config tab is
					// selected and the login dialog opened instead.
					if(mUserName != null && mPwd != null){
						ask4DetailInfo();
					}else{
						mTabHost.setCurrentTabByTag(CONFIG_TAB_TAG);
						Toast.makeText(mActivity, "请完成注册并登陆后再编写课文", Toast.LENGTH_LONG).show();
						ask4Login("请登陆,未注册用户请先注册！");
					}
				}else if (action.equalsIgnoreCase("TINGXIEBAO.ASK.TAB.4.SYNC.TEXT")) {
					// Sync additionally requires mLastLogin, so credentials read from preferences
					// are not enough until a login has succeeded or been skipped by the hourly
					// limit.
					if(mUserName != null && mPwd != null && mLastLogin){
						syscTexts();
					}else{
						mTabHost.setCurrentTabByTag(CONFIG_TAB_TAG);
						Toast.makeText(mActivity, "请完成注册并登陆后再编写课文", Toast.LENGTH_LONG).show();
						ask4Login("请登陆,未注册用户请先注册！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Used as both the label and the tag of the third tab, so setCurrentTabByTag with it selects
	 * that tab.
	 */
	public static final String CONFIG_TAB_TAG = "配置";

	private void setupTabHost() {
		// TabActivity expects the host under android.R.id.tabhost, and setup must run before any
		// addTab call.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost); 
		mTabHost.setup();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity must be set first because dialogs, toasts and preference calls below all use
		// it.
		mActivity = this;
		mClassTextInDB = new ClassTextInDB(this);
		// register broadcast receiver
		registerBroadCastReceiver();

		setContentView(R.layout.tab_buttom_view);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Order matters: the host must exist before initTabs adds tabs, and initMsgHandle must
		// precede tryLoginSilently because the login thread posts through mHandler.
		setupTabHost();
		initTabs();
		initMsgHandle();
		tryLoginSilently();
	}

	private void initTabs() {
			
		// Removing existing tabs first keeps initTabs from duplicating tabs if it runs again.
		mTabHost.clearAllTabs();
		Intent intent = new Intent().setClass(this, TingXieBaoMain.class);
		setupTab(new TextView(this), "听写", R.drawable.listen, intent);
		
		intent = new Intent().setClass(this, TingXieBaoClass.class);
		setupTab(new TextView(this), "编写", R.drawable.write, intent);
		
		intent = new Intent().setClass(this, TtsPreferenceActivity.class);
		setupTab(new TextView(this), CONFIG_TAB_TAG, R.drawable.preference, intent);
	}
	
	/**
	 * Variant without an icon; builds a text-only indicator from tabs_bg and attaches the intent
	 * as the tab's content.
	 */
	private void setupTab(final View view, final String tag, Intent intent) {
		View tabview = createTabView(mTabHost.getContext(), tag);

		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
		mTabHost.addTab(setContent);
	}

	private void setupTab(final View view, final String tag,int drawable, Intent intent) {
        View tabview = createTabView(mTabHost.getContext(), tag,drawable);

        TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(intent);
        mTabHost.addTab(setContent);
    }

	/**
	 * Inflates the shared tab layout and fills in its label and icon; the resulting view becomes
	 * the tab indicator.
	 */
	private static View createTabView(final Context context, final String text, int drawable) {
	     View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
         TextView tv = (TextView) view.findViewById(R.id.tabsText);
         tv.setText(text);
         
        
         ImageView iv = (ImageView) view.findViewById(R.id.tabicon);
         iv.setImageResource(drawable);
        
		return view;
	}
	
	private static View createTabView(final Context context, final String text) {
	     View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
       
		return view;
	}
	
	/**
	 * If a non-empty JSON array of text IDs is stored under this key, starts downloading them and
	 * then clears the key, so a stored list is processed once.
	 */
	void tryHanldeDetailResult(){
		String text_ids = ValtaLinUtil.readMyPreferences(mActivity, "TINGXIEBAO.DOWN.TEXT.IDS");
		if(text_ids != null && text_ids.length() > 0){
			startRetrieveTexts(text_ids);
			ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.DOWN.TEXT.IDS", null);
		}
	}
	
	@Override
	protected void onResume() {
		// Drops any receiver left from an earlier registration before creating a new one, so the
		// same actions are never delivered twice.
		if(mTabReceiver != null){
    		this.unregisterReceiver(mTabReceiver);
    		mTabReceiver = null;
    	}
		registerBroadCastReceiver();
		tryHanldeDetailResult();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregistering here means broadcasts are only handled while this activity is in the
		// foreground.
		if(mTabReceiver != null){
    		this.unregisterReceiver(mTabReceiver);
    		mTabReceiver = null;
    	}
		super.onPause();
	}

	void registerBroadCastReceiver() {

		try {

			// One receiver instance is registered once per action filter; a single
			// unregisterReceiver call removes all five registrations.
			mTabReceiver = new TingXieBaoTabReceiver();

			IntentFilter mFilter = new IntentFilter(
					"TINGXIEBAO.ASK.4.LOGIN");
			registerReceiver(mTabReceiver, mFilter);
			
			IntentFilter mFilter1 = new IntentFilter(
					"TINGXIEBAO.ASK.4.LOGIN.SILENT");
			registerReceiver(mTabReceiver, mFilter1);

			IntentFilter mFilter2 = new IntentFilter(
					 "TINGXIEBAO.ASK.4.CLASS.DETAIL");
			registerReceiver(mTabReceiver, mFilter2);

			IntentFilter mFilter3 = new IntentFilter(
					"TINGXIEBAO.CHOOSE.CONFIG.TAB");
			registerReceiver(mTabReceiver, mFilter3);
			
			IntentFilter mFilter4 = new IntentFilter(
					"TINGXIEBAO.ASK.TAB.4.SYNC.TEXT");
			registerReceiver(mTabReceiver, mFilter4);
			
			
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void sendVerifyCode(final String phone) {
		// Two-minute window in milliseconds (120000). Example: a send at time t and a click at
		// t+90000 gives 90000 < 120000, so only the toast appears.
		if (System.currentTimeMillis() - sendTimeStamp < 2 * 60 * 1000) {
			Toast.makeText(mActivity, "请稍等两分钟未收到短信再试", Toast.LENGTH_LONG)
					.show();
		} else {

			DisplayProgressDiglog("请稍后，正向网络申请短信验证码");
			new Thread() {
				public void run() {
					try {
						// Runs on the worker thread; the timestamp is only updated when sendSMS
						// returns without throwing, and the result goes to hanldeVerifyCodeResult
						// on the UI thread.
						String result = Send.sendSMS(phone);
						sendTimeStamp = System.currentTimeMillis();
						sendResult(MSG_VERIFY_CODE_RESULT, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

			}.start();
		}
	}

	/**
	 * Succeeds only when the response parses and has both identifier and create_at; any missing
	 * key throws JSONException and yields false.
	 */
	public boolean parseSendResult(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			mIdentifier = jsonObj.getString("identifier");
			mCreateAt = jsonObj.getString("create_at");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * res_code 0 stores the optional class ID and name, writes the login info and opens the detail
	 * prompt; 1 reopens the register dialog; anything else shows the server reason, reports it and
	 * clears the stored login status.
	 */
	public boolean parseRegisterResult(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			int res_code = jsonObj.getInt("res_code");

			if (res_code == 0) {
				// The optional fields are in their own try so a missing class_id or name does not
				// stop writeLoginInfo below; name is Base64 text decoded as GBK.
				try {
					int class_id = jsonObj.getInt("class_id");
					if (class_id > 0)
						ValtaLinUtil.writeMyPreferences(mActivity,
								"STORED_CLASS_ID", "" + class_id);

					String b64Name = jsonObj.getString("name");
					String name = new String(Base64.decode(b64Name,
							Base64.DEFAULT),"gbk");
					ValtaLinUtil.writeMyPreferences(mActivity,
							"STORED_NAME", name);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// write login information
				writeLoginInfo();

				ask4DetailInfo();
				return true;
			} else if (res_code == 1) {
				ask4Register("短信验证码错误，请检查短信后再试！");

			} else {
				ValtaLinUtil.showResponseReason(mActivity, result);
				Toast.makeText(mActivity, "注册失败，请向开发商反馈", Toast.LENGTH_SHORT)
						.show();
				ValtaLinUtil.reportAction(mActivity, "register failed:" + res_code);
				ValtaLinUtil.writeMyPreferences(mActivity,
						"TINGXIEBAO.STATUS",
						false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only for res_code 0; along the way it may start an update download, queue text
	 * downloads and store the class ID and name, each step failing independently without affecting
	 * the result.
	 */
	public boolean parseLoginResult(String result) {
		int class_id = -1;

		try {
			JSONObject jsonObj = new JSONObject(result);
			int res_code = jsonObj.getInt("res_code");

			if (res_code == 0) {
				// check latest version
				try {
					String latestVersion = jsonObj.getString("version"); 
					String tmpVersion = ValtaLinUtil.getVer(this);
					// Versions are compared as strings, character by character; e.g. "2.1" against
					// "2.0" is greater, so a download starts, but only when Wi-Fi is connected.
					if((latestVersion.compareTo(tmpVersion) > 0) && isWifiConnected()){
						startDownloadApk(false);
					}
				} catch (Exception e) {
				}
				
				try {
					// text_ids is a JSON array string; startRetrieveTexts queues its IDs and
					// begins the download chain.
					String text_ids = jsonObj.getString("text_ids");
					if (text_ids != null) {
						startRetrieveTexts(text_ids);
					}
				} catch (JSONException e) {
				}
				try {
					 class_id = jsonObj.getInt("class_id");
					if (class_id > 0)
						ValtaLinUtil.writeMyPreferences(mActivity,
								"STORED_CLASS_ID", "" + class_id);

					String b64Name = jsonObj.getString("name");
					String name = "";
					name = new String(Base64.decode(b64Name,
									Base64.DEFAULT),"gbk");
					ValtaLinUtil.writeMyPreferences(mActivity,
							"STORED_NAME", name);
 
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}


	/**
	 * Ensures the target folder exists and then downloads on a background thread; dispPktRatio is
	 * not read.
	 */
	void startDownloadApk(final boolean dispPktRatio) {
		PrepardMyFolder();

		new Thread() {
			public void run() {

				try {
					getDataSource(downloadLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();

	}

	/**
	 * mkdir creates only the last path segment, and any exception is ignored, so a failure shows
	 * up later when the file is opened.
	 */
	void PrepardMyFolder() {
		try {
			File file = new File(myFolderName);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * The state starts as UNKNOWN so a missing Wi-Fi NetworkInfo counts as not connected; only
	 * CONNECTED returns true.
	 */
	boolean isWifiConnected(){
		boolean ret = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (null != manager) {
			 NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			 NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
			 if (null != wifiNetworkInfo) {
				wifi = wifiNetworkInfo.getState();
			 }
			
			 if (wifi == NetworkInfo.State.CONNECTED) {
				 ret = true;
			 }
		 }
		 return ret;
	}

	/**
	 * Downloads the update APK unless an identical copy is already present, then posts
	 * MSG_NEW_VERSION_READY only if the file passes the signature check.
	 */
	private void getDataSource(String strPath) throws Exception {
		
		PrepardMyFolder();

		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the size is unknown; the buffer below then falls
			// back to its minimum.
			int apkLength = conn.getContentLength();

			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// already downloaded
			if(mNewVersionApkFile.length() == apkLength && isSignedLikeThisApp(mNewVersionApkFile)){
				sendNewVersionReadyMsg();
				is.close();
				return;
			}
			FileOutputStream fos = new FileOutputStream(mNewVersionApkFile);
			// About one hundredth of the file, at least 1024 bytes. Example: 5000000 bytes gives a
			// 50000-byte buffer; an unknown length of -1 gives -1/100 = 0, so 1024.
			byte[] buf = new byte[Math.max(apkLength / 100, 1024)];

			for (;;) {

				int numread = is.read(buf);

				// read returns -1 at end of stream, which ends the copy loop.
				if (numread <= 0) {

					break;

				}
				fos.write(buf, 0, numread);
			}
			fos.close();
			// The written file is checked before announcing it; a mismatch deletes it and nothing
			// is posted.
			if (!isSignedLikeThisApp(mNewVersionApkFile)) {
				mNewVersionApkFile.delete();
				try {
					is.close();
				} catch (Exception ex) {
				}
				return;
			}
			sendNewVersionReadyMsg();
			try {
				is.close();

			} catch (Exception ex) {

			}

		}
	}
	/**
	 * True only when the archive parses, has signatures, declares this app's package name and its
	 * signature array equals the installed app's; Arrays.equals needs the same count and order.
	 * Any exception counts as false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Called from the download thread; posting through the handler moves the install dialog onto
	 * the UI thread.
	 */
	private void sendNewVersionReadyMsg() {
		if(mHandler != null){
			mHandler.sendEmptyMessage(MSG_NEW_VERSION_READY);
		}
	}
	
	/**
	 * The signature is checked again when the install button is pressed; a failing file is deleted
	 * instead of opened.
	 */
	private void notify4InstallNewVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		builder.setTitle("已经为你准备了新版本，请安装！！");
		
		builder.setPositiveButton("安装", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ValtaLinUtil.reportAction(mActivity, "install_new_version");
				if (isSignedLikeThisApp(mNewVersionApkFile)) {
					openFile(mNewVersionApkFile);
				} else {
					mNewVersionApkFile.delete();
				}
			}
		});
		
		builder.setNeutralButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}
	
	/**
	 * Hands the file to whatever activity views its MIME type, then ends the process with
	 * System.exit right after starting it.
	 */
	private void openFile(File f) {
		  Intent intent = new Intent();
		  
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		  intent.setAction(android.content.Intent.ACTION_VIEW);

		  String type = getMIMEType(f);

		  intent.setDataAndType(Uri.fromFile(f), type);

		  startActivity(intent);

		  System.exit(0);
		 }

	private String getMIMEType(File f)
	{
		 String type="";

		 String fName=f.getName();

		 String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();

		 if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||end.equals("xmf")||end.equals("ogg")||end.equals("wav"))

		 type = "audio";

		 else if(end.equals("3gp")||end.equals("mp4"))

		 type = "video";

		 else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp"))

		 type = "image";
		else if(end.equals("apk"))
		type = "application/vnd.android.package-archive";

		 else

		 type="*"; 

		 if(!end.equals("apk"))

		 type += "/*";

		 return type;
	}

	/**
	 * Stores one downloaded text and then starts the next queued download. Fields are
	 * Base64-encoded GBK text; a word-type text is stored as plain text, other types hold a JSON
	 * list that Gson turns into a List of strings.
	 */
	public boolean handleDownTextResult(String result){
		
		try {
			JSONObject jsonObj = new JSONObject(result);
			int res_code = jsonObj.getInt("res_code");
			
			// A nonzero res_code, or a non-JSON placeholder that fails to parse, returns false
			// without starting the next download.
			if(res_code == 0){
				String language = jsonObj.getString("language");
				String title = jsonObj.getString("title");
				String text = jsonObj.getString("text");
				int text_id = jsonObj.getInt("text_id");
				int class_id = jsonObj.getInt("class_id");
				int type = jsonObj.getInt("type");
				String course = jsonObj.getString("course");
				String creator_name = jsonObj.getString("creator_name");
				String creator_nickname = "";
				
				// The nickname is optional; if it is missing or undecodable the empty string is
				// stored.
				try {
					creator_nickname = jsonObj.getString("nickname");
					creator_nickname = new String(Base64.decode(creator_nickname,
							Base64.DEFAULT),"gbk");
				} catch (Exception e) {
				}
				
				try{
					language = new String(Base64.decode(language,
							Base64.DEFAULT),"gbk");
					title = new String(Base64.decode(title,
							Base64.DEFAULT),"gbk");
					text = new String(Base64.decode(text,
							Base64.DEFAULT),"gbk");
					
					course = new String(Base64.decode(course,
							Base64.DEFAULT),"gbk");

					
					if(type == TingXieBaoConstants.TEXT_TYPE_WORD){
						mClassTextInDB.addNewText(class_id,text_id,language,course,title,text, creator_name,creator_nickname,type);
					}else{
						Gson gson = new Gson();
						List<String> textContentList = gson.fromJson(text, List.class);
						mClassTextInDB.addNewText(class_id,text_id,language,course,title,textContentList, creator_name,creator_nickname,type);
					}
					
					// download next
					handleDownloadingTextIDs();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				return false;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Expects a JSON array of objects each carrying text_id. A null argument only ends a sync; an
	 * empty array ends it with a toast; otherwise the IDs replace the queue and the first download
	 * starts. Parse errors are swallowed.
	 */
	public void startRetrieveTexts(String text_ids) {

		try {

			if (text_ids == null) {
				mSyncTexts = false;
				
			} else {
				JSONArray textIDArray = new JSONArray(text_ids);

				if (textIDArray == null){
					return;
				}
					

				if (textIDArray.length() == 0) {
					ValtaLinUtil.toastLong(mActivity, "主人，贵班还没有课文，赶紧动手上传几个吧~");
					mSyncTexts = false;
					return;
				}

				mDownloadingTextIDs = new int[textIDArray.length()];

				for (int i = 0; i < textIDArray.length(); i++) {
					mDownloadingTextIDs[i] = textIDArray.getJSONObject(i)
							.getInt("text_id");

				}
				handleDownloadingTextIDs();
				
			}
			
		} catch (Exception e) {
		}
		
	}
	
    /**
     * Starts only one download at a time: the first pending ID not yet in the database is started
     * and zeroed, and handleDownTextResult calls this again. Example: [5,7,9] with 7 already
     * stored starts 5 → [0,7,9], then 9 → [0,7,0]; the next call finds nothing and finishes the
     * sync.
     */
    void handleDownloadingTextIDs() {
				
		if (mDownloadingTextIDs != null) {
			// start the next text that is neither done nor stored yet
			for (int i = 0; i < mDownloadingTextIDs.length; i++) {
				if (mDownloadingTextIDs[i] != 0 && !mClassTextInDB.isContain(mDownloadingTextIDs[i])) {
					startDownloadingText(mDownloadingTextIDs[i]);
					mDownloadingTextIDs[i] = 0;
					return;
				}
			}
			
			if(mSyncTexts){
				mSyncTexts = false;
				ValtaLinUtil.toastLong(mActivity, "报告主人，新课文已经同步完了~");
				sendTabSyncTextFinished();
			}

		}
	}

	/**
	 * Broadcasts the end of a user-requested sync to any listening screen.
	 */
	private void sendTabSyncTextFinished() {
		Intent intent = new Intent();
		intent.setAction("TINGXIEBAO.TAB.SYNC.TEXT.FINISHED");
		sendBroadcast(intent);
	}

	/**
	 * Fetches one text by ID and posts the body as MSG_DOWN_TEXT_RESULT; a non-200 status posts a
	 * placeholder that is not valid JSON, and an exception posts nothing.
	 */
	void startDownloadingText(int text_id) {
		String regLink = "http://dictation.example/tingxiebao_down_text.php?";

		String para = "&text_id=" + text_id;

		String reqStr = regLink + para;

		final HttpGet downloadGet = httpGet = new HttpGet(reqStr);

		if(!loginSilent)
			DisplayProgressDiglog("请等待下载结果");
		new Thread() {
			public void run() {
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(downloadGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());

						sendResult(MSG_DOWN_TEXT_RESULT, strResult);
					} else {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());

						sendResult(MSG_DOWN_TEXT_RESULT, "{result, 100 }");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Seeds from the clock and reduces the draw modulo 10000, giving up to four digits without
	 * leading zeros.
	 */
	String generateVerifyCode() {
		Random rdm = new Random(System.currentTimeMillis());
		int verifyCode = rdm.nextInt();

		return "" + (Math.abs(verifyCode) % 10000);
	}

	/**
	 * Rejection sampling: draws until the absolute value has exactly six digits. About 1.8 million
	 * of 2^32 ints qualify, so roughly 2400 draws are needed on average.
	 */
	String generateRandCode() {
		Random rdm = new Random(System.currentTimeMillis());
		int randcode;

		// draw until the code has six digits
		while (true) {
			randcode = rdm.nextInt();
			if ((Math.abs(randcode) >= 100000)
					&& (Math.abs(randcode) <= 999999)) {
				break;
			}
		}

		return "" + Math.abs(randcode);

	}

	/**
	 * Shows the login dialog with a fresh six-digit code on the button that the user must type
	 * back, prefilled with known credentials. The dialog cannot be cancelled, so each exit goes
	 * through a button; invalid input reopens it with the error as title.
	 */
	void ask4Login(String title) {

		mGenRandomCode = generateRandCode();
		View loginDlg = LayoutInflater.from(this).inflate(R.layout.login, null);
		mPhoneEdit = (EditText) loginDlg.findViewById(R.id.loginPhone);
		mPwdEdit = (EditText) loginDlg.findViewById(R.id.loginPwd);
		mRandomCodeEdit = (EditText) loginDlg
				.findViewById(R.id.loginRandomCodeEdit);

		Button randomCodeBtn = (Button) loginDlg
				.findViewById(R.id.loginRandomCodeBtn);
		randomCodeBtn.setText(mGenRandomCode);

		if(mUserName != null && mUserName.length() > 0)
			mPhoneEdit.setText(mUserName);
		if(mPwd != null && mPwd.length() > 0)
			mPwdEdit.setText(mPwd);
		
		new AlertDialog.Builder(this).setTitle(title).setCancelable(false)
				.setView(loginDlg)

				.setPositiveButton("注册新账号", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						ask4fetchSmsVerifyCode("注册需要使用短信验证码，请输入您的手机号获取");

					}
				})
				.setNeutralButton("退出", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton("登陆", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mUserName = mPhoneEdit.getText().toString();
						mPwd = mPwdEdit.getText().toString();
						mInputRandomCode = mRandomCodeEdit.getText().toString();

						if (mPwd.length() < 6) {
							ask4Login("密码长度不够,至少6位");
						}else if(!mInputRandomCode.equalsIgnoreCase(mGenRandomCode)){
							ask4Login("验证码不准确，请重新输入");
						} else {
								// Clearing loginSilent makes the request show its progress dialog
								// and success toast; forceLogin true bypasses the hourly limit.
								loginSilent = false;
								// check user name and passwd

								login(mUserName, mPwd,true);
						}

					}
				}).show();

	}

	/**
	 * Logs in from stored credentials only when the stored status is true. forceLogin is false, so
	 * within RELOGIN_DURATION of the last login no request is sent and mLastLogin keeps the stored
	 * true value.
	 */
	void tryLoginSilently() {
		mUserName = ValtaLinUtil.readMyPreferences(mActivity, "TINGXIEBAO.USER.NAME");
		mPwd = ValtaLinUtil.readMyPreferences(mActivity, "TINGXIEBAO.PASSWORD");
		mLastLogin =ValtaLinUtil.readMyPreferencesBool(mActivity, "TINGXIEBAO.STATUS");
		
		if (mLastLogin && mUserName !=null && mPwd != null ) {
			loginSilent = true;
			
			login(mUserName, mPwd,false);
		}

	}
	
	/**
	 * Requests the user's text list; the result goes to handleSyncTextsResult, and an exception
	 * posts an empty string, which that handler ignores.
	 */
	void syscTexts() {
		String regLink = "http://dictation.example/tingxiebao_synctexts.php?";

		String para = "user_name=" + mUserName;

		String reqStr = regLink + para;

		httpGet = new HttpGet(reqStr);

		DisplayProgressDiglog("请等待同步结果");
		new Thread() {
			public void run() {
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());

						sendResult(MSG_SYNC_TEXTS_RESULT, strResult);
					} else {
						sendResult(MSG_SYNC_TEXTS_RESULT, "{result, 100 }");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendResult(MSG_SYNC_TEXTS_RESULT, "");
				}
			}

		}.start();
		ValtaLinUtil.reportAction(mActivity, "synctext");
	}

	/**
	 * Only the password is URL-encoded. Unless forced, a request is sent only when at least
	 * RELOGIN_DURATION has passed since the stored last login time; otherwise nothing is posted
	 * and no dialog appears.
	 */
	void login(String phone, String pwd,Boolean forceLogin) {
		String regLink = "http://dictation.example/tingxiebao_login.php?";
		String ver = ValtaLinUtil.getVer(mActivity);
		long currentTime = System.currentTimeMillis();
		String para = "user_name=" + phone
				+ "&password=" + URLEncoder.encode(pwd) + "&client_date=" + currentTime
				+ "&ver=" + ver;
		String reqStr = regLink + para;
		 long lastLoginTime = ValtaLinUtil.readMyPreferencesLong(mActivity, "TINGXIEBAO.LAST.LOGIN.TIME");
		 // log in at most once an hour unless forced
		 if(((currentTime - lastLoginTime) >= TingXieBaoConstants.RELOGIN_DURATION)||forceLogin){
			 // Cleared for the duration of the request; writeLoginInfo sets it again on success.
			 mLastLogin = false;
			 final HttpGet loginGet = httpGet = new HttpGet(reqStr);

				if(!loginSilent)
					DisplayProgressDiglog("请等待登陆结果");
				new Thread() {
					public void run() {
						try {
							HttpResponse httpResponse = new DefaultHttpClient()
									.execute(loginGet);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String strResult = EntityUtils.toString(httpResponse
										.getEntity());
								sendResult(MSG_LOGIN_RESULT, strResult);
							} else {
								String strResult = EntityUtils.toString(httpResponse
										.getEntity());
								sendResult(MSG_LOGIN_RESULT, "{result, 100 }");
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendResult(MSG_LOGIN_RESULT, "");
						}
					}
				}.start();
		 }
		

		
	}

	/**
	 * Collects the phone number and the on-screen code before requesting an SMS code; a successful
	 * send leads to the register dialog via hanldeVerifyCodeResult.
	 */
	void ask4fetchSmsVerifyCode(String title) {
		View fetchSmsVerifyCodeDlg = LayoutInflater.from(this).inflate(
				R.layout.fetch_sms_verify_code, null);
		mPhoneEdit = (EditText) fetchSmsVerifyCodeDlg.findViewById(R.id.phone);
		mRandomCodeEdit = (EditText) fetchSmsVerifyCodeDlg
				.findViewById(R.id.fetchSmsRandomCodeEdit);
		mGenRandomCode = generateRandCode();
		Button randomCodeBtn = (Button) fetchSmsVerifyCodeDlg
				.findViewById(R.id.fetachSmsRndomCodeBtn);
		randomCodeBtn.setText(mGenRandomCode);
		if(mUserName != null)
			mPhoneEdit.setText(mUserName);

		new AlertDialog.Builder(this).setTitle(title).setCancelable(false)
				.setView(fetchSmsVerifyCodeDlg)

				.setNeutralButton("获取短信验证码", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mUserName = mPhoneEdit.getText().toString();

						mInputRandomCode = mRandomCodeEdit.getText().toString();

						// The phone must be 11 characters starting with "1"; e.g. a 10-character
						// entry reopens this dialog with an error title.
						if (mUserName.length() != 11 || !mUserName.startsWith("1")) {
							ask4fetchSmsVerifyCode("手机号格式不正确，请重新输入！");
							return;
						}
						if(!mInputRandomCode.equalsIgnoreCase(mGenRandomCode)){
							ask4fetchSmsVerifyCode("验证码不正确，请重新输入！");
							return;
						}
						

						sendVerifyCode(mUserName);

					}
				}).setPositiveButton("退出", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * The phone field is disabled and filled from the SMS step, so registration uses the number
	 * the code was sent to. Checks run in order: name, password length, confirmation, SMS code;
	 * the first failure reopens the dialog with fields kept.
	 */
	void ask4Register(String title) {

		View registerDlg = LayoutInflater.from(this).inflate(
				R.layout.register, null);

		mPhoneEdit = (EditText) registerDlg.findViewById(R.id.regPhone);
		mPhoneEdit.setEnabled(false);
		mNickNameEdit = (EditText) registerDlg.findViewById(R.id.regNickName);
		mNickNameEdit.requestFocus();
		mPwdEdit = (EditText) registerDlg.findViewById(R.id.pwd);
		mCfmPwdEdit = (EditText) registerDlg.findViewById(R.id.cfmPwd);
		mSmsVerifyCodeEdit = (EditText) registerDlg
				.findViewById(R.id.smsVerfiyCode);

		if(mUserName != null && mUserName.length() > 0)
			mPhoneEdit.setText(mUserName);
		if(mNickName != null && mNickName.length() > 0)
			mNickNameEdit.setText(mNickName);
		if(mPwd != null && mPwd.length() > 0)
			mPwdEdit.setText(mPwd);
		if(mCfmPwd != null && mCfmPwd.length() > 0)
			mCfmPwdEdit.setText(mCfmPwd);
		
		
		new AlertDialog.Builder(this).setTitle(title).setCancelable(false)
				.setView(registerDlg)

				.setNeutralButton("注册", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mUserName = mPhoneEdit.getText().toString();
						mNickName = mNickNameEdit.getText().toString();
						mPwd = mPwdEdit.getText().toString();
						mCfmPwd = mCfmPwdEdit.getText().toString();
						mSmsVerifyCode = mSmsVerifyCodeEdit.getText().toString();

						if (mNickName.length() == 0) {
							ask4Register("主人，让我知道你的姓名吧~");
							return;
						}
						

						if (mPwd.length() < 6) {
							ask4Register("请重新注册，密码长度不够");
							return;
						}

						if (!mPwd.equals(mCfmPwd)) {
							ask4Register("密码与确认密码不匹配，请重新输入");
							return;
						}

						if (mSmsVerifyCode.length() == 0) {
							ask4Register("验证码不准确，请重新输入");
							return;
						}

						register(mUserName, mNickName, mPwd, mSmsVerifyCode,
								mIdentifier);

					}
				}).setPositiveButton("退出", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * The nickname is turned into GBK bytes, encoded with MyBase64 and URL-encoded; if encoding
	 * fails it is sent empty. The result goes to MSG_REGISTER_RESULT, and an exception posts an
	 * empty string.
	 */
	void register(String phone, String nickName, String pwd,
			String verifyCode, String verifyCodeIdentify) {
		String regLink = "http://dictation.example/tingxiebao_register.php?";
		String b64NickName = "";
		try {
			b64NickName = MyBase64.encode(nickName.getBytes("gbk"));
			b64NickName = URLEncoder.encode(b64NickName);
		} catch (Exception e1){
		}
		String ver = ValtaLinUtil.getVer(mActivity);
		String para = "user_name=" + phone
				+ "&password=" + URLEncoder.encode(pwd) + "&nickname=" + b64NickName
				+ "&ver=" + ver + "&rand_code="
				+ verifyCode + "&identifier=" + verifyCodeIdentify;
		String reqStr = regLink + para;

		httpGet = new HttpGet(reqStr);

		DisplayProgressDiglog("请等待注册结果");
		new Thread() {
			public void run() {
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						sendResult(MSG_REGISTER_RESULT, strResult);

					} else {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						sendResult(MSG_REGISTER_RESULT, "{result, 100 }");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendResult(MSG_REGISTER_RESULT, "");
				}
			}
		}.start();
	}

	/**
	 * Called from worker threads; the handler queues the message and delivers it on the main
	 * thread.
	 */
	void sendResult(int type, String result) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	/**
	 * One ProgressDialog is reused for every request, so a new call only replaces its message.
	 */
	void DisplayProgressDiglog(String str) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
		}
		mProgressDialog.setMessage(str);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();

	}

	/**
	 * Called first by every result handler, so the dialog closes whether the request succeeded or
	 * not.
	 */
	public void HideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	private void initMsgHandle() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_VERIFY_CODE_RESULT:
					hanldeVerifyCodeResult((String) msg.obj);
					break;
				case MSG_REGISTER_RESULT:
					handleRegisterResult((String) msg.obj);
					break;
				case MSG_LOGIN_RESULT:
					handleLoginResult((String) msg.obj);
					break;
				case MSG_DOWN_TEXT_RESULT:
					handleDownTextResult((String) msg.obj);
					break;
				case MSG_SYNC_TEXTS_RESULT:
					handleSyncTextsResult((String) msg.obj);
					break;
				case MSG_NEW_VERSION_READY:
					notify4InstallNewVersion();
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * On success opens the register dialog; on failure resets sendTimeStamp so the two-minute
	 * throttle does not block a retry.
	 */
	private void hanldeVerifyCodeResult(String result) {
		HideProgressDialog();

		if (result != null && result.length() > 0 && parseSendResult(result)) {
			
			ask4Register("欢迎注册！");
		} else {
			Toast.makeText(mActivity, "获取短信验证码失败，请稍后再试", Toast.LENGTH_SHORT).show();
			sendTimeStamp = 0;
		}
	}

	/**
	 * parseRegisterResult already shows every follow-up dialog or toast; only an empty response
	 * gets a toast here.
	 */
	private void handleRegisterResult(String result) {
		HideProgressDialog();

		if (result != null && result.length() > 0) {
			if (parseRegisterResult(result)) {
			
			}
		} else {

			Toast.makeText(mActivity, "系统出现问题，请向开发商反馈",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Handles the sync list: res_code 401 reopens login, 1404 asks for details, other nonzero
	 * codes stop silently; on 0 the sync flag is set before queuing so the finishing toast fires.
	 * An empty string is ignored.
	 */
	private void handleSyncTextsResult(String result) {
		HideProgressDialog();

		if (result != null) {
			if(result.length() > 0){
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
					int res_code = jsonObj.getInt("res_code");

					if (res_code == 0) {

					} else if (res_code == 401) {
						ValtaLinUtil.toastLong(mActivity, "用户名不存在，请重新注册");
						ask4Login("用户名异常，请重新注册");
						return;
					}else if(res_code == 1404){
						Toast.makeText(mActivity, "主人，要登记详细信息才能同步课文哦！",Toast.LENGTH_LONG).show();
						ask4DetailInfo();
						return;
					}else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				try {
					String text_ids = jsonObj.getString("text_ids");
					if (text_ids != null) {
						mSyncTexts = true;
						startRetrieveTexts(text_ids);
					}
				} catch (JSONException e) {
				}
			}
			
		} else {

			Toast.makeText(mActivity, "系统出现问题，请向开发商反馈",
					Toast.LENGTH_SHORT).show();

		}
	}
	
	/**
	 * On success persists credentials and, for an interactive login, greets the user and asks for
	 * details if no school is stored. On failure the stored status is cleared so the next start
	 * skips the silent login.
	 */
	private void handleLoginResult(String result) {
		HideProgressDialog();
		
		if (result != null && result.length() > 0) {
			if (parseLoginResult(result)) {
				writeLoginInfo();
				if(!loginSilent)
				{
					Toast.makeText(mActivity, "登陆成功，欢迎使用", Toast.LENGTH_SHORT).show();
					String school = ValtaLinUtil.readMyPreferences(mActivity, "STORED_SCHOOL");
					if(school == null){
						ask4DetailInfo();
					}
				}
				
			}else{
				if(!loginSilent)
					Toast.makeText(mActivity, "登陆失败，请检查用户名和密码！",
						Toast.LENGTH_LONG).show();
				ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.STATUS",
						false);
			}
		} else {

			Toast.makeText(mActivity, "系统出现问题，请向开发商反馈",
					Toast.LENGTH_SHORT).show();

		}
	}
	/**
	 * Opens the city selection activity when confirmed; declining only closes the dialog.
	 */
	public void ask4DetailInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("主人，还需要补充详细信息才能同步课文哦~");
		
		builder.setMessage("补充详细信息可以直接下载其它同学已经编写好的词语或者句子，不用自己编写了哦~，注意不要写错学校名等关键字哦");
		
		builder.setPositiveButton("补充一哈", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent i = new Intent(mActivity, TingXieBao_City_cnActivity.class);
				mActivity.startActivity(i);
			}
		});
		
		builder.setNegativeButton("以后再说", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	/**
	 * Persists credentials and status and records the login time that login uses for its hourly
	 * limit; the nickname is stored only when set.
	 */
	public void writeLoginInfo() {
		ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.USER.NAME",
				mUserName);
		ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.PASSWORD",
				mPwd);
		ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.STATUS",
				true);
		mLastLogin = true;
		ValtaLinUtil.writeMyPreferences(mActivity, "TINGXIEBAO.LAST.LOGIN.TIME",
				System.currentTimeMillis());
		
		if(mNickName != null)
			ValtaLinUtil.writeMyPreferences(mActivity,
					"STORED_NAME", mNickName);
	}
	/**
	 * When check4Share is true the back key opens the share screen instead of the default
	 * handling.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		if(check4Share())
			ShareBase.shareSoftware(mActivity,true);
		else 
			super.onBackPressed();
	}
	/**
	 * Volume keys always adjust the music stream and are consumed by returning true; other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    AudioManager mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	    	mAudioManager.adjustStreamVolume(
		                    AudioManager.STREAM_MUSIC,
		                    AudioManager.ADJUST_RAISE,
		                    AudioManager.FLAG_SHOW_UI);
	    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	    	mAudioManager.adjustStreamVolume(
		                    AudioManager.STREAM_MUSIC,
		                    AudioManager.ADJUST_LOWER,
		                    AudioManager.FLAG_SHOW_UI);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}
	/**
	 * Any positive use count with reminders not disabled returns true, since n % 1 is 0 for every
	 * n.
	 */
	Boolean check4Share(){
		long usedTimes = ValtaLinUtil.readMyPreferencesLong(mActivity, "USED.TIMES");
		Boolean noReminder = ValtaLinUtil.readMyPreferencesBool(mActivity,"NO.REMINDER");
		
		if(usedTimes > 0 && (usedTimes%1 == 0) && (!noReminder))
			return true;
		
		return false;
	}
}
