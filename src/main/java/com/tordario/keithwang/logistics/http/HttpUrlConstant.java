/*
 * Endpoint strings for the app's HTTP calls. HOST is read once, when the class loads, from the
 * system property logistics.server, and takes a fixed default when that property is unset.
 */
package com.tordario.keithwang.logistics.http;

public class HttpUrlConstant {

	/** Server address: system property logistics.server */
	public static final String HOST = System.getProperty("logistics.server", "http://203.0.113.1");

	/** Url -- 登录 */
	public static final  String URL_LOGIN = "http://192.168.0.240/app-user/get-captcha/";

	/** 请求邮箱(Email)/手机(phone)验证码 */
	public static final  String URL_REQUEST_SEND_REGISTER_VALID_CODE = "http://192.168.0.240/app-user/get-captcha/";

	/** 获取反馈内容数据 */
	public static final String URL_Get_Feedback_List = "";
	/**
	 * 获取消息内容数据
	 */
	public static final String URL_Get_Message_List = "www.baidu.com";

	/**
	 * 获取收藏快递信息数据
	 */
	public static final String URL_Get_Collection_List = "";
}
