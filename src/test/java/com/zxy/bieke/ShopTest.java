/*
 * Drives the prize and challenge shop screens under Robolectric. Each test logs in, sets the
 * server replies for the main page and both shop lists, opens a shop from the third main page,
 * then inspects or buys its first row. open stores that screen's ListView in the shared field lv,
 * which rows, row and cell read, so open must run before any of them. Purchase tests go through
 * buyTwo or buyChallenge. Each sets the buy reply before opening and returns the form the app
 * posted, via confirmBuy, so the test can check its fields and the toast chosen from the reply's
 * succ and msg.
 */
package com.zxy.bieke;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zxy.bieke.Ui.ChallengeActivity;
import com.zxy.bieke.Ui.MainActivity;
import com.zxy.bieke.Ui.PrizeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 结缘随喜：宝物与挑战的购买
public class ShopTest extends BiekeTestBase {
    /**
     * Set by open and read by rows, row and cell; it holds the list of whichever shop screen was
     * opened last.
     */
    ListView lv;

    // 从主页第三页点 id 打开界面，等列表出现
    private <T extends Activity> T open(int id, Class<T> cls, int list) {
        login("tom", "pw");
        // Replies cover every list the main page and both shop screens may ask for, so one helper
        // serves prize and challenge tests alike.
        server.reply("checkSign.php", "{\"succ\":\"1\"}");
        server.reply("getAllBlogs.php", "{\"succ\":\"1\",\"mDatas\":[]}");
        // Eight prize entries with only the first filled in, so the paging test can see six rows
        // first and eight after loading more; the empty objects only count as rows.
        server.reply("getAllPrize.php", "{\"succ\":\"1\",\"mDatas\":[{\"pid\":11,\"pname\":\"p1\",\"pprice\":30},"
                + "{},{},{},{},{},{},{}]}");
        server.reply("getAllChallenge.php", "{\"succ\":\"1\",\"mDatas\":[{\"cid\":3,\"cname\":\"c1\",\"cdays\":7,\"cprice\":50,\"cinfo\":\"七天\"}]}");
        MainActivity main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager_main)).setCurrentItem(2);
        click(main.findViewById(id));
        T a = next(main, cls);
        lv = a.findViewById(list);
        // Waits for laid-out child views as well as data rows, because row and cell read
        // getChildAt(0), which is null before layout.
        waitFor(() -> lv.getChildCount() > 0 && rows() > 0);
        return a;
    }

    /**
     * The adapter count includes footer views, so they are subtracted; for example a count of 7
     * with one footer leaves 6 data rows.
     */
    private int rows() {
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /**
     * Looks inside the first visible row, which after open is the p1 prize or the c1 challenge.
     */
    private View row(int id) {
        return lv.getChildAt(0).findViewById(id);
    }

    private String cell(int id) {
        return text(lv.getChildAt(0), id);
    }

    @Test
    public void prizesShowSixThenEight() {
        PrizeActivity a = open(R.id.text_prize, PrizeActivity.class, R.id.lv_prize);
        assertEquals(6, rows());
        assertEquals("p1", cell(R.id.text_prize_name));
        assertEquals("30", cell(R.id.text_prize_price));
        // The button is enabled while prizes remain; one press shows the other two (6 + 2 = 8),
        // and the label then reports that loading is complete.
        assertTrue(a.findViewById(R.id.loadMoreButton).isEnabled());
        click(a.findViewById(R.id.loadMoreButton));
        waitFor(() -> rows() == 8);
        waitFor(() -> text(a, R.id.loadMoreButton).equals("数据加载完成"));
    }

    // 购买数量 2，确认后发送订单，reply 为服务器应答
    private Map<String, String> buyTwo(String reply) {
        server.reply("BuyPrize.php", reply);
        open(R.id.text_prize, PrizeActivity.class, R.id.lv_prize);
        // Three increments and one decrement leave 2, so the count field must move by one in each
        // direction.
        click(row(R.id.btn_add));
        click(row(R.id.btn_add));
        click(row(R.id.btn_add));
        click(row(R.id.btn_sub));
        assertEquals("2", cell(R.id.edit_count));
        click(row(R.id.btn_buy));
        return confirmBuy("BuyPrize.php");
    }

    // 确认购买对话框按确定，返回发出的订单
    private Map<String, String> confirmBuy(String path) {
        assertEquals("确认购买?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return awaitSent(path);
    }

    @Test
    public void buyPrizeSendsOrder() {
        Map<String, String> form = buyTwo("{\"succ\":\"1\"}");
        // price is the total, not the unit price: pid 11 costs 30, and 30 × count 2 = 60.
        assertEquals("11", form.get("pid"));
        assertEquals("2", form.get("count"));
        assertEquals("60", form.get("price"));
        assertEquals("s1", form.get("session"));
        waitForToast("购买成功，可在\"我的宝物\"中查看");
    }

    @Test
    public void buyPrizeLackGold() {
        // A succ of 0 with msg lack gold must surface as the not-enough-coins toast.
        buyTwo("{\"succ\":\"0\",\"msg\":\"lack gold\"}");
        waitForToast("滑稽币不足");
    }

    @Test
    public void buyPrizeZeroRefused() {
        open(R.id.text_prize, PrizeActivity.class, R.id.lv_prize);
        // No add click is made, so the count keeps its initial value. Buy must be refused with a
        // toast before any confirmation dialog or request.
        click(row(R.id.btn_buy));
        waitForToast("请输入购买数量");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.sent("BuyPrize.php"));
    }

    @Test
    public void challengesShowAndExplain() {
        ChallengeActivity a = open(R.id.text_challenge, ChallengeActivity.class, R.id.lv_challenge);
        assertEquals(1, rows());
        assertEquals("c1", cell(R.id.text_cha_name));
        assertEquals("七天", cell(R.id.text_cha_info));
        assertEquals("50", cell(R.id.text_cha_price));
        // Clicking the info area must open the explanation dialog, not the purchase confirmation
        // that a row click opens in buyChallenge.
        click(a.findViewById(R.id.rl_cinfo));
        assertEquals("挑战说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private Map<String, String> buyChallenge(String reply) {
        server.reply("BuyCha.php", reply);
        open(R.id.text_challenge, ChallengeActivity.class, R.id.lv_challenge);
        // A challenge is bought by clicking its row, unlike a prize, which has a buy button inside
        // the row; position 0 is c1.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        return confirmBuy("BuyCha.php");
    }

    @Test
    public void buyChallengeSendsOrder() {
        Map<String, String> form = buyChallenge("{\"succ\":\"1\"}");
        // cid, days and price come straight from the c1 entry in open's reply (3, cdays 7, cprice
        // 50); there is no count to multiply.
        assertEquals("3", form.get("cid"));
        assertEquals("7", form.get("days"));
        assertEquals("50", form.get("price"));
        assertEquals("s1", form.get("session"));
        waitForToast("购买成功，可在\"我的挑战\"中查看");
    }

    @Test
    public void buyChallengeLackGold() {
        buyChallenge("{\"succ\":\"0\",\"msg\":\"lack gold\"}");
        waitForToast("滑稽币不足");
    }

    @Test
    public void buyChallengeRepeatRefused() {
        // repeat purchase is the reply for a user who already holds an active challenge, and it
        // maps to its own toast.
        buyChallenge("{\"succ\":\"0\",\"msg\":\"repeat purchase\"}");
        waitForToast("有生效中的挑战，无法继续购买");
    }
}
