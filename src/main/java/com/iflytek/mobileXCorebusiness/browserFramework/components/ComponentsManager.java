/*
 * Maps service names to Components instances and routes script requests to them. exec first looks
 * in the map and, on a miss, treats the service name as a fully qualified class name: it loads
 * that class, checks that it implements Components, builds it with its no-argument constructor,
 * initialises it with the manager's context and browser core, and caches it. It then calls the
 * component's exec and returns the result as a code/message string. Components registered with
 * addComponents sit in the same map, so their name is found before any class loading is tried.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.components;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentsManager
{
    private Context context;
    
    private BrowserCore browserCore;
    
    private static final String tag = ComponentsManager.class.getSimpleName();
    
    public ComponentsManager(Context context, BrowserCore browserCore)
    {
        super();
        this.context = context;
        this.browserCore = browserCore;
    }
    
    /**
     * Keyed by service name; holds both instances registered by callers and instances created
     * lazily in exec.
     */
    private ConcurrentHashMap<String, Components> componentsMap = new ConcurrentHashMap<String, Components>();
    
    public String exec(String service, String action, String callbackId, String args)
    {
        LogUtil.i(tag, "exec begin, serviceName and aciton is " + service
            + " , " + action + " , args is " + args);
        Components components = componentsMap.get(service);
        if (components == null)
        {
            // 当前组件还未加载，需要初始化该组件
            try
            {
                // initialize=false defers static initialisation until newInstance below runs.
                Class<?> componentsClass = Class.forName(service, false,
                    ComponentsManager.class.getClassLoader());
                if (!Components.class.isAssignableFrom(componentsClass))
                {
                    LogUtil.w(tag, "exec faile, not a components class: " + service);
                    // Class names that load but do not implement Components get the same Error
                    // reply as a class that cannot be found.
                    return new ComponentsResult("Error", "Error").getJSONString();
                }
                // Needs an accessible no-argument constructor; if it fails, the error is caught
                // below and becomes an Error reply.
                components = (Components) componentsClass.newInstance();
                if (components != null)
                {
                    components.init(context, browserCore);
                    // 保存注册的组件到容器中
                    componentsMap.put(service, components);
                }
            }
            catch (Exception e)
            {
                LogUtil.w(tag, "exec faile", e);
                return new ComponentsResult("Error", "Error").getJSONString();
            }
        }
        String result = null;
        if (components != null)
        {
            // callbackId is passed as the component's ref parameter and args comes last, matching
            // Components.exec(action, ref, args).
            ComponentsResult componentsResult = components.exec(action, callbackId,
                args);
            if (componentsResult != null)
            {
                result = componentsResult.getJSONString();
            }
            else
            {
                // A null result, such as the one AbsComponents.exec returns for an empty action,
                // is reported as success.
                result = "{ code: 'OK', message: 'OK' }";
            }
        }
        LogUtil.i(tag, "exec end, result is " + result);
        return result;
    }
    
    /**
     * 让外部层注册一套组件进来
     * 
     * @param componentsName
     *            名称空间路径
     * @param components
     *            自定义组件
     */
    public void addComponents(String componentsName, Components components)
    {
        componentsMap.put(componentsName, components);
    }
    
    /**
     * 移除组件
     * 
     * @param componentsName
     */
    public void removeComponents(String componentsName)
    {
        componentsMap.remove(componentsName);
    }
    
    public void onDestroy()
    {
        // Calls onDestroy on every component but leaves all of them in the map.
        for (Map.Entry<String, Components> entry : componentsMap.entrySet())
        {
            entry.getValue().onDestroy();
        }
    }
    
    public ConcurrentHashMap<String, Components> getComponentsMap()
    {
        // Returns the live map, so changes made through it affect later exec lookups.
        return componentsMap;
    }
    
}
