/*
 * Copies every key of the INTERFACE section into a new PluginInterface's map. A null section gives
 * null, and an empty one gives an object with no entries.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.parser;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInterface;

import java.util.Properties;

/**
 * 解析 INTERFACE 段：每行 接口名=实现类名
 */
public class PluginInterfaceParser {

	public PluginInterface parseData(Properties properties) {
		if (properties == null) {
			return null;
		}
		PluginInterface pluginInterface = new PluginInterface();
		for (String name : properties.stringPropertyNames()) {
			pluginInterface.getInterfaces().put(name, properties.getProperty(name));
		}
		return pluginInterface;
	}
}
