/*
 * Drives a single smart socket, or a two-channel smart socket, from one screen with three pages:
 * manual on/off, a list of up to 20 cycle schedules, and a countdown. On creation it looks up the
 * device in the shared device list and opens either a TCP link (LAN) or an MQTT link. It then logs
 * in, or binds first when no passcode is stored. Device replies come back as messages to
 * MyHandler, which updates mDeviceInfo, the local database and the views. A one-second TimerTask
 * advances a local copy of the device clock and the countdown display. A firmware update flow
 * checks for a newer binary over HTTP, downloads it, serves it from a local HTTP server and sends
 * the device the URL to fetch.
 */
package com.mimedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.chinatimer.httpserverdemo.HttpServer;
import com.mimedex.command.AppBindDevice;
import com.mimedex.command.AppBindDeviceAck;
import com.mimedex.command.AppControlSocket;
import com.mimedex.command.AppGetDeviceParamsAck;
import com.mimedex.command.AppGetDeviceRSSI;
import com.mimedex.command.AppGetDeviceRSSIAck;
import com.mimedex.command.AppGetDeviceStateAck;
import com.mimedex.command.AppLoginDevice;
import com.mimedex.command.AppLoginDeviceAck;
import com.mimedex.command.AppSetDeviceBin;
import com.mimedex.command.AppSetDeviceBinAck;
import com.mimedex.command.AppSetDeviceCountDownAck;
import com.mimedex.command.AppSetDeviceCycleTimingAck;
import com.mimedex.command.AppSetDeviceModeAck;
import com.mimedex.command.AppSetDeviceSNTPAck;
import com.mimedex.command.AppControlTimeSynchronizeAck;
import com.mimedex.command.AppSetDeviceTime;
import com.mimedex.command.AppSetDeviceTimeAck;
import com.mimedex.custom.NoScrollViewPager;
import com.mimedex.custom.ProgressViewNew;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.device.DeviceDateTime;
import com.mimedex.device.DeviceTime;
import com.mimedex.device.DeviceType;
import com.mimedex.device.SocketDeviceInfo;
import com.mimedex.device.TimeSettingInfo;
import com.mimedex.mqtt.MyMqtt;
import com.mimedex.params.AppVariant;
import com.mimedex.params.ToolParams;
import com.mimedex.params.UrlParams;
import com.mimedex.sql.DatabaseUtil;
import com.mimedex.swipemenu.SwipeMenu;
import com.mimedex.swipemenu.SwipeMenuCreator;
import com.mimedex.swipemenu.SwipeMenuItem;
import com.mimedex.swipemenu.SwipeMenuListView;
import com.mimedex.updtcp.TCP;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * Relies on mTCPorMqtt, mDID, mDatabaseUtil and handler, which are not declared here and so come
 * from ActivityControlBase; every outgoing command goes through mTCPorMqtt.insertItem.
 */
public class ActivitySocket extends ActivityControlBase {
	private Toolbar toolbar;
	private TextView toolbarTitle;
	/**
	 * Shared with the global device list, so state written here is seen elsewhere; it is
	 * re-fetched after the settings screen returns result 1.
	 */
	protected SocketDeviceInfo mDeviceInfo;

	/**
	 * Holds only the entries for which isValid() is true, in database order; the adapter shows one
	 * row per entry plus an optional add row.
	 */
	private List<TimeSettingInfo> mTimesList;
	private AppAdapter mAdapter;

	private TextView tvDeviceTime;
	/**
	 * Started only once, from the first device-state reply; it posts AfterOneSecond ticks and is
	 * cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	private TextView tvSocketEventShow;
	private ImageView mimgOnOff1, mimgOnOff2;
	private LinearLayout llySocketIco;

	private RadioGroup radioGroupMode;
	private NoScrollViewPager mViewPager;
	private View manualView, scheduleView, countdownView;
	private ArrayList<View> viewList;

	private CheckBox mcbNum1, mcbNum2;
	private TextView tvManualDeviceWorkMode;
	private TextView tvCountdownDelayTime;
	private TextView tvCountdownDuration;

	/**
	 * Bit mask of the channels the countdown controls: bit 0 is channel 1 and bit 1 is channel 2,
	 * so 0x03 means both; it is edited by SocketXClick and reloaded from the device in setOnOff.
	 */
	int mValidAccess;
	private RadioGroup radioGroupCompleteMode;

	private ImageView mimgCountDownEnd;
	private Button btnCountDownSave;

	private Timer connectTimeoutTimer;

	private TextView btnSocketStopCountdown;
	private TextView tvSocketCountdownTimer;
	private ProgressDialog mSetScheduleProgressDialog;
	/**
	 * Guards against scheduling the same TimerTask twice, which Timer would reject with an
	 * exception.
	 */
	private boolean isStartTimer;
	/**
	 * Local estimate of the device clock: it is set from each state reply and advanced one second
	 * per tick, and it is null until the first state reply arrives.
	 */
	private Date deviceCurTime;
	/**
	 * Working copies of the countdown completion settings, seeded from mDeviceInfo when the
	 * countdown tab opens and sent with the save button.
	 */
	private int mCountdownCompletedWorkMode;
	private int mCountdownCompletedOutputState;
	private final int Intent_Cycle_Timing_Request_Code = 0;
	private final int Intent_Countdown_Request_Code = 1;
	private final int Intent_Socket_Set = 2;
	/**
	 * Tells the shared time-picker callback whether the picked value is the countdown delay (true)
	 * or the duration (false).
	 */
	private boolean isDelayTime;
	/**
	 * Reused for the connect spinner, the firmware download bar and the device-update bar;
	 * showUpdateProgress dismisses any showing instance before it replaces it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Armed for 60 seconds when the user accepts a firmware update; it is cancelled when the
	 * device reports 100 %, when the download fails or is abandoned, or in onDestroy.
	 */
	private Timer updateTimeoutTimer;
	/**
	 * Keeps the update check to once per screen; it is also set on the first update-progress ack
	 * and cleared when the settings screen returns result 2.
	 */
	private boolean mIsCheckUpdate = false;
	/**
	 * Parameter slot (0–19) chosen for a new schedule, or -1 when all slots are in use.
	 */
	private int newTimeParameterNO = 0;
	private SwipeMenuListView mListView;
	private ProgressViewNew mProgressView;
	private int singleSelectedId = 0;

	/**
	 * Absolute device times in epoch seconds at which the countdown delay ends and the on period
	 * ends; they are persisted in preferences per DID for the tick handler.
	 */
	private long mDelayLong = 0;
	private long mDurationLong = 0;

