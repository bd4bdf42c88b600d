/*
 * Splash screen that reads the saved login settings, starts log collection, and after a two-second
 * pause sends the user either to sign-in or through an automatic login. onCreate loads the private
 * preference file galnetec.config into fields, builds the extra log fields and then calls
 * AutoLogin. AutoLogin picks a message code and posts it from a background thread. The shared
 * handler acts on that code on the main thread: code 0 opens sign-in, and code 1 starts a network
 * login with the stored credentials, passing the handler itself as the reply target. The login and
 * 121 cases record LOGIN_AUTO and open the next screen, and every route ends by finishing this
 * activity.
 */
package com.mimedex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.params.ToolParams;
import com.eltetor.list.main.CityModel;
import com.qihoo.linker.logcollector.LogCollector;

import java.util.HashMap;
import java.util.Map;

public class ActivityWelcome extends Activity {
	private boolean isFirstin = false;
    private boolean isLogin = false;
    private String username="";
    private String password="";
    SharedPreferences userInfo;
    private CityModel currentCityModel; //日志上传记录

    /**
     * The handler is created on the main thread, so messages posted by the sleeping threads in
     * AutoLogin run here on the UI thread, where starting activities and finishing this one is
     * allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //第一次开启；未登录过
                    Intent intent = new Intent(ActivityWelcome.this, ActivitySignIn.class);
                    startActivity(intent);
                    ActivityWelcome.this.finish();
                    break;
                case 1:
                    //已经登录过，并设置自动登录
                    HttpClient httpClient = new HttpClient();
                    // The handler passes itself to doLogin, and the login and 121 cases below
                    // handle the outcome. The username is the field as changed in onCreate, so a
                    // phone-style name already carries its region prefix.
                    httpClient.doLogin(ActivityWelcome.this, username, password, ToolParams.getTelephoneId(ActivityWelcome.this), this);
                    break;
                // On success LOGIN_AUTO is committed as true before the main screen starts, so the
                // next launch takes the code 1 route again.
                case MainActivityHandlerParams.login:
                    Intent mainIntent = new Intent(ActivityWelcome.this, ActivityMain.class);
                    SharedPreferences.Editor mEditor1 = userInfo.edit();
                    mEditor1.putBoolean("LOGIN_AUTO", true);
                    mEditor1.commit();
                    startActivity(mainIntent);
                    ActivityWelcome.this.finish();
                	break;
                case 121:
                    //自动登录失败
                    SharedPreferences.Editor mEditor2 = userInfo.edit();
                    mEditor2.putBoolean("LOGIN_AUTO", false);
                    mEditor2.commit();
                    //进入登陆页面
                    Intent signInIntent = new Intent(ActivityWelcome.this, ActivitySignIn.class);
                    startActivity(signInIntent);
                    ActivityWelcome.this.finish();
                	break;

            }
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Everything is kept in galnetec.config, the same private preference file that
        // ActivityWifiConfig reads and writes for Wi‑Fi settings.
        userInfo = getSharedPreferences("galnetec.config", ActivityWelcome.MODE_PRIVATE);
        isFirstin = userInfo.getBoolean("first_open", true);
        isLogin = userInfo.getBoolean("LOGIN_AUTO", false);
        username = userInfo.getString("LOGIN_USERNAME", "");
        password = userInfo.getString("LOGIN_PASSWORD", "");
        currentCityModel = new CityModel(getResources().getString(R.string.language));
        // The defaults apply when no region has been saved, so the prefix added below falls back
        // to "86".
        currentCityModel.setRegionCode(userInfo.getString("REGION_CODE", "86"));
        currentCityModel.setRegionName(userInfo.getString("REGION_NAME", "中国"));
        currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME", "China"));
        //上传日志文件
        Map<String, String> extMapEntry = new HashMap<String, String>();
        // Usernames that are not emails get the region code put in front. The changed field goes
        // into the log fields and is also what the code 1 login sends. For example, region "86"
        // with username "12345" becomes "8612345", and an email stays as it is. An empty username
        // adds no entry, so logs are uploaded without a username.
        if(!username.isEmpty()){
            if(!ToolParams.isEmail(username)){
                username = currentCityModel.getRegionCode() + username;
            }
            extMapEntry.put("username", username);
        }
        boolean isDebug = false;
        LogCollector.setDebugMode(isDebug);

        // On Android M and later, log collection starts only if READ_PHONE_STATE is already
        // granted. Nothing here asks for it, so without it no upload happens on those versions.
        // Older versions always start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if(permissionCheck==PackageManager.PERMISSION_GRANTED){
                LogCollector.init(getApplicationContext(), "http://logs.example:8080/struts_test/Upload",extMapEntry);
                LogCollector.upload(true);      //是否仅wifi下才进行日志上传
            }
        }else{
            LogCollector.init(getApplicationContext(), "http://logs.example:8080/struts_test/Upload",extMapEntry);
            LogCollector.upload(true);      //是否仅wifi下才进行日志上传
        }
        AutoLogin();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void changeSystemStatusBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.custom_status_bar_color));
    }
    //测试，奔溃测试
    private void causeCrash(){
        String test=null;
        String[] munber=test.split("1");
    }
    private void AutoLogin() {
        // The route is chosen from FIRST_IN and LOGIN_AUTO, read fresh from the preferences.
        boolean isFirstin = userInfo.getBoolean("FIRST_IN", true);
        boolean isLogin = userInfo.getBoolean("LOGIN_AUTO", false);
        final SharedPreferences.Editor mEditor = userInfo.edit();
        // On the first run the stored credentials and auto-login are reset and committed
        // synchronously. After two seconds code 0 opens sign-in, and that message is sent even if
        // the sleep is interrupted.
        if (isFirstin) {
            mEditor.putBoolean("FIRST_IN", false);
            mEditor.putString("LOGIN_USERNAME", "");
            mEditor.putString("LOGIN_PASSWORD", "");
            mEditor.putBoolean("LOGIN_AUTO", false);
            mEditor.commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();

        } else {
            // On later runs, code 0 is sent after the same delay when auto-login is off. When it
            // is on, code 1 is sent to log in with the stored username and password.
            if (!isLogin) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);

                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                }).start();

            }
        }
    }
    private void uploadLogFile(){
        boolean isWifiOnly = true;
        LogCollector.upload(isWifiOnly);
    }
}
