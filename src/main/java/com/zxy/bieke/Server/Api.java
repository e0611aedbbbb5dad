/*
 * Constants for the server endpoints: callers build each request as BASE_URL followed by a
 * relative script path, and every path here ends with a slash. BASE_URL takes the bieke.server
 * system property when it is set, read once when the interface is first initialised.
 */
package com.zxy.bieke.Server;

// 服务器地址
public interface Api {
    // 可用系统属性 bieke.server 改写，默认为正式服务器
    String BASE_URL = System.getProperty("bieke.server", "https://203.0.113.10/bieke1/");
    // 博客列表
    String BLOGLIST = "getAllBlogs.php/";
    String CHALIST = "getAllChallenge.php/";
    String PRIZELIST = "getAllPrize.php/";
    String GETSIGN = "getSignlist.php/";
    String GETPORDER = "getPOrderlist.php/";
	String GETCORDER = "getCOrderlist.php/";
	String CHECKSIGN = "checkSign.php/";
	String GETRANK = "getRank.php/";
	String CHECKVER = "getNewVersion.php/";
	String LOGIN = "Login.php/";
	String REGISTER = "Register.php/";
	String GETLUCK = "getLuck.php/";
	String GETGOLD = "getGold.php/";
	String SIGN = "Sign.php/";
	String REQUEST = "Request.php/";
	String BUYCHA = "BuyCha.php/";
	String FINISHCHA = "finishCha.php/";
	String BUYPRIZE = "BuyPrize.php/";
}
