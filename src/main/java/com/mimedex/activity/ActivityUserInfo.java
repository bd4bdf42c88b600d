/*
 * Shows the signed-in user's name and links to password change, FAQ, about and log out. The name
 * comes from the same login preferences that ActivitySocketSet reads. Logging out edits those
 * preferences and returns result 1 to the caller.
 */
package com.mimedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.params.ToolParams;
import com.mimedex.params.UrlParams;
import com.mimedex.sql.DatabaseUtil;
import com.eltetor.list.main.CityModel;

public class ActivityUserInfo extends Activity{
	private Toolbar mToolbar;
	private TextView tvUserName;
	SharedPreferences userInfo;
	private CityModel currentCityModel;
	private DatabaseUtil mDatabaseUtil;
	private LinearLayout ChangePassword;
	private LinearLayout FAQ;
	private LinearLayout About;
	private Button btLogOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initViews();
		initEvents();
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		ChangePassword=(LinearLayout) findViewById(R.id.ChangePassword);
		FAQ=(LinearLayout) findViewById(R.id.FAQ);
		About=(LinearLayout) findViewById(R.id.About);
		btLogOut=(Button) findViewById(R.id.btLogOut);
		userInfo = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
		String username = userInfo.getString("LOGIN_USERNAME", "");
		String displayUserName=username;
		currentCityModel = new CityModel(getResources().getString(R.string.language));
		currentCityModel.setRegionCode(userInfo.getString("REGION_CODE","86"));
		currentCityModel.setRegionName(userInfo.getString("REGION_NAME","中国"));
		currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME","China"));
		// Email logins are shown as stored. Any other login gets a "+code " prefix, so region 86
		// and login 123 display as "+86 123"; this prefix is for display only.
		if (ToolParams.isEmail(username)) {
		}else {
			displayUserName="+"+currentCityModel.getRegionCode()+" "+displayUserName;
		}
		tvUserName.setText(displayUserName);
	}

	private void initEvents() {
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUserInfo.this.finish();
			}
		});
		ChangePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoChangePassword();
			}
		});
		FAQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoFAQ();
			}
		});
		About.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAbout();
			}
		});
		btLogOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLogOut();
			}
		});
	}
	
	protected void gotoAbout() {
		Intent intent=new Intent(ActivityUserInfo.this, ActivityAbout.class);
		startActivity(intent);
	}

	protected void gotoFAQ() {
		// Opens the FAQ address from UrlParams in whatever app handles ACTION_VIEW for it.
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(UrlParams.getFQAIndex()));
		startActivity(intent);
	}

	protected void gotoChangePassword() {
		Intent intent=new Intent(ActivityUserInfo.this, ActivityChangePassword.class);
		startActivity(intent);
	}

	protected void toLogOut() {
		// Only the auto-login flag and the password are cleared; the username and region entries
		// are left in place.
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putBoolean("LOGIN_AUTO", false);//将自动登录的标志信息改为false，下次程序启动需要手动登录
		editor.putString("LOGIN_PASSWORD", "");
		editor.commit();//提交数据保存
		// Result 1 tells the caller that a logout happened before this screen closes.
		setResult(1);
		finish();
	}
}
