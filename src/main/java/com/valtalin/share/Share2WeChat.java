/*
 * Shares either editable text or a bundled local picture to WeChat, as a chat message or as a
 * timeline post. onCreate first registers with the WeChat API through reg2WX, then reads three
 * extras: the text, a picture URL and a resource id for a local picture. A positive resource id
 * puts the screen in picture mode, showing the image and hiding the text box, and both share
 * buttons then call sendPicture2Weixin; otherwise they call SendText2Weixin. The button pressed
 * picks the scene, 0 for friends or 1 for the timeline, and buildTransaction gives each request a
 * type-prefixed timestamp id.
 */
package com.valtalin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.tingxiebao.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.IOException;
import java.io.InputStream;

public class Share2WeChat extends Activity {
	
	public static final String MY_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Edge in pixels of the square thumbnail; the picture is scaled to exactly 150 by 150 whatever
	 * its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	Share2WeChat mActivity;
	String mPicture2ShareUrl;
	/**
	 * Resource id of a bundled picture; any value of zero or below, including the default -1,
	 * selects the text path.
	 */
	int mPictureInLocal;
	
	private IWXAPI api;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2wechat);
		
		mActivity = this;
		
		// Runs before the listeners are attached, so api is assigned before any send; if WeChat is
		// missing, reg2WX opens a dialog whose only button closes the activity.
		reg2WX();
		
		Button share2freindButton = (Button) findViewById(R.id.btn_share2friends);
		share2freindButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// The 0 passed here is copied unchanged into req.scene by either send method.
					if (mPictureInLocal <=0 )
					{
						System.out.print("SendText2Weixin test session:" + mPicture2ShareUrl);
						SendText2Weixin(0);
					}
					else
					{
						sendPicture2Weixin(0);
						System.out.print("SendText2Weixin url seesion");
					}
					
			}
		});
		
		Button share2timeline = (Button) findViewById(R.id.btn_share2timeline);
		share2timeline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mPictureInLocal <=0 )
				{
					SendText2Weixin(1);
					System.out.print("SendText2Weixin text timeline " + mPicture2ShareUrl);
				}
				else
				{
					sendPicture2Weixin(1);
					System.out.print("SendText2Weixin url timeline");
				}
			}
		});
		
		Button exitButton = (Button) findViewById(R.id.share2wechatexit);
		exitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		Intent in = this.getIntent();
		String inputText = in.getStringExtra("text_2_share");
        mPicture2ShareUrl = in.getStringExtra("picture_2_share_url");
        // Defaults to -1 when the extra is absent, which keeps the activity in text mode.
        mPictureInLocal = in.getIntExtra("picture_2_share_in_local", -1);
		EditText text2shareEditText = (EditText)findViewById(R.id.text2share);
		text2shareEditText.setText(inputText);
		
		ImageView picInLocal = (ImageView)findViewById(R.id.wechat_image2share);
		if (mPictureInLocal > 0)
		{
		// The stream is decoded before it is closed, so a failure to close is ignored and the
		// preview still shows.
		InputStream pictureStream = this.getResources().openRawResource(mPictureInLocal);
		Bitmap bm = BitmapFactory.decodeStream(pictureStream);
		try { pictureStream.close(); } catch (IOException e) { }
		picInLocal.setImageBitmap(bm);
		text2shareEditText.setVisibility(View.GONE);
		}
		
		ValtaLinUtil.reportAction(mActivity, "start_share2wechat");
	}
	
	void reg2WX()
	{
        api = WXAPIFactory.createWXAPI(this, MY_WEIXIN_APP_ID);
        if (api == null)
        {
        	finish();
        }
        // The same id passed to createWXAPI is registered here; SendText2Weixin registers again
        // before each text send.
        api.registerApp(MY_WEIXIN_APP_ID);
        
        if (api.isWXAppInstalled() == false)
        {
        	WeixinNotInstalled();
        }
        
        return;
	}
	
	private void sendPicture2Weixin(int targetChoice)
	{
		try
		{
				// The image object carries the remote URL, while the thumbnail below is made from
				// the local resource, so picture shares depend on both extras.
				WXImageObject imgObj = new WXImageObject();
				
				//服务器图片
				imgObj.imageUrl = mPicture2ShareUrl;
		        
		        WXMediaMessage msg = new WXMediaMessage();
		        msg.mediaObject = imgObj;

		        //设置缩略图
		        Bitmap bmp = BitmapFactory.decodeResource(getResources(), mPictureInLocal);
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		        // The full-size bitmap is recycled once the scaled copy exists; only thumbBmp is
		        // used after this line.
		        bmp.recycle();
		        msg.thumbData = ValtaLinUtil.bmpToByteArray(thumbBmp, true); 

		        //构造一个Req
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img");
		        req.message = msg;

		        req.scene = targetChoice;

		        Boolean result = api.sendReq(req);
		        
		        if (result)
		        {
		        	System.out.print("SendText2Weixin result true");
		        }
		        else
		        {
		        	System.out.print("SendText2Weixin result false");
		        }
		        
		        // The toast appears whether sendReq returned true or false; only an exception
		        // leads to the error toast in the catch block.
		        Toast.makeText(mActivity, "马上分享，谢谢~小伙伴们感谢你~", Toast.LENGTH_SHORT).show();
		        ValtaLinUtil.reportAction(mActivity, "share2wechat");
		}
		catch (Exception e)
		{
			// Any failure, such as an unreadable resource id or a null bitmap, is reported as a
			// long toast rather than ending the activity.
			e.printStackTrace();
			ValtaLinUtil.toastLong(mActivity, "主人，共享出错了，下次吧~");
		}
	}
	
	private void SendText2Weixin(int targetChoice)
	{
		EditText text2shareEditText = (EditText)findViewById(R.id.text2share);
		// Read at click time and used as both the message text and its description.
		String text2share = text2shareEditText.getText().toString();
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = text2share;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text2share;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
        req.scene = targetChoice;
        
        api.registerApp("YOUR_WEIXIN_APP_ID");
        boolean result = api.sendReq(req);
        
        if (result)
        {
        	System.out.print("SendText2Weixin result true");
        }
        else
        {
        	System.out.print("SendText2Weixin result false");
        }
        
        Toast.makeText(mActivity, "马上分享，谢谢~小伙伴们感谢你~", Toast.LENGTH_SHORT).show();
        
        ValtaLinUtil.reportAction(mActivity, "share2wechat");
	}
	
	void WeixinNotInstalled()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提示"); 
		builder.setMessage("微信未安装，请安装后再使用本功能!");
		
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            mActivity.finish();
        }});
		
		// Back and outside taps cannot dismiss the dialog, so the exit button is the only way out
		// of it.
		builder.setCancelable(false);

		builder.show();
	}

    //目前用到的类型是img和text
    private String buildTransaction(final String type) {
        // For example, type "img" with a millisecond value of 1234 gives "img1234", while a null
        // type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 257 is passed over silently; any other code is printed as hexadecimal
            // with its result code.
            switch (requestCode) {
                    case 257:
                            break;
                    default:
                    	System.out.printf("Share2WeChat requestCode:%x, result code:%x", requestCode, resultCode);
                    break;
            }
    }

}
