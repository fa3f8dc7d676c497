/*
 * Handles replies wrapped in an error-number envelope and builds the inner data object into the
 * subclass's type argument T by reflection. dataResponse(int, String) parses the text and checks
 * the error number. A positive error number goes to errorResponse; otherwise the built T goes to
 * the typed dataResponse overload. A malformed reply or a failure to build T ends in errorResponse
 * with code 80001. T is read from the generic superclass, so the direct subclass, often anonymous,
 * must name a concrete type.
 */
package com.pelnoro.service.http.response;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.appnetmodule.INetResponse;
import com.pelnoro.appnetmodule.http.HttpResponse;
import com.pelnoro.service.http.IJsonDataCreator;
import com.pelnoro.service.http.responseData.JsonObjectData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class T is a kind of JsonData
 * .
 */
public abstract class CommonResponse<T extends BaseJsonData> extends HttpResponse implements INetResponse<T> {
	/**
	 * The first nested class of T found that implements IJsonDataCreator is used as a factory,
	 * made through its no-arg constructor. Only when T has none is T's public JSONObject
	 * constructor called. Reflection failures are printed and turned into a JSONException, so the
	 * caller reports them as an error.
	 */
	protected T newData(JSONObject jsonObject) throws JSONException {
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

	@Override
	public void error(int statusCode, String errorMsg) {
		errorResponse(statusCode, errorMsg);
	}

	@Override
	public void dataResponse(int responseCode, String data) {
		try {
			JsonObjectData jsonObjectData = new JsonObjectData(new JSONObject(data));
			// Only a positive errno counts as failure; zero or a negative value lets the inner
			// data object be built.
			if (jsonObjectData.getErrno() > 0) {
				errorResponse(jsonObjectData.getErrno(), jsonObjectData.getError());
			} else {
				dataResponse(responseCode, newData(jsonObjectData.getData()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 80001 marks a local parse or construction failure, not an error number sent by the
			// server.
			errorResponse(80001, "JSONException happen");
		}
	}
}
