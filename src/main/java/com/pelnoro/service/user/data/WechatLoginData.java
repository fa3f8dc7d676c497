/*
 * Request body for WeChat login, copied from a WXUserInfo in the constructor. deviceType starts at
 * 1, and sourceModel is set separately.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

public class WechatLoginData extends BaseJsonData{

	String unionid;// 微信unionid
	String nickname;// 昵称
	String headimg;// 头像
	String sex;// 性别
	int sourceModel;// app来源
	int deviceType = 1; // 客户端平台设备

	public WechatLoginData(WXUserInfo wxUserInfo){
		headimg = wxUserInfo.headimgurl;
		nickname = wxUserInfo.nickname;
		// The int sex is sent as text, so 1 becomes "1".
		sex = Integer.toString(wxUserInfo.sex);
		unionid = wxUserInfo.unionid;
	}

	public void setSourceModel(int sourceModel) {
		this.sourceModel = sourceModel;
	}
}
