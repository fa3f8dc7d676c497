/*
 * Maps a subclass's instance fields to and from a JSONObject by field name. The JSONObject
 * constructor walks fields(), turns each present value into the field's type with fromJson, and
 * sets it. getJsonObject walks the same fields and turns each value back with toJson. Nested
 * BaseJsonData values and lists are handled by recursion in both directions.
 */
package com.pelnoro.appframework.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Data read from and written to JSON through the declared fields of its subclasses, by field
 * name. Subclass field initialisers run after the super constructor, so a field filled here must
 * not have one.
 */
public class BaseJsonData {

    public BaseJsonData() {
    }

    /**
     * A null object leaves every field at its default value.
     */
    public BaseJsonData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        for (Field field : fields()) {
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // leaves the field untouched.
            if (jsonObject.isNull(field.getName())) {
                continue;
            }
            try {
                field.set(this, fromJson(field.getType(), field.getGenericType(), jsonObject.get(field.getName())));
            } catch (ReflectiveOperationException | JSONException e) {
                // A field that fails to convert is only logged, and the remaining fields are still
                // read.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields holding null are left out, so they come back unset when read through the JSONObject
     * constructor.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        for (Field field : fields()) {
            try {
                Object value = toJson(field.get(this));
                if (value != null) {
                    jsonObject.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to, but not including, BaseJsonData, so the subclass's
        // own fields come before the fields it inherits.
        for (Class<?> clazz = getClass(); clazz != BaseJsonData.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Skipping synthetic fields keeps compiler-added members, such as an inner class's
                // outer reference, out of the JSON.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object fromJson(Class<?> type, Type genericType, Object value) throws ReflectiveOperationException, JSONException {
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            // Numbers are truncated and strings are parsed: 3.7 gives 3 and "42" gives 42, while
            // "4.2" throws NumberFormatException, which the caller only logs.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        } else if (BaseJsonData.class.isAssignableFrom(type)) {
            // A nested type needs a public constructor taking a JSONObject, and the value must be
            // a JSON object.
            return type.getConstructor(JSONObject.class).newInstance((JSONObject) value);
        } else if (List.class.isAssignableFrom(type) && genericType instanceof ParameterizedType) {
            // For a field declared as List<Item>, each array element is converted as an Item, so
            // nested data lists rebuild element by element.
            Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson((Class<?>) itemType, itemType, array.get(i)));
            }
            return list;
        }
        // Any other type gets the raw JSON value unchanged.
        return value;
    }

    private static Object toJson(Object value) {
        // Reverses fromJson: nested data becomes a JSONObject and lists become a JSONArray built
        // item by item.
        if (value instanceof BaseJsonData) {
            return ((BaseJsonData) value).getJsonObject();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }
}
