/*
 * Multi-step screen that sends the phone's current Wi‑Fi name and a password the user types to a
 * nearby device, using the Espressif ESPTouch library. Clicks on the next-step view move stepNum
 * from 1 to 2. That first step checks the network once and registers a receiver for "net_change"
 * broadcasts, and both set netState, mCurrentSSID and the shown network text. Step 3 opens only
 * when netState is 2 and a password has been typed. The connect view runs EsptouchAsyncTask3 after
 * a location permission check. A successful run saves the SSID and password in galnetec.config and
 * sets result 1. onDestroy unregisters the receiver and dismisses any progress dialog.
 */
package com.mimedex.activity.wificonfig;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.params.ToolParams;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityWifiConfig extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "EsptouchDemoActivity";
    private ProgressDialog mProgressDialog;
    private EspWifiAdminSimple mWifiAdmin;
    private TextView textNextStep;
    private TextView textConnection;
    private TextView textWifiName;
    private EditText editWifiPassword;
    /**
     * Wizard position, 1 or 2. Step 3 is shown only by visibility changes, and by then the
     * next-step view is hidden, so this counter never goes past 2.
     */
    private int stepNum;
    private LinearLayout linelayoutStep2;
    private LinearLayout linelayoutStep3;
    /**
     * The raw string returned by WifiInfo.getSSID. It is compared with the saved SSID to prefill
     * the password, and it is what onPostExecute saves, so the stored and compared forms always
     * match.
     */
    private String mCurrentSSID;
    private BroadcastReceiver netReceiver;
    private String netInfo;
    /**
     * 0 means no usable Wi‑Fi, which includes a refused 5 GHz network; 1 means mobile data only; 2
     * means a supported Wi‑Fi connection. Only 2 lets step 2 advance.
     */
    private int netState;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        initViews();
        initEvents();
        mWifiAdmin = new EspWifiAdminSimple(this);
        // The result stays 0 unless a configuration succeeds, when onPostExecute replaces it with
        // 1, so the caller can tell whether a device was set up.
        setResult(0);
    }
    private void initViews() {
        linelayoutStep2 = (LinearLayout) findViewById(R.id.linearlayout_step2);
        linelayoutStep3 = (LinearLayout) findViewById(R.id.linearlayout_step3);
        textWifiName = (TextView) findViewById(R.id.text_wifi_name);
        textNextStep = (TextView) findViewById(R.id.text_next_step);
        textConnection = (TextView) findViewById(R.id.text_connection);
        editWifiPassword = (EditText) findViewById(R.id.edit_wifi_password);
        stepNum = 1;
        mToolbar = (Toolbar) findViewById(R.id.activity_add_equipment_toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
    }
    private void initEvents() {
        textNextStep.setOnClickListener(this);
        textConnection.setOnClickListener(this);
        toolBarClickListen();
    }
    public void toolBarClickListen(){
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go back
                ActivityWifiConfig.this.finish();
            }
        });

        // Every menu item click is reported as handled, and no item triggers any action.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_next_step:
                // The current state is read once right away, then the receiver keeps it up to date
                // while the screen is open. This branch runs only once because stepNum becomes 2,
                // so the receiver is registered a single time.
                if(stepNum==1){ //第一步到第二步
                    linelayoutStep2.setVisibility(View.VISIBLE);
                    stepNum=2;
                    initNetWorkState();
                    initNetWorkStateReceiver();
                }else if(stepNum==2){//第二步到第三步
                    // The network check comes first, then only the password length is checked. Any
                    // non-empty password reveals step 3 and swaps the next-step view for the
                    // connect view.
                    if(netState==2){
                        if(editWifiPassword.getText().toString().length()==0){
                            Toast.makeText(this,getResources().getString(R.string.wificonfig_wifi_password_empty), Toast.LENGTH_SHORT).show();
                        }else{
                            linelayoutStep3.setVisibility(View.VISIBLE);
                            textConnection.setVisibility(View.VISIBLE);
                            textNextStep.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.wificonfig_invalid_ssid), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.text_connection:
                // On M and later both location permissions must be granted. OR-ing the two checks
                // works because PERMISSION_GRANTED is 0 and a denial is -1: granted|granted gives
                // 0, while any denial leaves -1 and takes the request branch.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissionCheck|= checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if(permissionCheck== PackageManager.PERMISSION_GRANTED){
                        // Arguments reach doInBackground by position: SSID, BSSID, password, the
                        // hidden flag "NO", and a wanted result count of 1.
                        String apSsid = mWifiAdmin.getWifiConnectedSsid();
                        String apPassword = editWifiPassword.getText().toString();
                        String apBssid = mWifiAdmin.getWifiConnectedBssid();
                        String isSsidHiddenStr = "NO";
                        String taskResultCountStr = Integer.toString(1);
                        EsptouchAsyncTask3 mEsptouchAsyncTask = new EsptouchAsyncTask3();
                        mEsptouchAsyncTask.execute(apSsid, apBssid, apPassword, isSsidHiddenStr, taskResultCountStr);
                    }else{
                        // After this request the user must tap connect again. The 125 handler
                        // below only reacts to a denial and never starts the task itself.
                        requestPermissions(new String[] {  Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, },
                            125);
                    }
                }else{
                    String apSsid = mWifiAdmin.getWifiConnectedSsid();
                    String apPassword = editWifiPassword.getText().toString();
                    String apBssid = mWifiAdmin.getWifiConnectedBssid();
                    String isSsidHiddenStr = "NO";
                    String taskResultCountStr = Integer.toString(1);
                    EsptouchAsyncTask3 mEsptouchAsyncTask = new EsptouchAsyncTask3();
                    mEsptouchAsyncTask.execute(apSsid, apBssid, apPassword, isSsidHiddenStr, taskResultCountStr);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The app-defined "net_change" broadcast carries a net_type extra with the same 0/1/2 meaning
     * as netState, and a missing extra counts as 0. netInfo is cleared first, so any other value
     * leaves netState unchanged and shows an empty name.
     */
    private void initNetWorkStateReceiver() {
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                netInfo = "";
                switch (intent.getIntExtra("net_type", 0)) {
                    case 0:
                        netState = 0;
                        netInfo = context.getResources().getString(R.string.wificonfig_no_wifi);
                        break;
                    case 1:
                        netState = 1;
                        netInfo = context.getResources().getString(R.string.wificonfig_mobile_network);
                        break;
                    case 2:
                        // 5 GHz networks are refused: netState becomes 0 so step 2 cannot advance,
                        // and a warning dialog explains why. The dialog's only button just closes
                        // it.
                        if(!ToolParams.isWifi5G(ActivityWifiConfig.this)){
                            netState = 2;
                            WifiManager mWifiManager =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                            mCurrentSSID= wifiInfo.getSSID();
                            netInfo = getResources().getString(R.string.wificonfig_step2_wifiname) + mCurrentSSID;
                            SharedPreferences config =ActivityWifiConfig.this.getSharedPreferences("galnetec.config", 0);
                            String ssid = config.getString("SSID","");
                            String ssid_password = config.getString("SSID_PASSWORD","");
                            // A saved password is filled in only when the current SSID equals the
                            // one stored after an earlier successful run, so the user does not
                            // have to retype it for the same network.
                            if(mCurrentSSID!=null && mCurrentSSID.equals(ssid)){
                                editWifiPassword.setText(ssid_password);
                            }
                        }else{
                            netInfo =getResources().getString(R.string.wificonfig_no_wifi);
                            netState = 0;
                            AlertDialog alertDialog = new AlertDialog.Builder(context).
                                    setIcon(android.R.drawable.ic_dialog_alert).
                                    setTitle(getResources().getString(R.string.tip_warning)).
                                    setMessage(getResources().getString(R.string.wificonfig_not_support)).
                                    setNegativeButton(getResources().getString(R.string.tip_ok), null).
                                    create();
                            alertDialog.show();
                        }
                        break;
                }
                textWifiName.setText(netInfo);
            }
        };
        IntentFilter filter = new IntentFilter("net_change");
        registerReceiver(netReceiver, filter);
    }
    private void initNetWorkState() {
        netInfo="";
        ConnectivityManager connectivityManager =(ConnectivityManager)ActivityWifiConfig.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for mobile on devices without telephony, so mobConnected
        // checks for null before asking isConnected.
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
        // When mobile and Wi‑Fi are both connected, no branch matches. netState keeps its previous
        // value, which is 0 on the first check, and the shown text is empty.
        if(!mobConnected && !wifiNetInfo.isConnected()){
            netState = 0;
            netInfo = getResources().getString(R.string.wificonfig_no_wifi);
        }else if(mobConnected && !wifiNetInfo.isConnected()){
            netState = 1;
            netInfo = getResources().getString(R.string.wificonfig_mobile_network);
        }else if(!mobConnected && wifiNetInfo.isConnected()){
            if(!ToolParams.isWifi5G(ActivityWifiConfig.this)){
                netState = 2;
                WifiManager mWifiManager =  (WifiManager)getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                mCurrentSSID= wifiInfo.getSSID();
                netInfo = getResources().getString(R.string.wificonfig_step2_wifiname) + mCurrentSSID;
                SharedPreferences config =ActivityWifiConfig.this.getSharedPreferences("galnetec.config", 0);
                String ssid = config.getString("SSID","");
                String ssid_password = config.getString("SSID_PASSWORD","");
                if(mCurrentSSID!=null && mCurrentSSID.equals(ssid)){
                    editWifiPassword.setText(ssid_password);
                }
            }else{
                netInfo =getResources().getString(R.string.wificonfig_no_wifi);
                netState = 0;
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityWifiConfig.this).
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setTitle(getResources().getString(R.string.tip_warning)).
                        setMessage(getResources().getString(R.string.wificonfig_not_support)).
                        setNegativeButton(getResources().getString(R.string.tip_ok), null).
                        create();
                alertDialog.show();
            }
        }
        textWifiName.setText(netInfo);
    }
    
    /**
     * Runs the ESPTouch broadcast off the UI thread. mLock guards mEsptouchTask, so the cancel
     * button either sees null before the task exists or interrupts a task that is fully set up
     * with its listener.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be closed with back. Its positive button starts out as
            // cancel and interrupts the running task, and it does nothing if doInBackground has
            // not created the task yet.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog = new ProgressDialog(ActivityWifiConfig.this);
                    mProgressDialog.setMessage(ActivityWifiConfig.this.getResources().getString(R.string.esptouch_configuring));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,ActivityWifiConfig.this.getResources().getString(R.string.tip_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized (mLock) {
                                        if (EsptouchAsyncTask3.this.mEsptouchTask != null) {
                                            EsptouchAsyncTask3.this.mEsptouchTask.interrupt();
                                        }
                                    }
                                }
                            });
                    mProgressDialog.show();
                }
            });
        }
        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            synchronized (mLock) {
                // The SSID is passed through getWifiConnectedSsidAscii before use. Only the exact
                // text "YES" marks the SSID as hidden, and any other value means it is visible.
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                // The count comes from the fifth argument, 1 here, and tells executeForResults how
                // many device results to wait for.
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, ActivityWifiConfig.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // This call runs outside the lock so that the cancel button can take the lock and
            // interrupt the task while the call blocks.
            return mEsptouchTask.executeForResults(taskResultCount);
        }
        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // The dialog is gone once the screen is destroyed; the result is still saved.
            if (mProgressDialog != null) {
                // The positive button is re-enabled and relabelled as confirm for every outcome,
                // so the user can close the dialog after a failure or a cancel.
                mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(ActivityWifiConfig.this.getResources().getString(R.string.esptouch_buttontext_confirm));
            }
            // Only the first result decides what happens. A cancelled result, from the cancel
            // button, skips everything below and leaves the dialog open with its confirm button.
            IEsptouchResult firstResult = result.get(0);

            if (!firstResult.isCancelled()) {
                int count = 0;
                final int maxDisplayCount = 5;
                // On success the dialog is dismissed, the current SSID, the typed password and the
                // time are committed, and result 1 is set for the caller. This is the only place
                // SSID and SSID_PASSWORD are written, and the network checks read them to prefill
                // the password next time.
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Smart Configuration success, bssid = " + resultInList.getBssid() + ",InetAddress = "
                                + resultInList.getInetAddress().getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    //保存配置过的账号密码
                    SharedPreferences config =ActivityWifiConfig.this.getSharedPreferences("galnetec.config", 0);
                    SharedPreferences.Editor editor =config.edit();
                    editor.putString("SSID",mCurrentSSID);
                    editor.putString("SSID_PASSWORD",editWifiPassword.getText().toString());
                    editor.putLong("LAST_CONFIG_TIME", System.currentTimeMillis());
                    editor.commit();
                    setResult(1);
                    if (mProgressDialog != null) {
                        ToolParams.showDelayDialog(ActivityWifiConfig.this,ActivityWifiConfig.this.getResources().getString(R.string.wificonfig_delay_dialog),10);
                    }
                } else if (mProgressDialog != null) {
                    // On failure the dialog stays open and shows the failure message, and the
                    // confirm button set above closes it.
                    mProgressDialog.setMessage(ActivityWifiConfig.this.getResources().getString(R.string.wificonfig_fail));
                }
            }
        }
    }
    /**
     * The library calls this once for each device it finds, separately from the final result list.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            ActivityWifiConfig.this.onEsptouchResultAddedPerform(result);
        }
    };
    private void onEsptouchResultAddedPerform(final IEsptouchResult result) {
        // The toast is posted through runOnUiThread so it shows whichever thread the library calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = "The device is connected to the wifi";
                Toast.makeText(ActivityWifiConfig.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only after step 1 was passed, hence the null check. Clearing the
        // field prevents a second unregister.
        if(netReceiver!=null){
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        // Dismissing here closes a dialog that is still open when the screen goes away. Setting
        // the field to null makes onPostExecute skip the dialog updates but still save a
        // successful result.
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 125: {
                // Both permissions start out as granted and are overwritten with the actual
                // answers, so a permission missing from the reply counts as granted. If both are
                // granted nothing runs, and the user taps connect again. A denial of either one
                // shows a dialog explaining why location is needed.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        &&perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ToolParams.popPermissionAlterDialog(ActivityWifiConfig.this,
                            getResources().getString(R.string.permission_describe_location),
                            getResources().getString(R.string.permission_describe_location_error));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
