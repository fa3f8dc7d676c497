/*
 * User profile and tokens returned by the SMS, one-key, WeChat and bind-mobile calls in
 * LoginModel, with a nested AssistantInfo.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class UserInfo extends BaseJsonData {
	public String userId;
	public String nickname;
	public String mobile;
	public String avatar;
	public String password;
	public String gender;

	public String unionId; // 用户统一标识
	public String accessToken; // 令牌
	public String refreshToken; // 刷新令牌
	public String webToken;

	public AssistantInfo assistantInfo; // 助理信息
	/**
	 * Private, so code outside this class reads it with getDrugBoxMac() and writes it with
	 * setDrugBoxIosMac().
	 */
	private String drugBoxMac;

	public UserInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String getDrugBoxMac() {
		return drugBoxMac;
	}

	public void setDrugBoxIosMac(String drugBoxMac) {
		this.drugBoxMac = drugBoxMac;
	}
}
