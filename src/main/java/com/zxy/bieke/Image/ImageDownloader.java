/*
 * Fetches an image on a new background thread into a folder under the app's external files
 * directory, naming the file by the URL's hash code. An existing file is reused without
 * downloading again. Once the file decodes to a bitmap, the callback runs on the activity's UI
 * thread with the bitmap, URL and target view. A failed download or an undecodable file ends
 * without any callback.
 */
package com.zxy.bieke.Image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载类：后台下载图片，保存在外部存储的指定目录，下次从该目录读取
 */
public class ImageDownloader {

    public void imageDownload(final String url, final ImageView imageView, final String folder,
                              final Activity activity, final OnImageDownload download) {
        final File dir = new File(activity.getExternalFilesDir(null), folder);
        new Thread() {
            @Override
            public void run() {
                // Two URLs with equal hash codes would share one file.
                File file = new File(dir, String.valueOf(url.hashCode()));
                try {
                    if (!file.exists()) {
                        dir.mkdirs();
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(5000);
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    // Removing the partial file keeps a failed download from being read as cached
                    // next time.
                    file.delete();
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    return;
                }
                // The callback works with views, so it is posted to the UI thread instead of
                // running on this worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        download.onDownloadSucc(bitmap, url, imageView);
                    }
                });
            }
        }.start();
    }
}
