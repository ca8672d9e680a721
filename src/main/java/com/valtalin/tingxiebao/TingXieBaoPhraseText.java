/*
 * Lets the user build a phrase-type dictation text: pick a language and a term from two spinners,
 * enter a title, add phrases one at a time to a list with a delete button on each row, and return
 * everything to the caller in the launching intent. onCreate wires the spinners, which restore and
 * store their last positions through private shared preferences, then applies any incoming bundle,
 * which can preload title, spinners and phrases for conflict, modify or update commands.
 * mPhraseStrList holds the phrases, and displayPhraseList rebuilds mPhraseMapList from it as the
 * adapter's backing data. Save returns RESULT_OK with the collected fields, while give up and the
 * back dialog return RESULT_CANCELED.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TingXieBaoPhraseText extends Activity {
	
	private List<String> languageList;  
    private ArrayAdapter<String>languageAdapter; 
    private Spinner languageSpinner;
    private List<String> courseList;  
    private ArrayAdapter<String>courseAdapter; 
    private Spinner courseSpinner;
    Activity mActivity;
    ProgressDialog mProgressDialog;
    Button mSaveBtn, mGiveupBtn, mAddBtn;
    Intent intent;
    
    /**
     * Display names of the languages; a language's position here is the index saved under
     * STORED_LANGUAGE and the index matched against an incoming language name.
     */
    String[] mLanguges = { "语文", "英语"};
    String   mSelectedLanguage;
    
    String   mSelectedCourse;
    /**
     * Term names for the configured class type, chosen in initClassCourses; stays null when no
     * class type is stored or the stored one matches none of the known names.
     */
    String[] mCourses;
    
    /**
     * Command from the incoming bundle that decides how handleInputBundle preloads the screen.
     */
    String mTextHandleCmd;
	
	static final String STORED_LANGUAGE = "STORED_LANGUAGE";
    int mStoredLanguageIndex = 0;
    
	static final String STORED_COURSE = "STORED_COURSE";
    int mStoredCourseIndex = 0;
    
    ListView mListView;
    /**
     * Rows for the list adapter, one map per phrase with keys phrase and delete. The adapter keeps
     * this exact list object, so displayPhraseList clears and refills it rather than replacing it.
     */
    List<Map<String, Object>> mPhraseMapList = new ArrayList<Map<String, Object>>();
    /**
     * The phrases themselves, in entry order; this is what Save returns. handleInputBundle may
     * swap in the caller's list.
     */
    List<String> mPhraseStrList      = new ArrayList<String>();
    SimpleAdapter mSimpleAdapter = null;
    
    /**
     * Recreates either list if it is null. It runs after handleInputBundle because a bundle
     * without text_content_array_list makes getStringArrayList return null, which would leave
     * mPhraseStrList null.
     */
    void initPhraseList(){
		if(mPhraseMapList == null)
			mPhraseMapList = new ArrayList<Map<String, Object>>();
		
		if(mPhraseStrList == null)
			mPhraseStrList = new ArrayList<String>();
	}

	/**
	 * Rebuilds the adapter rows from mPhraseStrList and refreshes the list. The adapter is created
	 * on the first call that has at least one phrase; later calls only notify it, since it reads
	 * mPhraseMapList directly. With no phrases the rows are cleared and an existing adapter is
	 * notified so the list empties.
	 */
	void displayPhraseList(){
		mPhraseMapList.clear();
		
		if(mPhraseStrList.size() != 0){
			for(int i = 0; i < mPhraseStrList.size(); i ++){
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("phrase", mPhraseStrList.get(i));
		        map.put("delete", R.drawable.minus);
		        mPhraseMapList.add(map);
			}
			
			if(mSimpleAdapter != null){
				mSimpleAdapter.notifyDataSetChanged();
			}else{
				mSimpleAdapter = new SimpleAdapter(this, mPhraseMapList, R.layout.class_text_phrase_list_item, new String[] { "phrase", "delete" }, 
						new int[] { R.id.phrase, R.drawable.minus }){ 

					// Binds each row and hooks its delete button. The captured position is the
					// row's position at bind time; every change to the data ends in
					// notifyDataSetChanged, so rows are rebound with current positions.
					public View getView(final int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);
				
						// Phrase text is set to black on every bind, whatever the row layout
						// specifies.
						TextView textView=(TextView) view.findViewById(R.id.phrase);
						textView.setTextColor(Color.BLACK);
						textView.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								
							}
						});
						
						ImageButton btnDelete=(ImageButton) view.findViewById(R.id.delete_phrase);
						btnDelete.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// Removing from mPhraseStrList alone would leave the row visible;
								// displayPhraseList must rebuild mPhraseMapList. Example: deleting
								// position 1 of [a, b, c] leaves [a, c] and two rows.
								mPhraseStrList.remove(position);
								displayPhraseList();
							}
							
						});
						
						WindowManager manage = getWindowManager();
						Display display = manage.getDefaultDisplay();
						int screenWidth = display.getWidth();
						// The phrase text takes the screen width minus the delete button and a
						// 1/50 screen margin, e.g. 1080 - 96 - 21 = 963 pixels. A new row is not
						// laid out yet, so the button is measured first.
						btnDelete.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						int textViewWith = screenWidth - btnDelete.getMeasuredWidth() - screenWidth/50;
						textView.setWidth(textViewWith);
																
						return view;						
					} 
				};
				// Attached only here, on first creation, so the list view has no adapter until the
				// first phrase exists.
				mListView.setAdapter(mSimpleAdapter);
				mListView.setVisibility(View.VISIBLE);
				mListView.setDividerHeight(1);
			}
		}else{
			mPhraseMapList.clear();
			if(mSimpleAdapter != null)
				mSimpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		// Kept for the anonymous listeners, where this would refer to the listener instead of the
		// activity.
		mActivity = this;
			
		setContentView(R.layout.class_text_phrase);
		
		mListView = (ListView) findViewById(R.id.phrase_list_view);
        
        intent = getIntent();
        
        // Spinners and mCourses must exist before handleInputBundle runs, since it selects items
        // in them and matches against mCourses.
        initLanguage();
        initClassCourses();
        
        mSaveBtn   = (Button) findViewById(R.id.btnSave);
        mSaveBtn.setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View arg0) {
				EditText editText = (EditText) findViewById(R.id.textTitle);
				String   textTitle = editText.getText().toString();
				
				// The title is checked before the phrases, so with both empty the missing title is
				// reported first.
				if(textTitle.length() <= 0){
					Toast.makeText(mActivity, "咦，你忘记输入课文标题了~", Toast.LENGTH_LONG).show();
					editText.requestFocus();
					return;
				}

				if(mPhraseStrList.size() == 0){
					Toast.makeText(mActivity, "咦，你忘记输入听写内容了~", Toast.LENGTH_LONG).show();
					// Focus moves to the phrase input when no phrases were added.
					editText = (EditText) findViewById(R.id.one_phrase);
					editText.requestFocus();
					return;
				}
				
				// Results go back in the launching intent itself. language and class_course are
				// whatever the spinners last reported through their listeners; class_course is
				// null when no course list was built.
				Bundle b = new Bundle();
				b.putString("language",       mSelectedLanguage);
				b.putString("class_course",   mSelectedCourse);
				b.putString("text_title",     textTitle);
				b.putInt   ("text_type",      TingXieBaoConstants.TEXT_TYPE_PHRASE);
				b.putStringArrayList("text_content_array_list", (ArrayList<String>)mPhraseStrList);
					
				intent.putExtras(b);
				mActivity.setResult(RESULT_OK, intent);				        					
	     		mActivity.finish();				
			}    	
        });
        
        mGiveupBtn = (Button) findViewById(R.id.btngiveup);
        mGiveupBtn.setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View arg0) {
				// Give up returns RESULT_CANCELED without checking for entered text, unlike the
				// back key.
				mActivity.setResult(RESULT_CANCELED, intent);
	     		mActivity.finish();				
			}    	
        });
        
        mAddBtn = (Button) findViewById(R.id.add_new_phrase);
        mAddBtn.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View view) {
				// Empty input only raises a toast; any other text, whitespace included, is
				// appended as one phrase and the field is cleared for the next one.
				EditText editText = (EditText) findViewById(R.id.one_phrase);
				String phrase = editText.getText().toString(); 
				
				if(phrase.length() == 0){
					ValtaLinUtil.toastLong(mActivity, "空行不能增加");
				}else{
					mPhraseStrList.add(phrase);
					editText.setText("");
					displayPhraseList();
				}
			}        	
        });
        
        // Extras are null when the activity is started without a bundle; handleInputBundle then
        // does nothing.
        Bundle b = intent.getExtras();
        handleInputBundle(b);
        
        // Must follow handleInputBundle, which can replace mPhraseStrList with null.
        initPhraseList();
        displayPhraseList();
		
	}
	
	/**
	 * Applies a caller's request to the form. The incoming language and class_course are matched
	 * case-insensitively to positions in mLanguges and mCourses, with -1 meaning no match, which
	 * leaves that spinner as restored from preferences. Example: language 英语 gives index 1. Every
	 * command loads the title and the phrases; modify also disables the matched spinners and the
	 * title field, and the conflict command focuses the title.
	 */
	void handleInputBundle(Bundle b){
		if(b != null){
 			mTextHandleCmd = b.getString ("text_handle_command");
			String language_category = b.getString ("class_course");
			String title_str         = b.getString ("text_title");
			String  language   = b.getString ("language");
						
			int index_language_category = -1;			
			int index_language   = -1;
			
			if(language_category != null && mCourses != null){
				for(int i = 0; i < mCourses.length; i ++){
					if(language_category.equalsIgnoreCase(mCourses[i])){
						index_language_category = i;
						break;
					}
				}
			}
			
			if(language != null){
				for(int i = 0; i < mLanguges.length; i ++){
					if(language.equalsIgnoreCase(mLanguges[i])){
						index_language = i;
						break;
					}
				}
			}
						
			if(mTextHandleCmd.equalsIgnoreCase("text_content_complict")){
				// 已有课文的副本正在被编辑，请检查输入
				
				if(index_language >= 0)           // update right language, then import text   
					languageSpinner.setSelection(index_language);
				if(index_language_category >= 0){ // update right class_course, then import text
					courseSpinner.setSelection(index_language_category);
				}
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(title_str);
				editText.requestFocus();
				
				// Replaces the list object with the caller's phrases.
				mPhraseStrList = b.getStringArrayList("text_content_array_list");
				Toast.makeText(mActivity, "课文已经存在，请检查标题后再保存，或使用修改功能!", Toast.LENGTH_LONG).show();
			}else if(mTextHandleCmd.equalsIgnoreCase("modify_text_content")){
				if(index_language >= 0){          // update right language, then import text   
					languageSpinner.setSelection(index_language);
					// Only a matched spinner is disabled; an unmatched one stays editable.
					languageSpinner.setEnabled(false);
				}
				
				if(index_language_category >= 0){ // update right class_course, then import text
					courseSpinner.setSelection(index_language_category);
					courseSpinner.setEnabled(false);
				}
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(title_str);
				editText.setEnabled(false);
									
				mPhraseStrList = b.getStringArrayList("text_content_array_list");
				Toast.makeText(mActivity, "修改功能将覆盖原有内容，请谨慎使用!", Toast.LENGTH_LONG).show();
			}else if(mTextHandleCmd.equalsIgnoreCase("update_text_content")){
				if(index_language >= 0)           // update right language, then import text   
					languageSpinner.setSelection(index_language);
				if(index_language_category >= 0){ // update right class_course, then import text
					courseSpinner.setSelection(index_language_category);
				}
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(title_str);
				
				mPhraseStrList = b.getStringArrayList("text_content_array_list");
				Toast.makeText(mActivity, "更新功能将覆盖原有内容，请谨慎使用!", Toast.LENGTH_LONG).show();
			}
		}
			
	}


	/**
	 * Fills the language spinner from mLanguges and restores the last chosen position from
	 * preferences. mSelectedLanguage is set only by the listener, and each selection writes its
	 * position back as a decimal string, e.g. picking 英语 stores "1".
	 */
	void initLanguage(){    
    	languageSpinner  = (Spinner) findViewById(R.id.language);  
        	
        //将可选内容与ArrayAdapter连接起来  
        languageList = new ArrayList<String>();
        for(int i =0; i < mLanguges.length; i ++)
        	languageList.add(mLanguges[i]);
        
        languageAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, languageList);   
        
        //设置下拉列表的风格   
        languageAdapter.setDropDownViewResource(R.layout.myspinner);  
        
        languageSpinner = (Spinner) findViewById(R.id.language);  
        //将adapter 添加到spinner中  
        languageSpinner.setAdapter(languageAdapter);  
                                                
        // A missing key keeps the default position 0.
        String index = readMyPreferences(STORED_LANGUAGE);
        
        if(index != null) 
        	mStoredLanguageIndex = Integer.parseInt(index);
        
        languageSpinner.setSelection(mStoredLanguageIndex); 
        
        //添加Spinner事件监听    
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {    
            
            @Override    
            public void onItemSelected(AdapterView<?> parent, View view,   
                    int pos, long id) {    
            	mSelectedLanguage = parent.getSelectedItem().toString();
            	writeMyPreferences(STORED_LANGUAGE, pos + "");
            }    
    
            @Override    
            public void onNothingSelected(AdapterView<?> parent) {    
                System.out.print("Nothing selected!\r\n");
            }    
        });    
    }
	
	/**
	 * Builds the term spinner for the class type stored under STORED_CLASS_TYPE, an index into
	 * TingXieBao_City_cnActivity.classTypes. The class type name picks one of the fixed term
	 * lists: eighteen terms for 小学, eight for each other known type. A missing or out-of-range
	 * index, or an unknown name, leaves mCourses null, so the spinner gets no adapter and a toast
	 * asks the user to configure the app.
	 */
	void initClassCourses(){
    	courseSpinner  = (Spinner) findViewById(R.id.course);  
    	   	
        String index = readMyPreferences("STORED_CLASS_TYPE");
        
        int classTypeIndex = -1;
        
        if(index != null)
        	classTypeIndex = Integer.parseInt(index);
        
        String classType = null;
        
        // The bounds check keeps a stale stored index from reading past the end of classTypes.
        if(classTypeIndex >= 0 && classTypeIndex < TingXieBao_City_cnActivity.classTypes.length)
        	classType = TingXieBao_City_cnActivity.classTypes[classTypeIndex];
        
        if(classType != null){
        	if(classType.equalsIgnoreCase("小学"))
        	{
        		mCourses = new String[]{ "一年级上学期", "一年级下学期", "二年级上学期", "二年级下学期", 
        										  "三年级上学期", "三年级下学期", "四年级上学期", "四年级下学期", 
        										  "五年级上学期", "五年级下学期", "六年级上学期", "六年级下学期", 
        										  "七年级上学期", "七年级下学期", "八年级上学期", "八年级下学期", 
        										  "九年级上学期", "九年级下学期"};
        	}else if(classType.equalsIgnoreCase("初中"))
        	{
        		mCourses = new String[]{ "初一上学期", "初一下学期", "初二上学期", "初二下学期", 
        										  "初三上学期", "初三下学期", "初四上学期", "初四下学期"};
        	}		
        	else if(classType.equalsIgnoreCase("高中"))
        	{
        		mCourses = new String[]{ "高一上学期", "高一下学期", "高二上学期", "高二下学期", 
        										  "高三上学期", "高三下学期", "高四上学期", "高四下学期"};
        	}else if(classType.equalsIgnoreCase("中专"))
        	{
        		mCourses = new String[]{ "中专一上学期", "中专一下学期", "中专二上学期", "中专二下学期", 
        										  "中专三上学期", "中专三下学期", "中专四上学期", "中专四下学期"};
        	}else if(classType.equalsIgnoreCase("大专"))
        	{
        		mCourses = new String[]{ "大专一上学期", "大专一下学期", "大专二上学期", "大专二下学期", 
        										  "大专三上学期", "大专三下学期", "大专四上学期", "大专四下学期"};
        	}else if(classType.equalsIgnoreCase("职高"))
        	{
        		mCourses = new String[]{ "职高一上学期", "职高一下学期", "职高二上学期", "职高二下学期", 
        										  "职高三上学期", "职高三下学期", "职高四上学期", "职高四下学期"};
        	}else if(classType.equalsIgnoreCase("本科"))
        	{
        		mCourses = new String[]{ "大一上学期", "大一下学期", "大二上学期", "大二下学期", 
        										  "大三上学期", "大三下学期", "大四上学期", "大四下学期"};
        	}else if(classType.equalsIgnoreCase("硕士"))
        	{
        		mCourses = new String[]{ "硕一上学期", "硕一下学期", "硕二上学期", "硕二下学期", 
        										  "硕三上学期", "硕三下学期", "硕四上学期", "硕四下学期"};
        	}else if(classType.equalsIgnoreCase("博士"))
        	{
        		mCourses = new String[]{ "博一上学期", "博一下学期", "博二上学期", "博二下学期", 
        										  "博三上学期", "博三下学期", "博四上学期", "博四下学期",};
        	}else if(classType.equalsIgnoreCase("幼儿园"))
        	{
        		mCourses = new String[]{ "小小班上学期", "小小班下学期", "小班上学期", "小班下学期", 
        										  "中班上学期", "中班下学期", "大班上学期", "大班下学期",};
        	}        	
        }
                                                               	
        if(mCourses != null){
        	//将可选内容与ArrayAdapter连接起来  
        	courseList = new ArrayList<String>();
        	
            for(int i =0; i < mCourses.length; i ++)
            	courseList.add(mCourses[i]);
            
            courseAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, courseList);   
            
            //设置下拉列表的风格   
            courseAdapter.setDropDownViewResource(R.layout.myspinner);  
            
            courseSpinner = (Spinner) findViewById(R.id.course);  
            //将adapter 添加到spinner中  
            courseSpinner.setAdapter(courseAdapter);  
                                                    
            String index_module = readMyPreferences(STORED_COURSE);
            
            if(index_module != null) 
            	mStoredCourseIndex = Integer.parseInt(index_module);
                    
            // The stored course position is shared by every class type, so it was possibly written
            // while a different course list was shown; a position past this list's end is not selected.
            if(mStoredCourseIndex < courseList.size()) courseSpinner.setSelection(mStoredCourseIndex); 
            
            //添加Spinner事件监听    
            courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {    
                
                @Override    
                public void onItemSelected(AdapterView<?> parent, View view,   
                        int pos, long id) {    
                	// Same scheme as the language spinner, stored under STORED_COURSE.
                	mSelectedCourse = parent.getSelectedItem().toString();
                	writeMyPreferences(STORED_COURSE, pos + "");
                }    
        
                @Override    
                public void onNothingSelected(AdapterView<?> parent) {    
                    System.out.print("Nothing selected!\r\n");
                }    
            });    
            
        }else{
        	Toast.makeText(mActivity, "请到配置页面配置详细信息！\r\n", Toast.LENGTH_LONG).show();
        }
 
    }
	
	/**
	 * All preference helpers use one private file named after the app_name string. Values are
	 * stored as strings, so positions round-trip through pos + "" and Integer.parseInt. Returns
	 * null when the key is absent.
	 */
	public String readMyPreferences(String whichData){
	    String myPreference;
	    
	    SharedPreferences mySharedPreferences= getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
	    myPreference = mySharedPreferences.getString(whichData, null);
	    
	    return myPreference;
	}
	
	/**
	 * Unlike the string reader, a missing key reads as true.
	 */
	public boolean readMyPreferencesBool(String whichData){
	    boolean myPreference;
	    
	    SharedPreferences mySharedPreferences= getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
	    myPreference = mySharedPreferences.getBoolean(whichData, true);
	    
	    return myPreference;
	}
	
	/**
	 * commit writes synchronously before returning, so a read right after sees the new value.
	 */
	public void writeMyPreferences(String whichData, String value){
	    SharedPreferences mySharedPreferences= getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
	    
	    editor.putString(whichData, value);
	    
	    editor.commit();
	}
	
	public void writeMyPreferences(String whichData, boolean value){
	    SharedPreferences mySharedPreferences= getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
	    
	    editor.putBoolean(whichData, value);
	    
	    editor.commit();
	}
	
	/**
	 * Only the title decides whether to ask: with an empty title the activity closes at once even
	 * if phrases were added. With a title, 放弃退出 discards and returns RESULT_CANCELED, and 继续编写
	 * just dismisses the dialog so editing goes on.
	 */
	@Override
    public void onBackPressed(){
		EditText editText = (EditText) findViewById(R.id.textTitle);
		String   textTitle = editText.getText().toString();
		
		if(textTitle.length() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
			builder.setIcon(android.R.drawable.ic_dialog_alert);		  
			builder.setTitle("提示");  
			builder.setMessage("主人，当前课文没有写完哦，要退出么~");  	
			builder.setNeutralButton("放弃退出", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						
						mActivity.setResult(RESULT_CANCELED, intent); 	
		    			mActivity.finish();  	
					}
			}); 
			builder.setPositiveButton("继续编写", new DialogInterface.OnClickListener(){			
					public void onClick(DialogInterface dialog, int whichButton){
						
					}
			}); 
			
			builder.show();			
		}else
			super.onBackPressed();
    }

}
