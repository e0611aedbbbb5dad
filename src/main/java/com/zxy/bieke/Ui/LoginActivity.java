/*
 * Login screen that posts the typed username and password and, on success, stores the returned
 * account and opens MainActivity. One onClick dispatches by view id to login, register, the two
 * clear buttons and the show-password toggle. The HTTP client, its config and the Gson reply type
 * are built once in onCreate and reused for every login attempt. When the screen is started with
 * username and password extras, as ChallengeActivity does after an expired session, both fields
 * are filled in from them.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Model.User;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;
import com.zxy.bieke.Util.Account;

import java.lang.reflect.Type;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    Button loginbtn;
    Button registerbtn;
    Button clearname;
    Button clearpwd;
    Button pwdeye;
    EditText username;
    EditText password;
    ProgressBar progressBarLogin;
    private HttpConfig httpconfig;
    private KJHttp kjh;
    /**
     * Reply type for ApiResponse<User>, set in onCreate before any login can be posted.
     */
    private Type type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("憋客-登录");
        httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0;
        kjh = new KJHttp(httpconfig);
        type = new TypeToken<ApiResponse<User>>()
        {
        }.getType();
        loginbtn = (Button) findViewById(R.id.login);
        registerbtn = (Button) findViewById(R.id.register);
        clearname = (Button) findViewById(R.id.bt_username_clear);
        clearpwd = (Button) findViewById(R.id.bt_pwd_clear);
        pwdeye = (Button) findViewById(R.id.bt_pwd_eye);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        progressBarLogin = (ProgressBar) findViewById(R.id.login_progress_circle);
        loginbtn.setOnClickListener(this);
        registerbtn.setOnClickListener(this);
        clearname.setOnClickListener(this);
        clearpwd.setOnClickListener(this);
        pwdeye.setOnClickListener(this);

        Intent reintent = getIntent();
        // Only the username extra decides whether the fields are filled in; when it is present,
        // the password extra is copied as well.
        if (reintent.getStringExtra("username") != null)
        {
            username.setText(reintent.getStringExtra("username"));
            password.setText(reintent.getStringExtra("password"));
        }

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // This clear button empties both the name and the password fields, not just the name.
            case R.id.bt_username_clear:
            {
                username.setText("");
                password.setText("");
                break;
            }
            case R.id.bt_pwd_eye:
            {
                // The check compares the whole input type with text plus password; any other type,
                // including plain text, switches the field back to hidden.
                if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                {
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                } else
                {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor after the last character once the input type has changed.
                password.setSelection(password.getText().toString().length());
                break;
            }
            case R.id.bt_pwd_clear:
            {
                password.setText("");
                break;
            }
            case R.id.register:
            {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                // Login is finished when registration opens, so pressing back there does not
                // return to this screen.
                finish();
                break;
            }
            case R.id.login:
            {
                // Shown while the request runs; both callbacks hide it again.
                progressBarLogin.setVisibility(View.VISIBLE);
                HttpParams params = new HttpParams();
                params.put("username", username.getText().toString());
                params.put("password", password.getText().toString());
                kjh.post(Api.BASE_URL + Api.LOGIN, params, new HttpCallBack()
                {
                    @Override
                    public void onSuccess(String t)
                    {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        ApiResponse<User> response = gson.fromJson(t, type);
                        progressBarLogin.setVisibility(View.GONE);
                        // Here only succ "0" counts as failure, so any other value, not just "1",
                        // is treated as a successful login.
                        if (response.succ.equals("0"))
                        {
                            WelikeToast.toast("登录失败" + response.msg);
                        } else
                        {
                            WelikeToast.toast("登录成功");
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // The reply and the typed password are each stored through Account
                            // before MainActivity starts.
                            Account.writeUser(response, LoginActivity.this);
                            Account.writepwd(password.getText().toString(), LoginActivity.this);
                            startActivity(intent);
                            finish();
                        }
                    }

                    // Still overrides HttpCallBack.onFailure without the annotation, because the
                    // signature matches; it toasts and hides the spinner.
                    public void onFailure(int errorNo, String strMsg)
                    {
                        super.onFailure(errorNo, strMsg);
                        WelikeToast.toast("登录失败");
                        progressBarLogin.setVisibility(View.GONE);
                    }
                });
                break;
            }

        }
    }

}
