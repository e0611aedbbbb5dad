/*
 * Stores the application context in a static field during onCreate, so code with no Context of its
 * own can reach it.
 */
package com.elrozo.welike;

import android.app.Application;
import android.content.Context;

/**
 * 应用类，保存全局Context，在任何界面创建前设置
 */
public class WelikeContext extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getApplication() {
        return context;
    }
}
