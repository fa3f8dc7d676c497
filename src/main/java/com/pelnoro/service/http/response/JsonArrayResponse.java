/*
 * Parses the reply text as a JSON array and builds the subclass's type argument T, a JsonArrayData
 * subtype, by calling T's public JSONArray constructor. The built object goes to the typed
 * dataResponse overload. A malformed array or a failed construction goes to errorResponse with
 * code 80001.
 */
package com.pelnoro.service.http.response;

import com.pelnoro.appnetmodule.INetResponse;
import com.pelnoro.appnetmodule.http.HttpResponse;
import com.pelnoro.service.http.responseData.JsonArrayData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class T is a kind of JsonData
 * .
 */
public abstract class JsonArrayResponse<T extends JsonArrayData> extends HttpResponse implements INetResponse<T> {

	/**
	 * There is no nested-creator lookup here, so T must have a public JSONArray constructor. A
	 * missing or throwing constructor becomes a JSONException.
	 */
	private T newData(JSONArray jsonArray) throws JSONException {
		Class resultClass = (Class) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			Constructor jsonObjectConstructor = resultClass.getConstructor(JSONArray.class);
			return (T) jsonObjectConstructor.newInstance(jsonArray);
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
			dataResponse(responseCode, newData(new JSONArray(data)));
		} catch (JSONException e) {
			e.printStackTrace();
			errorResponse(80001, "JSONException happen");
		}
	}
}
