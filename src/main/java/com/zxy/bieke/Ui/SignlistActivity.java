/*
 * Shows the signed-in user's sign-in records. initData posts the stored session to the sign
 * endpoint and parses the JSON reply into the shared response field, and showData binds its mDatas
 * list to the ListView. Tapping a row decodes that record's info bit field through parseinfo into
 * a dialog listing task texts from lists. A session-expired reply sends the user to LoginActivity
 * with the stored name and password, while a no-records reply or a network failure shows a toast
 * and closes the activity.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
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
import com.zxy.bieke.Model.Sign;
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

public class SignlistActivity extends AppCompatActivity {
    /**
     * Built once with a TypeToken so Gson can deserialize into the generic ApiResponse<Sign>;
     * erasure would otherwise lose the Sign element type.
     */
    final Type type = new TypeToken<ApiResponse<Sign>>() {
    }.getType();
    /**
     * Set only in the success callback. Row clicks can only happen after showData has bound this
     * same response, so it is set by the time the click listener reads it.
     */
    private ApiResponse<Sign> response;
    CommonAdapter<Sign> listAdapter;
    ListView lvsign;
    /**
     * Indexed in parseinfo's decoding order; its ten entries match the ten bits, 9 down to 0, that
     * the decoding can reach.
     */
    private String[] lists = {"没有破戒", "没有意吸", "没有遗氧", "没有看呼吸图、呼吸片", "学习憋为良药/吃翔讲堂", "学习戒呼吸吧精品帖", "收听喜马勒戈壁FM", "发帖宣传戒呼吸吧", "举报戒色吧", "发放/张贴戒呼吸公益广告"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signlist);
        lvsign=findViewById(R.id.lv_signlist);
        setTitle("签到记录");
        initData();
        lvsign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes response.mDatas directly because the adapter was built on that
                // same list.
                String message=parseinfo(response.mDatas.get(position).info);
                new AlertDialog.Builder(SignlistActivity.this)
                        .setTitle("签到信息")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    // Bit 9 maps to lists[0], bit 0 to lists[9]
    private String parseinfo(int info) {
        String message="";
        int m=0;
        // Each pass tests bit 9 and then shifts left, so step m tests original bit 9-m. For
        // example, info=640 (bits 9 and 7) adds lists[0] and lists[2]. The loop stops once the
        // value reaches zero or turns negative by shifting into the sign bit. Bits above 9 only
        // move away from bit 9, so lists is never read past index 9.
        while (info>0){
            if ((info&512)>0) {
                message += lists[m] + "\n";
            }
            m++;
            info=info<<1;
        }
        // Reached when info is zero or negative, or has none of bits 0 to 9 set.
        if (message.equals(""))
            message+="没有完成任务";
        return message;
    }

    private void initData() {
        HttpConfig httpconfig = new HttpConfig();
        // Caching is off so each opening fetches fresh records.
        httpconfig.cacheTime = 0;
        KJHttp kjh = new KJHttp(httpconfig);
        final ApiResponse<User> userApiResponse = Account.readUser(this);
        HttpParams params = new HttpParams();
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.GETSIGN, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                response = gson.fromJson(t, type);
                // Any other failure message matches no branch, which leaves the list empty and the
                // activity open.
                if (response.succ.equals("1")) {
                    showData();
                } else if (response.msg.equals("Invalid session")) {
                    WelikeToast.toast("登录已过期，请重新登录");
                    Intent intent = new Intent(SignlistActivity.this, LoginActivity.class);
                    intent.putExtra("username", userApiResponse.data.name);
                    intent.putExtra("password", userApiResponse.data.password);
                    startActivity(intent);
                    finish();
                } else if (response.msg.equals("暂无记录")) {
                    WelikeToast.toast("暂无记录");
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("签到记录获取失败");
                finish();
            }
        });
    }

    private void showData() {
        listAdapter = new CommonAdapter<Sign>(this, response.mDatas, R.layout.sign_item) {
            @Override
            public void convert(ViewHolder helper, Sign item) {
                helper.setText(R.id.text_sign_date,item.date);
                //状态破/未破
                if(item.nobreak==1){
                    helper.setText(R.id.text_sign_isbreak,"没有破戒");
                    helper.setTextColor(R.id.text_sign_isbreak, Color.parseColor("#FF24C012"));
                }
                else{
                    helper.setText(R.id.text_sign_isbreak,"破戒");
                    helper.setTextColor(R.id.text_sign_isbreak, Color.parseColor("#FFF18C26"));
                }
                helper.setText(R.id.text_sign_score,String.valueOf(item.gold));
            }
        };
        lvsign.setAdapter(listAdapter);
    }
}
