/*
 * Request payload that copies the current user's id and mobile number from UserDataManager when
 * built, leaving both null when no user info exists.
 */
package com.pelnoro.service.http.requestData;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserInfo;

public class RequestDataUserInfo extends BaseJsonData {
	public String userId;
	public String mobile;

	public RequestDataUserInfo() {
		UserInfo userInfo = UserDataManager.get().getUserInfo();
		if (userInfo != null) {
			userId = userInfo.userId;
			mobile = userInfo.mobile;
		}
	}
}
