/*
 * Lists the signed-in user's orders: initData reads the stored account, posts its session to the
 * order endpoint and parses the reply into an ApiResponse of POrder. A successful reply fills the
 * list through showData. An expired session sends the user to LoginActivity with the stored name
 * and password, while an empty result or a network failure shows a toast and closes the screen.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Adapter.CommonAdapter;
import com.zxy.bieke.Adapter.ViewHolder;
import com.zxy.bieke.Model.POrder;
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

public class POrderlistActivity extends AppCompatActivity {
    ListView lvporder;
    CommonAdapter<POrder> listAdapter;
    private ApiResponse<POrder> response;
    /**
     * TypeToken keeps the POrder type argument so Gson fills mDatas with POrder objects rather
     * than generic maps.
     */
    final Type type = new TypeToken<ApiResponse<POrder>>() {}.getType();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porederlist);
        setTitle("我的宝物");
        lvporder=(ListView)findViewById(R.id.lv_porderlist);
        initData();
    }
    private void initData()
    {
        HttpConfig httpconfig=new HttpConfig();

        httpconfig.cacheTime=0;//not using cache
        KJHttp kjh=new KJHttp(httpconfig);

        // The account read here is captured by the reply handler and reused on an expired session
        // to prefill the login screen.
        ApiResponse<User> userApiResponse=Account.readUser(POrderlistActivity.this);
        HttpParams params=new HttpParams();
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.GETPORDER, params, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Gson gson = new Gson();
                response = gson.fromJson(json, type);
                if (response.succ.equals("1")) {
                    showData();
                }
                else if(response.msg.equals("Invalid session"))
                {
                    WelikeToast.toast("登录已过期，请重新登录");
                    Intent intent = new Intent(POrderlistActivity.this, LoginActivity.class);
                    intent.putExtra("username", userApiResponse.data.name);
                    intent.putExtra("password",userApiResponse.data.password);
                    startActivity(intent);
                    // finish removes this screen from the back stack, so returning from login does
                    // not land on an empty order list.
                    finish();
                }
                else if(response.msg.equals("暂无记录"))
                {
                    WelikeToast.toast("暂无记录");
                    finish();
                }
            }
            // Network failures also close the screen, so it stays open only after a successful
            // list or after a reply whose message matches none of the handled cases.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("宝物记录获取失败");
                finish();
            }
        });
    }
    private void showData()
    {
        listAdapter= new CommonAdapter<POrder>(this,response.mDatas,R.layout.porder_item) {
            @Override
            public void convert(ViewHolder helper, POrder item) {
                // The numeric order fields poid, pocount and price go through String.valueOf; date
                // and pname are already text.
                helper.setText(R.id.text_porder_id, String.valueOf(item.poid));
                helper.setText(R.id.text_porder_date, item.date);
                helper.setText(R.id.text_porder_count, String.valueOf(item.pocount));
                helper.setText(R.id.text_porder_name, item.pname);
                helper.setText(R.id.text_porder_price, String.valueOf(item.price));

            }
        };
        lvporder.setAdapter(listAdapter);
    }
}
