/*
 * Describes one entry of a return-jump stack: a page name, two text flags and a list of
 * JumpParamEntity items. It is marked Serializable and has plain accessors only.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳转需要设置返回参数的 界面的跳转栈信息
 */
public class JumpPageStackEntity implements Serializable {

    private String pageName="";//返回跳转页面

    /**
     * The flags are strings, not booleans. The note expects "true" or "false", but nothing here
     * checks that, and the default is the empty string.
     */
    private String isProvideInsideParams="";//是否所有内部跳转需要提供的参数类型 true 需要   false 不需要各自具体指定

    private String isProvideExternalParams="";
    /**
     * Starts as an empty ArrayList, so callers can add to it without a null check. The setter
     * replaces the list reference instead of copying it, so later changes the caller makes to its
     * own list show through the getter.
     */
    private List<JumpParamEntity> insideParams=new ArrayList<JumpParamEntity>();//所有内部跳转需要提供的参数情况

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getIsProvideInsideParams() {
        return isProvideInsideParams;
    }

    public void setIsProvideInsideParams(String isProvideInsideParams) {
        this.isProvideInsideParams = isProvideInsideParams;
    }

    public List<JumpParamEntity> getInsideParams() {
        return insideParams;
    }

    public void setInsideParams(List<JumpParamEntity> insideParams) {
        this.insideParams = insideParams;
    }

    public String getIsProvideExternalParams() {
        return isProvideExternalParams;
    }

    public void setIsProvideExternalParams(String isProvideExternalParams) {
        this.isProvideExternalParams = isProvideExternalParams;
    }
}
