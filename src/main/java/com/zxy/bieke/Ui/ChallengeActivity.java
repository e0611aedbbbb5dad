/*
 * Fetches the list of challenges that can be bought, shows it in a list, and lets the user buy one
 * after a confirmation dialog. onCreate binds the views, starts the GET in initData and wires the
 * click handlers. The parsed reply is kept in the response field, and showData, the item-click
 * handler and commitorder all read it by position. Rows appear, and so can be tapped, only after a
 * successful fetch, because the adapter is set inside the success callback. A purchase posts the
 * chosen challenge's id, days and price with the session loaded from Account, and the reply
 * decides which toast is shown or whether to go back to login.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Adapter.CommonAdapter;
import com.zxy.bieke.Adapter.ViewHolder;
import com.zxy.bieke.Model.Challenge;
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

public class ChallengeActivity extends AppCompatActivity
{
    /**
     * Stays empty until showData sets its adapter, so no item click can happen before the list has
     * loaded.
     */
    ListView lvcha;
    CommonAdapter<Challenge> listAdapter;
    RelativeLayout rlcinfo;
    /**
     * Last parsed list reply, set by the fetch callback; list positions index straight into its
     * mDatas in the click handler and in commitorder.
     */
    private ApiResponse<Challenge> response;
    /**
     * The anonymous TypeToken subclass captures the full generic type so that Gson builds
     * Challenge objects for the items instead of untyped maps.
     */
    final Type type = new TypeToken<ApiResponse<Challenge>>()
    {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        setTitle("结缘挑战");
        rlcinfo = (RelativeLayout) findViewById(R.id.rl_cinfo);
        lvcha = (ListView) findViewById(R.id.lv_challenge);
        initData();
        setlistener();
    }

    private void initData()
    {
        HttpConfig httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0;
        KJHttp kjh = new KJHttp(httpconfig);
        kjh.get(Api.BASE_URL + Api.CHALIST, new HttpCallBack()
        {
            @Override
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                Gson gson = new Gson();
                response = gson.fromJson(t, type);
                // Only a succ of "1" counts as success; any other value shows the server's msg and
                // closes the screen.
                if (response.succ.equals("1"))
                {
                    showData();
                } else
                {
                    WelikeToast.toast("挑战列表获取失败\n" + response.msg);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                // Network or HTTP failures also finish the activity after the toast.
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("挑战列表获取失败");
                finish();
            }
        });
    }

    private void showData()
    {
        // CommonAdapter calls convert once for each row with the challenge at that position; the
        // price goes through String.valueOf before setText.
        listAdapter = new CommonAdapter<Challenge>(ChallengeActivity.this, response.mDatas, R.layout.challenge_item)
        {
            @Override
            public void convert(ViewHolder helper, Challenge item)
            {
                helper.setText(R.id.text_cha_name, item.cname);
                helper.setText(R.id.text_cha_info, item.cinfo);
                helper.setText(R.id.text_cha_price, String.valueOf(item.cprice));
            }
        };
        lvcha.setAdapter(listAdapter);
    }

    private void setlistener()
    {
        // The info panel only opens a dialog with the purchase rules; its button has a null
        // listener, so pressing it just dismisses the dialog.
        rlcinfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String message = "购买挑战，为自己设立一个戒呼吸目标。在挑战期间，不能中断签到或破戒，否则挑战失败，购买挑战花费的滑稽币不返还；如果挑战成功，购买挑战花费的滑稽币将双倍返还。可以在\"我的挑战\"中查看进行的挑战及领取奖励。同一时间只能进行一种挑战，不能重复购买。";
                new AlertDialog.Builder(ChallengeActivity.this).setTitle("挑战说明").setMessage(message)
                        .setPositiveButton("确定", null).show();
            }
        });
        lvcha.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // position is final so that the dialog callback can pass it on to commitorder; the
                // message combines the challenge name with its price.
                String message = response.mDatas.get(position).cname + "\n将消耗" + response.mDatas.get(position).cprice + "个滑稽币";
                new AlertDialog.Builder(ChallengeActivity.this).setTitle("确认购买?").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        commitorder(position);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener()
                {
                    // The empty listener means the back button only closes the dialog and sends no
                    // request.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
            }
        });
    }

    /**
     * Posts an order for response.mDatas at index, so index must be a valid position in the list
     * currently shown.
     */
    private void commitorder(final int index)
    {
        HttpConfig httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0;
        KJHttp kjh = new KJHttp(httpconfig);
        // This local type shadows the field: the purchase reply carries no item data, so it is
        // parsed as ApiResponse<Void>.
        final Type type = new TypeToken<ApiResponse<Void>>()
        {
        }.getType();
        // The saved account supplies the session sent with the order and, when the session has
        // expired, the name and password used to fill in the login form.
        final ApiResponse<User> userApiResponse = Account.readUser(this);
        HttpParams params = new HttpParams();
        params.put("cid", response.mDatas.get(index).cid);
        params.put("days", response.mDatas.get(index).cdays);
        params.put("price", response.mDatas.get(index).cprice);
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.BUYCHA, params, new HttpCallBack()
        {
            @Override
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                Gson gson = new Gson();
                // This local response shadows the field, so the loaded challenge list stays intact
                // after a purchase.
                ApiResponse<Void> response = gson.fromJson(t, type);
                // Only succ "1" is success; otherwise msg is compared with three fixed server
                // strings, and any other msg shows no toast.
                if (response.succ.equals("1"))
                {
                    WelikeToast.toast("购买成功，可在\"我的挑战\"中查看");
                } else if (response.msg.equals("Invalid session"))
                {
                    WelikeToast.toast("登录已过期，请重新登录");
                    // LoginActivity copies the username and password extras into its fields; this
                    // screen is finished once login has started.
                    Intent intent = new Intent(ChallengeActivity.this, LoginActivity.class);
                    intent.putExtra("username", userApiResponse.data.name);
                    intent.putExtra("password", userApiResponse.data.password);
                    startActivity(intent);
                    finish();
                } else if (response.msg.equals("lack gold"))
                {
                    WelikeToast.toast("滑稽币不足");
                } else if (response.msg.equals("repeat purchase"))
                {
                    WelikeToast.toast("有生效中的挑战，无法继续购买");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("购买失败");
            }
        });
    }
}
