/*
 * Request body for the login path, filled through setters. loginBySmsCode() and loginByOneKey()
 * pick loginMode "2" or "1", and deviceType starts at 1.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

public class LoginBySmsCodeData extends BaseJsonData {
	String mobile; // 手机号码
	String validateCode; // 短信验证码
	String loginMode; // 登录模式 1一键登录 2短信验证码登录
	int sourceModel; // 来源
	int deviceType = 1; // 客户端平台设备

	public void setMobile(String mobile){
		this.mobile = mobile;
	}

	public void setValidateCode(String validateCode){
		this.validateCode = validateCode;
	}

	/**
	 * loginMode stays null until this method or loginByOneKey() is called, so callers set it
	 * before posting.
	 */
	public void loginBySmsCode(){
		loginMode = "2";
	}

	public void loginByOneKey(){
		loginMode = "1";
	}

	public void setSourceModel(int sourceModel) {
		this.sourceModel = sourceModel;
	}
}
