/*
 * Holds a code and a message as ready-to-print literals and joins them in getJSONString into a
 * code/message reply. String arguments are quoted, while numbers, booleans and JSON values are
 * inserted as they are. The keys are unquoted, so the output is a script object literal rather
 * than strict JSON.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.components;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS调用Java函数返回结果封装类
 */
public class ComponentsResult
{
    
    private String code;
    
    private String message;
    
    public ComponentsResult()
    {
        this.code = JSONObject.quote("OK");
        this.message = JSONObject.quote("OK");
    }
    
    public ComponentsResult(String code, String message)
    {
        this.code = JSONObject.quote(code);
        this.message = JSONObject.quote(message);
    }
    
    public ComponentsResult(String code, int msg)
    {
        this.code = JSONObject.quote(code);
        this.message = "" + msg;
    }
    
    public ComponentsResult(String code, float msg)
    {
        this.code = JSONObject.quote(code);
        this.message = "" + msg;
    }
    
    /**
     * The message is inserted without quoting, so it must already be a valid literal; passing
     * [1,2] gives {code:"OK",message:[1,2]}.
     */
    public ComponentsResult(String message)
    {
        this.code = JSONObject.quote("OK");
        this.message = message;
    }
    
    public ComponentsResult(String code, boolean msg)
    {
        this.code = JSONObject.quote(code);
        this.message = "" + msg;
    }
    
    public ComponentsResult(String code, JSONArray msg)
    {
        this.code = JSONObject.quote(code);
        this.message = msg.toString();
    }
    
    public ComponentsResult(String code, JSONObject msg)
    {
        this.code = JSONObject.quote(code);
        this.message = msg.toString();
    }
    
    public String getJSONString()
    {
        // For code OK and int 3 this yields {code:"OK",message:3}.
        return "{code:" + this.code + ",message:" + this.message + "}";
    }
}
