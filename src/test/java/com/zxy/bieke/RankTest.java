/*
 * Checks the rank screen's three tabs. Each tab owns its own list, every request gets the same
 * getRank.php reply, and each list shows that one row with the score taken from gold, luck or
 * breakday in tab order.
 */
package com.zxy.bieke;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zxy.bieke.Ui.RankActivity;

import org.junit.Test;

import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

// 戒友排行：三个标签各按一种分数排名
public class RankTest extends BiekeTestBase {

    @Test
    public void threeTabsShowTheirScore() {
        server.reply("getRank.php", "{\"succ\":\"1\",\"mDatas\":[{\"rank\":1,\"name\":\"amy\",\"gold\":300,\"luck\":20,\"rgdate\":\"d1\",\"breakday\":5}]}");
        RankActivity a = start(RankActivity.class);
        TabLayout tabs = a.findViewById(R.id.tab_rank);
        assertEquals(3, tabs.getTabCount());
        assertEquals("资产排行", tabs.getTabAt(0).getText());
        ViewPager pager = a.findViewById(R.id.viewpager_rank);
        int[] lists = {R.id.lv_rank_gold, R.id.lv_rank_luck, R.id.lv_rank_break};
        String[] scores = {"300", "20", "5"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            ListView lv = a.findViewById(lists[i]);
            // The one reply answers every tab's request, so each list holds only the amy row.
            waitFor(() -> lv.getChildCount() == 1);
            View row = lv.getChildAt(0);
            assertEquals("1", text(row, R.id.text_rank));
            assertEquals("amy", text(row, R.id.text_rank_name));
            assertEquals("d1", text(row, R.id.text_rank_date));
            assertEquals(scores[i], text(row, R.id.text_rank_score));
        }
        // Sorting the kind sent in every logged form shows exactly one request per tab, each with
        // its own kind, in whatever order they arrived.
        assertEquals("[break, gold, luck]", server.params.stream().map(m -> m.get("kind")).sorted().collect(Collectors.toList()).toString());
    }
}
