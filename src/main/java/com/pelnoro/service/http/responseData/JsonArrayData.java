/*
 * Base for objects filled from a JSON array. The constructor calls init, then turns each element
 * into T and hands every result to newDataCreated in array order. Unlike the response classes it
 * tolerates failures: an element that is not an object, or cannot be built, is skipped and the
 * rest still load. T must be named concretely by the direct subclass.
 */
package com.pelnoro.service.http.responseData;

import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.service.http.IJsonDataCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is a kind of BaseJsonData
 * .
 */
public abstract class JsonArrayData<T extends BaseJsonData> {
	public JsonArrayData(JSONArray jsonArray) {
		// init runs inside this superclass constructor, before the subclass's field initializers.
		// State set up in init must not also be initialized in a field declaration, or that
		// initializer would replace it.
		init();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				T data = newData(jsonArray.getJSONObject(i));
				if (data != null) {
					newDataCreated(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when reflection fails, and the constructor treats null as a
	 * skipped element.
	 */
	private T newData(JSONObject jsonObject) {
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
		return null;
	}

	protected abstract void init();

	protected abstract void newDataCreated(T data);
}
