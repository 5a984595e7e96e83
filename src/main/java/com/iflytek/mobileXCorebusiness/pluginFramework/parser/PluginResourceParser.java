/*
 * Turns a RESOURCE section into a new PluginResource tagged with the id passed to the constructor,
 * copying each key and value. A null section gives null, and each call builds a fresh object.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.parser;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginResource;

import java.util.Properties;

/**
 * 解析 RESOURCE 段：每行 资源名=路径，结果归属于构造时给出的插件
 */
public class PluginResourceParser {

	private final String pluginId;

	public PluginResourceParser(String pluginId) {
		this.pluginId = pluginId;
	}

	public PluginResource parseData(Properties properties) {
		if (properties == null) {
			return null;
		}
		PluginResource resource = new PluginResource(pluginId);
		for (String name : properties.stringPropertyNames()) {
			resource.getResources().put(name, properties.getProperty(name));
		}
		return resource;
	}
}
