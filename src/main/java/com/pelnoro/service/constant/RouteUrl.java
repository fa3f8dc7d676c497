package com.pelnoro.service.constant;

/**
 * 路由模块 地址
 */
public interface RouteUrl {

	/**
	 * 登录页面的验证码信息
	 */
	String LOGIN_VERIFYCODE = "/Service/Login/Code";
	/**
	 * 首页Path
	 */
	String HEALTHY_HOME = "/Service/Home";
	/**
	 * webview加载
	 */
	String HEALTHY_WEB = "/Service/Web";

}
