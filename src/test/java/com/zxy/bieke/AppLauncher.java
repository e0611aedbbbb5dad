/*
 * Runs the app the way a launcher would. Starting from the manifest's launch intent, it builds
 * each activity and lets the main looper run for up to about three seconds to see whether it
 * starts another, following that chain. The last activity that stayed open, or that started
 * nothing, is printed as its title and visible texts and drawn into a PNG named after its class
 * under target.
 */
package com.zxy.bieke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动程序（不属于测试）：像手机一样打开清单的启动界面，跟随它打开的界面，
 * 等待请求应答后打印所显示的界面与文字，并把画面存为 target/launcher-*.png。
 * mvn -q test -Dtest=AppLauncher -Dbieke.server=http://127.0.0.1:8080/bieke1/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = null;
            // Up to 30 rounds, each running the main looper and then sleeping 100 ms (about 3 s in
            // all), give background requests time to answer and post back before deciding that
            // nothing else starts.
            for (int i = 0; i < 30 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(100);
            }
            // An activity that finished after starting another was only a redirect; one still
            // open, or one that started nothing, becomes the screen to show, and a later step in
            // the chain replaces it.
            if (!activity.isFinishing() || intent == null) {
                shown = activity;
            }
        }
        System.out.println("界面: " + shown.getClass().getName() + "  标题: " + shown.getTitle());
        View root = shown.getWindow().getDecorView();
        print(root);
        // Uses the decor view's laid-out size; in native graphics mode the drawing produces real
        // pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher-" + shown.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("画面: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Skips views that are hidden or entirely off screen, together with their children, so
        // only what a user would see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
