/*
 * Collects a user's region, school, name, class type, entry year and class number, keeps each
 * choice in preferences through ValtaLinUtil, and sends them to a server as an HTTP GET. Province,
 * city and district lists come from a local SQLite database: choosing a province rebuilds the city
 * and district spinners from rows whose pcode matches, and choosing a city rebuilds the district
 * spinner. Network calls run on a plain worker thread and hand the response string to mHandler, so
 * parsing and all view updates happen on the main thread. When a class id is known but no school
 * is stored, the class details are fetched and reInitAll re-selects every spinner by matching the
 * returned names against list entries.
 */
package com.valtalin.util.city_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.androidextra.Base64;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.share.Share2QQ;
import com.valtalin.share.Share2WeChat;
import com.valtalin.tingxiebao.MyBase64;
import com.valtalin.tingxiebao.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the lifecycle code, the spinner listeners and the result
 * handlers; the worker threads touch only httpGet and, through sendResult, mHandler.
 */
public class TingXieBao_City_cnActivity extends Activity {
	/**
	 * Values of Message.what that mHandler uses to route a response string to
	 * hanldeSubmitDetailInfoResult or hanldeGetDetailInfoResult.
	 */
	private static final int MSG_SUBMIT_DETAIL_INFO_RESULT = 0;
	private static final int MSG_GET_DETAIL_INFO_RESULT = 1;
	
	/**
	 * Spinner positions into this array are what gets saved under STORED_CLASS_TYPE, so reordering
	 * or inserting entries changes which type a saved index restores.
	 */
	public static String[] classTypes = {"小学", "初中", "高中", "中专", "大专", "职高", "本科", "硕士", "博士", "幼儿园" };

	/**
	 * Entry years run from the current year minus this value up to the current year inclusive,
	 * giving 9 choices; with a current year of Y the list is Y-8 to Y and position k means year
	 * Y-8+k.
	 */
	private static int PRE_YEAR_NUMBER = 8;
	/**
	 * The class number loop starts at 1 and stops below this bound, so the spinner offers 1 to 17
	 * and position p means class p+1.
	 */
	private static int MAX_CLASS_NUMBER = 18;
	
	private List<String> classTypeList;
	private ArrayAdapter<String> classTypeAdapter;
	private Spinner classTypeSpinner;
	
	private List<String> enterYearList;
	private ArrayAdapter<String> enterYearAdapter;
	private Spinner enterYearSpinner;

	private List<String> classNumberList;
	private ArrayAdapter<String> classNumberAdapter;
	private Spinner classNumberSpinner;
	
	/**
	 * Reassigned and opened on every list rebuild, then closed at the end of that rebuild; neither
	 * field holds an open database between calls.
	 */
	private CityCN_DBManager dbm;
	private SQLiteDatabase db;
	
	private Spinner provinceSpinner = null;
	private Spinner citySpinner = null;
	private Spinner districtSpinner = null;
	
	/**
	 * Names of the currently selected region entries, set by the spinner listeners and used in the
	 * confirmation text and the submit request.
	 */
	private String province = null;
	private String city = null;
	private String district = null;
	
	/**
	 * Positions last reported by the spinner listeners; initCitySpinner and initDistrictSpinner
	 * compare them with the stored positions so a saved city or district is restored only under
	 * its saved parent.
	 */
	private int mCurrentProvinceIndex;
	private int mCurrentCityIndex;
	int mCurrentDistrictIndex;
	
	Button submitBtn;
	Button cancelBtn;
	
	Activity mActivity;
	EditText tingxiebao_sn4syncEditText;
	
	String selectedClassType;
	String selectedEnterYear;
	String selectedClassNumber;
	
	String mStoredSchool;
	String mStoredName;
	
	/**
	 * True while a notice dialog from displayNoticeDialog is on screen; further notices are
	 * dropped until its OK button clears the flag.
	 */
	Boolean mDisplayNoticeDialog = false;
	/**
	 * -1 means no class id was read from preferences; any value above 0 enables the share buttons
	 * and can trigger a detail sync.
	 */
	int mStoredClassID = -1;
	
	/**
	 * Spinner positions read from preferences in readInfo, or overwritten by name matching during
	 * reInitAll; each is applied only when it is non-negative and fits its list.
	 */
	private int mStoredProvinceIndex;
	private int mStoredCityIndex;
	int mStoredDistrictIndex;
	private int mStoredClassTypeIndex;
	private int mStoredEnterYearIndex;
	int mStoredClassNumberIndex;
	
	/**
	 * Loaded from preferences and later replaced by the text fields on submit; a null school
	 * together with a known class id is what triggers the sync in checkSyscDetail.
	 */
	String school;
	String name;
	
	/**
	 * Shared with the worker threads: each request assigns this field before starting its thread,
	 * and the thread executes whatever the field holds when it runs.
	 */
	HttpGet httpGet;
	ProgressDialog mProgressDialog;
	String mUserName;
	private Handler mHandler;
	
	/**
	 * Assigned only here and in startSyncDetailInfo, which sets it to true; while true, selecting
	 * an entry year no longer shows the entry-year notice.
	 */
	Boolean syncDetailInfo = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        mActivity = this;
		
		setContentView(R.layout.city_db);

