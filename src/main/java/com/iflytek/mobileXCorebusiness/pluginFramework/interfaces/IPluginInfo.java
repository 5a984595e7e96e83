package com.iflytek.mobileXCorebusiness.pluginFramework.interfaces;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInfo;

/**
 * 已装载插件所持有的插件信息
 */
public class IPluginInfo extends PluginInfo {
}
