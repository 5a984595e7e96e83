/*
 * A mutable bean for the SUMMARY section, filled through setters. PluginDatabase compares its id
 * and version against the stored row to decide whether the record still matches. kind is kept as
 * free text, separate from the PluginKind enum, and requireOSApi is an API level comparable with
 * Build.VERSION.SDK_INT.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

/**
 * 插件描述 SUMMARY 段
 */
public class PluginSummary {
	private String id;
	private String packageName;
	private String kind;
	private int version;
	/** 1 为 apk 插件 */
	private int isApk;
	/** 要求的最低系统 API */
	private int requireOSApi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getIsApk() {
		return isApk;
	}

	public void setIsApk(int isApk) {
		this.isApk = isApk;
	}

	public int getRequireOSApi() {
		return requireOSApi;
	}

	public void setRequireOSApi(int requireOSApi) {
		this.requireOSApi = requireOSApi;
	}
}
