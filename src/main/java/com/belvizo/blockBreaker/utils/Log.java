/*
 * Thin wrappers over the libGDX application logger with fixed debug, error and log tags, plus an
 * assertion helper that throws RuntimeException when its condition is false. The fl overloads pack
 * name/value pairs into a map and log them after the log type.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

public class Log {

	public static void asset(boolean condition, String message) {
		if (!condition) {
			throw new RuntimeException(message);
		}
	}

	public static void d(String log) {
		// Shown only when the application's log level allows debug output.
		Gdx.app.debug("debug", log);
	}

	public static void e(String log) {
		Gdx.app.error("error", log);
	}

	public static void fl(String logType, String name, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put(name, value);
		fl(logType, map);
	}

	public static void fl(String logType, String name1, String value1, String name2, String value2) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put(name1, value1);
		map.put(name2, value2);
		fl(logType, map);
	}

	public static void fl(String logType, String name1, String value1, String name2, String value2, String name3, String value3) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.clear();
		map.put(name1, value1);
		map.put(name2, value2);
		map.put(name3, value3);
		fl(logType, map);
	}

	/**
	 * Logs the log type followed by the name/value pairs.
	 * 
	 * @param logType
	 * @param map
	 */
	private static void fl(String logType, Map<String, String> map) {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {

		}
		// Logs the type directly followed by the map's text, so fl("score", "level", "3") logs
		// score{level=3}. Pair order follows the HashMap, and a repeated name keeps its last
		// value.
		l(logType + map.toString());
	}

	public static void l(String log) {
		Gdx.app.log("log", log);
	}
}
