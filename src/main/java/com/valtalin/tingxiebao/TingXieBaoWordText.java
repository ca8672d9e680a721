/*
 * Lets the user enter or edit a dictation text, a title and its content under a chosen language
 * and school term, and hands it back to the calling activity as its result. onCreate builds the
 * language and term spinners first, restoring their last positions from the app's shared
 * preferences. It then wires the save and give-up buttons, and only after that reads the caller's
 * extras, because that step selects spinner items and needs the term list already built. Spinner
 * listeners record the current language and term in fields and store their positions. Saving
 * copies those fields and the two text boxes into the incoming intent and finishes with RESULT_OK.
 */
package com.valtalin.tingxiebao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;

import java.util.ArrayList;
import java.util.List;

public class TingXieBaoWordText extends Activity {
	private Spinner languageSpinner, courseSpinner;
    private List<String> languageList;
    private List<String> courseList;
    private ArrayAdapter<String> languageAdapter, courseAdapter;
    
	Activity mActivity;
	/**
	 * The position of each entry is what gets stored under STORED_LANGUAGE, so choosing 英语 saves
	 * "1"; reordering this array changes what earlier saved positions select.
	 */
	String[] mLanguges = new String[] {"语文","英语"};
	/**
	 * Filled by initClassCourses from the stored class type, and left null when that type is
	 * missing or not recognised; handleInputBundle then skips term matching.
	 */
	String[] mCourses;
	/**
	 * Both selections are set only by the spinner listeners, and the save button sends whatever
	 * they last recorded.
	 */
	String mSelectedLanguage;
	String mSelectedCourse;
	String mTextHandleCmd;
	int mStoredLanguageIndex = 0;//已保存的语言序号
	int mStoredCourseIndex = 0;//已保存的课程序号
	Button mSaveBtn, mGiveupBtn;
	ProgressDialog mProgressDialog;
	
	//偏好设置键
    static final String STORED_LANGUAGE = "STORED_LANGUAGE";
    static final String STORED_COURSE = "STORED_COURSE";
    
