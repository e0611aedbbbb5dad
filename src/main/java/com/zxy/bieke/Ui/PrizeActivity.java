/*
 * Lists prizes for sale and lets the user order a chosen quantity of one. initData downloads the
 * whole list once; showData fills eData with one count entry per prize and copies the first page
 * into prizes, which the adapter shows, and a footer button appends later pages from the same
 * download. Rows edit their quantity in eData, and the buy button leads through a confirmation
 * dialog to commitorder, which posts the order with the session. Since prizes holds mDatas from
 * index zero in order, one row position indexes prizes, eData and response.mDatas alike.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Model.Prize;
import com.zxy.bieke.Model.User;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;
import com.zxy.bieke.Util.Account;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class PrizeActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    private ListView lvPrize;
    private ApiResponse<Prize> response;
    final Type type = new TypeToken<ApiResponse<Prize>>() {}.getType();
    /**
     * One map per downloaded prize, keyed by list position, holding the row's quantity as text
     * under list_item_inputvalue; it outlives row views, so recycled rows restore their count from
     * here.
     */
    private List<Map<String, String>> eData = new ArrayList<Map<String,String>>();
    /**
     * Page size: the first page and each load-more step add up to this many prizes.
     */
    private int maxprizecount=6;
    private int visibleItemCount;//当前窗口可见项总数
    private View loadMoreView;//加载的视图
    private Button loadMoreButton;
    private int visibleLastIndex = 0; //最后的可视项
    /**
     * Total number of downloaded prizes, set in showData; zero until the reply arrives.
     */
    private int datasize;
    /**
     * Created with the activity on the main thread, so its delayed runnables run there and may
     * touch the list and the button.
     */
    private Handler handler = new Handler();
    private MyAdapter adapter;
    /**
     * Prizes currently shown; always a prefix of response.mDatas, grown by showData and
     * loadMoreData.
     */
    private List<Prize> prizes=new ArrayList<Prize>();
    private TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);
        setTitle("宝物列表");
        lvPrize = (ListView) findViewById(R.id.lv_prize);
        loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True while more downloaded prizes remain than are shown, e.g. 14 downloaded and
                // 6 shown; otherwise the button is disabled for good.
                if(datasize> adapter.getCount())
                {
                    //设置按钮文字
                    loadMoreButton.setText("正在加载中...");
                    // After a one-second delay the next page is copied from the already downloaded
                    // data, with no new request, and notifyDataSetChanged makes the list pick it
                    // up.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadMoreData();//加载更多数据
                            adapter.notifyDataSetChanged();//更新列表
                            loadMoreButton.setText("查看更多...");
                        }
                    }, 1000);
                }
                else {
                    loadMoreButton.setText("数据加载完成");
                    loadMoreButton.setEnabled(false);
                }
            }
        });
        lvPrize.addFooterView(loadMoreView);//添加底部视图  必须在setAdapter前
        lvPrize.setOnScrollListener(this);
        initData();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex){
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // totalItemCount includes the footer, so datasize+1 means every prize is shown; with 14
        // prizes this fires at 15 items and disables the button.
        if(totalItemCount==datasize+1)
        {
            loadMoreButton.setText("数据加载完成");
            loadMoreButton.setEnabled(false);
        }
    }
    private void initData()
    {
        HttpConfig httpconfig=new HttpConfig();

        httpconfig.cacheTime=0;//not using cache
        KJHttp kjh=new KJHttp(httpconfig);

        kjh.get(Api.BASE_URL + Api.PRIZELIST, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Gson gson = new Gson();
                response = gson.fromJson(json, type);
                // Any succ other than "1" shows the server message and closes the screen, as a
                // network failure does.
                if (response.succ.equals("1")) {
                    showData();
                }
                else
                {
                    WelikeToast.toast("宝物列表获取失败\n"+response.msg);
                    finish();
                }
            }
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("宝物列表获取失败");
                finish();
            }
        });
    }
    private void showData(){

        // The adapter reads prizes directly through getCount and getView, so the rows copied in
        // below reach the list without building another adapter.
        adapter = new MyAdapter(this);
        lvPrize.setAdapter(adapter);
        int i;
        // Every downloaded prize gets a count entry of "0" up front, not just the first page, so
        // later pages find their entries already in place.
        for (i=0;i<response.mDatas.size();i++) {
            Map<String, String> map = new HashMap<String,String>();
            map.put("list_item_inputvalue", String.valueOf(0));

            eData.add(map);
        }
        int count=maxprizecount;
        datasize=response.mDatas.size();
        // The first page is the smaller of the page size and the total: 6 for 14 prizes, 4 for 4.
        if(maxprizecount>datasize)
            count=datasize;
        for (i=0;i<count;i++) {
            prizes.add(response.mDatas.get(i));
        }
    }
    private void loadMoreData(){
        // count is both the number shown and the next index to copy from response.mDatas.
        int count = adapter.getCount();
        // Copies a full page if it fits, else the rest: with 14 prizes, count 6 copies indexes 6
        // to 11, then count 12 copies 12 and 13.
        if(maxprizecount+count<=datasize)
        {
            for (int i = count; i < maxprizecount+count; i++) {
                prizes.add(response.mDatas.get(i));
            }
        }
        else {

            for (int i = count; i < datasize; i++) {
                prizes.add(response.mDatas.get(i));
            }
        }
    }
    private void buy(final int index,final int count)
    {
        // The cost shown is unit price times quantity, e.g. price 5 and count 3 give 15.
        String message=response.mDatas.get(index).pname+" x "+count+"\n将消耗"+response.mDatas.get(index).pprice*count+"个滑稽币";
        new AlertDialog.Builder(this).setTitle("确认购买?").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends the order; the negative one just closes the
                // dialog.
                commitorder(index,count);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
    private void commitorder(final int index,final int count){
        HttpConfig httpconfig=new HttpConfig();

        httpconfig.cacheTime=0;//not using cache
        KJHttp kjh=new KJHttp(httpconfig);
        // This local type shadows the field: this reply carries no list, so it is parsed as
        // ApiResponse<Void>.
        final Type type = new TypeToken<ApiResponse<Void>>() {}.getType();
        ApiResponse<User> userApiResponse=Account.readUser(PrizeActivity.this);
        HttpParams params=new HttpParams();
        // index is a row position, which matches response.mDatas because prizes is its prefix.
        params.put("pid", response.mDatas.get(index).pid);
        params.put("count",count);
        // The price sent is the total for the quantity, the same product shown in the confirmation
        // dialog.
        params.put("price",response.mDatas.get(index).pprice*count);
        params.put("session", userApiResponse.session);
        kjh.post(Api.BASE_URL + Api.BUYPRIZE, params, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Gson gson = new Gson();
                // This local response shadows the field, so the downloaded prize list stays
                // untouched.
                ApiResponse<Void> response = gson.fromJson(json, type);
                // Apart from success, only the expired-session and lack gold messages get a
                // reaction; other messages pass silently.
                if (response.succ.equals("1")) {
                    WelikeToast.toast("购买成功，可在\"我的宝物\"中查看");
                }
                else if(response.msg.equals("Invalid session"))
                {
                    // An expired session opens the login screen prefilled with the stored name and
                    // password and closes this one.
                    WelikeToast.toast("登录已过期，请重新登录");
                    Intent intent = new Intent(PrizeActivity.this, LoginActivity.class);
                    intent.putExtra("username", userApiResponse.data.name);
                    intent.putExtra("password",userApiResponse.data.password);
                    startActivity(intent);
                    finish();
                }
                else if(response.msg.equals("lack gold"))
                {
                    WelikeToast.toast("滑稽币不足");
                }
            }
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("购买失败");

            }
        });
    }
    /**
     * Keeps eData in step with the count field of one row. It holds the row's ViewHolder rather
     * than a position and reads the position from the field's tag each time, so it follows the row
     * when the view is recycled.
     */
    class MyTextWatcher implements TextWatcher
    {
        private ViewHolder mHolder;
        public MyTextWatcher(ViewHolder mHolder) {
            this.mHolder = mHolder;
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, so clearing the field keeps the last stored count.
            if(s!=null && !"".equals(s.toString())){
                int position = (Integer) mHolder.etcount.getTag();
                // A negative count is reset to 0; setText calls this watcher again with "0", which
                // stores "0" and ends the loop.
                if(Integer.valueOf(s.toString())<0) {
                    mHolder.etcount.setText(String.valueOf(0));
                    eData.get(position).put("list_item_inputvalue",String.valueOf(0));
                }
                else
                    eData.get(position).put("list_item_inputvalue",s.toString());
            }
        }

    }
    /**
     * Views of one prize row, created once per inflated row and kept as that row's tag.
     */
    public final class ViewHolder{
        public TextView tvname;
        public TextView tvinfo;
        public TextView tvprice;
        public EditText etcount;
        public Button btnbuy;
        public Button btnsub;
        public Button btnadd;

    }
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;


        public MyAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts only the prizes shown, not the whole download; loadMoreData grows this.
            return prizes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                // New row: its views are found and its listeners attached once; each listener
                // reads the position from the count field's tag when it fires, not the position
                // captured here.
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.prize_item, null);
                holder.tvname = (TextView)convertView.findViewById(R.id.text_prize_name);
                holder.tvinfo = (TextView)convertView.findViewById(R.id.text_prize_info);
                holder.tvprice=(TextView)convertView.findViewById(R.id.text_prize_price);
                holder.btnbuy=(Button)convertView.findViewById(R.id.btn_buy);
                holder.btnsub=(Button)convertView.findViewById(R.id.btn_sub);
                holder.btnadd=(Button)convertView.findViewById(R.id.btn_add);

                holder.etcount=(EditText)convertView.findViewById(R.id.edit_count);
                //set tag for edittext
                holder.etcount.setTag(Integer.valueOf(position));
                //edittext add listener
                holder.etcount.addTextChangedListener(new MyTextWatcher(holder));
                holder.btnsub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text does nothing; otherwise the count drops by one, and from 0
                        // this gives -1, which the text watcher resets to 0.
                        int position = (Integer) holder.etcount.getTag();
                        if (holder.etcount.getText().toString().length() == 0) {
                        } else {
                            String edittextStr = holder.etcount.getText().toString();
                            int num = Integer.parseInt(edittextStr);
                            num--;
                            eData.get(position).put("list_item_inputvalue", ""+num);
                            holder.etcount.setText(""+num);

                        }
                    }
                });

                holder.btnadd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) holder.etcount.getTag();

                        // Adds one to the typed count and stores it; empty text does nothing.
                        if (holder.etcount.getText().toString().length() > 0) {
                            String edittextStr = holder.etcount.getText().toString();
                            int num = Integer.parseInt(edittextStr);
                            num++;
                            eData.get(position).put("list_item_inputvalue", ""+num);
                            holder.etcount.setText(""+num);

                        } else {
                        }
                    }
                });
                holder.btnbuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) holder.etcount.getTag();
                        if (holder.etcount.getText().toString().length() > 0) {
                            String edittextStr = holder.etcount.getText().toString();
                            int num = Integer.parseInt(edittextStr);
                            // Only a positive quantity opens the confirmation; 0 or empty text
                            // prompts for a quantity instead.
                            if(num>0) {
                                buy(position,num);
                            }
                            else {
                                WelikeToast.toast("请输入购买数量");
                            }
                        }
                        else
                        {
                            WelikeToast.toast("请输入购买数量");
                        }
                    }
                });

                convertView.setTag(holder);//绑定ViewHolder对象
            }
            else{
                holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象
                // The tag must be updated before the count is set below, because setText triggers
                // the watcher, which writes into eData at the tag's position; a stale tag would
                // overwrite the previous row's count.
                holder.etcount.setTag(Integer.valueOf(position));
            }

            //set value for view
            holder.tvname.setText(prizes.get(position).pname);
            holder.tvinfo.setText(prizes.get(position).pinfo);
            holder.tvprice.setText(String.valueOf(prizes.get(position).pprice));
            Object obj=eData.get(position).get("list_item_inputvalue");
            if(obj==null ||  "".equals(obj))
                holder.etcount.setText("0");
            else {
                holder.etcount.setText(obj.toString());

            }
            return convertView;
        }
    }

}
