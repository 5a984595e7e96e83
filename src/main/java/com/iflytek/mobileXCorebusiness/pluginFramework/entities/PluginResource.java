/*
 * Holds the resource name-to-path map for one plugin id fixed at construction; getResources
 * returns the live map, which callers fill directly.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件描述 RESOURCE 段：资源名到资源路径
 */
public class PluginResource {
	private final String pluginId;
	private final Map<String, String> resources = new HashMap<String, String>();

	public PluginResource(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getPluginId() {
		return pluginId;
	}

	public Map<String, String> getResources() {
		return resources;
	}
}
