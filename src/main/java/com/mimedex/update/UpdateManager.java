/*
 * Checks a remote server for a newer build of the running app, asks the user whether to fetch it,
 * downloads the package to external storage and starts the system installer. checkUpdateInfo reads
 * the installed version and queries the server on a worker thread, which stores the reply in
 * fields. That worker then sends a message code to a Handler built in the constructor, and
 * handleMessage shows the prompt on the thread that created the manager. Accepting the prompt
 * builds the progress dialog and calls downFile, whose worker writes the file and hands control
 * back to the Handler for installation. The fields are shared between threads, so each reply value
 * is stored before its message is sent.
 */
package com.mimedex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    public UpdateManager(Activity act) {
        mAct=act;

        // Handler() binds to the Looper of the thread running this constructor, so the manager
        // must be created on the UI thread; the no-argument constructor throws on a thread without
        // a Looper. Every dialog and toast below then runs on that thread.
        mHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case IS_LASTEST:
                    {
                        Toast.makeText(mAct,"Current version is lastest",Toast.LENGTH_SHORT).show();
                    }break;
                    case UPDATE_VALID:{
                        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                        builder.setTitle("App Update");
                        // newSize is held in kilobytes, so dividing by 1024 gives megabytes: a
                        // filesize of 5,242,880 bytes becomes a newSize of 5120 and prints as
                        // 5.00MB.
                        String updateMsg=String.format("Current Version：%s\nLastest Version：%s\nSize：%.2fMB\nUpdate contents：\n%s\nWhether to download？",oldVername,newVerName,newSize/1024f,updateContent);
                        builder.setMessage(updateMsg);
                        // 确定按钮监听
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭对话框
                                dialog.dismiss();
                                // Reset before each download so that a cancel from an earlier
                                // attempt doesn't stop the new download at its first chunk.
                                updateCancel=false;

                                //下载提示框
                                pBar=new ProgressDialog(mAct);
                                pBar.setTitle("Downloading");
                                pBar.setMessage("Please wait ...");
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // The bar counts kilobytes to match the count/1024 values the
                                // download loop reports: with a newSize of 5120, 2,097,152 bytes
                                // read shows as 2048 of 5120.
                                pBar.setMax((int)newSize);
                                pBar.setProgressNumberFormat(String.format("%.2fMB/%.2fMB",0f,newSize/1024f));
                                // Back presses can't close the dialog; the Cancel button only
                                // raises updateCancel, which the download thread checks before
                                // writing each chunk.
                                pBar.setCancelable(false);
                                pBar.setButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateCancel=true;
                                    }
                                });
                                //下载文件
                                downFile();
                            }
                        });
                        // 取消按钮
                        builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭对话框
                                dialog.dismiss();
                            }
                        });
                        noticeDialog = builder.create();
                        noticeDialog.show();
                    }break;
                    case DOWN_UPDATE:
                    {
                        mProgress.setProgress(progress);
                    }
                    break;
                    case DOWN_OVER:
                    {
                        installApk();
                    }
                    break;
                    case APK_ADDRESS_ERROR:
                    {
                        // The download thread sends this code for a non-200 reply or a network
                        // failure; downFile showed pBar before that thread started.
                        pBar.dismiss();
                        Toast.makeText(mAct,"Download failed",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        };
    }

    private Activity mAct;
    /* 更新保存的路径 */
    private static final String savePath = "zhoa/update/";
    /**
     * A relative path, resolved under the external storage root both when downFile writes the file
     * and when installApk reads it, so the two must stay in step.
     */
    private static final String saveFileName = savePath
            + "chinatimer.apk";

    private String newVerName="";
    /**
     * Kilobytes: the server's filesize divided by 1024 with integer truncation, so a size under
     * 1024 bytes becomes 0.
     */
    private long newSize=1;    //新版本大小
    private int newVersion=0;
    private String newApkUrl="";
    private String updateContent="";

    private String oldVername;
    private int oldVersion=0;

    /**
     * Message codes sent from worker threads to mHandler; each one selects a branch of
     * handleMessage.
     */
    private static final int UPDATE_VALID = 0;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int IS_LASTEST=3;
    private static final int APK_ADDRESS_ERROR=4;


    private Handler mHandler;
    private ProgressBar mProgress;
    private int progress;
    /**
     * The Cancel button writes this on the UI thread, and the download thread reads it between
     * chunks.
     */
    private boolean updateCancel;
    private ProgressDialog pBar;
    //显示更新提示
    private Dialog noticeDialog;
    //显示下载进度
    private Dialog downloadDialog;
    private String packageName;

    /**
     * needTip decides whether the user is told about a check that finds nothing newer; an
     * available update is always announced.
     */
    public void checkUpdateInfo(boolean needTip) {
        PackageManager nPackageManager = mAct.getPackageManager();
        try {
            PackageInfo nPackageInfo = nPackageManager.getPackageInfo(mAct.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            oldVersion=nPackageInfo.versionCode;
            oldVername=nPackageInfo.versionName;
            // packageName must be set here, before the thread starts, because the query string
            // uses it. If the lookup fails it stays null and oldVersion stays 0.
            packageName=nPackageInfo.packageName;
            Log.v("version",String.valueOf(oldVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both connecting and each read give up after 3000 ms. The resulting
                    // IOException is only logged, so a timed-out check stays silent even when
                    // needTip is true.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                    org.apache.http.client.HttpClient client= new DefaultHttpClient(httpParameters);
                    HttpGet method = new HttpGet("http://update.example:9000/update/getupdateinfo.aspx?package="+packageName+"&t="+System.currentTimeMillis());
                    HttpResponse httpResponse = client.execute(method);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // 取出响应字符串
                        String retSrc = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
                        // Only the first element of the rows array is used; an empty array or a
                        // missing key throws JSONException, which is handled below.
                        JSONObject js=new JSONObject(retSrc).getJSONArray("rows").getJSONObject(0);
                        newVersion=js.getInt("version");
                        newSize=js.getLong("filesize")/1024;
                        newVerName=js.getString("versionname");
                        newApkUrl="http://update.example:9000/"+js.getString("filename");
                        updateContent= js.getString("info");
                        // Compares integer versionCodes; the version names play no part. All reply
                        // fields are assigned above before the message is sent, so the dialog
                        // reads complete values.
                        if(newVersion>oldVersion)
                            mHandler.sendEmptyMessage(UPDATE_VALID);
                        else if (needTip)
                            mHandler.sendEmptyMessage(IS_LASTEST);

                    }
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A malformed or empty reply is reported as no newer version.
                    if (needTip)
                        mHandler.sendEmptyMessage(IS_LASTEST);
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从服务器中下载APK
     */
    void downFile() {
        pBar.show();
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(newApkUrl);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // A non-200 reply writes nothing and reports APK_ADDRESS_ERROR.
                    if (200==response.getStatusLine().getStatusCode()){
                        // Used only for the displayed total; the bar's maximum comes from newSize.
                        long length = entity.getContentLength();
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            // 此处返回为SSD卡根目录
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    savePath);
                            // Creates the directory chain before the file is opened, because
                            // FileOutputStream can't create missing parent directories.
                            if (!file.exists())
                                file.mkdirs();

                            String apkFile = Environment
                                    .getExternalStorageDirectory()
                                    + "/" + saveFileName;
                            File ApkFile = new File(apkFile);
                            fileOutputStream = new FileOutputStream(ApkFile);

                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            while ((ch = is.read(buf)) != -1) {
                                // Checked once per chunk of up to 1024 bytes. Returning here
                                // closes the file without sending any message, so the partial file
                                // stays on disk.
                                if (updateCancel){
                                    fileOutputStream.close();
                                    return;
                                }

                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                pBar.setProgress(count/1024);

                                pBar.setProgressNumberFormat(String.format("%.2fMB/%.2fMB", count/1024f/1024f, length/1024f/1024f));
                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // Runs only after the whole stream has been copied and the file closed, so
                        // the installer never sees a file that is still being written.
                        downComplete();
                    }
                    else{
                        //apk地址错误
                        mHandler.sendEmptyMessage(APK_ADDRESS_ERROR);
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(APK_ADDRESS_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(APK_ADDRESS_ERROR);
                }
            }
        }.start();
    }

    /**
     * 下载完成，通过handler将下载对话框取消
     */
    void downComplete() {
        // Posted to the Handler's thread because dialogs and startActivity must run on the UI
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                pBar.dismiss();
                // Starts the installer first, then finishes the activity, so the app closes while
                // the installer takes over.
                installApk();
                //关闭当前应用
                mAct.finish();
            }
        });
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkfile = new File(Environment
                .getExternalStorageDirectory(), saveFileName);
        Intent it =new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes this view intent to the system package installer.
        it.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mAct.startActivity(it);
    }

}
