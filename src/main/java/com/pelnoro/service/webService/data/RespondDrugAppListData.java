/*
 * Wraps a server reply whose list field holds the mini-app packages as DrugAppData entries.
 */
package com.pelnoro.service.webService.data;

import com.pelnoro.appframework.base.BaseJsonData;

import java.util.List;

import org.json.JSONObject;

public class RespondDrugAppListData extends BaseJsonData {
	public List<DrugAppData> list;

	public RespondDrugAppListData(JSONObject jsonObject) {
		super(jsonObject);
	}
}
