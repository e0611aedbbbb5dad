/*
 * Fetches the "break" ranking with one POST request and shows every returned entry in a ListView.
 * Each row shows rank, name, rgdate and breakday. A reply that does not succeed shows a toast only
 * when msg is "暂无记录"; other messages leave the list empty without notice. A network failure shows
 * a failure toast.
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

public class BreakRankFragment extends Fragment {


    ListView lvbreakrank;
    private ApiResponse<Rank> response;
    CommonAdapter<Rank> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_break_rank, null);
        //确定listview控件
        lvbreakrank = (ListView) view.findViewById(R.id.lv_rank_break);
        //初始化
        initData();
        return view;
    }

    /**
     * Captures the generic type ApiResponse<Rank> for Gson, since erasure would drop the Rank
     * argument.
     */
    final Type type = new TypeToken<ApiResponse<Rank>>() {
    }.getType();

    private void initData() {
        HttpConfig httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0; //缓存时间
        KJHttp kjh = new KJHttp(httpconfig);
        HttpParams params = new HttpParams();
        // Selects which ranking the shared GETRANK endpoint returns.
        params.put("kind", "break");
        kjh.post(Api.BASE_URL + Api.GETRANK, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                response = gson.fromJson(t, type);

                // succ "1" marks success; showData then runs with the parsed response.
                if (response.succ.equals("1")) {
                    showData();
                } else {
                    if (response.msg.equals("暂无记录")) {
                        WelikeToast.toast("暂无记录");
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("排名信息获取失败");
            }
        });
    }

    private void showData() {

        // The adapter is given response.mDatas directly and binds each Rank through convert, so
        // the list shows the entries in the order the server sent.
        listAdapter = new CommonAdapter<Rank>(getContext(), response.mDatas,
                R.layout.userrank_item) {
            @Override
            public void convert(ViewHolder helper, Rank item) {
                helper.setText(R.id.text_rank, String.valueOf(item.rank));
                helper.setText(R.id.text_rank_name, item.name);
                helper.setText(R.id.text_rank_date, item.rgdate);
                // The score column shows breakday, converted to text for setText.
                helper.setText(R.id.text_rank_score, String.valueOf(item.breakday));
            }
        };
        lvbreakrank.setAdapter(listAdapter);
    }
}
