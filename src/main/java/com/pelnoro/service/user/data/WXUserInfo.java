/*
 * WeChat user profile parsed from JSON. WechatLoginData copies its headimgurl, nickname, sex and
 * unionid into a login request.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXUserInfo extends BaseJsonData{

	public String openid;
	public String nickname;
	public int sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public JSONArray privilege;
	public String unionid;

	public WXUserInfo(JSONObject jsonObject) {
		super(jsonObject);
	}
}
