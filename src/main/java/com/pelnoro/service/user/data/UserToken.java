/*
 * Holds the access, refresh and web tokens as plain fields. They are filled through the setters or
 * from a JSON object handed to BaseJsonData.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

/**
 * The session's tokens, kept by UserDataManager.
 */
public class UserToken extends BaseJsonData {
	private String accessToken;
	private String refreshToken;
	private String webToken;

	/**
	 * The empty constructor leaves all three tokens null until they are set.
	 */
	public UserToken() {
	}

	public UserToken(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getWebToken() {
		return webToken;
	}

	public void setWebToken(String webToken) {
		this.webToken = webToken;
	}
}
