/*
 * Body of the captcha request. forLogin, forBind and forVoice set usage, forVoice also sets
 * sendMethod to "voice", and the last call wins.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

public class RequestSmsCodeData extends BaseJsonData {
	String mobile; // 手机号码
	String usage; //短信类场景，login：登录，bind：绑定手机号码
	String sendMethod; // 发送方式，voice:语音

	public void forLogin(){
		usage = "login";
	}
	public void forBind(){ usage = "bind";}
	public void forVoice(){
		usage = "login";
		sendMethod = "voice";
	}

	public void setMobile(String mobile){
		this.mobile = mobile;
	}
}
