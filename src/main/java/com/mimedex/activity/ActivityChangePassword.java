/*
 * Lets a signed-in user change their account password. onCreate opens the "galnetec.config"
 * preferences and sets up the views. The submit button runs toChangePassword, which checks the
 * three fields and passes the request to HttpClient along with the handler. The handler later acts
 * on the failure, timeout or success message. The progress dialog is shown just before the request
 * and dismissed in every result case the handler lists. On success the new password is saved back
 * into the same preferences the saved-login keys live in.
 */
package com.mimedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.params.ToolParams;
import com.mimedex.sql.DatabaseUtil;
import com.eltetor.list.main.CityModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePassword extends Activity {

    private EditText etPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private Button btSubmint;

    private Toolbar mToolbar;

    /**
     * Holds the region code that is put in front of phone-number user IDs. initViews fills it from
     * preferences and uses code "86" when none is saved.
     */
    private CityModel currentCityModel;
    SharedPreferences userInfo;
    // 加载过程提示
    private ProgressDialog loadingDialog;
    private HttpClient httpClient = new HttpClient();
    private DatabaseUtil mDatabaseUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        loadingDialog = new ProgressDialog(ActivityChangePassword.this);
        loadingDialog.setTitle(R.string.change_password_progress_title);

        // Must be read before initViews, which builds currentCityModel from these preferences.
        userInfo = getSharedPreferences("galnetec.config",
                Context.MODE_PRIVATE);

        initViews();
        initEvents();
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));

        etPassword = (EditText) findViewById(R.id.etPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btSubmint = (Button) findViewById(R.id.btSubmit);

        currentCityModel = new CityModel(getResources().getString(R.string.language));
        currentCityModel.setRegionCode(userInfo.getString("REGION_CODE","86"));
        currentCityModel.setRegionName(userInfo.getString("REGION_NAME","中国"));
        currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME","China"));
    }


    private void initEvents() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btSubmint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChangePassword();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast: the
     * old password is not blank, the new password is 6 to 20 characters after trimming, the new
     * and confirmation fields are equal, and a network is available.
     */
    protected void toChangePassword() {
        String pwd = etPassword.getText().toString();
        String newpwd = etNewPassword.getText().toString();
        String pwdc = etConfirmPassword.getText().toString();
        // Built before any check so it is ready once all checks pass. The confirmation field is
        // sent as NEW_PWD; it equals the new-password field whenever the request is actually made.
        JSONObject data = new JSONObject();
        try {
            data.put("OLD_PWD", pwd);
            data.put("NEW_PWD", pwdc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String USER_ID = userInfo.getString("LOGIN_USERNAME", "");
        if (pwd != null && pwd.trim().length() != 0) {
            // The length counts trimmed text, but the equality check below compares the untrimmed
            // text. For example "abcde" (5 characters) is rejected here.
            if (newpwd != null && newpwd.trim().length() >= 6 && newpwd.trim().length() <= 20) {
                if (!newpwd.equals(pwdc)) {
                    Toast.makeText(getApplicationContext(),
                            getApplication().getString(R.string.register_comfirm_password),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (ToolParams.isNetWork(getApplicationContext())) {
                        loadingDialog.show();
                        // A saved name that is not an e-mail address is treated as a phone number
                        // and gets the region code in front. For example "13800000000" with the
                        // default code becomes "8613800000000".
                        if (!ToolParams.isEmail(USER_ID)) {
                            USER_ID = currentCityModel.getRegionCode() + USER_ID;
                        }

                        // The result does not come back here; it arrives later as a message on
                        // handler, so the dialog stays open until then.
                        HttpClient.changeUserPassword(USER_ID, pwd,
                                data, handler);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getApplication().getString(R.string.register_server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        getApplication().getString(R.string.register_invalid_password),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getApplication().getString(R.string.change_password_oldpassword_isnull),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the thread that created
     * the activity, where dialogs and toasts may be used. Any message code not listed falls to
     * default and leaves the dialog showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MainActivityHandlerParams.changePasswordFailed:
                    loadingDialog.dismiss();
                    Toast.makeText(ActivityChangePassword.this,
                            getApplication().getString(R.string.change_password_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MainActivityHandlerParams.changePasswordTimeout:
                    loadingDialog.dismiss();
                    Toast.makeText(ActivityChangePassword.this,
                            getApplication().getString(R.string.change_password_timeout),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MainActivityHandlerParams.changePasswordSuccess:
                    loadingDialog.dismiss();
                    SharedPreferences.Editor editor = userInfo.edit();
                    // Reads the new-password field again rather than the value that was sent, and
                    // saves it so the next automatic login uses it.
                    editor.putString("LOGIN_PASSWORD", etNewPassword.getText().toString());
                    editor.putBoolean("LOGIN_AUTO", true);
                    // commit writes the preferences synchronously before the activity closes.
                    editor.commit();
                    Toast.makeText(ActivityChangePassword.this,
                            getResources().getString(R.string.change_password_toast_success),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
