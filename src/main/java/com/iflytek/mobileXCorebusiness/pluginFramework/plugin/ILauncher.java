package com.iflytek.mobileXCorebusiness.pluginFramework.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Desc:插件部分接口
 * <p>
 */
public interface ILauncher {
    /**
     * 插件mainfragment方法
     *
     * @param context  上下文对象
     * @param fragment 插件必须实现
     */
    void showInHome(Context context, Fragment fragment);
}
