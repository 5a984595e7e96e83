/*
 * Mutable holder behind IPlugin that stores a plugin's bundle, info, ability list, class loader
 * and creation timestamp, all supplied through setters except the timestamp. Identity getters read
 * the PluginSummary from the info and fall back to defaults when the info or summary is null. The
 * state is taken from the bundle, and finalizePlugin uses that state to decide whether to drop the
 * stored references.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSummary;
import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPlugin;
import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPluginInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.AbsPluginBundle;
import com.iflytek.mobileXCorebusiness.pluginFramework.plugin.IPluginAbility;

import java.util.List;

/**
 * IPlugin 的实现，持有插件的 pluginBundle、pluginInfo、能力列表及类加载器
 */
public final class Plugin implements  IPlugin {
    private  AbsPluginBundle mPluginBundle;
    private IPluginInfo mPluginInfo;
    private List<IPluginAbility> mPluginAbilities;
    /**
     * Given to the constructor and returned unchanged by getPluginCreateTime.
     */
    private long mCreateTimeStamp;

    public Plugin(long timeStamp){
        mCreateTimeStamp = timeStamp;
    }

    @Override
    public AbsPluginBundle getPluginBundle() {
        return mPluginBundle;
    }

    @Override
    public List<IPluginAbility> getPluginAbilities() {
        return mPluginAbilities;
    }

    @Override
    public IPluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    protected ClassLoader getPluginLoader() {
        return mPluginClassLoader;
    }

    /**
     * Null until setPluginLoader is called.
     */
    private ClassLoader mPluginClassLoader;
    protected void setPluginLoader(ClassLoader loader) {
         mPluginClassLoader = loader;
    }

    @Override
    public String getPluginId() {
        // Falls back to "" here, while getPluginPackageName and getPluginKind fall back to null.
        if (mPluginInfo != null) {
            PluginSummary pluginSummary = mPluginInfo.getPluginSummary();
            if (pluginSummary != null) {
                return pluginSummary.getId();
            }
        }
        return "";
    }

    @Override
    public boolean getIsAPkPlugin() {
        if (mPluginInfo != null) {
            PluginSummary pluginSummary = mPluginInfo.getPluginSummary();
            if (pluginSummary != null) {
                // The apk flag is stored as an int; only the value 1 counts as true.
                return pluginSummary.getIsApk() == 1;
            }
        }
        return false;
    }

    @Override
    public int getPluginState() {
        // -1 means no bundle is attached.
        return mPluginBundle != null ? mPluginBundle.getPluginState() : -1;
    }

    @Override
    public void setPluginBundle(AbsPluginBundle bundle) {
         mPluginBundle = bundle;
    }

    @Override
    public void setPluginInfo(IPluginInfo info) {
        mPluginInfo = info;
    }

    @Override
    public void setPluginAbilities(List<IPluginAbility> abilities) {
        mPluginAbilities = abilities;
    }

    @Override
    public void finalizePlugin() {
        int state = getPluginState();
        // References are cleared only when the bundle reports state 2. The class loader and
        // timestamp are kept. Afterwards getPluginState returns -1 and the summary getters return
        // their defaults.
        if (state == 2) {
            mPluginBundle = null;
            mPluginInfo = null;
            mPluginAbilities = null;
        }
    }

    @Override
    public String getPluginPackageName() {
        if (mPluginInfo != null) {
            PluginSummary pluginSummary = mPluginInfo.getPluginSummary();
            if (pluginSummary != null) {
                return pluginSummary.getPackageName();
            }
        }
        return null;
    }

    @Override
    public  long getPluginCreateTime() {
        return mCreateTimeStamp;
    }

    @Override
    public int getPluginVersion() {
        if (mPluginInfo != null) {
            PluginSummary pluginSummary = mPluginInfo.getPluginSummary();
            if (pluginSummary != null) {
                return pluginSummary.getVersion();
            }
        }
        // Defaults to 0 when the info or summary is missing.
        return 0;
    }

    @Override
    public String getPluginKind() {
        if (mPluginInfo != null) {
            PluginSummary pluginSummary = mPluginInfo.getPluginSummary();
            if (pluginSummary != null) {
                return pluginSummary.getKind();
            }
        }
        return null;
    }
}
