/*
 * Base for script-callable components. The final init stores the context and browser core, creates
 * a Handler on the calling thread and then calls the subclass's onInit. The final exec rejects an
 * empty action, parses args as a JSON array and calls onExec, turning any exception into an Error
 * result. Subclasses can post work to the Handler with sendHandlerMessage and receive it in
 * onHandleMessage; this works only after init. parseJsCallback builds a script call that carries a
 * single string argument.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsComponents implements Components
{
    
    /** common log tag */
    private static final String TAG = "Business_Components";
    
    /**
     * Created in initComponents on the thread that calls init, so messages sent through it are
     * handled on that thread's Looper.
     */
    private ComponentHandler mHandler;
    
    private Context mContext;
    
    private BrowserCore mBrowserCore;
    
    /**
     * 初始化Components调用
     * 
     * @param context
     * @param browserCore
     */
    public void initComponents(Context context, BrowserCore browserCore)
    {
        // A null context leaves any earlier context in place, so onInit may receive null on the
        // first call.
        if (context != null)
        {
            this.mContext = context;
        }
        this.mBrowserCore = browserCore;
        // The no-argument Handler constructor binds to the current thread's Looper, so init must
        // be called from a thread that has one.
        this.mHandler = new ComponentHandler();
        onInit(mContext, mBrowserCore);
    }
    
    /**
     * 提供功能实现的抽象方法，必须由子类实现
     * 
     * @param context
     * @param browserCore
     */
    protected abstract void onInit(Context context, BrowserCore browserCore);
    
    /*
     * (non-Javadoc)
     * @see com.iflytek.mobileXCorebusiness.browserFramework.components.
     * Components#init(android.content.Context,
     * com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore)
     */
    @Override
    public final void init(Context context, BrowserCore browserCore)
    {
        // call initComponents method to implement the effects
        initComponents(context, browserCore);
    }
    
    @Override
    public final ComponentsResult exec(String action, String ref, String args)
    {
        
        // A null or empty action returns null; ComponentsManager.exec turns that into an OK reply.
        if (TextUtils.isEmpty(action))
        {
            LogUtil.i(TAG, "exec action is empty");
            return null;
        }

        try
        {
            // args must be the text of a JSON array, for example ["a",1]. Any failure, in parsing
            // or inside onExec, is caught below and becomes an Error/Error result.
            return onExec(action, ref, new JSONArray(args));
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "", e);
            return new ComponentsResult("Error", "Error");
        }
    }
    
    /**
     * 提供功能实现的接口，必须由子类实现
     * 
     * @param action
     * @param ref
     * @param args
     * @return
     */
    protected abstract ComponentsResult onExec(String action, final String ref,
        final JSONArray args) throws Exception;
    
    /**
     * Final and empty, so subclasses cannot attach cleanup to ComponentsManager.onDestroy.
     */
    @Override
    public final void onDestroy()
    {
        // DO nothing
    }
    
    protected Context getContext()
    {
        return mContext;
    }
    
    protected BrowserCore getBrowserCore()
    {
        return mBrowserCore;
    }
    
    protected ComponentHandler getComponentHandler()
    {
        return mHandler;
    }
    
    protected void sendHandlerMessage(int what, Object data)
    {
        // Before init there is no handler, and the message is dropped without notice.
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }
    
    protected void onHandleMessage(Message msg)
    {
        // 默认不处理，子类需要的自行处理
    }
    
    /**
     * Builds a Javascript callback to send to the client.
     * 
     * @param methodName
     * @param arguments
     * @return
     */
    protected String parseJsCallback(String methodName, String arguments)
    {
        if (TextUtils.isEmpty(methodName))
        {
            LogUtil.i(TAG, "parseJsCallback jsMethod is empty");
            return null;
        }
        StringBuilder str = new StringBuilder(methodName);
        str.append("(");
        // JSONObject.quote makes a quoted, escaped string literal. U+2028 and U+2029 are valid
        // inside JSON but end a line in script source, so they are escaped as well. The method
        // name cb with arguments a"b gives cb("a\"b"), and null arguments give cb("").
        str.append(JSONObject.quote(TextUtils.isEmpty(arguments) ? "" : arguments)
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"));
        str.append(")");
        return str.toString();
    }
    
    /** 处理传递的消息 */
    private class ComponentHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Forwards every message to the subclass hook, which ignores it unless it is
            // overridden.
            onHandleMessage(msg);
        }
    }
}
