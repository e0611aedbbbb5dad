/*
 * Tests the two order screens with a logged-in user, and each screen posts the stored session.
 * POrderlistActivity shows a row per entry and closes with the server's message when there are
 * none. COrderlistActivity turns each valid value into a status text. Only a row that is finished
 * but not yet claimed sends a claim, and after the claim it shows as finished.
 */
package com.zxy.bieke;

import android.widget.ListView;

import com.zxy.bieke.Ui.COrderlistActivity;
import com.zxy.bieke.Ui.POrderlistActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// 我的宝物、我的挑战
public class OrdersTest extends BiekeTestBase {

    @Test
    public void prizeOrdersShowRows() {
        login("tom", "pw");
        // price and pocount are numbers in the JSON but are checked as the texts "60" and "2".
        server.reply("getPOrderlist.php", "{\"succ\":\"1\",\"mDatas\":[{\"poid\":5,\"pname\":\"p1\",\"price\":60,\"date\":\"d1\",\"pocount\":2}]}");
        ListView lv = start(POrderlistActivity.class).findViewById(R.id.lv_porderlist);
        waitFor(() -> lv.getChildCount() == 1);
        assertEquals("p1", text(lv.getChildAt(0), R.id.text_porder_name));
        assertEquals("2", text(lv.getChildAt(0), R.id.text_porder_count));
        assertEquals("60", text(lv.getChildAt(0), R.id.text_porder_price));
        assertEquals("s1", server.sent("getPOrderlist.php").get("session"));
    }

    @Test
    public void noPrizeOrdersCloses() {
        login("tom", "pw");
        server.reply("getPOrderlist.php", "{\"succ\":\"0\",\"msg\":\"暂无记录\"}");
        POrderlistActivity a = start(POrderlistActivity.class);
        waitForToast("暂无记录");
        assertTrue(a.isFinishing());
    }

    @Test
    public void challengeOrdersShowStatesAndClaim() {
        login("tom", "pw");
        server.reply("getCOrderlist.php", "{\"succ\":\"1\",\"mDatas\":[{\"coid\":1,\"cname\":\"c1\",\"valid\":0},"
                + "{\"coid\":2,\"cname\":\"c2\",\"valid\":2},{\"coid\":3,\"cname\":\"c3\",\"valid\":-1}]}");
        server.reply("finishCha.php", "{\"succ\":\"1\"}");
        ListView lv = start(COrderlistActivity.class).findViewById(R.id.lv_corderlist);
        // valid 0, 2 and -1 map to 进行中, 已完成,点击领取奖励 and 挑战失败, as the three rows below check.
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals("s1", server.sent("getCOrderlist.php").get("session"));
        assertEquals("进行中", text(lv.getChildAt(0), R.id.text_corder_valid));
        assertEquals("已完成,点击领取奖励", text(lv.getChildAt(1), R.id.text_corder_valid));
        assertEquals("挑战失败", text(lv.getChildAt(2), R.id.text_corder_valid));
        // 只有待领取的订单能领取
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Rows 0 and 2 are clicked first; the count of one finishCha.php request below proves they
        // sent nothing.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        waitForToast("领取成功");
        // After a successful claim the row loses its claim prompt.
        waitFor(() -> text(lv.getChildAt(1), R.id.text_corder_valid).equals("已完成"));
        assertEquals(1, server.paths.stream().filter("finishCha.php"::equals).count());
        assertEquals("2", server.sent("finishCha.php").get("coid"));
        assertEquals("s1", server.sent("finishCha.php").get("session"));
    }
}
