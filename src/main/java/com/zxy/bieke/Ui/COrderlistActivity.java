/*
 * Lists the signed-in user's challenge orders and lets the user claim the reward of a finished
 * one. Both requests send the session from Account.readUser. The list reply fills response, and
 * the adapter and the row click handler share it. Tapping a row whose valid is 2 posts its coid to
 * FINISHCHA; on success the row is set to -2 locally and redrawn, without reloading the list. If
 * either request reports "Invalid session", the activity opens LoginActivity with the stored name
 * and password and then closes.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Adapter.CommonAdapter;
import com.zxy.bieke.Adapter.ViewHolder;
import com.zxy.bieke.Model.COrder;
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

public class COrderlistActivity extends AppCompatActivity {

    ListView lvcorder;
    private ApiResponse<COrder> response;
    CommonAdapter<COrder> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corderlist);
        setTitle("我的挑战");
        //确定listview控件
        lvcorder = (ListView) findViewById(R.id.lv_corderlist);
        //初始化
        initData();

        lvcorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only rows marked finished and unclaimed (valid 2) send a request; taps on other
                // rows do nothing.
                if (response.mDatas.get(position).valid == 2) {
                    HttpConfig httpconfig = new HttpConfig();
                    httpconfig.cacheTime = 0; //缓存时间
                    final KJHttp kjh = new KJHttp(httpconfig);
                    // Reads the stored user on each tap so the current session is sent.
                    final ApiResponse<User> userApiResponse = Account.readUser(COrderlistActivity.this);
                    HttpParams params = new HttpParams();
                    params.put("session", userApiResponse.session);
                    params.put("coid", response.mDatas.get(position).coid);
                    kjh.post(Api.BASE_URL + Api.FINISHCHA, params, new HttpCallBack() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = new Gson();
                            // Only succ and msg of this reply are read.
                            ApiResponse<Void> apiResponse = gson.fromJson(t, type);

                            if (apiResponse.succ.equals("1")) {
                                WelikeToast.toast("领取成功");
                                // Setting -2 switches the row to the claimed label and also makes
                                // further taps on it do nothing, because the check above needs 2.
                                response.mDatas.get(position).valid = -2;
                                listAdapter.notifyDataSetChanged();
                            } else {
                                // Failure messages other than an expired session are ignored with
                                // no toast.
                                if (apiResponse.msg.equals("Invalid session")) {
                                    WelikeToast.toast("登录已过期，请重新登录");
                                    Intent intent = new Intent(COrderlistActivity.this, LoginActivity.class);
                                    intent.putExtra("username", userApiResponse.data.name);
                                    intent.putExtra("password", userApiResponse.data.password);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            WelikeToast.toast("领取失败");
                            // A network failure closes the screen, so it has to be opened again to
                            // retry.
                            finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * Field initializers run when the object is built, before onCreate, so both callbacks can use
     * this type.
     */
    final Type type = new TypeToken<ApiResponse<COrder>>() {
    }.getType();

    private void initData() {
        HttpConfig httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0; //缓存时间
        KJHttp kjh = new KJHttp(httpconfig);
        final ApiResponse<User> userApiResponse = Account.readUser(COrderlistActivity.this);
        HttpParams params = new HttpParams();
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.GETCORDER, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                response = gson.fromJson(t, type);

                if (response.succ.equals("1")) {
                    showData();
                } else {
                    // An expired session sends the user to login with the stored credentials;
                    // "暂无记录" shows a toast and closes the screen; any other msg leaves an empty
                    // list.
                    if (response.msg.equals("Invalid session")) {
                        WelikeToast.toast("登录已过期，请重新登录");
                        Intent intent = new Intent(COrderlistActivity.this, LoginActivity.class);
                        intent.putExtra("username", userApiResponse.data.name);
                        intent.putExtra("password", userApiResponse.data.password);
                        startActivity(intent);
                        finish();
                    } else {
                        if (response.msg.equals("暂无记录")) {
                            WelikeToast.toast("暂无记录");
                            finish();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("挑战记录获取失败");
                finish();
            }
        });
    }

    private void showData() {

        listAdapter = new CommonAdapter<COrder>(COrderlistActivity.this, response.mDatas, R.layout.corder_item) {
            @Override
            public void convert(ViewHolder helper, COrder item) {
                helper.setText(R.id.text_corder_name, item.cname);
                helper.setText(R.id.text_corder_btime, item.bdate);
                helper.setText(R.id.text_corder_etime, item.edate);
                helper.setText(R.id.text_corder_price, String.valueOf(item.coprice));
                // Maps the valid codes to labels: 0 and 1 both show in progress in blue, 2 shows
                // finished and claimable in green, -2 shows finished in green, and -1 shows failed
                // in orange. Any other value sets neither text nor colour here.
                if (item.valid == 0) {
                    helper.setText(R.id.text_corder_valid, "进行中");
                    helper.setTextColor(R.id.text_corder_valid, Color.parseColor("#FF07BCF3"));
                } else if (item.valid == 1) {
                    helper.setText(R.id.text_corder_valid, "进行中");
                    helper.setTextColor(R.id.text_corder_valid, Color.parseColor("#FF07BCF3"));
                } else if (item.valid == 2) {
                    helper.setText(R.id.text_corder_valid, "已完成,点击领取奖励");
                    helper.setTextColor(R.id.text_corder_valid, Color.parseColor("#FF24C012"));
                } else if (item.valid == -2) {
                    helper.setText(R.id.text_corder_valid, "已完成");
                    helper.setTextColor(R.id.text_corder_valid, Color.parseColor("#FF24C012"));
                } else if (item.valid == -1) {
                    helper.setText(R.id.text_corder_valid, "挑战失败");
                    helper.setTextColor(R.id.text_corder_valid, Color.parseColor("#FFF18C26"));
                }
            }
        };
        lvcorder.setAdapter(listAdapter);
    }

}
