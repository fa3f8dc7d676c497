/*
 * Body of the mobile request: the one-key token and outId come from the constructor, while
 * platform is "android" and clientIp is read from AppUtil each time an instance is built.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.appframework.util.AppUtil;

public class RequestMobileData extends BaseJsonData {

	public String channelToken; // 一键登录客户端返回的TOKEN
	public String platform = "android"; // 客户端平台设备标识，app客户端android
	public String clientIp = AppUtil.getIpAddressString(); // 客户端ip
	public String outId; // 上游返回的outId

	public RequestMobileData(String token, String outId){
		channelToken = token;
		this.outId = outId;
	}
}
