/*
 * Shows a tip screen before Wi-Fi configuration starts. It finds the views, wires the toolbar back
 * arrow and the Next button, then starts a two-frame blinking icon and sets the toolbar title.
 * Next opens ActivityWifiConfig for a result. When that screen returns result code 1, this screen
 * also reports 1 to its own caller and closes, so a finished setup unwinds both screens; the back
 * arrow reports 0.
 */
package com.mimedex.activity.wificonfig;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;

public class ActivityWifiConfigDeviceTip extends ActionBarActivity
{
	ImageView imgDeviceIco;
	TextView tvTip;	
	Button btNext;
	
	Toolbar mToolbar;
	TextView mToolbarTitle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_config_device_tip);
		
		// initViews must run first, because initEvents and initDatas use the fields it fills.
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only result code 1 is passed on; any other code leaves this tip screen open.
		if (resultCode == 1)
		{
			setResult(1);
			finish();
		}
	}

	void initViews()
	{
		imgDeviceIco = (ImageView) findViewById(R.id.imgDeviceIco);
		tvTip = (TextView) findViewById(R.id.tvTip);
		btNext = (Button) findViewById(R.id.btNext);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbarTitle = (TextView)findViewById(R.id.toolbar_title); 
		
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		tvTip.setText(getResources().getString(R.string.wificonfig_select_device_tip));
	}
	
	void initEvents()
	{		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
		
		btNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityWifiConfigDeviceTip.this, ActivityWifiConfig.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	void initDatas()
	{
	    // Two frames of 500 ms each, close then open, so the icon toggles once a second; an
	    // AnimationDrawable loops unless it is set to one-shot.
	    AnimationDrawable anim = new AnimationDrawable();
        Drawable d = getResources().getDrawable(R.drawable.close);
        anim.addFrame(d, 500);
        d = getResources().getDrawable(R.drawable.open); 
        anim.addFrame(d, 500);
        imgDeviceIco.setImageDrawable(anim);
        anim.start();
        mToolbarTitle.setText(getResources().getString(R.string.wificonfig_title));
	}
}
