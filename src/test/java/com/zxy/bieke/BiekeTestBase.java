/*
 * Shared base for Robolectric tests. Before each test it takes the single FakeServer, with replies
 * and logs cleared, and the application context. Helpers drive the main looper until a condition
 * holds, click views and dialog buttons, and start activities or follow the one another activity
 * launched. Others read texts and write a logged-in user to storage, so screens that need a login
 * open directly.
 */
package com.zxy.bieke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zxy.bieke.Model.User;
import com.zxy.bieke.Server.ApiResponse;
import com.zxy.bieke.Util.Account;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用：假服务器、等待应答、已登录的用户
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BiekeTestBase {
    protected FakeServer server;
    protected Context context;

    @Before
    public void setUpServer() throws Exception {
        // get clears replies and logs on every call, so requests from an earlier test are never
        // seen, although the server itself is shared.
        server = FakeServer.get();
        context = RuntimeEnvironment.getApplication();
    }

    // 让主线程运行，直到条件成立（最多 10 秒）
    protected static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds: each runs main-looper work due within the next 50 ms and sleeps 20
        // ms of real time for worker threads, so 500 × 20 ms gives the 10 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more so that running out of rounds fails with "timed out" instead of
        // returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    // 等到 path 的请求发出，返回它的表单
    protected Map<String, String> awaitSent(String path) {
        waitFor(() -> server.sent(path) != null);
        return server.sent(path);
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so clicking an unwired
        // view fails the test; idling then runs whatever the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 对话框的按钮
    protected static void clickDialog(int which) {
        click(((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // 跳过引导，以 name/pwd 登录（会话 s1）
    protected void login(String name, String pwd) {
        // Clearing isFirstIn stops MainActivity from redirecting to the guide, and commit writes
        // it before any activity starts.
        context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        ApiResponse<User> response = new ApiResponse<>();
        response.data = new User();
        response.data.name = name;
        response.data.uid = 7;
        response.data.rgdate = "2026-01-02";
        response.session = "s1";
        // Writes the same shape a login reply has, with uid 7 and session s1, which tests then
        // expect in posted forms.
        Account.writeUser(response, context);
        Account.writepwd(pwd, context);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    // 接着打开 from 启动的界面
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless from started exactly cls; the started intent is reused so its extras reach
        // the new activity.
        assertTrue("no activity started", intent != null && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // 界面中是否有显示该文字的控件
    protected static boolean shows(View view, String text) {
        // A matching text counts only while the view is shown, so text on a hidden page or view is
        // ignored.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
