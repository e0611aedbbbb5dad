package com.zxy.bieke.Image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片下载接口类
 */
public interface OnImageDownload {
    /**
     * 下载成功
     * @param bmp    下载的图片
     * @param url    下载的图片链接
     * @param imgView    下载图片的控件
     */
    public void onDownloadSucc(Bitmap bmp, String url, ImageView imgView);
}
