package com.iflytek.mobileXCorebusiness.pluginFramework.plugin;

/**
 * 插件能力的标记接口：插件以实现某个继承本接口的能力接口的对象对外提供能力
 */
public interface IPluginAbility {
}
