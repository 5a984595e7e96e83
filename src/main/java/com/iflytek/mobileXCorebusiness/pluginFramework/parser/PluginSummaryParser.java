/*
 * Builds a PluginSummary from a SUMMARY section. String fields are copied as they stand and are
 * null when absent, while the numeric fields pass through toInt.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.parser;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSummary;

import java.util.Properties;

/**
 * 解析 SUMMARY 段：id、packageName、kind、version、isApk、requireOSApi
 */
public class PluginSummaryParser {

	public PluginSummary parseData(Properties properties) {
		if (properties == null) {
			return null;
		}
		PluginSummary summary = new PluginSummary();
		summary.setId(properties.getProperty("id"));
		summary.setPackageName(properties.getProperty("packageName"));
		summary.setKind(properties.getProperty("kind"));
		summary.setVersion(toInt(properties.getProperty("version")));
		summary.setIsApk(toInt(properties.getProperty("isApk")));
		summary.setRequireOSApi(toInt(properties.getProperty("requireOSApi")));
		return summary;
	}

	private static int toInt(String value) {
		try {
			// Missing or non-numeric text becomes 0: " 12 " gives 12, "v2" gives 0, and
			// "99999999999" overflows int and also gives 0.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
