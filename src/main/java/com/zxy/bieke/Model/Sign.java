package com.zxy.bieke.Model;

// 签到类
public class Sign {
    public String date;         //签到日期
    public int gold;            //获得金币
    public int info;            //签到情况
    public int nobreak;         //连续签到天数
}
