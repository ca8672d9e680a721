/*
 * Lists the check results stored locally in StoredTextResult, one row each, and lets the user
 * review or delete any of them. onCreate builds the list. onResume reloads the store and rebuilds
 * it, and both reuse one adapter over the shared classArrayList. The detail button opens
 * TingXieBaoCheck in review mode; if that screen returns a relisten command, the result is passed
 * up and this screen closes. The delete button asks for confirmation, removes the entry and
 * redraws the list.
 */
package com.valtalin.tingxiebao;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * Of the gesture callbacks, only onFling does any work; the others return false or do nothing.
 */
public class TingXieBaoAllCheck extends ListActivity implements GestureDetector.OnGestureListener {
	
	HttpGet httpGet;
	StoredTextResult mStoredTextResult;
	
	Intent mItent;
	ListActivity mActivity = this;
	/**
	 * Row maps read by mSimpleAdapter; fill this list in place rather than replacing it, because
	 * the adapter keeps this exact reference.
	 */
	ArrayList classArrayList = null;
	SimpleAdapter mSimpleAdapter = null;

	ListView mListView;
	ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_text_check_main);

		mActivity = this;
		mItent = getIntent();
		mStoredTextResult = new StoredTextResult(mActivity);
		classArrayList = new ArrayList();

		mListView = (ListView) findViewById(R.id.all_check_list_view);
		Button exitButton = (Button) findViewById(R.id.all_check_list_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// Creates the adapter on this first call; onResume, which runs next, reloads the store and
		// refreshes the same adapter.
		displayAllCheckList();

	}	
	
	/**
	 * A missing text_check_return_cmd also reads as 0, TEXT_CHECK_RETURN_RELISTEN. In that case
	 * the result is passed up and this list closes as well. Other commands keep the list open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (resultCode) {
			case RESULT_OK:
			{
				Bundle bl = data.getExtras();
				if (bl != null) {
					int checkReturnCmd = bl.getInt("text_check_return_cmd");
					if (checkReturnCmd == TingXieBaoConstants.TEXT_CHECK_RETURN_RELISTEN) {
						mActivity.setResult(RESULT_OK, data);
						mActivity.finish();
					}
				}
				else {
					Toast.makeText(mActivity, "NOK", Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
	}

	/**
	 * Creates the dialog lazily once and reuses it, changing only the message on later calls.
	 */
	void DisplayProgressDiglog(String prompt) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);

		}
		mProgressDialog.setMessage(prompt);

		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();

	}
	
	public void HideProgressDialog() 
	{
		// Cancels only a dialog that exists and is showing, so a call with no dialog shown does
		// nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}	

	/**
	 * TEXT_CHECK_RESULT_REVIEW asks the check screen to review the stored result at this index.
	 * Its return is handled in onActivityResult.
	 */
	void reviewTextCheck(int position) {
		if (position<mStoredTextResult.length()) {
			Intent intent = new Intent(mActivity, TingXieBaoCheck.class);
			Bundle bl = new Bundle();
			bl.putInt("text_check_cmd", TingXieBaoConstants.TEXT_CHECK_RESULT_REVIEW);
			bl.putInt("text_check_result_index", position);
			
			intent.putExtras(bl);
			
			mActivity.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * position is captured as final for the positive button, so the dialog deletes the row it was
	 * opened for.
	 */
	void popDeleteResult(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("确认删除本地记录?");
		builder.setMessage(this.mStoredTextResult.title(position));
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteResult(position);
			}
		});
		builder.setNeutralButton("不删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	void deleteResult(int position) {
		// Ignores a position past the current store size, such as a row left over after the store
		// shrank.
		if (position<mStoredTextResult.length()) {
			mStoredTextResult.deleteResult(position);
			displayAllCheckList();
		}
	}

	void displayAllCheckList() {
				
		// Both branches clear the list; with an empty store no rows are added back.
		if (mStoredTextResult.length() == 0) {
			classArrayList.clear();					
		}
		else {
			classArrayList.clear();
			
			for (int i = 0; i < mStoredTextResult.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String dispContent = this.mStoredTextResult.title(i);
				// Each row shows three lines: the title, then the dictation time, then the check
				// result string.
				dispContent += "\r\n听写时间" + this.mStoredTextResult.formatTime(i);
				dispContent += "\r\n" + this.mStoredTextResult.checkResultStr(i);
				map.put("check_result_str", dispContent);
				map.put("detail", R.drawable.map_detail);
				classArrayList.add(map);
			}

		}

		// After the first call the adapter is reused, and notifyDataSetChanged redraws from the
		// refilled classArrayList. The empty-store toast below shows only when the adapter is
		// first created.
		if (mSimpleAdapter != null) {
			mSimpleAdapter.notifyDataSetChanged();
		} else {
			mSimpleAdapter = new SimpleAdapter(this, classArrayList, R.layout.all_text_check_list,
					new String[] { "check_result_str", "detail"},
					new int[] { R.id.check_result_str, R.id.all_check_result_detail_button}) 
			{
					// Listeners are rebound on every call because recycled row views would
					// otherwise keep the listeners of an earlier position.
					public View getView(final int position, View convertView, ViewGroup parent) {

						View view = super.getView(position, convertView, parent);						
						TextView textview = (TextView) view.findViewById(R.id.check_result_str);													
						textview.setTextColor(Color.BLACK);

						textview.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
						
						ImageButton btnDetail 	= (ImageButton) view.findViewById(R.id.all_check_result_detail_button);
						btnDetail.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {								
								reviewTextCheck(position);
							}
						});
						

						ImageButton btnDelete 	= (ImageButton) view.findViewById(R.id.all_check_result_delete_button);
						btnDelete.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {								
								popDeleteResult(position);
							}
						});

						// leave room for the detail button and a small margin
						WindowManager manage = getWindowManager();
						Display display = manage.getDefaultDisplay();
						int screenWidth = display.getWidth();
						btnDetail.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						// With a 1080-pixel screen and a 96-pixel button this gives 1080 - 96 - 21
						// = 963 pixels; screenWidth / 50 uses integer division.
						int textViewWith = screenWidth - btnDetail.getMeasuredWidth() - screenWidth / 50;
						textview.setWidth(textViewWith);

						return view;
					}
				};

				
				mListView.setAdapter(mSimpleAdapter);
				mListView.setVisibility(View.VISIBLE);
				mListView.setDividerHeight(1);
				if (mStoredTextResult.length()==0) {
					Toast.makeText(mActivity, "还没有记录呢，赶紧去听写吧，检查批改后才有记录哦~", Toast.LENGTH_LONG).show();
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

		// Reloads before redrawing, so results stored while another screen was on top appear in
		// the list.
		mStoredTextResult.reload();
		displayAllCheckList();
	}

	private void sendLeftGestureToTabhost() {
	}

	private void sendRightGestureToTabhost() {
	}

	public boolean onDown(MotionEvent arg0)

	{

		return false;

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,

	float velocityY)

	{
		// Only a left swipe sets this to true; a right swipe calls its handler but still returns
		// false.
		boolean flingResult = false; 
		try {

			DisplayMetrics dm = new DisplayMetrics();

			android.view.WindowManager windowManager = getWindowManager();

			// Returns false early when the window manager or display is missing, before any
			// metrics are read.
			if (windowManager == null) {
				System.out.print("windowManager is null");
				return flingResult;
			}

			android.view.Display defaultDisp = windowManager
					.getDefaultDisplay();

			if (defaultDisp == null) {
				
				System.out.print("defalt disp is null");
				return flingResult;
			}
			defaultDisp.getMetrics(dm);

			if (e1 == null || e2 == null) {

				System.out.print("onFling e1 == null || e2 == null");

				return flingResult;

			}

			else if (e1.getX() - e2.getX() > dm.widthPixels / 4

					&& e1.getY() - e2.getY() < dm.heightPixels / 5

					&& e1.getY() - e2.getY() > -(dm.heightPixels / 5))

			{

				// Reached when the finger moved left by more than a quarter of the screen width
				// and vertically by less than a fifth of its height either way. On a 1080 by 1920
				// screen that means over 270 pixels left and within 384 pixels up or down.
				sendLeftGestureToTabhost();
				flingResult = true;

			} else if (e2.getX() - e1.getX() > dm.widthPixels / 4

			&& e2.getY() - e1.getY() < dm.heightPixels / 5

			&& e2.getY() - e1.getY() > -(dm.heightPixels / 5))

			{

				// The same test as the left swipe with e1 and e2 swapped, matching a rightward
				// swipe.
				sendRightGestureToTabhost();
			}

		} catch (Exception e) {

			// Any exception is printed and the method returns the current flingResult.
			e.printStackTrace();

		}

		return flingResult;
	}

	public void onLongPress(MotionEvent arg0)

	{
	}
	
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,

	float arg3)

	{

		return false;

	}

	public void onShowPress(MotionEvent arg0)

	{

	}

	public boolean onSingleTapUp(MotionEvent arg0)

	{

		return false;

	}
}
