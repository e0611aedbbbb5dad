package com.zxy.bieke.Model;

// 博客类
public class Blog {
    public int bid;                     // 博客编号
    public String title;                // 博客标题
    public String image;                // 博客头图
    public String address;              // 博客地址
    public String time;                 // 博客时间
}
