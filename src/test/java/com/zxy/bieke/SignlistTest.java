/*
 * Checks the sign-in history screen: the rows built from getSignlist.php and the dialog a row
 * click opens. The info field is decoded into ticked task names. 512 stands for 没有破戒 and 1 for the
 * last task, so 513 lists just those two, 1023 lists all ten, and 0 shows 没有完成任务.
 */
package com.zxy.bieke;

import android.view.View;
import android.widget.ListView;

import com.zxy.bieke.Ui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 签到记录
public class SignlistTest extends BiekeTestBase {

    @Test
    public void rowsAndTaskDialog() {
        login("tom", "pw");
        server.reply("getSignlist.php", "{\"succ\":\"1\",\"mDatas\":["
                + "{\"date\":\"2026-03-01\",\"gold\":2,\"info\":513,\"nobreak\":1},"
                + "{\"date\":\"2026-03-02\",\"gold\":0,\"info\":0,\"nobreak\":0},"
                + "{\"date\":\"2026-03-03\",\"gold\":15,\"info\":1023,\"nobreak\":1}]}");
        SignlistActivity act = start(SignlistActivity.class);
        ListView lv = act.findViewById(R.id.lv_signlist);
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals("s1", server.sent("getSignlist.php").get("session"));
        // The break column follows nobreak alone (1 gives 没有破戒), and the score column shows gold.
        String[][] rows = {{"2026-03-01", "没有破戒", "2"}, {"2026-03-02", "破戒", "0"}, {"2026-03-03", "没有破戒", "15"}};
        String[] infos = {"没有破戒\n发放/张贴戒呼吸公益广告\n", "没有完成任务",
                "没有破戒\n没有意吸\n没有遗氧\n没有看呼吸图、呼吸片\n学习憋为良药/吃翔讲堂\n学习戒呼吸吧精品帖\n"
                        + "收听喜马勒戈壁FM\n发帖宣传戒呼吸吧\n举报戒色吧\n发放/张贴戒呼吸公益广告\n"};
        for (int i = 0; i < 3; i++) {
            View row = lv.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.text_sign_date));
            assertEquals(rows[i][1], text(row, R.id.text_sign_isbreak));
            assertEquals(rows[i][2], text(row, R.id.text_sign_score));
            // Rows are clicked in turn, and each is checked against the latest dialog, which is
            // the one that click opened.
            lv.performItemClick(row, i, i);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("签到信息", dialog.getTitle().toString());
            assertEquals(infos[i], dialog.getMessage().toString());
        }
    }
}
