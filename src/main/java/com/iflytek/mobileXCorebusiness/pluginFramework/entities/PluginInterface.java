/*
 * Holds the interface-to-class map; getInterfaces returns the live map, so callers fill it in
 * place.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件描述 INTERFACE 段：插件对外提供的接口名到实现类名
 */
public class PluginInterface {
	private final Map<String, String> interfaces = new HashMap<String, String>();

	public Map<String, String> getInterfaces() {
		return interfaces;
	}
}
