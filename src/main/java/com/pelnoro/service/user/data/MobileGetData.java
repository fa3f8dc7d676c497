/*
 * Result of the mobile request made after one-key login, carrying the user's phone number.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class MobileGetData extends BaseJsonData{
	public String mobile; // 用户移动设备号码

	public MobileGetData(JSONObject jsonObject){
		super(jsonObject);
	}
}
