package com.brivivan.mcs.pub.util;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * json-lib 的简单封装：创建、解析 JSON 以及 JSON 与 Java 对象之间的转换
 */
public class JSONUtils {

	/**
	 * Each call gives a new empty object, not JSON null.
	 */
	public static JSONObject getNullJsonObject() {
		return new JSONObject();
	}

	public static JSONArray getNullJsonArray() {
		return new JSONArray();
	}

	/**
	 * 把 JSON 对象的文本解析为 JSONObject
	 */
	public static JSONObject getJsonFromString(String json) {
		// Text that is not a JSON object, such as an array, makes json-lib throw JSONException.
		return JSONObject.fromObject(json);
	}

	/**
	 * 把 JSON 对象转换为 Java 对象，classMap 指定集合属性中元素的类型
	 */
	public static Object toBean(JSONObject json, Class beanClass, Map<String, Class> classMap) {
		return JSONObject.toBean(json, beanClass, classMap);
	}

	/**
	 * 把 Java 对象（bean 或 Map）转换为 JSON 文本
	 */
	public static String getJsonStringFromObject(Object object) {
		// json-lib rejects arrays and collections here. They need JSONArray instead.
		return JSONObject.fromObject(object).toString();
	}
}
