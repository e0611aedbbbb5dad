package com.zxy.bieke.Model;

// 挑战信息
public class Challenge {
    public int cid;             //挑战id
    public String cname;        //挑战名称
    public int cdays;           //连续天数
    public int cprice;          //挑战价格
    public String cinfo;        //挑战说明
}
