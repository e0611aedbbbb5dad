/*
 * Runs one scenario through the blog page. Twelve articles are served; the list first shows ten
 * plus a load-more footer. The first row's image is fetched from FakeServer and shown. Load more
 * brings the count to twelve and the footer reports that loading is done. Tapping a row opens the
 * detail screen with that row's title and address.
 */
package com.zxy.bieke;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zxy.bieke.Ui.BlogDetailActivity;
import com.zxy.bieke.Ui.MainActivity;

import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 吃翔讲堂：文章列表、图片、详情
public class BlogTest extends BiekeTestBase {
    /**
     * Image bytes served for the first row's image path; the row's ImageView gets a drawable only
     * if they decode to a bitmap.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    @Test
    public void blogsShowTenThenMoreImageAndDetail() {
        StringBuilder json = new StringBuilder("{\"succ\":\"1\",\"mDatas\":[");
        for (int i = 0; i < 12; i++) {
            json.append(i > 0 ? "," : "").append("{\"bid\":").append(i).append(",\"title\":\"文").append(i)
                    .append("\",\"image\":\"img/").append(i).append(".png\",\"address\":\"http://b/").append(i).append("\",\"time\":\"t").append(i).append("\"}");
        }
        server.reply("getAllBlogs.php", json + "]}");
        server.reply("checkSign.php", "{\"succ\":\"1\"}");
        server.reply("img/0.png", PNG);
        // Login is written before MainActivity starts, else it would redirect to the guide or
        // login screen.
        login("tom", "pw");
        MainActivity main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager_main)).setCurrentItem(1);
        ListView lv = main.findViewById(R.id.list_blog);
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 1);
        // The adapter count includes the footer, so it is subtracted: 10 of the 12 articles load
        // first.
        assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        // The row shows the title with a leading space.
        assertEquals(" 文0", text(lv.getChildAt(0), R.id.text_title));
        assertEquals("t0", text(lv.getChildAt(0), R.id.text_time));
        // 图片从 BASE_URL + image 下载后显示在该行
        ImageView image = lv.getChildAt(0).findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(server.paths.contains("img/0.png"));

        click(main.findViewById(R.id.loadMoreButton));
        waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 12);
        waitFor(() -> text(lv, R.id.loadMoreButton).equals("数据加载完成"));

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        BlogDetailActivity detail = next(main, BlogDetailActivity.class);
        assertEquals("文1", detail.getTitle().toString());
        WebView web = (WebView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://b/1", shadowOf(web).getLastLoadedUrl());
    }
}
