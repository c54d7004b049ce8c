package com.brametix.model.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON text arrays for the list fields of entities (categories, tags), e.g. ["a","b"].
 */
public class AMJsonHelper {
	/**
	 * A Gson instance is thread-safe, so one is shared.
	 */
	private static final Gson GSON = new Gson();

	public static String toJson(List<String> list) {
		return GSON.toJson(list);
	}

	/** The list in the JSON text; empty, never null, for a blank or unreadable text. */
	public static List<String> toList(String json) {
		List<String> list = null;
		try {
			// The anonymous TypeToken keeps the String element type. Gson gives null for null or
			// empty text, which becomes an empty list.
			list = GSON.fromJson(json, new TypeToken<List<String>>() {}.getType());
		} catch (JsonParseException e) {
			// Unreadable text is printed and read as an empty list.
			e.printStackTrace();
		}
		return list == null ? new ArrayList<>() : list;
	}
}
