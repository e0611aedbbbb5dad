package com.zxy.bieke.Model;

//用户类
public class User {
    public int uid;         //UID
    public String name;     //用户名
    public String password; //密码
    public int gold;        //钱包余额
    public int luck;        //小强人品
    public String rgdate;   // 注册日期
}
