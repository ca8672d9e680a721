/*
 * Lists the user's dictation texts kept in ClassTextInDB and lets their creator add, edit or
 * delete them, sending each change to a web service. Adding and editing both open an editor
 * activity for a result. onActivityResult uses a duplicate check and the changingClassContent flag
 * to add the text, update it, or send the editor back. sendText2Web and deleteTextInWeb run an
 * HTTP GET on a worker thread and pass the reply to the static mHandler through sendResult, so
 * dialogs and toasts are handled on the main thread. onResume rereads preferences and the local
 * store, registers again the sync receiver that onPause removes, and redraws the list.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.share.ShareBase;
import com.valtalin.util.city_cn.TingXieBao_City_cnActivity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TingXieBaoClass extends ListActivity implements GestureDetector.OnGestureListener{
	 /**
	  * Set by changeClassContents and cleared after an update or when a new text is started;
	  * onActivityResult uses it to tell an edit of an existing title from an accidental duplicate.
	  */
	 boolean changingClassContent=false;
	 /**
	  * Message codes for mHandler: 0 comes from the keyboard timer, while 1 and 2 carry the server
	  * reply strings for submit and delete.
	  */
	 private static final int MSG_TIMER_HIDE_IME = 0;
	 private static final int MSG_SUBMIT_TEXT_RESULT = 1;
	 private static final int MSG_DELETE_TEXT_RESULT = 2;
	 /**
	  * Static and replaced on each initMsgHandler call, so sendResult and the timer task post to
	  * the handler of the most recently created instance; it must exist before any request thread
	  * or timer fires.
	  */
	 private static Handler mHandler;
	 
	 String mUserName;
	 String mPwd;
	 
	 boolean mLastOnline;
	 ListView mListView;
	 /**
	  * Backing list of row maps given to mSimpleAdapter; displayClassList refills this same object
	  * so the adapter sees the changes.
	  */
	 ArrayList classArrayList=null;
	 SimpleAdapter mSimpleAdapter =null;
	 ProgressDialog mProgressDialog;
	 /**
	  * Shared by sendText2Web and deleteTextInWeb; the worker thread reads this field when it
	  * runs, not a local copy.
	  */
	 HttpGet httpGet;
	 ListActivity mActivity=this;
	 /**
	  * Parsed from the STORED_CLASS_ID preference; 0 when never stored, which newWordText and
	  * newPhraseText treat as missing details.
	  */
	 int mStoredClassID;
	 TingXieBaoClassReceiver mClassReceiver=null;
	 
	 Timer mTimer;
	 TimerTask mTimerTask;
	
	 ClassTextInDB mClassTextInDB;
	 TextInDB mSubmittingTextInDB;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_book);
	    
	    // The store is created before the receiver is registered and the list is drawn, since both
	    // read from it.
	    mClassTextInDB = new ClassTextInDB(this);
	    registerBroadCastReceiver();
	    readInfo();
		classArrayList = new ArrayList();
		mListView = (ListView)findViewById(R.id.history_list_view);		    
        Button newWordBtn=(Button)findViewById(R.id.newWordBtn);
		newWordBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				displayWebWordWriting() ;
			}
		} );
		
        Button newPhraseBtn=(Button)findViewById(R.id.newPhraseBtn);
		newPhraseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{  				
				newPhraseText();
			}
		} );
	  
        Button syncTextButton=(Button)findViewById(R.id.synchText);
		syncTextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{  		        	
				sendAskTab4SysnText() ;
			}
		} );			
		// The handler is created here so it exists before any request thread or timer task can
		// post to it.
		initMsgHandler();
		
		
		displayClassList();
	}
	
	private void displayWebPhraseWriting() {
		boolean noReminderPhraseWriting=ValtaLinUtil.readMyPreferencesBool(mActivity, "NO.REMINDER.WEB.WRITING.PHRASE");
		if(noReminderPhraseWriting)
		{
		
		   newWordText();	
		}
		else
		{
		   AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		   builder.setTitle("要不要到网页上去输入?");
		   builder.setMessage("主人，直接用电脑登陆网页http://www.dictation.example上也可以输入课文了，速度更快哦，要不要试试？");
		   builder.setPositiveButton("用手机输吧",
				   new DialogInterface.OnClickListener(){
		             public void onClick(DialogInterface dialog,int whichButton){
		            	 newPhraseText();
		             }
		       });
		   builder.setNeutralButton("OK",
				   new DialogInterface.OnClickListener(){
	             public void onClick(DialogInterface dialog,int whichButton){
	            	 
	             }
				});
		   builder.setNegativeButton("不再提醒",
				   new DialogInterface.OnClickListener(){
	            	 public void onClick(DialogInterface dialog,int whichButton){
	      		          ValtaLinUtil.writeMyPreferences(mActivity,"NO.REMINDER.WEB.WRITING.PHRASE", true);
		                  newPhraseText();
	            	 }  
	            });
		  builder.show();
		}    
	}
	
	/**
	 * Unless the user chose not to be reminded again (a boolean preference), asks whether to type
	 * on the web instead. The positive and negative buttons both open the word editor, and the
	 * negative one also stores the flag so the dialog is skipped next time. The neutral button
	 * only closes the dialog.
	 */
	private void displayWebWordWriting() {
		boolean noReminderWordWriting=ValtaLinUtil.readMyPreferencesBool(mActivity,"NO.REMINDER.WEB.WRITING.WORD");
		if(noReminderWordWriting)
		{
		
		   newWordText();	
		}
		else
		{
		   AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		   builder.setTitle("要不要到网页上去输入?");
		   builder.setMessage("主人，直接用电脑登陆网页http://www.dictation.example上也可以输入词语了，速度更快哦，要不要试试？");
		   builder.setPositiveButton("用手机输吧",
				   new DialogInterface.OnClickListener(){
		             public void onClick(DialogInterface dialog,int whichButton){
		            	 newWordText();
		             }
		       });
		   builder.setNeutralButton("OK",
				   new DialogInterface.OnClickListener(){
	             public void onClick(DialogInterface dialog,int whichButton){
	            	 
	             }
				});
		   builder.setNegativeButton("不再提醒",
				   new DialogInterface.OnClickListener(){
	            	 public void onClick(DialogInterface dialog,int whichButton){
	      		          ValtaLinUtil.writeMyPreferences(mActivity,"NO.REMINDER.WEB.WRITING.WORD", true);
		                  newWordText();
	            	 }  
	            });
		  builder.show();
		}    
	}

	void newWordText()
	{
		// Not logged in means a missing stored user name or password, or a false
		// TINGXIEBAO.STATUS; the broadcast asks another component to switch to the settings tab.
		if(mUserName==null||mPwd==null||!mLastOnline)//没有登陆
		{
		   sendChooseConfigTab();
		}
		else
		{
		    String school=readMyPreferences("STORED_SCHOOL");
			// A stored school and a positive class id are both required because addNewText files
			// the text under mStoredClassID; otherwise the city picker opens so they can be filled
			// in.
			if(school==null||mStoredClassID<=0)
			{
	           Toast.makeText(this, "主人，请先补充详细信息！", Toast.LENGTH_LONG).show();
	           Intent intent=new Intent(mActivity, TingXieBao_City_cnActivity.class);
			   mActivity.startActivity(intent);	
			}
			else
			{   
				// Cleared so this editor's result is treated as a new text, not as an edit started
				// earlier from the list.
				changingClassContent=false;
				Intent intent=new Intent(mActivity, TingXieBaoWordText.class);
				// Request code 0 is used for every editor launch; onActivityResult looks only at
				// the result code and the extras.
				mActivity.startActivityForResult(intent, 0);		
			}
		}		 		
	}
	
	/**
	 * Same login and detail checks as newWordText, but opens the phrase editor.
	 */
	void newPhraseText()
	{
		if(mUserName==null||mPwd==null||!mLastOnline)//没有登陆
		{
		   sendChooseConfigTab();
		}
		else
		{
		    String school=readMyPreferences("STORED_SCHOOL");
			if(school==null||mStoredClassID<=0)
			{
	           Toast.makeText(this, "主人，请先补充详细信息！", Toast.LENGTH_LONG).show();
	           Intent intent=new Intent(mActivity, TingXieBao_City_cnActivity.class);
			   mActivity.startActivity(intent);	
			}
			else
			{
				changingClassContent=false;
				Intent intent=new Intent(mActivity, TingXieBaoPhraseText.class);
				mActivity.startActivityForResult(intent, 0);		
			}
		}		 		
	}


	
    /**
     * 此方法会返回创建听写宝内容的结果,
     * 在本方法中实现该结果的处理
     */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        // Any result other than RESULT_OK, such as the user backing out, does nothing.
        switch(resultCode)
        {
        case RESULT_OK:
		{
			Bundle bl = data.getExtras(); 
		    if(bl!=null)
		    {
		    	// These keys match the ones changeClassContents puts in when it starts an edit.
		    	String course=bl.getString("class_course");
		    	String textTitle=bl.getString("text_title");
			    String language=bl.getString("language");   
			    String nickName=ValtaLinUtil.readMyPreferences(mActivity,"STORED_NAME");
			    int textType=bl.getInt("text_type");			   
			    switch(textType)
			    {
			        case TingXieBaoConstants.TEXT_TYPE_WORD/*词语*/:
			        {
			        	String textContent=bl.getString("text_content");
			        	// Example: a new word text whose language, course and title match a stored
			        	// word text, with changingClassContent false, goes back to the word editor
			        	// with the conflict command and all its extras so the user can rename it;
			        	// nothing is stored or sent.
			        	if(mClassTextInDB.isContainText(language, course, textTitle,TingXieBaoConstants.TEXT_TYPE_WORD)&&!changingClassContent)//词语出现重复并且不是修改内容词语
			        	{
			        		bl.putString("text_handle_command", "text_content_complict");
			        		Intent intent=new Intent(mActivity, TingXieBaoWordText.class);
				  			intent.putExtras(bl);
				  			mActivity.startActivityForResult(intent, 0);
			        	}
			        	else if(mClassTextInDB.isContainText(language, course, textTitle, TingXieBaoConstants.TEXT_TYPE_WORD)&&changingClassContent)//词语出现重复并且是修改内容词语
			        	{
			        		// Editing an existing text: the local row is overwritten, the flag is
			        		// cleared so a later result isn't taken as an edit, and the change is
			        		// sent with cmd=update.
			        		mSubmittingTextInDB=mClassTextInDB.updateText(language, course, textTitle, TingXieBaoConstants.TEXT_TYPE_WORD, textContent);
			        		changingClassContent=false;
			        		updateText2Web(mSubmittingTextInDB);//提交修改到网页
			        		ValtaLinUtil.reportAction(mActivity, "modify_word");
			        	}
			        	else
			        	{
			        	     // New text: stored locally with the current class id, user name and
			        	     // nickname and 0 as the second argument, then sent with cmd=save; the
			        	     // server's reply later supplies the text id.
			        	     mSubmittingTextInDB=mClassTextInDB.addNewText(mStoredClassID,0, language, course, 
			        			textTitle, textContent, mUserName, nickName,TingXieBaoConstants.TEXT_TYPE_WORD);
			        	     ValtaLinUtil.reportAction(mActivity, "compose_word");
			        	     saveText2Web(mSubmittingTextInDB);
			        	}
			            break;
			        }
			        case TingXieBaoConstants.TEXT_TYPE_PHRASE/*短语*/:
			        {			        	
			        	// Phrase texts carry a string list instead of one content string; the
			        	// three branches below mirror the word case.
			        	List<String> textContentList=bl.getStringArrayList("text_content_array_list");
			        	
			        	if(mClassTextInDB.isContainText(language, course, textTitle,TingXieBaoConstants.TEXT_TYPE_PHRASE)&&!changingClassContent)//短语出现重复并且不是修改短语
			        	{
			        		bl.putString("text_handle_command", "text_content_complict");
			        		Intent intent=new Intent(mActivity, TingXieBaoPhraseText.class);
				  			intent.putExtras(bl);
				  			mActivity.startActivityForResult(intent, 0);
			        	}
			        	else if(mClassTextInDB.isContainText(language, course, textTitle, TingXieBaoConstants.TEXT_TYPE_PHRASE)&&changingClassContent)//短语出现重复并且是修改短语
			        	{
			        		mSubmittingTextInDB=mClassTextInDB.updateText(language, course, textTitle, TingXieBaoConstants.TEXT_TYPE_PHRASE, textContentList);
			        		changingClassContent=false;
			        		updateText2Web(mSubmittingTextInDB);//提交修改到网页
			        		ValtaLinUtil.reportAction(mActivity, "modify_phrase");
			        	}
			        	else
			        	{
			        	     mSubmittingTextInDB=mClassTextInDB.addNewText(mStoredClassID,0, language, course, 
			        				textTitle, textContentList, mUserName, nickName,TingXieBaoConstants.TEXT_TYPE_PHRASE);
			        	     ValtaLinUtil.reportAction(mActivity, "compose_phrase");
			        	     saveText2Web(mSubmittingTextInDB);
			        	}
			        	 break;
			        }  
			        default:
			            break;
			    }
		    }
		    else
		    {
			    // RESULT_OK without extras only shows a short notice.
			    Toast.makeText(mActivity, "NOK", Toast.LENGTH_LONG).show();
		    }
		}
			break;
			
		default:
			break;
		 }
		
		
    }
	
	public void updateText2Web(TextInDB textInDB){
		sendText2Web(textInDB, "update");
	}
	
	public void saveText2Web(TextInDB textInDB){
		sendText2Web(textInDB, "save");
	}
	
	/**
	 * Each text field is encoded to GBK bytes, then to Base64 through MyBase64, then URL-encoded.
	 * The content list is first turned into a JSON array string by Gson; for example, a list of
	 * "a" and "b" becomes ["a","b"] before those steps. If any encoding step throws, the remaining
	 * fields stay empty strings and the request is still sent.
	 */
	public void sendText2Web(TextInDB textInDB,String cmd){
		//将课文内容拼装成字符串，和对应的命令提交给网站进行处理
        String regLink="http://www.dictation.example/tingxiebao_submit_text.php?";
        
        String b64Language="";
		String b64Course="";
		String b64Title="";
		String b64Text="";
		// Replaced by the GBK bytes of the JSON; it keeps its single zero byte only if the GBK
		// encoding is unsupported.
		byte[] text2web=new byte[1];
		
		Gson gson =new Gson();
	    String s=gson.toJson(textInDB.textContentList);	
		
		try {
			text2web=s.getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try
		{
			b64Language=MyBase64.encode(textInDB.language.getBytes("gbk"));
			b64Language=URLEncoder.encode(b64Language);
			
			b64Course=MyBase64.encode(textInDB.course.getBytes("gbk"));
			b64Course=URLEncoder.encode(b64Course);
			
			b64Title=MyBase64.encode(textInDB.textTitle.getBytes("gbk"));
			b64Title=URLEncoder.encode(b64Title);
			
			b64Text=MyBase64.encode(text2web);
			b64Text=URLEncoder.encode(b64Text);
		}
		catch(Exception e)
		{			
		}
		
		// Stored before the thread starts so hanldeSubmitTextResult updates the same record that
		// the request describes.
		mSubmittingTextInDB=textInDB;		
		// String.valueOf turns a null user name into the text "null" instead of passing null to
		// URLEncoder.
		String para="&cmd="+cmd+"&user_name="+URLEncoder.encode(String.valueOf(mUserName))+"&class_id="+textInDB.class_id
				+"&language="+b64Language
				+"&course="+b64Course
				+"&title="+b64Title
				+"&text="+b64Text
				+"&type="+textInDB.type;
		String reqStr=regLink+para;
		httpGet = new HttpGet(reqStr);
		// Shown on the main thread before the request starts; hanldeSubmitTextResult hides it when
		// the reply is handled.
		DisplayProgressDiglog("请等待课文提交结果");			
		// The network call runs off the main thread. Every outcome, including a non-200 status or
		// an exception, posts exactly one MSG_SUBMIT_TEXT_RESULT, so the dialog is always
		// dismissed.
		new Thread(){  
            public void run() {  
                 try {  
                     // 取得HttpClient    
                     DefaultHttpClient httpClient = new DefaultHttpClient();    
                     // 取得HttpResponse    
                     HttpResponse httpResponse = httpClient.execute(httpGet);    
  
                     // 200表示连接成功    
                     if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
                         // 取得返回的字符串    
                         String strResult = EntityUtils.toString(httpResponse.getEntity());    
                         sendResult(MSG_SUBMIT_TEXT_RESULT,strResult);                             
                     } else  { 
                         // This fallback text cannot yield an object with res_code 0, so it always
                         // ends in the failure toast.
                         sendResult(MSG_SUBMIT_TEXT_RESULT,"{result, 100 }");                              
                     }    
                 } catch (Exception e) {    
                     e.printStackTrace();    
                     sendResult(MSG_SUBMIT_TEXT_RESULT,"{result, 100 }");
                 }    
             }  
         }.start(); 
  			
	}
	
	/**
	 * Same worker-thread request pattern as sendText2Web, carrying only the command, the user name
	 * and the server text id; the reply comes back as MSG_DELETE_TEXT_RESULT.
	 */
	public void deleteTextInWeb(int text_id,String cmd){
		//将课文ID和对应的命令提交给网站进行处理
        String regLink="http://www.dictation.example/tingxiebao_delete_text.php?";
		
		String para="&cmd="+cmd+"&user_name="+URLEncoder.encode(String.valueOf(mUserName))+"&text_id="+text_id;		
				
		String reqStr=regLink+para;
		httpGet = new HttpGet(reqStr);
		DisplayProgressDiglog("请等待课文删除结果");			
		new Thread(){  
            public void run() {  
                 try {  
                     // 取得HttpClient    
                     DefaultHttpClient httpClient = new DefaultHttpClient();    
                     // 取得HttpResponse    
                     HttpResponse httpResponse = httpClient.execute(httpGet);    
  
                     // 200表示连接成功    
                     if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
                         // 取得返回的字符串    
                         String strResult = EntityUtils.toString(httpResponse.getEntity());    
                         sendResult(MSG_DELETE_TEXT_RESULT,strResult);                             
                     } else  { 
                         sendResult(MSG_DELETE_TEXT_RESULT,"{result, 100 }");                              
                     }    
                 } catch (Exception e) {    
                     e.printStackTrace();    
                     sendResult(MSG_DELETE_TEXT_RESULT,"{result, 100 }");
                 }    
             }  
         }.start(); 
  			
	}
	
	/**
	 * Called from worker threads; Handler.sendMessage queues the message to the thread the handler
	 * was created on, here the main thread.
	 */
	void sendResult(int type,String result)
	{
		Message msg = new Message();    
        msg.what = type;    
        msg.obj = result;    
  
        mHandler.sendMessage(msg);
	}
	
	/**
	 * One dialog is reused for all requests; only its message changes.
	 */
	void DisplayProgressDiglog(String str)
    {
    	if(mProgressDialog==null)
		 {
			 mProgressDialog = new ProgressDialog(mActivity);			
		 }
		 mProgressDialog.setMessage(str);
		 mProgressDialog.setIndeterminate(true);
		 mProgressDialog.show();  
    }
    
    public void HideProgressDialog()
    {
    	// The isShowing check means a reply that arrives with no visible dialog does nothing here.
    	if((mProgressDialog!=null)&&(mProgressDialog.isShowing()))
    	{
    	   mProgressDialog.cancel();
    	}
    }
    
    /**
     * Rerun on create and on every resume so logins or class choices made in other screens take
     * effect here.
     */
    public void readInfo()
    {
    	mUserName=readMyPreferences("TINGXIEBAO.USER.NAME");
		mPwd=readMyPreferences("TINGXIEBAO.PASSWORD");
		mLastOnline=readMyPreferencesBool("TINGXIEBAO.STATUS");	
		
		String storedClassID=readMyPreferences("STORED_CLASS_ID");
		if(storedClassID!=null)
		{
		   // The stored value must be a decimal integer string; when it is absent, mStoredClassID
		   // keeps its previous value.
		   mStoredClassID=Integer.parseInt(storedClassID);
		}
    }
    
    private void sendChooseConfigTab()
    {
        Intent  intent = new Intent() ;
        intent.setAction("TINGXIEBAO.CHOOSE.CONFIG.TAB") ;
 		sendBroadcast(intent) ;
    }
    
    /**
     * Only sends the broadcast; the list is refreshed when TINGXIEBAO.TAB.SYNC.TEXT.FINISHED comes
     * back to mClassReceiver.
     */
    private void sendAskTab4SysnText()
    {  
    	Intent  intent = new Intent() ;
        intent.setAction("TINGXIEBAO.ASK.TAB.4.SYNC.TEXT") ;
 		sendBroadcast(intent) ;
    }
    
 	/**
 	 * onCreate and onResume both call this. The null check stops the first resume from registering
 	 * a second receiver, and onPause nulls the field so the next resume registers again.
 	 */
 	void registerBroadCastReceiver()
 	{
 		//已注册则不再重复注册
 		if(mClassReceiver!=null)
 		{
 			return;
 		}
 		//注册广播接收器
 		try
 		{
 		   mClassReceiver=new TingXieBaoClassReceiver();
 		   IntentFilter mFilter = new IntentFilter("TINGXIEBAO.TAB.SYNC.TEXT.FINISHED");
 		   registerReceiver(mClassReceiver, mFilter);
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 	}
 	
 	/**
 	 * An inner class so it can reach mClassTextInDB and displayClassList; it reloads from storage
 	 * before redrawing so texts written by the sync appear.
 	 */
 	public class TingXieBaoClassReceiver extends BroadcastReceiver
	{  	
 	     
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{			
			    if(intent.getAction().equalsIgnoreCase("TINGXIEBAO.TAB.SYNC.TEXT.FINISHED"))
			    {//刷新课文列表
				   mClassTextInDB.reload();
				   displayClassList();
			    }	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	} 	
 	
 	public void initMsgHandler()
	{
		// Created on the main thread, so the switch below runs there for messages posted from
		// worker threads and from the timer.
		mHandler = new Handler(){  
	        public void handleMessage(Message msg) 
	        {
	        	 switch(msg.what)
	 	         {
	 	             case MSG_TIMER_HIDE_IME:
	 		         {  	 			     
	 			         HideIME();
	 			         // Cancelling the task after its first run means the keyboard is hidden
	 			         // once per StartTimer4HideIME call, even though the task was scheduled to
	 			         // repeat.
	 			         StopFirstTimer4HideIME();	
	 			         break;
	 		         }
	        	     case MSG_SUBMIT_TEXT_RESULT:
					 {  	 			     
						   String result=(String)msg.obj;												    
						   hanldeSubmitTextResult(result);						 
						   break;
					 }	                 
	        	     case MSG_DELETE_TEXT_RESULT:
		             {  	 			     
				           String result=(String)msg.obj;												    
				           hanldeDeleteTextResult(result);						 
				           break;
		             } 	
					     
	 	         }	 		         
	        }  
	     };  
		
	}
 	
 	/**
 	 * Success needs a JSON object with res_code 0. Anything else falls through to the failure
 	 * toast, including null, empty or unparsable text, or a missing res_code. deleteClass has
 	 * already removed the local row, so this only reports the outcome.
 	 */
 	private void hanldeDeleteTextResult(String result) 
	{		
		HideProgressDialog();
		
		if(result!=null&&result.length()>0)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(result);
				int res_code = jsonObj.getInt("res_code");
				if(res_code==0)
				{//课文删除成功
					Toast.makeText(mActivity, "课文删除成功！谢谢使用", Toast.LENGTH_LONG).show();
					return;
				}
			}
		 	catch(JSONException e)
		 	{
		 		e.printStackTrace();		 		
		 	}				
		}	
		
		Toast.makeText(mActivity, "课文删除异常，请稍后再试或在吐槽部分反馈！谢谢！", Toast.LENGTH_SHORT).show();
	}

 	/**
 	 * Same parsing rule as hanldeDeleteTextResult. On res_code 0 the reply must also hold text_id,
 	 * which is written into mSubmittingTextInDB so that deleteClass can later name the text on the
 	 * server. A missing text_id throws JSONException and ends in the failure toast.
 	 */
 	private void hanldeSubmitTextResult(String result) 
	{		
		HideProgressDialog();
		
		if(result!=null&&result.length()>0)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(result);	
				int res_code = jsonObj.getInt("res_code");
				if(res_code==0)
				{//提交课文信息成功
					int text_id = jsonObj.getInt("text_id");
					mClassTextInDB.updateTextID(mSubmittingTextInDB, text_id);					
					Toast.makeText(mActivity, "课文提交成功！赶紧告诉小伙伴们吧~", Toast.LENGTH_LONG).show();
					// Runs only after a successful submit, because it reads the fields of
					// mSubmittingTextInDB.
					share2Friends();
					return;
				}
			}
		 	catch(JSONException e)
		 	{
		 		e.printStackTrace();		 		
		 	}				
		}	
		
		Toast.makeText(mActivity, "课文提交异常，请稍后再试或联系开发者！谢谢！", Toast.LENGTH_SHORT).show();
	}
 	
 	void share2Friends() 
	{                     							
		// The share texts are built from the course, language and title of the record just
		// submitted; -1 and false are passed straight to ShareBase.Share2SNS.
		String longText="小伙伴们，我刚刚在听写宝上创建了课文："+"《"+mSubmittingTextInDB.course+"》-"+"《"+mSubmittingTextInDB.language+"》-"+"《"+mSubmittingTextInDB.textTitle+"》"+"大家赶紧来比比谁的听写厉害吧?!等你哦！安卓下载地址:http://www.dictation.example/tingxiebao.apk";  
		String shortText="《"+mSubmittingTextInDB.course+"》-"+"《"+mSubmittingTextInDB.language+"》-"+"《"+mSubmittingTextInDB.textTitle+"》";		
		String dispTitle="主人，课文提交成功！赶紧告诉小伙伴们吧~";
		String shareTitle="通知：新课文已提交";		
		String fullLink="安卓下载地址: http://www.dictation.example/tingxiebao.apk";
		String imageShareURL="http://www.dictation.example/icon.png";
		boolean oneKeyShare=false;
        ValtaLinUtil.reportAction(mActivity,"share_class2sns");
		ShareBase.Share2SNS(mActivity,dispTitle,shareTitle,longText,shortText,fullLink,imageShareURL,-1,oneKeyShare);	
	}
 	
 	/**
 	 * Reuses the timer and creates a task only when none exists. The task first fires after 10 ms
 	 * and is scheduled to repeat every 1500 ms, but the handler cancels it on its first message.
 	 */
 	void StartTimer4HideIME()
	{	     
	     if(mTimer==null)//第一次启动计时器
		 {
		    mTimer=new Timer();   }
		 if(mTimerTask==null)//第一次启动计时器
		 {
		    mTimerTask = new TimerTask()
		    {
				@Override
				public void run() 
				{
					mHandler.sendEmptyMessage(MSG_TIMER_HIDE_IME);				
				}		
			    
		    };
		  }
		  mTimer.schedule( mTimerTask, 10 , 1500);//每隔1.5s尝试隐藏输入法
	}
	
    void HideIME()
	{
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        // Hiding the keyboard needs a window token, so nothing happens when no view has focus.
        View focusView = mActivity.getCurrentFocus();
        if(focusView!=null)
        {
		   inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        }
	}
	
	void StopFirstTimer4HideIME()
	{
		// Nulling the task lets the next StartTimer4HideIME build a new one, since a cancelled
		// TimerTask cannot be scheduled again.
		if(mTimerTask!=null)
		{
	       mTimerTask.cancel();
	       mTimerTask=null;
		}
	}
	
	/*
	 * 在修改课文内容时显示原先保存的课文
	 */
	void changeClassContents(int position)
	{
		// Set before the checks, so the next editor result is treated as an edit.
		changingClassContent=true;
		// Positions at or beyond the store length are ignored.
		if(position<mClassTextInDB.length())
		{
			if(!mClassTextInDB.isCreator(mUserName, position))
			{  
				Toast.makeText(mActivity, "主人，您不是本课文创建者，不能随便修改哦！", Toast.LENGTH_LONG).show();
				return;
			}			
			
			Intent intent;
			if(mClassTextInDB.getType(position)==TingXieBaoConstants.TEXT_TYPE_WORD)
			{
				intent=new Intent(mActivity, TingXieBaoWordText.class);
			}
			else
			{
				intent=new Intent(mActivity, TingXieBaoPhraseText.class);
			}
			
		    // Word texts carry one content string and phrase texts a string list; the modify
		    // command tells the editor that it is editing an existing text.
		    Bundle bl = new Bundle();
			bl.putString("language", mClassTextInDB.getLanguage(position));
			bl.putString("class_course", mClassTextInDB.getCourse(position));		    
		    bl.putString("text_title", mClassTextInDB.getTitle(position));
		    if(mClassTextInDB.getType(position)==TingXieBaoConstants.TEXT_TYPE_WORD)
		    {
			   bl.putString("text_content", mClassTextInDB.getTextContent(position));
		    }
		    else
		    {
		    	bl.putStringArrayList("text_content_array_list", (ArrayList)mClassTextInDB.getTextContentArrayList(position));
		    }
	        
			bl.putString("text_handle_command", "modify_text_content");	  		
			intent.putExtras(bl);
			mActivity.startActivityForResult(intent, 0);
		}		
	}
	
	void popDeleteClass(final int position)
	{

		// Only the creator of a text, compared against mUserName, gets the confirmation dialog.
		if(!mClassTextInDB.isCreator(mUserName, position))
		{
			Toast.makeText(mActivity, "主人，您不是本课文创建者，不能随便删除哦！", Toast.LENGTH_LONG).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	       builder.setTitle("确认删除课文?");
	       builder.setMessage(mClassTextInDB.getFormatTitle(position));
	       builder.setPositiveButton("删除",
	               new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog,int whichButton){
	                    	// position is declared final so this click listener can capture it.
	                    	deleteClass(position);
	                    }
	             });
	       builder.setNeutralButton("不删除",
	               new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog,int whichButton){
	  			   
	                    }
	            });
		   builder.show();
	}
	
	void deleteClass(int position)
	{   
		// The server id is read before deleteText because removing the row changes what each
		// position refers to; the row is removed locally without waiting for the server's reply.
		if(position<mClassTextInDB.length())
		{
			deleteTextInWeb(mClassTextInDB.getTextID(position), "delete");
			mClassTextInDB.deleteText(position);
			displayClassList();
		}
	}
	
	void popClassEdit(String classTitle,String classContent)
	{
  
	}
	
	void saveClass(String newClassTitle,String newClassContent)
	{
		displayClassList();
	}
	

	
	/**
	 * Rebuilds the row maps in place from the store: one map per text, holding its display string
	 * plus a line break and the detail icon. The adapter is built only once over classArrayList,
	 * so later calls only need notifyDataSetChanged.
	 */
	void displayClassList()
	{
		if(mClassTextInDB.length()==0)
		{
			classArrayList.clear();
		}
		else
		{  
			 classArrayList.clear();
			 for(int i=0;i<mClassTextInDB.length();i++)
			 {
				 Map<String,Object> map = new HashMap<String, Object>();
				 String dispContent=mClassTextInDB.getFormatDisplayContent(i)+"\r\n";
				 map.put("content", dispContent);
				 map.put("map_detail", R.drawable.map_detail);
				 classArrayList.add(map);
			 }
		}
		
	    if(mSimpleAdapter!=null)
	    {
	    	mSimpleAdapter.notifyDataSetChanged();
	    }
	    else
	    {
	    	mSimpleAdapter =new SimpleAdapter(
	         this,  
		     classArrayList,//数据来源   
		     R.layout.class_text_list,//ListItem的XML实现  
	        
		     //动态数组与ImageItem对应的子项          
		     new String[] {"content","map_detail"},   
	        
		     new int[] {R.id.content,R.drawable.map_detail}
	         ){
	        	// The row listeners capture position: a tap on the text or on the detail button
	        	// opens the editor for that row, and the delete button asks for confirmation.
	        	@Override  
		        public View  getView (final int position, View convertView,   ViewGroup parent) 
		        {    
		            // 获得自己布局  
		            View view = super .getView(position, convertView, parent);  
		            TextView  textView = (TextView) view.findViewById(R.id.content);
		            textView.setTextColor(Color.BLACK);
		            
		            textView.setOnClickListener(new View.OnClickListener()//修改课文内容
	        		{
		        			@Override
		        			public void onClick(View v)
		        			{  		        	   
		        				changeClassContents(position);
		        			}
	        		});
		            
		            ImageButton btnDetail = (ImageButton)view.findViewById(R.id.history_plan_detail_button);
		            btnDetail.setOnClickListener(new View.OnClickListener(){

		        		@Override
		        		public void onClick(View v) {
		        			changeClassContents(position);
		        		}	
		        	});
		            
		            ImageButton btnDelete = (ImageButton)view.findViewById(R.id.history_plan_delete_button);
		            btnDelete.setOnClickListener(new View.OnClickListener(){

		        		@Override
		        		public void onClick(View v) {
		        			popDeleteClass(position);
		        		}	
		        	});
		            
				    WindowManager manage = getWindowManager();  
				    Display display = manage.getDefaultDisplay();  
				    int screenWidth = display.getWidth(); 
				    btnDetail.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				    // The text width is the screen width minus the detail button's measured width
				    // and a margin of one fiftieth of the screen. Example: a 1080 px screen and a
				    // 96 px button give 1080 - 96 - 21 = 963 px.
				    int textViewWith=screenWidth-btnDetail.getMeasuredWidth()-(screenWidth/50);
	                textView.setWidth(textViewWith); 
		            return view ;
		        }
		         };    
	        mListView.setAdapter(mSimpleAdapter);
	        mListView.setVisibility(View.VISIBLE);
	        mListView.setDividerHeight(1);
	     }
		
	}
	
	
	@Override
	protected void onDestroy() 
	{
		// Cancelling the Timer ends its background thread, so no more MSG_TIMER_HIDE_IME messages
		// are sent after destroy.
		if(mTimer!=null)
		{
		   mTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		// The receiver is unregistered while paused, so sync broadcasts sent in that time are
		// missed; onResume reloads the store anyway.
		if(mClassReceiver!=null)
		{
		   unregisterReceiver(mClassReceiver); 
		   mClassReceiver=null;
		}
		super.onPause();
	}
 	
 	@Override
 	protected void onResume() 
 	{ 		
 			super.onResume();
 			// Order on resume: the keyboard timer starts, preferences and the local store are
 			// reread, the receiver is registered again, and the list is redrawn from fresh data.
 			StartTimer4HideIME();
 			
 			readInfo();
 			mClassTextInDB.reload();
 			registerBroadCastReceiver();
 			displayClassList();	
 	}
 	
 	/**
 	 * All preference helpers use one private SharedPreferences file named after the app_name
 	 * string; a missing key reads as null here.
 	 */
 	public String readMyPreferences(String preferencesName) 
 	{
		SharedPreferences mySharedPreferences;
		mySharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		String result=mySharedPreferences.getString(preferencesName, null);
	    return result;
	}
 	
 	public boolean readMyPreferencesBool(String preferencesName) 
 	{
 		SharedPreferences sharedPreferences;
		sharedPreferences=getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		// A missing key reads as false.
		boolean result=sharedPreferences.getBoolean(preferencesName, false);
		return result;
	}

     public void writeMyPreferences(String preferencesName, String value) 
     {
		 SharedPreferences mySharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		 SharedPreferences.Editor editor = mySharedPreferences.edit();
		 // commit writes synchronously before the method returns.
		 editor.putString(preferencesName, value);
		 editor.commit();
	
     }
     
     public void writeMyPreferences(String preferencesName, boolean value) 
     {
    	 SharedPreferences mySharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
		 SharedPreferences.Editor editor = mySharedPreferences.edit();
		 editor.putBoolean(preferencesName, value);
		 editor.commit();
	
     }

	/**
	 * The gesture callbacks other than onFling do nothing and return false where a result is
	 * expected.
	 */
	@Override
	public boolean onDown(MotionEvent event) 
	{
		
		return false;
	}
	
	private void sendLeftGestureToTabhost()
	{
	}
	
	private void sendRightGestureToTabhost()
	{		    
	}
	
    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
	    boolean retSign=false;
	    
	    try
	    {
		    DisplayMetrics dm = new DisplayMetrics();    	    
			WindowManager windowManager = getWindowManager();
			if(windowManager==null)
			{
		         System.out.print("windowManager is null");
		         return retSign;
			}
		 	Display defalt = windowManager.getDefaultDisplay();
			if(defalt==null)
			{
		        System.out.print("defalt disp is null");
		        return retSign;
			}
			defalt.getMetrics(dm);  
			
			// A null start or end event returns false before any distance is compared.
			if( e1==null || e2==null ) 
			{
			    System.out.print("onFling e1 == null || e2 == null");
			    return false;
			}		
			 
			// Example: on a 1080x1920 display, a fling from x=900 to x=500 with 100 px of vertical
			// drift passes, since 400 > 270 (a quarter of the width) and 100 lies within ±384 (a
			// fifth of the height). It counts as a left swipe and returns true; the mirrored right
			// swipe calls its handler but leaves retSign false.
			if( e1.getX() - e2.getX() > dm.widthPixels/4 && e1.getY() - e2.getY() < dm.heightPixels/5 && e1.getY() - e2.getY() > -(dm.heightPixels/5) ) 
			{		
				sendLeftGestureToTabhost();
				retSign=true;
			}
			else if( e2.getX() - e1.getX() > dm.widthPixels/4 && e2.getY() - e1.getY() < dm.heightPixels/5 && e2.getY() - e1.getY() > -(dm.heightPixels/5) )
			{
			  sendRightGestureToTabhost();
			}
	    }
	    catch(Exception e)
	    {
	  	   e.printStackTrace();
	    }
  
	    return retSign;
     }  
    
	
	@Override
	public void onLongPress(MotionEvent event) 
	{
		

	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		return false;
	}

}
