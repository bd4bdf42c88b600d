/*
 * Screen where a signed-in user writes a feedback message and submits it to the server. onCreate
 * builds the views, wires the listeners, then loads the stored login and region to form the user
 * name. The submit button packs the fields into JSON and hands them to
 * HttpClient.addFeedbackRecord along with this screen's handler. The handler gets the result codes
 * back and closes the progress dialog for each of them. On success, confirming the alert returns a
 * FeedbackListItem to the caller and finishes the screen.
 */
package com.mimedex.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.params.ToolParams;
import com.eltetor.list.main.CityModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAddActivity extends Activity {
	private EditText mContactEdit = null;
	private EditText mContentEdit = null;
	private ImageView mLeftBtn = null;
	private ImageView mRightBtn = null;
	private Button mSubmitBtn = null;
	private ProgressDialog mProgDialog;
	private CityModel currentCityModel;
	private String userName;
	private String password;
	private Toolbar mToolbar;
	
	/**
	 * initView must run before initEvents, because initEvents attaches listeners to mToolbar and
	 * mSubmitBtn, which stay null until initView finds them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_add);

		initView();
		initEvents();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//激活软键盘
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		
		// Reads login details from "galnetec.config". The region code falls back to "86" when
		// unset.
		SharedPreferences loginInfo = getSharedPreferences("galnetec.config", 0);
		userName = loginInfo.getString("LOGIN_USERNAME", "");
		password = loginInfo.getString("LOGIN_PASSWORD", "");
		currentCityModel = new CityModel(getResources().getString(R.string.language));
		currentCityModel.setRegionCode(loginInfo.getString("REGION_CODE", "86"));
		currentCityModel.setRegionName(loginInfo.getString("REGION_NAME", "中国"));
		currentCityModel.setRegionEnglishName(loginInfo.getString("REGION_ENGLISH_NAME", "China"));
		// A user name that ToolParams.isEmail rejects gets the region code prepended: with region
		// "86", "13800000000" becomes "8613800000000"; email names are sent unchanged.
		if (!ToolParams.isEmail(userName)) {
			userName = currentCityModel.getRegionCode() + userName;
		}
	}
	
	/**
	 * Needs mProgDialog, so it only works after initView has run.
	 */
	protected void onPreExecute() {
		mProgDialog.show();
	}
	
	private void initView() {
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		
		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mContentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		// Focus goes to the content field so that the keyboard toggled in onCreate types there
		// first.
		mContentEdit.requestFocus();
		mSubmitBtn = (Button) findViewById(R.id.submit_button);
		
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setMessage(getString(R.string.feedback_waiting));
		// Not cancelable, so the dialog stays up until the handler dismisses it on success,
		// timeout or failure.
		mProgDialog.setCancelable(false);
	}
	
	private void initEvents() {
		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String content = mContentEdit.getText().toString().trim();
				String contact = mContactEdit.getText().toString().trim();
				// Content that is blank after trimming only shows a toast and nothing is sent; an
				// empty contact is allowed.
				if (content.equals("")) {
					Toast.makeText(FeedbackAddActivity.this, R.string.feedback_request_content, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject data = new JSONObject();
					try {
						data.put("USER_NAME", userName);
						data.put("CONTENT", content);
						data.put("CONTACT", contact);
						// ISREPLY is sent as 0, matching the mIsReply false that marks the user's
						// own entry in the list.
						data.put("ISREPLY", 0);
						data.put("COMMIT_TIME", "server time");
						HttpClient.addFeedbackRecord(FeedbackAddActivity.this, handler, userName, password, data.toString());
						
						// The dialog only shows once the request has been queued; if a put throws,
						// neither happens.
						mProgDialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Receives the outcome of addFeedbackRecord as message codes; success ends the screen through
	 * the alert, while the other codes just hide the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.AddFeedback:
				mProgDialog.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(FeedbackAddActivity.this)
				.setTitle(getResources().getString(R.string.feedback_success_commit))
				.setNegativeButton(getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds the new list entry from the edit fields as they stand now, with
						// the just-now string in place of a server time.
						FeedbackListItem item = new FeedbackListItem();
						item.mContent = mContentEdit.getText().toString();
						item.mContact = mContactEdit.getText().toString();
						item.mIsReply = false;
						item.mCommitTime = getResources().getString(R.string.feedback_just_now);
						Intent data = new Intent();  
						data.putExtra("data", item);  
						// Result code 0 with the item under "data"; the record screen appends
						// whatever it finds there whenever the data Intent is non-null.
						setResult(0, data);
						finish();
					}
				})
				.create();
				alertDialog.show();
				break;
			// On timeout or failure the screen stays open with the typed text, so the user can
			// submit again.
			case MainActivityHandlerParams.AddFeedbackTimeout:
			case MainActivityHandlerParams.AddFeedbackFailed:
				mProgDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};
}
