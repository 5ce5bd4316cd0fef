// Stand-in for the maker's JSON helper, handing on to Gson.
package com.mob.tools.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Hashon {

	// 整数保持为整数（如微信的时间戳），而不是Gson默认的double
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public String fromObject(Object obj) {
		return GSON.toJson(obj);
	}

	public HashMap<String, Object> fromJson(String json) {
		return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
	}

	public <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public String fromHashMap(HashMap<String, Object> map) {
		return GSON.toJson(map);
	}

}
