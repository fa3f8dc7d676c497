/*
 * Reply envelope that exposes its errno, error and data fields; CommonResponse reads them to
 * choose between the error path and the data path.
 */
package com.pelnoro.service.http.responseData;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class JsonObjectData extends BaseJsonData {
	JSONObject data;
	int errno;
	String error;
	String dataType;

	public JsonObjectData(JSONObject jsonObject) {
		super(jsonObject);
	}

	public int getErrno() {
		return errno;
	}

	public String getError() {
		return error;
	}

	public JSONObject getData() {
		return data;
	}
}
