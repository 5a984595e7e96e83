/*
 * Contract for a loaded plugin. It carries its bundle, parsed info and list of abilities through
 * paired getters and setters, and reports its id, package name, version, kind, creation time, apk
 * flag and state.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.interfaces;

import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.AbsPluginBundle;
import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.IPluginAbility;

import java.util.List;

/**
 * 已装载的插件
 */
public interface IPlugin {

	AbsPluginBundle getPluginBundle();

	void setPluginBundle(AbsPluginBundle bundle);

	IPluginInfo getPluginInfo();

	void setPluginInfo(IPluginInfo info);

	List<IPluginAbility> getPluginAbilities();

	void setPluginAbilities(List<IPluginAbility> abilities);

	String getPluginId();

	boolean getIsAPkPlugin();

	/** 插件状态：1 安装，2 卸载，3 启动，4 停止；-1 未知 */
	int getPluginState();

	/** 状态为卸载时释放插件持有的对象 */
	void finalizePlugin();

	String getPluginPackageName();

	long getPluginCreateTime();

	int getPluginVersion();

	String getPluginKind();
}
