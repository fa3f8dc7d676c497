/*
 * Static helpers that build request bodies and post them through a new HttpClient per call.
 * Results go back through the caller's DataNetResponse or CommonResponse. The captcha calls differ
 * only in the usage and sendMethod they set. The SMS and one-key logins share LOGIN and differ by
 * loginMode. requestMobileGet chains two requests: the channel request's outId goes into the
 * mobile request. No state is kept between calls.
 */
package com.pelnoro.service.user.login;

import android.util.Log;

import com.pelnoro.service.http.HttpClient;
import com.pelnoro.service.http.response.CommonResponse;
import com.pelnoro.service.http.response.DataNetResponse;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.user.data.ChannelGetData;
import com.pelnoro.service.user.data.LoginBySmsCodeData;
import com.pelnoro.service.user.data.MobileGetData;
import com.pelnoro.service.user.data.RequestMobileData;
import com.pelnoro.service.user.data.RequestSmsCodeData;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.data.WXUserInfo;
import com.pelnoro.service.user.data.WechatLoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel{
	/**
	 * Request paths given to HttpClient. The SMS, bind and voice captcha requests all use
	 * REQUEST_SMS_CODE.
	 */
	private static final String REQUEST_SMS_CODE = "/util/sendCaptcha";
	private static final String LOGIN = "/user/login";
	private static final String CHANNEL_GET = "/user/getChannel";
	private static final String MOBILE_GET = "/user/getMobile";
	private static final String LOGIN_BY_WECHAT = "/account/loginWx";
	private static final String BIND_MOBILE = "/account/bindMobile";

	/**
	 * 请求短信验证码
	 * @param mobile 手机号
	 * @param dataNetResponse 外部需处理短信验证异步请求的方法
	 */
	public static void requestSmsCode(String mobile, DataNetResponse<JsonObjectData> dataNetResponse){
		HttpClient httpClient = new HttpClient(REQUEST_SMS_CODE, false);
		RequestSmsCodeData requestSmsCodeData = new RequestSmsCodeData();
		requestSmsCodeData.setMobile(mobile);
		requestSmsCodeData.forLogin();
		// The body is whatever getJsonObject() returns for the filled RequestSmsCodeData.
		httpClient.post(requestSmsCodeData.getJsonObject(), dataNetResponse);
	}
	public static void requestBindSmsCode(String mobile, DataNetResponse<JsonObjectData> dataNetResponse){
		HttpClient httpClient = new HttpClient(REQUEST_SMS_CODE, false);
		RequestSmsCodeData requestSmsCodeData = new RequestSmsCodeData();
		requestSmsCodeData.setMobile(mobile);
		// Same request as requestSmsCode except that usage is "bind".
		requestSmsCodeData.forBind();
		httpClient.post(requestSmsCodeData.getJsonObject(), dataNetResponse);
	}

	/**
	 * 通过验证码登录获取用户信息
	 * @param mobile 手机号码
	 * @param validateCode 短信验证码
	 * @param userInfoResponse 外部需处理登录请求返回的用户信息方法
	 */
	public static void loginBySmsCode(String mobile, String validateCode, CommonResponse<UserInfo> userInfoResponse){
		HttpClient httpClient = new HttpClient(LOGIN, false);
		LoginBySmsCodeData requestLoginData = new LoginBySmsCodeData();
		requestLoginData.setMobile(mobile);
		requestLoginData.setValidateCode(validateCode);
		// Marks the body as SMS login, loginMode "2".
		requestLoginData.loginBySmsCode();
		httpClient.post(requestLoginData.getJsonObject(), userInfoResponse);
	}

	/**
	 * 一键登录流程
	 * @param token
	 * @param userInfoResponse
	 */
	public static void login(String token, CommonResponse<UserInfo> userInfoResponse){
		HttpClient httpClient = new HttpClient(LOGIN, false);
		LoginBySmsCodeData requestLoginData = new LoginBySmsCodeData();
		// The one-key token goes in the mobile field, and loginMode "1" marks it as one-key login.
		requestLoginData.setMobile(token);
		requestLoginData.loginByOneKey();
		httpClient.post(requestLoginData.getJsonObject(), userInfoResponse);
	}

	/**
	 * 判断当前网络是哪一家运营商
	 * @param dataResponse
	 */
	public static void requestChannel(CommonResponse<ChannelGetData> dataResponse){
		HttpClient httpClient = new HttpClient(CHANNEL_GET, false);
		// Posted without a body. The ChannelGetData result reaches the caller directly.
		httpClient.post(dataResponse);
	}

	/**
	 * 一键登录后，获取手机号码
	 * @param dataResponse
	 */
	public static void requestMobileGet(String oneKeyToken, CommonResponse<MobileGetData> dataResponse){
		// Two steps: the mobile request starts only after the channel reply arrives. A channel
		// error goes to the caller's errorResponse and no mobile request is sent.
		requestChannel(new CommonResponse<ChannelGetData>() {
			@Override
			public void errorResponse(int errorCode, String errorMsg) {
				dataResponse.errorResponse(errorCode, errorMsg);
			}

			@Override
			public void dataResponse(int code, ChannelGetData channelGetData) {
				Log.i("LoginMsg", "requestChannel return, code:"+code+", outId:"+channelGetData.outId);
				// 使用获取channel时获取的outId
				HttpClient httpClient = new HttpClient(MOBILE_GET, false);
				// Pairs the caller's one-key token with the outId just returned. The mobile reply
				// goes straight to the caller's dataResponse.
				RequestMobileData mobileGetData = new RequestMobileData(oneKeyToken, channelGetData.outId);
				Log.i("LoginMsg", "requestMobile, outId:"+mobileGetData.outId);
				httpClient.post(mobileGetData.getJsonObject(), dataResponse);
			}
		});
	}

	public static void loginByWechat(WXUserInfo wxUserInfo, CommonResponse<UserInfo> userInfoResponse){
		HttpClient httpClient = new HttpClient(LOGIN_BY_WECHAT, false);
		// Takes headimgurl, nickname, sex and unionid from the WeChat profile. sourceModel is not
		// set here.
		WechatLoginData mWechatLoginData = new WechatLoginData(wxUserInfo);
		httpClient.post(mWechatLoginData.getJsonObject(), userInfoResponse);
	}

	/**
	 * 微信首次登录，绑定手机号
	 * @param userId
	 * @param mobile
	 * @param validateCode
	 * @param userInfoResponse
	 */
	public static void bindUserMobile(String userId, String mobile, String validateCode, CommonResponse<UserInfo> userInfoResponse){
		HttpClient httpClient = new HttpClient(BIND_MOBILE, false);
		// Built by hand rather than from a data class. If put throws JSONException, the trace is
		// printed and the request is still posted with whatever keys were added.
		JSONObject bindData = new JSONObject();
		try {
			bindData.put("userId", userId);
			bindData.put("mobile", mobile);
			bindData.put("validateCode", validateCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpClient.post(bindData, userInfoResponse);
	}

	public static void requestVoiceSmsCode(String mobile, DataNetResponse<JsonObjectData> dataNetResponse) {
		HttpClient httpClient = new HttpClient(REQUEST_SMS_CODE, false);
		RequestSmsCodeData requestSmsCodeData = new RequestSmsCodeData();
		requestSmsCodeData.setMobile(mobile);
		// forVoice sets usage to "login" and sendMethod to "voice".
		requestSmsCodeData.forVoice();
		httpClient.post(requestSmsCodeData.getJsonObject(), dataNetResponse);
	}
}
