/*
 * Version-check result parsed from JSON, with two helpers for the update prompt. hasNewVersion
 * compares the server version with the running release version section by section, and
 * isForceUpdate reads the force flag.
 */
package com.pelnoro.service.user.data;

import android.text.TextUtils;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.service.HealthyServiceApplication;

import org.json.JSONObject;

public class NewVersionData extends BaseJsonData{

	public String appKey;
	public String version;
	public String appSize;
	public String downloadUrl;
	public String downloadBackup;
	public String publishTime;
	public String description;
	public String force; // "1" 强制更新 否则可以不更新

	public NewVersionData(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Returns false when version is null or empty, and also when both versions are equal.
	 */
	public boolean hasNewVersion(){
		String curVersionName = HealthyServiceApplication.Companion.get().getReleaseVersionName();
		if(!TextUtils.isEmpty(version)){
			// 例如：version = v0.1.12
			String[] versionCodeSections = version.substring(1).split("\\.");
			String[] curVersionCodeSection = (curVersionName).split("\\.");

			// A section missing from the shorter list counts as 0, so "v1.2" against "1.2.0" is
			// equal and returns false. For "v0.1.12" against "0.1.9", sections 0 and 1 match and
			// 12 > 9 returns true at i = 2.
			int lengthMax = Math.max(versionCodeSections.length, curVersionCodeSection.length);
			for(int i=0; i<lengthMax; i++){
				int versionCodeSectionInt = 0;
				if(i < versionCodeSections.length){
					versionCodeSectionInt = Integer.parseInt(versionCodeSections[i]);
				}
				int curVersionCodeSectionInt = 0;
				if(i < curVersionCodeSection.length){
					curVersionCodeSectionInt = Integer.parseInt(curVersionCodeSection[i]);
				}
				if(versionCodeSectionInt > curVersionCodeSectionInt) {
					return true;
				}
				if(versionCodeSectionInt < curVersionCodeSectionInt) {
					return false;
				}
			}
		}
		return false;
	}

	public boolean isForceUpdate(){
		return "1".equals(force);
	}
}
