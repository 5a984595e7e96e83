/*
 * No-op default listener; callers subclass it and override onResponse only where they need to.
 */
package com.iflytek.mobileXCorebusiness.component.log.httputil;

/**
 * 默认的响应监听
 */
public class ResponseListener implements IResponseListener {

    @Override
    public void onResponse(ResponseData response) {

    }
}
