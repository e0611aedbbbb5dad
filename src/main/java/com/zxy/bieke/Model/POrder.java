package com.zxy.bieke.Model;

// 奖品订单类
public class POrder {
    public int poid;        // 订单编号
    public String pname;    // 商品名
    public int price;       // 商品价格
    public String date;     // 兑换日期
    public int pocount;     // 数量
}
