/*
 * Hosts a BaseWebView in an Activity and gives it a WebChromeClient that logs title and progress,
 * shows page alerts as native dialogs, sends prompts that begin with "iflytek:" to webView.exec,
 * asks the user about geolocation, doubles storage quotas and opens a system file chooser. The
 * chooser callback is parked in mUploadMessage until onActivityResult answers it. init must run
 * after onCreate and before loadUrl, loadJavaScript or registerComponents, since those dereference
 * webView. onDestroy detaches and destroys the view.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.mobileXCorebusiness.base.utils.CommonUtil;
import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.browserFramework.components.Components;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseWebViewActivity extends Activity
{
    
    private static final String tag = BaseWebViewActivity.class.getSimpleName();
    
    /**
     * Null until init runs; every delegating method and the chrome client rely on it being set.
     */
    public BaseWebView webView;
    
    private LinearLayout contentLayout;
    
    /**
     * Set to this in onCreate, so the progress branch in the chrome client always finds an
     * Activity.
     */
    protected Context context;
    
    /**
     * The single pending file-chooser callback, set by whichever openFileChooser overload ran last
     * and cleared once onActivityResult answers it; a second chooser opened before a result
     * arrives replaces the first callback.
     */
    private ValueCallback<Uri> mUploadMessage;
    
    /**
     * Request code tying the chooser intents started below to the branch in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    
    /**
     * File Chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            // No pending callback means this result has already been delivered or no chooser was
            // opened, so it is ignored.
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing intent still answers the callback with null, so the
            // page is not left waiting; for example RESULT_CANCELED gives null even when intent is
            // non-null.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a later result with the same request code cannot reach a callback
            // that has already been answered.
            mUploadMessage = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
    }
    
    /**
     * Creates the web view and puts it into the given container of the given
     * layout, or makes it the content view if either is null.
     * 
     * @param resourceId
     * @param containerId
     */
    public void init(Integer resourceId, Integer containerId)
    {
        webView = new BaseWebView(this);
        webView.setWebChromeClient(new WebChromeClient()
        {
            
            public void onReceivedTitle(WebView view, String title)
            {
                LogUtil.i(tag, "onReceivedTitle, title is " + title);
                super.onReceivedTitle(view, title);
            }
            
            public void onProgressChanged(WebView view, int newProgress)
            {
                LogUtil.i(tag, "onProgressChanged, newProgress is " + newProgress
                    + " ," + "url is " + view.getUrl());
                // Activity.setProgress takes 0 to 10000 while WebView reports 0 to 100, so the
                // value is scaled; 45 becomes 4500.
                if (context != null && context instanceof Activity)
                {
                    ((Activity) context).setProgress(newProgress * 100);
                }
                super.onProgressChanged(view, newProgress);
            }
            
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result)
            {
                return super.onJsConfirm(view, url, message, result);
            }
            
            /**
             * Tell the client to display a javascript alert dialog. If the
             * client returns true, WebView will assume that the client will
             * handle the dialog. If the client returns false, it will continue
             * execution.
             * 
             * @param view The WebView that initiated the callback.
             * @param url The url of the page requesting the dialog.
             * @param message Message to be displayed in the window.
             * @param result A JsResult to confirm that the user hit enter.
             * @return boolean Whether the client will handle the alert dialog.
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result)
            {
                LogUtil.i(tag, "onJsAlert, url is " + url + " ," + "message is "
                    + message);
                
                // Unsupported for displaying dialog in WebView container
                if (webView.getWindowToken() == null
                    || !webView.getWindowToken().isBinderAlive())
                {
                    LogUtil.w(tag,
                        "onJsAlert begin, but windowToken is not valid, so return");
                    return false;
                }
                
                android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(
                    webView.getContext());
                try
                {
                    // A message in the form ["Title","Body"] gives the title Title and the text
                    // Body; any other text fails to parse and falls through to the catch below.
                    JSONArray json = new JSONArray(message);
                    String title = json.getString(0);
                    String content = json.getString(1);
                    
                    dlg.setTitle(title);
                    dlg.setMessage(content);
                }
                catch (JSONException e)
                {
                    LogUtil.w(tag, "onJsAlert error, so show a default dialog");
                    dlg.setMessage(message);
                    dlg.setTitle("Alert");
                }
                // Not cancelable, so the only way to close the dialog is the OK button, which
                // confirms the JsResult that the page's script is waiting on.
                dlg.setCancelable(false);
                dlg.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    });
                dlg.create();
                dlg.show();
                return true;
            }
            
            /**
             * Handles prompts whose message starts with "iflytek:" as calls to
             * the registered components; other prompts go to the default
             * handling.
             * 
             * @param view
             * @param url
             * @param message
             * @param defaultValue
             * @param result
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result)
            {
                LogUtil.i(tag, "web request begin, message is " + message
                    + " , " + "defaultValue is " + defaultValue);
                // "iflytek:" is exactly 8 characters; a shorter message is compared whole and
                // therefore never matches.
                String proto_prefix = message.length() >= 8 ? message.substring(0, 8) : message;
                BaseWebView webView = BaseWebViewActivity.this.webView;
                
                if (proto_prefix.equals("iflytek:"))
                {
                    // message after the prefix is a JSON array:
                    // [service, action, args, callbackId]
                    try
                    {
                        // For the message iflytek:["Svc","act","[1]","cb1"] the text after the
                        // prefix gives service Svc, action act and args [1].
                        JSONArray array = new JSONArray(message.substring(8));
                        String service = array.getString(0);
                        String action = array.getString(1);
                        String args = array.getString(2);
                        String callbackId = array.getString(3);
                        // The reply string is handed to the page as the prompt's return value.
                        String reply = webView.exec(service, action, args, defaultValue);
                        LogUtil.i(tag, "web request end, result is " + reply);
                        result.confirm(reply);
                    }
                    catch (JSONException e)
                    {
                        // A malformed request still confirms a reply, in the same code/message
                        // shape as ComponentsResult, so the page's prompt call returns instead of
                        // waiting.
                        result.confirm("{ code: 'Error', message: 'Error' }");
                        LogUtil.e(tag, "onJsPrompt error", e);
                    }
                    // Returning true tells the WebView this prompt has been answered and its
                    // default prompt dialog must not appear.
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback)
            {
                // The dialog is shown only when the platform level is 7 or higher; on lower levels
                // the callback is never invoked.
                if (CommonUtil.getAndroidSDKVersion() >= 7)
                {// 2.1
                    final String geoOrigin = origin;
                    final GeolocationPermissions.Callback geoCallback = callback;
                    AlertDialog.Builder geoDlg = new AlertDialog.Builder(
                        BaseWebViewActivity.this);
                    geoDlg.setMessage(origin + " wants to use your location.");
                    geoDlg.setCancelable(false);
                    geoDlg.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The third argument false means the grant is not retained, so the
                                // same origin is asked again the next time.
                                geoCallback.invoke(geoOrigin, true, false);
                            }
                        });
                    geoDlg.setNegativeButton(android.R.string.cancel,
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        });
                    geoDlg.show();
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                WebStorage.QuotaUpdater quotaUpdater)
            {
                if (CommonUtil.getAndroidSDKVersion() >= 7)
                {// 2.1
                    // Grants twice the storage just requested; a request for 5 MB raises the quota
                    // to 10 MB.
                    quotaUpdater.updateQuota(requiredStorage * 2);
                }
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater)
            {
                if (CommonUtil.getAndroidSDKVersion() >= 7)
                {// 2.1
                    // Sizes the new database quota from the estimate rather than the current
                    // quota; an estimate of 2 MB gives a quota of 4 MB.
                    quotaUpdater.updateQuota(estimatedSize * 2);
                }
            }
            
            // For 3.0+
            public void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                
                Log.d("test", "3.0+");
                // These overloads carry no @Override; the WebView finds them by signature. Each
                // stores the callback and starts a chooser whose result comes back through
                // onActivityResult.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is offered, whatever the page asked for in acceptType.
                i.setType("*/*");
                BaseWebViewActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
            
            // For 3.0
            public void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                Log.d("test", "3.0");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                BaseWebViewActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            
            // For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture)
            {
                Log.d("test", "4.1");
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                BaseWebViewActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"), BaseWebViewActivity.FILECHOOSER_RESULTCODE);
            }
        });
        // Only when both ids are given is the layout inflated and the view added to the container;
        // otherwise contentLayout stays null, which onDestroy checks before removing the view.
        if (resourceId != null && containerId != null)
        {
            super.setContentView(resourceId);
            /** add view to the viewgroup **/
            contentLayout = (LinearLayout) findViewById(containerId);
            contentLayout.addView(webView);
        }
        else
        {
            // default
            setContentView(webView);
        }
    }
    
    public void loadUrl(String url)
    {
        // Throws if init has not been called yet, because webView is still null.
        webView.loadUrl(url);
    }
    
    public void loadJavaScript(String js)
    {
        webView.loadJavaScript(js);
    }
    
    public void registerComponents(String componentsName, Components components)
    {
        webView.registerComponents(componentsName, components);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view is taken out of its container and emptied before destroy is called on it.
        if (webView != null)
        {
            if (contentLayout != null)
                contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