    //intent存储
    Intent intent;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.class_text);
		
		// The launching intent is reused as the result intent, so extras the caller supplied come
		// back with the ones added on save, and same-named keys are overwritten.
		intent = getIntent();
		
	    // These must run before handleInputBundle, which selects items in both spinners and
	    // searches mCourses.
	    initLanguage();
	    initClassCourses();
	    
		mSaveBtn = (Button) findViewById(R.id.btnSave);
	    mSaveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText titleEditText = (EditText) findViewById(R.id.textTitle);
				String textTitle = titleEditText.getText().toString();
				// The title is checked before the content, so with both empty only the title toast
				// shows and the title box gets focus.
				if(textTitle.length()>0) {
				} else {	    
					Toast.makeText(mActivity,
						 "咦，你忘记输入课文标题了~", 
						 Toast.LENGTH_LONG).show();
					titleEditText.requestFocus();
					return;
				}
				
				EditText contentEditText = (EditText) findViewById(R.id.textContent);
				String textContent = contentEditText.getText().toString();
				if(textContent.length()>0) {
				} else {	    
					Toast.makeText(mActivity,
						 "咦，你忘记输入听写内容了~", 
						 Toast.LENGTH_LONG).show();
					contentEditText.requestFocus();
					return;
				}
				
				// Keys here mirror the ones handleInputBundle reads, so a caller can round-trip a
				// text through this screen.
				Bundle bl = new Bundle();
				bl.putString("language", mSelectedLanguage);
				bl.putString("class_course", mSelectedCourse);
				bl.putString("text_title", textTitle);
				bl.putString("text_content", textContent);
				// text_type is always TEXT_TYPE_WORD from this screen.
				bl.putInt("text_type", TingXieBaoConstants.TEXT_TYPE_WORD);
				intent.putExtras(bl);
				mActivity.setResult(RESULT_OK,intent); 
			    mActivity.finish(); 
			}
	    });
	    
		mGiveupBtn = (Button) findViewById(R.id.btngiveup);
		mGiveupBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Cancelling leaves the extras unchanged and returns the original intent.
				mActivity.setResult(RESULT_CANCELED,intent); 
			    mActivity.finish(); 
			}   
	    });
		
		Bundle extras = intent.getExtras();
		handleInputBundle(extras);
	}
	
	void handleInputBundle(Bundle extras) {
		if(extras != null) {
			mTextHandleCmd = extras.getString("text_handle_command");
			String classCourse, textTitle, language, textContent;
			classCourse = extras.getString("class_course");
			textTitle = extras.getString("text_title");
			language = extras.getString("language");
			textContent = extras.getString("text_content");		
			
			//设置班级
			int storedClassCourseIndex = -1;
			// -1 means no match; the spinner then keeps the position restored from preferences
			// instead of being moved.
			int storedLanguageIndex = -1;
			if(classCourse!=null && mCourses!=null) {
				for(int i = 0; i < mCourses.length; i++) {
					// Matching ignores case and stops at the first hit, so a term name not in the
					// current class type's list leaves the index at -1.
					if(classCourse.equalsIgnoreCase(mCourses[i])) {
						storedClassCourseIndex = i;
						break;
					}
				}
			}
			
			//设置语言
			if(language!=null) {
				for(int i = 0; i < mLanguges.length; i++) {
					if(language.equalsIgnoreCase(mLanguges[i])) {
						storedLanguageIndex = i;
						break;
					}
				}
			}
			
			// Conflict mode refills the fields so the user can change the title before saving
			// again; focus goes to the title because that is what must change.
			if(mTextHandleCmd.equalsIgnoreCase("text_content_complict")) {
				if(storedLanguageIndex>=0) 
					languageSpinner.setSelection(storedLanguageIndex);	
				if(storedClassCourseIndex>=0) 
					courseSpinner.setSelection(storedClassCourseIndex);
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(textTitle);
				editText.requestFocus();
				editText = (EditText) findViewById(R.id.textContent);
				editText.setText(textContent);
				Toast.makeText(mActivity,
					 "课文已经存在，请检查标题后再保存，或使用修改功能!", 
					 Toast.LENGTH_LONG).show();
			} else if(mTextHandleCmd.equalsIgnoreCase("modify_text_content")) {
				// Modify mode locks both spinners and the title, so the returned language, term
				// and title identify the same text, and only the content can be edited.
				if(storedLanguageIndex>=0) {
					languageSpinner.setSelection(storedLanguageIndex);	
					languageSpinner.setEnabled(false);
				}
				if(storedClassCourseIndex>=0) {
					courseSpinner.setSelection(storedClassCourseIndex);
					courseSpinner.setEnabled(false);
				}
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(textTitle);
				//保持标题不可更改
				editText.setEnabled(false);
				
				editText = (EditText) findViewById(R.id.textContent);
				editText.setText(textContent);
				editText.requestFocus();
				
				Toast.makeText(mActivity,
					 "修改功能将覆盖原有内容，请谨慎使用!", 
					 Toast.LENGTH_LONG).show();
			} else if(mTextHandleCmd.equalsIgnoreCase("update_text_content")) {
				// Update mode refills everything like conflict mode but leaves every control
				// enabled and does not move focus.
				if(storedLanguageIndex>=0) 
					languageSpinner.setSelection(storedLanguageIndex);	
				if(storedClassCourseIndex>=0) 
					courseSpinner.setSelection(storedClassCourseIndex);
				
				EditText editText = (EditText) findViewById(R.id.textTitle);
				editText.setText(textTitle);
				editText = (EditText) findViewById(R.id.textContent);
				editText.setText(textContent);
				
				Toast.makeText(mActivity,
					 "更新功能将覆盖原有内容，请谨慎使用!", 
					 Toast.LENGTH_LONG).show();
			}
		}
	}
	
	void initLanguage() {
	    //下拉列表 
	    languageSpinner = (Spinner) findViewById(R.id.language);
	    //绑定 Adapter到控件  
	    languageList = new ArrayList<String>();
	    for(int i=0 ; i < mLanguges.length; i++) {
            languageList.add(mLanguges[i]);
	    }
	    languageAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, languageList);    
	    //设置下拉列表的风格  
	    languageAdapter.setDropDownViewResource(R.layout.myspinner); 
	    
	    languageSpinner = (Spinner) findViewById(R.id.language);
	    languageSpinner.setAdapter(languageAdapter); 
	    String myPreferencesStr = readMyPreferences(STORED_LANGUAGE);	
	    // A stored "1" selects 英语; with no stored value the field's default 0 selects 语文.
	    if(myPreferencesStr!=null) mStoredLanguageIndex = Integer.parseInt(myPreferencesStr);
	    languageSpinner.setSelection(mStoredLanguageIndex);
	    
	    //添加事件Spinner事件监听   
	    languageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, 
	                View view, int position, long id) {
				mSelectedLanguage = parent.getSelectedItem().toString();
				// The position is stored as text, for example 1 becomes "1", and parsed back with
				// Integer.parseInt on the next launch.
				writeMyPreferences(STORED_LANGUAGE, ""+position);
	        } 
	        //没有选中时的处理  
	        public void onNothingSelected(AdapterView<?> parent) {
	            System.out.print("Nothing selected!\r\n");
	        }
	    });
	}
	
	
	void initClassCourses() {
	    //下拉列表 
	    courseSpinner = (Spinner) findViewById(R.id.course);
	    
	    //读取班级类型（小学，初中...）
	    String storedClassTypeIndexStr = readMyPreferences("STORED_CLASS_TYPE");
	    int storedClassTypeIndex = -1;
	    if(storedClassTypeIndexStr!=null) {
	    	storedClassTypeIndex = Integer.parseInt(storedClassTypeIndexStr);
	    }
	    String classType = null;
	    // The bounds check keeps a stored index outside classTypes from being used, and classType
	    // stays null.
	    if(storedClassTypeIndex>=0 && storedClassTypeIndex<TingXieBao_City_cnActivity.classTypes.length)
	    	classType=TingXieBao_City_cnActivity.classTypes[storedClassTypeIndex];
	    if(classType != null) {
			// 小学 yields 18 terms, from 一年级 to 九年级 with two terms each; every other recognised type
			// yields 8.
			if(classType.equalsIgnoreCase("小学"))
				 mCourses = new String[]{"一年级上学期","一年级下学期","二年级上学期","二年级下学期","三年级上学期","三年级下学期","四年级上学期","四年级下学期"
						 				,"五年级上学期","五年级下学期","六年级上学期","六年级下学期","七年级上学期","七年级下学期","八年级上学期","八年级下学期"
					 				,"九年级上学期","九年级下学期"};
			else if(classType.equalsIgnoreCase("初中"))
				 mCourses = new String[]{"初一上学期","初一下学期","初二上学期","初二下学期","初三上学期","初三下学期","初四上学期","初四下学期"};
			else if(classType.equalsIgnoreCase("高中"))
				 mCourses = new String[]{"高一上学期","高一下学期","高二上学期","高二下学期","高三上学期","高三下学期","高四上学期","高四下学期"};
			else if(classType.equalsIgnoreCase("中专"))
				 mCourses = new String[]{"中专一上学期","中专一下学期","中专二上学期","中专二下学期","中专三上学期"
							             ,"中专三下学期","中专四上学期","中专四下学期"};
			else if(classType.equalsIgnoreCase("大专"))
				 mCourses = new String[]{"大专一上学期","大专一下学期","大专二上学期","大专二下学期","大专三上学期","大专三下学期"
                          ,"大专四上学期","大专四下学期"};
			else if(classType.equalsIgnoreCase("职高"))
				 mCourses = new String[]{"职高一上学期","职高一下学期","职高二上学期","职高二下学期","职高三上学期"
           				,"职高三下学期","职高四上学期","职高四下学期"};
			else if(classType.equalsIgnoreCase("本科"))
				 mCourses = new String[]{"大一上学期","大一下学期","大二上学期","大二下学期","大三上学期","大三下学期","大四上学期","大四下学期"};
			else if(classType.equalsIgnoreCase("硕士"))
				 mCourses = new String[]{"硕一上学期","硕一下学期","硕二上学期","硕二下学期","硕三上学期","硕三下学期"
                         ,"硕四上学期","硕四下学期"};
			else if(classType.equalsIgnoreCase("博士"))
				 mCourses = new String[]{"博一上学期","博一下学期","博二上学期","博二下学期","博三上学期","博三下学期"
                         ,"博四上学期","博四下学期"};
			else if(classType.equalsIgnoreCase("幼儿园"))
				 mCourses = new String[]{"小小班上学期","小小班下学期","小班上学期","小班下学期","中班上学期","中班下学期"
                                 ,"大班上学期","大班下学期"};
	    }
	    	    
	    // Without a term list the spinner gets no adapter and no listener, so mSelectedCourse is
	    // never set from this screen.
	    if(mCourses!=null) {
		    //绑定 Adapter到控件  
		    courseList = new ArrayList<String>();
		    for(int j=0 ; j < mCourses.length; j++) {
		        courseList.add(mCourses[j]);
		    }
		    courseAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, courseList);    
		    //设置下拉列表的风格  
		    courseAdapter.setDropDownViewResource(R.layout.myspinner); 
		    
		    courseSpinner = (Spinner) findViewById(R.id.course);
		    courseSpinner.setAdapter(courseAdapter);  
		    // The stored course is a position in the list built for the current class type. If the
		    // class type changes, the number is kept but refers to a different list, and a position
		    // past this list's end is not selected.
		    String myPreferencesStr = readMyPreferences(STORED_COURSE);	
		    if(myPreferencesStr!=null) mStoredCourseIndex = Integer.parseInt(myPreferencesStr);
		    if(mStoredCourseIndex < courseList.size()) courseSpinner.setSelection(mStoredCourseIndex);
		    
		    //添加事件Spinner事件监听   
		    courseSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		        public void onItemSelected(AdapterView<?> parent, 
		                View view, int position, long id) {
					mSelectedCourse = parent.getSelectedItem().toString();
					writeMyPreferences(STORED_COURSE, ""+position);
		        } 
		        //没有选中时的处理  
		        public void onNothingSelected(AdapterView<?> parent) {
		            System.out.print("Nothing selected!\r\n");
		        }
		    });
	    } else {
	    	// mActivity is already assigned in onCreate before this method runs, so the toast has
	    	// a context.
	    	Toast.makeText(mActivity, 
					 "请到配置页面配置详细信息！\r\n", 
					 Toast.LENGTH_LONG).show();
	    }
	}
	 //read data of key
    public String readMyPreferences(String key) {
	    // All four preference helpers share one file named after the app_name string, so every key
	    // here lives in the same store.
	    String DATA_FILE = getResources().getString(R.string.app_name);
	    SharedPreferences mySharedPreferences = getSharedPreferences(DATA_FILE, MODE_PRIVATE);
	    return mySharedPreferences.getString(key, null);
    }
    
    //read data of key
    public boolean readMyPreferencesBool(String key) {
    	String DATA_FILE = getResources().getString(R.string.app_name);
       	SharedPreferences mySharedPreferences = getSharedPreferences(DATA_FILE, MODE_PRIVATE);
       	// A key that has never been written reads as true.
       	return mySharedPreferences.getBoolean(key, true);
    }
  
    //write data of key and value
    public void writeMyPreferences(String key, String value) {
	    String DATA_FILE = getResources().getString(R.string.app_name);
	    SharedPreferences mySharedPreferences = getSharedPreferences(DATA_FILE, MODE_PRIVATE);
	    Editor myeditor = mySharedPreferences.edit();
	    myeditor.putString(key, value);
	    // commit writes to storage before returning, so a read made right after sees the new
	    // value.
	    myeditor.commit();  
    }
    
    //write data of key and value
    public void writeMyPreferences(String key, boolean value) {
    	String DATA_FILE = getResources().getString(R.string.app_name);
    	SharedPreferences mySharedPreferences = getSharedPreferences(DATA_FILE, MODE_PRIVATE);
    	Editor myeditor = mySharedPreferences.edit();
    	myeditor.putBoolean(key, value);
    	myeditor.commit();  
    }
    
    @SuppressLint("NewApi") @Override
    public void onBackPressed() {
    	EditText titleEditText = (EditText) findViewById(R.id.textTitle);
		String textTitle = titleEditText.getText().toString();
		EditText contentEditText = (EditText) findViewById(R.id.textContent);
		String textContent = contentEditText.getText().toString();
		// Either box being non-empty is enough to prompt, for example a title with no content.
		if(textTitle.length()>0 || textContent.length()>0)  
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
       		builder.setIcon(android.R.drawable.ic_dialog_alert);  
       		builder.setTitle("提示");  
       		builder.setMessage("主人，当前课文没有写完哦，要退出么~");  
       		// Giving up returns RESULT_CANCELED with the original intent, the same as the give-up
       		// button.
       		builder.setNeutralButton("放弃退出", new DialogInterface.OnClickListener() {                
               public void onClick(DialogInterface dialog, int whichButton) {  
            		mActivity.setResult(RESULT_CANCELED,intent); 
        			mActivity.finish(); 
               } 
       		});  
       		// The button's listener does nothing, so pressing it only closes the dialog and the
       		// typed text stays.
       		builder.setPositiveButton("继续编写", new DialogInterface.OnClickListener() {                
                public void onClick(DialogInterface dialog, int whichButton) {  
                      //继续编写，只关闭对话框
                }
       		});  
       		builder.show();    
    	} else {
    		 // Default back handling finishes the activity without calling setResult here, so the
    		 // caller receives the Activity default of RESULT_CANCELED.
    		 super.onBackPressed();
    	}
    }
}
