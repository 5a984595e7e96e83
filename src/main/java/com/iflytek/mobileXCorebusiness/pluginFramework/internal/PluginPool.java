/*
 * Keeps loaded plugins in one list and deleted plugins in another, both matched by plugin id
 * through a linear scan in find. Each non-private method locks on the pool. add and update replace
 * any entry with the same id, so each list holds at most one entry per id.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 已装载插件的缓存池，按插件 id 区分；另记已删除的插件
 */
class PluginPool {

	private final List<IPlugin> plugins = new ArrayList<IPlugin>();
	private final List<IPlugin> deletedPlugins = new ArrayList<IPlugin>();

	synchronized List<IPlugin> getPluginCache() {
		// Returns a copy, so callers may iterate while other threads add or remove plugins.
		return new ArrayList<IPlugin>(plugins);
	}

	synchronized IPlugin getPlugin(String pluginId) {
		return find(plugins, pluginId);
	}

	/** 缓存中插件的版本，不在缓存中为 -1 */
	synchronized int getCachePluginVersion(String pluginId) {
		IPlugin plugin = find(plugins, pluginId);
		return plugin == null ? -1 : plugin.getPluginVersion();
	}

	synchronized boolean isExist(IPlugin plugin) {
		return find(plugins, plugin.getPluginId()) != null;
	}

	/** 加入缓存，已有同 id 插件时替换 */
	synchronized void addPlugin(IPlugin plugin) {
		// remove(null) changes nothing when no plugin has this id; otherwise the old entry is
		// dropped, and the new one goes to the end of the list.
		plugins.remove(find(plugins, plugin.getPluginId()));
		plugins.add(plugin);
	}

	/** 替换缓存中同 id 的插件 */
	synchronized void updatePlugin(IPlugin plugin) {
		// indexOf yields -1 when the id is not cached, so an unknown plugin is left out rather
		// than added.
		int index = plugins.indexOf(find(plugins, plugin.getPluginId()));
		if (index >= 0) {
			plugins.set(index, plugin);
		}
	}

	synchronized void removePlugin(IPlugin plugin) {
		plugins.remove(find(plugins, plugin.getPluginId()));
	}

	synchronized void addDeletedPlugin(IPlugin plugin) {
		deletedPlugins.remove(find(deletedPlugins, plugin.getPluginId()));
		deletedPlugins.add(plugin);
	}

	synchronized void removeDeletedPlugin(IPlugin plugin) {
		deletedPlugins.remove(find(deletedPlugins, plugin.getPluginId()));
	}

	private static IPlugin find(List<IPlugin> list, String pluginId) {
		for (IPlugin plugin : list) {
			// Matching uses the id only, so two different plugin objects with one id count as the
			// same; a null pluginId never matches.
			if (plugin.getPluginId().equals(pluginId)) {
				return plugin;
			}
		}
		return null;
	}
}
