/*
 * Edits one weekly timer entry of a socket device and saves it to the local database. Setup reads
 * the entry stored under the device id joined with the parameter number. If none is found, it
 * builds a default entry at the current time with no weekdays set. Click listeners change the
 * shared timeInfo, timeEnables and mEndOutputState as the user picks times, days, output state and
 * outlets. OK packs the days, checks the entry against the device's other stored entries, then
 * saves and finishes with OK; back or toolbar navigation finishes with CANCEL.
 */
package com.mimedex.activity;

import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.device.DeviceType;
import com.mimedex.device.TimeSettingInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.params.ToolParams;
import com.mimedex.sql.DatabaseUtil;

import java.util.Calendar;
import java.util.List;

public class ActivityCycleTiming extends ActivityControlBase
{
	/**
	 * Result codes for setResult: OK is set only after a successful save, CANCEL on toolbar
	 * navigation or the system back key.
	 */
	public static final int OK = 0;
	public static final int CANCEL = 1;
	
	private Button btnOK;
	private CheckBox cbMonday;
	private CheckBox cbTuesday;
	private CheckBox cbWednesday;
	private CheckBox cbThursday;
	private CheckBox cbFriday;
	private CheckBox cbSaturday;
	private CheckBox cbSunday;
	/**
	 * Monday-first order: index i here is index i of timeEnables and bit i of the packed day byte,
	 * so reordering would shift every day.
	 */
	private CheckBox[] cbView;
	private TextView tvCycleTimingStartTime;
	private TextView tvCycleTimingEndTime;

	
	/**
	 * 1 means the start image shows off and the end image shows on, 0 the reverse; it is copied
	 * into timeInfo only when OK is pressed.
	 */
	private Byte mEndOutputState = 0;
	
	/**
	 * Set by the start or end text click just before the picker opens, so the one onTimeSet
	 * callback knows which fields to write.
	 */
	private boolean isStartTime;
	/**
	 * Indices 0 to 6 follow the weekday checkboxes; index 7 is not tied to a checkbox and is set
	 * to 1 only for a new entry.
	 */
	private byte[] timeEnables;
	private int mSN;
	private String mDID;
	
	private ImageView mimgStartOutputState;
	private ImageView mimgEndOutputState;
	
	private TimeSettingInfo timeInfo;
	
	/**
	 * Outlet choices for a dual socket; each tag minus one is the bit it controls in the
	 * valid-access mask.
	 */
	private CheckBox mcbNum1,mcbNum2;
	private int mParameterNo;
	
