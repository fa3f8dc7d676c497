/*
 * Describes one mini-app package by id, version, download address and size, all kept as strings.
 */
package com.pelnoro.service.webService.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

/**
 * One mini-app package of the list.
 */
public class DrugAppData extends BaseJsonData {
	public String appId;
	public String versionName;
	public String downloadUrl;
	public String appSize;

	public DrugAppData(JSONObject jsonObject) {
		super(jsonObject);
	}
}