	/**
	 * Filled from the update-check JSON and passed to the settings screen as "lastest_version".
	 */
	private String mLastestVersion = "";
	private LinearLayout llySocketToolbarAndSocketIco;
	/**
	 * Created lazily on download completion so the device can fetch the downloaded binary from
	 * this phone; it is stopped in onDestroy if still alive.
	 */
	HttpServer mHttpServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket);

		// The order matters: the handler must exist before instantiation starts the connect thread
		// and timeout timer, the views before instantiation sets visibilities, and the toolbar
		// before initEvents attaches its listeners.
		initHandler();
		initView();
		instantiation();
		initListView();
		initToolBar();
		initEvents();
		initFileDownload();
	}

	private void initView() {
		LayoutInflater lf = LayoutInflater.from(this);
		// Inflated without a parent because MyPagerAdapter adds each page to the pager container
		// itself.
		manualView = lf.inflate(R.layout.activity_socket_manual, null);
		scheduleView = lf.inflate(R.layout.activity_socket_schedule, null);
		countdownView = lf.inflate(R.layout.activity_socket_countdown, null);

		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(manualView);
		viewList.add(scheduleView);
		viewList.add(countdownView);

		mViewPager = (NoScrollViewPager) findViewById(R.id.activity_socket_viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		// Paging by swipe is disabled, so pages change only through radioGroupMode.
		mViewPager.setNoScroll(true);

		radioGroupMode = (RadioGroup) findViewById(R.id.radioGroup1);

		llySocketIco = (LinearLayout) manualView.findViewById(R.id.lly_socket_ico);
		tvSocketEventShow = (TextView) manualView.findViewById(R.id.tv_socket_event_show);
		btnSocketStopCountdown = (Button) manualView.findViewById(R.id.btn_socket_stop_countdown);
		tvSocketCountdownTimer = (TextView) manualView.findViewById(R.id.tv_socket_countdown_timer);
		tvDeviceTime = (TextView) manualView.findViewById(R.id.tv_device_time);
		tvManualDeviceWorkMode = (TextView) manualView.findViewById(R.id.tv_manual_device_workmode);
		mimgOnOff1 = (ImageView) manualView.findViewById(R.id.img_onoff1);
		mimgOnOff2 = (ImageView) manualView.findViewById(R.id.img_onoff2);

		mListView = (SwipeMenuListView) scheduleView.findViewById(R.id.cycle_listView);
		// An empty header occupies list position 0, which is why item clicks subtract one to reach
		// mTimesList.
		mListView.addHeaderView(new View(this));

		btnCountDownSave = (Button) countdownView.findViewById(R.id.btn_countdown_save);
		mimgCountDownEnd = (ImageView) countdownView.findViewById(R.id.imgCountDownEnd);
		tvCountdownDelayTime = (TextView) countdownView.findViewById(R.id.tv_countdown_delayTime);
		tvCountdownDuration = (TextView) countdownView.findViewById(R.id.tv_countdown_duration);
		radioGroupCompleteMode = (RadioGroup) countdownView.findViewById(R.id.radioGroup_countdown);
		mcbNum1 = (CheckBox) countdownView.findViewById(R.id.cb_num1);
		mcbNum2 = (CheckBox) countdownView.findViewById(R.id.cb_num2);
		// The tags are the channel numbers SocketXClick turns into bits: tag 1 gives bit 0 and tag
		// 2 gives bit 1.
		mcbNum1.setTag(1);
		mcbNum2.setTag(2);
		mProgressView = (ProgressViewNew) manualView.findViewById(R.id.progressView);
		// Stays hidden until a switch command starts its animation; ProgressViewNew.isRunning then
		// blocks further switch clicks until the mode-change ack stops it.
		mProgressView.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("ResourceAsColor")
	private void initEvents() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 刷新toolbar设置
		radioGroupMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case shows the matching page and retitles the toolbar; the manual page also
				// repaints the switches from the cached device state.
				switch (checkedId) {
				case R.id.radio_manual:
					mViewPager.setCurrentItem(0);
					toolbarTitle.setText(mDeviceInfo.getDeviceName());
					setOnOff();
					break;

				case R.id.radio_cycle:
					mViewPager.setCurrentItem(1);
					toolbarTitle.setText(getResources().getString(R.string.socket_time_toolbar_title));
					break;

				case R.id.radio_countdown:
					mViewPager.setCurrentItem(2);
					toolbarTitle.setText(getResources().getString(R.string.socket_countdown_toolbar_title));

					// The countdown page edits these copies, not mDeviceInfo, so toggling the
					// end-state image changes nothing on the device until save is pressed.
					mCountdownCompletedOutputState = mDeviceInfo.getCompleted_output_state();
					mCountdownCompletedWorkMode = mDeviceInfo.getCompleted_mode();
					if (mDeviceInfo.getCompleted_output_state() == 0) {
						mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					} else {
						mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					}
					break;
				}
			}
		});

		llySocketIco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 65535 sets every bit of the channel mask, so the master switch targets all
				// channels at once.
				clickMasterSwitch(65535);
			}
		});
		mimgOnOff1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSlaveSwitch(1);
			}
		});

		mimgOnOff2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a single socket the second image is the only visible switch and acts as the
				// master switch; on a dual socket it controls channel 2.
				if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
					clickMasterSwitch(65535);
				} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
					clickSlaveSwitch(2);
				}
			}
		});

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Deletion first removes the row from the database, keyed by DID concatenated with
				// the slot number, then recomputes the free slot, then pushes the full schedule
				// list with the deleted slot zeroed to the device.
				TimeSettingInfo info = mTimesList.get(position);
				switch (index) {
				case 0:
					mDatabaseUtil.DeleteSocketTimeSetting(mDID + info.getParameterNO());
					newTimeParameterNO = getNewSocketNO();// 从数据库读取参数NO，没存在的数据库取出来。
					sendCycleTiming(info.getParameterNO());
					break;
				}
				return false;
			}
		});

		btnCountDownSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTCPorMqtt != null) {
					// A dual socket needs at least one channel bit set, and a duration of 00:00 is
					// rejected; the delay may be zero.
					if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket && (mValidAccess & 0x03) == 0) {
						Toast.makeText(ActivitySocket.this, getResources().getString(R.string.cycle_time_select_socket), Toast.LENGTH_SHORT).show();
					} else if (mDeviceInfo.getCountdown_duration().getHour() == 0 && mDeviceInfo.getCountdown_duration().getMinute() == 0) {
						Toast.makeText(ActivitySocket.this, getResources().getString(R.string.socket_countdown_duration_zero), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The completion work mode is always sent as 1 from here, whatever the
						// completion-mode radio shows; the countdown ack later switches the device
						// into mode 2.
						mCountdownCompletedWorkMode = 1;
						AppControlSocket appControlSocket = new AppControlSocket(mDID + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(),
								mDeviceInfo.getCountdown_delay_time().getBytes(), mDeviceInfo.getCountdown_duration().getBytes(),
								mCountdownCompletedWorkMode, mCountdownCompletedOutputState, mValidAccess);
						mTCPorMqtt.insertItem(appControlSocket.getData(), false);
					}
				}
			}
		});

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_adjust_time:
					Intent intent = new Intent(ActivitySocket.this, ActivitySocketSet.class);
					intent.putExtra("did", mDeviceInfo.getDID());
					intent.putExtra("current_version", mDeviceInfo.getVersion());
					intent.putExtra("lastest_version", mLastestVersion);
					// The settings screen receives the live transport through a static field
					// instead of the intent, so it is valid only while this activity is alive.
					AppVariant.mTcPorMQTTInterface = ActivitySocket.this.mTCPorMqtt;
					startActivityForResult(intent, Intent_Socket_Set);
					break;
				}
				return true;
			}
		});

		tvCountdownDelayTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the currently stored value, and the flag routes the result
				// to the delay fields.
				isDelayTime = true;
				showTimePicker(mDeviceInfo.getCountdown_delay_time().getHour(), mDeviceInfo.getCountdown_delay_time().getMinute());
			}
		});

		tvCountdownDuration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDelayTime = false;
				showTimePicker(mDeviceInfo.getCountdown_duration().getHour(), mDeviceInfo.getCountdown_duration().getMinute());
			}
		});

		mimgCountDownEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the local copy and the image flip here; for example, 1 becomes 0 and shows
				// switch_off1.
				if (mCountdownCompletedOutputState == 1) {
					mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					mCountdownCompletedOutputState = 0;
				} else {
					mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					mCountdownCompletedOutputState = 1;
				}
			}
		});

		btnSocketStopCountdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping a countdown sends work mode 1 with the current output state: a single
				// socket uses mask 0xff, and a dual socket sends output 0xff on the channels the
				// countdown was controlling.
				if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
					AppControlSocket controlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(), 1,
							mDeviceInfo.getOutput_state(), 0xff);
					mTCPorMqtt.insertItem(controlSocket.getData(), false);
				} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
					AppControlSocket controlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(), 1,
							0xff, mDeviceInfo.getCountdown_ValidAccess());
					mTCPorMqtt.insertItem(controlSocket.getData(), false);
				}
			}
		});

		// One shared listener serves both channel check boxes, because the channel comes from each
		// box's tag.
		SocketXClick listener = new SocketXClick();
		mcbNum1.setOnClickListener(listener);
		mcbNum2.setOnClickListener(listener);
	}

	private void initListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
				// Only schedule rows (TYPE_SETTING) get a swipe delete item; the add row gets an
				// empty menu and cannot be swiped.
				case AppAdapter.TYPE_SETTING:
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0x68, 0x68, 0x68)));
					// 90 dp converted to pixels for the current screen density through dp2px.
					deleteItem.setWidth(dp2px(90));
					deleteItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.swipe_menu_item_fontsize));
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setIcon(R.drawable.delete);
					menu.addMenuItem(deleteItem);
					break;
				}
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnItemClick(new SwipeMenuListView.LWItemClick() {
			@Override
			public void onItemClick(int position) {
				// With the header at position 0, positions 1..size map to mTimesList[0..size-1];
				// size+1 is the add row. For example, with 3 schedules, position 2 edits entry 1
				// and position 4 adds a new one.
				if (position <= mTimesList.size()) {
					final TimeSettingInfo info = mTimesList.get(position - 1);// time
																				// setting
					final Intent intent = new Intent(ActivitySocket.this, ActivityCycleTiming.class);
					intent.putExtra("did", mDID);
					intent.putExtra("no", info.getParameterNO());
					intent.putExtra("sn", position - 1);

					// The times are compared as zero-padded HH:MM:SS strings, so lexical order
					// equals time order: "08:30:00" lies between "08:00:00" and "09:00:00", and
					// the warning is shown before the editor opens.
					String strDeviceCurTime = ToolParams.DateToTimeString(deviceCurTime, true);
					String strStartTime = String.format("%02d:%02d:%02d", info.getStartTimeHour(), info.getStartTimeMinute(), info.getStartTimeSecond());
					String strEndtTime = String.format("%02d:%02d:%02d", info.getEndTimeHour(), info.getEndTimeMinute(), info.getEndTimeSecond());
					if (strDeviceCurTime.compareTo(strStartTime) >= 0 && strDeviceCurTime.compareTo(strEndtTime) <= 0) {
						AlertDialog dialog = new AlertDialog.Builder(ActivitySocket.this).setTitle("Warning")
								.setMessage(getResources().getString(R.string.socket_schedule_has_start)).setNegativeButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivityForResult(intent, Intent_Cycle_Timing_Request_Code);
									}
								}).create();
						dialog.show();
					} else {
						startActivityForResult(intent, Intent_Cycle_Timing_Request_Code);
					}
				} else {
					// When all 20 slots are taken the editor is not opened; otherwise it receives
					// the lowest free slot number.
					newTimeParameterNO = getNewSocketNO();// 从数据库读取参数NO，没存在的数据库取出来。
					if (newTimeParameterNO == -1) {
						Toast.makeText(ActivitySocket.this, getResources().getString(R.string.socket_cycletime_exceed_limit), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ActivitySocket.this, ActivityCycleTiming.class);
						intent.putExtra("did", mDID);
						intent.putExtra("no", newTimeParameterNO);
						intent.putExtra("sn", position - 1);
						startActivityForResult(intent, Intent_Cycle_Timing_Request_Code);
					}
				}
			}
		});
	}

	private void instantiation() {
		isStartTimer = false;
		mDatabaseUtil = new DatabaseUtil(this);
		// The device must already be in AppVariant.ctAllDeivceList under this DID and must be a
		// SocketDeviceInfo, or the cast fails.
		mDID = getIntent().getStringExtra("did");
		mDeviceInfo = (SocketDeviceInfo) AppVariant.ctAllDeivceList.searchDevice(mDID);

		// For example, a stored value of 2 means only channel 2 is under countdown control.
		mValidAccess = mDeviceInfo.getCountdown_ValidAccess();// 倒计时对通道控制的有效位

		if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
			mimgOnOff1.setVisibility(View.VISIBLE);
		} else {
			mimgOnOff1.setVisibility(View.INVISIBLE);
		}

		// Style 2 is a spinner with no cancel button; it stays up until GetDeviceParams arrives or
		// the 10-second timeout fires.
		showUpdateProgress(getResources().getString(R.string.socket_connecting), 2);
		connectTimeoutTimer = new Timer();
		// If no parameter reply arrives within 10 s, the spinner is dismissed before 255 is
		// posted, so the 255 handler sees no showing dialog and opens the connect-failed dialog.
		connectTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				handler.sendEmptyMessage(255);
			}
		}, 10000);

		// Connecting runs off the main thread; all results return through handler, so views are
		// touched only on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Status 1 with a known IP means a LAN link over TCP port 12416, and status 2
				// means the MQTT route; any other status only raises the not-connected toast.
				if (mDeviceInfo.getConnectStatus() == 1 && mDeviceInfo.getDeviceIP() != null) {
					mTCPorMqtt = new TCP(ActivitySocket.this);
					// After a successful init the RSSI request is queued first, then login when a
					// passcode exists, else bind; the bind ack supplies the passcode and triggers
					// the login.
					if (!mTCPorMqtt.init(mDeviceInfo.getDeviceIP(), 12416, handler)) {
						handler.sendEmptyMessage(255);
					} else {
						AppGetDeviceRSSI rssi = new AppGetDeviceRSSI();
						mTCPorMqtt.insertItem(rssi.getData(), false);
						if (mDeviceInfo.getPassCode() != null && !mDeviceInfo.getPassCode().equals("")) {
							AppLoginDevice appLoginDevice = new AppLoginDevice(mDeviceInfo.getPassCode());
							mTCPorMqtt.insertItem(appLoginDevice.getData(), false);
						} else {
							AppBindDevice appBindDevice = new AppBindDevice();
							mTCPorMqtt.insertItem(appBindDevice.getData(), false);
						}
					}
				} else if (mDeviceInfo.getConnectStatus() == 2) {
					// Per-device topics: commands are published on app2device/<DID> and replies
					// are read from device2app/<DID>.
					String publishTopic[] = { "app2device/" + mDID };
					String inSubTopics[] = { "device2app/" + mDID };
					mTCPorMqtt = new MyMqtt("con");
					if (!mTCPorMqtt.init(ActivitySocket.this, publishTopic, inSubTopics, handler)) {
						handler.sendEmptyMessage(255);
					} else {
						AppGetDeviceRSSI rssi = new AppGetDeviceRSSI();
						mTCPorMqtt.insertItem(rssi.getData(), false);
						if (mDeviceInfo.getPassCode() != null && !mDeviceInfo.getPassCode().equals("")) {
							// Over MQTT no login command is sent; the two AppControlSocket
							// requests that the TCP path sends after a login ack are queued at
							// once.
							AppControlSocket appControlSocket = new AppControlSocket(1, mDeviceInfo.getDID() + mDeviceInfo.getPassCode());
							mTCPorMqtt.insertItem(appControlSocket.getData(), false);
							AppControlSocket appControlSocket2 = new AppControlSocket(3, mDeviceInfo.getDID() + mDeviceInfo.getPassCode());
							mTCPorMqtt.insertItem(appControlSocket2.getData(), false);
						} else {
							AppBindDevice appBindDevice = new AppBindDevice();
							mTCPorMqtt.insertItem(appBindDevice.getData(), false);
						}
					}
				} else {
					// not connect
					handler.sendEmptyMessage(MainActivityHandlerParams.Error_SocketActivity_Not_Connected);
				}
			}
		}).start();

		// The list and adapter are created here, after the connect thread starts but on the main
		// thread; handler messages that use them are processed only after onCreate returns.
		mTimesList = new ArrayList<TimeSettingInfo>();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);

		// The channel check boxes are shown only on dual sockets; a single socket keeps the fixed
		// mask.
		if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
			mcbNum1.setVisibility(View.INVISIBLE);
			mcbNum2.setVisibility(View.INVISIBLE);
		} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
			mcbNum1.setVisibility(View.VISIBLE);
			mcbNum2.setVisibility(View.VISIBLE);
		}

	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.socket_toolbar);
		toolbarTitle = (TextView) findViewById(R.id.sockettoolbar_textview);
		toolbarTitle.setText(mDeviceInfo.getDeviceName());
		Drawable drawable = this.getResources().getDrawable(R.drawable.toolbar_back);
		toolbar.setNavigationIcon(drawable);
		// Zero content insets let the custom title view start at the toolbar edge.
		toolbar.setContentInsetsRelative(0, 0);
		toolbar.inflateMenu(R.menu.toolbar_adjust_time);
		toolbar.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * A 24-hour picker; the chosen hour and minute are stored as a two-byte DeviceTime, so 01:30
	 * becomes {1, 30}.
	 */
	private void showTimePicker(int hour24, final int minute) {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.time_dialog, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (isDelayTime) {
					tvCountdownDelayTime.setText(String.format("%02d:%02d", hourOfDay, minute));
					mDeviceInfo.setCountdown_delay_time(new DeviceTime(new byte[] { (byte) hourOfDay, (byte) minute }));
				} else {
					tvCountdownDuration.setText(String.format("%02d:%02d", hourOfDay, minute));
					mDeviceInfo.setCountdown_duration(new DeviceTime(new byte[] { (byte) hourOfDay, (byte) minute }));
				}
			}
		}, hour24, minute, true);
		timePickerDialog.show();
	}

	/**
	 * Backs the schedule list: view type 1 is the trailing add row and type 0 is a schedule row,
	 * and only type 0 rows are recycled through ViewHolder.
	 */
	class AppAdapter extends BaseAdapter {
		public static final int TYPE_ADD = 1;
		public static final int TYPE_SETTING = 0;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The add row sits just past the last schedule, at index mTimesList.size().
			return position == mTimesList.size() ? TYPE_ADD : TYPE_SETTING;
		}

		@Override
		public int getCount() {
			// The add row disappears once 20 schedules exist: 19 entries give 20 rows, and 20
			// entries give 20 rows with no add row.
			return mTimesList.size() == 20 ? mTimesList.size() : mTimesList.size() + 1;
		}

		@Override
		public TimeSettingInfo getItem(int position) {
			return mTimesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// The add row is inflated fresh on every call and convertView is ignored for it.
			if (getItemViewType(position) == TYPE_ADD) {
				view = View.inflate(getApplicationContext(), R.layout.item_list_add, null);
			} else {
				// A new row view gets a ViewHolder, which stores itself as the view tag for later
				// reuse.
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(), R.layout.item_list_app, null);
					new ViewHolder(convertView);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();

				Log.i("position", "position=" + position);
				// The listener is rebound on every bind so it captures this row's position and not
				// that of the row the view was recycled from.
				holder.switch_cycletime_enable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TimeSettingInfo item = getItem(position);
						byte timeEnable = item.getTimeEnable();
						// Bit 7 (0x80) is the enable flag and the low 7 bits are untouched: 0x05
						// becomes 0x85, and 0x85 becomes 0x05. The modified entry is sent to the
						// device and the busy dialog stays up until the cycle-timing ack.
						if ((timeEnable & 0x80) == 0) {
							timeEnable |= 0x80;
							item.setTimeEnable(timeEnable);
						} else {
							timeEnable &= 0x7f;
							item.setTimeEnable(timeEnable);
						}
						showSetScheduleProgress();
						AppControlSocket controlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(),
								item);
						mTCPorMqtt.insertItem(controlSocket.getData(), false);
					}
				});
				TimeSettingInfo item = getItem(position);

				holder.iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.timer_ico));
				holder.tv_start_time.setText(ToolParams.setSpanHour24_2_Hour12(item.getStartTimeHour(), item.getStartTimeMinute()));
				holder.tv_end_time.setText(ToolParams.setSpanHour24_2_Hour12(item.getEndTimeHour(), item.getEndTimeMinute()));
				holder.tv_task_title.setText(getResources().getString(R.string.socket_task_x) + String.valueOf(position + 1));
				// Output state 0 shows on at the start time and off at the end time; any other
				// value shows the reverse.
				if ((item.getOutputState()) == 0x00) {
					holder.img_start_time_output_state.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
					holder.img_end_time_output_state.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
				} else {
					holder.img_start_time_output_state.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
					holder.img_end_time_output_state.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
				}

				// Disabled schedules (bit 7 clear) get a grey row background and the disabled
				// switch image.
				if ((item.getTimeEnable() & 0x80) == 0) {
					holder.switch_cycletime_enable.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_disabled_ico));
					convertView.setBackgroundColor(0xffa0a0a0);
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
					holder.switch_cycletime_enable.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_enabled_ico));
				}

				// With no day bits set the schedule runs only once; otherwise the seven day boxes
				// mirror the first seven entries of ToolParams.getBitArray.
				if (((item.getTimeEnable()) & 0x7f) == 0) {
					holder.tv_socket_schedule_only_once.setVisibility(View.VISIBLE);
					holder.lly_socket_schedule_repeat_week.setVisibility(View.GONE);
				} else {
					holder.tv_socket_schedule_only_once.setVisibility(View.GONE);
					holder.lly_socket_schedule_repeat_week.setVisibility(View.VISIBLE);

					byte[] timeEnables = ToolParams.getBitArray(item.getTimeEnable());
					for (int i = 0; i < 7; i++) {
						if (timeEnables[i] == 0x00) {
							holder.cbView[i].setChecked(false);
						} else {
							holder.cbView[i].setChecked(true);
						}
					}
				}

				if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
					holder.img_num1.setVisibility(View.INVISIBLE);
					holder.img_num2.setVisibility(View.INVISIBLE);
				} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
					// Bit 0 of the schedule's channel mask shows the channel-1 marker and bit 1
					// the channel-2 marker; for example, mask 3 shows both.
					if ((item.getValidAccess() & 1) == 1) {
						holder.img_num1.setVisibility(View.VISIBLE);
					} else {
						holder.img_num1.setVisibility(View.INVISIBLE);
					}

					if (((item.getValidAccess() >> 1) & 1) == 1) {
						holder.img_num2.setVisibility(View.VISIBLE);
					} else {
						holder.img_num2.setVisibility(View.INVISIBLE);
					}
				}
				view = convertView;
			}
			return view;
		}

		/**
		 * Caches the row's child views; the seven day boxes are kept in Monday-to-Sunday order in
		 * cbView so index i matches entry i of the day bit array.
		 */
		class ViewHolder {
			private TextView tv_socket_schedule_only_once;
			private LinearLayout lly_socket_schedule_repeat_week;

			ImageView iv_icon;
			TextView tv_start_time;
			TextView tv_end_time;
			TextView tv_task_title;
			ImageView img_start_time_output_state;
			ImageView img_end_time_output_state;
			Button switch_cycletime_enable;
			ImageView img_num1;
			ImageView img_num2;

			CheckBox cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday, cbSunday;

			private CheckBox[] cbView;

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
				tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
				tv_task_title = (TextView) view.findViewById(R.id.tv_task_title);
				img_start_time_output_state = (ImageView) view.findViewById(R.id.img_start_time_output_state);
				img_end_time_output_state = (ImageView) view.findViewById(R.id.img_end_time_output_state);
				switch_cycletime_enable = (Button) view.findViewById(R.id.btn_cycletime_enable);
				img_num1 = (ImageView) view.findViewById(R.id.img_num1);
				img_num2 = (ImageView) view.findViewById(R.id.img_num2);

				cbMonday = (CheckBox) view.findViewById(R.id.socket_task_timemonday);
				cbTuesday = (CheckBox) view.findViewById(R.id.socket_task_timetuesday);
				cbWednesday = (CheckBox) view.findViewById(R.id.socket_task_timewednesday);
				cbThursday = (CheckBox) view.findViewById(R.id.socket_task_timethursday);
				cbFriday = (CheckBox) view.findViewById(R.id.socket_task_timefriday);
				cbSaturday = (CheckBox) view.findViewById(R.id.socket_task_timesaturday);
				cbSunday = (CheckBox) view.findViewById(R.id.socket_task_timesunday);
				cbView = new CheckBox[] { cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday, cbSunday };

				tv_socket_schedule_only_once = (TextView) view.findViewById(R.id.tv_socket_schedule_only_once);
				lly_socket_schedule_repeat_week = (LinearLayout) view.findViewById(R.id.lly_socket_schedule_repeat_week);
				view.setTag(this);
			}
		}
	}

	/**
	 * Holds the activity weakly so pending messages do not keep a finished activity alive; every
	 * device reply and timer event is handled here on the main thread.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<ActivitySocket> mActivity;

		public MyHandler(ActivitySocket act) {
			mActivity = new WeakReference<ActivitySocket>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity != null) {
				switch (msg.what) {
				case MainActivityHandlerParams.Error_SocketActivity_Not_Connected:
					Toast.makeText(getApplicationContext(), R.string.socket_tip_not_connect, Toast.LENGTH_LONG).show();
					break;
				// 255 is the generic connect failure posted by the connect thread and the connect
				// timeout; it stops the heartbeat before any dialog is shown.
				case 255:
					stopHeartBear();
					// No error dialog is shown while a progress dialog is up or the activity is
					// closing, since the connect-failed dialog finishes the activity when
					// dismissed.
					if (mProgressDialog != null && mProgressDialog.isShowing() || mActivity.get().isFinishing()) {
					} else {
						showErrorDialog(mActivity, R.string.socket_connect_failed);
					}
					break;
				// The bind ack carries the new passcode; it is saved to the database, the cached
				// device and the global list before the login command is queued.
				case MainActivityHandlerParams.BindingDevice:
					if (msg.obj != null && mTCPorMqtt != null) {
						AppBindDeviceAck appBindDeviceAck = (AppBindDeviceAck) msg.obj;

						AppLoginDevice loginDevice = new AppLoginDevice(appBindDeviceAck.Passcode);

						mDatabaseUtil.updatePasscode(mDeviceInfo.getDID(), appBindDeviceAck.PasscodeLen, appBindDeviceAck.Passcode);

						mDeviceInfo.setPassCode(appBindDeviceAck.Passcode);
						mDeviceInfo.setPassCodeLen(appBindDeviceAck.PasscodeLen);
						AppVariant.ctAllDeivceList.insertItem(mDeviceInfo, true, mDeviceInfo.getConnectStatus());
						mTCPorMqtt.insertItem(loginDevice.getData(), false);
					}
					break;
				case MainActivityHandlerParams.BindingDeviceFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_bind_device_failed), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.LoginDevice:
					if (msg.obj != null && mTCPorMqtt != null) {

						AppLoginDeviceAck appLoginDeviceAck = (AppLoginDeviceAck) msg.obj;

						// A successful login queues the two AppControlSocket requests; only a TCP
						// link (status 1) starts the heartbeat.
						if (appLoginDeviceAck.result) {
							AppControlSocket appControlSocket = new AppControlSocket(1, mDeviceInfo.getDID() + mDeviceInfo.getPassCode());
							mTCPorMqtt.insertItem(appControlSocket.getData(), false);
							AppControlSocket appControlSocket2 = new AppControlSocket(3, mDeviceInfo.getDID() + mDeviceInfo.getPassCode());
							mTCPorMqtt.insertItem(appControlSocket2.getData(), false);
							// MQTT links never start the heartbeat from here.
							if (mDeviceInfo.getConnectStatus() == 1) {
								startHeartBear();
							}
						}
					}
					break;
				case MainActivityHandlerParams.LoginDeviceFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_login_device_failed), Toast.LENGTH_SHORT).show();
					break;
				// The device echoes the time it was set to; removing the newdevice_<DID> flag
				// stops the state handler from correcting the clock again.
				case MainActivityHandlerParams.SetDeviceTime:
					if (msg.obj != null) {
						AppSetDeviceTimeAck appAdjustDeviceTimeAck = (AppSetDeviceTimeAck) msg.obj;
						DeviceDateTime deviceTime = new DeviceDateTime(appAdjustDeviceTimeAck.time);
						mDeviceInfo.setDevice_time(deviceTime);
						Toast.makeText(mActivity.get(),
								getApplication().getString(R.string.socket_adjust_time_to) + deviceTime.getText(), Toast.LENGTH_SHORT).show();

						SharedPreferences.Editor editor = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE).edit();
						editor.remove(String.format("newdevice_%s", mDeviceInfo.getDID()));
						editor.commit();
					}
					break;
				case MainActivityHandlerParams.SetDeviceTimeFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_adjust_time_failed), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.SettingDeviceSNTP:
					if (msg.obj != null) {
						AppSetDeviceSNTPAck appSetDeviceSNTPAck = (AppSetDeviceSNTPAck) msg.obj;
						Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_adjust_the_SNTP_to) + appSetDeviceSNTPAck.SntpNameValue,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case MainActivityHandlerParams.SettingDeviceSNTPFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_adjust_SNTP_failed), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.SettingDeviceSNTPSync:
					AppControlTimeSynchronizeAck ack = (AppControlTimeSynchronizeAck) msg.obj;
					Toast.makeText(mActivity.get(), "设置sntp时间同步功能" + ack.isSntpEnable, Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.SettingDeviceSNTPSyncFailed:
					Toast.makeText(mActivity.get(), "设置sntp时间同步功能失败", Toast.LENGTH_SHORT).show();
					break;
				// The first state reply also starts the one-second tick, and each reply rebases
				// deviceCurTime on the device's own time.
				case MainActivityHandlerParams.GetDeviceState:// 获取设备状态，开启定时器，检查更新
					if (msg.obj != null) {
						SharedPreferences shared = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
						if (shared.getString(String.format("newdevice_%s", mDeviceInfo.getDID()), null) != null) {// 连接已被配置过的设备，如果是配置后须校正时间
							// The phone's local time is packed as six bytes: the year minus 2000,
							// a month made 1-based because Calendar months start at 0, then the
							// day, hour, minute and second.
							byte[] time = new byte[6];
							Calendar c = Calendar.getInstance();
							time[0] = (byte) (c.get(Calendar.YEAR) - 2000);
							time[1] = (byte) (c.get(Calendar.MONTH) + 1);
							time[2] = (byte) c.get(Calendar.DAY_OF_MONTH);
							time[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
							time[4] = (byte) c.get(Calendar.MINUTE);
							time[5] = (byte) c.get(Calendar.SECOND);
							TimeZone timeZone = TimeZone.getDefault();
							// Whole hours only: an offset of +8 h gives 8 and +5:30 gives 5
							// through integer division; zones west of UTC give negative values.
							byte GMT = (byte) (timeZone.getOffset(System.currentTimeMillis()) / ((long) (60 * 60 * 1000)));

							if (mTCPorMqtt != null) {
								AppSetDeviceTime appAdjustDeviceTime = new AppSetDeviceTime(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), time, GMT);
								mTCPorMqtt.insertItem(appAdjustDeviceTime.getData(), false);
							}
						}

						AppGetDeviceStateAck deviceStateAck = (AppGetDeviceStateAck) msg.obj;
						mDeviceInfo.setVersion(deviceStateAck.Version);
						DeviceDateTime time = new DeviceDateTime(deviceStateAck.time);
						mDeviceInfo.setDevice_time(time);
						deviceCurTime = ToolParams.getRealTime(deviceStateAck.time);
						tvDeviceTime.setText(ToolParams.DateToTimeString(deviceCurTime, false));
						if (!isStartTimer) {
							isStartTimer = true;
							timer.schedule(task, 0, 1000);
						}
						int workMode = deviceStateAck.workMode;
						int outputState = deviceStateAck.outputState;
						mDeviceInfo.setWork_mode(workMode);
						mDeviceInfo.setOutput_state(outputState);
						if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
							// Dual sockets also copy the 16 per-channel work-mode and output-state
							// entries into the arrays held by mDeviceInfo.
							System.arraycopy(deviceStateAck.workModeArray, 0, mDeviceInfo.getWork_modeArray(), 0, 16);
							System.arraycopy(deviceStateAck.outputStateArray, 0, mDeviceInfo.getOutput_stateArray(), 0, 16);
						}
						setOnOff();
						checkUpdate();
					}
					break;
				case MainActivityHandlerParams.GetDeviceStateFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_get_device_status_failed), Toast.LENGTH_SHORT).show();
					break;
				// A time-zone ack triggers a new AppControlSocket(1, ...) request.
				case MainActivityHandlerParams.SetDeviceTimeZone: {
					AppControlSocket appControlSocket = new AppControlSocket(1, mDeviceInfo.getDID() + mDeviceInfo.getPassCode());
					mTCPorMqtt.insertItem(appControlSocket.getData(), false);
					break;
				}
				case MainActivityHandlerParams.SetDeviceTimeZoneFailed:
					Toast.makeText(getApplicationContext(), R.string.socket_set_time_zone_failed, Toast.LENGTH_LONG).show();
					break;
				// This reply ends the connect phase: the spinner is dismissed and the 10-second
				// timeout cancelled, even when msg.obj is null.
				case MainActivityHandlerParams.GetDeviceParams:
					mProgressDialog.dismiss();
					connectTimeoutTimer.cancel();
					if (msg.obj != null) {
						AppGetDeviceParamsAck deviceTimeSettingAck = (AppGetDeviceParamsAck) msg.obj;
						mDeviceInfo.setCountdown_delay_time(new DeviceTime(deviceTimeSettingAck.delayTime));
						mDeviceInfo.setCountdown_duration(new DeviceTime(deviceTimeSettingAck.duration));
						mDeviceInfo.setCountdown_ValidAccess(deviceTimeSettingAck.countdownValidAccess);
						int completedMode = deviceTimeSettingAck.completedMode;
						mDeviceInfo.setCompleted_mode(completedMode);
						int completedOutputState = deviceTimeSettingAck.completedOutputState;
						mDeviceInfo.setCompleted_output_state(completedOutputState);

						updateCountdownView();
						// The device's schedule list is written to the database and read back, so
						// the view always shows the database copy, filtered by notifyTimeList.
						mDatabaseUtil.insertSocketTimeSetting(deviceTimeSettingAck.timeSettingInfos, mDID);
						notifyTimeList(mDatabaseUtil.getAllSocketTimeSetting(mDeviceInfo.getDID()));
						setOnOff();
					}
					break;
				case MainActivityHandlerParams.GetDeviceParamsFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_get_cyclic_timing_information_failed), Toast.LENGTH_SHORT)
							.show();
					break;
				// The cycle-timing ack closes the busy dialog opened by a schedule edit or toggle,
				// then refreshes the list from the device's reply.
				case MainActivityHandlerParams.DeviceCycleTiming:
					if (msg.obj != null) {
						hideSetScheduleProgress();
						AppSetDeviceCycleTimingAck deviceCycleTimingAck = (AppSetDeviceCycleTimingAck) msg.obj;
						mDatabaseUtil.insertSocketTimeSetting(deviceCycleTimingAck.timeSettingInfos, mDID);
						List<TimeSettingInfo> infos = mDatabaseUtil.getAllSocketTimeSetting(mDID);
						notifyTimeList(infos);
						Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_cycle_timing_instruction), Toast.LENGTH_LONG).show();
					}
					break;
				case MainActivityHandlerParams.DeviceCycleTimingFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_set_cyclic_timing_information_failed), Toast.LENGTH_SHORT).show();
					break;
				// The mode-change ack confirms a switch command; dual sockets spread the single
				// reported mode and state over the 16-entry arrays using the ack's channel mask.
				case MainActivityHandlerParams.DeviceModeChange:
					if (msg.obj != null) {
						AppSetDeviceModeAck deviceModeAck = (AppSetDeviceModeAck) msg.obj;
						int workMode = deviceModeAck.workMode;
						int outputState = deviceModeAck.outputState;
						mDeviceInfo.setWork_mode(workMode);
						mDeviceInfo.setOutput_state(outputState);
						if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
							ToolParams.validAccess2_16Bytes(deviceModeAck.validAccess, (byte) workMode, mDeviceInfo.getWork_modeArray());
							ToolParams.validAccess2_16Bytes(deviceModeAck.validAccess, (byte) outputState, mDeviceInfo.getOutput_stateArray());
						}
						setOnOff();

						// Stopping the animation here re-enables the switch clicks that
						// clickMasterSwitch and clickSlaveSwitch block while it runs.
						if (ProgressViewNew.isRunning) {
							mProgressView.stopAnimation();
						}
					}
					break;
				case MainActivityHandlerParams.DeviceModeChangeFailed:
					Toast.makeText(mActivity.get(), "设置手动操作和工作模式变更失败", Toast.LENGTH_SHORT).show();
					break;
				// The countdown ack sets the absolute end times, switches the device into
				// countdown mode and returns to the manual page, where the tick handler shows the
				// remaining time.
				case MainActivityHandlerParams.DeviceCountDownTiming:
					if (msg.obj != null) {
						AppSetDeviceCountDownAck deviceCountDownAck = (AppSetDeviceCountDownAck) msg.obj;
						mDeviceInfo.setCountdown_delay_time(new DeviceTime(deviceCountDownAck.delayTime));
						mDeviceInfo.setCountdown_duration(new DeviceTime(deviceCountDownAck.duration));
						mDeviceInfo.setCompleted_mode(deviceCountDownAck.completedMode);
						mDeviceInfo.setCompleted_output_state(deviceCountDownAck.completedOutputState);

						SharedPreferences.Editor editor = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE).edit();

						// Worked example from device time T: delay 00:00 and duration 01:30 give
						// mDelayLong 0 and mDurationLong T+5400 s; delay 00:10 and duration 01:00
						// give mDelayLong T+600 and mDurationLong T+4200.
						if (deviceCountDownAck.delayTime[0] == 0x00 && deviceCountDownAck.delayTime[1] == 0x00) {
							mDelayLong = 0;
							mDurationLong = (addOrMinusSecond(deviceCurTime, (deviceCountDownAck.duration[0] * 3600 + deviceCountDownAck.duration[1] * 60)))
									.getTime() / 1000;
						} else {
							mDelayLong = addOrMinusSecond(deviceCurTime, (deviceCountDownAck.delayTime[0] * 3600 + deviceCountDownAck.delayTime[1] * 60))
									.getTime() / 1000;
							mDurationLong = mDelayLong + deviceCountDownAck.duration[0] * 3600 + deviceCountDownAck.duration[1] * 60;
						}
						// Keys are the DID followed by "delay_time" or "duration", which are the
						// keys the AfterOneSecond handler reads.
						editor.putLong(mDeviceInfo.getDID() + "delay_time", mDelayLong);
						editor.putLong(mDeviceInfo.getDID() + "duration", mDurationLong);
						editor.commit();

						updateCountdownView();

						int workMode = 2;// 0x00:手动，0x01:周期定时，0x02:倒计时
						int outputState = mDeviceInfo.getOutput_state();

						if (mTCPorMqtt != null) {
							if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
								AppControlSocket appControlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(),
										mDeviceInfo.getDeviceType(), workMode, outputState, 0xffff);
								mTCPorMqtt.insertItem(appControlSocket.getData(), false);
							} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
								mDeviceInfo.setCountdown_ValidAccess(deviceCountDownAck.countdownValidAccess);
								AppControlSocket appControlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(),
										mDeviceInfo.getDeviceType(), workMode, outputState, mDeviceInfo.getCountdown_ValidAccess());
								mTCPorMqtt.insertItem(appControlSocket.getData(), false);
							}
						}
						// Checking the manual radio runs its listener, which shows page 0 and
						// repaints the switches.
						radioGroupMode.check(R.id.radio_manual);
					}
					break;
				case MainActivityHandlerParams.DeviceCountDownTimingFailed:
					Toast.makeText(mActivity.get(), getApplication().getString(R.string.socket_set_countdown_failed), Toast.LENGTH_SHORT).show();
					break;
				// Update-progress acks act only on operation state 0x02; the first ack also marks
				// the update check as done.
				case MainActivityHandlerParams.SetDeviceBin:// update
					if (msg.obj != null) {
						mIsCheckUpdate = true;
						AppSetDeviceBinAck appSetDeviceBinAck = (AppSetDeviceBinAck) msg.obj;
						if (appSetDeviceBinAck.OperationState == 0x02) {
							// At 0 % the bar creeps up by 10 per repeated ack and stops at 50,
							// since it adds only while progress is at most 40.
							if (appSetDeviceBinAck.Ratio == 0) {// 0%
								if (mProgressDialog == null) {
									showUpdateProgress(getResources().getString(R.string.socket_update_waitting), 1);
								}
								if (mProgressDialog.getProgress() <= 40) {
									mProgressDialog.setProgress(mProgressDialog.getProgress() + 10);
								}
							} else if (appSetDeviceBinAck.Ratio >= 100) {
								// At 100 % the timeout is cancelled, and after 800 ms the bar is
								// replaced by a completion dialog whose OK button shows a
								// 20-second reboot countdown.
								if (updateTimeoutTimer != null) {
									updateTimeoutTimer.cancel();
									updateTimeoutTimer = null;
								}
								if (mProgressDialog != null) {
									mProgressDialog.setProgress(100);
								}
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mProgressDialog != null && mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
											AlertDialog updateCompleteDialog = new AlertDialog.Builder(ActivitySocket.this)
													.setTitle(getResources().getString(R.string.socket_update_complete))
													.setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("OK", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// 提示倒计时20秒
															ToolParams.showDelayDialog(ActivitySocket.this,
																	getResources().getString(R.string.socket_update_reboot), 20);
														}
													}).create();
											updateCompleteDialog.show();
										}
									}
								}, 800);
							} else {
								// If no 0 % ack came first, the horizontal bar is created here
								// before the device's reported ratio is applied.
								if (mProgressDialog == null || mProgressDialog.getProgress() == 0) {// 补救措施，升级过程可能没有经过0%就开始升级了
									showUpdateProgress(getResources().getString(R.string.socket_update_waitting), 1);
								}
								mProgressDialog.setProgress(appSetDeviceBinAck.Ratio);
							}
						}
					}
					break;
				// Update-check reply: "address" is a path appended to the firmware base URL and
				// "version_code" is the newest version.
				case MainActivityHandlerParams.GetDeviceBin:
					if (msg.obj != null) {
						JSONObject jodata = (JSONObject) msg.obj;

						try {
							final String url = jodata.getString("address");
							mLastestVersion = jodata.getString("version_code");

							if (mDeviceInfo.getVersion() != null && mDeviceInfo.getVersion().compareTo(mLastestVersion) < 0) {
								// Updating is offered only over a LAN link, because the device
								// later fetches the binary from this phone's HTTP server.
								if (mDeviceInfo.getConnectStatus() != 1) {
									Toast.makeText(ActivitySocket.this, getResources().getString(R.string.socket_update_in_lan), Toast.LENGTH_LONG).show();
									break;
								}
								new AlertDialog.Builder(ActivitySocket.this).setTitle(getResources().getString(R.string.socket_get_update_bin_title))
										.setMessage(String.format(getResources().getString(R.string.socket_get_update_bin_message), mLastestVersion, mDeviceInfo.getVersion()))
										.setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The 60-second timeout covers the download and the
												// device's update, and is cancelled when the device
												// reports 100 % or the download fails.
												updateTimeoutTimer = new Timer();
												updateTimeoutTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														handler.sendEmptyMessage(MainActivityHandlerParams.FirmwareUpdateTimeout);
													}
												}, 60000);
												showUpdateProgress(getResources().getString(R.string.socket_update_download_firmware), 1);
												// The test build's package name selects the test
												// firmware host; every other build uses the normal
												// host.
												if (getPackageName().equals("com.galnetec.chinatimer.android.test")) {
													mDownloadUrl = UrlParams.getTestHostFirmwareUpdateBaseUrl() + url;
												} else {
													mDownloadUrl = UrlParams.getHostFirmwareUpdateBaseUrl() + url;
												}

												downloadBin(mDownloadUrl, "upgrade.bin");
											}
										}).setNeutralButton("Cancel", null).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// A timed-out update dismisses any progress and shows a dialog whose OK finishes
				// the activity.
				case MainActivityHandlerParams.FirmwareUpdateTimeout:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					new AlertDialog.Builder(ActivitySocket.this).setTitle(getResources().getString(R.string.socket_get_update_bin_title))
							.setMessage(getResources().getString(R.string.socket_update_timeout)).setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
					break;
				// The tick advances the local device clock by one second, and in countdown mode
				// (2) it shows the time left in the delay phase or the on phase.
				case MainActivityHandlerParams.AfterOneSecond:
					deviceCurTime = addOrMinusSecond(deviceCurTime, 1);
					tvDeviceTime.setText(ToolParams.DateToTimeString(deviceCurTime, false));
					if (mDeviceInfo.getWork_mode() == 2) {
						SharedPreferences shared = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
						long delay_time_date = shared.getLong(mDeviceInfo.getDID() + "delay_time", 0);
						long duration_date = shared.getLong(mDeviceInfo.getDID() + "duration", 0);
						long current_date = deviceCurTime.getTime() / 1000;

						// Still in the delay phase: the seconds left are shown as H:M:S, for
						// example 3725 s as 01:02:05, together with the full duration that will
						// follow.
						if (delay_time_date >= current_date) {
							long delta = delay_time_date - current_date;
							int hour = (int) (delta / 3600);
							int minute = (int) ((delta / 60) % 60);
							int second = (int) (delta % 60);
							tvSocketEventShow.setVisibility(View.VISIBLE);
							btnSocketStopCountdown.setVisibility(View.VISIBLE);
							tvSocketCountdownTimer.setVisibility(View.VISIBLE);
							tvSocketEventShow
									.setText(getResources().getString(R.string.socket_countdown_will_start) + String.format("%02d:%02d:%02d", hour, minute, second));
							tvSocketCountdownTimer.setText(mDeviceInfo.getCountdown_duration().getLongText());
						} else if (duration_date >= current_date) {
							// In the on phase the unprefixed "delay_time" preference is reset, and
							// the seconds until mDurationLong are shown.
							SharedPreferences.Editor editor = shared.edit();
							editor.putLong("delay_time", 0);
							editor.commit();
							long delta = duration_date - current_date;
							int hour = (int) (delta / 3600);
							int minute = (int) ((delta / 60) % 60);
							int second = (int) (delta % 60);
							tvSocketEventShow.setVisibility(View.GONE);
							btnSocketStopCountdown.setVisibility(View.VISIBLE);
							tvSocketCountdownTimer.setVisibility(View.VISIBLE);
							tvSocketCountdownTimer
									.setText(getResources().getString(R.string.socket_countdown_timer) + String.format("%02d:%02d:%02d", hour, minute, second));
						} else {
							// Once both phases have passed, the countdown widgets are hidden once;
							// later ticks find them already gone.
							if (tvSocketEventShow.getVisibility() == View.VISIBLE) {
								tvSocketEventShow.setVisibility(View.GONE);
								tvSocketCountdownTimer.setVisibility(View.GONE);
								btnSocketStopCountdown.setVisibility(View.GONE);
							}
						}
					} else if (mDeviceInfo.getWork_mode() == 1) {
						// In schedule mode (1) the countdown widgets are hidden if the stop button
						// is still showing.
						if (btnSocketStopCountdown.getVisibility() == View.VISIBLE) {
							tvSocketEventShow.setVisibility(View.GONE);
							tvSocketCountdownTimer.setVisibility(View.GONE);
							btnSocketStopCountdown.setVisibility(View.GONE);
						}
					} else {
						// Any other mode, manual included, shows the no-event text and hides only
						// the stop button.
						tvSocketEventShow.setText(getResources().getString(R.string.socket_no_event));
						if (btnSocketStopCountdown.getVisibility() == View.VISIBLE) {
							btnSocketStopCountdown.setVisibility(View.GONE);
						}
					}
					break;
				// The download listener sends the percentage computed in
				// onFileDownloadStatusDownloading; mProgressDialog must exist, since it was shown
				// when the download began.
				case MainActivityHandlerParams.HttpDownLoadFileProgress:
					int progress = (int) msg.obj;
					mProgressDialog.setProgress(progress);
					break;
				// The download is complete: the bar becomes the update-waiting bar, and the local
				// HTTP server starts so the device can fetch the file.
				case MainActivityHandlerParams.HttpDownLoadFileComplete:
					showUpdateProgress(getResources().getString(R.string.socket_update_waitting), 1);
					if (mHttpServer == null) {
						mHttpServer = new HttpServer();
					}
					try {
						mHttpServer.start();

						String localIP = ToolParams.getHostIP();
						if (localIP != null && mDownloadUrl != null) {
							String url;
							if (mDeviceInfo.getVersion().compareTo("01.02.09.03") <= 0 && mDeviceInfo.getDeviceType() == DeviceType.SmartSocket
									|| mDeviceInfo.getVersion().compareTo("02.00.01.03") <= 0 && mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
								url = mDownloadUrl;
							} else {
								// Points at the file the downloader saved under the external
								// download directory, served on port 8080 of the phone's IP.
								url = "http://" + localIP + ":8080" + Environment.getExternalStorageDirectory() + "/download/upgrade.bin";
							}
							if (mTCPorMqtt != null) {
								// The heartbeat stops before the update command is sent and is not
								// restarted here.
								stopHeartBear();
								AppSetDeviceBin appSetDeviceBin = new AppSetDeviceBin(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), url);
								mTCPorMqtt.insertItem(appSetDeviceBin.getData(), false);
							}
						}
					} catch (IOException e) {
						// If the server cannot start, the bar is cleared and the same failure path
						// as a failed download runs.
						mProgressDialog.dismiss();
						mProgressDialog = null;
						handler.sendEmptyMessage(MainActivityHandlerParams.HttpDownLoadFileFailed);
					}
					break;
				// The failure path cancels the 60-second update timeout and shows the timeout
				// message.
				case MainActivityHandlerParams.HttpDownLoadFileFailed:
					updateTimeoutTimer.cancel();
					Toast.makeText(ActivitySocket.this, getResources().getString(R.string.socket_update_timeout), Toast.LENGTH_LONG).show();
					break;
				// The RSSI reply only stores the signal value on the device object for other
				// screens to read.
				case MainActivityHandlerParams.GetDeviceRSSI:
					AppGetDeviceRSSIAck rssiAck = (AppGetDeviceRSSIAck) msg.obj;
					mDeviceInfo.setRssiValue(rssiAck.RssiValue);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Queued messages are removed first so ticks and replies are not handled after teardown;
		// then the timers, the transport, the downloader and the HTTP server are shut down.
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		task.cancel();
		if (mTCPorMqtt != null) {
			mTCPorMqtt.stop();
		}
		mTCPorMqtt = null;

		if (updateTimeoutTimer != null) {
			updateTimeoutTimer.cancel();
			updateTimeoutTimer = null;
		}
		if (connectTimeoutTimer != null) {
			connectTimeoutTimer.cancel();
		}

		// The listener is unregistered before release so no download callback reaches this
		// activity after it is destroyed.
		FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
		FileDownloader.release();

		if (mHttpServer != null) {
			if (mHttpServer.isAlive()) {
				mHttpServer.stop();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void initHandler() {
		handler = new MyHandler(this);
	}

	@Override
	protected void setTimingTime(boolean enabledTiming, int time, boolean isOpenLamp) {

	}

	/**
	 * Rebuilds mTimesList in place, keeping only valid entries, because the adapter reads this
	 * same list object.
	 */
	private void notifyTimeList(List<TimeSettingInfo> timeSettingInfos) {
		mTimesList.clear();
		for (int i = 0; i < timeSettingInfos.size(); i++) {
			TimeSettingInfo timeSettingInfo = timeSettingInfos.get(i);
			if (timeSettingInfo.isValid()) {
				mTimesList.add(timeSettingInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Intent_Cycle_Timing_Request_Code:
			switch (resultCode) {
			// The schedule editor returns 0 after saving to the database; the whole list is
			// reloaded from the database and pushed to the device under the busy dialog.
			case 0:
				showSetScheduleProgress();
				sendCycleTiming((List<TimeSettingInfo>) null);
				break;
			}
			break;
		case Intent_Countdown_Request_Code:
			break;
		case Intent_Socket_Set:
			switch (resultCode) {
			// Result 1 means the device record changed, for example by a rename, so the cached
			// object is replaced from the global list.
			case 1:
				mDeviceInfo = (SocketDeviceInfo) AppVariant.ctAllDeivceList.searchDevice(mDID);
				toolbarTitle.setText(mDeviceInfo.getDeviceName());
				break;
			case 2:
				// Result 2 clears the once-only flag so checkUpdate queries the server again.
				mIsCheckUpdate = false;
				checkUpdate();
				break;
			}
			break;
		}
	}

	/**
	 * Does nothing without a transport; a null list means the database copy is loaded, shown and
	 * then sent.
	 */
	private void sendCycleTiming(List<TimeSettingInfo> timeSettingInfos) {
		if (mTCPorMqtt != null) {
			if (timeSettingInfos == null) {
				timeSettingInfos = mDatabaseUtil.getAllSocketTimeSetting(mDeviceInfo.getDID());
				notifyTimeList(timeSettingInfos);
			}
			// The list is sorted through TimeSettingInfo's natural order before it is packed, so
			// the device receives slots in a fixed order.
			Collections.sort(timeSettingInfos);
			AppControlSocket appControlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(),
					timeSettingInfos);

			mTCPorMqtt.insertItem(appControlSocket.getData(), false);
		}
	}

	/**
	 * The caller has already deleted the slot from the database; any leftover entry with that
	 * number is zeroed, and a zeroed entry for the slot is appended so the device clears it too.
	 */
	private void sendCycleTiming(int parameterNo) {
		List<TimeSettingInfo> timeSettingInfos = mDatabaseUtil.getAllSocketTimeSetting(mDeviceInfo.getDID());
		notifyTimeList(timeSettingInfos);
		for (TimeSettingInfo info : timeSettingInfos) {
			if (info.getParameterNO() == parameterNo) {
				info.setStartTimeHour(0);
				info.setStartTimeMinute(0);
				info.setStartTimeSecond(0);

				info.setEndTimeHour(0);
				info.setEndTimeMinute(0);
				info.setEndTimeSecond(0);

				info.setTimeEnable((byte) 0x00);
				info.setOutputState((byte) 0x00);
			}
		}

		// All times, the enable byte and the output state are zero, so the slot is both disabled
		// and runs once.
		TimeSettingInfo deleteTimeSettingInfo = new TimeSettingInfo(parameterNo, 0, 0, 0, 0, 0, 0, (byte) 0x00, (byte) 0x00, 0);
		timeSettingInfos.add(deleteTimeSettingInfo);
		sendCycleTiming(timeSettingInfos);
	}

	/**
	 * Refreshes the countdown page from mDeviceInfo; completion modes other than 0 and 1 leave the
	 * radio group unchanged.
	 */
	private void updateCountdownView() {
		tvCountdownDelayTime.setText(mDeviceInfo.getCountdown_delay_time().getText());
		tvCountdownDuration.setText(mDeviceInfo.getCountdown_duration().getText());

		if (mDeviceInfo.getCompleted_mode() == 0x00) {
			radioGroupCompleteMode.check(R.id.radio_countdown_manual);
		} else if (mDeviceInfo.getCompleted_mode() == 0x01) {
			radioGroupCompleteMode.check(R.id.radio_countdown_schedule);
		}

		if (mDeviceInfo.getCompleted_output_state() == 0) {
			mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_off1));
		} else {
			mimgCountDownEnd.setImageDrawable(getResources().getDrawable(R.drawable.switch_on1));
		}
	}

	/**
	 * Returns the lowest unused slot among 0–19, for example 2 when slots 0, 1 and 3 are used, or
	 * -1 when all 20 are taken.
	 */
	private int getNewSocketNO() {
		int[] id = new int[20];
		List<TimeSettingInfo> infos = mDatabaseUtil.getAllSocketTimeSetting(mDeviceInfo.getDID());
		for (int i = 0; i < infos.size(); i++) {
			// Slot numbers are used directly as indexes, so each stored number must lie in 0–19.
			id[infos.get(i).getParameterNO()] = 1;
		}
		for (int i = 0; i < id.length; i++) {
			if (id[i] == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Calendar arithmetic carries over minutes, hours and days; a negative seconds value moves the
	 * time backwards.
	 */
	private Date addOrMinusSecond(Date date, int seconds) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * The dialog's OK button finishes the activity, so a connect failure always leaves this
	 * screen.
	 */
	private void showErrorDialog(final WeakReference<ActivitySocket> mActivity, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(messageId);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.get().finish();
			}
		});
		builder.show();
	}

	/**
	 * Serves the three pre-inflated pages; views are added and removed but never recreated, so
	 * their references stay valid for the activity's lifetime.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<View> mViews;

		public MyPagerAdapter(List<View> list) {
			this.mViews = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adding at index 0 has no effect on layout order, since the pager positions each page
			// itself.
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Sets or clears one channel bit in mValidAccess as a box is checked: with a mask of 0b01,
	 * checking box 2 gives 0b11 and unchecking box 1 then gives 0b10.
	 */
	private class SocketXClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			CheckBox sender = (CheckBox) v;
			if (sender.isChecked()) {
				mValidAccess |= 1 << ((Integer) sender.getTag() - 1);
			} else {
				mValidAccess &= ~(1 << ((Integer) sender.getTag() - 1));
			}
		}
	}

	/**
	 * Runs at most once until the flag is cleared; the reply arrives as GetDeviceBin.
	 */
	private void checkUpdate() {
		if (!mIsCheckUpdate) {
			mIsCheckUpdate = true;
			HttpClient.getDeviceNewBin(this, handler, mDeviceInfo.getProduceKey());
		}
	}

	/**
	 * Style 0 is a spinner with Cancel, style 1 a 0–100 bar with Cancel, and style 2 a spinner
	 * without Cancel.
	 */
	private void showUpdateProgress(String msg, int style) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = new ProgressDialog(this);
		if (style == 0 || style == 2) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			mProgressDialog.setIndeterminate(false);
		}

		// Cancel only dismisses the dialog; during a download, the next downloading callback sees
		// the dialog gone and pauses the download.
		if (style == 0 || style == 1) {
			mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mProgressDialog.dismiss();
				}
			});
		}
		// The dialog cannot be dismissed with the back key; only Cancel, when present, or code
		// closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(msg);
		mProgressDialog.show();
	}

	/**
	 * Created once and reused; it stays up until the cycle-timing ack calls
	 * hideSetScheduleProgress.
	 */
	private void showSetScheduleProgress() {
		if (mSetScheduleProgressDialog == null) {
			mSetScheduleProgressDialog = new ProgressDialog(this);
			mSetScheduleProgressDialog.setTitle(getResources().getString(R.string.socket_updating_schedule));
		}
		mSetScheduleProgressDialog.show();
	}

	/**
	 * Blocks the calling thread for one second before dismissing, and does nothing if the dialog
	 * is not showing.
	 */
	private void hideSetScheduleProgress() {
		if (mSetScheduleProgressDialog != null && mSetScheduleProgressDialog.isShowing()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSetScheduleProgressDialog.dismiss();
		}
	}

	/**
	 * Toggles every channel given by the mask, in work mode 1, based on the aggregate output
	 * state; clicks are ignored while an earlier command's animation runs.
	 */
	private void clickMasterSwitch(int validAccess) {
		if (!ProgressViewNew.isRunning && mTCPorMqtt != null) {
			// The requested state is the inverse of the cached one: 0 requests 0x01, and any other
			// value requests 0x00.
			int outputState = mDeviceInfo.getOutput_state() == 0 ? 0x01 : 0x00;
			int workMode = 0x01;
			if (mTCPorMqtt != null) {
				AppControlSocket appControlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(),
						workMode, outputState, validAccess);
				mTCPorMqtt.insertItem(appControlSocket.getData(), false);
				mProgressView.startAnimator();
			}
		}
	}

	/**
	 * Toggles a single channel, 1 or 2, using that channel's entry in the output-state array; the
	 * channel number doubles as its bit mask, 1 for bit 0 and 2 for bit 1.
	 */
	private void clickSlaveSwitch(int whichOne) {
		if (!ProgressViewNew.isRunning && mTCPorMqtt != null) {
			int outputState = mDeviceInfo.getOutput_stateArray()[whichOne - 1] == 0 ? 0x01 : 0x00;
			AppControlSocket appControlSocket = new AppControlSocket(mDeviceInfo.getDID() + mDeviceInfo.getPassCode(), mDeviceInfo.getDeviceType(), 0x01,
					outputState, whichOne);
			mTCPorMqtt.insertItem(appControlSocket.getData(), false);
			mProgressView.startAnimator();
		}
	}

	/**
	 * Repaints the manual page from the cached device state: a single socket shows one mode and
	 * one switch, and a dual socket shows "mode1/mode2" and two switches.
	 */
	private void setOnOff() {
		int outputState = mDeviceInfo.getOutput_state();
		int workMode = mDeviceInfo.getWork_mode();// 0:手动，1，周期，2倒计时
		if (mDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
			switch (workMode) {
			case 0:
				tvManualDeviceWorkMode.setText(getResources().getString(R.string.socket_workmode_manual));
				break;
			case 1:
				tvManualDeviceWorkMode.setText(getResources().getString(R.string.socket_workmode_schedule));
				break;
			case 2:
				tvManualDeviceWorkMode.setText(getResources().getString(R.string.socket_workmode_countdown));
				break;
			}

			if (outputState == 1) {
				llySocketIco.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_socket_ico_open));
				mimgOnOff2.setImageDrawable(getResources().getDrawable(R.drawable.switch_enabled_ico));
			} else {
				llySocketIco.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_socket_ico_close));
				mimgOnOff2.setImageDrawable(getResources().getDrawable(R.drawable.switch_disabled_ico));
			}
		} else if (mDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
			String workmodeText = "";
			// Entries 0 and 1 of the 16-entry arrays are the two channels; unknown modes add no
			// text.
			switch (mDeviceInfo.getWork_modeArray()[0]) {
			case 0:
				workmodeText = getResources().getString(R.string.socket_workmode_manual);
				break;
			case 1:
				workmodeText = getResources().getString(R.string.socket_workmode_schedule);
				break;
			case 2:
				workmodeText = getResources().getString(R.string.socket_workmode_countdown);
				break;
			}

			switch (mDeviceInfo.getWork_modeArray()[1]) {
			case 0:
				workmodeText += "/" + getResources().getString(R.string.socket_workmode_manual);
				break;
			case 1:
				workmodeText += "/" + getResources().getString(R.string.socket_workmode_schedule);
				break;
			case 2:
				workmodeText += "/" + getResources().getString(R.string.socket_workmode_countdown);
				break;
			}
			tvManualDeviceWorkMode.setText(workmodeText);

			if (mDeviceInfo.getOutput_stateArray()[0] == 1) {
				mimgOnOff1.setImageDrawable(getResources().getDrawable(R.drawable.switch_enabled_ico));
			} else {
				mimgOnOff1.setImageDrawable(getResources().getDrawable(R.drawable.switch_disabled_ico));
			}

			if (mDeviceInfo.getOutput_stateArray()[1] == 1) {
				mimgOnOff2.setImageDrawable(getResources().getDrawable(R.drawable.switch_enabled_ico));
			} else {
				mimgOnOff2.setImageDrawable(getResources().getDrawable(R.drawable.switch_disabled_ico));
			}

			// Reloading the mask here discards unsaved check-box changes on the countdown page
			// each time state is repainted.
			mValidAccess = mDeviceInfo.getCountdown_ValidAccess();// 倒计时对通道控制的有效位
			if ((mValidAccess & 0x01) == 1) {
				mcbNum1.setChecked(true);
			} else {
				mcbNum1.setChecked(false);
			}

			if (((mValidAccess >> 1) & 0x01) == 1) {
				mcbNum2.setChecked(true);
			} else {
				mcbNum2.setChecked(false);
			}
		}

		// Always runs last, so the socket icon follows the aggregate output state for both device
		// types.
		if (mDeviceInfo.getOutput_state() == 1) {
			llySocketIco.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_socket_ico_open));
		} else {
			llySocketIco.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_socket_ico_close));
		}
	}

	/**
	 * Runs on the Timer thread and only posts AfterOneSecond, leaving all view work to the
	 * handler.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			android.os.Message message = new android.os.Message();
			message.what = MainActivityHandlerParams.AfterOneSecond;
			handler.sendMessage(message);
		}
	};

	/**
	 * Must run after initHandler, since the registered listener posts to handler; the download
	 * directory matches the path the local HTTP server later serves.
	 */
	private void initFileDownload() {
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
		builder.configFileDownloadDir(Environment.getExternalStorageDirectory() + "/download/"); // 配置下载路径
		builder.configDownloadTaskSize(1); // 配置同时下载任务数量
		builder.configRetryDownloadTimes(0); // 配置下载失败时尝试重试的次数
		builder.configDebugMode(true); // 开启调试模式
		// 25 000 ms connect timeout for the firmware download.
		builder.configConnectTimeout(25000);
		FileDownloadConfiguration configuration = builder.build(); // 构建出配置
		FileDownloader.init(configuration); // 初始化
		FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
	}

	/**
	 * Set when the user accepts an update; the completion handler reuses it as the remote URL for
	 * older firmware.
	 */
	String mDownloadUrl = null;

	/**
	 * Turns download callbacks into handler messages: progress, completion and failure; the other
	 * states are ignored.
	 */
	private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

		@Override
		public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
		}

		@Override
		public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
			// A dismissed bar means the user cancelled, so every download pauses and the update
			// timeout stops.
			if (!mProgressDialog.isShowing()) {
				FileDownloader.pauseAll();
				updateTimeoutTimer.cancel();
			}
			if (remainingTime >= 0) {
				Message msg = new Message();
				msg.what = MainActivityHandlerParams.HttpDownLoadFileProgress;
				// Estimates the percentage done from remaining time times speed over file size: 10
				// s left at speed 50 on a 1 024 000-byte file gives 100 − 50 = 50.
				msg.obj = (int) (100 - (remainingTime * downloadSpeed / (float) downloadFileInfo.getFileSize() * 1024 * 100));
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		}

		// Completion starts the local server and the device-update step in the handler.
		@Override
		public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
			handler.sendEmptyMessage(MainActivityHandlerParams.HttpDownLoadFileComplete);
		}

		// Failure cancels the update timeout, which must therefore already have been armed.
		@Override
		public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
			handler.sendEmptyMessage(MainActivityHandlerParams.HttpDownLoadFileFailed);
		}
	};

	/**
	 * Deleting may succeed or fail; either way the URL is detected again, a new file is created
	 * and started, an existing record is resumed, and a failed detect leaves the progress dialog
	 * to the 60-second timeout.
	 */
	private void downloadBin(final String versionUrl, final String versionName) {// 先删除旧的下载记录，再重新下载
		// 最后下载的名称不应该是最新的版本号，而是一个固定的upgrade.bin的名称。
		FileDownloader.delete(versionUrl, true, new OnDeleteDownloadFileListener() {

			@Override
			public void onDeleteDownloadFileSuccess(DownloadFileInfo arg0) {

				FileDownloader.detect(versionUrl, new OnDetectBigUrlFileListener() {
					@Override
					public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
						// The file is always saved as upgrade.bin in the configured directory,
						// whatever name the server suggests.
						FileDownloader.createAndStart(url, saveDir, "upgrade.bin");
					}

					@Override
					public void onDetectUrlFileExist(String url) {
						FileDownloader.start(url);// 继续开始下载
					}

					@Override
					public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
						// do nothing
					}
				});
			}

			@Override
			public void onDeleteDownloadFilePrepared(DownloadFileInfo arg0) {

			}

			// A failed delete still proceeds with the same detect and start steps as a successful
			// one.
			@Override
			public void onDeleteDownloadFileFailed(DownloadFileInfo arg0, DeleteDownloadFileFailReason arg1) {
				FileDownloader.detect(versionUrl, new OnDetectBigUrlFileListener() {
					@Override
					public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
						FileDownloader.createAndStart(url, saveDir, "upgrade.bin");
					}

					@Override
					public void onDetectUrlFileExist(String url) {
						FileDownloader.start(url);// 继续开始下载
					}

					@Override
					public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
						// do nothing
					}
				});
			}
		});
	}
}
