/*
 * Shows the user's feedback history page by page and lets the user add a new entry. onCreate
 * builds the views, reads the stored login like the add screen does, and requests the first page
 * as "offset,count". The handler feeds each returned JSONArray into the adapter and advances
 * limitStartPos. When LoadListView asks for more through onLoad, the next page is fetched from
 * that offset. The toolbar menu opens FeedbackAddActivity for a result, and the item it returns is
 * appended locally.
 */
package com.mimedex.feedback;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.params.ToolParams;
import com.eltetor.list.main.CityModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRecordActivity extends ListActivity implements LoadListView.ILoadListener2 {
	private LoadListView mListView = null;
	private FeedbackListAdapter mAdapter = null;
	private ImageView mRightBtn = null;
	private TextView mTitle = null;
	private Toolbar mToolbar;
	/**
	 * Offset for the next page request; it grows by every server row received and by every locally
	 * added item, while limitStep is the page size.
	 */
	private int limitStartPos = 0;
	private int limitStep = 5;
	private CityModel currentCityModel;
	private String userName;
	private String password;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_record);
		// Views come before events because initEvents uses mToolbar; the progress dialog shown in
		// initViews stays up until the first handler message.
		initViews();
		initListView();
		initEvents();
		
		SharedPreferences loginInfo = getSharedPreferences("galnetec.config", 0);
		userName = loginInfo.getString("LOGIN_USERNAME", "");
		password = loginInfo.getString("LOGIN_PASSWORD", "");
		
		currentCityModel = new CityModel(getResources().getString(R.string.language));
		currentCityModel.setRegionCode(loginInfo.getString("REGION_CODE", "86"));
		currentCityModel.setRegionName(loginInfo.getString("REGION_NAME", "中国"));
		currentCityModel.setRegionEnglishName(loginInfo.getString("REGION_ENGLISH_NAME", "China"));
		if (!ToolParams.isEmail(userName)) {
			userName = currentCityModel.getRegionCode() + userName;
		}
		// The first request asks for "0,5": offset 0, five records.
		HttpClient.getFeedbackRecord(this, handler, userName, password, String.format("%d,%d", limitStartPos, limitStep));
	}

	
	private void initEvents() {
		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
            	Intent intent = new Intent(FeedbackRecordActivity.this, FeedbackAddActivity.class);
			    startActivityForResult(intent, 100);
                return false;
            }
        });
		
	}


	private void initViews() {
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		mToolbar.inflateMenu(R.menu.feedback_toolbar_menu);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.feedback_load_more));
		// Shown at once and dismissed by the handler on success, timeout or failure alike.
		mProgressDialog.show();
	}
	
	/**
	 * Each object goes in at index 0, so the page is reversed and placed above the existing rows:
	 * existing [A] plus array [B, C] gives [C, B, A]. A row that fails to parse is skipped, yet
	 * the offset still grows by the full array length.
	 */
	private void addListItem(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jo = jsonArray.getJSONObject(i);
				
				FeedbackListItem item = new FeedbackListItem();
				item.mContent = jo.getString("CONTENT");
				item.mCommitTime = utc2Local(jo.getString("COMMIT_TIME"));
				// A missing ISREPLY key counts as a user entry, not a reply.
				if (jo.has("ISREPLY") && jo.getBoolean("ISREPLY")) {
					item.mIsReply = true;
				} else {
					item.mIsReply = false;
				}
				
				mAdapter.getItems().add(0, item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		limitStartPos += jsonArray.length();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A local item is appended at the bottom, unlike server rows, and it raises the offset by one.
	 */
	private void addListItem(FeedbackListItem item) {
		mAdapter.getItems().add(item);
		limitStartPos += 1;
		mAdapter.notifyDataSetChanged();
	}

	private void initListView() {
		mAdapter = new FeedbackListAdapter(this);
		
		mListView = (LoadListView) getListView();
		mListView.setAdapter(mAdapter);
		mListView.setInterface(this);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.GetFeedback:
				mProgressDialog.dismiss();
				// msg.obj is cast to JSONArray, so a GetFeedback message must carry one.
				JSONArray jArr = (JSONArray) msg.obj;
				addListItem(jArr);
				// loadComplete is called on success and on failure alike, so the list can trigger
				// further loads afterwards.
				mListView.loadComplete();
				break;
			case MainActivityHandlerParams.GetFeedbackTimeout:
			case MainActivityHandlerParams.GetFeedbackFailed:
				mProgressDialog.dismiss();
				mListView.loadComplete();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Parses the text as UTC and prints it in the device's zone with the same pattern, so 10:00:00
	 * UTC reads 18:00:00 on a UTC+8 device. If parsing fails, the input comes back unchanged.
	 */
	private static String utc2Local(String utcTime) {
		SimpleDateFormat utcFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 指定时区为UTC
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String localTime;
		try {
			Date utcDate = utcFormater.parse(utcTime);
            SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            localFormater.setTimeZone(TimeZone.getDefault());
            localTime = localFormater.format(utcDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			localTime = utcTime;
		}
        return localTime;
    }
	
	@Override
	public void onLoad() {
		// Requests the next page from the current offset, using the credentials loaded in
		// onCreate.
		HttpClient.getFeedbackRecord(this, handler, userName, password, String.format("%d,%d", limitStartPos, limitStep));
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null data Intent is used, so leaving the add screen with back or the toolbar,
		// which never calls setResult, adds nothing; the request code and result code are not
		// checked.
		if (data != null) {
			FeedbackListItem item = (FeedbackListItem) data.getSerializableExtra("data");
			addListItem(item);
		}
	}
}
