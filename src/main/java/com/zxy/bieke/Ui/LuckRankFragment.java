/*
 * Shows users ranked by luck: when the view is created, a request with kind set to luck is posted
 * and the JSON reply is parsed into an ApiResponse of Rank records. On success, each record's
 * rank, name, date and luck value is bound to a list row. The reply handler writes the parsed
 * reply into the response field, and showData then reads it, so showData runs only after a
 * successful parse.
 */
package com.zxy.bieke.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Adapter.CommonAdapter;
import com.zxy.bieke.Adapter.ViewHolder;
import com.zxy.bieke.Model.Rank;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;

import java.lang.reflect.Type;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * A simple {@link Fragment} subclass.
 */
public class LuckRankFragment extends Fragment {
    ListView lvluckrank;
    private ApiResponse<Rank> response;
    CommonAdapter<Rank> listAdapter;
    /**
     * Built through a TypeToken subclass so Gson keeps the generic argument and fills mDatas with
     * Rank objects instead of generic maps.
     */
    final Type type = new TypeToken<ApiResponse<Rank>>() {}.getType();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_luck_rank, null);
        lvluckrank=(ListView)view.findViewById(R.id.lv_rank_luck);
        // Runs after lvluckrank is looked up, because the reply handler later calls showData,
        // which sets the adapter on it; the view is returned before the reply arrives.
        initData();
        return view;
    }

    private void initData()
    {
        HttpConfig httpconfig=new HttpConfig();

        httpconfig.cacheTime=0;//not using cache
        KJHttp kjh=new KJHttp(httpconfig);

        HttpParams params=new HttpParams();
        params.put("kind", "luck");
        kjh.post(Api.BASE_URL + Api.GETRANK, params, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Gson gson = new Gson();
                response = gson.fromJson(json, type);
                // Only a succ of exactly "1" fills the list; otherwise only the no-record message
                // gets a toast, and any other message leaves the list empty without feedback.
                if (response.succ.equals("1")) {
                    showData();
                }
                else if(response.msg.equals("暂无记录"))
                {
                    WelikeToast.toast("暂无记录");
                }
            }
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("排名信息获取失败");
            }
        });
    }
    private void showData(){
        listAdapter=new CommonAdapter<Rank>(getContext(),response.mDatas,R.layout.userrank_item) {
            @Override
            public void convert(ViewHolder helper, Rank item) {
                // rank and luck are numeric fields turned into text; name and rgdate are shown as
                // stored.
                helper.setText(R.id.text_rank,String.valueOf(item.rank));
                helper.setText(R.id.text_rank_name,item.name);
                helper.setText(R.id.text_rank_date,item.rgdate);
                helper.setText(R.id.text_rank_score,String.valueOf(item.luck));
            }
        };
        lvluckrank.setAdapter(listAdapter);


    }
}
