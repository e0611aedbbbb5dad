/*
 * Checks the user page, the fourth main page: the coin, luck, name and registration-date fields,
 * the five entries that open record screens, and logout. userPage logs in and moves the pager to
 * page 3. Replies for getGold.php and getLuck.php must be set before it is called.
 */
package com.zxy.bieke;

import android.support.v4.view.ViewPager;

import com.zxy.bieke.Ui.*;
import com.zxy.bieke.Util.Account;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 用户信息（主页第四页）
public class UserTest extends BiekeTestBase {

    private MainActivity userPage() {
        login("tom", "pw");
        MainActivity main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager_main)).setCurrentItem(3);
        return main;
    }

    @Test
    public void showsAccountCoinsLuckAndOpensRecords() {
        server.reply("getGold.php", "{\"succ\":\"1\",\"msg\":\"1234\"}");
        server.reply("getLuck.php", "{\"succ\":\"1\",\"msg\":\"5\"}");
        MainActivity main = userPage();
        // The gold value 1234 is shown in two fields, 12 in text_yx and 34 in text_hj: the
        // hundreds and the last two digits.
        waitFor(() -> text(main, R.id.text_hj).equals("34") && text(main, R.id.text_luck).equals("5"));
        assertEquals("12", text(main, R.id.text_yx));
        assertEquals("tom", text(main, R.id.text_name));
        assertEquals("2026-01-02", text(main, R.id.text_date));
        assertEquals("s1", server.sent("getGold.php").get("session"));
        assertEquals("s1", server.sent("getLuck.php").get("session"));
        int[] ids = {R.id.rl_sign, R.id.rl_prize, R.id.rl_challenge, R.id.rl_rank, R.id.rl_appinfo};
        Class<?>[] opens = {SignlistActivity.class, POrderlistActivity.class, COrderlistActivity.class, RankActivity.class, AppinfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(ids[i]));
            // getNextStartedActivity removes each intent as it returns it, so every click is
            // checked against its own intent.
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsAccountAndOpensLogin() {
        MainActivity main = userPage();
        click(main.findViewById(R.id.textView_logout));
        assertFalse(Account.isLogin(context));
        assertNull(Account.readUser(context).data);
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        // After logout the login form is empty, unlike after an expired session, where it is
        // prefilled.
        assertEquals("", text(login, R.id.username));
    }
}
