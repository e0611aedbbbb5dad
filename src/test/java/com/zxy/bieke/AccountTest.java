/*
 * Tests registration and login against the shared FakeServer. Registration posts the typed name
 * and password, then opens the login screen with both fields filled in. Bad input or an unreadable
 * reply keeps the user on the form with a toast. A successful login stores the account and session
 * and opens the main screen, and a refused login stores nothing and stays put. The show-password
 * and clear buttons are also checked.
 */
package com.zxy.bieke;

import android.text.InputType;
import android.widget.EditText;

import com.zxy.bieke.Ui.*;
import com.zxy.bieke.Util.Account;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 注册与登录
public class AccountTest extends BiekeTestBase {

    private static void fill(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reaches the register screen the way a user does, through the login screen's register button,
     * and fails if that button starts anything else.
     */
    private static RegisterActivity register() {
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.register));
        return next(login, RegisterActivity.class);
    }

    // 服务器以 reply 应答，以 tom/pw 提交注册
    private RegisterActivity registerTom(String reply) {
        // The reply is registered before the screen opens, since an unset path is answered with
        // 503.
        server.reply("Register.php", reply);
        RegisterActivity reg = register();
        fill(reg, R.id.edit_reg_name, "tom");
        fill(reg, R.id.edit_reg_password, "pw");
        fill(reg, R.id.edit_reg_password_again, "pw");
        click(reg.findViewById(R.id.btnRegConfirm));
        return reg;
    }

    @Test
    public void registerOpensLoginPrefilled() {
        RegisterActivity reg = registerTom("{\"succ\":\"1\"}");
        // The register screen finishes only after the reply is handled, so waiting on it makes the
        // posted form and the started activity ready to check.
        waitFor(reg::isFinishing);
        assertEquals("tom", server.sent("Register.php").get("username"));
        assertEquals("pw", server.sent("Register.php").get("password"));
        // The login screen is built from the intent the register screen started, so its prefilled
        // fields show what that intent carried.
        LoginActivity login = next(reg, LoginActivity.class);
        assertEquals("tom", text(login, R.id.username));
        assertEquals("pw", text(login, R.id.password));
    }

    // 应答无法识别时提示失败，不崩溃
    @Test
    public void registerUnreadableReplyFails() {
        // An HTML body is not JSON, so this takes the failure path of reply parsing.
        RegisterActivity reg = registerTom("<html>error</html>");
        waitForToast("注册失败");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerRefusesBadInput() {
        RegisterActivity reg = register();
        fill(reg, R.id.edit_reg_name, "tom");
        fill(reg, R.id.edit_reg_password, "a");
        fill(reg, R.id.edit_reg_password_again, "b");
        click(reg.findViewById(R.id.btnRegConfirm));
        // The first click has a name but unequal passwords, and the second has equal passwords but
        // an empty name, so each check is hit on its own.
        waitForToast("输入密码不一致");
        fill(reg, R.id.edit_reg_name, "");
        fill(reg, R.id.edit_reg_password_again, "a");
        click(reg.findViewById(R.id.btnRegConfirm));
        waitForToast("用户名或密码不能为空");
        // Neither refused click may reach the server.
        assertNull(server.sent("Register.php"));
        assertFalse(reg.isFinishing());
    }

    private LoginActivity login(String reply) {
        server.reply("Login.php", reply);
        LoginActivity login = start(LoginActivity.class);
        fill(login, R.id.username, "tom");
        fill(login, R.id.password, "pw");
        click(login.findViewById(R.id.login));
        // Waits for the request to arrive instead of assuming it was sent during the click.
        Map<String, String> sent = awaitSent("Login.php");
        assertEquals("tom", sent.get("username"));
        assertEquals("pw", sent.get("password"));
        return login;
    }

    @Test
    public void loginStoresAccountAndOpensMain() {
        // A successful reply carries the session at the top level and the user fields under data.
        LoginActivity login = login("{\"succ\":\"1\",\"session\":\"abc\",\"data\":{\"uid\":9,\"name\":\"tom\",\"rgdate\":\"2026-03-04\"}}");
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Account.isLogin(context));
        var user = Account.readUser(context);
        assertEquals("tom", user.data.name);
        // The reply has no password, so the stored one can only come from what was typed.
        assertEquals("pw", user.data.password);
        assertEquals("2026-03-04", user.data.rgdate);
        assertEquals("abc", user.session);
    }

    @Test
    public void loginRefusedStaysOnLogin() {
        LoginActivity login = login("{\"succ\":\"0\",\"msg\":\"密码错误\"}");
        // The toast joins a fixed prefix with the server's msg field.
        waitForToast("登录失败密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Account.isLogin(context));
    }

    @Test
    public void clearAndShowPasswordButtons() {
        LoginActivity login = start(LoginActivity.class);
        EditText pwd = login.findViewById(R.id.password);
        // The password field starts hidden, and each eye click switches between hidden and plain
        // text.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, pwd.getInputType());
        click(login.findViewById(R.id.bt_pwd_eye));
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        click(login.findViewById(R.id.bt_pwd_eye));
        assertEquals(hidden, pwd.getInputType());
        fill(login, R.id.username, "tom");
        fill(login, R.id.password, "pw");
        // Clearing the password leaves the username, while clearing the username below also
        // empties the password.
        click(login.findViewById(R.id.bt_pwd_clear));
        assertEquals("tom", text(login, R.id.username));
        assertEquals("", text(login, R.id.password));
        fill(login, R.id.password, "pw");
        click(login.findViewById(R.id.bt_username_clear));
        assertEquals("", text(login, R.id.username));
        assertEquals("", text(login, R.id.password));
    }
}
