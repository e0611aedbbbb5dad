/*
 * Checks start-up routing and the guide. MainActivity finishes and opens GuideActivity while the
 * first_pref flag isFirstIn is not false. Once it is false and no one is logged in, it opens
 * LoginActivity. After login it stays open with four tabs. The guide tests walk the pager and then
 * answer the closing dialog: positive stores isFirstIn false and goes to login, negative only
 * finishes.
 */
package com.zxy.bieke;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.zxy.bieke.Ui.GuideActivity;
import com.zxy.bieke.Ui.LoginActivity;
import com.zxy.bieke.Ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 启动与引导
public class StartTest extends BiekeTestBase {

    @Test
    public void firstRunOpensGuideThenLoggedOutOpensLogin() {
        MainActivity main = start(MainActivity.class);
        assertTrue(main.isFinishing());
        next(main, GuideActivity.class);
        // commit writes synchronously, so the second start reads the new value at once.
        context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        next(start(MainActivity.class), LoginActivity.class);
    }

    @Test
    public void loggedInShowsFourMainPages() {
        login("tom", "pw");
        server.reply("checkSign.php", "{\"succ\":\"1\"}");
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        TabLayout tabs = main.findViewById(R.id.tab_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("每日签到", tabs.getTabAt(0).getText());
        assertEquals("s1", awaitSent("checkSign.php").get("session"));
    }

    @Test
    public void guideDoneStoresFirstRunAndOpensLogin() {
        GuideActivity guide = start(GuideActivity.class);
        // The guide's view tree is a vertical layout whose first child is the pager and second is
        // the next button, and the test finds them by position.
        ViewGroup root = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        Button next = (Button) root.getChildAt(1);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(shows(pager, "每日签到"));
        // Three presses move from page 0 to page 3, the last of four. A fourth press on that page
        // calls onDonePressed instead of paging.
        for (int i = 0; i < 3; i++) {
            click(next);
        }
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shows(pager, "趁青春，戒呼吸吧！"));
        click(next);
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", shadowOf(tip).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Reading with default true means the assertion only passes if false was actually written.
        assertFalse(context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
        next(guide, LoginActivity.class);
    }

    @Test
    public void guideCloseFinishesWithoutStoring() {
        GuideActivity guide = start(GuideActivity.class);
        // onDonePressed is called directly, without paging, to reach the same closing dialog.
        guide.onDonePressed();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(guide.isFinishing());
        // Default true here shows the negative button wrote nothing.
        assertTrue(context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
    }
}
