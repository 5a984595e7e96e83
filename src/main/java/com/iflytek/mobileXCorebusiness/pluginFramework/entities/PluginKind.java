package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

/**
 * 插件种类（插件描述 SUMMARY 中的 kind）
 */
public enum PluginKind {
	/** 基础版本插件，不写入插件数据表 */
	basic
}
