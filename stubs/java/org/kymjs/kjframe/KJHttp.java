// 替身：代替 org.kymjs.kjframe.KJHttp（该库无法从仓库获得）。
// 请求在后台线程用 HttpURLConnection 发送，结果交回主线程的 HttpCallBack。
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KJHttp {
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 替身不做缓存，配置无需保存
    public KJHttp(HttpConfig config) {
    }

    public void get(String url, HttpCallBack callBack) {
        request(url, null, callBack);
    }

    public void post(String url, HttpParams params, HttpCallBack callBack) {
        request(url, params, callBack);
    }

    private void request(final String url, final HttpParams params, final HttpCallBack callBack) {
        // Each request starts its own thread, with no queue, retry or cache, whereas the library's
        // KJHttp passes requests to a queue that a fixed set of worker threads serves.
        new Thread() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    conn.setUseCaches(false);
                    if (params != null) {
                        byte[] form = params.encode().getBytes("UTF-8");
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form);
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    deliver(callBack, -1, String.valueOf(e.getMessage()), false);
                    return;
                }
                deliver(callBack, code, body, code >= 200 && code < 300);
            }
        }.start();
    }

    private void deliver(final HttpCallBack callBack, final int code, final String body, final boolean ok) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onFailure(code, body);
                }
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
