/*
 * Downloads the whole blog list in a single GET request and keeps the parsed response. It then
 * shows the list in pages of at most maxblogcount entries, with a footer button that adds the next
 * page. The chain runs onCreateView, then initData, then the success callback, then showData, then
 * setlistener. Several pieces share state: response holds all entries, blogs holds the prefix on
 * screen, datasize holds the total, and the adapter reads blogs on each call. Each row loads its
 * image asynchronously and matches it back to the row by tag. Tapping a row opens
 * BlogDetailActivity.
 */
package com.zxy.bieke.Ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Image.ImageDownloader;
import com.zxy.bieke.Image.OnImageDownload;
import com.zxy.bieke.Model.Blog;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;

public class BlogFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Page size, used both for the first fill in showData and for each step in loadMoreData.
     */
    private int maxblogcount = 10;

    private ListView bloglist;
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount;       // 当前窗口可见项总数
    /**
     * Total entries in the server reply, set in showData; loadMoreData and onScroll compare
     * against it to know when every entry is shown.
     */
    private int datasize;
    private ApiResponse<Blog> response;
    private MyListAdapter myListAdapter;
    private View loadMoreView;
    private Button loadMoreButton;
    private Handler handler = new Handler();
    private List<Blog> blogs = new ArrayList<>();
    /**
     * Skips the first onScroll call; only later calls may switch the footer to its finished state.
     */
    private boolean flag = false;
    private ImageDownloader mDownloader;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, null);
        bloglist = (ListView) view.findViewById(R.id.list_blog);
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.loadmore, null);
        //获取加载更多按钮
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        //添加底部视图  必须在setAdapter前
        bloglist.addFooterView(loadMoreView);

        initData();

        return view;
    }

    /**
     * Gson needs the full generic type ApiResponse<Blog> at runtime, which erasure would lose, so
     * the anonymous TypeToken subclass captures it once per instance.
     */
    final Type type = new TypeToken<ApiResponse<Blog>>() {
    }.getType();

    /**
     * cacheTime 0 makes each call go to the server for a fresh list; all later paging works only
     * on this one reply.
     */
    private void initData() {
        HttpConfig httpconfig = new HttpConfig();
        httpconfig.cacheTime = 0; //缓存时间
        KJHttp kjh = new KJHttp(httpconfig);
        kjh.get(Api.BASE_URL + Api.BLOGLIST, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                response = gson.fromJson(t, type);

                // A succ value of "1" counts as success; anything else shows the server's msg in
                // the toast and leaves the list empty.
                if (response.succ.equals("1")) {
                    showData();
                } else {
                    WelikeToast.toast("文章列表获取失败\n" + response.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WelikeToast.toast("文章列表获取失败");
            }
        });
    }

    /**
     * Runs only after a successful reply, so myListAdapter and the scroll listener do not exist
     * before the data arrives.
     */
    private void showData() {
        myListAdapter = new MyListAdapter(getContext());
        bloglist.setAdapter(myListAdapter);

        // 给listview添加滑动监听
        bloglist.setOnScrollListener(this);

        //初始化做准备
        int count = maxblogcount;
        // Copies min(maxblogcount, datasize) entries into blogs: with 23 entries the first page is
        // 10, with 4 it is all 4.
        datasize = response.mDatas.size();
        if (maxblogcount > datasize) {
            count = datasize;
        }
        for (int i = 0; i < count; i++) {
            blogs.add(response.mDatas.get(i));
        }

        setlistener();
    }

    /**
     * Wires the footer button and row taps; runs once per successful load.
     */
    private void setlistener() {
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No network call follows the click; the delayed task only copies more entries
                // from the response already held, then refreshes the adapter.
                loadMoreButton.setText("正在加载中...");
                //模拟数据加载
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                        myListAdapter.notifyDataSetChanged();
                        loadMoreButton.setText("查看更多...");
                    }
                }, 1000);
            }
        });
        // blogs is always a prefix of response.mDatas in the same order, so a row position indexes
        // straight into response.mDatas.
        bloglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getContext(), BlogDetailActivity.class);
                intent.putExtra("url", response.mDatas.get(position).address);
                intent.putExtra("title", response.mDatas.get(position).title);
                intent.putExtra("bid", response.mDatas.get(position).bid);
                startActivity(intent);
            }

        });
    }

    //滚动接口中的方法
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = myListAdapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
        }
    }

    //滚动接口中的方法
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the index of the last visible row, counting the footer as a row.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        if (!flag) {
            flag = true;
        } else {
            // Once all entries plus the footer are in the list, e.g. 23 entries giving
            // totalItemCount 24, the button is disabled and says loading is done.
            if (totalItemCount == datasize + 1) {//加上底部的loadMoreView项
                loadMoreButton.setText("数据加载完成");
                loadMoreButton.setEnabled(false);
            }
        }
    }

    /**
     * Appends the next slice starting at the current count and stops at datasize: with 23 entries
     * and 20 shown, 20+10 exceeds 23 so only indices 20 to 22 are added.
     */
    private void loadMoreData() {
        int count = myListAdapter.getCount();
        if (maxblogcount + count <= datasize) {
            for (int i = count; i < maxblogcount + count; i++) {
                blogs.add(response.mDatas.get(i));
            }
        } else {
            for (int i = count; i < datasize; i++) {
                blogs.add(response.mDatas.get(i));
            }
        }

    }

    /**
     * Reads blogs live, so getCount grows as pages are appended, once notifyDataSetChanged runs.
     */
    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder mHolder;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return blogs.size();
        }

        @Override
        public Object getItem(int position) {
            return blogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: new rows inflate the layout and store their views in a holder
            // tag, reused rows fetch the holder back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.blog_item, null);
                mHolder = new ViewHolder();
                mHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.imageView);
                mHolder.tvtitle = (TextView) convertView.findViewById(R.id.text_title);
                mHolder.tvtime = (TextView) convertView.findViewById(R.id.text_time);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            String url = Api.BASE_URL + blogs.get(position).image;

            // 下面这里是设置条目内容
            mHolder.tvtitle.setText(" " + blogs.get(position).title);
            mHolder.tvtime.setText(blogs.get(position).time);
            // Tagging the image with its URL lets the download callback find the row that still
            // wants this image; a recycled row has been retagged with another URL.
            mHolder.mImageView
                    .setTag(Api.BASE_URL + blogs.get(position).image);

            // One downloader is created lazily and shared by every row for the fragment's
            // lifetime.
            if (mDownloader == null) {
                mDownloader = new ImageDownloader();
            }
            if (mDownloader != null) {
                mDownloader.imageDownload(url, mHolder.mImageView, "/bieke",
                        getActivity(), new OnImageDownload() {
                            @Override
                            public void onDownloadSucc(Bitmap bitmap, String c_url,
                                                       ImageView mimageView) {
                                // Looks up the view by URL tag instead of using the captured
                                // holder, so a bitmap for a row that scrolled away and was reused
                                // is not drawn on it.
                                ImageView imageView = (ImageView) bloglist
                                        .findViewWithTag(c_url);
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                    // Clearing the tag stops a later download of the same URL from
                                    // matching this view again.
                                    imageView.setTag("");
                                }
                            }
                        });
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView mImageView;
            TextView tvtitle;
            TextView tvtime;
        }
    }
}
