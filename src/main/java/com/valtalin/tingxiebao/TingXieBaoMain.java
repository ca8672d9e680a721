/*
 * Runs a spoken dictation: it builds a word list from chosen class texts, a Word file, typed text
 * or a relisten request from the check screen, and has the speech synthesizer read each word a set
 * number of times with a set gap. startListen resets the counters and calls synthetizeInSilence.
 * Each utterance ends in onCompleted, which starts a one-shot timer, and the timer posts
 * MSG_LISTENING_INTERVAL to mHandler, which calls synthetizeInSilence again on the main thread.
 * The loop shares readIndex, mCurrentTimes, currentContent, stopListen and randomListingIndex. At
 * the end it offers the check screen, and the score, and possibly a new list, come back through
 * onActivityResult; the interval, repetition count and random mode are kept in shared preferences.
 */
package com.valtalin.tingxiebao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.share.ShareBase;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * Implements SynthesizerListener so that it can pass itself to every startSpeaking call;
 * onSpeakBegin and onCompleted are what move the dictation loop forward.
 */
public class TingXieBaoMain extends Activity implements SynthesizerListener {

	public static final String TAG = "tingxiebao";
	static final int DEFAULT_COUNT_OF_PAGE = 50;

	// iFlytek app key
	private static String VOICE_APP_KEY = "YOUR_IFLYTEK_APP_ID";
	/**
	 * Created by initMsgHandle in onCreate. sendShowInfo and the interval timer both post to it,
	 * so it must exist before either runs; when the network check fails, onCreate never creates
	 * it.
	 */
	public Handler mHandler;
	Activity mActivity;
	private Button openFileBtn;
	private Button stopListenBtn;
	private Button tingxieBtn;
	private Button chooseClassBtn;
	private Button cancelBtn;
	private Button pauseBtn;
	private Button nextBtn;
	private Button previousBtn;
	private Button writeWordBtn;
	private Button submitWordBtn;
	public EditText mWordEdit;
	ToggleButton randomBtn;
	/**
	 * Mirrors the toggle and the RANDOM.MODE preference. synthetizeInSilence reads it only for the
	 * status text, while getCurrentContent and startListen read the toggle's checked state
	 * directly.
	 */
	Boolean mRandomMode = false;
	private ArrayAdapter<String> adapter;
	Spinner intervalSpinner;
	private ArrayAdapter<String> listenTimesAdapter;
	Spinner listenTimesSpinner;
	/**
	 * Seconds between the end of one utterance and the start of the next; setIntervalV07 derives
	 * it from the spinner index.
	 */
	int listingInterval = 15;
	int mSelectionID = 0;
	/**
	 * Passes already spoken for currentContent. 0 means the next call fetches a new word, and
	 * reaching mConfListenTimes means the word is finished.
	 */
	int mCurrentTimes = 0;
	/**
	 * Always the spinner index plus one, so 1 to 4 with four choices; the default index 1 gives
	 * two passes.
	 */
	int mConfListenTimes = 2;
	int mListenTimesSelectionID = 1;
	String defaltFilePath = "//sdcard/ciyu.doc";
	/**
	 * The word being repeated. The last-word branch of synthetizeInSilence speaks it again without
	 * fetching.
	 */
	String currentContent = "";
	/**
	 * Each source replaces this reference, except the class chooser, which clears it and refills
	 * it in place. ask4Check casts it to ArrayList, so it must be one at run time.
	 */
	List<String> listeningList = new ArrayList<String>();
	String listeningTitle = "";

	// layout
	public TextView mText;
	/**
	 * Callback for the speech service login started in onCreate; it only reports a failure, and a
	 * success leaves no trace.
	 */
	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onCompleted(SpeechError error) { // 完成后的回调，主要用于异常信息的提示
			if (error != null) {
				Toast.makeText(TingXieBaoMain.this, "login failed",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onData(byte[] buffer) {
		}

		@Override
		public void onEvent(int what, Bundle arg1) {
		}
	};

	/**
	 * Runs after onCreate and after returning from the check screens, so class texts edited
	 * elsewhere appear in the chooser. tryHandleShowScore is also called here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		readClassList();
		tryHandleShowScore();
	}

	// #### Speech synthesizer.
	private SpeechSynthesizer mSpeechSynthesizer; // 语音合成对象
	private SharedPreferences mSharedPreferences; // 缓存对象，用于存储设置，比如缺省语音参数等

	ClassTextInDB mClassTextInDB;

	/**
	 * A non-empty reload replaces selected with a fresh all-false array sized to the class count,
	 * which chooseClasses needs because the tick array must match its titles; ticks made before
	 * the reload are dropped. An empty reload keeps the old array.
	 */
	public void readClassList() {
		mClassTextInDB.reload();
		if (mClassTextInDB.length() > 0) {
			selected = new boolean[mClassTextInDB.length()];
		}
	}

	private static final int MSG_INFO_2_DISPLAY = 0;
	private static final int MSG_LISTENING_INTERVAL = 1;

	/**
	 * The Handler is created on the main thread and bound to its Looper, so messages posted from
	 * the timer thread run synthesis and view updates on the UI thread.
	 */
	private void initMsgHandle() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INFO_2_DISPLAY:
					showInfo((String) msg.obj);
					break;

				case MSG_LISTENING_INTERVAL:
					synthetizeInSilence();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on so a long dictation with gaps is not stopped by the screen locking.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mActivity = this;
		mClassTextInDB = new ClassTextInDB(this);
		setContentView(R.layout.activity_main);
		// When the check fails, only the exit dialog is shown; no views, listeners, handler or
		// preferences are set up.
		if (!GetNetworkState()) {
			DisplayNoNewtorkToExit();
		} else {
			// Logs in to the speech service with the app id before any synthesis; the result
			// arrives in listener.
			SpeechUser.getUser().login(TingXieBaoMain.this, null, null,
					"appid=" + VOICE_APP_KEY, listener);

			readClassList();
			mText = (TextView) findViewById(R.id.show);
			mText.setMovementMethod(new ScrollingMovementMethod());
			mWordEdit = (EditText) findViewById(R.id.wordEdit);
			initMsgHandle();

			cancelBtn = (Button) findViewById(R.id.apiCancel);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopListen();
					finish();
				}
			});

