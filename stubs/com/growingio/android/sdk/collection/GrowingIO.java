package com.growingio.android.sdk.collection;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GrowingIO analytics SDK, which no registry serves and whose collection service can't be
 * reached here. It sends nothing: it keeps what the app hands it (the tracing start, the user's custom
 * variables and the banners to track) in memory.
 */
public class GrowingIO {
	private static GrowingIO instance;
	private static String scheme;
	private final String projectId;
	private final Map<String, String> variables = new HashMap<String, String>();
	private final Map<View, List<String>> banners = new HashMap<View, List<String>>();

	private GrowingIO(String projectId) {
		this.projectId = projectId;
	}

	public static GrowingIO startTracing(Context context, String projectId) {
		instance = new GrowingIO(projectId);
		return instance;
	}

	public static void setScheme(String urlScheme) {
		scheme = urlScheme;
	}

	public static String getScheme() {
		return scheme;
	}

	public static GrowingIO getInstance() {
		return instance;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * All six CS slots write one map keyed by name, so the same key under two slots keeps only the
	 * last value; the SDK keeps each CSn slot apart.
	 */
	public void setCS1(String key, String value) {
		variables.put(key, value);
	}

	public void setCS2(String key, String value) {
		variables.put(key, value);
	}

	public void setCS3(String key, String value) {
		variables.put(key, value);
	}

	public void setCS4(String key, String value) {
		variables.put(key, value);
	}

	public void setCS5(String key, String value) {
		variables.put(key, value);
	}

	public void setCS6(String key, String value) {
		variables.put(key, value);
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void trackBanner(View banner, List<String> descriptions) {
		banners.put(banner, descriptions);
	}

	public List<String> getBanner(View banner) {
		return banners.get(banner);
	}
}
