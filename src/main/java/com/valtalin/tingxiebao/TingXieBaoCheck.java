/*
 * Shows a dictation word list so each word can be marked correct, wrong or unchecked, keeps a
 * running tally, and returns the outcome to the launching activity. onCreate reads the launch
 * extras to choose between checking a fresh list (words and title from the bundle) and reviewing a
 * stored result (looked up by index in StoredTextResult), then builds the list and buttons. Each
 * tap on a row's button rewrites that word's score in the shared mTextCiyuResult, redraws the list
 * and recounts the tally. Leaving by save or relisten finishes with RESULT_OK and a bundle whose
 * return command tells the caller what to do next; review mode hides the save button and relisten
 * saves only while checking.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class TingXieBaoCheck extends ListActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Filled from stored preferences by readInfo; mStoredClassID stays 0 when no class id is
	 * stored.
	 */
	String mUserName;
	String mPwd;
	boolean mLastOnline; //last login status
	int mStoredClassID;
	EditText mStatisticsEditText;
	
	private Handler mHandler;
	HttpGet httpGet;
	ProgressDialog mProgressDialog;
	Intent intent;
	
	Timer mTimer;
	TimerTask mTimerTask;

	/**
	 * Words, title and per-word scores being checked or reviewed; every row, the tally and each
	 * returned bundle read from it. Scores are -1 unchecked, 0 wrong, 1 correct.
	 */
	TextCiyuResult mTextCiyuResult;
	/**
	 * Message codes dispatched by the handler built in initMsgHandler.
	 */
	private static final int MSG_TIMER_HIDE_IME = 0;
	private static final int MSG_SUBMIT_TEXT_RESULT = 1;
	boolean changingClassContent = false;
    
    /**
     * Row maps bound to mSimpleAdapter, rebuilt in place by displayCheckCiyuList so the adapter,
     * which keeps this same list, sees changes on notifyDataSetChanged.
     */
    ArrayList ciyuArrayList = null;
    SimpleAdapter mSimpleAdapter = null;
    
    ListActivity mActivity = this;
    ListView mListView;
    StoredTextResult mStoredTextResult;
	
	/**
	 * TEXT_CHECK marks a new dictation, TEXT_CHECK_RESULT_REVIEW replays a stored one read-only;
	 * this choice decides saving, editing and the tally text.
	 */
	int mCheckCmd;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_check_main);
        mActivity = this;
        
        // Created before handleInputBundle, which reads stored results from it in review mode.
        mStoredTextResult = new StoredTextResult(this);
        // Used when the intent has no extras: an empty check. Bundle.getInt also yields 0, i.e.
        // TEXT_CHECK, when the command key is absent.
        mCheckCmd = TingXieBaoConstants.TEXT_CHECK;
        mTextCiyuResult = new TextCiyuResult(null, new ArrayList<String>());
        intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Must follow setContentView because it writes into the title view; it may replace
        // mTextCiyuResult.
        handleInputBundle(bundle);
        readInfo();
        
        // The row list must exist before displayCheckCiyuList fills it.
        ciyuArrayList = new ArrayList();
        
        mListView = (ListView)findViewById(R.id.ciyu_list);
        mStatisticsEditText = (EditText) findViewById(R.id.staticsResult);
        // The handler must exist before any timer task or sendResult posts to it.
        initMsgHandler();
        
        displayCheckCiyuList();
        initButtons();
        
        //for statistics
        caculateResult();
        
        //record
        ValtaLinUtil.reportAction(mActivity, "start_check");
    }
    
    /**
     * Only when mTextCiyuResult reports itself checked does this store the result and finish with
     * the NOTHING return command, the total score and the result's JSON text; otherwise a toast is
     * shown and the screen stays open.
     */
    void saveResultAndExit() {
        if (mTextCiyuResult.isChecked() == false) {
        	Toast.makeText(mActivity, "没有完成检查，不能保存", Toast.LENGTH_LONG).show();
        }
        else {
        	//save result
        	saveResult();
        	//report
        	ValtaLinUtil.reportAction(mActivity, "save_check");
        	
        	//close myself
        	Bundle bundle = new Bundle();
            bundle.putInt(TingXieBaoConstants.TEXT_CHECK_RETURN_CMD, TingXieBaoConstants.TEXT_CHECK_RETURN_NOTHING);
            bundle.putInt(TingXieBaoConstants.LISTEN_SCORE, mTextCiyuResult.totalScore());
        	bundle.putString(TingXieBaoConstants.LISTEN_RESULT, mTextCiyuResult.toJsonObject().toString());
        	
    		Intent resultIntent = new Intent();
    		resultIntent.putExtras(bundle);
    		mActivity.setResult(Activity.RESULT_OK, resultIntent);
            mActivity.finish();
        }
    }
    
    void initButtons() {
    	Button storeResultButton = (Button) findViewById(R.id.storeResultButton);
    	storeResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveResultAndExit();
			}
        });
    	// A review replays an already stored result, so saving it again is not offered.
    	if (mCheckCmd == TingXieBaoConstants.TEXT_CHECK_RESULT_REVIEW) {
    		storeResultButton.setVisibility(View.GONE);
    	}
    	
    	Button exitButton = (Button) findViewById(R.id.text_check_exit_button);
    	exitButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
    	
        
        Button relistenAllButton = (Button) findViewById(R.id.relisten_all_button);
        relistenAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relistenAll();
			}
		});
        
        Button relistenWrongButton = (Button) findViewById(R.id.relisten_wrong_button);
        relistenWrongButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				relistenWrong();
			}
		});
    }
    
    /**
     * Sends every word back in its current order for a full redictation.
     */
    void relistenAll() {
    	String ciyu[] = new String[mTextCiyuResult.length()];
		for (int i = 0; i < mTextCiyuResult.length(); ++i) {
			ciyu[i] = mTextCiyuResult.ciyu(i);
		}
		relisten(ciyu, mTextCiyuResult.title());
    }
    
    void saveResult() {
    	mStoredTextResult.addTextCiyuResult(mTextCiyuResult);
    }
    
    /**
     * Two passes: the first counts score-0 words to size the array, the second copies them in
     * order. Example: scores [1,0,-1,0] give a two-element array of the 2nd and 4th words;
     * unchecked (-1) words are not resent.
     */
    private void relistenWrong() {
		if (mTextCiyuResult.isChecked()) {
			int wrong=0;
			for (int i = 0; i < mTextCiyuResult.length(); ++i) {
				if (mTextCiyuResult.score(i) == 0) {
					wrong++;
				}
			}
			if (wrong == 0) {
				Toast.makeText(mActivity, "主人，没有发现错误的，要不要全部再试一次？", Toast.LENGTH_LONG).show();
				return;
			}
			
			String ciyu[] = new String[wrong];
			for (int i = 0, j = 0; i < mTextCiyuResult.length(); ++i) {
				if (mTextCiyuResult.score(i) == 0) {
					ciyu[j++] = mTextCiyuResult.ciyu(i);
				}
			}
			
			relisten(ciyu, mTextCiyuResult.title());
		} else {
			Toast.makeText(mActivity, "主人，没有完成检查，不能重新听写错误部分", Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Finishes with the RELISTEN return command plus the chosen words and title. Only while
	 * checking is the current result saved and its score and JSON attached, so a review replay
	 * leaves stored results unchanged.
	 */
	void relisten(String ciyu[], String title) {
		Bundle bundle = new Bundle();
		bundle.putInt(TingXieBaoConstants.TEXT_CHECK_RETURN_CMD, TingXieBaoConstants.TEXT_CHECK_RETURN_RELISTEN);
		ArrayList<String> ciyuList = new ArrayList<String>();
		for (int i = 0; i < ciyu.length; i++) {
			ciyuList.add(ciyu[i]);
		}
        bundle.putStringArrayList(TingXieBaoConstants.TEXT_CIYU_ARRAY_LIST, ciyuList);
    	bundle.putString(TingXieBaoConstants.TEXT_TITLE_STRING, title);

    	if (mCheckCmd == TingXieBaoConstants.TEXT_CHECK) { //doing
        	saveResult();
        	bundle.putInt(TingXieBaoConstants.LISTEN_SCORE, mTextCiyuResult.totalScore());
        	bundle.putString(TingXieBaoConstants.LISTEN_RESULT, mTextCiyuResult.toJsonObject().toString());
        }

        Intent resultIntent = new Intent();
		resultIntent.putExtras(bundle);
		mActivity.setResult(Activity.RESULT_OK, resultIntent);
		mActivity.finish();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts through mHandler so handling runs on the thread that created it in onCreate;
     * initMsgHandler must have run first.
     */
    void sendResult(int command, String result) {
		Message msg = new Message();
		msg.what = command;
		msg.obj = result;

		mHandler.sendMessage(msg);
	}

	/**
	 * Reuses one dialog across calls and shows it as indeterminate with the given text.
	 */
	void DisplayProgressDiglog(String content) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
		}

		mProgressDialog.setMessage(content);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	public void HideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
	
	/**
	 * STORED_CLASS_ID is kept as a decimal string and parsed here; when absent mStoredClassID
	 * keeps its previous value.
	 */
	public void readInfo() {
    	mUserName = ValtaLinUtil.readMyPreferences(mActivity, TingXieBaoConstants.USER_NAME_STRING);
        mPwd = ValtaLinUtil.readMyPreferences(mActivity, TingXieBaoConstants.PASSWORD_STRING);
        mLastOnline = ValtaLinUtil.readMyPreferencesBool(mActivity,  TingXieBaoConstants.LOGIN_STATUS_STRING);
        
        String storedClassID = ValtaLinUtil.readMyPreferences(mActivity, TingXieBaoConstants.STORED_CLASS_ID);
        if (storedClassID != null) {
        	mStoredClassID = Integer.parseInt(storedClassID);
        }
    }
	
	public void initMsgHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Hides the keyboard once and then cancels the repeating task, so the periodic
				// timer acts as one-shot.
				case MSG_TIMER_HIDE_IME:
					HideIME();
					StopFirstTimer4HideIME();
					break;
				case MSG_SUBMIT_TEXT_RESULT:
					hanldeSubmitTextResult((String)msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Success needs a non-empty JSON reply with res_code 0 and a text id field; a missing field
	 * throws JSONException, which like every other outcome ends in the failure toast. The progress
	 * dialog is closed first in every case.
	 */
	private void hanldeSubmitTextResult(String result) {
		String toastInfo = "";
		HideProgressDialog();
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				int res_code = jsonObj.getInt("res_code");
				// 0: success
				if (res_code == 0) {
					jsonObj.getInt(TingXieBaoConstants.TEXT_ID_STRING);
					Toast.makeText(mActivity, "课文提交成功！赶紧告诉小伙伴们吧~", Toast.LENGTH_LONG)
					.show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		toastInfo = "课文提交异常，请稍后再试或联系开发者！谢谢！";
		Toast.makeText(mActivity, toastInfo, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs the task 10 ms from now and every 1500 ms after until StopFirstTimer4HideIME cancels
	 * it. A fresh task is built whenever the previous one was cleared, since a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	void StartTimer4HideIME() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_TIMER_HIDE_IME);
				}
			};
		}
		
		mTimer.schedule(mTimerTask, 10, 1500);
	}

	void HideIME() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Cancels only the task; mTimer is kept for reuse by StartTimer4HideIME.
	 */
	void StopFirstTimer4HideIME() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * Rebuilds one row map per word; the first call creates the adapter and binds it to the list,
	 * later calls only notify it.
	 */
	void displayCheckCiyuList() {
		if (mTextCiyuResult.length() == 0) {
	    	ciyuArrayList.clear();
	    }
	    else {
	    	ciyuArrayList.clear();
	    	for (int i = 0; i < mTextCiyuResult.length(); ++i) {
	    		Map<String, Object> map = new HashMap<String, Object>();
	        	map.put("ciyu", mTextCiyuResult.ciyu(i));
	        	map.put("check_button", R.drawable.correct_unchecked);
	        	ciyuArrayList.add(map);
	    	}
	    }
		
	    if (mSimpleAdapter != null) { 
	    	mSimpleAdapter.notifyDataSetChanged();
	    }
	    else {
	    	mSimpleAdapter = new SimpleAdapter(this, ciyuArrayList, R.layout.text_check_list,   
			    			new String[] {"ciyu", "check_button"},   //键  
			    			new int[] { R.id.check_4_ciyu, R.drawable.correct_unchecked}  //值   
			    		) {    
			    				@Override    
			    				public View getView(final int position, View convertView, ViewGroup parent) {  
			    					// Row icon and click behaviour come from mTextCiyuResult by
			    					// position, not from the row map, so they follow score
			    					// changes.
			    					View view = super.getView(position, convertView, parent);
			    					TextView textView = (TextView) view.findViewById(R.id.check_4_ciyu);    
			    					textView.setTextColor(Color.BLACK); 
			    					textView.setOnClickListener(new View.OnClickListener() {
			    						@Override
			    						public void onClick(View arg0) {	
			    						}
			    			        });  
			    					
			    					//click check button
			    					final ImageButton checkButton = (ImageButton)view.findViewById(R.id.check_button);
			    					checkButton.setOnClickListener(new View.OnClickListener() {
			    						@Override
			    						public void onClick(View arg0) {
			    							if (mCheckCmd == TingXieBaoConstants.TEXT_CHECK_RESULT_REVIEW) {
			    								Toast.makeText(mActivity, "主人哦，结果回放不能改结果！", Toast.LENGTH_LONG).show();
			    							} else {
			    								// Each tap cycles unchecked (-1) to correct (1) to
			    								// wrong (0) and back to unchecked, then redraws the
			    								// rows and recounts the tally.
			    								switch (mTextCiyuResult.score(position)) {
												case -1: 
													mTextCiyuResult.setScore(position, 1); 
													break;
												case 0: 
													mTextCiyuResult.setScore(position, -1); 
													break;
												case 1: 
													mTextCiyuResult.setScore(position, 0); 
													break;
												}
				    							mSimpleAdapter.notifyDataSetChanged();
				    							caculateResult();
			    							}
			    						}
			    			        });
			    					//set result 
			    					switch (mTextCiyuResult.score(position)) {
									case -1: 
										checkButton.setImageResource(R.drawable.correct_unchecked); 
										break;
									case 0: 
										checkButton.setImageResource(R.drawable.wrong_checked);
										break;
									case 1: 
										checkButton.setImageResource(R.drawable.correct_checked); 
										break;
									}
			    					
			    					WindowManager manage = getWindowManager();
			    	                Display display = manage.getDefaultDisplay();
			    	                int screenWidth = display.getWidth();
			    	                
			    					checkButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			    					// Text gets the screen width minus the button and a 2% margin;
			    					// e.g. a 1080 px screen with a 120 px button gives 1080 - 120
			    					// - 21 = 939 px.
			    					int textViewWith = screenWidth - checkButton.getMeasuredWidth() - screenWidth/50;
			    					textView.setWidth(textViewWith);
			    					
			    					return view;    
			    				}    
			    			}; 
			    	mListView.setAdapter(mSimpleAdapter);  
			    	mListView.setVisibility(View.VISIBLE);  // 必须设为可见，不然看不到效果。
			    	mListView.setDividerHeight(1);
	    }
	}
	
	//for statistics
    void caculateResult() {
    	int correct=0;
		int wrong = 0;
		int unchecked = 0;
		for (int i = 0; i < mTextCiyuResult.length(); ++i) {
			switch(mTextCiyuResult.score(i)) {
			case 0: wrong++; break;
			case 1: correct++; break;
			case -1: unchecked++; break;
			}
		}
		
		String staticsticString;
		if (mCheckCmd == TingXieBaoConstants.TEXT_CHECK_RESULT_REVIEW) {
			staticsticString = mTextCiyuResult.checkResultStr();
		}
		else {
			staticsticString = "共：" + mTextCiyuResult.length() + "; 对：" + correct + "；错：" + wrong + "个；待查：" + unchecked;
		}
		mStatisticsEditText.setText(staticsticString);
		mStatisticsEditText.setTextColor(Color.BLUE); 
		// Disabled and unfocusable so the tally is display-only.
		mStatisticsEditText.setEnabled(false); 
		mStatisticsEditText.setFocusable(false); 
    }
    
    /**
     * With no bundle, the defaults set in onCreate stand.
     */
    void handleInputBundle(Bundle bundle) {
    	if (bundle != null) {
    		mCheckCmd = bundle.getInt(TingXieBaoConstants.TEXT_CHECK_CMD);
    		if (mCheckCmd == TingXieBaoConstants.TEXT_CHECK) { //doing check
        		//read ciyu list
         		String textTitle = bundle.getString(TingXieBaoConstants.TEXT_TITLE_STRING);
    	        List<String> ciyuList = bundle.getStringArrayList(TingXieBaoConstants.TEXT_CIYU_ARRAY_LIST);
    	        if (textTitle != null) {
    	        	//set title of now editing text
    	        	EditText textTitleEditText = (EditText)findViewById(R.id.checkTextTitle);
        	        textTitleEditText.setText(textTitle);
    	        }
    	        
    	        mTextCiyuResult = new TextCiyuResult(textTitle, ciyuList);
        	}
    		else { //review result
    			// A missing index reads as 0, the first stored result.
    			int checkResultIndex = bundle.getInt(TingXieBaoConstants.TEXT_CHECK_RESULT_INDEX);
    			if (mStoredTextResult == null) { //if it is not null, just use the reloaded
    				mStoredTextResult = new StoredTextResult(this);
    			}
    			mTextCiyuResult = mStoredTextResult.getTextCiyuResult(checkResultIndex);
    			EditText textTitleEditText = (EditText)findViewById(R.id.checkTextTitle);
	            textTitleEditText.setText(mTextCiyuResult.title());
	            textTitleEditText.setEnabled(false); 
	            textTitleEditText.setFocusable(false); 
    		}
    	}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads stored results on every resume and redraws the rows; on first start this follows
		// onCreate, when the adapter already exists, so only a notify happens.
		mStoredTextResult.reload();
		displayCheckCiyuList();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts when horizontal travel exceeds a quarter of the screen width and vertical
	 * drift stays within a fifth of the height either way. Example on 1080×1920: more than 270 px
	 * across and under 384 px up or down. Only right-to-left returns true; errors are printed and
	 * yield false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean toExit = false;
    	try {
    		DisplayMetrics dm = new DisplayMetrics();
    		WindowManager windowManager = this.getWindowManager(); 
    		
    		if (windowManager == null) {
    			System.out.print("windowManager is null");
    			return false;
    		}
    		
    		Display defaultDisp = windowManager.getDefaultDisplay(); 
    		
    		if (defaultDisp == null) {
    			System.out.print("defalt disp is null");
    			return false;
    		}
    		
    		defaultDisp.getMetrics(dm); 
    		
    		if (e1 == null || e2 == null) {
    			System.out.print("onFling e1 == null || e2 == null");
    			return false;
    		}
    		
    		if (e1.getX() - e2.getX() > dm.widthPixels/4 && 
    				e1.getY() - e2.getY() < dm.heightPixels/5 &&
    				e1.getY() - e2.getY() > -(dm.heightPixels/5))
    		{//从右向左滑动
    			toExit = true;
    			sendLeftGestureToTabhost();
    		}
    		else if (e2.getX() - e1.getX() > dm.widthPixels/4 &&
    				e2.getY() - e1.getY() < dm.heightPixels/5 &&
    				e2.getY() - e1.getY() > -(dm.heightPixels/5))
    		{
    			 toExit = false; 
    			 sendRightGestureToTabhost();
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return toExit;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private void sendLeftGestureToTabhost() {
    }
    
    private void sendRightGestureToTabhost() {
    }
    
}
