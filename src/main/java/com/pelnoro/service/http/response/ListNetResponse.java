/*
 * Parses the reply text as a JSON array of objects and turns each object into an element of type
 * T, delivering the whole list through the typed dataResponse overload. Each element is built as
 * in CommonResponse: a nested IJsonDataCreator of T if present, otherwise T's JSONObject
 * constructor. Conversion is all or nothing, so one bad element drops the list and the handler
 * gets error 80001 instead.
 */
package com.pelnoro.service.http.response;

import com.pelnoro.appnetmodule.INetResponse;
import com.pelnoro.appnetmodule.http.HttpResponse;
import com.pelnoro.service.http.IJsonDataCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListNetResponse<T> extends HttpResponse implements INetResponse<List<T>> {
	/**
	 * T is read from the direct subclass's type argument, so that subclass must name a concrete
	 * element class.
	 */
	private T newData(JSONObject jsonObject) throws JSONException {
		Class resultClass = (Class) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			Class classes[] = resultClass.getDeclaredClasses();
			for (Class jsonObjectDataCreator : classes) {
				if (IJsonDataCreator.class.isAssignableFrom(jsonObjectDataCreator)) {
					IJsonDataCreator creator = (IJsonDataCreator) jsonObjectDataCreator.newInstance();
					return (T) creator.createInstance(jsonObject);
				}
			}
			Constructor jsonObjectConstructor = resultClass.getConstructor(JSONObject.class);
			return (T) jsonObjectConstructor.newInstance(jsonObject);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		throw new JSONException("No " + resultClass.getName() + " made from the reply");
	}

	/**
	 * Keeps the array order, and an empty array gives an empty list. The first element that is not
	 * an object, or cannot be built, is printed and rethrown. For [{...},{...},5] the third
	 * element fails, and no partial list is returned.
	 */
	public List<T> newDataList(JSONArray jsonArray) throws JSONException {
		List<T> resultList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				T data = newData(jsonArray.getJSONObject(i));
				resultList.add(data);
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return resultList;
	}

	@Override
	public void error(int statusCode, String errorMsg) {
		errorResponse(statusCode, errorMsg);
	}

	@Override
	public void dataResponse(int responseCode, String data) {
		try {
			dataResponse(responseCode, newDataList(new JSONArray(data)));
		} catch (JSONException e) {
			e.printStackTrace();
			errorResponse(80001, "JSONException happen");
		}
	}
}