	private Toolbar toolbar;
	private TextView tvToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cycle_timing);
		// Order matters: views must exist before instantiation fills them, initToolBar reads mSN
		// set there, and listeners attach last so the initial setChecked calls do not fire them.
		initView();
		instantiation();
		initToolBar();
		initEvents();
	}
	
	private void initView()
	{
		btnOK = (Button) findViewById(R.id.btn_cycle_timing_ok);
		tvCycleTimingStartTime = (TextView) findViewById(R.id.tv_cycle_timing_startTime);
		tvCycleTimingEndTime = (TextView) findViewById(R.id.tv_cycle_timing_endTime);
		
		cbMonday = (CheckBox) findViewById(R.id.socket_timemonday);
		cbTuesday = (CheckBox) findViewById(R.id.socket_timetuesday);
		cbWednesday = (CheckBox) findViewById(R.id.socket_timewednesday);
		cbThursday = (CheckBox) findViewById(R.id.socket_timethursday);
		cbFriday = (CheckBox) findViewById(R.id.socket_timefriday);
		cbSaturday = (CheckBox) findViewById(R.id.socket_timesaturday);
		cbSunday = (CheckBox) findViewById(R.id.socket_timesunday);
		
		cbView = new CheckBox[]{cbMonday,cbTuesday,cbWednesday,cbThursday,cbFriday,cbSaturday,cbSunday};
		
		tvToolbar = (TextView)findViewById(R.id.socket_cyccle_timing_toolbar_textview);
		mimgStartOutputState = (ImageView)findViewById(R.id.img_cycle_time_start_outputstate);
		mimgEndOutputState = (ImageView)findViewById(R.id.img_cycle_time_end_outputstate);
		
		mcbNum1 = (CheckBox)findViewById(R.id.cb_num1);
		mcbNum2 = (CheckBox)findViewById(R.id.cb_num2);
		
		// Read back by SocketXClick as one-based outlet numbers: tag 1 is bit 0x01, tag 2 is bit
		// 0x02.
		mcbNum1.setTag(1);
		mcbNum2.setTag(2);
	}
	
	private void instantiation()
	{
		mDatabaseUtil = new DatabaseUtil(this);
		mDID = getIntent().getStringExtra("did");
		mDeviceInfo = AppVariant.ctAllDeivceList.searchDevice(mDID);
		mParameterNo = getIntent().getIntExtra("no", -1);
		mSN = getIntent().getIntExtra("sn", 0);
		
		// The key joins the id and the number as text, so id "D" with number 3 gives "D3"; the
		// same key is used when saving.
		timeInfo = mDatabaseUtil.getSocketTimeSetting(mDID + mParameterNo);
		
		if(timeInfo != null)
		{
			mEndOutputState = timeInfo.getOutputState();
			// Output state 1 shows start as off and end as on, matching what the output-state
			// image clicks set.
			if(mEndOutputState == 1)
			{
				mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
				mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
			}
			else
			{
				mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
				mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
			}
			
			tvCycleTimingStartTime.setText(ToolParams.setHour24_2_Hour12(timeInfo.getStartTimeHour(), timeInfo.getStartTimeMinute()));
			tvCycleTimingEndTime.setText(ToolParams.setHour24_2_Hour12(timeInfo.getEndTimeHour(), timeInfo.getEndTimeMinute()));
			timeEnables = ToolParams.getBitArray(timeInfo.getTimeEnable());
			for(int i = 0;i < 7;i++)
			{
				if(timeEnables[i] == 0)
					cbView[i].setChecked(false);
				else
					cbView[i].setChecked(true);
			}
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			// The default uses the current hour and minute for both ends with seconds "00", e.g.
			// 14:05 gives "14:05:00"; start then equals end, so OK refuses it until one time
			// changes.
			String time = String.format("%02d:%02d",cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			timeInfo = new TimeSettingInfo(mParameterNo,time + ":00",time + ":00",(byte)0,(byte) 0,0);
			tvCycleTimingStartTime.setText(ToolParams.setHour24_2_Hour12(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			tvCycleTimingEndTime.setText(ToolParams.setHour24_2_Hour12(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			timeEnables = ToolParams.getBitArray((byte)0);
			// With all days cleared and bit 7 set, a new entry with no days chosen packs to 0x80.
			timeEnables[7] = 1;
			for(int i = 0;i < 7;i++)
			{
				cbView[i].setChecked(false);
			}
		}
		
		// Only the dual socket shows the outlet boxes and loads their state from the mask; other
		// types leave them as the layout sets them.
		if(mDeviceInfo.getDeviceType() == DeviceType.SmartSocket)
		{
			mcbNum1.setVisibility(View.INVISIBLE);
			mcbNum2.setVisibility(View.INVISIBLE);
		}
		else if(mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket)
		{
			mcbNum1.setVisibility(View.VISIBLE);
			mcbNum2.setVisibility(View.VISIBLE);
			if(((timeInfo.getValidAccess()) & 0x01) == 0x01)
			{
				mcbNum1.setChecked(true);
			}
			else
			{
				mcbNum1.setChecked(false);
			}
			if((timeInfo.getValidAccess() & 0x02) == 0x02)
			{
				mcbNum2.setChecked(true);
			}
			else
			{
				mcbNum2.setChecked(false);
			}
		}
	}
	
	private void initToolBar()
	{
		toolbar = (Toolbar)findViewById(R.id.socket_cycle_timing_toolbar);
		Drawable nav = getResources().getDrawable(R.drawable.toolbar_back);
		toolbar.setNavigationIcon(nav);
		// sn is zero-based, so sn 0 shows task 1.
		tvToolbar.setText(getResources().getString(R.string.socket_task_x) + (mSN + 1));
	}

	private void initEvents()
	{
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setResult(CANCEL);
				finish();
			}
		});
		//确定按钮响应事件
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Zero-padded "HH:mm" strings, e.g. 9:05 becomes "09:05", so equality ignores
				// seconds.
				String selectStartTime = String.format("%02d:%02d", timeInfo.getStartTimeHour(), timeInfo.getStartTimeMinute());
				String selectEndTime = String.format("%02d:%02d", timeInfo.getEndTimeHour(), timeInfo.getEndTimeMinute());
				// A dual socket needs at least one outlet bit in 0x03 before anything else is
				// checked.
				if(mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket && (timeInfo.getValidAccess() & 0x03) == 0x00)
				{
					Toast.makeText(ActivityCycleTiming.this, getResources().getString(R.string.cycle_time_select_socket), Toast.LENGTH_SHORT).show();
				}
				else if(selectStartTime.compareTo(selectEndTime) == 0)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.cycle_start_equal_end), Toast.LENGTH_SHORT).show();
				}
				else
				{
					boolean bOK = true;
					// Every stored entry of this device is read; the edited entry's own record is
					// skipped below by parameter number, so it cannot clash with its older copy.
					List<TimeSettingInfo> timesList = mDatabaseUtil.getAllSocketTimeSetting(mDID);
					int len = 0;
					// Packed before the loop because the checks read timeInfo's day byte; timeInfo
					// keeps these changes even when the save is refused.
					timeInfo.setTimeEnable(bitsToByte(timeEnables));
					timeInfo.setOutputState(mEndOutputState);
					for(;len < timesList.size();len++)
					{
						TimeSettingInfo time = timesList.get(len);
						if(time.getParameterNO() != timeInfo.getParameterNO())
						{
							String startTime = String.format("%02d:%02d", time.getStartTimeHour(), time.getStartTimeMinute());
							String endTime = String.format("%02d:%02d", time.getEndTimeHour(), time.getEndTimeMinute());
							// Low seven bits (0x7F) are the day mask. A clash is a shared start or
							// end minute when both entries have no days, when they share a day, or
							// when the edited entry has no days. E.g. Monday 0x01 against Monday
							// and Tuesday 0x03 gives 0x01 & 0x03 = 1, a clash; Monday against
							// Tuesday gives 0.
							if(selectStartTime.equals(startTime) && ((time.getTimeEnable() & 0x7F)) == 0 && ((timeInfo.getTimeEnable() & 0x7F)) == 0)
							{
								bOK = false;
								break;
							}
							if(selectStartTime.equals(endTime) && ((time.getTimeEnable() & 0x7F)) == 0 && ((timeInfo.getTimeEnable() & 0x7F)) == 0)
							{
								bOK = false;
								break;
							}
							if(selectStartTime.equals(startTime) && ((time.getTimeEnable() & timeInfo.getTimeEnable() & 0x7F) != 0 || (timeInfo.getTimeEnable() & 0x7F) == 0))
							{
								bOK = false;
								break;
							}
							if(selectStartTime.equals(endTime) && ((time.getTimeEnable() & timeInfo.getTimeEnable() & 0x7F) != 0 || (timeInfo.getTimeEnable() & 0x7F) == 0))
							{
								bOK = false;
								break;
							}
							if(selectEndTime.equals(endTime) && ((time.getTimeEnable() & 0x7F)) == 0 && ((timeInfo.getTimeEnable() & 0x7F)) == 0)
							{
								bOK = false;
								break;
							}
							if(selectEndTime.equals(startTime) && ((time.getTimeEnable() & 0x7F)) == 0 && ((timeInfo.getTimeEnable() & 0x7F)) == 0)
							{
								bOK = false;
								break;
							}
							if(selectEndTime.equals(endTime) && ((time.getTimeEnable() & timeInfo.getTimeEnable() & 0x7F) != 0 || (timeInfo.getTimeEnable() & 0x7F) == 0))
							{
								bOK = false;
								break;
							}
							if(selectEndTime.equals(startTime) && ((time.getTimeEnable() & timeInfo.getTimeEnable() & 0x7F) != 0 || (timeInfo.getTimeEnable() & 0x7F) == 0))
							{
								bOK = false;
								break;
							}
						}
					}
					
					// bOK stays true only if the loop ran to the end; after a break, len is the
					// clashing entry's list index, shown one-based in the message.
					if(bOK)
					{
						// Written under the same key it was loaded from, then the screen returns
						// OK to its caller.
						mDatabaseUtil.UpdateSocketTimeSetting(mDID,mDID + mParameterNo,timeInfo);
						
						setResult(OK);
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.cycle_time_periods_conflict), len+1), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//复选框框响应事件
		for (int i = 0; i < cbView.length; i++)
		{
			// A final copy is needed inside the anonymous listener; j is the day index into
			// timeEnables.
			final int j = i;
			CheckBox cb = cbView[i];
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						// Only the array changes here; it is packed into timeInfo when OK is
						// pressed.
						timeEnables[j] = 1;
					}
					else
					{
						timeEnables[j] = 0;
					}
				}
			});
		}

		//为各时间添加监听事件
		//开始时间
		tvCycleTimingStartTime.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				isStartTime = true;
				// The picker opens on the value stored in timeInfo, not on the displayed text.
				showTimePicker(timeInfo.getStartTimeHour(), timeInfo.getStartTimeMinute());
			}
		});
		//结束时间
		tvCycleTimingEndTime.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				isStartTime = false;
				showTimePicker(timeInfo.getEndTimeHour(), timeInfo.getEndTimeMinute());
			}
		});
		
		mimgStartOutputState.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Both output-state images run the same toggle on the shared state, so a click on
				// either flips both images.
				if(mEndOutputState == 1)
				{
					mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					mEndOutputState = 0;
				}
				else
				{
					mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					mEndOutputState = 1;
				}
			}
		});
		
		mimgEndOutputState.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(mEndOutputState == 1)
				{
					mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					mEndOutputState = 0;
				}
				else
				{
					mimgStartOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					mimgEndOutputState.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					mEndOutputState = 1;
				}
				
			}
		});
		
		SocketXClick xClick = new SocketXClick();
		mcbNum1.setOnClickListener(xClick);
		mcbNum2.setOnClickListener(xClick);
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(CANCEL);
		super.onBackPressed();
	}
	
	/**
	 * Shifts element i into bit i and ORs it in; e.g. [1,0,1,0,0,0,0,1] gives 1+4+128 = 0x85,
	 * stored as byte -123. Elements should be 0 or 1, since larger values spill into higher bits.
	 */
	private byte bitsToByte(byte[] array)
	{
		byte val = 0;
		for(int i = 0;i < array.length;i++)
		{
			val |= array[i] << i;
		}
		
		return val;
	}
	/**
	 * These base-class hooks are left empty because this screen does not use them.
	 */
	@Override
	protected void initHandler()
	{
		
	}

	@Override
	protected void setTimingTime(boolean isEnable, int time, boolean isClose)
	{
		
	}
	
	/**
	 * false selects a 12-hour dialog, matching the 12-hour labels; seconds are reset to 0 on each
	 * pick.
	 */
	private void showTimePicker(int hour,int minute)
	{
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.time_dialog, new TimePickerDialog.OnTimeSetListener()
		{
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				if(isStartTime)
				{
					tvCycleTimingStartTime.setText(ToolParams.setHour24_2_Hour12(hourOfDay, minute));
					timeInfo.setStartTimeHour(hourOfDay);
					timeInfo.setStartTimeMinute(minute);
					timeInfo.setStartTimeSecond(0);
				}
				else
				{
					tvCycleTimingEndTime.setText(ToolParams.setHour24_2_Hour12(hourOfDay, minute));
					timeInfo.setEndTimeHour(hourOfDay);
					timeInfo.setEndTimeMinute(minute);
					timeInfo.setEndTimeSecond(0);
				}
			}
		}, hour, minute, false);
		
		timePickerDialog.show();
	}
	
	/**
	 * Sets or clears bit (tag - 1) of the valid-access mask from the box's checked state after the
	 * click, e.g. unchecking tag 2 clears 0x02.
	 */
	private class SocketXClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			CheckBox check = (CheckBox) v;
			int valid = timeInfo.getValidAccess();
			if(check.isChecked())
			{
				valid |= (1<<((int)check.getTag()-1));
			}
			else
			{
				valid &= ~(1<<((int)check.getTag()-1));
			}
			
			timeInfo.setValidAccess(valid);
		}
		
	}
}