		// Must follow setContentView because readInfo writes into the serial number field, and
		// must precede checkSyscDetail, which decides on mStoredClassID and school.
		readInfo();
		
		// The worker thread this may start reports through sendResult and mHandler, which
		// initMsgHandle assigns further down in this method.
		checkSyscDetail();
		
		provinceSpinner = (Spinner) findViewById(R.id.spinner1);
		citySpinner = (Spinner) findViewById(R.id.spinner2);
		districtSpinner = (Spinner) findViewById(R.id.spinner3);
		// 设置显示在下拉框中的标题
		provinceSpinner.setPrompt("省");
		citySpinner.setPrompt("城市");
		districtSpinner.setPrompt("地区");
		
		// Setting the province adapter leads to ProvinceSelectedListener running once the spinner
		// lays out, which in turn fills the city and district spinners.
		initProvinceSpinner();
		
		initClassType();
		
		initClassNumber();
		
		initEnterYear();	
		
		initButtons();
		
		initMsgHandle();
		
		// Prefills the text fields with the stored values; a null preference leaves the layout's
		// own text in place.
		if( name != null ){
			EditText nameEditText = (EditText) findViewById(R.id.name);
			nameEditText.setText(name);
		}

		if( school != null ){
			EditText nameEditText = (EditText) findViewById(R.id.school);
			nameEditText.setText(school);
		}
		
