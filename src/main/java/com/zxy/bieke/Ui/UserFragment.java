/*
 * Builds the user tab. onCreateView binds the views, creates one shared KJHttp with caching off
 * and wires navigation clicks through setlistener. Each time the tab becomes visible after its
 * view exists, initData fills the name and registration date from the stored account. It then
 * posts the session to two endpoints: one returns a number split into two counters, the other a
 * luck text. An invalid-session reply from either one starts LoginActivity and finishes the host
 * activity, as logout does after clearing the stored account.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class UserFragment extends Fragment {
    private TextView tvname,tvdate,tvhj,tvluck,tvyx,tvlogout;
    private RelativeLayout rlsign,rlprize,rlchallenge,rlrank,rlappinfo;
    /**
     * Guards setUserVisibleHint, because the visibility hint can arrive before onCreateView, while
     * the TextViews are still null.
     */
    private boolean iscreated=false;
    private HttpConfig httpconfig;
    private KJHttp kjh;
    /**
     * Gson target type shared by both callbacks in initData.
     */
    private Type type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user, null);
        tvlogout=view.findViewById(R.id.textView_logout);
        tvname=view.findViewById(R.id.text_name);
        tvdate=view.findViewById(R.id.text_date);
        tvhj=view.findViewById(R.id.text_hj);
        tvyx=view.findViewById(R.id.text_yx);
        tvluck=view.findViewById(R.id.text_luck);
        rlsign=view.findViewById(R.id.rl_sign);
        rlprize=view.findViewById(R.id.rl_prize);
        rlchallenge=view.findViewById(R.id.rl_challenge);
        rlrank=view.findViewById(R.id.rl_rank);
        rlappinfo=view.findViewById(R.id.rl_appinfo);
        iscreated=true;
        httpconfig = new HttpConfig();
        //不设置缓存
        httpconfig.cacheTime = 0;
        kjh = new KJHttp(httpconfig);
        type=new TypeToken<ApiResponse<Void>>(){}.getType();
        setlistener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // All three conditions must hold: the fragment is shown, it is visible to the user, and
        // its views are created. Each time they hold, both requests are sent again.
        if (isVisible()&&isVisibleToUser&&iscreated) {
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        // Both posts use the same stored session; they are independent, and their callbacks may
        // run in either order.
        final ApiResponse<User> userApiResponse = Account.readUser(getContext());
        tvdate.setText(userApiResponse.data.rgdate);
        tvname.setText(userApiResponse.data.name);
        HttpParams params = new HttpParams();
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.GETGOLD, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                ApiResponse<Integer> response = gson.fromJson(t, type);
                if (response.succ.equals("1")){
                    // msg carries one integer. For example, "1234" shows 34 here and 12 in tvyx
                    // below. A msg that is not a number makes Integer.valueOf throw
                    // NumberFormatException.
                    tvhj.setText(String.valueOf(Integer.valueOf(response.msg)%100));
                    tvyx.setText(String.valueOf(Integer.valueOf(response.msg)/100));
                }
                else if(response.msg.equals("Invalid session")){
                    WelikeToast.toast("登录已过期，请重新登录");
                    // The stored name and password are passed as extras to LoginActivity, and
                    // finishing the host activity removes it from the back stack.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("username",userApiResponse.data.name);
                    intent.putExtra("password",userApiResponse.data.password);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failure only shows a toast; values from earlier loads stay on screen.
                WelikeToast.toast("用户信息获取失败");
            }
        });
        kjh.post(Api.BASE_URL + Api.GETLUCK, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                ApiResponse<String> response = gson.fromJson(t, type);
                if (response.succ.equals("1")){
                    // The luck value is shown as the raw msg text without parsing.
                    tvluck.setText(response.msg);
                }
                else if(response.msg.equals("Invalid session")){
                    WelikeToast.toast("登录已过期，请重新登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("username",userApiResponse.data.name);
                    intent.putExtra("password",userApiResponse.data.password);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("用户信息获取失败");
            }
        });
    }

    private void setlistener() {
        // Each row opens its own activity on top of the host, which stays open underneath.
        rlsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),SignlistActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rlprize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),POrderlistActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rlchallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),COrderlistActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rlrank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),RankActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rlappinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),AppinfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        tvlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空用户信息
                Account.clearUser(getContext());
                //回到登陆页
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                getActivity().startActivity(intent);
                //关闭主页
                getActivity().finish();
            }
        });
    }
}
