/*
 * Shows the app's about screen: on creation it fetches the latest version record from the server,
 * compares it with the installed version name and colors a status label to match. Tapping the
 * status row, once a different version is known, asks for confirmation, downloads the package on a
 * background thread with a progress dialog, and checks its package name and signing certificates
 * against the installed app before launching the installer. A button posts the typed feedback to
 * the server. The parsed server reply sits in a field shared by the version check callback, the
 * row click handler and the download thread.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Model.Version;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AppinfoActivity extends AppCompatActivity {
    //app信息界面

    TextView tvversion;
    RelativeLayout rlnewapp;
    Button btnsub;
    EditText etinfo;

    /**
     * Gson needs this captured generic type so the reply's data field is built as a Version
     * object; a raw ApiResponse class would leave it as an untyped map.
     */
    final Type type = new TypeToken<ApiResponse<Version>>(){}.getType();	//返回数据泛型类
    /**
     * Null until the version check succeeds; the row click guard and the download thread both read
     * it.
     */
    private ApiResponse<Version> response;	//泛型类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);
        tvversion = (TextView) findViewById(R.id.text_newapp);
        rlnewapp = (RelativeLayout) findViewById(R.id.relativeLayout);
        btnsub = (Button) findViewById(R.id.btn_submit);
        etinfo = (EditText) findViewById(R.id.et_request);
        setTitle("关于憋客");
        // Starts the asynchronous version check before the listeners are set; its reply fills
        // response later.
        checkversion();
        rlnewapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 版本信息尚未获取成功时不处理点击
                if (response != null && response.data != null
                        && !getVersionName().equals(response.data.version)){
                    // Only reached when the server version string differs from the installed one,
                    // e.g. 1.2 installed and 1.3 on the server; equal strings give no prompt.
                    new AlertDialog.Builder(AppinfoActivity.this)
                            .setTitle("确认下载?")
                            .setMessage("确认下载更新？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms; the negative button just
                                    // closes the dialog.
                                    download();
                                }
                            })
                            .setNegativeButton("返回", null)
                            .show();
                }
            }
        });
        btnsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected locally with a toast and nothing is sent.
                if(etinfo.getText().toString().length() ==0)
                    WelikeToast.toast("请输入反馈");
                else {
                    HttpConfig httpconfig = new HttpConfig();     //设置不需要缓存
                    // Zero cache time keeps the request from being served from the library's
                    // cache.
                    httpconfig.cacheTime = 0;
                    KJHttp kjh = new KJHttp(httpconfig);                //建立访问请求
                    HttpParams params = new HttpParams();
                    // The feedback text travels as a single form field named request.
                    params.put("request", etinfo.getText().toString());
                    kjh.post(Api.BASE_URL+Api.REQUEST,params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Shown for any reply the library reports as a success; the body is
                            // not inspected.
                            WelikeToast.toast("发送反馈成功");
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            WelikeToast.toast("发送反馈失败");
                        }
                    });
                }
            }
        });
    }

    private void download() {
        final ProgressDialog pd;    //进度条对话框
        // The dialog is created and shown on the UI thread before the worker starts; the worker
        // updates and dismisses it.
        pd = new ProgressDialog(AppinfoActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // If external storage is not mounted this returns null; hasSameSigner then
                    // throws on the null file inside its try and returns false, so nothing is
                    // installed or deleted.
                    File file = getFileFromServer(Api.BASE_URL+response.data.url, pd);
                    sleep(3000);
                    if (hasSameSigner(file)) {
                        installApk(file);
                    } else if (file != null) {
                        // A package that fails the check is removed rather than left on storage.
                        file.delete();
                    }
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any download or install error dismisses the dialog and posts the failure
                    // toast back to the UI thread, since this code runs on the worker thread.
                    pd.dismiss(); //下载失败也结束进度条对话框并提示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WelikeToast.toast("下载更新失败");
                        }
                    });
                }
            }
        }.start();
    }

    //检查安装包与当前应用的包名及签名是否一致
    private boolean hasSameSigner(File file) {
        // Reads signatures from both the downloaded archive and the installed package; any lookup
        // error counts as a mismatch.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A missing or empty signature list on either side is a mismatch, so two empty lists
            // can never compare as equal sets.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Package names must match and the signature sets must be equal regardless of order,
            // e.g. archive {A, B} against installed {B, A} passes, while {A} against {A, B} fails.
            return getPackageName().equals(archive.packageName)
                    && new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
//执行动作
        intent.setAction(Intent.ACTION_VIEW);
//执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void checkversion() {
        //检查版本更新

        HttpConfig httpconfig = new HttpConfig();     //设置不需要缓存
        // With zero cache time each check reaches the server, so a newly published version shows
        // at once.
        httpconfig.cacheTime = 0;
        KJHttp kjh = new KJHttp(httpconfig);                //建立访问请求
        kjh.get(Api.BASE_URL+Api.CHECKVER,new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                // Parsing replaces the shared response; a reply without data, or a null installed
                // version name, makes the comparison below throw, which the catch turns into a
                // toast.
                response = gson.fromJson(t,type);
                try {
                    // Equal version strings show the green up-to-date text and disable the row;
                    // any other server version is shown in orange and enables it.
                    if(getVersionName().equals(response.data.version)){
                        tvversion.setText("已是最新版本");
                        tvversion.setTextColor(Color.parseColor("#FF24C012"));
                        rlnewapp.setClickable(false);
                    }
                    else{
                        tvversion.setText("最新版本 " + response.data.version);
                        tvversion.setTextColor(Color.parseColor("#FFF18C26"));
                        rlnewapp.setClickable(true);
                    }
                }catch (Exception e){
                    WelikeToast.toast("版本信息获取失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("检查更新失败");
            }
        });
    }

    /**
     * Returns the installed versionName, or null when the lookup throws, since the exception is
     * swallowed.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Static, so it depends only on its arguments; it returns null without connecting when
     * external storage is not mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示sdcard存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // The content length becomes the progress maximum; it is -1 when the server sends no
            // length.
            pd.setMax(conn.getContentLength()); //获取到文件的大小
            InputStream is = conn.getInputStream();
            // Always writes the same file name in the storage root, overwriting any earlier
            // download.
            File file = new File(Environment.getExternalStorageDirectory(),
                    "bieke.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    // Progress is the running byte total, e.g. reads of 1024, 1024 and 500 bytes
                    // give 1024, 2048 and 2548.
                    total += len; //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                // Streams and connection are closed even when a read fails; the exception still
                // propagates to the caller.
                fos.close();
                bis.close();
                is.close();
                conn.disconnect();
            }
            return file;
        } else {
            return null;
        }
    }
}
