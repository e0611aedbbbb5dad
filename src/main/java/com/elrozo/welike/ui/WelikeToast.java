/*
 * Shows a short toast through the statically stored application context, so callers need no
 * Context of their own.
 */
package com.elrozo.welike.ui;

import android.widget.Toast;

import com.elrozo.welike.WelikeContext;

/**
 * 全局短提示
 */
public class WelikeToast {

    public static void toast(String msg) {
        Toast.makeText(WelikeContext.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
