package com.zxy.bieke.Model;

// 挑战订单
public class COrder {
    public int coid;        // 订单编号
    public String cname;    // 商品名
    public int coprice;     // 商品价格
    public String bdate;    // 兑换日期
    public String edate;    // 完成日期
    public int valid;       // 订单是否有效
}