		initShareBtn();
	}
	
	/**
	 * Chooses one of three paths: a known class id without a stored school syncs details from the
	 * server, no class id asks for a serial number, and a known class id with a school does
	 * nothing.
	 */
	void checkSyscDetail(){
		
		if( mStoredClassID > 0 && school == null ){
			startSyncDetailInfo( mStoredClassID, "正在同步信息，请稍后" );
		}  else if( mStoredClassID <= 0 ){
			displaySerialNumber4Sysc( "主人，可以序号同步哦" );
		}
	}
	
	/**
	 * The dialog layout is inflated fresh on each call and its input field replaces
	 * tingxiebao_sn4syncEditText, so the click handler reads the field of the dialog currently
	 * shown.
	 */
	void displaySerialNumber4Sysc( String title ){
		LayoutInflater factory = LayoutInflater.from(mActivity);            
		View check4Serial = factory.inflate( R.layout.check_4_serial_no_sync, null);  
		
		tingxiebao_sn4syncEditText = (EditText)check4Serial.findViewById(R.id.tingxiebao_sn4sync);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
		builder.setTitle(title);  
		builder.setMessage("使用听写宝序号填写，可以减少输入内容，赶紧想用过的小伙伴要一下吧~，在同一界面");  
		builder.setView(check4Serial);  
		
		builder.setPositiveButton("用序号同步", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				String classIdString =  tingxiebao_sn4syncEditText.getText().toString();
				
				// An empty entry re-opens this same dialog with a different title instead of
				// syncing; non-empty text is parsed as an int class id.
				if( classIdString.length() == 0 ){
					displaySerialNumber4Sysc( "!!!主人，还没输入序号呢" );
				}else{
					startSyncDetailInfo( Integer.parseInt(classIdString), "正在同步信息，请稍后" );
				}
			}
		});  
		
		builder.setNegativeButton("自己补充", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Records the choice to fill in details manually under NO.REMINDER; the dialog
				// closes without any request.
				ValtaLinUtil.writeMyPreferences(mActivity, "NO.REMINDER", true );
			}  
		});  
		builder.show();
	}
	
	/**
	 * Requests the stored details for a class id with user_name and class_id as query parameters,
	 * showing the progress dialog until the result comes back as MSG_GET_DETAIL_INFO_RESULT.
	 */
	void startSyncDetailInfo( int classid, String dispInfo ){
		String regLink = "http://service.example/tingxiebao_get_detail.php?";
    	
    	String para = 
    				"user_name=" + mUserName +
    				"&class_id=" + classid;
    	
    	String reqStr = regLink + para;
    	
    	syncDetailInfo = true;
    	httpGet = new HttpGet(reqStr);
    	DisplayProgressDiglog( "请等待获取详细信息结果" );
        new Thread() {
            @Override 
            public void run() { 
                try { 
                    HttpClient httpClient = new DefaultHttpClient(); 

                    // Execute HTTP Get Request 
                    HttpResponse httpResponse = httpClient.execute(httpGet); 

                    // Only a 200 response forwards the body; other statuses and exceptions send
                    // the fixed string below, which JSONObject cannot parse, so the result handler
                    // takes its JSONException branch and shows the error toast.
                    if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
                		String strResult = EntityUtils.toString(httpResponse.getEntity());
                		
                    	sendResult( MSG_GET_DETAIL_INFO_RESULT, strResult);

                    }else{
                    	sendResult( MSG_GET_DETAIL_INFO_RESULT, "{result, 100 }");
                    }
                    
                } catch (Exception e) { 
                    e.printStackTrace(); 
                    sendResult( MSG_GET_DETAIL_INFO_RESULT, "{result, 100 }");
                } 
            } 
        }.start(); 
	}
	
	/**
	 * Re-runs every initializer with the net_* values from a detail sync, letting each one
	 * overwrite its stored index with the position whose text matches.
	 */
	void reInitAll(){
		// Province, class type, number and year initializers finish inside this call, so reinit is
		// cleared at the end; the city and district rebuilds happen later from the spinner
		// listeners, so they rely on reinit4city and reinit4district, which are cleared only once
		// a match is found.
		reinit = true;
		
		reinit4city = true;
		reinit4district = true;	
		
		initProvinceSpinner();
		
		initClassType();
		
		initClassNumber();
		
		initEnterYear();	
		
		initButtons();
		
		initMsgHandle();
		
		// The synced school replaces the local one and is saved; the name field is left as it was.
		school = net_school;
		
		if( school != null ){
			EditText nameEditText = (EditText) findViewById(R.id.school);
			nameEditText.setText(school);
			
			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_SCHOOL", school );
		}
		
		reinit = false;
	}
	
	/**
	 * Share buttons are visible only when a class id was read at start; reInitAll does not call
	 * this method, so a class id received during a sync does not change their visibility.
	 */
	void initShareBtn(){
		Button share2WeChatButton = (Button) findViewById(R.id.classShare2WeChat);
        share2WeChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share2Wechat();
            }            
        });
        
        Button share2WeiboButton = (Button) findViewById(R.id.classShare2Weibo);
        share2WeiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ValtaLinUtil.toastLong(mActivity, "Coming soon..." );
                
            }            
        });
        
        Button share2QQButton = (Button) findViewById(R.id.classShare2QQ);
        share2QQButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share2QQ();
            }            
        });
        
        if( mStoredClassID > 0 ){
        	share2WeChatButton.setVisibility(View.VISIBLE);
        	share2QQButton.setVisibility(View.VISIBLE);
        	share2WeiboButton.setVisibility(View.VISIBLE);
        }else{
        	share2WeChatButton.setVisibility(View.GONE);
        	share2QQButton.setVisibility(View.GONE);
        	share2WeiboButton.setVisibility(View.GONE);
        }

	}

	/**
	 * Loads every saved field; numeric ones go through Integer.parseInt, and a missing key leaves
	 * the field at its default of 0, or -1 for the class id.
	 */
	void readInfo(){
		mUserName = ValtaLinUtil.readMyPreferences( mActivity,  "TINGXIEBAO.USER.NAME" );
		
    	String storedProvince = ValtaLinUtil.readMyPreferences( mActivity, "STORED_PROVINCE" );
    	if( storedProvince != null ){
    		mStoredProvinceIndex = Integer.parseInt(storedProvince );
    	}
    	
		String storedCity = ValtaLinUtil.readMyPreferences( mActivity, "STORED_CITY" );
    	if( storedCity != null ){
    		mStoredCityIndex = Integer.parseInt(storedCity );
    	}
    	
		String storedDistict = ValtaLinUtil.readMyPreferences( mActivity, "STORED_DISTRICT" );
    	if( storedDistict != null ){
    		mStoredDistrictIndex = Integer.parseInt(storedDistict );
    	}
    	
		school = ValtaLinUtil.readMyPreferences(mActivity, "STORED_SCHOOL" );

		name = ValtaLinUtil.readMyPreferences(mActivity, "STORED_NAME" );
		
    	String storedClassType = ValtaLinUtil.readMyPreferences( mActivity, "STORED_CLASS_TYPE" );
    	if( storedClassType != null ){
    		mStoredClassTypeIndex = Integer.parseInt(storedClassType );
    	}
    	
    	String storedEnterYear = ValtaLinUtil.readMyPreferences( mActivity, "STORED_ENTER_YEAR" );
    	if( storedEnterYear != null ){
    		mStoredEnterYearIndex = Integer.parseInt(storedEnterYear );
    	}
    	
    	String storedClassNo = ValtaLinUtil.readMyPreferences( mActivity, "STORED_CLASS_NO" );
    	if( storedClassNo != null ){
    		// STORED_CLASS_NO holds the class number text rather than a position, so 1 is
    		// subtracted: a saved 5 selects position 4.
    		mStoredClassNumberIndex = Integer.parseInt(storedClassNo ) - 1;
    	}
   	
    	// The serial number field is disabled in both branches; it only displays the class id or a
    	// prompt to ask a classmate for one.
    	String storedClassID = ValtaLinUtil.readMyPreferences( mActivity, "STORED_CLASS_ID" );
    	if( storedClassID != null ){
    		mStoredClassID = Integer.parseInt(storedClassID);
    		
    		EditText tingxiebaoSnEditText = (EditText) findViewById(R.id.tingxiebao_sn_edittext);
    		tingxiebaoSnEditText.setText( storedClassID + "(新同学加入使用)" );
    		tingxiebaoSnEditText.setEnabled(false);
    		
    	}else{
    		
    		EditText tingxiebaoSnEditText = (EditText) findViewById(R.id.tingxiebao_sn_edittext);
    		tingxiebaoSnEditText.setText( "请向已经使用过的同学索取");
    		tingxiebaoSnEditText.setEnabled(false);
    	}
	}
	
	public void initButtons(){
		submitBtn = (Button) findViewById(R.id.btnSubmit);
		submitBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				handleSubmitBtn();
			}
		});
		
		cancelBtn = (Button) findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				handleCancelBtn();
			}
		});
	}
	
	Boolean reinit = false;
	
    private String net_province; 
    private String net_city;
    private String net_district; 
    String net_class_type; 
    String net_enter_year; 
    String net_class_number;
    String net_school; 
	
	/**
	 * Reads school and name from the fields, refuses empty values through a notice dialog, saves
	 * both, and asks the user to confirm a summary before submitting.
	 */
	void handleSubmitBtn(){
		EditText schoolEditText = (EditText) findViewById(R.id.school);
		EditText nameEditText = (EditText) findViewById(R.id.name);
		 
 		school = schoolEditText.getText().toString();
  		name = nameEditText.getText().toString();
  		
  		if( school.length() == 0 ){
  			displayNoticeDialog( "谢谢使用\"听写宝！\"", "主人，你忘记输学校名了");
  		}else if( name.length() == 0 ){
  			displayNoticeDialog( "谢谢使用\"听写宝！\"", "主人，你忘记输姓名了");
  		}else{
  			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_NAME", name );
  			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_SCHOOL", school );

  			// Built from the values the spinner listeners last set; a spinner that has not
  			// reported a selection yet contributes null.
  			String classInfo = province + "-" + city + "-" + district + 
  					"\r\n\r\n学校：" + school + "--" + selectedClassType +
  					"\r\n入学年份:" + selectedEnterYear + "\r\n班号" + selectedClassNumber ;
  			
  			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
			builder.setTitle("主人，请再检查一下您的详细信息，错了就找不到小伙伴喽~");  
			builder.setMessage( classInfo );  
	
			builder.setPositiveButton("正确提交", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					submitDetailInfo();
				}  
			});  
	
			builder.setNegativeButton("再改改", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {  
					//just do nothing and return
				}  
			});  
			builder.show();  
  			
  		}
	}
	
	/**
	 * Each text value is encoded to gb2312 bytes, Base64-encoded with MyBase64, then URL-encoded
	 * so characters such as + and / survive in the query string; the entry year is sent as plain
	 * digits.
	 */
	void submitDetailInfo(){
		String regLink = "http://service.example/tingxiebao_submit_detail.php?";
  		String b64Province = "";
  		String b64City = "";
  		String b64District = "";
  		String b64School = "";
  		String b64Name = "";
  		String b64ClassNumber = "";
  		String b64ClassType = "";
  		
    	// One try covers all fields, so an exception on any of them leaves that field and every
    	// later one as an empty string in the request.
    	try {  
    		b64Province = MyBase64.encode( province.getBytes("gb2312") );
    		b64Province = URLEncoder.encode(b64Province);
    		
    		b64City = MyBase64.encode( city.getBytes("gb2312") );
    		b64City = URLEncoder.encode(b64City);
    		
    		b64District = MyBase64.encode( district.getBytes("gb2312") );
    		b64District = URLEncoder.encode(b64District);
    		

    		b64School = MyBase64.encode( school.getBytes("gb2312") );
    		b64School = URLEncoder.encode(b64School);
    		
    		b64Name = MyBase64.encode( name.getBytes("gb2312") );
    		b64Name = URLEncoder.encode(b64Name);
    		
    		b64ClassNumber = MyBase64.encode( selectedClassNumber.getBytes("gb2312") );
    		b64ClassNumber = URLEncoder.encode(b64ClassNumber);
    		
    		b64ClassType = MyBase64.encode( selectedClassType.getBytes("gb2312") );
    		b64ClassType = URLEncoder.encode(b64ClassType);
        } catch (Exception e) {} 
    	String para = 
    				"user_name=" + mUserName +
    				"&province=" + b64Province + 
    				"&city=" + b64City +
    				"&district=" + b64District +   
    				"&school=" + b64School +
    				"&name=" + b64Name +
    				"&enter_year=" + selectedEnterYear +
    				"&class_no=" + b64ClassNumber +
    				"&class_type=" + b64ClassType;
    	
    	String reqStr = regLink + para;
    	
    	// The result arrives as MSG_SUBMIT_DETAIL_INFO_RESULT, with the same non-200 and exception
    	// fallback as in startSyncDetailInfo.
    	httpGet = new HttpGet(reqStr);
    	DisplayProgressDiglog( "请等待信息提交结果" );
        new Thread() {
            @Override 
            public void run() { 
                try { 
                    HttpClient httpClient = new DefaultHttpClient(); 

                    // Execute HTTP Get Request 
                    HttpResponse httpResponse = httpClient.execute(httpGet); 

                    if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
                		String strResult = EntityUtils.toString(httpResponse.getEntity());
                		
                    	sendResult( MSG_SUBMIT_DETAIL_INFO_RESULT, strResult);

                    }else{
                    	sendResult( MSG_SUBMIT_DETAIL_INFO_RESULT, "{result, 100 }");
                    }
                    
                } catch (Exception e) { 
                    e.printStackTrace(); 
                    sendResult( MSG_SUBMIT_DETAIL_INFO_RESULT, "{result, 100 }");
                } 
            } 
        }.start(); 
	}
	
	void handleCancelBtn(){
		//Do nothing, just finish this activity
		finish();
	}
	
	/**
	 * Fills the class type spinner from classTypes; during a sync reinit picks the position whose
	 * text matches net_class_type, otherwise the saved position is used if it is in range.
	 */
	public void initClassType(){
		classTypeList=new ArrayList<String>();
		for( int i = 0; i < classTypes.length; i ++ ){
			classTypeList.add(classTypes[i]);
			
			if( reinit && classTypes[i].equalsIgnoreCase(net_class_type) ){
				mStoredClassTypeIndex = i;
			}
		}

		// 建立Adapter并且绑定数据源
		classTypeAdapter=new ArrayAdapter<String>(this, R.layout.myspinner, classTypeList);
		
        classTypeAdapter.setDropDownViewResource(R.layout.myspinner);
		
		//绑定 Adapter到控件
		classTypeSpinner = (Spinner) findViewById(R.id.classType);
		classTypeSpinner.setAdapter(classTypeAdapter);
		
		if( classTypeList.size() > mStoredClassTypeIndex && mStoredClassTypeIndex >= 0 )
        	classTypeSpinner.setSelection( mStoredClassTypeIndex );	
		
		classTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedClassType= arg0.getSelectedItem().toString();
				
				// The position, not the text, is saved, matching how readInfo restores
				// mStoredClassTypeIndex.
				ValtaLinUtil.writeMyPreferences(mActivity, "STORED_CLASS_TYPE", "" + arg2 );
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.print("Nothing selected!\r\n");
			}
		});
	}
	
	public void initEnterYear(){
		// The year is taken in GMT+8, so around New Year the list can differ from the device's
		// local year.
		Time time = new Time("GMT+8"); 
		time.setToNow(); 

		int currentYear = time.year; 
		
		enterYearList=new ArrayList<String>();
		
		// startYear is the first list entry, so a list position equals its year minus startYear.
		int startYear = currentYear - PRE_YEAR_NUMBER;
		
		for( int i = startYear; i < currentYear + 1; i ++ ){
			enterYearList.add(""+i);
			// During a sync the index is the matching year minus startYear, e.g. a synced year of
			// startYear+3 selects position 3; a year outside the range leaves the saved index in
			// place.
			if( reinit && net_enter_year.equalsIgnoreCase(""+i) ){
				mStoredEnterYearIndex = i- startYear;
			}
		}

		// 建立Adapter并且绑定数据源
		enterYearAdapter=new ArrayAdapter<String>(this, R.layout.myspinner, enterYearList);
		
       enterYearAdapter.setDropDownViewResource(R.layout.myspinner);
		
		//绑定 Adapter到控件
		enterYearSpinner = (Spinner) findViewById(R.id.enterYear);
		enterYearSpinner.setAdapter(enterYearAdapter);
		
		if( mStoredEnterYearIndex < enterYearList.size() && mStoredEnterYearIndex >= 0 )
        	enterYearSpinner.setSelection( mStoredEnterYearIndex );	

		enterYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedEnterYear= arg0.getSelectedItem().toString();
				
				ValtaLinUtil.writeMyPreferences(mActivity, "STORED_ENTER_YEAR", "" + arg2 );
				
				// Spinner also reports its initial selection, so without a sync this notice can
				// appear when the screen first lays out as well as on each year change, subject to
				// the single-dialog guard in displayNoticeDialog.
				if( !syncDetailInfo ){
					displayNoticeDialog( "重要提醒", "注意：入学年份指一年级、初一、高一、大一的年份，不是当前年份，如2014年9月开始读三年级，则入学年份为2012年，如2014年2月份在读三年级，入学年份则为2011年！" );
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.print("Nothing selected!\r\n");
			}
		});
	}
	
	/**
	 * Entries are the numbers 1 to MAX_CLASS_NUMBER-1 as text; during a sync the matching number n
	 * becomes position n-1.
	 */
	public void initClassNumber(){
		classNumberList=new ArrayList<String>();
		for( int i = 1; i < MAX_CLASS_NUMBER; i ++ ){
			classNumberList.add(""+i);
			if( reinit && net_class_number.equalsIgnoreCase(""+i) ){
				mStoredClassNumberIndex = i-1;
			}
		}

		// 建立Adapter并且绑定数据源
		classNumberAdapter=new ArrayAdapter<String>(this, R.layout.myspinner, classNumberList);
		
       classNumberAdapter.setDropDownViewResource(R.layout.myspinner);
		
		//绑定 Adapter到控件
		classNumberSpinner = (Spinner) findViewById(R.id.classNumber);
		classNumberSpinner.setAdapter(classNumberAdapter);
		
		if( mStoredClassNumberIndex < classNumberList.size() && mStoredClassNumberIndex >= 0 )
        	classNumberSpinner.setSelection( mStoredClassNumberIndex );	
		
		classNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedClassNumber= arg0.getSelectedItem().toString();
				
				// Saves the number text, which is why readInfo converts it back to a position by
				// subtracting 1.
				ValtaLinUtil.writeMyPreferences(mActivity, "STORED_CLASS_NO", selectedClassNumber);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.print("Nothing selected!\r\n");
			}
		});
	}

	/**
	 * Reads all rows of the province table; each row's code becomes the item's pcode, which is
	 * later passed to the city query as its parent code.
	 */
	public void initProvinceSpinner() {
		dbm = new CityCN_DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		List<CityCN_MyListItem> list = new ArrayList<CityCN_MyListItem>();
		try {
			sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			String code;
			String name;
			byte[] b;
			CityCN_MyListItem myListItem;
			// The loop handles every row except the last, and the statements after it handle the
			// last row, so a table of N rows yields N items; any exception is swallowed and keeps
			// whatever was added so far.
			cursor.moveToFirst();
			int i = 0;
			for (; !cursor.isLast(); cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				// Column 2 holds the name as GBK-encoded bytes, decoded to a String here.
				b = cursor.getBlob(2);
				name = new String(b, "gbk");
				myListItem = new CityCN_MyListItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				list.add(myListItem);
				
				if( reinit && name.equalsIgnoreCase(net_province) ){
					mStoredProvinceIndex = i;
				}
				i ++;
			}
			code = cursor.getString(cursor.getColumnIndex("code"));
			b = cursor.getBlob(2);
			name = new String(b, "gbk");
			myListItem = new CityCN_MyListItem();
			myListItem.setName(name);
			myListItem.setPcode(code);
			
			if( reinit && name.equalsIgnoreCase(net_province) ){
				mStoredProvinceIndex = i;
			}
			
			list.add(myListItem);
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		CityCN_MyAdapter myAdapter = new CityCN_MyAdapter(this, list);
		provinceSpinner.setAdapter(myAdapter); 
		
		// The saved position is applied only when it fits the list; selecting it triggers
		// ProvinceSelectedListener, which rebuilds the city and district spinners.
		if( list.size() > mStoredProvinceIndex && mStoredProvinceIndex >= 0 )
			provinceSpinner.setSelection( mStoredProvinceIndex );
		
		provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener());
	}

	/**
	 * Lists cities whose pcode equals the selected province's code, with the same row handling as
	 * initProvinceSpinner.
	 */
	public void initCitySpinner(String pcode) {
		dbm = new CityCN_DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		List<CityCN_MyListItem> list = new ArrayList<CityCN_MyListItem>();
		try {
			sql = "select * from city where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			String code;
			String name;
			byte[] b;
			CityCN_MyListItem myListItem;
			cursor.moveToFirst();
			int i = 0;
			for (; !cursor.isLast(); cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				b = cursor.getBlob(2);
				name = new String(b, "gbk");
				myListItem = new CityCN_MyListItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				
				if( reinit4city && name.equalsIgnoreCase(net_city) ){
					mStoredCityIndex = i;
					reinit4city = false;
				}
				i++;
				list.add(myListItem);
			}
			code = cursor.getString(cursor.getColumnIndex("code"));
			b = cursor.getBlob(2);
			name = new String(b, "gbk");
			myListItem = new CityCN_MyListItem();
			myListItem.setName(name);
			myListItem.setPcode(code);
			
			if( reinit4city && name.equalsIgnoreCase(net_city) ){
				mStoredCityIndex = i;
				reinit4city = false;
			}
			
			list.add(myListItem);
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		CityCN_MyAdapter myAdapter = new CityCN_MyAdapter(this, list);
		citySpinner.setAdapter(myAdapter);
		
		// mStoredProvinceIndex changes only at start or during a sync, so after the user picks
		// another province the saved city is not restored and the spinner stays on its first
		// entry; reselecting the saved province brings it back.
		if( mStoredProvinceIndex == mCurrentProvinceIndex ){
	        if( mStoredCityIndex < list.size() && mStoredCityIndex >= 0 )
	        	citySpinner.setSelection( mStoredCityIndex );	
		}

		citySpinner.setOnItemSelectedListener(new CitySelectedListener());
	}

	/**
	 * Lists districts whose pcode equals the given code; ProvinceSelectedListener passes a
	 * province code and CitySelectedListener passes a city code.
	 */
	public void initDistrictSpinner(String pcode) {
		dbm = new CityCN_DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		String sql;
		List<CityCN_MyListItem> list = new ArrayList<CityCN_MyListItem>();
		try {
			sql = "select * from district where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			String code;
			String name;
			byte[] b;
			CityCN_MyListItem myListItem;
			cursor.moveToFirst();
			int i = 0;
			for (; !cursor.isLast(); cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				b = cursor.getBlob(2);
				name = new String(b, "gbk");
				myListItem = new CityCN_MyListItem();
				myListItem.setName(name);
				myListItem.setPcode(code);
				list.add(myListItem);
				
				if( reinit4district && name.equalsIgnoreCase(net_district) ){
					mStoredDistrictIndex = i;
					reinit4district = false;
				}
				
				i++;
			}
			code = cursor.getString(cursor.getColumnIndex("code"));
			b = cursor.getBlob(2);
			name = new String(b, "gbk");
			myListItem = new CityCN_MyListItem();
			myListItem.setName(name);
			myListItem.setPcode(code);
			
			if( reinit4district && name.equalsIgnoreCase(net_district) ){
				mStoredDistrictIndex = i;
				reinit4district = false;
			}
			
			list.add(myListItem);
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		CityCN_MyAdapter myAdapter = new CityCN_MyAdapter(this, list);
		districtSpinner.setAdapter(myAdapter);
		
		// The saved district applies only while both the province and city positions equal their
		// saved ones.
		if( mStoredProvinceIndex == mCurrentProvinceIndex && mStoredCityIndex == mCurrentCityIndex ){
			if( list.size() > mStoredDistrictIndex  && mStoredDistrictIndex >= 0 ){
				districtSpinner.setSelection( mStoredDistrictIndex );	
			}
		}
		
		districtSpinner.setOnItemSelectedListener(new DistrictSelectedListener());
	}
	
	
	
	Boolean reinit4city = false;
	Boolean reinit4district = false;
	
	/**
	 * Records the province name and position, then rebuilds the dependent lists; the district list
	 * built here from the province code is rebuilt again when the new city spinner reports its
	 * selection.
	 */
	class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			province = ((CityCN_MyListItem) parent.getItemAtPosition(position))
					.getName();
			String pcode = ((CityCN_MyListItem) parent.getItemAtPosition(position))
					.getPcode();
			// Saved as a decimal string that readInfo parses on the next start;
			// mStoredProvinceIndex itself is not updated here.
			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_PROVINCE", ""+position );

			mCurrentProvinceIndex = position;
			
			initCitySpinner(pcode);
			
			initDistrictSpinner(pcode);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Records the city name and position and rebuilds the district list from this city's code.
	 */
	class CitySelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			city = ((CityCN_MyListItem) parent.getItemAtPosition(position))
					.getName();
			String pcode = ((CityCN_MyListItem) parent.getItemAtPosition(position))
					.getPcode();
			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_CITY", position + "");
			
			mCurrentCityIndex = position;

			initDistrictSpinner(pcode);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Last level of the chain: saves the district name and position with no further rebuild.
	 */
	class DistrictSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			district = ((CityCN_MyListItem) parent.getItemAtPosition(position))
					.getName();

			ValtaLinUtil.writeMyPreferences(mActivity, "STORED_DISTRICT", "" + position );
			
			mCurrentDistrictIndex = position;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside taps, so its OK button is the only path
	 * that clears mDisplayNoticeDialog; calls made while one is visible are ignored.
	 */
	private void displayNoticeDialog( String title, String dispStr ){
		if( !mDisplayNoticeDialog ){
			mDisplayNoticeDialog = true;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
	  			builder.setTitle(title);  
	  			builder.setMessage( dispStr );  
	  			builder.setCancelable(false);
	  			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
	  				public void onClick(DialogInterface dialog, int whichButton) {  
					mDisplayNoticeDialog = false;
	  				}  
	  			}); 
	  			builder.show();  
		}
	}
	
	/**
	 * Reuses a single ProgressDialog, updating its message each time; HideProgressDialog cancels
	 * it when a result is handled.
	 */
	void DisplayProgressDiglog( String str ){
		if( mProgressDialog == null )
			mProgressDialog = new ProgressDialog(mActivity);
		
		mProgressDialog.setMessage( str );
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}
	
	public void HideProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
	
	/**
	 * The Handler is created on the main thread and so delivers to the main looper; each call
	 * replaces mHandler, and reInitAll calls this again.
	 */
	private void initMsgHandle(){
		mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch( msg.what ){
                case MSG_SUBMIT_DETAIL_INFO_RESULT:
                	hanldeSubmitDetailInfoResult((String) msg.obj);
                	break;
                	
                case MSG_GET_DETAIL_INFO_RESULT:
                	hanldeGetDetailInfoResult((String) msg.obj);
                	break;
                default:
                	break;
                }
            }
        };
	}
	
	/**
	 * Called from the worker threads; the message carries the raw response string as obj.
	 */
	void sendResult( int type, String result ){
		Message msg = new Message();
		msg.what = type;
		msg.obj = result;
        mHandler.sendMessage(msg);
	}
	
	/**
	 * On res_code 0, decodes the Base64 GBK-encoded fields into the net_* values, rebuilds the
	 * form from them, saves the class id and text_ids, and offers sharing when the response marks
	 * the user as creator; any other code or a parse failure shows an error toast.
	 */
	private void hanldeGetDetailInfoResult(String result){
		HideProgressDialog();
		
		if( result == null || result.length() <= 0 )
			Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
		else{
			try {
				JSONObject jsonObj = new JSONObject(result);

				int res_code = jsonObj.getInt("res_code");
				if( res_code == 0 ){
					String b64Province = jsonObj.getString("province" );
					String b64City = jsonObj.getString("city" );
					String b64District = jsonObj.getString("district" );
					String b64ClassType = jsonObj.getString("class_type" );
					String b64School = jsonObj.getString("school" );
					String b64ClassNumber = jsonObj.getString("class_no" );
					
					net_enter_year = jsonObj.getString("enter_year" );
					
			    	// reInitAll runs only if every field decodes; an exception here skips the
			    	// rebuild but the rest of the response is still processed.
			    	try {  
			    		net_province = new String( Base64.decode(b64Province, Base64.DEFAULT), "gbk"); 
			    		net_city = new String(  Base64.decode(b64City, Base64.DEFAULT), "gbk");
			    		net_district = new String( Base64.decode(b64District, Base64.DEFAULT), "gbk");
			    		net_class_type = new String( Base64.decode(b64ClassType, Base64.DEFAULT), "gbk");
			    		net_school = new String( Base64.decode(b64School, Base64.DEFAULT), "gbk");
			    		net_class_number = new String( Base64.decode(b64ClassNumber, Base64.DEFAULT), "gbk");
			    		
			    		reInitAll();
			    		
			        } catch (Exception e) {} 
			        
			        try{ 
			        	// text_ids is optional: a missing key raises JSONException, which is
			        	// caught so processing continues.
			        	String text_ids = jsonObj.getString( "text_ids");
			        	if( text_ids != null ){
							ValtaLinUtil.writeMyPreferences( mActivity,  "TINGXIEBAO.DOWN.TEXT.IDS", text_ids );
			        	}
			        }catch(JSONException e){ 
			        }  
					
					// class_id and creator are required: getInt throws if either is missing, which
					// lands in the outer catch after the earlier steps have already run.
					int classid = jsonObj.getInt("class_id");					
					ValtaLinUtil.writeMyPreferences( mActivity,  "STORED_CLASS_ID", "" + classid );

					EditText tingxiebaoSnEditText = (EditText) findViewById(R.id.tingxiebao_sn_edittext);
		    		tingxiebaoSnEditText.setText( classid + "/新同学加入使用" );
		    		tingxiebaoSnEditText.setEnabled(false);
					
					int isCreator = jsonObj.getInt("creator");
					if( isCreator == 1 ){
						Toast.makeText(mActivity, "信息提交成功！您是本班的创建者！请通知小伙伴来用吧 :-) ", Toast.LENGTH_LONG).show();
						
						share2SNS();
					}else
						Toast.makeText(mActivity, "信息提交成功！谢谢使用", Toast.LENGTH_LONG).show();
					
					try{ 
			        	String text_ids = jsonObj.getString( "text_ids");
			        	if( text_ids != null ){
							ValtaLinUtil.writeMyPreferences( mActivity,  "TINGXIEBAO.DOWN.TEXT.IDS", text_ids );
			        	}
			        }catch(JSONException e){ 
			        }  
				} else{
					Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Handles the submit response like a sync result but without decoding or rebuilding: stores
	 * the class id, updates the serial field, shows a creator or plain success toast, and saves
	 * text_ids when present.
	 */
	private void hanldeSubmitDetailInfoResult(String result){
		HideProgressDialog();
		
		if( result == null || result.length() <= 0 )
			Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
		else{
			try {
				JSONObject jsonObj = new JSONObject(result);

				int res_code = jsonObj.getInt("res_code");
				if( res_code == 0 ){
					int classid = jsonObj.getInt("class_id");					
					ValtaLinUtil.writeMyPreferences( mActivity,  "STORED_CLASS_ID", classid + "" );

					EditText tingxiebaoSnEditText = (EditText) findViewById(R.id.tingxiebao_sn_edittext);
		    		tingxiebaoSnEditText.setText( classid + "(新同学加入时用)" );
		    		tingxiebaoSnEditText.setEnabled(false);
					
					int isCreator = jsonObj.getInt("creator");
					if( isCreator == 1 ){
						Toast.makeText(mActivity, "信息提交成功！您是本班的创建者！请通知小伙伴来用吧 :-) ", Toast.LENGTH_LONG).show();
						
						share2SNS();
					}else
						Toast.makeText(mActivity, "信息提交成功！谢谢使用", Toast.LENGTH_LONG).show();
					
					try{ 
			        	String text_ids = jsonObj.getString( "text_ids");
			        	if( text_ids != null ){
							ValtaLinUtil.writeMyPreferences( mActivity,  "TINGXIEBAO.DOWN.TEXT.IDS", text_ids );
			        	}
			        }catch(JSONException e){ 
			        }  
				} else{
					Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "详细信息提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Shown only after a response marks this user as creator; the neutral and positive buttons
	 * open the two share activities and the negative one just closes the dialog.
	 */
	void share2SNS(){
		new AlertDialog.Builder(mActivity).setTitle("送人玫瑰，手有余香").setMessage("主人，你是班级的创建者！赶紧告诉小伙伴们吧~").setNeutralButton("分享到微信",
					new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	share2Wechat();
			            }

			        }).setPositiveButton("分享到QQ", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	share2QQ();
			            }

			        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {

			            }
			        }).show();
	}
	
	/**
	 * Sends the school, entry year and class number as text_2_share plus a fixed title in
	 * text_2_share_title to the Share2QQ activity, started with request code 0.
	 */
	void share2QQ(){
		Intent intent = new Intent(mActivity, Share2QQ.class);
		Bundle bl = new Bundle();
		String shareText = school + 
				"-"	+ selectedEnterYear + "入学-" +
				selectedClassNumber + "班" + ",赶紧加入吧！"; 
		bl.putString( "text_2_share", shareText );
		bl.putString( "text_2_share_title", "通知：我们班级已经创建" );
		intent.putExtras(bl);
		mActivity.startActivityForResult(intent, 0);
	}

	/**
	 * Builds a longer invitation text that includes a download link and passes only text_2_share,
	 * with no title extra, to the Share2WeChat activity.
	 */
	void share2Wechat(){
		Intent intent = new Intent(mActivity, Share2WeChat.class);
		Bundle bl = new Bundle();
		String shareText = "小伙伴们，我刚刚在听写宝上创建了班级：" + school + 
				"-"	+ selectedEnterYear + "入学-" +
				selectedClassNumber + "班"+ ",敢不敢比比谁的听写厉害吧?!等你哦！http://service.example/tingxiebao.apk"; 
		bl.putString( "text_2_share", shareText );
		intent.putExtras(bl);
		mActivity.startActivityForResult(intent, 0);
	}

}
