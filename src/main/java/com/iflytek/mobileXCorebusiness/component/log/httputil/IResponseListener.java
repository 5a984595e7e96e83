/*
 * Callback contract that receives a ResponseData; the store layer hands implementations to
 * ServerApi.uploadData.
 */
package com.iflytek.mobileXCorebusiness.component.log.httputil;

/**
 * 响应监听
 */
public interface IResponseListener {
    void onResponse(ResponseData response);
}
