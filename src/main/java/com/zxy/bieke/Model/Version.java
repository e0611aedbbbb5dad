package com.zxy.bieke.Model;

// 版本更新类
public class Version {
	public String version;		//版本号
	public String url;			//更新文件位置
}
