/*
 * Shows a form where the user types a suggestion and sends it to a server as a single GET request.
 * onCreate wires the Close and Send buttons, resolves a device identifier, records the current
 * network type in mNetworkState and reads the app's version name. Pressing Send with non-empty
 * text calls riseSuggestion. That method packs the device model, OS version, identifier, network
 * type, language, an encoded user-name-plus-suggestion payload, version and app name into a query
 * string. It runs the request on a background thread and closes the screen once the request
 * finishes or fails.
 */
package com.valtalin.tingxiebao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class riseSuggestionActivity extends Activity implements View.OnClickListener {
	private	EditText	mComentsEdit;
	private TextView mTextNum;
	private FrameLayout mPiclayout;
	riseSuggestionActivity myActivity;
	/**
	 * Set only by GetNetworkState during onCreate; it stays NETWORK_NONE when neither Wi-Fi nor
	 * mobile data is connected at that moment.
	 */
	int mNetworkState = NETWORK_NONE;
	private Button mSend;
	
	String myPhoneModel =null;
	String myOSVersion = null;
	String myDeviceID =null;
	String myLanguage =null;
	
	public static final int SMS_MAX_LENGTH = 700;
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_PS = 1;
	private static final int NETWORK_WIFI = 2;
	
	String serverLink ="";
	/**
	 * Built once at field initialisation from serverLink, so assigning serverLink later does not
	 * change this prefix.
	 */
	String reportSuggestionLnk =serverLink+"riseSuggestion.php?";
	
	/**
	 * Kept as "0.0" if the package lookup in onCreate fails.
	 */
	String currentVersion ="0.0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.risesuggestion_view);
		
		// Must be set before GetNetworkState runs, because that method passes myActivity to its
		// toasts.
		myActivity=this;
		
		Button close = (Button)findViewById(R.id.rsbtnClose);
		close.setOnClickListener(this);
		
		mSend = (Button)findViewById(R.id.rsbtnSend);
		mSend.setOnClickListener(this);
		
		mComentsEdit = (EditText)findViewById(R.id.rsetEdit);
		
		
		
		// Resolved here and again in riseSuggestion, so an identifier stored by the fallback is
		// reused on both calls.
		getDeviceID(this.getPackageName());
		
		// The boolean result is ignored; only the side effect on mNetworkState and any warning
		// toast matter here.
		GetNetworkState();
		
		

		try{
	         PackageManager manager = this.getPackageManager();
	         PackageInfo info;

			 info= manager.getPackageInfo(this.getPackageName(),0);
	         currentVersion = info.versionName;
	      }catch(NameNotFoundException e){
	         e.printStackTrace();
	      }
	}

	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.rsbtnClose:
			this.finish();
			break;

		case R.id.rsbtnSend:
			// send message
			if(mComentsEdit.getText().toString().length()>0){
				riseSuggestion(this.getPackageName(),mComentsEdit.getText().toString());
			}else{
				//show pls write something
				Toast.makeText(myActivity, "还没写建议呢，来吧", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}


	/**
	 * Any activity launched from here that returns, whatever its result code, closes this screen
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	////////////////////////////
	public void riseSuggestion(String myAppName, String suggestion){
		// Shown before any work, since the network call happens later on another thread.
		Toast.makeText(myActivity, "正在提交您的建议，请稍后", Toast.LENGTH_LONG).show();
		
		getDeviceID(myAppName);
		myPhoneModel = android.os.Build.MODEL;
		myOSVersion = android.os.Build.VERSION.RELEASE;
		myLanguage=Locale.getDefault().getLanguage();
		String mybase64suggestion = "";
		try{
            // The payload is the stored user name, a ';' and the suggestion, Base64-encoded and
            // then URL-encoded so it survives in a query string; if any step throws, the value
            // stays empty and the request is still sent.
            mybase64suggestion = URLEncoder.encode(MyBase64.encode((ValtaLinUtil.readMyPreferences(myActivity, "TINGXIEBAO.USER.NAME")+";"+suggestion).getBytes("")));
    	}catch(Exception e){
    	}
		
		// Defaults to "NONE" and is replaced only for the two connected states recorded at
		// creation time.
		String netType ="NONE";
		if(mNetworkState==NETWORK_PS){
			netType= "";
		}else if(mNetworkState==NETWORK_WIFI){
			netType= "WIFI";
		}
		String riseSuggestionStr = "";
		riseSuggestionStr = 
					riseSuggestionStr+
					this.myPhoneModel +
					"&ostype=" +
					"Android"+
					"&osver="+
					myOSVersion+
					"&dev="+
					myDeviceID+
					"&nettype="+
					netType+
					riseSuggestionStr +
					myLanguage+
					"&suggestion="+
					mybase64suggestion+
					riseSuggestionStr +	
					currentVersion+
					"&swname="+
					myAppName;
		// Spaces become '+', which form-style query decoding reads back as spaces; for example, a
		// model "Pixel 3" is sent as "Pixel+3".
		riseSuggestionStr =riseSuggestionStr.replace(" ", "+");
		String reqStr = reportSuggestionLnk + riseSuggestionStr;
		
		
		
		// Kept in a field so the anonymous thread below can read it.
		httpRequest = new HttpGet(reqStr);
        Thread thread = new Thread() {
            public void run() {

    			try{
    				
    	    		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    	    		
    	    		// The body is read to consume the response, but only the status code decides
    	    		// whether the thanks toast appears.
    	    		EntityUtils.toString(httpResponse.getEntity());
    	    		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
    	    			// Toasts must be shown from the UI thread
    	    			runOnUiThread(new Runnable() {
    	    				public void run() {
    	    					Toast.makeText(myActivity, "thanks for your suggestion", Toast.LENGTH_LONG).show();
    	    				}
    	    			});
    	    		}
    			}catch(Exception e){
    				e.printStackTrace();  
    			}  
    			// Runs after both success and failure, so the screen always closes once the
    			// request attempt ends.
    			riseSuggestionActivity.this.finish();
            }
        };
        thread.start();
	}
	HttpGet httpRequest;
	
	////////////////////////////
	private void getDeviceID(String myAppName){
 		 // A null or one-character IMEI sends control to the stored or random fallback.
 		 final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
         myDeviceID = tm.getDeviceId();
         if(myDeviceID==null){
        	 getOrGenerateRandomID(myAppName);
         }else{
        	 if(myDeviceID.length()<=1){
        		 getOrGenerateRandomID(myAppName);
        	 }
         }
	}
	/**
	 * On first use, stores a random int as text under "myDeviceID" in preferences named after the
	 * app, and returns that stored value on later calls, so the identifier stays the same across
	 * launches; for example, nextInt() giving -48213 yields "-48213".
	 */
	private void getOrGenerateRandomID(String myAppName){
		//當 智能手机 没有 IMEI码 时
		//則用亂數
		
		SharedPreferences myPreferences = this.getSharedPreferences(myAppName, Context.MODE_PRIVATE);
		myDeviceID = myPreferences.getString("myDeviceID", null);
		if(myDeviceID==null){
		       Random random = new Random();  
		       int nextint = random.nextInt();  
		       Integer  result=new Integer(nextint);  
		       myDeviceID = "" + result.toString();
		       SharedPreferences mySharedPreferences= this.getSharedPreferences(myAppName, Context.MODE_PRIVATE); 
		       SharedPreferences.Editor editor = mySharedPreferences.edit();
		       editor.putString("myDeviceID", myDeviceID);
		       // commit() writes synchronously, so the value is on disk before this method
		       // returns.
		       editor.commit();
		}
	}
	/////////////////////////////
	/** 判斷網路狀態 */
	public boolean GetNetworkState(){
		boolean havNetwork =false;
		ConnectivityManager connectivity = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE);
		// When the connectivity service is unavailable, it warns the user and still reports that a
		// network is present.
		if (connectivity == null) {
			Toast.makeText(myActivity, "程序无法判断是否有网络连接，请确保手机有上网能力后使用本软件！", Toast.LENGTH_LONG).show();
			havNetwork=true;
		} else {
			NetworkInfo.State mobile = State.UNKNOWN;
			NetworkInfo.State wifi =State.UNKNOWN;
			NetworkInfo mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileNetworkInfo!=null) mobile = mobileNetworkInfo.getState();
			NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiNetworkInfo!=null) wifi = wifiNetworkInfo.getState();
			// Wi-Fi is tested first, so when both links are up, the state recorded is
			// NETWORK_WIFI.
			if (wifi == State.CONNECTED) { // WIFI Mode
				mNetworkState = NETWORK_WIFI;
				havNetwork=true;
			}else if(mobile == State.CONNECTED) { // Mobile Mode
				mNetworkState = NETWORK_PS;
				havNetwork =true;
			}else if(wifiNetworkInfo==null && mobileNetworkInfo==null){
				Toast.makeText(myActivity, "程序无法判断是否有网络连接，请确保手机有上网能力后使用本软件！"+"", Toast.LENGTH_LONG).show();
				havNetwork=true;
			}
		}
		return havNetwork;
	}
}
