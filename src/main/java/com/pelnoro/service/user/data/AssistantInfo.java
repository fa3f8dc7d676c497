/*
 * Holds an assistant's account, status, role, store and partner details received as JSON. The
 * constructor only passes the object to BaseJsonData, and UserInfo keeps one of these in
 * assistantInfo.
 */
package com.pelnoro.service.user.data;

import com.pelnoro.appframework.base.BaseJsonData;

import org.json.JSONObject;

public class AssistantInfo extends BaseJsonData{
	public String assistantId;
	public String account;
	public String status;
	public String statusText;
	public String role;
	private String roleText;
	public String roleName;
	public String name;
	public String workNo;
	public String profile;
	public String headImg;
	public String storeName;
	public String storeOrganId;
	private String partnerName;
	public String partnerOrganId;
	public String memberId;
	
	public AssistantInfo(JSONObject jsonObject) {
		super(jsonObject);
	}
}
