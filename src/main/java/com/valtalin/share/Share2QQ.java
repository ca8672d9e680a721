/*
 * Shows text handed over by the launching Intent in an editable box and shares it to QQ through
 * the Tencent SDK. onCreate reads the text, the optional title and the optional picture URL
 * extras, fills the box and creates the Tencent instance. The share button builds a parameter
 * Bundle from the box's current content and passes it to shareToQQ with a BaseUiListener. The SDK
 * reports back through onActivityResult, which forwards every result to mTencent before the
 * request code is checked.
 */
package com.valtalin.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.tingxiebao.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class Share2QQ extends Activity {

	public static final String MY_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Both hold Intent extras; null means the extra was absent, and SendText2QQ then puts a fixed
	 * title or image URL into the Bundle instead.
	 */
	String mInputTitle;
	String mPictureUri;
	Tencent mTencent;
	
	Share2QQ mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2qq);
		
		mActivity = this;
		
		Button share2freindButton = (Button) findViewById(R.id.qq_share2friends);
		share2freindButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				SendText2QQ();
			}
		});
		
		Button exitButton = (Button) findViewById(R.id.qq_share2qqexit);
		exitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		Intent in = this.getIntent();
		String inputText = in.getStringExtra("text_2_share");
        mInputTitle = in.getStringExtra("text_2_share_title");
        mPictureUri = in.getStringExtra("picture_2_share_url");
		EditText text2shareEditText = (EditText)findViewById(R.id.qq_text2share);
		text2shareEditText.setText(inputText);
		
		// SendText2QQ and onActivityResult both dereference mTencent, so it has to be created
		// here, before either button can be pressed.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		ValtaLinUtil.reportAction(mActivity, "start_share2qq");
	}

	private void SendText2QQ()
	{
		EditText text2shareEditText = (EditText)findViewById(R.id.qq_text2share);
		// The summary is read when the button is pressed, so edits made after onCreate are what
		// gets shared.
		String text2share = text2shareEditText.getText().toString();
		
		Bundle params = new Bundle();

		if (mInputTitle != null)
		{
			params.putString("title", mInputTitle); // 标题
		}
		else
		{
			params.putString("title", "你不想错过的通知"); // 标题
		}
		if (mPictureUri == null)
		{
			params.putString("imageUrl", "http://share.example/icon.png");
		}
		else
		{
			params.putString("imageUrl", mPictureUri);
		}
		params.putString("targetUrl", "http://share.example"); // 链接
		
		params.putString("summary",text2share); // 内容
		params.putString("site", "听写宝YOUR_QQ_APP_ID"); //分享来源
        
		ValtaLinUtil.reportAction(mActivity, "share2qq");
		mTencent.shareToQQ(Share2QQ.this, params, new BaseUiListener());
		
	}
	
	/**
	 * All three callbacks have empty bodies, so a share's outcome triggers no further action in
	 * this activity.
	 */
	class BaseUiListener implements IUiListener {
		
        @Override
        public void onError(UiError arg0) {
        }
        
        @Override
        public void onComplete(Object arg0) {
        }
        
        @Override
        public void onCancel() {
        }
        
}
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // Forwarding happens for every request code, ahead of the switch, so the SDK gets the
	        // result whether or not the code is 257.
	        mTencent.onActivityResult(requestCode, resultCode, data); 
	        switch (requestCode) {
	                case 257:
	                        break;
	             
	                default:
	                	System.out.printf("Share2QQ requestCode:%x, result code:%x", requestCode, resultCode);
	                break;
	        }
	    }
		
}
