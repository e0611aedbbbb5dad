package com.zxy.bieke.Model;

// 排名类
public class Rank {
    public int rank;            //排名
    public String name;         //用户名
    public int gold;            //钱包余额
    public int luck;            //小强人品
    public String rgdate;       //注册日期
    public int breakday;        //挑战天数
}
