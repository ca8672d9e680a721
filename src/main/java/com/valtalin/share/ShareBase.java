/*
 * Shows a share dialog with four channel buttons and launches the chosen share screen or the SMS
 * composer with the given texts. Share2SNS copies its arguments into static fields, inflates the
 * dialog layout, wires each button to a private share method and shows the dialog. The share
 * methods read those fields only when a button is tapped, so a later Share2SNS call replaces the
 * content for any dialog still on screen. shareSoftware builds the app-promotion texts, adds the
 * stored class number when one exists, and hands them to Share2SNS.
 */
package com.valtalin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.valtalin.common.ValtaLinUtil;
import com.valtalin.tingxiebao.R;

public class ShareBase {
	/**
	 * Set by Share2SNS and read by the click handlers; it starts every share activity and receives
	 * their results.
	 */
	static Activity mActivity = null;
	/**
	 * Unboxed in the dialog listeners and in Share2SNS itself, so callers must pass a non-null
	 * value.
	 */
	static Boolean mBackPressed;

	static String mTitle = null;
	static String mLongText = null;
	static String mShortText = null;
	static String mSFWURL = null;
	static String mIconURL = null;
	static int mLocalPic;

	public static void Share2SNS(Activity activity, String dispTitle, String shareTitle, String longText,
			String shortText, String downUrl, String iconUri, int localPicture, Boolean backPressed) {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View shareApp2SNS = factory.inflate(R.layout.share_app2sns_dialog, null);

		mActivity = activity;
		mBackPressed = backPressed;
		mTitle = shareTitle;
		mLongText = longText;
		mShortText = shortText;
		mSFWURL = downUrl;
		mIconURL = iconUri;
		mLocalPic = localPicture;

		ImageButton shareApp2WeiboBtn = (ImageButton) shareApp2SNS.findViewById(R.id.shareapp2weibo);
		shareApp2WeiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2Weibo();
			}
		});
		ImageButton shareApp2QQ = (ImageButton) shareApp2SNS.findViewById(R.id.shareapp2qq);
		shareApp2QQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2QQ();
			}
		});
		ImageButton shareApp2WeixinBtn = (ImageButton) shareApp2SNS.findViewById(R.id.shareapp2wechat);
		shareApp2WeixinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2Wechat();
			}
		});
		ImageButton shareApp2SMS = (ImageButton) shareApp2SNS.findViewById(R.id.shareapp2sms);
		shareApp2SMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2SMS();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(dispTitle);
		builder.setView(shareApp2SNS);

		// When the dialog was opened on back press, this button ends the whole process with
		// System.exit instead of only closing the dialog.
		builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mBackPressed) System.exit(0);
			}
		});
		// The opt-out button exists only in the back-press case; it stores NO.REMINDER as true
		// through ValtaLinUtil.
		if (mBackPressed) {
			builder.setNegativeButton("残忍地不再提醒", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					ValtaLinUtil.writeMyPreferences(mActivity, "NO.REMINDER", true);
				}
			});
		}

		builder.show();
	}

	private static void share2Wechat() {
		Intent intent = new Intent(mActivity, Share2WeChat.class);
		Bundle bl = new Bundle();
		bl.putString("text_2_share", mLongText);
		bl.putInt("picture_2_share_in_local", mLocalPic);
		bl.putString("picture_2_share_url", mIconURL);
		intent.putExtras(bl);
		// The WeChat, Weibo and QQ launches all use request code 0, so a result handler cannot
		// tell them apart by code.
		mActivity.startActivityForResult(intent, 0);
	}
	private static void share2Weibo() {
		Intent intent = new Intent(mActivity, Share2Weibo.class);
		Bundle bl = new Bundle();
		bl.putString("text_2_share", mLongText);
		bl.putInt("picture_2_share_in_local", mLocalPic);
		bl.putString("picture_2_share_url", mIconURL);
		intent.putExtras(bl);
		mActivity.startActivityForResult(intent, 0);
	}
	private static void share2SMS() {
		// An empty smsto: address opens the composer with no recipient, and only the short text
		// goes into the body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", mShortText);
		ValtaLinUtil.reportAction(mActivity, "start_share2sms");
		mActivity.startActivity(intent);
	}
	private static void share2QQ() {
		Intent intent = new Intent(mActivity, Share2QQ.class);
		Bundle bl = new Bundle();
		// QQ gets the short text plus a title, not the long text and picture.
		bl.putString("text_2_share", mShortText);
		bl.putString("text_2_share_title", mTitle);
		intent.putExtras(bl);
		mActivity.startActivityForResult(intent, 0);
	}

	public static void shareSoftware(Activity thisActivity, boolean onPressed) {
		String class_id = ValtaLinUtil.readMyPreferences(thisActivity, "STORED_CLASS_ID");
		String longText = "我刚刚发现了一个有用的应用听写宝，可以自己听写词语和句子，" +
				"粑粑麻麻再也不用费心了。你要不要试试？"+
				"安卓下载地址: http://app.example/download.apk";
		String shortText = "安卓下载地址: http://app.example/download.apk";
		String shareTitle = "通知：听写软件找到了！";

		// A missing or empty class id leaves the texts unchanged; otherwise, for id "12", all
		// three strings end with the class-number label followed by 12, and the two texts also get
		// a separating comma.
		if ((class_id != null) && (class_id.length() > 0)) {
			longText += "，本班序号:"+class_id;
			shortText += "，本班序号:"+class_id;
			shareTitle += "本班序号:"+class_id;
		}

		ShareBase.Share2SNS(thisActivity,
				"主人，我好用么，分享一哈嘛!",
				shareTitle,
				longText,
				shortText,
				"安卓下载地址: http://app.example/download.apk",
				"http://app.example/icon.png",
				R.drawable.icon,
				onPressed);
	}
}