			// The toggle's state is saved right away, so it survives restarts and is restored
			// below.
			randomBtn = (ToggleButton) findViewById(R.id.randomButton);
			randomBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (randomBtn.isChecked()) {
						mRandomMode = true;
						ValtaLinUtil.writeMyPreferences(mActivity, "RANDOM.MODE", true);
					}
					else {
						mRandomMode = false;
						ValtaLinUtil.writeMyPreferences(mActivity, "RANDOM.MODE", false);
					}
				}
			});
			randomBtn.setVisibility(View.VISIBLE);
			mRandomMode = ValtaLinUtil.readMyPreferencesBool(mActivity, "RANDOM.MODE");
			randomBtn.setChecked(mRandomMode);
			
			writeWordBtn = (Button) findViewById(R.id.writeWord);
			writeWordBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startWriteWord();
				}
			});
			submitWordBtn = (Button) findViewById(R.id.submitWord);
			submitWordBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					submitWord();
				}
			});
			
			tingxieBtn = (Button) findViewById(R.id.tingxie);
			tingxieBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty list the button only explains where words come from, so
					// synthetizeInSilence never starts with nothing to read.
					if (listeningList.size() == 0) {
						Toast.makeText(mActivity,
								"还没有待听写内容，请从右下角选择课次或者从手机选择文件，或者自写词语",
								Toast.LENGTH_LONG).show();
					} else {
						startListen();
					}
				}
			});

			stopListenBtn = (Button) findViewById(R.id.stopListen);
			stopListenBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					stopListen();
				}
			});

			pauseBtn = (Button) findViewById(R.id.pause);
			pauseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pause();
				}
			});

			previousBtn = (Button) findViewById(R.id.previous);
			previousBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					previous();
				}
			});

			nextBtn = (Button) findViewById(R.id.next);
			nextBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					next();
				}
			});

			chooseClassBtn = (Button) findViewById(R.id.chooseclasses);
			chooseClassBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					chooseClasses();
				}
			});

			Button textCheckButton = (Button) findViewById(R.id.listen_history_button);
			textCheckButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					checkAll();
				}
			});

			// Both preferences are read before the spinners are built so that setSelection can
			// show the stored choice. The selection listeners call the same setters, which save
			// the index again.
			readInterval();
			readListenTimes();

			intervalSpinner = (Spinner) findViewById(R.id.intervalSpinner);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, intervalString);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			intervalSpinner.setAdapter(adapter);
			intervalSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			intervalSpinner.setVisibility(View.VISIBLE);
			intervalSpinner.setSelection(mSelectionID);

			listenTimesSpinner = (Spinner) findViewById(R.id.listenTimeSpinner);
			listenTimesAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listenTimsString);
			listenTimesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			listenTimesSpinner.setAdapter(listenTimesAdapter);
			listenTimesSpinner.setOnItemSelectedListener(new ListenTimesSpinnerSelectedListener());
			listenTimesSpinner.setVisibility(View.VISIBLE);
			listenTimesSpinner.setSelection(mListenTimesSelectionID);

			openFileBtn = (Button) findViewById(R.id.openFile);
			openFileBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ValtaLinUtil.reportAction(mActivity, "openfile");
					// showDialog with this id reaches onCreateDialog, which builds the file picker
					// and hands the chosen path to tingxieFile.
					showDialog(openfileDialogId);
				}
			});
			// Assigned only here; synthetizeInSilence reads it, and it can only be reached through
			// buttons wired above, so it is set by the time it is used.
			mSharedPreferences = getSharedPreferences(getPackageName(),
					Activity.MODE_PRIVATE);

			sendShowInfo("听写内容可从右下角选取课次, 也可以浏览手机上word文件，还可以自写词语，注意自写词语间用空格或逗号隔开！"
					+ "\r\n"
					+ "\r\n"
					+ "!!!建议在尽量Wi-Fi下面使用，减少流量消耗。");
			// Shows the help text on first run, or the release notes when the stored version
			// differs.
			checkRecordedVersion();
		}
	}

	/**
	 * Swaps the text view for the edit box; submitWord swaps them back.
	 */
	private void startWriteWord() {
		mWordEdit.setVisibility(View.VISIBLE);
		mWordEdit.setFocusable(true);
		mWordEdit.requestFocus();
		
		mText.setVisibility(View.GONE);
		submitWordBtn.setVisibility(View.VISIBLE);
		writeWordBtn.setVisibility(View.GONE);
	}
	/**
	 * Empty input leaves the current list and title unchanged. Otherwise the text replaces the
	 * list and the title is cleared, since typed words have no class title.
	 */
	private void submitWord() {
		String text = mWordEdit.getText().toString();
		
		mWordEdit.setVisibility(View.GONE);
		mText.setVisibility(View.VISIBLE);
		submitWordBtn.setVisibility(View.GONE);
		writeWordBtn.setVisibility(View.VISIBLE);
		
		if (text.length() == 0) {
			sendShowInfo("没输入词语哦，要用默认还是文件听写？");
		}
		else {
			listeningTitle = "";
			listeningList = ValtaLinUtil.convertText2List(text);
			sendShowInfo("待听写内容：" + text);
		}
	}
	/**
	 * Keeps CJK ideographs from U+4E00 to U+9FA5, ASCII letters and digits, the ideographic comma
	 * and the period, and turns every other character into a space, so the length never changes.
	 * For example, "苹果,apple!" becomes "苹果 apple ".
	 */
	String convertStr(String oldStr) {
		char[] arr = oldStr.toCharArray();

		for (int i = 0; i < arr.length; i++) {
			char tmpChar = arr[i];

			if (tmpChar >= '\u4e00' && tmpChar <= '\u9fa5') {
				continue;
			} else if (tmpChar >= 'a' && tmpChar <= 'z') {
				continue;
			} else if (tmpChar >= 'A' && tmpChar <= 'Z') {
				continue;
			} else if (tmpChar >= '0' && tmpChar <= '9') {
				continue;
			} else if (tmpChar == '、' || tmpChar == '.') {
				continue;
			} else {
				arr[i] = ' ';
			}
		}

		return new String(arr);
	}

	/**
	 * WordExtractor reads the binary Word format. A failure, such as a .docx file, leaves the
	 * previous list and title in place and says so.
	 */
	private void tingxieFile(String filePath) {
		try {
			WordExtractor extractor = new WordExtractor(new FileInputStream(
					filePath));

			String text = extractor.getText();
			extractor.close();
			// The list and title are replaced only after extraction succeeds; an exception skips
			// these lines.
			listeningList = ValtaLinUtil.convertText2List(text);
			listeningTitle = "";
			sendShowInfo("待听写内容：" + text);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(mActivity, "主人，这个文件读不出来，请选择.doc格式的Word文件", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Posts the text instead of setting it, so it can be called from any thread, including
	 * synthesizer callbacks. It requires mHandler, which exists only after onCreate's network
	 * check succeeds.
	 */
	private void sendShowInfo (String info) {
		Message msg = new Message();
		msg.what = MSG_INFO_2_DISPLAY;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	/**
	 * mText can be null when onCreate stopped at the network check.
	 */
	private void showInfo(String info) {
		if (mText != null)
			mText.setText(info);
		else
			System.out.println("mText is null");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * The check screen gets the list and title under the same keys that onActivityResult reads
	 * back for a relisten. The request code is 0, and onActivityResult ignores it.
	 */
	void ask4Check() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mActivity);

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage("主人，听完了，要不要检查一下!");

		builder.setNeutralButton("检查", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Bundle bl = new Bundle();
				bl.putStringArrayList("text_ciyu_array_list", (ArrayList<String>) listeningList);
				bl.putString("text_title", listeningTitle);
				Intent i = new Intent(mActivity,
						TingXieBaoCheck.class);
				// pass key data to check screen.
				i.putExtras(bl);
				mActivity.startActivityForResult(i, 0);
			}
		});

		builder.setPositiveButton("先不检查",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	/**
	 * Its result also arrives in onActivityResult, which branches only on the result code and not
	 * on which screen answered.
	 */
	void checkAll() {
		Intent i = new Intent(mActivity, TingXieBaoAllCheck.class);
		mActivity.startActivityForResult(i, 0);
	}
	
	/**
	 * Acts only while testflag is true, and clears it first so that the score dialog shows once,
	 * with a fixed score of 85.
	 */
	void tryHandleShowScore() {
		if (testflag) {
			testflag = false;
			mShowScore = 85;
			showScore();
		}
	}
	/**
	 * Every score from 90 to 100 has its own picture, and lower scores fall into bands: 85 gives
	 * score80plus, 72 gives score70plus, and -1 gives score60minus. A score above 100 matches no
	 * case and so gets score80plus.
	 */
	int getScorePicture (int score) {
		int scorePic = -1; 
		
		switch (score) {
		case 90:
			scorePic = R.drawable.score90;
			break;
		case 91:
			scorePic = R.drawable.score91;
			break;
		case 92:
			scorePic = R.drawable.score92;
			break;
		case 93:
			scorePic = R.drawable.score93;
			break;
		case 94:
			scorePic = R.drawable.score94;
			break;
		case 95:
			scorePic = R.drawable.score95;
			break;
		case 96:
			scorePic = R.drawable.score96;
			break;
		case 97:
			scorePic = R.drawable.score97;
			break;
		case 98:
			scorePic = R.drawable.score98;
			break;
		case 99:
			scorePic = R.drawable.score99;
			break;
		case 100:
			scorePic = R.drawable.score100;
			break;
		}
		
		if (scorePic == -1) {
			// default picture.
			if (score >= 80) {
				scorePic = R.drawable.score80plus;
				
			} else if (score >= 70) {
				scorePic = R.drawable.score70plus;
			} else if (score >= 60) {
				scorePic = R.drawable.score60plus;
			} else {
				scorePic = R.drawable.score60minus;
			}
		}
		return scorePic;
	}
	
	/**
	 * Keeps the same cases and bands as getScorePicture, so the shared link points to the picture
	 * the dialog showed.
	 */
	String getScorePictureUrl (int score) {
		String scorePicUrl = "";
		
		switch (score) {
		case 90:
			scorePicUrl = "http://app.dictation.example/score90.png";
			break;
		case 91:
			scorePicUrl = "http://app.dictation.example/score91.png";
			break;
		case 92:
			scorePicUrl = "http://app.dictation.example/score92.png";
			break;
		case 93:
			scorePicUrl = "http://app.dictation.example/score93.png";
			break;
		case 94:
			scorePicUrl = "http://app.dictation.example/score94.png";
			break;
		case 95:
			scorePicUrl = "http://app.dictation.example/score95.png";
			break;
		case 96:
			scorePicUrl = "http://app.dictation.example/score96.png";
			break;
		case 97:
			scorePicUrl = "http://app.dictation.example/score97.png";
			break;
		case 98:
			scorePicUrl = "http://app.dictation.example/score98.png";
			break;
		case 99:
			scorePicUrl = "http://app.dictation.example/score99.png";
			break;
		case 100:
			scorePicUrl = "http://app.dictation.example/score100.png";
			break;
		}
		
		if (scorePicUrl.length() == 0) {
			// default picture.
			if (score >= 80) {
				scorePicUrl = "http://app.dictation.example/score80plus.png";
			} else if (score >= 70) {
				scorePicUrl = "http://app.dictation.example/score70plus.png";
			} else if (score >= 60) {
				scorePicUrl = "http://app.dictation.example/score60plus.png";
			} else {
				scorePicUrl = "http://app.dictation.example/score60minus.png";
			}
		}
		return scorePicUrl;
	}
	
	/**
	 * Bands of ten points; 90 and above, including scores over 100, get the highest title, and
	 * anything below 60 gets the last.
	 */
	String getScoreTitle (int score) {
		String title;
		
		if (score >= 90) {
			title = "主人，你好厉害耶~";
		} else if (score >= 80) {
			title = "主人，这次分数良好";
		} else if (score >= 70) {
			title = "主人，这次分数一般哦";
		} else if (score >= 60) {
			title = "主人，这次分数需要努力哦";
		} else {
			title = "主人，这次分数需要要加油哦";
		}
		return title;
	}
	
	
	/**
	 * Passes both the link and the local drawable for mShowScore, so the share has a picture
	 * either way.
	 */
	void shareCore2SNS () {
		
		ShareBase.Share2SNS(mActivity, "主人，显摆一下分数吧", "刚刚听写了一下，分数出炉了", 
				"小伙伴们，这是我听写分数:" + mShowScore
				, "小伙伴们，这是我听写分数:" + mShowScore, 
				"安卓下载地址: http://app.dictation.example/app.apk", 
				getScorePictureUrl(mShowScore), getScorePicture(mShowScore), false);
	}
	
	/**
	 * Decodes the drawable through its raw stream into a bitmap for the dialog. The stream is
	 * closed whatever happens, and a failure to close is ignored.
	 */
	void showScore() {
		
		View shareApp2SNS = LayoutInflater.from(mActivity)
				.inflate(R.layout.score100_dialog, null);		
		
		int scorePic = getScorePicture(mShowScore);
		ImageView scoreImage = (ImageView) shareApp2SNS.findViewById(R.id.scoreView);
		InputStream scoreStream = this.getResources().openRawResource(scorePic);
		Bitmap bm = BitmapFactory.decodeStream(scoreStream);
		try { scoreStream.close(); } catch (IOException e) { }
		scoreImage.setImageBitmap(bm);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				mActivity);
		builder.setTitle(getScoreTitle(mShowScore));

		builder.setView(shareApp2SNS);
		builder.setPositiveButton("分享一下", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				shareCore2SNS();
			}
		});

		builder.setNegativeButton("下次吧",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.show();
	}
	
	/**
	 * -1 means no score; onActivityResult shows the dialog only for values of 0 or more.
	 */
	int mShowScore = -1;
	Boolean testflag = false;
	/**
	 * Both check screens answer here. A missing score key gives -1, and no dialog appears. A
	 * relisten request replaces the list and title before the score dialog, and the user then
	 * starts it with the dictation button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case RESULT_OK: {
			Bundle bl = data.getExtras();
			if (bl != null) {
				mShowScore = bl.getInt("TINGXIEBAO.LISTEN.SCORE", -1);
				String listenResultString = bl.getString("TINGXIEBAO.LISTEN.RESULT");
				// getInt without a default gives 0 when the key is absent.
				int checkReturnCmd = bl.getInt("text_check_return_cmd");

				// the check screen asks to listen again
				if (checkReturnCmd == TingXieBaoConstants.TEXT_CHECK_RETURN_RELISTEN) {
					listeningList = bl.getStringArrayList("text_ciyu_array_list");
					listeningTitle = bl.getString("text_title");
					sendShowInfo("待听写词语:" + listeningText());
					Toast.makeText(mActivity, "请听写！", Toast.LENGTH_LONG).show();
					ValtaLinUtil.reportAction(mActivity, "relisten");
				} 
				if (mShowScore >= 0) {
					showScore();
				}
				if (listenResultString != null && listenResultString.length() > 0) {
					ValtaLinUtil.submitListeningResult(mActivity, listenResultString);
				}
			} else {
				Toast.makeText(mActivity, "NOK", Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}
	}

	private static final int DEFAULT_INTERVAL = 15;

	/**
	 * Index 0 gives 3 seconds and the last index gives 60 seconds. Any other index gives index *
	 * 5, as its label says, so index 3 gives 15 seconds. The index, not the seconds, is stored under
	 * "intervalv07".
	 */
	void setIntervalV07(int selectionID) {
		if (selectionID == 0) {
			listingInterval = 3;
		} else if (selectionID == (intervalString.length - 1)) {
			listingInterval = 60;
		} else {
			listingInterval = selectionID * 5;
		}
		mSelectionID = selectionID;
		SharedPreferences mySharedPreferences = getSharedPreferences("tingxiebao",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit(); // 获取编辑器
		editor.putInt("intervalv07", selectionID);
		editor.commit();
	}

	/**
	 * Maps index 0 to 3 onto 1 to 4 passes; index 1, the default, gives 2. The index is saved
	 * under "listenTimes".
	 */
	void setListenTimes(int selectionID) {
		mConfListenTimes = selectionID + 1;
		mListenTimesSelectionID = selectionID;
		SharedPreferences mySharedPreferences = getSharedPreferences("tingxiebao",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("listenTimes", selectionID);
		editor.commit();
	}

	/**
	 * When "intervalv07" is absent, the value under "interval" plus one is used; with neither key,
	 * -1 + 1 gives index 0, which is 3 seconds. setIntervalV07 then writes "intervalv07", so this
	 * fallback runs at most once.
	 */
	void readInterval() {
		SharedPreferences sharedPreferences = getSharedPreferences("tingxiebao",
				Activity.MODE_PRIVATE);
		mSelectionID = sharedPreferences.getInt("intervalv07", -1);
		if (mSelectionID == -1) {
			mSelectionID = sharedPreferences.getInt("interval", -1);
			mSelectionID++;
		}
		setIntervalV07(mSelectionID);
	}

	/**
	 * With no stored value the index is 1, which gives two passes.
	 */
	void readListenTimes() {
		SharedPreferences sharedPreferences = getSharedPreferences("tingxiebao",
				Activity.MODE_PRIVATE);
		mListenTimesSelectionID = sharedPreferences.getInt("listenTimes", 1);
		setListenTimes(mListenTimesSelectionID);
	}

	/**
	 * Position of the word most recently fetched, or -1 before the first. In random mode it
	 * indexes the slots of randomListingIndex, not listeningList.
	 */
	int readIndex = -1;

	@Override
	public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
	}

	/**
	 * True while idle. onCompleted uses it to choose between resetting the buttons and scheduling
	 * the next utterance, and startListen, previous and next set it to false.
	 */
	boolean stopListen = true;

	/**
	 * Called after every utterance, including the end notification, for which stopListen is
	 * already true, so the buttons are reset instead of starting another timer.
	 */
	@Override
	public void onCompleted(SpeechError arg0) {
		try {
			if (stopListen) {
				stopListen();
			} else {
				startIntervalTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSpeakBegin() {
		// readIndex + 1 turns the zero-based position into the one the user sees.
		if (!stopListen) {
			if (randomBtn.isChecked()) {
				sendShowInfo("正在听写（随机模式）第" + (readIndex + 1)
						+ "个, 共" + listeningList.size() + "个," + "第" + mCurrentTimes
						+ "遍");
			} else {
				sendShowInfo("正在听写（顺序模式）第" + (readIndex + 1)
						+ "个, 共" + listeningList.size() + "个," + "第" + mCurrentTimes
						+ "遍");
			}
		}
	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int arg0, int arg1, int arg2) {
	}

	@Override
	public void onSpeakResumed() {

	}

	/**
	 * Reads the voice, speed, volume and background settings on every call, so a change applies
	 * from the next word. With 3 words and 2 passes, calls speak word 0 twice, word 1 twice and
	 * word 2 twice, and the next call finishes the dictation.
	 */
	private void synthetizeInSilence() {
		if (!stopListen) {
			if (null == mSpeechSynthesizer) {
				// 创建合成对象
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(this);
			}

			// 设置发音人
			String role = mSharedPreferences.getString(
					getString(R.string.preference_key_tts_role),
					getString(R.string.preference_default_tts_role));
			mSpeechSynthesizer.setParameter("voice_name", role);

			// 设置语速
			int speed = mSharedPreferences
					.getInt(getString(R.string.preference_key_tts_speed), 20);
			mSpeechSynthesizer.setParameter("speed", "" + speed);

			// 设置音量
			int volume = mSharedPreferences
					.getInt(getString(R.string.preference_key_tts_volume), 50);
			mSpeechSynthesizer.setParameter("volume", "" + volume);

			// 有背景音乐
			String music = mSharedPreferences.getString(
					getString(R.string.preference_key_tts_music),
					getString(R.string.preference_default_tts_music));
			mSpeechSynthesizer
					.setParameter("background_sound", music);
			// An empty list only shows a message and leaves stopListen false; no timer is started.
			if (listeningList.size() == 0) {
				readIndex = -1;
				sendShowInfo("没有要听写的词语");
			} else {
				// readIndex is on the last word, so no new word can be fetched; this also keeps
				// getCurrentContent from reading past the list.
				if (listeningList.size() <= readIndex + 1) {
					if (mCurrentTimes == mConfListenTimes) {// 听完了停了
						mCurrentTimes = 0;
						readIndex = -1;
						String endNotification = "听写结束，看看自己有多棒！！检查一下吧。";
						// stopListen is set to true in the lines below. That has to happen before
						// this notification finishes, so that onCompleted resets instead of
						// scheduling another word.
						mSpeechSynthesizer.startSpeaking(endNotification, this);
						sendShowInfo(endNotification + "\r\n" + listeningText());
						stopListen = true;
						ask4Check();
						// Counts only dictations that ran to the end; stopping early does not
						// count.
						increaseUsedTimes();
						return;
					}
					// 最后一个词语
					mSpeechSynthesizer.startSpeaking(currentContent, this);
					mCurrentTimes++;
					return;
				}
				// A fetch moves readIndex forward. An empty word is skipped by recursing with the
				// counter still at 0, which fetches the following word.
				if (mCurrentTimes == 0) {
					currentContent = getCurrentContent();
					if (currentContent.length() == 0) {
						mCurrentTimes = 0;
						synthetizeInSilence();
						return;
					}
				} else if (mCurrentTimes == mConfListenTimes) {
					mCurrentTimes = 0;
					synthetizeInSilence();
					return;
				}
				mSpeechSynthesizer.startSpeaking(currentContent, this);
				mCurrentTimes++;
				if (mRandomMode) {
					sendShowInfo("准备听写(随机模式)第" + (readIndex + 1) + "个词语," + "第"
							+ mCurrentTimes + "遍");
				}
				else {
					sendShowInfo("准备听写(顺序模式)第" + (readIndex + 1) + "个词语," + "第"
							+ mCurrentTimes + "遍");
				}
				
			}
		}
	}
	
	/**
	 * Slot i holds the list index spoken at position i, and -1 marks a slot not yet drawn.
	 * startListen sizes it to the list and fills it with -1.
	 */
	int[] randomListingIndex;
	/**
	 * Each call moves readIndex forward by one. In random mode it draws until it gets a list index
	 * not found in slots 0 to readIndex: with 3 words, slots [2, 0, -1] and readIndex 1, only 1 is
	 * accepted, so slot 2 becomes 1. The loop ends because callers fetch only while readIndex + 1
	 * is less than the list size.
	 */
	String getCurrentContent() {
		String content;
		if (randomBtn.isChecked()) {
			// in random mode.	
			Random ran=new Random(System.currentTimeMillis()); 
			int random = ran.nextInt(listeningList.size());
			// After 上一个 the next slot was drawn before, and it keeps its word.
			if (randomListingIndex[readIndex + 1] >= 0) random = randomListingIndex[readIndex + 1];
			
			int i;
			int listenLength = listeningList.size();
			Boolean listened = false;
			// redraw until an index not yet listened to comes up
			do {
				listened = false;
				for (i = 0; i < readIndex + 1; i++) {
					if (randomListingIndex[i] == random) {
						random = ran.nextInt(listenLength);
						listened = true;
						break;
					}
				}
			} while ((listened) || (random >= listenLength));
			randomListingIndex[++readIndex] = random;
			content = listeningList.get(random);

		} else {
			content = listeningList.get(++readIndex);
		}
		return content;
	}

	/**
	 * Joins the words with a space after each one, the last one included; an empty list gives "".
	 */
	String listeningText() {
		String textString = "";
		for (int i = 0; i < listeningList.size(); i++) {
			textString += listeningList.get(i) + " ";
		}
		return textString;
	}

	/**
	 * Hides the source buttons and the random toggle, so neither the list nor the mode can change
	 * during a dictation.
	 */
	void startListen() {
		tingxieBtn.setVisibility(View.GONE);
		tingxieBtn.setVisibility(View.GONE);
		writeWordBtn.setVisibility(View.GONE);
		openFileBtn.setVisibility(View.GONE);
		randomBtn.setVisibility(View.GONE);
		stopListenBtn.setVisibility(View.VISIBLE);

		pauseBtn.setVisibility(View.VISIBLE);
		pauseBtn.setText("暂停");
		previousBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		stopListen = false;
		mCurrentTimes = 0;
		// Slots are allocated only in random mode; sequential fetches never touch them.
		if (randomBtn.isChecked() && (listeningList != null)) {
			randomListingIndex = new int[listeningList.size()];
			for (int i = 0; i < randomListingIndex.length; i++) {
				randomListingIndex[i] = -1;
			}
		}
		synthetizeInSilence();
	}

	/**
	 * Cancels any speech and any pending interval, and returns readIndex to -1 so the next
	 * dictation starts at the first word. mCurrentTimes is left as it is, because startListen
	 * resets it.
	 */
	void stopListen() {
		if (null != mSpeechSynthesizer) {
			mSpeechSynthesizer.cancel();
		}
		stopIntervalTimer();
		tingxieBtn.setVisibility(View.VISIBLE);
		writeWordBtn.setVisibility(View.VISIBLE);
		openFileBtn.setVisibility(View.VISIBLE);
		randomBtn.setVisibility(View.VISIBLE);
		stopListenBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.GONE);
		previousBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		stopListen = true;
		readIndex = -1;
	}

	/**
	 * readIndex points at the word being read, and the next fetch pre-increments it, so
	 * subtracting two lands on the previous word: from 3 it goes to 1, and the fetch reads 2. From
	 * 0 or -1 it clamps to -1, which restarts at the first word.
	 */
	void previous() {
		stopListen = false;
		if (null != mSpeechSynthesizer) {
			mSpeechSynthesizer.cancel();
		}
		if (readIndex - 2 >= -1) {
			readIndex -= 2;
		} else {
			readIndex = -1;
		}
		mCurrentTimes = 0;
		stopIntervalTimer();
		synthetizeInSilence();
	}

	/**
	 * The button label is the pause state. Pausing cancels speech and the timer but keeps
	 * readIndex and mCurrentTimes, so resuming continues from there: paused after pass 1 of 2, it
	 * reads the current word for its second pass.
	 */
	void pause() {
		if (pauseBtn.getText().toString().equals("暂停")) {
			if (null != mSpeechSynthesizer) {
				mSpeechSynthesizer.cancel();
			}
			stopIntervalTimer();
			sendShowInfo("正在听写第" + (readIndex + 1) + "个, 共"
					+ listeningList.size() + "个," + "第" + mCurrentTimes + "遍:"
					+ currentContent);
			pauseBtn.setText("继续");
		} else {
			pauseBtn.setText("暂停");
			synthetizeInSilence();
		}
	}

	/**
	 * The chooser dialog writes ticks straight into this array, and the OK button reads them back.
	 */
	boolean[] selected;

	/**
	 * OK rebuilds the list from the ticked texts in class order and joins their titles into one.
	 * Cancel clears every tick, while OK keeps them for the next time the dialog opens.
	 */
	void chooseClasses() {
		if (mClassTextInDB == null) {
			Toast.makeText(mActivity, "请先点击编写按钮自行编写课文", Toast.LENGTH_LONG)
					.show();
		} else {
			if (mClassTextInDB.length() == 0) {
				Toast.makeText(mActivity, "请先点击编写按钮自行编写课文", Toast.LENGTH_LONG)
						.show();
			} else {
				String[] textTitles = new String[mClassTextInDB.length()];
				for (int i = 0; i < textTitles.length; i++) {
					textTitles[i] = mClassTextInDB.getFormatTitle(i);
				}
				new AlertDialog.Builder(mActivity)
						.setTitle("请选择课文")
						.setMultiChoiceItems(textTitles, selected, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
							}
						}).setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The list and its title are rebuilt in class order.
								listeningList.clear();
								listeningTitle = "";
								for (int i = 0; i < selected.length; i++) {
									// selected && read from db
									if (selected[i]) {
										if (listeningTitle == null) listeningTitle = "";
										listeningList.addAll(mClassTextInDB. getTextContentArrayList(i));
										listeningTitle += mClassTextInDB. getFormatTitle(i);
									}
								}
								if (listeningList.size() == 0) {
									Toast.makeText(mActivity, "主人，你还没选课呢~", Toast.LENGTH_LONG)
											.show();
								} else {
									sendShowInfo("待听写内容:" + "\r\n"
											+ listeningList.toString());
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// This runs on the same array the dialog shows, so the next
								// opening starts with nothing ticked.
								for (int i = 0; i < selected.length; i++) {
									selected[i] = false;
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Resetting the counter makes synthetizeInSilence fetch the following word. On the last word,
	 * the last-word branch reads that word again instead.
	 */
	void next() {
		stopListen = false;
		if (null != mSpeechSynthesizer) {
			mSpeechSynthesizer.cancel();
		}
		stopIntervalTimer();
		mCurrentTimes = 0;
		synthetizeInSilence();
	}

	/**
	 * The volume keys change the music stream and return true, so the system's own volume handling
	 * is skipped; every other key goes to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // keyCode on to turn up
														// voice
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // keyCode on to
																// turn down
																// voice
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * While a dictation runs, leaving needs confirmation. Both ways out call stopListen and then
	 * end the process with System.exit.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onBackPressed() {
		if (stopListen == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mActivity);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("提示");
			builder.setMessage("主人，当前正在听写，你确定要退出!");

			builder.setNeutralButton("退出",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							stopListen();
							System.exit(0);
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
		} else {
			super.onBackPressed();
			stopListen();
			System.exit(0);
		}
	}

	// intervalString
	private static final String[] intervalString = { "间隔3秒", "间隔5秒",
			"间隔10秒", "间隔15秒", "间隔20秒", "间隔25秒", "间隔30秒", "间隔35秒",
			"间隔40秒", "间隔60秒" };
	/**
	 * Four entries, matching the range 1 to 4 that setListenTimes produces from the index.
	 */
	private static final String[] listenTimsString = { "一遍", "两遍", "三遍", "四遍" };
	/**
	 * The only dialog id onCreateDialog handles; any other id returns null.
	 */
	private static int openfileDialogId = 0;
	public EditText mCommentsEdit;

	/**
	 * The images map ties an icon to the root, to folder entries and to the "doc" extension. The
	 * filter lists both .doc and .docx, and the chosen path arrives under "path".
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == openfileDialogId) {
			Map<String, Integer> images = new HashMap<String, Integer>();
			images.put("/",
					R.drawable.filedialog_root);
			images.put("..",
					R.drawable.filedialog_folder_up);
			images.put(".", R.drawable.filedialog_folder);
			images.put("doc", R.drawable.filedialog_wordfile);
			images.put("", R.drawable.filedialog_root);

			dialog = OpenFileDialog.createDialog(id, this, "打开文件",
					new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							String tmpFilePath = bundle.getString("path");
							tingxieFile(tmpFilePath);
						}
					}, ".doc;.docx", images);
		}
		return dialog;
	}

	/**
	 * Set by GetNetworkState to one of the NETWORK_ codes, with Wi-Fi taking precedence;
	 * reportSuggestion reports it.
	 */
	int mNetworkState = 0;
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_PS = 1;
	private static final int NETWORK_WIFI = 2;

	/**
	 * Returns false only when the connectivity service exists, at least one of the Wi-Fi and
	 * mobile entries exists, and neither is connected. When the state cannot be determined it
	 * shows a toast and still returns true.
	 */
	public boolean GetNetworkState() {
		boolean networkState = true;

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			Toast.makeText(mActivity,
					"程序无法判断是否有网络连接，请确保手机有上网能力后使用本软件！",
					Toast.LENGTH_LONG).show();
		} else {
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State gprsse = (gprs != null ? gprs.getState() : NetworkInfo.State.UNKNOWN);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifise = (wifi != null ? wifi.getState() : NetworkInfo.State.UNKNOWN);

			if (wifise == NetworkInfo.State.CONNECTED) {
				mNetworkState = NETWORK_WIFI;
			} else if (gprsse == NetworkInfo.State.CONNECTED) {
				mNetworkState = NETWORK_PS;
			} else if ((wifi == null) && (gprs == null)) {
				Toast.makeText(mActivity,
						"程序无法判断是否有网络连接，请确保手机有上网能力后使用本软件！",
						Toast.LENGTH_LONG).show();
			} else {
				networkState = false;
			}
		}
		return networkState;
	}

	/**
	 * The dialog cannot be cancelled, so leaving the app is the only way out.
	 */
	void DisplayNoNewtorkToExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mActivity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage("程序检查不到数据网络连接，打开数据连接后重新打开程序，谢谢!");
		builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.finish(); // 退出整个应用
				System.exit(0); // 关闭虚拟机
			}
		});
		builder.setCancelable(false);

		builder.show();
	}

	private static String lastVersion = "lastVersion";
	String currentVersionName = "";

	/**
	 * With no stored version it runs the first-run help, with a different stored version it shows
	 * the release notes, and with the same version it shows nothing. Either way it first stores
	 * the current version, so each message appears once. If the package lookup fails,
	 * currentVersionName stays "".
	 */
	public void checkRecordedVersion() {
		String lastVersionName = ValtaLinUtil.readMyPreferences(mActivity, lastVersion);
		try {
			String tmpVersion = getPackageManager().getPackageInfo(
					"com.valtalin.tingxiebao", 0).versionName;
			if (tmpVersion != null) {
				currentVersionName = tmpVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lastVersionName != null) {
			if (!lastVersionName.equalsIgnoreCase(currentVersionName)) {
				WriteVersion(currentVersionName);
				showReleaseNotes(this, this.getResources().getString(R.string.app_name));
			}
		} else {
			WriteVersion(currentVersionName);
			Help();
		}
	}

	void WriteVersion(String lastVersionName) {
		ValtaLinUtil.writeMyPreferences(mActivity, lastVersion, lastVersionName);
	}

	static String releaseNote = "如有建议，请加Q:123456789,或直接在配置页面提。以下为版本更新说明\r\n"
			+ "版本0.11 2014.03.29\r\n" 
			+ "1. 修正某些机型不能防止锁屏导致不能正常听写的问题，注意需要允许本程序防止锁屏\r\n"
			+ "\r\n"
			+ "版本0.10 2014.03.28\r\n" 
			+ "1. 增加随机听写模式，听写内容随机出现\r\n" 
			+ "2. 增加网页版添加词语功能(登陆app.dictation.example了解)\r\n"
			+ "3. 修正未填写详细信息时提交课文失败的bug\r\n" 
			+ "4. 注册时输入姓名\r\n"
			+ "5. 增加通过听写宝序号填写班级信息的功能，降低填写难度\r\n" 
			+ "6. 增加课文显示时的课文贡献者\r\n"
			+ "7. 课文间增加分割线,增加美观性\r\n" 
			+ "8. 增加听写成绩分享功能\r\n" 
			+ "\r\n"

			+ "版本0.09 2014.03.21\r\n" + "1. 增加软件分享到微博功能\r\n"
			+ "2. 增加手工同步网络课文功能\r\n" + "3. 增加通过软件短信分享功能\r\n"
			+ "4. 增加课文短信分享、微博分享功能\r\n" 
			+ "5. 优化词语编写界面\r\n" 
			+ "6. 增加自动更新版本功能\r\n" 
			+ "7. 增加句子听写功能\r\n" 
			+ "\r\n"
			+ "版本0.08 2014.03.14\r\n"
			+ "1. 增加听写批改功能\r\n"
			+ "2. 增加听写批改结果记录，可以回看听写记录\r\n"
			+ "3. 听写批改记录可以只听错误词语\r\n"
			+ "4. 班级创建成功时，可以分享到QQ、微信，已创建的，打开后也可以重新分享\r\n"
			+ "5. 增加课文时，可以分享到QQ、微信，避免大家重复创建\r\n" 
			+ "\r\n"
			+ "版本0.07 2014.03.05\r\n"
			+ "1. 通过音量键调节音量\r\n" 
			+ "2. 防止自动锁屏\r\n"
			+ "3. 增加账号注册、班级注册功能\r\n"
			+ "4. 增加网络课文保存，同一班级只需一人编写课文，全班均可使用\r\n"
			+ "5. 增加课文类型，可支持英文听写\r\n" 
			+ "6. 最小间隔变为3秒\r\n" 
			+ "\r\n"
			+ "版本0.06 2013.09.05\r\n" 
			+ "1. 增加自行编写课文功能，更灵活\r\n"
			+ "2. 听写结束是按钮复位\r\n" 
			+ "3. 自写词语增加提示\r\n" 
			+ "4. 暂停是可以看到当前听写的词语\r\n"
			+ "5. 音量配置在配置页面可以调整\r\n" 
			+ "6. 手写输入由输入法提供\r\n" 
			+ "\r\n"
			+ "版本0.05 2013.05.24\r\n" 
			+ "1. 增加配置功能\r\n"
			+ "2. 开始听写后隐藏退出键\r\n" 
			+ "3. 增加选择课次功能（深圳市小学课本）\r\n"
			+ "4. 增加听写状态下防止误退出功能\r\n"
			+ "\r\n" 
			+ "版本0.03 2013.05.18\r\n" 
			+ "1. 增加上一个、下一个、暂停功能\r\n"
			+ "2. 增加听写遍数选项\r\n" 
			+ "\r\n" 
			+ "版本0.02 2013.05.05\r\n" 
			+ "1. 增加网络监测功能\r\n"
			+ "2. 增加版本说明\r\n" 
			+ "3. 解决听写过程中，退出无法停止听写的bug\r\n" 
			+ "\r\n"
			+ "版本0.01 2013.05.02\r\n" 
			+ "1. 发布基本版本\r\n";

	/**
	 * Static, and shows its text in the dialog of whatever context it is given.
	 */
	public static void showReleaseNotes(Context context, String appName) {
		new AlertDialog.Builder(context).setTitle("谢谢使用\"" + appName + "！\"")
				.setMessage(releaseNote)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	};

	String myPhoneModel = null;
	String myOSVersion = null;
	String myDeviceID = null;
	String myLanguage = null;

	/**
	 * Shows the installed version and a contact note, followed by the release notes.
	 */
	public void Help() {
		String appName = this.getResources().getString(R.string.app_name);
		String versionName = "";
		try {
			String tmpVersion = getPackageManager().getPackageInfo(
					"com.valtalin.tingxiebao", 0).versionName;
			if (tmpVersion != null) {
				versionName = "Version: " + tmpVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String helpStr = versionName
				+ "\r\n"
				+ "本软件需要访问网络数据库，请确保本软件能上网，使用本软件将流量，建议尽量在Wi-Fi下使用，新功能将不断推出，敬请期待！"
				+ "\r\n如有建议或合作，请联系\r\n" + "feedback@dictation.example\r\n" + "\r\n";
		new AlertDialog.Builder(this).setTitle("谢谢使用\"" + appName + "！\"")
				.setMessage(helpStr + releaseNote)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

	String serverLink = "http://www.dictation.example/";
	String reportSuggestionLnk = serverLink + "riseSuggestion.php?";
	HttpGet httpRequest;

	/**
	 * The suggestion is encoded as GB2312 bytes, then Base64, then URL-encoded; if any step fails,
	 * the default text is sent. Spaces in the rest of the query become '+'. The request runs on a
	 * new thread, and the thanks toast goes back to the UI thread only on HTTP 200.
	 */
	public void reportSuggestion(String myAppName, String suggestion) {
		// #### DeviceID ####
		getDeviceID(myAppName);

		// #### model ####
		myPhoneModel = Build.MODEL;
		// #### OS Version ####
		myOSVersion = Build.VERSION.RELEASE;
		// 获取语言种类
		myLanguage = Locale.getDefault().getLanguage();
		// suggestion in BASE64
		String mybase64suggestion = "没意见";
		try {
			mybase64suggestion = URLEncoder.encode(MyBase64.encode(suggestion
					.getBytes("gb2312")));
		} catch (Exception e1) {
		}

		String netType = "NONE";
		if (mNetworkState == NETWORK_PS)
			netType = "PS";
		else if (NETWORK_WIFI == mNetworkState)
			netType = "WIFI";

		String para = ("mdl=" + myPhoneModel
				+ "&ostype=Android&osver=" + myOSVersion + "&dev=" + myDeviceID
				+ "&nettype=" + netType + "&lan=" + myLanguage + "&suggestion="
				+ mybase64suggestion + "&ver="
				+ currentVersionName + "&swname=" + myAppName).replace(" ",
				"+");
		String reqStr = reportSuggestionLnk + para;
		httpRequest = new HttpGet(reqStr);
		new Thread() {
			public void run() {
				try {
					// 获取HttpClient对象
					HttpClient httpClient = new DefaultHttpClient();
					// 获得HttpResponse对象
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity,
										"thanks for your suggestion",
										Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Falls back to a stored or generated ID when the telephony ID is null or one character or
	 * shorter.
	 */
	private void getDeviceID(String myAppName) {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		myDeviceID = tm.getDeviceId();
		if (myDeviceID == null) {
			getOrGenerateRandomID(myAppName);
		} else if (myDeviceID.length() <= 1) {
			getOrGenerateRandomID(myAppName);
		}
	}

	/**
	 * The ID is stored in preferences named after the app, so it is generated once and reused
	 * later. Because nextInt can be negative, it can look like "R-42".
	 */
	private void getOrGenerateRandomID(String myAppName) {
		myDeviceID = getSharedPreferences(myAppName, Activity.MODE_PRIVATE)
				.getString("myDeviceID", null);
		if (myDeviceID == null) {
			// generate a ramdonID.
			Random random = new Random();
			myDeviceID = "R" + random.nextInt();
			SharedPreferences mySharedPreferences = getSharedPreferences(myAppName,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit(); // 获取编辑器
			editor.putString("myDeviceID", myDeviceID);
			editor.commit();
		}
	}

	Timer mIntervalTimer;
	TimerTask mIntervalTimerTask;
	/**
	 * Passes the chosen index straight to setListenTimes, which converts and saves it.
	 */
	class ListenTimesSpinnerSelectedListener implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			setListenTimes(arg2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	/**
	 * Passes the chosen index straight to setIntervalV07, which converts and saves it.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			setIntervalV07(arg2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	void startIntervalTimer() {
		// The task only posts a message; the synthesis it triggers runs on the main thread through
		// mHandler.
		mIntervalTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_LISTENING_INTERVAL);
			}
		};
		// One-shot: fires once after listingInterval seconds, so 15 becomes 15000 ms. A new Timer
		// is made on each call, after the one before is cancelled, so its thread ends.
		stopIntervalTimer();
		mIntervalTimer = new Timer();
		// run once after the configured interval
		mIntervalTimer.schedule(mIntervalTimerTask,
				listingInterval * 1000);
	}
	/**
	 * The field keeps the cancelled Timer. Cancelling it again has no effect, and a task that has
	 * not yet run is dropped.
	 */
	void stopIntervalTimer() {
		if (mIntervalTimer != null)
			mIntervalTimer.cancel();
	}
	
	/**
	 * A stored value of -1 or below counts as 0, so the first finished dictation stores 1.
	 */
	void increaseUsedTimes() {
		long usedTimes =  ValtaLinUtil.readMyPreferencesLong(mActivity, "USED.TIMES");
		if (usedTimes <= -1)
			usedTimes = 0;
		usedTimes++;
		ValtaLinUtil.writeMyPreferences(mActivity, "USED.TIMES", usedTimes);
	}
}
