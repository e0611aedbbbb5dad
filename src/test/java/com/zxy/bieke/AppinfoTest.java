/*
 * Tests the about screen against FakeServer. The version check on opening sets the version row's
 * text, and that text decides whether clicking the row offers a download. The download runs behind
 * a progress dialog that closes on success and on failure. Feedback is refused when empty and
 * posted exactly once when filled in. In the replies, "1.0" counts as current and "2.0" as newer.
 */
package com.zxy.bieke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.zxy.bieke.Ui.AppinfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// 关于：检查更新、下载更新、反馈
public class AppinfoTest extends BiekeTestBase {

    private AppinfoActivity open(String version) {
        // The version is spliced into fixed JSON, and url names a path that FakeServer can also be
        // told to answer.
        server.reply("getNewVersion.php", "{\"succ\":\"1\",\"data\":{\"version\":\"" + version + "\",\"url\":\"new.apk\"}}");
        AppinfoActivity a = start(AppinfoActivity.class);
        // The row starts as 检查更新; any other text means the version reply has been handled.
        waitFor(() -> !ver(a).equals("检查更新"));
        return a;
    }

    private static String ver(AppinfoActivity a) {
        return ((TextView) a.findViewById(R.id.text_newapp)).getText().toString();
    }

    // 有新版本时确认下载，返回进度条对话框
    private Dialog download(AppinfoActivity a) {
        click(a.findViewById(R.id.relativeLayout));
        assertEquals("确认下载?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming starts the download, and the newest dialog after that is taken to be the
        // progress dialog.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sameVersionIsLatest() {
        AppinfoActivity a = open("1.0");
        assertEquals("已是最新版本", ver(a));
        click(a.findViewById(R.id.relativeLayout));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 新版本：确认后下载 BASE_URL+url，签名不符的文件被删掉，不安装
    @Test
    public void newVersionDownloadsAndDropsForeignFile() {
        // The download target lies in external storage, so storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Three bytes that do not form a signed package, so the file is written and then removed
        // instead of installed.
        server.reply("new.apk", new byte[]{1, 2, 3});
        AppinfoActivity a = open("2.0");
        assertEquals("最新版本 2.0", ver(a));
        Dialog progress = download(a);
        File file = new File(Environment.getExternalStorageDirectory(), "bieke.apk");
        // Seeing the file exist first and be gone after the dialog closes shows it was written
        // before being deleted.
        waitFor(file::exists);
        waitFor(() -> !progress.isShowing());
        assertFalse(file.exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // 下载失败：进度条关闭并提示
    @Test
    public void failedDownloadClosesProgress() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // new.apk has no reply in this test, so FakeServer answers 503 and the download fails.
        Dialog progress = download(open("2.0"));
        waitForToast("下载更新失败");
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void feedbackEmptyRefusedThenSent() {
        server.reply("Request.php", "{\"succ\":\"1\"}");
        AppinfoActivity a = open("1.0");
        click(a.findViewById(R.id.btn_submit));
        waitForToast("请输入反馈");
        ((EditText) a.findViewById(R.id.et_request)).setText("加油");
        click(a.findViewById(R.id.btn_submit));
        waitForToast("发送反馈成功");
        // Exactly one request shows that the empty submission sent nothing.
        assertEquals(1, server.paths.stream().filter("Request.php"::equals).count());
        assertEquals("加油", server.sent("Request.php").get("request"));
    }

    // 服务器故障时显示该界面的失败提示
    @Test
    public void serverDownShowsFailure() {
        // No reply is set for the version check, so it gets 503.
        AppinfoActivity a = start(AppinfoActivity.class);
        waitForToast("检查更新失败");
        assertEquals("检查更新", ver(a));
    }
}
