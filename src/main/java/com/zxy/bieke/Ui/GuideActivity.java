/*
 * Shows a four-slide intro built on AppIntro2 and, when the user presses done, a notice dialog.
 * Confirming the dialog writes isFirstIn=false into the private first_pref preferences and moves
 * on to LoginActivity. Closing the dialog instead just ends the activity without saving the flag.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.zxy.bieke.R;

public class GuideActivity extends AppIntro2
{

    /**
     * Name of the private preferences file that holds the isFirstIn flag.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate sets up the content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
        super.onCreate(savedInstanceState);
        // All four slides share one background color, and they are shown in the order of the
        // addSlide calls.
        addSlide(AppIntroFragment.newInstance("每日签到", "记录戒吸历史进程", R.drawable.guide1, Color.parseColor("#FF07BCF3")));
        addSlide(AppIntroFragment.newInstance("结缘随喜", "戒吸宝物点击就送", R.drawable.guide2, Color.parseColor("#FF07BCF3")));
        addSlide(AppIntroFragment.newInstance("吃翔讲堂", "学习最新戒吸姿势", R.drawable.guide3, Color.parseColor("#FF07BCF3")));
        addSlide(AppIntroFragment.newInstance("用憋客神器，做戒吸狗熊", "趁青春，戒呼吸吧！", R.drawable.guide4, Color.parseColor("#FF07BCF3")));
        showStatusBar(false);

    }

    @Override
    public void onDonePressed()
    {
        String message = "1、本程序中出现所有内容仅供娱乐，如果您没有足够的智商或幽默感，请立即卸载程序，否则可能造成严重后果！\n"
                + "2、因本人能力有限，无法保证用户数据库的安全，因此请注册时不要使用常用密码，否则可能造成密码泄露！";
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                // commit writes the flag synchronously, so it is already saved when LoginActivity
                // starts.
                SharedPreferences.Editor editor = preferences.edit();
                //存入数据
                editor.putBoolean("isFirstIn", false);
                //提交修改
                editor.commit();
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }).setNegativeButton("关闭", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closing here ends the intro without storing isFirstIn, so the first-run flag
                // keeps its earlier value.
                finish();
            }
        }).show();
    }
}
