/*
 * One whitelist entry with title, package name and whitelist text; its constructor hands the
 * JSONObject to BaseJsonData.
 */
package com.pelnoro.service.constant;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class RespondWhiteListData extends BaseJsonData {
	public String apkTitle;
	public String apkPackageName;

	public String apkWhiteList;

	public RespondWhiteListData(JSONObject jsonObject) {
		super(jsonObject);
	}

}
