/*
 * Result of the channel request: the outId that requestMobileGet forwards to the mobile request,
 * plus the carrier.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class ChannelGetData extends BaseJsonData {
	public String outId; // 上游返回的outId
	public String cooperation; // 运营商

	public ChannelGetData(JSONObject jsonObject) {
		super(jsonObject);
	}
}
