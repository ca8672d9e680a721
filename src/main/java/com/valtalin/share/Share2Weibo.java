/*
 * Posts text with a picture URL to Weibo through the status upload API, using an OAuth2 token that
 * is either read from storage or newly obtained. onCreate calls weiboAuth(false), which keeps the
 * token saved by WeiboAccessTokenKeeper while its expiry is still in the future and otherwise
 * starts SSO authorization. AuthListener saves any valid token that comes back. Since SSO returns
 * through an activity result, onActivityResult passes the data on to mSsoHandler. Pressing share
 * posts the box's text and shows a progress dialog, which mListener hides once the request
 * finishes.
 */
package com.valtalin.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.tingxiebao.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.IOException;
import java.io.InputStream;

public class Share2Weibo extends Activity {

	Share2Weibo mActivity;
	
    Oauth2AccessToken mAccessToken;
    
    /** 微博分享接口实例 */
    private StatusesAPI mStatusesAPI;

    /**
     * Stays null when the stored token was still valid, which is why onActivityResult checks it
     * before forwarding.
     */
    SsoHandler mSsoHandler;
    
    WeiboAuth mWeiboAuth;
    
    String mPicture2ShareUrl;
	int mPictureInLocal;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog is hidden on any activity result, whether or not a share started it.
        ValtaLinUtil.HideProgressDialog();
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.share2weibo);

    	mActivity = this;

    	weiboAuth(false);

    	Button share2weiboButton = (Button) findViewById(R.id.btn_share2weibo);
    	share2weiboButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {			
    			SendText2Weibo();

    		}
    	});
    	
    	Button exitButton = (Button) findViewById(R.id.share2weiboexit);
    	exitButton.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			mActivity.finish();
    		}
    	});

    	Intent in = this.getIntent();
		String inputText = in.getStringExtra("text_2_share");
        
		EditText text2shareEditText = (EditText)findViewById(R.id.weibo_text2share);
		text2shareEditText.setText(inputText);
		
		mPicture2ShareUrl = in.getStringExtra("picture_2_share_url");
        // Defaults to -1; zero or below hides the preview image and leaves the text box visible.
        mPictureInLocal = in.getIntExtra("picture_2_share_in_local", -1);
        
		ImageView picInLocal = (ImageView)findViewById(R.id.weibo_image2share);
		if (mPictureInLocal > 0)
		{
		InputStream pictureStream = this.getResources().openRawResource(mPictureInLocal);
		Bitmap bm = BitmapFactory.decodeStream(pictureStream);
		try { pictureStream.close(); } catch (IOException e) { }
		picInLocal.setImageBitmap(bm);
		text2shareEditText.setVisibility(View.GONE);
		}
		else
		{
			picInLocal.setVisibility(View.GONE);
		}
		
		ValtaLinUtil.reportAction(mActivity, "start_share2weibo");

    }
    
    /**
     * @param forceAuth 是强制授权，即使没超过token有效期也要重新登陆微博
     */
    private void weiboAuth(Boolean forceAuth)
    {
    	// In this file the only call passes false, so the stored token is always checked before
    	// any login.
    	if ( forceAuth == false)
    	{
    		//获取保存的token，如果没过期就不要登陆了
    	    mAccessToken = WeiboAccessTokenKeeper.readAccessToken(getApplicationContext());
    		
    		long expireTime;
    		expireTime = mAccessToken.getExpiresTime();
    		// Expiry and the current time are both in milliseconds; a stored token expiring later
    		// than now skips authorization, and mSsoHandler remains null.
    		if (expireTime > System.currentTimeMillis())
    		{
    			ValtaLinUtil.toastLong(mActivity, "微博登陆尚在有效期内，免登陆");
    			return;
    		}
    	}
    	
    	//更新token
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://share.example", "all");
		// The handler is kept in a field because onActivityResult must reach it to complete the
		// authorization.
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
    }
    
    /**
     * 微博认证授权回调类，授权成功后保存 accessToken
     */
    private class AuthListener implements WeiboAuthListener {
    	
    	@Override
    	public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        	// Only a valid session is written to storage; mAccessToken still holds the parsed
        	// value either way, and the next send uses it.
        	if (mAccessToken != null && mAccessToken.isSessionValid()) {
        		// 保存 Token
            	WeiboAccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
        	} 
    	}

    @Override
    public void onCancel() {
    }

    @Override
    public void onWeiboException(WeiboException e) {
    }
    }
    
    private void SendText2Weibo()
    {
		EditText text2shareEditText = (EditText)findViewById(R.id.weibo_text2share);
		String text2share = text2shareEditText.getText().toString();
		
		// 对statusAPI实例化
	    mStatusesAPI = new StatusesAPI(mAccessToken);
    	if (mPicture2ShareUrl == null)
    	{
    		// With no picture URL extra, a fixed default image URL is posted with the text
    		// instead.
    		mStatusesAPI.uploadUrlText(text2share, "http://share.example/icon.png", null, null, null, mListener);
    	}
    	else
    	{
    		mStatusesAPI.uploadUrlText(text2share, mPicture2ShareUrl, null, null, null, mListener);
    	}
    	
    	// The dialog is shown after the request is issued; mListener or onActivityResult hides it.
    	ValtaLinUtil.DisplayProgressDiglog(mActivity, "请稍候，正在分享ing");
    	ValtaLinUtil.reportAction(mActivity, "share2weibo");
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
        	ValtaLinUtil.HideProgressDialog();
            // An empty response only hides the dialog. Otherwise the response is sorted by its
            // opening text: a status list is parsed with no further action, one that starts with
            // created_at counts as a successful post, and anything else is shown raw in a long
            // toast.
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                    }
                }
                else if (response.startsWith("{\"created_at\""))
                {
                	ValtaLinUtil.toastLong(mActivity, "主人，分享成功了~，小伙伴们感谢你~！");
                }
                else
                {
                    Toast.makeText(Share2Weibo.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
        	// On an API error the failure toast is shown before the progress dialog is hidden.
        	ValtaLinUtil.toastLong(mActivity, "主人，分享好像有点问题你，再说吧~~！");
        	ValtaLinUtil.HideProgressDialog();
        }
    };
 
}
