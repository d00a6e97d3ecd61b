/*
 * Holds string constants for setting up sharing: an app key and, for each sharing target, its app
 * id, key or secret, an enable flag and a bypass-approval flag.
 */
package com.zalbezo.needs.app.bean;

public class ShareConfig {

	public static final String APPKEY = "YOUR_SHARESDK_APP_KEY";
	public static final String APPID_WXFRIEND = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET_WXFRIEND = "YOUR_WECHAT_APP_SECRET";
	/**
	 * The flags are strings, not booleans, so whoever reads them must compare or parse the text.
	 */
	public static final String ENABLE_WXFRIEND = "true";
	public static final String BYPASSAPPROVAL_WXFRIEND = "false";
	public static final String APPID_QZONE = "YOUR_QQ_APP_ID";
	public static final String APPKEY_QZONE = "YOUR_QQ_APP_KEY";
	public static final String ENABLE_QZONE = "true";
	public static final String BYPASSAPPROVAL_QZONE = "false";
	public static final String APPID_QQFRIEND = "YOUR_QQ_APP_ID";
	public static final String APPKEY_QQFRIEND = "YOUR_QQ_APP_KEY";
	public static final String ENABLE_QQFRIEND = "true";
	public static final String BYPASSAPPROVAL_QQFRIEND = "false";
	public static final String APPID_CIRCLE_FRIEND = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET_CIRCLE_FRIEND = "YOUR_WECHAT_APP_SECRET";
	public static final String ENABLE_CIRCLE_FRIEND = "true";
	public static final String BYPASSAPPROVAL_CIRCLE_FRIEND = "fasle";
	public static final String SHAREBYAPPCLIENT_QZONE = "true";

}
