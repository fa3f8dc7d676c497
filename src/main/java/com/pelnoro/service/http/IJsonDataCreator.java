package com.pelnoro.service.http;

import org.json.JSONObject;

/**
 * 根据 json字符串 转换为response对象的接口
 *
 * @param <T>
 */
public interface IJsonDataCreator<T> {
	/**
	 * Implementations receive the already parsed object, not the raw string.
	 */
	T createInstance(JSONObject jsonObject);
}
