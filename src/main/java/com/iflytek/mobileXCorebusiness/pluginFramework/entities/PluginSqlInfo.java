/*
 * An immutable value for one row of the plugin table. PluginDatabase builds it when writing and
 * reads it back from a cursor, with the constructor taking id, path, version and install type in
 * that order.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

/**
 * 插件数据表中的一行
 */
public class PluginSqlInfo {
	private String pluginId;
	/** 插件缓存目录，其中有 plugin.ini */
	private String pluginPath;
	private int version;
	/** 安装方式 */
	private int installType;

	public PluginSqlInfo(String pluginId, String pluginPath, int version, int installType) {
		this.pluginId = pluginId;
		this.pluginPath = pluginPath;
		this.version = version;
		this.installType = installType;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getPluginPath() {
		return pluginPath;
	}

	public int getVersion() {
		return version;
	}

	public int getInstallType() {
		return installType;
	}
}
