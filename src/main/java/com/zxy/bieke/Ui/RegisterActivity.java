/*
 * Registration screen: it checks that the two password fields match and that the name and password
 * are not empty, then posts the username and password to the register endpoint through KJHttp. The
 * reply is parsed with Gson as ApiResponse<Void>. A reply whose succ is neither null nor "0" opens
 * LoginActivity with the entered credentials as extras and closes this screen. Other replies and
 * network failures only show a toast.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;

import java.lang.reflect.Type;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class RegisterActivity extends AppCompatActivity {

    private HttpConfig httpconfig;
    private KJHttp kjh;
    private Type type;
    private Button btnrg;
    private EditText etname,etpwd1,etpwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("憋客-注册");
        httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0;
        kjh = new KJHttp(httpconfig);
        // The Type is built once here and reused in onSuccess, because the generic
        // ApiResponse<Void> is erased at runtime and Gson needs the full Type to fill its fields.
        type = new TypeToken<ApiResponse<Void>>() {
        }.getType();
        btnrg = (Button)findViewById(R.id.btnRegConfirm);
        etname = (EditText)findViewById(R.id.edit_reg_name);
        etpwd1 = (EditText)findViewById(R.id.edit_reg_password);
        etpwd2 = (EditText)findViewById(R.id.edit_reg_password_again);

        btnrg.setOnClickListener(new View.OnClickListener() {
            @Override
            //先判断两次密码是否相同，然后再到服务器验证用户名是否被注册
            public void onClick(View v) {
                // The match check runs first, so a mismatch is reported even when the name is
                // blank, and two empty but equal passwords pass it and are caught by the empty
                // check below.
                if(!etpwd1.getText().toString().equals(etpwd2.getText().toString()))
                    WelikeToast.toast("输入密码不一致");
                else if(etname.getText().toString().equals("")|| etpwd1.getText().toString().equals(""))
                    WelikeToast.toast("用户名或密码不能为空");
                else{
                    HttpParams params = new HttpParams();
                    params.put("username", etname.getText().toString());
                    params.put("password", etpwd1.getText().toString());
                    // The post is asynchronous, and the callback reads the text fields again when
                    // the reply arrives, so any edits made in between are what LoginActivity
                    // receives.
                    kjh.post(Api.BASE_URL + Api.REGISTER, params, new HttpCallBack()
                    {
                        @Override
                        public void onSuccess(String t)
                        {
                            super.onSuccess(t);
                            Gson gson = new Gson();
                            ApiResponse<Void> apiResponse;
                            try {
                                // Any parse exception, such as a non-JSON body, becomes null so it
                                // falls into the generic failure branch.
                                apiResponse = gson.fromJson(t, type);
                            } catch (Exception e) {
                                apiResponse = null;
                            }
                            //注册错误或应答无法识别，提示和错误显示
                            if(apiResponse == null || apiResponse.succ == null)
                                WelikeToast.toast("注册失败");
                            else if(apiResponse.succ.equals("0"))
                                WelikeToast.toast("注册失败" + apiResponse.msg);
                            //注册成功后，跳转到登录页并带上账号信息
                            else
                            {
                                WelikeToast.toast("注册成功,跳转到登录页");
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                intent.putExtra("username",etname.getText().toString());
                                intent.putExtra("password",etpwd1.getText().toString());
                                startActivity(intent);
                                // Finishing removes this form, so Back from the login screen does
                                // not return to it.
                                finish();
                            }
                        }
                        @Override
                        public void onFailure(int errorNo, String strMsg)
                        {
                            super.onFailure(errorNo, strMsg);
                            WelikeToast.toast("注册失败，请检查网络");
                        }
                    });
                }
            }
        });

    }
}
