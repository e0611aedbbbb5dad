package com.zxy.bieke.Server;

import java.util.List;

//服务器返回数据模型类
public class ApiResponse<T> {
	public String succ;    //服务器返回信息
	public T data;	//数据传递对象
	public List<T> mDatas;	//数据传递列表
	public String msg;		//服务器返回信息
	public String session;	//服务器返回session
}
