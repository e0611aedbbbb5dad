package com.zxy.bieke.Model;

// 奖品信息
public class Prize {
    public int pid;         // 奖品编号
    public String pname;    // 奖品名称
    public String pinfo;    // 奖品说明
    public int pprice;      // 奖品价格
}
