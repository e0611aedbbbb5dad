/*
 * Checks the daily sign-in page, the first main page: ticking tasks in an expandable list, the
 * confirmation dialog text, the form posted to Sign.php, and which state view the checkSign.php
 * reply selects. signPage logs in, sets the checkSign.php reply and starts MainActivity. tap lays
 * out the list and clicks a flat position. confirm opens the dialog from the bottom bar, presses
 * OK and returns the posted form. The info field is checked as a bit field, where flat 1 (没有破戒) is
 * 512 and flat 2 is 256.
 */
package com.zxy.bieke;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;

import com.zxy.bieke.Ui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 每日签到（主页第一页）
public class SignTest extends BiekeTestBase {

    /**
     * Returns only after checkSign.php has been recorded with session s1, so callers start from a
     * page that has asked for today's state.
     */
    private MainActivity signPage(String checkReply) {
        login("tom", "pw");
        server.reply("checkSign.php", checkReply);
        MainActivity main = start(MainActivity.class);
        assertEquals("s1", awaitSent("checkSign.php").get("session"));
        return main;
    }

    // 点击列表第 flat 行（组或任务）
    private static void tap(MainActivity main, int flat) {
        ExpandableListView list = main.findViewById(R.id.elist);
        // The list is measured and laid out by hand on a 4000-pixel square so that every row,
        // including those of a group just expanded, has a child view. getChildAt only returns
        // laid-out children, and flat counts group headers and tasks together.
        int spec = MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 4000, 4000);
        list.performItemClick(list.getChildAt(flat), flat, 0);
    }

    // 签到确认对话框的内容，按确定后等待发出
    private Map<String, String> confirm(MainActivity main, String has, String hasNot) {
        // The message must contain has and must not contain hasNot; for example a two-task sign
        // shows 获取2枚 and no 破戒记录.
        click(main.findViewById(R.id.bottom));
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.contains(has));
        assertFalse(msg, msg.contains(hasNot));
        // Recorded requests are cleared before confirming, so a second confirm in the same test
        // checks its own Sign.php form rather than the earlier one.
        server.paths.clear();
        server.params.clear();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Map<String, String> sent = awaitSent("Sign.php");
        assertEquals("s1", sent.get("session"));
        return sent;
    }

    // 其他页面也弹提示
    private static void toast(String text) {
        // ShadowToast.showedToast is true for any toast shown so far, not only the latest.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signTwoTasks() {
        MainActivity main = signPage("{\"succ\":\"1\"}");
        waitFor(() -> visible(main, R.id.beforesign));
        server.reply("Sign.php", "{\"succ\":\"1\"}");
        // Flat 0 is the first group's header, already expanded; flat 1 and 2 are its first two
        // tasks.
        tap(main, 1);
        tap(main, 2);
        assertEquals("立即签到+2", text(main, R.id.text_sign));
        Map<String, String> sent = confirm(main, "获取2枚", "破戒记录");
        // Ticked tasks add up as bits, 512 for flat 1 plus 256 for flat 2 = 768. score is one coin
        // per task, and nobreak is 1 because 没有破戒 is ticked.
        assertEquals("768", sent.get("info"));
        assertEquals("2", sent.get("score"));
        assertEquals("1", sent.get("nobreak"));
        toast("签到成功");
    }

    @Test
    public void allTasksBonusAndBrokenRecord() {
        MainActivity main = signPage("{\"succ\":\"1\"}");
        waitFor(() -> visible(main, R.id.beforesign));
        // The groups hold 3, 4 and 3 tasks. After both expansions flat 4 and 9 are headers and the
        // ten other positions are tasks.
        tap(main, 4);   // 展开第二组
        tap(main, 9);   // 展开第三组
        for (int flat : new int[]{1, 2, 3, 5, 6, 7, 8, 10, 11, 12}) {
            tap(main, flat);
        }
        assertEquals("立即签到+10", text(main, R.id.text_sign));
        Map<String, String> sent = confirm(main, "额外获取5", "破戒记录");
        // All ten tasks set every bit (1023), and the score is 10 tasks + 5 bonus = 15, matching
        // 额外获取5 in the dialog.
        assertEquals("1023", sent.get("info"));
        assertEquals("15", sent.get("score"));
        assertEquals("1", sent.get("nobreak"));
        // No Sign.php reply is set in this test, so the failure toast is expected; the page then
        // stays usable for a second attempt.
        toast("签到失败，请检查网络");
        tap(main, 1);   // 取消“没有破戒”
        assertEquals("立即签到+9", text(main, R.id.text_sign));
        // Without 没有破戒 the dialog mentions the break record and gives no bonus: info 1023 − 512 =
        // 511, score 9, nobreak 0.
        sent = confirm(main, "破戒记录", "额外");
        assertEquals("511", sent.get("info"));
        assertEquals("9", sent.get("score"));
        assertEquals("0", sent.get("nobreak"));
    }

    // 视图重建后任务列表不重复，已选任务清零
    @Test
    public void recreatedViewKeepsThreeGroups() {
        MainActivity main = signPage("{\"succ\":\"1\"}");
        waitFor(() -> visible(main, R.id.beforesign));
        tap(main, 1);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment sign = fm.getFragments().stream().filter(f -> f instanceof SignFragment).findFirst().get();
        // Detach and attach with commitNow rebuild the fragment's view at once while keeping the
        // same fragment instance.
        fm.beginTransaction().detach(sign).commitNow();
        fm.beginTransaction().attach(sign).commitNow();
        ExpandableListView list = sign.getView().findViewById(R.id.elist);
        // Three groups, not six, shows the task data is not appended twice; 获取0枚 shows the task
        // ticked before the rebuild no longer counts.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        click(sign.getView().findViewById(R.id.bottom));
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.contains("获取0枚"));
    }

    @Test
    public void checkSignShowsState() {
        int[] ids = {R.id.beforesign, R.id.signed_nobreak, R.id.signed_break};
        // succ 1 means not yet signed today; succ 0 with msg 1 or 0 means signed without or with a
        // break, each mapped to the view at the same index in ids.
        String[] replies = {"{\"succ\":\"1\"}", "{\"succ\":\"0\",\"msg\":\"1\"}", "{\"succ\":\"0\",\"msg\":\"0\"}"};
        for (int i = 0; i < 3; i++) {
            MainActivity main = signPage(replies[i]);
            int shown = ids[i];
            waitFor(() -> visible(main, shown));
            for (int id : ids) {
                // Only the matching state view may be visible; the other two must be hidden.
                assertEquals(id == shown, visible(main, id));
            }
        }
    }

    @Test
    public void invalidSessionOpensLoginPrefilled() {
        MainActivity main = signPage("{\"succ\":\"0\",\"msg\":\"Invalid session\"}");
        toast("登录已过期，请重新登录");
        // An expired session finishes the main screen and opens login with the stored username and
        // password filled in.
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("tom", text(login, R.id.username));
        assertEquals("pw", text(login, R.id.password));
    }
}
