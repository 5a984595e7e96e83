/*
 * Gathers the three parsed sections of a plugin descriptor: summary, interfaces and resources.
 * Each is set separately and starts as null, and only the summary can be read back through a
 * getter.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

/**
 * 由插件描述文件（ini）解析出的插件信息
 */
public class PluginInfo {
	private PluginSummary pluginSummary;
	private PluginInterface pluginInterface;
	private PluginResource pluginResource;

	public PluginSummary getPluginSummary() {
		return pluginSummary;
	}

	public void setPluginSummary(PluginSummary pluginSummary) {
		this.pluginSummary = pluginSummary;
	}

	public void setPluginInterface(PluginInterface pluginInterface) {
		this.pluginInterface = pluginInterface;
	}

	public void setPluginResource(PluginResource pluginResource) {
		this.pluginResource = pluginResource;
	}
}
